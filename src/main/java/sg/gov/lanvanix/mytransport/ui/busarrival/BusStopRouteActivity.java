package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.content.Intent;
import android.os.Bundle;

import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusStopRouteFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.SearchedStopFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.BusStopSearchFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;

/**
 * A search result: the stops of a service with their arrivals (search type / launch mode 1), or
 * the stops around a place (2).
 */
public class BusStopRouteActivity extends BaseBusArrivalActivity {

    // Extras of arrivalviews.BusArrivalSearchFragment
    public static final String SERVICE_ID = "busroute.serviceId";
    public static final String SEARCH_TYPE = "busroute.searchType";
    public static final String DIRECTION = "busroute.direction";
    public static final String MAX_DIRECTION = "busroute.maxDirection";
    public static final String LATITUDE = "busroute.latitude";
    public static final String LONGITUDE = "busroute.longitude";
    // Arguments of arrivalviews.BusStopRouteFragment
    public static final String KEY_SERVICE_NO = "busroute.keyServiceNo";
    public static final String KEY_MAX_PAGES = "busroute.keyMaxPages";
    public static final String KEY_CURRENT_PAGE = "busroute.keyCurrentPage";
    // Arguments of arrivalviews.SearchedStopFragment
    public static final String ARG_STOP_NAME = "busroute.argStopName";
    public static final String ARG_LATITUDE = "busroute.argLatitude";
    public static final String ARG_LONGITUDE = "busroute.argLongitude";
    // Extras of fragments.BusArrivalSearchFragment
    public static final String EXTRA_BUS_SERVICE_ID = "busroute.extraBusServiceId";
    public static final String EXTRA_LAUNCH_MODE = "busroute.extraLaunchMode";
    public static final String EXTRA_DIRECTION = "busroute.extraDirection";
    public static final String EXTRA_MAX_DIRECTIONS = "busroute.extraMaxDirections";
    public static final String EXTRA_LATITUDE = "busroute.extraLatitude";
    public static final String EXTRA_LONGITUDE = "busroute.extraLongitude";
    // Arguments of fragments.BusStopSearchFragment (also EXTRA_LATITUDE, EXTRA_LONGITUDE)
    public static final String EXTRA_STOP_NAME = "busroute.extraStopName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (BusArrivalUi.isProductionBuild()) {
            String serviceId = extras.getString(EXTRA_BUS_SERVICE_ID);
            if (extras.getInt(EXTRA_LAUNCH_MODE) == 1) {
                // The service's stop list lives in BusStopListActivity.
                Intent intent = new Intent(this, BusStopListActivity.class);
                intent.putExtra(BusStopListActivity.EXTRA_BUS_NUMBER, serviceId);
                intent.putExtra(BusStopListActivity.EXTRA_MAX_DIRECTION, extras.getInt(EXTRA_MAX_DIRECTIONS));
                intent.putExtra(BusStopListActivity.EXTRA_DIRECTION, extras.getInt(EXTRA_DIRECTION));
                startActivity(intent);
                finish();
            } else {
                showFragment(BusStopSearchFragment.newInstance(serviceId, extras.getDouble(EXTRA_LATITUDE),
                        extras.getDouble(EXTRA_LONGITUDE)));
            }
        } else {
            String serviceId = extras.getString(SERVICE_ID);
            if (extras.getInt(SEARCH_TYPE) == 1) {
                showFragment(BusStopRouteFragment.newInstance(serviceId, extras.getInt(MAX_DIRECTION),
                        extras.getInt(DIRECTION)));
            } else {
                showFragment(SearchedStopFragment.newInstance(serviceId, extras.getDouble(LATITUDE),
                        extras.getDouble(LONGITUDE)));
            }
        }
    }
}
