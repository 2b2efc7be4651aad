package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.os.Bundle;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.SelectedStopFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.BusMapStopFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

/**
 * The arrivals of the stop chosen on a map (BaseBusArrivalActivity.selectedStops).
 */
public class BusSelectedStopActivity extends BaseBusArrivalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stop fragments read the chosen stop at index 0 of their own list and measure
        // distances from the device location.
        nearbyStops = new ArrayList<NearbyBusStop>(selectedStops);
        busStops = new ArrayList<NearbyBusStop>(selectedStops);
        places = lastLocation;
        stopFilter = lastLocation;
        if (savedInstanceState == null) {
            if (BusArrivalUi.isProductionBuild()) {
                showFragment(BusMapStopFragment.newInstance());
            } else {
                showFragment(SelectedStopFragment.newInstance());
            }
        }
    }
}
