package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.AutoRefreshFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.CountdownFragment;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

/**
 * Base of the bus arrival screens: one fragment at a time in R.id.busArrivalContent, and the state
 * the screens hand to each other in static fields.
 */
public abstract class BaseBusArrivalActivity extends OneMobiActivity {

    /** The device location the nearby list was built for. */
    public static Location lastLocation;
    /** Distance origin of the selected stop screen (arrivalviews). */
    public static Location places;
    /** Distance origin of the selected stop screen (fragments). */
    public static Location stopFilter;
    /** The selected stop and its arrivals, at index 0 (arrivalviews). */
    public static ArrayList<NearbyBusStop> nearbyStops = new ArrayList<NearbyBusStop>();
    /** The selected stop and its arrivals, at index 0 (fragments). */
    public static ArrayList<NearbyBusStop> busStops = new ArrayList<NearbyBusStop>();
    /** The stop chosen on a map, before BusSelectedStopActivity opens. */
    public static ArrayList<NearbyBusStop> selectedStops = new ArrayList<NearbyBusStop>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
    }

    protected int getContentLayout() {
        return R.layout.activity_bus_arrival;
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.busArrivalContent, fragment).commit();
    }

    protected Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.busArrivalContent);
    }

    /** The shown list loads its arrival times again (a stop's refresh button). */
    public void refreshBusArrivalTimes() {
        Fragment shown = getShownFragment();
        if (shown instanceof AutoRefreshFragment) {
            ((AutoRefreshFragment) shown).refreshData();
        } else if (shown instanceof CountdownFragment) {
            ((CountdownFragment) shown).onCountdownFinished();
        }
    }

    /** The shown list loads again after a saved service was deleted from it. */
    public void reloadBusArrivalTimes() {
        refreshBusArrivalTimes();
    }

    /** As refreshBusArrivalTimes, for the adapter of the fragments generation. */
    public void refreshBusArrivalView() {
        refreshBusArrivalTimes();
    }

    /** As reloadBusArrivalTimes, for the adapter of the fragments generation. */
    public void reloadBusArrivalView() {
        reloadBusArrivalTimes();
    }
}
