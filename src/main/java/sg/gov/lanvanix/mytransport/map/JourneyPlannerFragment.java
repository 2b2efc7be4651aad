package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Displays the journey planner web page in a WebView.
 */
public class JourneyPlannerFragment extends Fragment {
	private View rootView;
	ItemActionCallback listener;
	private List<Item> items;
	private ImageButton lbsButton;
	private TextView headerText;
	private WebView webView;
	private Context context;
	private DatabaseHelper model;
	private ImageButton refreshButton;
	private View refreshSeparator;
	private View lbsSeparator;

	/**
	 * No-parameter default constructor to be used if the Fragment is recreated by the OS.
	 */
	public JourneyPlannerFragment() {
	}

	/**
	 * Calling constructor.
	 * 
	 * @param service        Unused.
	 * @param callback        DatabaseHelper instance.
	 */
	public JourneyPlannerFragment(Object service, DatabaseHelper callback) {
		// The service argument is ignored. When the OS recreates the fragment through the
		// no-argument constructor, model stays null.
		this.model = (DatabaseHelper) callback;
	}

	/**
	 * Loads the current page. Loads either external or local content into the WebView.
	 * 
	 * @param mUrl        URL address to be loaded on the web page.
	 * @param webView        WebView object to be updated. Commonly this.webView.
	 * @param rawFile        {FALSE} if external. {TRUE} if the webpage is in raw format.
	 * @param rawFileName        Resource id of the raw file to be loaded.
	 */
	private void loadPage(String mUrl, WebView webView, boolean rawFile, int rawFileName) {
		// The progress dialog opens before the load starts. Only the chrome client below closes
		// it.
		TransportUtils.showWebViewProgress(webView.getContext(), "",
				webView.getContext().getResources().getString(R.string.Loading), webView);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a full 100 closes the dialog. Intermediate progress values leave it
				// showing.
				if (newProgress == 100) {
					TransportUtils.dismissProgress();
				}
			}
		});
		if (rawFile) {
			CharSequence summary = TransportUtils.readRawResource(webView.getContext(), rawFileName);
			// Concatenating with "" turns a null resource result into the text "null" rather than
			// passing null to the WebView.
			webView.loadDataWithBaseURL(null, "" + summary, "text/html", "UTF-8", null);
		} else {
			webView.loadUrl(mUrl);
		}
	}

	/**
	 * Unbinds all click listeners pertaining to Layout buttons.
	 */
	private void clearClickListeners() {
		lbsButton.setOnClickListener(null);
		refreshButton.setOnClickListener(null);
	}

	/**
	 * Binds views pertaining to this fragment.
	 */
	public void initViews() {
		// These buttons belong to the activity layout, not rootView, so other screens share them.
		// That is why onDestroyView shows the location button again.
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		headerText.setText(this.getResources().getString(R.string.journey_planner_subheader));
		items = new ArrayList<Item>();
		webView = (WebView) rootView.findViewById(R.id.webview);
		// The location button is hidden for as long as the planner is shown.
		setButtonsVisible(false);
	}

	public void setButtonsVisible(boolean visibility) {
		if (visibility) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the onClickListeners of the layout buttons.
	 */
	public void setClickListeners() {
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
	}

	/**
	 * Ensures the host activity implements the callback interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}

	/**
	 * Handles implementation when the Fragment is first created.
	 * Loads the page into the WebView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentheaderweb, container, false);
		context = inflater.getContext();

		// initViews must run first, because setClickListeners uses the button fields it assigns.
		initViews();
		setClickListeners();

		if (TransportUtils.isNetworkConnected(context)) {
			loadPage(this.getResources().getString(R.string.journey_planner_link), webView, false, 0);
		} else {
			NetworkUtils.showNoNetworkDialog(context);
		}
		return rootView;
	}

	/**
	 * Frees up the resources.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This must run before lbsButton is nulled below, or the visibility call would dereference
		// null.
		setButtonsVisible(true);
		lbsButton = null;
		listener = null;
		model = null;
		headerText = null;
		// items is assigned in initViews, so this relies on onCreateView having run.
		items.clear();
		context = null;
		webView = null;
		refreshButton = null;
		TransportUtils.recycleView(rootView);
	}

	/**
	 * Tracks the screen for analytics and rebinds the button listeners.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreenView(getActivity(), "JourneyPlanner_all_list");
		setClickListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Listeners are detached on stop and attached again in onResume. A stopped fragment does
		// not react to the shared buttons.
		clearClickListeners();
	}

	/**
	 * onClick event handler for UI refresh button.
	 * Loads the page into WebView.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Connectivity is checked again on every tap, not only at creation.
			if (!TransportUtils.isNetworkConnected(context)) {
				NetworkUtils.showNoNetworkDialog(context);
			} else {
				try {
					loadPage(JourneyPlannerFragment.this.getResources().getString(R.string.journey_planner_link),
							webView, false, 0);
				} catch (Throwable e) {
				}
			}
		}
	};

	View.OnClickListener lbsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// The dialog appears only when location is off. Otherwise the tap does nothing.
				if (!LocationHelper.isLocationEnabled(view.getContext())) {
					LocationHelper.showLbsDialog(view.getContext());
				}
			} catch (Throwable t) {
			}
		}
	};
}
