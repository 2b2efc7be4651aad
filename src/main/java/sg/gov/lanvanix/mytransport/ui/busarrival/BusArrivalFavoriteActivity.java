package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.os.Bundle;

import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusArrivalFavListFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.BusArrivalFavoriteFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;

/**
 * The saved bus services with their arrivals; a long press deletes one.
 */
public class BusArrivalFavoriteActivity extends BaseBusArrivalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (BusArrivalUi.isProductionBuild()) {
                showFragment(BusArrivalFavoriteFragment.newInstance());
            } else {
                showFragment(BusArrivalFavListFragment.newInstance());
            }
        }
    }
}
