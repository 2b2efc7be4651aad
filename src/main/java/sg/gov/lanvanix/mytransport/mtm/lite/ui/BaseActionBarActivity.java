package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

/**
 * Base of the screens that show their title in the action bar with an up arrow (Snap & Send and the
 * Find-My-Way screens).
 */
public abstract class BaseActionBarActivity extends OneMobiActivity {

	public void setTitleText(int titleRes) {
		setTitleText(getString(titleRes));
	}

	public void setTitleText(String title) {
		setTitle(title);
	}
}
