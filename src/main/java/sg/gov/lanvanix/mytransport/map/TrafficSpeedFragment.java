/*
 * Shows the traffic speed page named by traffic_speed_link in a WebView through
 * TransportUtils.loadWebPage. onCreateView loads it once if a network is connected and shows the
 * no-network dialog otherwise. While the screen is resumed, the activity's refresh button reloads
 * the page. The activity's location button stays hidden for as long as the view exists and is
 * shown again in onDestroyView.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment") 
public class TrafficSpeedFragment extends Fragment {

	ItemActionCallback listener;
	private View rootView;
	private Context context;
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private WebView webView;

	private DatabaseHelper pageListener;
	private TransportApiClient webService;

	public TrafficSpeedFragment() {

	}

	/**
	 * Stores webService and pageListener; the empty constructor leaves both null.
	 */
	public TrafficSpeedFragment(TransportApiClient webService, DatabaseHelper pageListener) {
		this.webService = webService;
		this.pageListener = pageListener;
	}
    
	private void initViews() {
		// The WebView comes from this fragment's layout, while the buttons below come from the
		// activity's layout.
		webView = (WebView) rootView.findViewById(R.id.traffic_speed_web);

		refreshButton = (ImageButton) this.getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = this.getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) this.getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = this.getActivity().findViewById(R.id.lbs_button_separator);
		setLbsButtonVisible(false);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Unlike the first load, a refresh press checks no connection, and any Throwable from
			// the load is dropped.
			try {
				TransportUtils.loadWebPage(
						getResources().getString(R.string.traffic_speed_link),
						webView);
			} catch (Throwable e) {
				//silently do nothing here
			}
		}
	};
	
	private void registerClickListener() {
		refreshButton.setOnClickListener(onClickListener);
	}
	
	private void unregisterClickListener() {
		refreshButton.setOnClickListener(null);
	}
	
	public void setLbsButtonVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must implement ItemActionCallback, or attaching throws a ClassCastException
			// naming the activity.
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_traffic_speed, container, false);
		context = inflater.getContext();

		initViews();

		if (TransportUtils.isNetworkConnected(context)) {
			TransportUtils.loadWebPage(
					getResources().getString(R.string.traffic_speed_link),
					webView);
		} else {
			NetworkUtils.showNoNetworkDialog(context);
		}

		return rootView;
	}
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Runs before the button fields are nulled, because setLbsButtonVisible dereferences them.
		setLbsButtonVisible(true);
		refreshButton = null;
		refreshButtonSeparator = null;
		lbsButton = null;
		lbsButtonSeparator = null;
		webView = null;
		TransportUtils.recycleView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onStop, so refresh presses reach this fragment only between onResume and
		// onStop.
		registerClickListener();
	}

	@Override
	public void onStop() {
		super.onStop();

		unregisterClickListener();
	}
}
