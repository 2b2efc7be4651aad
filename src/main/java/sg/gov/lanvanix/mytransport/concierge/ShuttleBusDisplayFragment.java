package sg.gov.lanvanix.mytransport.concierge;

import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.map.ShuttleBusFragment;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * One shuttle bus service with its stops, opened from the shuttle lists (all, hospitals,
 * tourist attractions) and from the nearby list. ShuttleBusFragment is that screen: it takes the
 * picked ShuttleBusService and loads it with getShuttleBusServiceById.
 */
public class ShuttleBusDisplayFragment extends ShuttleBusFragment {

	public ShuttleBusDisplayFragment() {
	}

	public ShuttleBusDisplayFragment(Object service, DatabaseHelper db, TransportApiClient apiClient) {
		super(service, db, apiClient);
	}
}
