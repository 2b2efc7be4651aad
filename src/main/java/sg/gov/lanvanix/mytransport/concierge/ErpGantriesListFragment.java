package sg.gov.lanvanix.mytransport.concierge;

import android.view.View;

import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.map.ERPGantriesSettingFragment;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The rate chart of the gantry picked in the expressway or arterial-road list (view ids
 * erpGantriesExpresswayFragment / erpGantriesArterialRoadFragment). ERPGantriesSettingFragment
 * is that screen: the list passes the picked ErpGantry, and the view id selects where the chart
 * takes its map objects from.
 */
public class ErpGantriesListFragment extends ERPGantriesSettingFragment {

	public ErpGantriesListFragment() {
	}

	public ErpGantriesListFragment(Object gantry, DatabaseHelper dataStore, TransportApiClient webService, String viewId, View actionBar) {
		super(gantry, dataStore, webService, viewId, actionBar);
	}
}
