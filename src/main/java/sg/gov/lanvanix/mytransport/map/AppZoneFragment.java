/*
 * Shows a three-tab list of apps fetched from a web service, keyed by the tab tags
 * "AppZoneIOSFragment", "AppZoneTop10Fragment" and "AppZoneAllFragment". Creating the view,
 * changing tab or pressing refresh calls loadApps, which starts a LoadAppsTask. The task fills the
 * shared fields apps, appsArray and items from SoapCaching or from TransportApiClient, and its
 * UI-thread callback builds thumbnail rows only while it is still the current loadTask. A click on
 * a row passes the tab tag and the chosen app to the host activity through ItemActionCallback. The
 * fragment also toggles buttons that belong to the host activity, and it runs a delayed tutorial
 * showcase that blocks back navigation until it is hidden.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.GdThumbnailItem;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.AppZoneApp;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The constructor with arguments is suppressed from lint; if the framework re-creates the fragment
 * through the no-argument constructor, dataStore and appZoneService stay null and initialTabIndex
 * stays 0.
 */
@SuppressLint("ValidFragment")
public class AppZoneFragment extends Fragment {
	private View rootView;
	private Context context;
	private ListView listView;
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	private List<Item> items;
	private ItemAdapter adapter;
	private DatabaseHelper dataStore;
	/**
	 * -1 is mapped to 0 in setupTabs, and 0 to 2 select the three tabs in the order they are
	 * added.
	 */
	private int initialTabIndex;
	private String initialTag;

	private TabHost.TabSpec tabSpec;
	private TabHost tabHost;
	private AppZoneApp selectedApp;

	private int thumbnailWidth;
	private int thumbnailHeight;
	private TransportApiClient appZoneService;

	/**
	 * Holds the most recent load; each LoadAppsTask compares itself to this field, so results from
	 * a superseded load are dropped.
	 */
	private AsyncTask<String, ?, ?> loadTask;

	/**
	 * apps and appsArray are written on the background thread and read on the UI thread, and each
	 * new load overwrites them.
	 */
	private List<AppZoneApp> apps;
	private AppZoneApp[] appsArray;

	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private ImageButton tutorialButton;
	private View tutorialButtonSeparator;

	/**
	 * Sets the Activity containing this Fragment as its listener
	 */
	ItemActionCallback listener;

	public AppZoneFragment() {
		super();
	}

	/**
	 * The first argument is not read.
	 */
	public AppZoneFragment(Object nil, int intialTabIndex, DatabaseHelper db, TransportApiClient appZoneService) {
		this.initialTabIndex = intialTabIndex;
		this.dataStore = db;
		this.appZoneService = appZoneService;
	}

	private String currentTab;

