package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.os.Bundle;

import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusServiceStopsFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;

/**
 * The stops of one bus service, opened from a service row of an arrival list. The adapters'
 * extras are handed on under the argument keys of the stop list fragment shown.
 */
public class BusStopListActivity extends BaseBusArrivalActivity {

    // Extras of the adapters
    public static final String EXTRA_BUS_NUMBER = "busarrival.busNumber";
    public static final String EXTRA_BUS_TO = "busarrival.busTo";
    public static final String EXTRA_TO = "busarrival.to";
    public static final String EXTRA_MAX_DIRECTION = "busarrival.maxDirection";
    public static final String EXTRA_DIRECTION = "busarrival.direction";
    public static final String EXTRA_DELETE_MODE = "busarrival.deleteMode";
    // Arguments of arrivalviews.BusServiceStopsFragment (also EXTRA_MAX_DIRECTION)
    public static final String EXTRA_SERVICE_ID = "busarrival.serviceId";
    public static final String EXTRA_LAST_STOP_ID = "busarrival.lastStopId";
    public static final String EXTRA_CURRENT_DIRECTION = "busarrival.currentDirection";
    // Arguments of fragments.BusServiceStopsFragment (also EXTRA_DIRECTION)
    public static final String EXTRA_SERVICE_NO = "busarrival.serviceNo";
    public static final String EXTRA_DIRECTION_COUNT = "busarrival.directionCount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            String busNumber = extras.getString(EXTRA_BUS_NUMBER);
            int maxDirection = extras.getInt(EXTRA_MAX_DIRECTION);
            int direction = extras.getInt(EXTRA_DIRECTION);
            if (BusArrivalUi.isProductionBuild()) {
                showFragment(sg.gov.lanvanix.mytransport.ui.busarrival.fragments.BusServiceStopsFragment
                        .newInstance(busNumber, maxDirection, direction));
            } else {
                // The row's destination stop is the route's last stop in the wanted direction.
                String to = extras.containsKey(EXTRA_TO) ? extras.getString(EXTRA_TO) : extras.getString(EXTRA_BUS_TO);
                showFragment(BusServiceStopsFragment.newInstance(busNumber, maxDirection, direction, to));
            }
        }
    }
}
