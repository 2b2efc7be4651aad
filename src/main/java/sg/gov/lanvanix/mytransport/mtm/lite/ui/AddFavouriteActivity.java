package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import android.os.Bundle;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.AddFavouriteFragment;

/**
 * Hosts AddFavouriteFragment, which reads the stop or station to save and the view type from this
 * activity's intent.
 */
public class AddFavouriteActivity extends OneMobiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_host);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.liteHostContainer, AddFavouriteFragment.newInstance()).commit();
		}
	}
}
