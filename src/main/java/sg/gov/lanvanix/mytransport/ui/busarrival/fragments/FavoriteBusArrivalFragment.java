/*
 * Shows live arrival times for the user's saved bus stops in an expandable list and reloads them
 * on a timer while the fragment is resumed. onResume starts a FavoriteLoadTask and a RefreshTimer
 * whose onFinish starts another load and restarts itself; onPause cancels both and hides the
 * loading dialog. doInBackground reads the saved stops, refreshes stop data, fetches arrival
 * details and merges them into the shared arrivalData field. On success onPostExecute passes that
 * field to updateView, which fills the list or shows an education web page. bindViews also hides
 * the host activity's refresh and lbs buttons.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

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
import android.widget.Toast;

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
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class FavoriteBusArrivalFragment extends Fragment {

	private WebView favWebView;
	private ExpandableListView favoriteList;
	private LinearLayout bottomHintLayout;
	private List<MyBusArrivalBusStop> busStops;
	private ArrayList<NearbyBusStop> arrivalData;
	private BusArrivalAdapter adapter;
	private ImageButton refreshButton;
	private View refreshSeparator;
	private ImageButton lbsButton;
	private View lbsSeparator;
	private TextView timestampText;
	private FavoriteLoadTask loadTask;
	private Dialog loadingDialog;
	/**
	 * Reload period in milliseconds, set in onResume from a minutes preference: 5 minutes gives
	 * 5*60*1000 = 300,000.
	 */
	int refreshIntervalMs = 0;
	/**
	 * Recreated on every resume and cancelled in onPause.
	 */
	RefreshTimer refreshTimer;

	private void bindViews(View view)
	{
		timestampText = (TextView)view.findViewById(R.id.bottomHintTextTimeStamp);
		favWebView = (WebView)view.findViewById(R.id.lvBusArrivalFavWebView);
		favWebView.setVisibility(View.GONE);
		favoriteList = (ExpandableListView)view.findViewById(R.id.lvBusArrivalFavList);
		bottomHintLayout = (LinearLayout)view.findViewById(R.id.busArrivalBottomHintView);
		bottomHintLayout.setVisibility(View.GONE);
		// These buttons and separators are looked up in the host activity's layout, not this
		// fragment's, so they must exist there for the visibility setters to work.
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		setRefreshButtonVisible(false);
		setLbsButtonVisible(false);
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}

	private void loadWebPage(final String url, WebView mainWebview) {

		TransportUtils.showWebViewProgress(mainWebview.getContext(), "", mainWebview.getContext().getResources().getString(R.string.Loading), mainWebview);
		mainWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Doubles whatever storage the page asks for, e.g. 4 MB becomes an 8 MB quota.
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

				// Only a failure of the page asked for in url clears the view and shows a toast;
				// errors for other URLs pass silently.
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
		// 8,388,608 bytes (1024*1024*8) of app cache, stored in the app's cache directory below.
		mainWebview.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = mainWebview.getContext().getCacheDir().getAbsolutePath();
		mainWebview.getSettings().setAppCachePath(appCachePath);
		mainWebview.getSettings().setAllowFileAccess(true);
		mainWebview.getSettings().setAppCacheEnabled(true);
		mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mainWebview.loadUrl(url);
	}

	private void showLoading() {
		// Created on first use only; later calls just show the existing dialog.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.fragment_busarrival_favlist, null);
		bindViews(view);
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops timed reloads while the fragment is not in the foreground.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (loadTask != null) {
			// cancel(false) lets a running background load complete, but AsyncTask then skips
			// onPostExecute, so the dialog is hidden here instead.
			loadTask.cancel(false);
		}
		hideLoading();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadTask = new FavoriteLoadTask(getActivity(), true);
		loadTask.execute();
		refreshIntervalMs = TextLibPreferences.getInstance(getActivity()).getRefreshTimer() * 60 * 1000;
		// Duration and tick interval are both the full period, so onTick has nothing to do and
		// onFinish fires once per period.
		refreshTimer = new RefreshTimer(refreshIntervalMs, refreshIntervalMs);
		refreshTimer.start();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_myconcierge_list");
	}

	private void updateView()
	{
		boolean emptyData = false;
		if (arrivalData != null && arrivalData.size() > 0) {

			// The first successful load creates the adapter; later loads give the new list to the
			// existing adapter.
			if (favoriteList.getAdapter() == null) {
				adapter = new BusArrivalAdapter(getActivity(), arrivalData, true);
				favoriteList.setAdapter(adapter);
			} else {
				adapter.setBusStops(arrivalData);
			}
			// Keeps the scroll spot across the refill: first visible group 2 with its view top at
			// 25 px and 5 px padding is restored at offset 20.
			int first = favoriteList.getFirstVisiblePosition();
			View startView = favoriteList.getChildAt(0);
			int top = (startView == null) ? 0: startView.getTop() - favoriteList.getPaddingTop();
			favoriteList.setSelectionFromTop(first, top);
			// expand all
			int count = adapter.getGroupCount();
			// Opens groups 0 through count-1, so every stop's services are shown.
			for (int i= 1; i<=count; i++) {
				favoriteList.expandGroup(i-1);
			}
		} else {
			emptyData = true;
		}

		if (emptyData) {
			favWebView.setVisibility(View.VISIBLE);
			loadWebPage(getString(R.string.education_page_bus_arrival),favWebView);
		} else {
			favWebView.setVisibility(View.GONE);
		}

		String timestamp = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timestampText.setText(timestamp);
	}

	class FavoriteLoadTask extends AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Set only when the stop refresh or the arrival fetch returns nothing; onPostExecute uses
		 * it to pick the server-error message.
		 */
		boolean failed = false;
		boolean forceRefresh;
		protected FavoriteLoadTask(Context context, boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		@Override
		protected void onPreExecute()
		{
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Runs on a background thread and writes busStops and arrivalData, which
				// updateView reads on the main thread after onPostExecute.
				busStops = DbUtil.getDistinctStopId(DbUtil.getHelper(getActivity()));

				// With no saved stops nothing is fetched and true is returned. arrivalData is
				// cleared so the education page is shown.
				if (busStops != null && busStops.size() > 0) {

					// A failed stop refresh stops the load before any arrival request is made.
					if (!BusArrivalUtils.getInstance(getActivity()).refreshBusStops()) {
						failed = true;
						return false;
					}
					BusArrivalDetails arrivalDetails = new BusArrivalDetails();
					arrivalDetails = BusArrivalUtils.getInstance(getActivity()).getBusArrivalDetails(forceRefresh);
					if (arrivalDetails == null) {
						failed = true;
						return false;
					}
					// Assigned only after both fetches succeed, so an aborted load keeps the old
					// data.
					arrivalData = new ArrayList<NearbyBusStop>();
					for (MyBusArrivalBusStop busStop : busStops) {
						NearbyBusStop tmpBusStop = new NearbyBusStop();

						List<MyBusArrivalBusStop> tmpData = DbUtil.getListOfBusServices(DbUtil.getHelper(getActivity()), busStop.getBusStopId());
						// Every service row reassigns the stop's fields, so the last row's values
						// remain.
						for (MyBusArrivalBusStop busSvc : tmpData) {
							tmpBusStop.stopName = busSvc.getDesc();
							tmpBusStop.stopStreetName = busSvc.getStreetName();
							tmpBusStop.stopId = busSvc.getBusStopId();
							tmpBusStop.distance = 0;
							List<BusStopDetails> busStopsDetails = DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(getActivity()), tmpBusStop.stopId);
							HashMap mapBuses = BusArrivalUtils.getInstance(getActivity()).buildBusMap((ArrayList<BusStopDetails>)busStopsDetails);
							// No bus map for the stop gives the service a placeholder ("0", "0",
							// no history), and the loop skips to the next service.
							if (mapBuses == null || mapBuses.isEmpty()) {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(getActivity()).createBusInfo(busSvc.getBusSvcId(), "0", "0", null));
								continue;
							}
							// A service absent from the map also gets a bare placeholder.
							BusArrivalInfo busInfo = (BusArrivalInfo) mapBuses.get(busSvc.getBusSvcId());
							if (busInfo == null) {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(getActivity()).createBusInfo(busSvc.getBusSvcId(), "0", "0", null));
								continue;
							}

							BusArrivalInfo[] arrivals = (BusArrivalInfo[]) arrivalDetails.hashArrivalTime.get(busSvc.getBusStopId());
							BusArrivalInfo tmpArrival = null;
							if (arrivals != null){
								// When several arrivals share the service number, the last match
								// is kept.
								for (BusArrivalInfo arrival : arrivals) {
									if (arrival.busNumber.equals(busSvc.getBusSvcId())) {
										tmpArrival = arrival;
									}
								}
							}
							// A live arrival takes its operating flag from the map entry; without
							// one, the placeholder keeps yesterday's and today's data from that
							// entry.
							if (tmpArrival != null) {
								tmpArrival.isOperating = busInfo.isOperating;
								tmpBusStop.aryBusArrivalTime.add(tmpArrival);
							} else {
								tmpBusStop.aryBusArrivalTime.add(BusArrivalUtils.getInstance(getActivity()).createBusInfo(busSvc.getBusSvcId(), "0", "0", new String[]{busInfo.yesterdayData, busInfo.todayData}));
							}

						}
						arrivalData.add(tmpBusStop);
					}
				} else {
					arrivalData = null;
				}
				return true;
			} catch (Throwable e) {
			}
			// Reached only after an exception, with failed still false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog closes before the result is checked, so it closes on failure too.
			super.onPostExecute(result);
			hideLoading();
			if (result) {
				updateView();
			} else {
				// No network gives the arrival-failed toast; with the network up, only a set
				// failed flag gives the server error, and an exception shows nothing.
				if (!Utils.isNetworkConnected(getActivity())) {
					Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
				} else if (failed){
					Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
				}
			}
		}

	}

	/**
	 * The button and its separator always change visibility together.
	 */
	public void setRefreshButtonVisible(boolean visible) {
		if (visible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}
	}

	public void setLbsButtonVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts an immediate forced reload, separate from the timer.
	 */
	public void loadFavorites() {
		loadTask = new FavoriteLoadTask(getActivity(), true);
		loadTask.execute();
	}

	class RefreshTimer extends CountDownTimer {

		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Each period starts a forced load and restarts this same timer, so reloads repeat
			// until onPause cancels it.
			loadTask = new FavoriteLoadTask(getActivity(), true);
			loadTask.execute();
			refreshTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
