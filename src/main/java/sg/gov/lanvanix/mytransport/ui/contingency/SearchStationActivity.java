package sg.gov.lanvanix.mytransport.ui.contingency;

import android.os.Bundle;

import com.ncs.onemobi.actionbar.view.MenuItem;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.StationSearchFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;

/**
 * Hosts StationSearchFragment, which lists the stations, filters them by name and returns the
 * tapped one to ContingencyActivity as the "selectedStation" result. The station shown so far
 * comes in the same extra (none on the first pick).
 */
public class SearchStationActivity extends BaseActionBarActivity {

    private ContingencyTrainStation selectedStation;

    public ContingencyTrainStation getSelectedStation() {
        return selectedStation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        setTitleText(R.string.contingency_guide);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null) {
            selectedStation = getIntent().getParcelableExtra("selectedStation");
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.searchStationContent, StationSearchFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
