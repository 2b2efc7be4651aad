/*
 * Shows a fixed layout with no data loading, and sends the "FMW_FreeMRTShuttle" screen view each
 * time it resumes, so returning to it counts again.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;

public class FreeMrtDefaultFragment extends Fragment {

	public FreeMrtDefaultFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_mrt_admiralty, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "FMW_FreeMRTShuttle");
	}

	/**
	 * Writes nothing to the bundle, so no fragment state is kept across recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
