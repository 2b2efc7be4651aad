/*
 * Shows the system network layout, and tapping its wrap layout opens ContingencyMapActivity for a
 * result. The tap passes the current tab tag of the hosting ContingencyActivity under
 * "ID_SELECTED_TAB".
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyMapActivity;

public class SystemNetworkFragment extends Fragment {
	
	private LinearLayout wrapLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_system_network, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		wrapLayout = (LinearLayout) view.findViewById(R.id.wrapLayout);
		
		wrapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the host to be a ContingencyActivity. 12332 is the request
				// code returned with the result.
				Intent intent = new Intent(getActivity(), ContingencyMapActivity.class);
				intent.putExtra("ID_SELECTED_TAB", ((ContingencyActivity) (getActivity())).getCurrentTabTag());
				startActivityForResult(intent, 12332);
			}
		});
		
		// Made visible explicitly, so the tappable layout shows whatever its visibility is in the
		// layout file.
		wrapLayout.setVisibility(View.VISIBLE);
	}
}
