/*
 * Shows arrival times for the user's saved bus stops, either as an expandable list or, when
 * nothing is saved, as an education web page. Each onResume starts a LoadFavoritesTask and a
 * RefreshTimer. The task builds arrivalGroups in the background from the database and a single
 * arrival-details fetch, then onPostExecute passes the result to updateList or shows a toast. The
 * timer starts a new task each time its period ends, and onPause cancels both the timer and the
 * task. The fields stops and arrivalGroups are written by the background task and read on the UI
 * thread.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalFavFragment extends Fragment{
	
	/**
	 * Holds the latest load task. onResume, startLoadTask and each timer finish replace it, and
	 * onPause cancels it.
	 */
	private LoadFavoritesTask loadTask;
	private ExpandableListView favListView;
	private BusArrivalExpandableAdapter adapter;
	private LinearLayout busArrivalHintView;
	private List<MyBusArrivalBusStop> stops;
	/**
	 * Holds one group per saved stop, rebuilt by doInBackground and read by updateList. It is null
	 * when no stops are saved.
	 */
	private ArrayList<NearbyBusStop> arrivalGroups;
	private TextView timestampText;
	private WebView favWebView;
	private ImageButton refreshButton;
	private View refreshSeparator;
	private ImageButton lbsButton;
	private View lbsSeparator;
	/**
	 * Created on first use by showLoading and reused for every later load.
	 */
	Dialog loadingDialog;
	RefreshTimer refreshTimer;
	/**
	 * Auto-refresh period in milliseconds, set in onResume from the preference value, which is in
	 * minutes.
	 */
	int refreshIntervalMillis = 0;

	/** initialise the views*/
	private void initViews(View view) {
		timestampText=(TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		favWebView=(WebView) view.findViewById(R.id.lvBusArrivalFavWebView);
		favWebView.setVisibility(View.GONE);
		favListView=(ExpandableListView) view.findViewById(R.id.lvBusArrivalFavList);
		busArrivalHintView = (LinearLayout)view.findViewById(R.id.busArrivalBottomHintView);
		busArrivalHintView.setVisibility(View.GONE);
		// The refresh and location buttons belong to the host activity's layout, not to this
		// fragment's view, so they are looked up through getActivity and hidden here.
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		setRefreshButtonsVisible(false);
		setLbsButtonsVisible(false);
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}

	/** load the webview and set the credentials from this page*/
	private void loadWebPage(final String url, WebView webView){
	// The progress shown here is dismissed by onPageFinished in the client set below.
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
			// view and shows the generic error toast. Errors reported for other URLs are ignored.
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
    // The application cache is capped at 8*1024*1024 = 8388608 bytes and kept in the app's cache
    // directory.
    webView.getSettings().setAppCacheMaxSize( 8*1024*1024 );
    String appCachePath = webView.getContext().getCacheDir().getAbsolutePath();
    webView.getSettings().setAppCachePath( appCachePath );
    webView.getSettings().setAllowFileAccess( true );
    webView.getSettings().setAppCacheEnabled( true );
    webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
	webView.loadUrl(url);
}
	private void showLoading(){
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
	
	/**
	 * Runs on the UI thread after a successful load. It shows the list when at least one group
	 * exists, otherwise it clears the adapter and shows the education page. The timestamp is
	 * updated in both cases.
	 */
	private void updateList(){
		if((arrivalGroups != null) && (arrivalGroups.size() > 0)){
			favWebView.setVisibility(View.GONE);
			// The adapter is created only when the list has none, and later loads swap its groups.
			// Because the empty branch clears the adapter, the next non-empty result builds a new
			// one.
			if((favListView).getAdapter()==null){
				adapter = new BusArrivalExpandableAdapter(getActivity(), arrivalGroups, true);
				favListView.setAdapter(adapter);
			}else{
				adapter.setGroups(arrivalGroups);
			}
			
			//Keep cursor position 
			int intSamplePosition = favListView.getFirstVisiblePosition();
			View vSample = favListView.getChildAt(0);
			// Keeps the scroll position across the data change. For example, if the first child's
			// top is 40 and the padding is 10, the offset is 30, and setSelectionFromTop puts that
			// row back at the same place.
			int intSampleOffset = vSample == null ? 0 : vSample.getTop() - favListView.getPaddingTop();
			//Expand all groups Automatically
			favListView.setSelectionFromTop(intSamplePosition, intSampleOffset);
			int intGroupsCount = adapter.getGroupCount();
			// i runs from 1 to the count, which expands groups 0 to count-1, so every stop is
			// opened.
			for (int i = 1; i <= intGroupsCount; i++) {
				favListView.expandGroup(i-1);
			}
		}else{
			//no stop ID is found
			favListView.setAdapter((BusArrivalExpandableAdapter) null);
			favWebView.setVisibility(View.VISIBLE);
			loadWebPage(getString(R.string.education_page_bus_arrival), favWebView);
		}
		// Shows when the bus stop metadata was last updated, as stored in BusArrivalPreference.
		String sTimestamp = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timestampText.setText(sTimestamp);
	}
	 /**
	  * Reads the saved stops synchronously and shows the education page if there are none. A
	  * SQLException is swallowed and leaves the view as it was.
	  */
	 public void loadFavorites(){
	  	try {
	  		stops=DbUtil.getDistinctStopId(DbUtil.getHelper(getActivity()));
	  		if(stops.size()==0){
				//no stop ID is found
				favWebView.setVisibility(View.VISIBLE);
				loadWebPage(getString(R.string.education_page_bus_arrival), favWebView);
	  		}
		} catch (SQLException e) {
			//exception occurs
		}
	 }
	 
	 public void setRefreshButtonsVisible(boolean visible) {
	        if (visible) {
	        	refreshButton.setVisibility(View.VISIBLE);
	        	refreshSeparator.setVisibility(View.VISIBLE);
	        } else {
	        	refreshButton.setVisibility(View.GONE);
	        	refreshSeparator.setVisibility(View.GONE);
	        }
	 }
	 
	 /**
	  * Starts a fresh forced load and replaces the current task reference.
	  */
	 public void startLoadTask() {
		 loadTask = new LoadFavoritesTask(getActivity(), true);
		 loadTask.execute();
	 }
	 
	 public void setLbsButtonsVisible(boolean visible) {
	        if (visible) {
	        	lbsButton.setVisibility(View.VISIBLE);
	        	lbsSeparator.setVisibility(View.VISIBLE);
	        } else {
	        	lbsButton.setVisibility(View.GONE);
	        	lbsSeparator.setVisibility(View.GONE);
	        }
	 }

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		View view = arg0.inflate(R.layout.fragment_busarrival_favlist, null);
		initViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshTimer!= null) {
			refreshTimer.cancel();
		}
		if (loadTask != null) {
			// Cancelling with false lets a running background fetch finish. AsyncTask then skips
			// onPostExecute, so the UI is not updated after the pause.
			loadTask.cancel(false);
		}
		hideLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Start loading the favorites
		loadTask = new LoadFavoritesTask(getActivity(), true);
		loadTask.execute();
		
		// The preference is in minutes, e.g. 2 gives 2*60*1000 = 120000 ms. The same value is the
		// total and the tick interval, so the timer finishes once per period.
		refreshIntervalMillis = TextLibPreferences.getInstance(getActivity()).getRefreshTimer() * 60 * 1000;
		refreshTimer = new RefreshTimer(refreshIntervalMillis, refreshIntervalMillis);
		refreshTimer.start();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_myconcierge_list");
	}
	
	// Timer to trigger auto-refresh
	class RefreshTimer extends CountDownTimer {
		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Refresh the favorite list
			loadTask = new LoadFavoritesTask(getActivity(), true);
			loadTask.execute();
			// Restarting the same timer after each finish repeats the refresh until onPause
			// cancels it.
			refreshTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/** Loads and displays arrivals for the favorite stops/services **/
	class LoadFavoritesTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Passed to getBusArrivalDetails. Every caller in this class passes true.
		 */
		boolean forceRefresh;

		protected LoadFavoritesTask(Context context, boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		/**
		 * Set on every failing path of doInBackground. onPostExecute uses it to show the server
		 * error message when the network is up.
		 */
		boolean hasError = false;

		/**
		 * Reads the distinct saved stops. If there are any, it updates the stop metadata, fetches
		 * arrival details once for all stops, and then matches each stop's saved services against
		 * that stop's estimates. It returns false when the metadata update fails, when the details
		 * are null, or when anything is thrown.
		 */
		protected Boolean doInBackground(Void... args) {
			try {
				//Get distinct bus stops
				stops = DbUtil.getDistinctStopId(DbUtil.getHelper(getActivity()));
				
				if((stops != null) && (stops.size() > 0)){
					//Update metadata
					if (!BusArrivalUtils2.getInstance(getActivity()).updateBusStopsIfNeeded()) {
						hasError = true;
						return false;
					}
					
					//Load bus stop arrivals details
					BusArrivalDetails busArrivalDetails = null;
					busArrivalDetails = BusArrivalUtils2.getInstance(getActivity()).getBusArrivalDetails(forceRefresh);	
					if (busArrivalDetails == null) {
						hasError = true;
						return false;
					}
					
					// Get the arrival timings
					arrivalGroups =new ArrayList<NearbyBusStop>();
					for(MyBusArrivalBusStop stop:stops){
						NearbyBusStop group = new NearbyBusStop();
						List<MyBusArrivalBusStop> services = DbUtil.getListOfBusServices(DbUtil.getHelper(getActivity()), stop.getBusStopId());
						for(MyBusArrivalBusStop service:services){
							// These stop fields are rewritten for each service row, so the group
							// keeps the last row's values. A stop with no service rows still adds
							// a group, with no name set.
							group.stopName = service.getDesc();
							group.stopStreetName = service.getStreetName();
							group.stopId = service.getBusStopId();
							group.distance = 0;
							
							BusArrivalInfo busArrivalTime = null;
							BusArrivalInfo[] arrivalTimes = busArrivalDetails.hashArrivalTime.get(service.getBusStopId());
							if(arrivalTimes!=null){
								for (BusArrivalInfo arrivalEstimate : arrivalTimes) {
									// An estimate matches when its bus number equals the saved
									// service and either its destination equals the saved one or
									// the saved destination is "0". The loop does not stop at a
									// match, so the last matching estimate is kept.
									if (arrivalEstimate.busNumber.equals(service.getBusSvcId())){
										// Match by destination (for routes), or
										//just find the first (for single dest)
										if (arrivalEstimate.to.equals(service.getTo()) || (service.getTo().equals("0"))){
											busArrivalTime = arrivalEstimate;
										}
									}
								}
								// if service has more than one destination, display destination
								if(busArrivalTime!=null){
									if(!service.getTo().equals("0")){
										// Counts the estimates at this stop that have the same bus
										// number. For example, service 12 listed once per
										// direction gives 2, so displayTo is set and the
										// destination is shown.
										int intMatches=0;
										for(BusArrivalInfo arrivalEstimate: arrivalTimes){
											if (arrivalEstimate.busNumber.equals(busArrivalTime.busNumber)){
												intMatches++;
											}
										}
										if (intMatches<2){
											busArrivalTime.displayTo = false;
										} else {
											busArrivalTime.displayTo = true;
										}
									}else{
										busArrivalTime.displayTo = false;
									}
								}
							}
							// Is there an ETA ?
							if (busArrivalTime != null) {
								group.aryBusArrivalTime.add(busArrivalTime);
							}else{
								//If no ETA, add the bus service for which we cant get ETA
								group.aryBusArrivalTime.add(BusArrivalUtils2.getInstance(getActivity()).createBusArrival(service.getBusSvcId(), "0", "0"));
							}	
						}
						arrivalGroups.add(group);
					}	
				} else {
					arrivalGroups = null;
				}
				// Also returns true when no stops are saved. In that case arrivalGroups is cleared,
				// and updateList decides between the list and the education page.
				return true;
			} catch (Throwable e) {
				// Any Throwable, including runtime errors, is reported as a failed load.
				hasError = true;
			}
			return false;
		}

		protected void onPreExecute() {
			showLoading();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoading();
			if (result) {
				updateList();
			} else {
				// With no network, the arrival-failure message is shown even if hasError is set.
				// The server error message is shown only when the network is up and hasError is
				// set.
				if (!Utils.isNetworkConnected(getActivity())) {
					Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
				} else if (hasError) {
					Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
				}
			}
		}
	}
}
