/*
 * Shows arrival times for saved bus stops inside a BusArrivalFavoriteActivity, as a subclass of
 * AutoRefreshFragment. Loads are started from onResume, onContentReady and refreshData, and each
 * one runs a LoadArrivalsTask. Its call builds arrivalGroups from the saved stops and one
 * arrival-details fetch. onSuccess hands the Boolean result to onLoadResult, which restarts the
 * inherited timer and then either calls updateList to show the list or the education page, or
 * shows a toast. The task's loading flag stops refreshData from starting another load while one is
 * running.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.MyBusArrivalBusStop;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalFavoriteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalFavListFragment extends AutoRefreshFragment {
	/**
	 * The host activity, cast in onCreate. The task, the adapter and the database helper use it as
	 * their context.
	 */
	private BusArrivalFavoriteActivity activity;

	/**
	 * Stays null until the first load is started. refreshData does nothing while it is null.
	 */
	private LoadArrivalsTask loadTask = null;
	private ExpandableListView favListView;
	private BusArrivalExpandableAdapter adapter;
	private List<MyBusArrivalBusStop> stops;
	private ArrayList<NearbyBusStop> arrivalGroups = null;
	private TextView timestampText;
	private WebView favWebView;
	Dialog loadingDialog;
	
	/** initialise the views*/
	private void initViews(View view) {
		timestampText = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		favWebView = (WebView) view.findViewById(R.id.lvBusArrivalFavWebView);
		favWebView.setVisibility(View.GONE);
		favListView = (ExpandableListView) view.findViewById(R.id.lvBusArrivalFavList);
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadTask = new LoadArrivalsTask(activity, true);
		loadTask.execute();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_myconcierge_list");
	}
	
	/** load the webview and set the credentials from this page*/
	private void loadWebPage(final String url, WebView webView){
	TransportUtils.showWebViewProgress(webView.getContext(), "", webView.getContext().getResources().getString(R.string.Loading), webView);
		
		//update the cache size limit if needed.
	webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the storage that is required, e.g. 3 MB required gives a 6 MB
				// quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
	});
	webView.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			TransportUtils.dismissProgress();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// url is the page passed to loadWebPage, so only a failure of that page blanks the
			// view and shows the generic error toast.
			if(url.equals(failingUrl)){
				view.loadData("", "text/html", "UTF-8");
				TransportUtils.showToastText(view.getContext(), "I_GEN_ERR", 0);
			}
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Answers any HTTP authentication challenge from the page with fixed credentials.
			handler.proceed("AUTH_USERNAME", "AUTH_PASSWORD");
		}
	});

	webView.setPadding(0, 0, 0, 0);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDomStorageEnabled(true);
    // The application cache is capped at 8388608 bytes and kept in the app's cache directory.
    webView.getSettings().setAppCacheMaxSize( 8*1024*1024 );
    String appCachePath = webView.getContext().getCacheDir().getAbsolutePath();
    webView.getSettings().setAppCachePath( appCachePath );
    webView.getSettings().setAllowFileAccess( true );
    webView.getSettings().setAppCacheEnabled( true );
    webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
	webView.loadUrl(url);
}
	public static BusArrivalFavListFragment newInstance() {
		return new BusArrivalFavListFragment();
	}
	
	private void showLoading(){
		// The dialog is built once and reused for every load.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}
	
	private void hideLoading(){
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private void updateList(){
		if((arrivalGroups != null) && (arrivalGroups.size() > 0)){
			favWebView.setVisibility(View.GONE);
			// The adapter is created only when the list has none, and later loads swap its groups.
			// The empty branch clears it, so the next non-empty result builds a new one.
			if((favListView).getAdapter()==null){
				adapter = new BusArrivalExpandableAdapter(activity, arrivalGroups, true);
				favListView.setAdapter(adapter);
			}else{
				adapter.setGroups(arrivalGroups);
			}
			
			//Keep cursor position 
			int intSamplePosition = favListView.getFirstVisiblePosition();
			View vSample = favListView.getChildAt(0);
			// The first child's top minus the list padding, e.g. 40 - 10 = 30, lets
			// setSelectionFromTop keep the visible row in place after the data changes.
			int intSampleOffset = vSample == null ? 0 : vSample.getTop() - favListView.getPaddingTop();
			//Expand all groups Automatically
			favListView.setSelectionFromTop(intSamplePosition, intSampleOffset);
			int intGroupsCount = adapter.getGroupCount();
			// Expands groups 0 to count-1, so every stop is opened.
			for (int i = 1; i <= intGroupsCount; i++) {
				favListView.expandGroup(i-1);
			}
		}else{
			//no stop ID is found
			favListView.setAdapter((BusArrivalExpandableAdapter) null);
			favWebView.setVisibility(View.VISIBLE);
			loadWebPage(getString(R.string.education_page_bus_arrival), favWebView);
		}
		String sTimestamp = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timestampText.setText(sTimestamp);
	}

	@Override
	public void refreshData() {
		// Skips the refresh if no load has been started yet, if the current task is still loading,
		// or if the activity is finishing.
		if (loadTask != null && !loadTask.loading && !getActivity().isFinishing()) {
			loadTask = new LoadArrivalsTask(getActivity(), true);
			loadTask.execute();
		}
	}

	@Override
	public void onReturnToRoot() {
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_busarrival_favlist;
	}
	
	@Override
	public void onContentReady() {
		super.onContentReady();
		// Start loading the arrivals
		loadTask = new LoadArrivalsTask(activity, true);
		loadTask.execute();
	}

	/**
	 * Reads the saved stops synchronously and shows the education page if there are none. A
	 * SQLException is swallowed and leaves the view as it was.
	 */
	public void loadStopIds() {
		try {
			stops = DbUtil.getDistinctStopId(DbUtil.getHelper(activity));
			if (stops.size() == 0) {
				// no stop ID is found
				favWebView.setVisibility(View.VISIBLE);
				loadWebPage(getString(R.string.education_page_bus_arrival),	favWebView);
			}
		} catch (SQLException e) {
			// exception occurs
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a BusArrivalFavoriteActivity. Any other host throws
		// ClassCastException here.
		activity = (BusArrivalFavoriteActivity) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(getView());
	}

	/** Loads bus stop arrivals.
	 */
	class LoadArrivalsTask extends FragmentBoundTask{
		boolean forceRefresh;
		/**
		 * Set in onPreExecute and cleared in onLoadResult. refreshData reads it.
		 */
		boolean loading;

		protected LoadArrivalsTask(Context context, boolean forceRefresh) {
			super(context);
			this.forceRefresh = forceRefresh;
		}

		boolean hasError = false;

		
		/**
		 * Builds arrivalGroups in the same way as the favourites fragment. It uses a single
		 * arrival-details fetch for all stops, keeps one row per saved service, and uses a
		 * placeholder row when no estimate matches. It returns false when the metadata update
		 * fails, when the details are null, or when anything is thrown, and true otherwise,
		 * including when no stops are saved.
		 */
		public Boolean fetchArrivals() {
			try {
				// Get distinct bus stops
				stops = DbUtil.getDistinctStopId(DbUtil.getHelper(activity));
				if ((stops != null) && (stops.size() > 0)) {
					// Update metadata
					if (!BusArrivalUtils2.getInstance(activity).updateBusStopsIfNeeded()) {
						hasError = true;
						return false;
					}

					// Load bus stop arrivals details
					BusArrivalDetails busArrivalDetails = null;
					busArrivalDetails = BusArrivalUtils2.getInstance(activity).getBusArrivalDetails(forceRefresh);
					if (busArrivalDetails == null) {
						hasError = true;
						return false;
					}

					// Get the arrival timings
					arrivalGroups = new ArrayList<NearbyBusStop>();
					for (MyBusArrivalBusStop stop : stops) {
						NearbyBusStop group = new NearbyBusStop();
						List<MyBusArrivalBusStop> services = DbUtil.getListOfBusServices(DbUtil.getHelper(activity), stop.getBusStopId());
						for (MyBusArrivalBusStop service : services) {
							// Rewritten for each service row, so the group keeps the last row's
							// stop values.
							group.stopName = service.getDesc();
							group.stopStreetName = service.getStreetName();
							group.stopId = service.getBusStopId();
							group.distance = 0;

							BusArrivalInfo busArrivalTime = null;
							BusArrivalInfo[] arrivalTimes = busArrivalDetails.hashArrivalTime.get(service.getBusStopId());
							if (arrivalTimes != null) {
								for (BusArrivalInfo arrivalEstimate : arrivalTimes) {
									// An estimate matches on bus number and either the same
									// destination or a saved destination of "0". The loop does not
									// stop at a match, so the last matching estimate is kept.
									if (arrivalEstimate.busNumber.equals(service.getBusSvcId())) {
										// Match by destination (for routes), or just find the first (for single dest)
										if (arrivalEstimate.to.equals(service.getTo()) || (service.getTo().equals("0"))) {
											busArrivalTime = arrivalEstimate;
										}
									}
								}
								if (busArrivalTime != null) {
									// if service has more than one destination, display destination
									if (!service.getTo().equals("0")) {
										// Two or more estimates for the same bus number at this
										// stop, e.g. one per direction, set displayTo so that the
										// destination is shown.
										int intMatches = 0;
										for (BusArrivalInfo arrivalEstimate : arrivalTimes) {
											if (arrivalEstimate.busNumber.equals(busArrivalTime.busNumber)) {
												intMatches++;
											}
										}
										if (intMatches < 2) {
											busArrivalTime.displayTo = false;
										} else {
											busArrivalTime.displayTo = true;
										}
									} else {
										busArrivalTime.displayTo = false;
									}
								}
							}
							// Is there an ETA ?
							if (busArrivalTime != null) {
								group.aryBusArrivalTime.add(busArrivalTime);
							} else {
								// If no ETA, add the bus service for which we
								// cant get ETA
								group.aryBusArrivalTime.add(BusArrivalUtils2.getInstance(activity).createBusArrival(service.getBusSvcId(), "0", "0"));
							}
						}
						arrivalGroups.add(group);
					}
				} else {
					arrivalGroups = null;
				}
				// Also returns true when no stops are saved. arrivalGroups is then cleared,
				// and updateList picks the list or the education page from it.
				return true;
			} catch (Throwable e) {
				hasError = true;
			}
			return false;
		}

		
		protected void onLoadResult(Boolean result) {
			loading = false;
			// The timer is restarted before the result is handled, so auto-refresh continues after
			// a failed load too.
			restartTimer();
			
			if (result) {
				updateList();
			} else {
				// With no network, the arrival-failure message is shown. The server error message
				// is shown only when the network is up and hasError is set.
				if (!Utils.isNetworkConnected(activity)) {
					Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
				} else if (hasError) {
					Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
				}
			}
		}

		@Override
		public Fragment getFragment() {
			return BusArrivalFavListFragment.this;
		}

		@Override
		public Object call() {
			// Returns fetchArrivals' Boolean as an Object, and onSuccess casts it back.
			return fetchArrivals();
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			// Hides the loading dialog that onPreExecute showed.
			hideLoading();
		}
		
		@Override
		protected void onPreExecute() {
			loading = true;
			showLoading();
		}
		
		@Override
		protected void onSuccess(Object output) {
			onLoadResult((Boolean) output);
		}
		
		
	}
}
