package sg.gov.lanvanix.mytransport.concierge;

import android.annotation.SuppressLint;

import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.map.AppDetailFragment;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The view of an app picked in one of the App Zone tabs (view ids AppZoneIOSFragment,
 * AppZoneTop10Fragment, AppZoneAllFragment): map.AppZoneFragment hands the picked AppZoneApp to the
 * container under the tab's id, and this shows that app's details. Back returns to the tab.
 */
@SuppressLint("ValidFragment")
public class AppZoneListFragment extends AppDetailFragment {

	public AppZoneListFragment() {
		super();
	}

	public AppZoneListFragment(Object app, DatabaseHelper db, TransportApiClient appZoneService) {
		super(app, db, appZoneService);
	}
}
