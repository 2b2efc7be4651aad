package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import android.os.Bundle;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.SearchFragment;

/**
 * Hosts the planner's SearchFragment, which reads its search type, view type and row position from
 * this activity's intent and hands the pick back as this activity's result.
 */
public class SearchActivity extends OneMobiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_host);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.liteHostContainer, SearchFragment.newInstance()).commit();
		}
	}
}
