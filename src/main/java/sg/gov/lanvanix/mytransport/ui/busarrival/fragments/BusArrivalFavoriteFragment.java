/*
 * Shows live arrival times for the user's saved bus stops in an expandable list, reloaded on each
 * countdown cycle of the CountdownFragment base. onContentReady, onResume and onCountdownFinished
 * each start a FavoriteLoadJob, whose call() runs loadData. loadData reads the saved stop ids from
 * the database, refreshes stop data, fetches arrival details and builds one NearbyBusStop per
 * saved stop into the shared arrivalData field. handleResult then restarts the countdown and
 * either calls updateView or shows an error toast. updateView fills the list, or shows an
 * education web page when there is nothing to list. The job's isLoading flag stops countdown
 * reloads from overlapping a running load.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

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
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.bean.MyBusArrivalBusStop;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalFavoriteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalFavoriteFragment extends CountdownFragment {

	/**
	 * Education page shown in place of the list when there is no arrival data; it is hidden at
	 * bind time and again by updateView whenever data exists.
	 */
	private WebView favWebView;
	private ExpandableListView favoriteList;
	private List<MyBusArrivalBusStop> busStops;
	/**
	 * Built by loadData with one entry per saved stop and read by updateView; a load that finds no
	 * saved stops leaves it as it was.
	 */
	private ArrayList<NearbyBusStop> arrivalData = null;
	private BusArrivalAdapter adapter;
	private TextView timestampText;
	private FavoriteLoadJob loadTask = null;
	private BusArrivalFavoriteActivity activity;
	private Dialog loadingDialog;

	private void bindViews(View view)
	{
		timestampText = (TextView)view.findViewById(R.id.bottomHintTextTimeStamp);
		favWebView = (WebView)view.findViewById(R.id.lvBusArrivalFavWebView);
		favWebView.setVisibility(View.GONE);
		favoriteList = (ExpandableListView)view.findViewById(R.id.lvBusArrivalFavList);
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}

	private void loadWebPage(final String url, WebView mainWebview) {

		// The progress indicator shown here is dismissed by onPageFinished below.
		TransportUtils.showWebViewProgress(mainWebview.getContext(), "", mainWebview.getContext().getResources().getString(R.string.Loading), mainWebview);
		mainWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants double the requested storage, e.g. a 3 MB request raises the quota to 6
				// MB.
				quotaUpdater.updateQuota(2L * requiredStorage);
			}
		});

		mainWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				TransportUtils.dismissProgress();
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

				// Errors for any other URL are ignored; only a failure of the requested page
				// itself blanks the view and shows a short toast.
				if (url.equals(failingUrl)) {

					webView.loadData("", "text/html", "UTF-8");
					TransportUtils.showToastText(webView.getContext(), "I_GEN_ERR", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD"); 
			}
		});
		mainWebview.setPadding(0, 0, 0, 0);
		mainWebview.getSettings().setLoadWithOverviewMode(true);
		mainWebview.getSettings().setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes of app cache.
		mainWebview.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = mainWebview.getContext().getCacheDir().getAbsolutePath();
		mainWebview.getSettings().setAppCachePath(appCachePath);
		mainWebview.getSettings().setAllowFileAccess(true);
		mainWebview.getSettings().setAppCacheEnabled(true);
		mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mainWebview.loadUrl(url);
	}

	public static BusArrivalFavoriteFragment newInstance() {
		BusArrivalFavoriteFragment favoriteFragment = new BusArrivalFavoriteFragment();
		return favoriteFragment;
	}

	/**
	 * The dialog is built once and reused; later calls only show it again.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void updateView()
	{
		boolean emptyData = false;
		// A list that was never loaded (null) and an empty list both lead to the education page.
		if (arrivalData != null && arrivalData.size() > 0) {

			// The adapter is created on the first successful load only; later loads hand the new
			// list to the same adapter instead of replacing it.
			if (favoriteList.getAdapter() == null) {
				adapter = new BusArrivalAdapter(activity, arrivalData, true);
				favoriteList.setAdapter(adapter);
			} else {
				adapter.setBusStops(arrivalData);
			}
			// Captures the scroll position so the refill does not jump: e.g. first visible group 4
			// whose view top is 30 px, with 10 px top padding, gives an offset of 20, which
			// setSelectionFromTop restores.
			int first = favoriteList.getFirstVisiblePosition();
			View startView = favoriteList.getChildAt(0);
			int top = (startView == null) ? 0: startView.getTop() - favoriteList.getPaddingTop();
			favoriteList.setSelectionFromTop(first, top);
			// expand all
			int count = adapter.getGroupCount();
			// Expands groups 0..count-1 so every stop shows its services without a tap; with 3
			// stops, i runs 1..3 and groups 0, 1 and 2 open.
			for (int i= 1; i<=count; i++) {
				favoriteList.expandGroup(i-1);
			}
		} else {
			emptyData = true;
		}

		if (emptyData) {
			favWebView.setVisibility(View.VISIBLE);
			loadWebPage(getString(R.string.education_page_bus_arrival), favWebView);
		} else {
			favWebView.setVisibility(View.GONE);
		}

		// The footer shows the metadata timestamp stored in BusArrivalPreference, formatted by
		// Utils.
		String timestamp = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timestampText.setText(timestamp);
	}

	/**
	 * forceRefresh is passed on to getBusArrivalDetails; failed marks a stop refresh or arrival
	 * fetch that returned nothing, so handleResult can choose the server-error message.
	 */
	class FavoriteLoadJob extends FragmentBoundTask {
		boolean failed = false;
		boolean forceRefresh;
		/**
		 * Set in onPreExecute and cleared in handleResult; onCountdownFinished reads it so a
		 * second load is not started while one runs.
		 */
		boolean isLoading;
		protected FavoriteLoadJob(Context context, boolean forceRefresh) {
			super(context);
			this.forceRefresh = forceRefresh;
		}

		@Override
		protected void onPreExecute()
		{
			isLoading = true;
			showLoading();
		}

		@Override
		protected void onFinally()
		{
			super.onFinally();
			// Dismisses the loading dialog after the base class's own finally handling.
			hideLoading();
		}

		public Boolean loadData() {

			try {
				// With no saved stops nothing is fetched and the method still returns true.
				busStops = DbUtil.getDistinctStopId(DbUtil.getHelper(activity));
				if (busStops != null && busStops.size() > 0) {
					// Stop data must refresh before arrivals are fetched; a false result aborts
					// the whole load with failed set.
					if (!BusArrivalUtils.getInstance(activity).refreshBusStops()) {
						failed = true;
						return false;
					}
					BusArrivalDetails arrivalDetails = new BusArrivalDetails();
					arrivalDetails = BusArrivalUtils.getInstance(activity).getBusArrivalDetails(forceRefresh);
					if (arrivalDetails == null) {
						failed = true;
						return false;
					}
					// A new list is only assigned after both fetches succeed, so an aborted load
					// leaves the previous arrivalData in place.
					arrivalData = new ArrayList<NearbyBusStop>();
					for (MyBusArrivalBusStop busStop : busStops) {
						NearbyBusStop tmpBusStop = new NearbyBusStop();

						List<MyBusArrivalBusStop> tmpData = DbUtil.getListOfBusServices(DbUtil.getHelper(activity), busStop.getBusStopId());
						// The stop fields are reassigned from every service row, so the last row's
						// values remain.
						for (MyBusArrivalBusStop busSvc : tmpData) {
							tmpBusStop.stopName = busSvc.getDesc();
							tmpBusStop.stopStreetName = busSvc.getStreetName();
							tmpBusStop.stopId = busSvc.getBusStopId();
							tmpBusStop.distance = 0;
							List<BusStopDetails> busStopsDetails = DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(getActivity()), tmpBusStop.stopId);
							HashMap mapBuses = BusArrivalUtils.getInstance(getActivity()).buildBusMap((ArrayList<BusStopDetails>)busStopsDetails);
							// With no bus map for the stop, the service gets a placeholder entry
							// ("0", "0", no history) and the loop moves on to the next service.
							if (mapBuses == null || mapBuses.isEmpty()) {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(activity).createBusInfo(busSvc.getBusSvcId(), "0", "0", null));
								continue;
							}
							// A service missing from the map gets the same placeholder.
							BusArrivalInfo busInfo = (BusArrivalInfo) mapBuses.get(busSvc.getBusSvcId());
							if (busInfo == null) {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(getActivity()).createBusInfo(busSvc.getBusSvcId(), "0", "0", null));
								continue;
							}

							BusArrivalInfo[] arrivals = (BusArrivalInfo[]) arrivalDetails.hashArrivalTime.get(busSvc.getBusStopId());
							BusArrivalInfo tmpArrival = null;
							if (arrivals != null){
								// If several arrivals carry this service number, the last one
								// found is kept.
								for (BusArrivalInfo arrival : arrivals) {
									if (arrival.busNumber.equals(busSvc.getBusSvcId())) {
										tmpArrival = arrival;
									}
								}
							}
							// A live arrival is used with the operating flag copied from the map
							// entry; without one, the placeholder carries yesterday's and today's
							// data from the map entry.
							if (tmpArrival != null) {
								tmpArrival.isOperating = busInfo.isOperating;
								tmpBusStop.aryBusArrivalTime.add(tmpArrival);
							} else {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(activity).createBusInfo(busSvc.getBusSvcId(), "0", "0", new String[]{busInfo.yesterdayData, busInfo.todayData}));
							}

						}
						arrivalData.add(tmpBusStop);
					}
				}
				return true;
			} catch (Throwable e) {
			}
			// Reached only after an exception; failed is still false then, so handleResult shows a
			// toast only when the network is down.
			return false;
		}

		@Override
		public Object call() {
			return loadData();
		}

		@Override
		protected void onSuccess(Object data) {
			handleResult((Boolean) data);
		}

		/**
		 * Restarts the countdown after every finished load. Success updates the list; otherwise no
		 * network gives the arrival-failed toast, a set failed flag gives the server error, and an
		 * exception with the network up shows nothing.
		 */
		protected void handleResult(Boolean result) {
			isLoading = false;
			restartTimer();
			if (result) {
				updateView();
			} else {
				if (!Utils.isNetworkConnected(activity)) {
					Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
				} else if (failed){
					Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
				}
			}
		}

		@Override
		public Fragment getFragment() {
			return BusArrivalFavoriteFragment.this;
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
		// First forced load, started once the base class reports its content ready.
		loadTask = new FavoriteLoadJob(activity, true);
		loadTask.execute();
	}

	@Override
	public void onCountdownFinished() {
		// Reloads only if a task already exists, is not running and the activity is not finishing;
		// a running load restarts the timer itself in handleResult.
		if (loadTask != null && loadTask.isLoading == false && !this.getActivity().isFinishing()) {
			loadTask = new FavoriteLoadJob(getActivity(), true);
			loadTask.execute();
		}
	}

	@Override
	public void updateCountdownView() {
		// Redraws the visible rows on each countdown update; nothing happens before the first
		// successful load creates the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the education page when the database holds no saved stops; a SQLException leaves the
	 * view unchanged.
	 */
	public void showEmptyIfNoStops() {
		try {
			// load bus arrival list
			busStops = DbUtil.getDistinctStopId(DbUtil.getHelper(activity));
			if (busStops.size() == 0) {
				favWebView.setVisibility(View.VISIBLE);
				loadWebPage(getString(R.string.education_page_bus_arrival), favWebView);
			}
		} catch (SQLException e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BusArrivalFavoriteActivity; the load jobs and the adapter use this
		// reference.
		activity = (BusArrivalFavoriteActivity) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts its own forced load, separate from the one started in
		// onContentReady.
		loadTask = new FavoriteLoadJob(activity, true);
		loadTask.execute();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_myconcierge_list");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(getView());
	}

}