	/**
	 * To handle tab selection change
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabTag) {

			// The tutorial button appears only while a connection is reported.
			boolean isNetworkConnected = TransportUtils.isNetworkConnected(context);
			if (isNetworkConnected) {
				setTutorialVisible(true);
			} else {
				setTutorialVisible(false);
			}
			// currentTab is set before the load starts, so clicks and refresh already target the
			// new tab while its data is still loading.
			currentTab = tabTag;
			loadApps(tabTag);

		}

	};

	/**
	 * Handles a click on a list item
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

			// All three known tags index straight into apps; if apps is null because the load
			// failed or returned nothing, the call throws, the catch swallows it and the click
			// does nothing.
			try {
				if ("AppZoneIOSFragment".equals(currentTab)) {
					selectedApp = apps.get(position);

				} else if ("AppZoneTop10Fragment".equals(currentTab)) {
					selectedApp = apps.get(position);
				} else if ("AppZoneAllFragment".equals(currentTab)) {
					selectedApp = apps.get(position);
				} else {
					selectedApp = null;
				}

				if (selectedApp != null) {
					listener.putValue(currentTab, selectedApp);
				}
			} catch (Throwable e) {

			}

		}

	};

	/**
	 * To handle the refresh button click
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Dropping the cache entry first makes LoadAppsTask go to the web service instead
				// of returning the cached array.
				SoapCaching.getSoapCaching(context).removeCache(currentTab);
				loadApps(currentTab);
				boolean isNetworkConnected = TransportUtils.isNetworkConnected(context);
				if (isNetworkConnected) {
					setTutorialVisible(true);
				} else {
					setTutorialVisible(false);
				}
			} catch (Throwable e) {

			}
		}
	};

	View.OnClickListener tutorialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				// The flag prevents a second showcase from stacking on top of one that is already
				// pending or visible.
				if (!showcaseShowing) {
					showcaseShowing = true;
					ShowcaseDelayTask task = new ShowcaseDelayTask();
					task.execute();
				}
			} catch (Throwable t) {

			}
		}
	};

	/**
	 * Waits briefly, then shows the tutorial showcase
	 */
	class ShowcaseDelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Back stays disabled from before the delay until the showcase is hidden or its setup
			// throws.
			MTCContainerActivity.backEnabled = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeps 200 ms on a background thread, then onPostExecute shows the showcase on
				// the UI thread.
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showShowcase();
		}

	}

	private boolean showcaseShowing = false;

	private void showShowcase() {
		showcaseShowing = true;
		try {
			final ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
			co.noButton = true;
			MTCContainerActivity.backEnabled = false;
			// The showcase is anchored on the first visible list row; if any step here throws, the
			// catch below restores back navigation and clears the flag.
			final ShowcaseView showcase = ShowcaseView.insertShowcaseView(listView.getChildAt(0), getActivity(), "",
					getResources().getString(R.string.app_zone_info), co);
			listView.getChildAt(0).post(new Runnable() {
				@Override
				public void run() {
					// Because co.noButton hides the OK button at first, the user can dismiss the
					// showcase only after the gesture animation ends.
					showcase.animateGesture(-(float) 300, (float) 300, (float) 0, (float) 0,
							new AnimationUtils.AnimationEndListener() {

								@Override
								public void onAnimationEnd() {
									showcase.showOkButton();
								}
							});

				}
			});
			showcase.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					// Hiding the showcase re-enables back and allows the tutorial button to start
					// it again.
					MTCContainerActivity.backEnabled = true;
					showcaseShowing = false;
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}
			});
		} catch (Throwable e) {
			MTCContainerActivity.backEnabled = true;
			showcaseShowing = false;
		}
	}

	class LoadAppsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first argument is read; loadApps passes the other two as null.
			String activeTab = params[0];
			try {
				// apps starts as null, so showAppsOnUi renders nothing unless one of the branches
				// below fills it.
				items = new ArrayList<Item>();
				apps = null;

				if ("AppZoneIOSFragment".equals(activeTab)) {
					AnalyticsTracker.trackScreenView(getActivity(), "AppsZone_all_app_android");

					if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("AppZoneIOSFragment")) {
						appsArray = (AppZoneApp[]) SoapCaching.getSoapCaching(context).getFromCache("AppZoneIOSFragment");
					} else {
						// The progress dialog is shown only on this tab's network path and is
						// posted to the UI thread; passing loadTask lets the dialog cancel the
						// load.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
							}
						});
						appsArray = appZoneService.getAppZoneAppsByOsId(2);
						// Empty results are not cached, so the next load of this tab asks the web
						// service again.
						if (appsArray.length > 0) {
							SoapCaching.getSoapCaching(context).saveToCache("AppZoneIOSFragment", appsArray);
						}
					}

					// An empty array leaves apps null, so the list keeps the empty adapter that
					// loadApps set.
					if (appsArray.length > 0) {
						apps = (appsArray == null) ? (new ArrayList<AppZoneApp>()) : Arrays.asList(appsArray);
					}
				} else if ("AppZoneTop10Fragment".equals(activeTab)) {
					AnalyticsTracker.trackScreenView(getActivity(), "AppsZone_all_app_top10");

					if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("AppZoneTop10Fragment")) {
						appsArray = (AppZoneApp[]) SoapCaching.getSoapCaching(context).getFromCache("AppZoneTop10Fragment");
					} else {
						appsArray = appZoneService.getAppZoneAppsTopTen();
						if (appsArray.length > 0) {
							SoapCaching.getSoapCaching(context).saveToCache("AppZoneTop10Fragment", appsArray);
						}
					}
					if (appsArray.length > 0) {
						apps = (appsArray == null) ? (new ArrayList<AppZoneApp>()) : Arrays.asList(appsArray);
					}
				} else if ("AppZoneAllFragment".equals(activeTab)) {
					AnalyticsTracker.trackScreenView(getActivity(), "AppsZone_all_app_all");

					if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("AppZoneAllFragment")) {
						appsArray = (AppZoneApp[]) SoapCaching.getSoapCaching(context).getFromCache("AppZoneAllFragment");
					} else {
						appsArray = appZoneService.getAppZoneApps();
						if (appsArray.length > 0) {
							SoapCaching.getSoapCaching(context).saveToCache("AppZoneAllFragment", appsArray);
						}
					}
					if (appsArray.length > 0) {
						apps = (appsArray == null) ? (new ArrayList<AppZoneApp>()) : Arrays.asList(appsArray);
					}
				}
			} catch (Throwable t) {
				// Any failure while loading cancels the task, so onCancelled runs instead of
				// onPostExecute: an error toast is shown for the current load, the progress dialog
				// is dismissed and the list is not rebuilt.
				this.cancel(true);
			}

			// The tag is passed on so that onPostExecute renders the tab this task loaded, even if
			// currentTab has changed since.
			return activeTab;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				// Only the current load shows the error toast, but every cancelled task dismisses
				// the progress dialog.
				if (this == loadTask) {
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}
				TransportUtils.dismissProgress();
			} catch (Throwable e) {

			}
		}

		@Override
		protected void onPostExecute(String activeTab) {
			// Results from a task that a later loadApps call has replaced are discarded.
			if (this == loadTask) {
				showAppsOnUi(activeTab);
			}
		}

		protected void showAppsOnUi(String activeTab) {
			try {
				if (apps != null && apps.size() > 0) {
					// With a width resource of 60 px, the item is built with a 300 px thumbnail
					// width.
					thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.appzoneThumbnailItem_width);
					thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.appzoneThumbnailItem_height);

					// thumbnails are requested at five times the item size
					thumbnailHeight = thumbnailHeight * 5;
					thumbnailWidth = thumbnailWidth * 5;

					for (AppZoneApp app : apps) {
						GdThumbnailItem item = new GdThumbnailItem(app.getName(), app.getDeveloper(), R.drawable.loading2, app.getIconUrl(), thumbnailWidth, thumbnailHeight);
						items.add(item);
					}

					// currentTab is set to the tab that was actually rendered.
					currentTab = activeTab;
					adapter = new ItemAdapter(context, items);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// show the tutorial only once
					if (AppPreferences.getInstance(getActivity().getApplicationContext()).shouldShowAppZoneTutorial()) {
						// The preference is cleared before the showcase runs, so a showcase whose
						// setup throws is not offered again automatically.
						AppPreferences.getInstance(getActivity().getApplicationContext()).setShowAppZoneTutorial(false);
						ShowcaseDelayTask task = new ShowcaseDelayTask();
						task.execute();
					}
				}
			} catch (Throwable t) {

			} finally {
				// Runs on every path, including an empty result and a thrown exception, so the
				// dialog never stays up after rendering.
				TransportUtils.dismissProgress();
			}
		}

	}

	private View createTabIndicator(Context context, String title) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) tabView.findViewById(R.id.tabText);
		tv.setText(title);
		return tabView;
	}

	private TabHost.TabSpec createTabSpec(String tag, int labelResId, int contentResId) {
		// The tabSpec field is overwritten on each call and ends up holding the last tab created.
		tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(context, getResources().getString(labelResId)));
		tabSpec.setContent(contentResId);
		return tabSpec;
	}

	private void setupTabs() {
		tabHost.setup();
		tabHost.addTab(createTabSpec("AppZoneIOSFragment", R.string.tab_appzone_ios, R.id.tab_1));
		tabHost.addTab(createTabSpec("AppZoneTop10Fragment", R.string.tab_appzone_top10, R.id.tab_2));
		tabHost.addTab(createTabSpec("AppZoneAllFragment", R.string.tab_appzone_all, R.id.tab_3));
		if (initialTabIndex == -1) {
			initialTabIndex = 0;
		}
		// Listeners are registered only in onResume, so selecting the tab here does not fire
		// onTabChanged; onCreateView starts the first load itself.
		tabHost.setCurrentTab(initialTabIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ItemActionCallback; otherwise the exception is
			// rethrown with the activity's description plus a resource message.
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		rootView = inflater.inflate(R.layout.fragment_appzone, container, false);
		context = inflater.getContext();
		bindViews();
		setupTabs();

		// setupTabs has already turned -1 into 0, and an index outside 0 to 2 leaves initialTag
		// unchanged, which is null on first creation.
		if (initialTabIndex == -1) {
			initialTag = "AppZoneIOSFragment";
		} else if (initialTabIndex == 0) {
			initialTag = "AppZoneIOSFragment";
		} else if (initialTabIndex == 1) {
			initialTag = "AppZoneTop10Fragment";
		} else if (initialTabIndex == 2) {
			initialTag = "AppZoneAllFragment";
		}

		loadApps(initialTag);

		return rootView;
	}

	private void loadApps(String tabTag) {
		// Without a network only a dialog is shown and no task starts, although the caller has
		// already updated currentTab.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			// The old tab's rows are replaced with an empty adapter while loading; on the first
			// load no adapter exists yet, so none is set.
			if (adapter != null) {
				adapter = new ItemAdapter(context);
				listView.setAdapter(adapter);
			}
			loadTask = new LoadAppsTask();
			loadTask.execute(new String[] { tabTag, null, null });
		}
	}

	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.appzone_display_list);
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

		// These buttons come from the host activity's layout rather than rootView, so they outlive
		// this view, and onDestroyView restores their visibility.
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
		// The lbs button is hidden while this fragment is shown and is made visible again in
		// onDestroyView.
		setLbsVisible(false);

		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialButtonSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);

		boolean isNetworkConnected = TransportUtils.isNetworkConnected(context);
		if (isNetworkConnected) {
			setTutorialVisible(true);
		} else {
			setTutorialVisible(false);
		}
	}

	/**
	 * Paired with unregisterListeners: listeners are added in onResume and removed in onStop.
	 */
	private void registerListeners() {
		tabHost.setOnTabChangedListener(tabChangeListener);
		listView.setOnItemClickListener(itemClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);

	}

	private void unregisterListeners() {
		tabHost.setOnTabChangedListener(null);
		listView.setOnItemClickListener(null);
		refreshButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setLbsVisible(true);
		setTutorialVisible(false);
		if (loadTask != null) {
			// loadTask is nulled right after this, so when onCancelled later runs on the UI
			// thread, the this == loadTask test fails and no error toast appears.
			loadTask.cancel(true);
		}
		loadTask = null;
		adapter = null;
		// The adapter is detached before the ListView reference is cleared.
		listView.setAdapter(null);
		listView = null;

		lbsButton = null;
		
		dataStore = null;

		tabHost = null;
		tabSpec = null;
		selectedApp = null;
		initialTag = null;
		refreshButton = null;
		apps = null;
		appsArray = null;
		items = null;

		TransportUtils.recycleView(rootView);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener fields are cleared only here, after the view has been destroyed and the
		// listeners have been unregistered in onStop.
		tabChangeListener = null;
		itemClickListener = null;
		appZoneService = null;
	}

	@Override
	public void onResume() {
		// Prints to standard output on each resume.
		System.out.println("===AppZoneFragment.onResume===");

		super.onResume();
		registerListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterListeners();
	}

	/**
	 * The button and its separator always change together; bindViews must have run first, or the
	 * fields are still null.
	 */
	public void setTutorialVisible(boolean visible) {
		if (visible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Like setTutorialVisible, this needs the references set in bindViews; onDestroyView calls it
	 * before clearing lbsButton.
	 */
	public void setLbsVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

}
