package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusArrivalSearchFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;

/**
 * Search by service number, stop code or place, from the device location.
 */
public class SearchBusArrivalActivity extends BaseBusArrivalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (BusArrivalUi.isProductionBuild()) {
                showFragment(sg.gov.lanvanix.mytransport.ui.busarrival.fragments.BusArrivalSearchFragment.newInstance(lastLocation));
            } else {
                showFragment(BusArrivalSearchFragment.newInstance(lastLocation));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from stop results returns to the service list first.
        Fragment shown = getShownFragment();
        if (shown instanceof BusArrivalSearchFragment && !((BusArrivalSearchFragment) shown).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
