/*
 * Shows the confirmation screen once a snap report has been sent, inflating its layout and
 * recording a screen view when the fragment is created.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;

public class SnapSuccessFragment extends OneMobiFragment {

	public static SnapSuccessFragment create() {
		return new SnapSuccessFragment();
	}

	/*********************************************************
	 * : Lifecycle methods
	 *********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded in onCreate, so each new instance logs the screen view exactly once.
		AnalyticsTracker.trackScreenView(getActivity(),"SnapSend_SendSuccessfully");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_snap_success, null);
	}
}
