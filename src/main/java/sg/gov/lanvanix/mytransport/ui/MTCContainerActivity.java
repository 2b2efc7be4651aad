/*
 * Hosts a group of transport screens in one activity: a TabHost at the bottom picks the section,
 * and the fragment container R.id.body shows the screen named by a string view id. Navigation runs
 * through static id fields. Tab changes, putValue and back presses set currentViewId and call
 * showFragment, which picks a fragment class for that id, hides or removes the previously shown
 * fragment by its tag, and commits. onCreate reads the starting id from the intent, builds the
 * first fragment, then binds views and lays out that section's tabs with setupTabs. Search goes
 * through the platform SearchManager: showList and onSearchRequested put the caller's ids into the
 * search app-data bundle, and onNewIntent reads them back to decide which detail screen to open.
 */
package sg.gov.lanvanix.mytransport.ui;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import java.util.Timer;
import java.util.TimerTask;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.MyConciergeLastView;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.map.AboutUsFragment;
import sg.gov.lanvanix.mytransport.map.AppZoneFragment;
import sg.gov.lanvanix.mytransport.concierge.AppZoneListFragment;
import sg.gov.lanvanix.mytransport.map.BusServiceDisplayFragment;
import sg.gov.lanvanix.mytransport.map.BusServiceFragment;
import sg.gov.lanvanix.mytransport.map.BusServiceSwitchFragment;
import sg.gov.lanvanix.mytransport.map.CoeFragment;
import sg.gov.lanvanix.mytransport.map.ConciergeUsageFragment;
import sg.gov.lanvanix.mytransport.map.CyclingDetailFragment;
import sg.gov.lanvanix.mytransport.map.CyclingListFragment;
import sg.gov.lanvanix.mytransport.map.ERPGantrySettingFragment;
import sg.gov.lanvanix.mytransport.map.ErpGantriesConciergeFragment;
import sg.gov.lanvanix.mytransport.map.ErpGantriesFragment;
import sg.gov.lanvanix.mytransport.concierge.ErpGantriesListFragment;
import sg.gov.lanvanix.mytransport.map.ExpresswayAssistFragment;
import sg.gov.lanvanix.mytransport.map.FeedbackFragment;
import sg.gov.lanvanix.mytransport.map.HappeningDetailFragment;
import sg.gov.lanvanix.mytransport.map.HappeningFragment;
import sg.gov.lanvanix.mytransport.map.JourneyPlannerFragment;
import sg.gov.lanvanix.mytransport.map.MessageListFragment;
import sg.gov.lanvanix.mytransport.map.MrtFragment;
import sg.gov.lanvanix.mytransport.map.MrtFragment2;
import sg.gov.lanvanix.mytransport.map.MrtStationFragment;
import sg.gov.lanvanix.mytransport.map.NiteBusFragment;
import sg.gov.lanvanix.mytransport.map.NiteBusStopFragment;
import sg.gov.lanvanix.mytransport.map.ParkingGuideDisplayFragment;
import sg.gov.lanvanix.mytransport.map.ParkingGuideFragment;
import sg.gov.lanvanix.mytransport.map.PremiumBusesFragment;
import sg.gov.lanvanix.mytransport.map.PremiumBusesFragment2;
import sg.gov.lanvanix.mytransport.concierge.ShuttleBusDisplayFragment;
import sg.gov.lanvanix.mytransport.map.ShuttleBusFragment2;
import sg.gov.lanvanix.mytransport.map.ShuttleBusListFragment;
import sg.gov.lanvanix.mytransport.map.TaxiFragment;
import sg.gov.lanvanix.mytransport.map.TermsAndConditionsFragment;
import sg.gov.lanvanix.mytransport.map.TrafficCameraFragment;
import sg.gov.lanvanix.mytransport.map.TrafficCameraListFragment;
import sg.gov.lanvanix.mytransport.map.TrafficMapFragment;
import sg.gov.lanvanix.mytransport.map.TrafficNewsFragment;
import sg.gov.lanvanix.mytransport.map.TrafficNewsSettingsFragment;
import sg.gov.lanvanix.mytransport.map.TrafficSpeedFragment;
import sg.gov.lanvanix.mytransport.map.UsefulLinksFragment;
import sg.gov.lanvanix.mytransport.map.UserGuideFragment;
import sg.gov.lanvanix.mytransport.map.WeatherFragment;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.provider.MTCQueryProvider;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.FavoriteBusArrivalFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusArrivalFavFragment;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.ShakeDetector;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusService;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusService;
import sg.gov.lanvanix.mytransport.webservice.TrainStation;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class MTCContainerActivity extends FragmentActivity implements ItemActionCallback {

	/**
	 * Off/on durations in milliseconds for Vibrator.vibrate. The shake listener passes repeat
	 * index 2, so the vibration keeps going until the reset task calls cancel about one second
	 * later.
	 */
	private static final long[] vibratePattern = { 0, 200, 500 };
	/**
	 * True while the user is inside the My Concierge section. It is set when myconciergeFragment
	 * is shown. While it is true, entering one of the concierge tabs stores that tab in the
	 * database as the last view. Choosing the home tab, or pressing back on a concierge display
	 * screen, clears it.
	 */
	private static boolean conciergeMode = false;
	/**
	 * When true, the MrtWebMap branch of showFragment builds MrtFragment2 instead of a
	 * TrafficMapFragment. Showing MrtFragment sets it unless mrtWebMapLoaded is true.
	 * putValue("MrtWebMap", Boolean) overwrites it, and showing MrtWebMap clears it.
	 */
	private static boolean mrtWebMapPending = false;
	/**
	 * Set only by putValue when a fragment reports the MRT web map state. It stops showing
	 * MrtFragment from forcing the web map back to pending. Showing MrtWebMap resets it to false.
	 */
	private static boolean mrtWebMapLoaded = false;
	/**
	 * Set to true when a traffic smart screen is shown. It is cleared when the home tab or home
	 * footer returns to the home activity of a search or notification launch.
	 */
	public static boolean homeRedirect;
	/**
	 * When false, onBackPressed ignores the back key entirely and not even the default finish
	 * runs. Code outside this class can toggle it because it is public and static.
	 */
	public static boolean backEnabled = true;
	/**
	 * These flags are public statics. The only thing this class does with them is reset both to
	 * false in onDestroy.
	 */
	public static boolean instanceActive = false;
	public static boolean searchActive = false;
	/**
	 * Set to true when a search suggestion is opened through ACTION_VIEW and to false when a typed
	 * search arrives through ACTION_SEARCH. Other screens can read it to tell the two paths apart.
	 */
	public static boolean deepLinkPending = false;

	/**
	 * Selects which fragment the trafficCameraFragment branch of showFragment builds. onResume
	 * sets it back to the list form every time the activity returns to the foreground.
	 */
	public enum CameraMode {
		ID_TCAMERA, ID_TCAMERA_LIST
	}

	/**
	 * These ids are static, so they outlive a single activity instance. currentViewId is the
	 * screen in R.id.body. previousViewId is the tag that the next showFragment hides. savedViewId
	 * is the section that setupTabs last laid out. tabFragmentId is the section used for tabs and
	 * search. fragmentViewId is the list screen that last opened search.
	 */
	private static String currentViewId, previousViewId, savedViewId, tabFragmentId, fragmentViewId;
	/**
	 * subTabIndex is the sub-tab handed to fragment constructors and to setupTabs, and -1 selects
	 * the section's default. Several showFragment branches reset it after use. currentTab is
	 * stored by showList and sent back through the search bundle.
	 */
	private static int subTabIndex, currentTab;
	public static CameraMode cameraMode = CameraMode.ID_TCAMERA_LIST;
	/**
	 * The search text or suggestion id handed to fragments as display data. It is cleared before
	 * each search starts and after each suggestion is dispatched.
	 */
	public String query = null;
	/**
	 * The second part of a selected suggestion, usually its description. For a typed search it is
	 * the typed text itself.
	 */
	public String detail = null;
	private String[] queryParts;
	/**
	 * launchedFromHome decides whether leaving goes back to the caller with a result or starts the
	 * home activity. searchEnabled gates onSearchRequested. shakeEnabled gates shake registration.
	 * vibrateCooldown drops further shakes for one second.
	 */
	private boolean launchedFromHome = false, restricted, searchEnabled = false, shakeEnabled = false, vibrateCooldown = false;
	/**
	 * Runs the one-shot task that ends the shake cooldown. onDestroy cancels it, and after that no
	 * further tasks can be scheduled on it.
	 */
	private Timer timer = new Timer();
	private TimerTask vibrateResetTask;

	private SearchManager searchManager;
	private NotificationManager notificationManager;
	private EditText searchBox;
	private TextView headerText, tabTitleView;
	private TransportApiClient soapClient;
	private Context context;
	private FrameLayout tabContent;
	private RelativeLayout footer;
	private LinearLayout homeFooter;
	private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	private View tabView, actionBar;
	private AsyncImageView tabImageView;
	private Intent maintenanceIntent;
	private FragmentTransaction transaction;
	private Bundle appData;
	private DatabaseHelper dbHelper;
	private AppPreferences searchState;
	private Vibrator vibrator;
	private ShakeDetector shakeDetector;
	/**
	 * Two-element payload of the form {data, extra flag}. It is unpacked by the parking guide and
	 * MRT display branches of showFragment and built by onNewIntent for MRT and premium bus
	 * suggestions.
	 */
	private Object[] displayArgs;
	/**
	 * The concierge tab last stored in the database. showFragment fills it when My Concierge
	 * opens. It starts empty, so before that a shake falls through to the default tab.
	 */
	private String lastConciergeViewId = "";

	/**
	 * Registered only when shakeEnabled is true, which setupTabs sets for the My Concierge
	 * section. Outside the cooldown, a shake vibrates and clicks the next concierge tab. The tab
	 * order is 1 bus arrival, 2 traffic camera, 3 traffic news, 4 parking guide, 5 ERP, and ERP
	 * wraps back to 1. For example, on the parking guide tab (4) a shake clicks tab 5.
	 */
	private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {

		@Override
		public void onShake() {

			if (!vibrateCooldown) {

				vibrator.vibrate(vibratePattern, 2);

				// On the section root itself the current id is myconciergeFragment, which names no
				// tab. The next tab is therefore worked out from the last concierge view read from
				// the database.
				if (currentViewId.equals("myconciergeFragment")) {

					// lastConciergeViewId starts as an empty string rather than null, so trim() is
					// safe here. An empty value falls through to the final else.
					if (!lastConciergeViewId.trim().equals("")
							&& (lastConciergeViewId.equals("parkingGuideConciergeFragment") || lastConciergeViewId
									.equals("parkingGuideConciergeDisplayFragment"))) {

						tabHost.getTabWidget().getChildTabViewAt(5).performClick();

					} else if (!lastConciergeViewId.trim().equals("")
							&& (lastConciergeViewId.equals("trafficCameraConciergeFragment") ||
                                lastConciergeViewId.equals("trafficCameraConciergeDisplayFragment"))) {

						tabHost.getTabWidget().getChildTabViewAt(3).performClick();

					} else if (!lastConciergeViewId.trim().equals("")
							&& (lastConciergeViewId.equals("busArrivalConciergeFragment") ||
                                lastConciergeViewId.equals("busArrivalConciergeDisplayFragment"))) {

						tabHost.getTabWidget().getChildTabViewAt(2).performClick();

					} else if (!lastConciergeViewId.trim().equals("")
							&& (lastConciergeViewId.equals("erpGantriesConciergeFragment") ||
                                lastConciergeViewId.equals("erpGantriesConciergeDisplayFragment"))) {

						tabHost.getTabWidget().getChildTabViewAt(1).performClick();

					} else if (!lastConciergeViewId.trim().equals("")
							&& (lastConciergeViewId.equals("trafficNewsSettingFragment") || lastConciergeViewId
									.equals("trafficNewsSettingDisplayFragment"))) {

						tabHost.getTabWidget().getChildTabViewAt(4).performClick();

					} else {

						// With no recorded view, the section is on its default bus arrival tab
						// (index 1), so the next tab is the traffic camera tab at index 2.
						tabHost.getTabWidget().getChildTabViewAt(2).performClick();
					}

				} else if (currentViewId.equals("trafficCameraConciergeFragment") ||
                           currentViewId.equals("trafficCameraConciergeDisplayFragment")) {

					tabHost.getTabWidget().getChildTabViewAt(3).performClick();

				} else if (currentViewId.equals("busArrivalConciergeFragment") ||
                           currentViewId.equals("busArrivalConciergeDisplayFragment")) {

					tabHost.getTabWidget().getChildTabViewAt(2).performClick();

				} else if (currentViewId.equals("erpGantriesConciergeFragment") ||
                           currentViewId.equals("erpGantriesConciergeDisplayFragment")) {

					tabHost.getTabWidget().getChildTabViewAt(1).performClick();

				} else if (currentViewId.equals("parkingGuideConciergeFragment") ||
                           currentViewId.equals("parkingGuideConciergeDisplayFragment")) {

					tabHost.getTabWidget().getChildTabViewAt(5).performClick();

				} else if (currentViewId.equals("trafficNewsSettingFragment") ||
                           currentViewId.equals("trafficNewsSettingDisplayFragment")) {

					tabHost.getTabWidget().getChildTabViewAt(4).performClick();
				}

				// A new TimerTask is created for each shake because a TimerTask instance can only
				// be scheduled once. It runs on the Timer's own thread, ends the cooldown and
				// stops the repeating vibration.
				vibrateResetTask = new TimerTask() {
					@Override
					public void run() {
						vibrateCooldown = false;

						if (vibrator != null) {
							vibrator.cancel();
						}
					}
				};

				// The task runs after 1000 ms. Setting the cooldown flag right after scheduling
				// makes every shake inside that second do nothing.
				timer.schedule(vibrateResetTask, 1000);
				vibrateCooldown = true;
			}
		}
	};

	/**
	 * The TabHost calls this after a user picks a tab. The listener is attached in onResume, so
	 * the initial setCurrentTab calls in setupTabs during onCreate do not reach it.
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {

			// The old id becomes the previous one, so showFragment hides the fragment tagged with
			// it before showing the new tab's screen.
			previousViewId = currentViewId;
			currentViewId = tabId;

			if (currentViewId.equals("trafficNewsMapFragment")
					|| currentViewId.equals("trafficCameraMapFragment")
					|| currentViewId.equals("parkingGuideMapFragment")
					|| currentViewId.equals("erpGantriesMapFragment")) {
				// For the four map tabs, MapInfo is seeded with the tab id and no payload before
				// the map fragment is built.
				MapInfo.getMyMapInfo().setInfo(currentViewId, null);
			}

			// In concierge mode only, the chosen concierge tab is stored in the database. The next
			// time My Concierge opens, showFragment restores it and the shake cycle starts from
			// it.
			if ((currentViewId.equals("trafficCameraConciergeFragment") && conciergeMode)
					|| (currentViewId.equals("busArrivalConciergeFragment") && conciergeMode)
					|| (currentViewId.equals("erpGantriesConciergeFragment") && conciergeMode)
					|| (currentViewId.equals("parkingGuideConciergeFragment") && conciergeMode)
					|| (currentViewId.equals("trafficNewsSettingFragment") && conciergeMode)) {

				DbUtil.createMyConciergeLastView(dbHelper, currentViewId);
			}

			if (("home").equals(tabId) && conciergeMode) {
				conciergeMode = false;
			}

			// The home tab ends the container. It clears saved search queries and either finishes
			// with RESULT_OK back to the caller or, for search and notification launches, starts
			// the home activity with NEW_TASK and CLEAR_TOP.
			if (("home").equals(tabId)) {

				searchState.clearSearchQueries();
				searchState.setContainerActive(false);
				query = null;
				previousViewId = null;

				if (!launchedFromHome) {
					setResult(RESULT_OK);
					finish();

				} else {

					launchedFromHome = false;
					homeRedirect = false;

					Intent intent = new Intent(context, mtmHomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			} else {

				// Every other tab rebuilds the body from the new id without a payload.
				showFragment(null);
			}
		}
	};

	/**
	 * showList hides the footer while the search dialog is open. Cancelling the search shows it
	 * again.
	 */
	SearchManager.OnCancelListener searchCancelListener = new SearchManager.OnCancelListener() {
		@Override
		public void onCancel() {
			footer.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * On dismiss, the footer comes back and the fragment's search box is refilled with the query
	 * stored for its section. searchBox stays null until a fragment calls setSearchBox, and any
	 * exception here is swallowed.
	 */
	SearchManager.OnDismissListener searchDismissListener = new SearchManager.OnDismissListener() {
		@Override
		public void onDismiss() {

			footer.setVisibility(View.VISIBLE);

			try {

				if ("busServiceBusstopssFragment".equals(fragmentViewId)) {
					searchBox.setText(searchState.getBusServicesQuery());

				} else if ("busServicesBusServicesFragment".equals(fragmentViewId)) {
					searchBox.setText(searchState.getBusServicesQuery());

				} else if ("MrtFragment".equals(tabFragmentId)) {
					searchBox.setText(searchState.getMrtQuery());

				} else if ("PremiumBusesFragment".equals(tabFragmentId)) {
					searchBox.setText(searchState.getPremiumBusQuery());

				} else if ("trafficSmartFragment".equals(tabFragmentId)) {
				}

			} catch (Throwable t) {
				// Do nothing
			}
		}
	};

	/**
	 * Click handler for homeFooter. It leaves the same way as the home tab but does not clear
	 * stored search queries, query or previousViewId.
	 */
	View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			searchState.setContainerActive(false);

			if (!launchedFromHome) {

				setResult(RESULT_OK);
				finish();

			} else {

				launchedFromHome = false;
				homeRedirect = false;

				Intent intent = new Intent(context, mtmHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};

	// Initialize the tab widgets
	private TabHost.TabSpec createTabSpec(String tag, int title, int imageResource, int id) {

		// Builds one tab. The indicator is inflated from container_tab with its title and icon. An
		// empty FrameLayout with the given id is added under tabcontent as the tab's content. The
		// visible screens live in R.id.body, so these frames only give TabHost a view to switch
		// to.
		tabSpec = tabHost.newTabSpec(tag);

		tabView = LayoutInflater.from(context)
				.inflate(R.layout.container_tab, null);

		tabTitleView = (TextView) tabView.findViewById(R.id.tabText);
		tabImageView = (AsyncImageView) tabView.findViewById(R.id.tab_image);

		tabTitleView.setText(context.getResources()
				.getString(title));

		tabImageView.setImageResource(imageResource);
		tabSpec.setIndicator(tabView);
		// tabcontent is looked up again on each call. setup() must already have run on tabHost
		// before tabs are added.
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);

		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.setId(id);
		tabContent.addView(frame);

		tabSpec.setContent(id);

		return tabSpec;
	}

	/**
	 * Lays out the tabs and header for the section in currentViewId and selects the starting tab.
	 * A subTabIndex of -1 selects the section default. For example, trafficNewsFragment with -1
	 * adds home, map, all and concierge tabs and selects index 2, which is the tab tagged
	 * trafficNewsFragment.
	 */
	private void setupTabs(int subTabIndex) {

		// A null currentViewId falls back to the section saved by an earlier call. Otherwise the
		// current id is saved, and it survives in the static field.
		if (currentViewId == null) {
			currentViewId = savedViewId;

		} else {
			savedViewId = currentViewId;
		}

		homeFooter.setVisibility(View.GONE);

		// default tab
		if (currentViewId.equals("default")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map, 225));
			tabHost.addTab(createTabSpec("parkingGuideFragment", R.string.tab_all, R.drawable.tab_default, 2252));
			tabHost.addTab(createTabSpec("parkingGuideConciergeFragment", R.string.tab_myconcierge, R.drawable.tab_myconcierge,
					22522));

			headerText.setText(getResources().getString(R.string.parkingguide));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(3);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "default";
		}

		// parking guide
		else if (currentViewId.equals("parkingGuideFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("parkingGuideFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			tabHost.addTab(createTabSpec("parkingGuideConciergeFragment", R.string.tab_myconcierge,
					R.drawable.tab_myconcierge, 22522));

			headerText.setText(getResources().getString(R.string.parkingguide));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "parkingGuideFragment";
		}

		// traffic news
		else if (currentViewId.equals("trafficNewsFragment") || currentViewId.equals("trafficNewsNotification")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("trafficNewsFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			tabHost.addTab(createTabSpec("trafficNewsSettingFragment", R.string.tab_myconcierge,
					R.drawable.tab_myconcierge, 22522));

			headerText.setText(getResources().getString(R.string.traffic_news));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "trafficNewsFragment";
		}

		// traffic camera
		else if (currentViewId.equals("trafficCameraFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("trafficCameraFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			tabHost.addTab(createTabSpec("trafficCameraConciergeFragment", R.string.tab_myconcierge,
					R.drawable.tab_myconcierge, 22522));

			headerText.setText(getResources().getString(R.string.traffic_camera));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "trafficCameraFragment";
		}

		// traffic smart
		else if (currentViewId.equals("trafficSmartFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("trafficSmartTrafficCamFragment", R.string.traffic_camera,
					R.drawable.tab_trafficcamera, 225));

			tabHost.addTab(createTabSpec("trafficSmartTrafficNewFragment", R.string.traffic_news,
					R.drawable.tab_trafficnews, 2252));

			tabHost.addTab(createTabSpec("trafficSmartERPFragment", R.string.tab_erp_gantries, R.drawable.tab_erpratesgantries,
					22522));

			tabHost.addTab(createTabSpec("trafficSmartParkingGuideFragment", R.string.tab_parkingguide,
					R.drawable.tab_parkingguide, 225221));

			headerText.setText(getResources().getString(R.string.traffic_smart));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			// After the starting tab is picked, MapInfo is seeded with that tab's tag and nearby
			// mode is turned off, so the map opens on the selected layer.
			MapInfo.getMyMapInfo().setInfo(tabHost.getCurrentTabTag(), null);
			MapInfo.getMyMapInfo().setNearby("false");

			tabFragmentId = "trafficSmartFragment";
		}

		// Happenings
		else if (currentViewId.equals("happeningsEventFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("happeningsEventFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.happening));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "happeningsEventFragment";
		}

		// Bus Services
		else if (currentViewId.equals("busServiceBusstopssFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("busServiceBusstopssFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.busservices_busservices));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "busServiceBusstopssFragment";
		}

		// Cycling
		else if (currentViewId.equals("CyclingFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("CyclingFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.cycling));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "CyclingFragment";
		}
		
		// Bus Services and Bus Routes
        else if (currentViewId.equals("busServiceBusstopssFragment") || 
                 currentViewId.equals("busServicesBusServicesFragment") || 
                 currentViewId.equals("busServicesBusRoutesFragment")) {

            tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			// The third tab takes the current id as its tag, so each of the three bus service ids
			// keeps its own tag and tabFragmentId.
			tabHost.addTab(createTabSpec(currentViewId, R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.busservices_busservices));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = currentViewId;
		}

		// ERP Gantries
		else if (currentViewId.equals("erpGantriesFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("erpGantriesFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			tabHost.addTab(createTabSpec("erpGantriesConciergeFragment", R.string.tab_myconcierge, R.drawable.tab_myconcierge,
					22522));

			headerText.setText(getResources().getString(R.string.erpgantries));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = currentViewId;
		}

		// Journey Planner
		else if (currentViewId.equals("JourneyPlannerFragment")) {

			// Single-screen sections keep the TabHost hidden but still add a home tab. No current
			// tab is set, so the TabHost default applies.
			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.journey_planner));
			tabFragmentId = "JourneyPlannerFragment";
		}

		// Useful Link
		else if (currentViewId.equals("UsefulLinkFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.useful_links));
			tabFragmentId = "UsefulLinkFragment";
		}

		// Term and conditions
		else if (currentViewId.equals("TermsAndConditionsFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.terms_and_conditions));
			tabFragmentId = "TermsAndConditionsFragment";
		}

		// User guides
		else if (currentViewId.equals("UserGuideFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.user_guides));
			tabFragmentId = "UserGuideFragment";
		}

		// Adhoc messages
		else if (currentViewId.equals("adhoc") || currentViewId.equals("adhocNotification")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.adhocMsg));
			tabFragmentId = "adhoc";
		}

		// Weather
		else if (currentViewId.equals("WeatherFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.weather));
			tabFragmentId = "WeatherFragment";
		}

		// App Zone
		else if (currentViewId.equals("AppZoneFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.appzone));
			tabFragmentId = "AppZoneFragment";
		}

		// MRT
		else if (currentViewId.equals("MrtFragment") || currentViewId.equals("MrtWebMap")) {
		    
			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("MrtWebMap", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("MrtFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.mrt));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = currentViewId;
		}

		// SNAP N Send
		else if (currentViewId.equals("SnapFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			tabHost.addTab(createTabSpec("SnapFragment", R.string.report, R.drawable.tab_report, 225));
			tabHost.addTab(createTabSpec("ProfileFragment", R.string.profile, R.drawable.tab_profile, 2252));

			headerText.setText(getResources().getString(R.string.SnapNSend));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(1);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "SnapFragment";
		}

		// COE
		else if (currentViewId.equals("COEFragment")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.coe));
			tabFragmentId = "COEFragment";
		}

		// Expressway Assist
		else if (currentViewId.equals("ExpresswayAssistFragment")) {

			// Expressway Assist and About Us add no tabs at all. Their screens are left through
			// onBackPressed, whose final else returns home.
			tabHost.setVisibility(View.GONE);
			tabHost.setup();
			headerText.setText(getResources().getString(R.string.expresswayAssist));
			tabFragmentId = "ExpresswayAssistFragment";
		}

		// About us
        else if (currentViewId.equals("AboutUsFragment")) {

            tabHost.setVisibility(View.GONE);
            tabHost.setup();
            headerText.setText(getResources().getString(R.string.aboutUs));
            tabFragmentId = "AboutUsFragment";
        }

		// Traffic Speeds
		else if (currentViewId.equals("TrafficSpeed")) {

			tabHost.setVisibility(View.GONE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			headerText.setText(getResources().getString(R.string.traffic_speed));
			tabFragmentId = "TrafficSpeed";
		}

		// SHUTTLE BUS FRAGMENT
		else if (currentViewId.equals("ShuttleFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map, 225));
			tabHost.addTab(createTabSpec("ShuttleFragment", R.string.tab_all, R.drawable.tab_default, 2252));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			headerText.setText(getResources().getString(R.string.shttleBus));
			tabFragmentId = "ShuttleFragment";
		}

		// TAXI FRAGMENT
		else if (currentViewId.equals("TaxiFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));
			tabHost.addTab(createTabSpec("TaxiFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.taxi));
			tabFragmentId = "TaxiFragment";

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}
		}

		// MY CONCIERGE FRAGMENT
		else if (currentViewId.equals("myconciergeFragment")) {

			// My Concierge is the only section that enables shake. The detector is created here so
			// that registerListeners, which runs in onResume after onCreate, can attach
			// shakeListener and start it.
			shakeEnabled = true;
			shakeDetector = new ShakeDetector(context);

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));
			tabHost.addTab(createTabSpec("busArrivalConciergeFragment", R.string.busarrival, R.drawable.tab_busarrivaltime,
					225));
			tabHost.addTab(createTabSpec("trafficCameraConciergeFragment", R.string.traffic_camera, R.drawable.tab_trafficcamera,
					22511));
			tabHost.addTab(createTabSpec("trafficNewsSettingFragment", R.string.traffic_news, R.drawable.tab_trafficnews,
					225112));
			tabHost.addTab(createTabSpec("parkingGuideConciergeFragment", R.string.parkingguide, R.drawable.tab_parkingguide,
					2251122));
			tabHost.addTab(createTabSpec("erpGantriesConciergeFragment", R.string.erp_gantries_myconcierge,
					R.drawable.tab_erpratesgantries, 2251132));

			headerText.setText(getResources().getString(R.string.myconcierge));

			if (subTabIndex == -1) {
				// Default tab 1 is bus arrival. showFragment for myconciergeFragment may already
				// have set subTabIndex to the stored last tab, which then takes its place.
				tabHost.setCurrentTab(1);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "myconciergeFragment";
		}

		// NITE BUS SERVICE
		else if (currentViewId.equals("NiteBusFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("NiteBusFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.niteBuses));

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}

			tabFragmentId = "NiteBusFragment";
		}

		// PARK AND RIDE
		else if (currentViewId.equals("ParknRideFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("ParknRideFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.park_and_ride));

			tabFragmentId = "ParknRideFragment";

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}
		}

		// Premium Buses
		else if (currentViewId.equals("PremiumBusesFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("PremiumBusesFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			headerText.setText(getResources().getString(R.string.premiumbuses));

			tabFragmentId = "PremiumBusesFragment";

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}
		}

		// Bus Arrival Fragments
		else if (currentViewId.equals("busArrivalBusstopssFragment") || currentViewId.equals("busArrivalBusServicesFragment")) {

			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			tabHost.addTab(createTabSpec("home", R.string.tab_home, R.drawable.tab_home, 22));

			tabHost.addTab(createTabSpec("mapFragment", R.string.tab_map, R.drawable.tab_map,
					225));

			tabHost.addTab(createTabSpec("busArrivalBusstopssFragment", R.string.tab_all, R.drawable.tab_default,
					2252));

			tabHost.addTab(createTabSpec("busArrivalConciergeFragment", R.string.tab_myconcierge, R.drawable.tab_myconcierge,
					22522));

			headerText.setText(getResources().getString(R.string.busarrival));
			tabFragmentId = "busArrivalBusstopssFragment";

			if (subTabIndex == -1) {
				tabHost.setCurrentTab(2);

			} else {
				tabHost.setCurrentTab(subTabIndex);
			}
		}

		// The section id becomes the previous id, so the next showFragment hides the section's
		// root fragment, which was added under that tag.
		previousViewId = tabFragmentId;
	}

	/**
	 * Mirror of registerListeners. It runs in onStop, so listeners and the shake sensor stay
	 * detached while the activity is not visible.
	 */
	private void unregisterListeners() {

		tabHost.setOnTabChangedListener(null);
		homeFooter.setOnClickListener(null);
		searchManager.setOnCancelListener(null);
		searchManager.setOnDismissListener(null);

		if (shakeDetector != null) {

			shakeDetector.removeListener(shakeListener);
			shakeDetector.stop();
		}
	}

	/**
	 * Must run before setupTabs and registerListeners, which both dereference these views.
	 * onCreate calls it only after the first showFragment.
	 */
	private void bindViews() {

		footer = (RelativeLayout) findViewById(R.id.footer);
		homeFooter = (LinearLayout) findViewById(R.id.homeFooter);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		headerText = (TextView) findViewById(R.id.service_header_text);
	}

	/**
	 * Runs in every onResume. The shake detector is started only for My Concierge, and any failure
	 * while starting it is ignored.
	 */
	private void registerListeners() {

		tabHost.setOnTabChangedListener(tabChangeListener);
		homeFooter.setOnClickListener(homeClickListener);
		searchManager.setOnCancelListener(searchCancelListener);
		searchManager.setOnDismissListener(searchDismissListener);

		if (shakeEnabled) {

			try {

				shakeDetector.addListener(shakeListener);
				shakeDetector.start();

			} catch (Throwable t) {
				// Do nothing
			}
		}
	}

	/**
	 * Same exit as the home tab handler, except that homeRedirect is left unchanged. onBackPressed
	 * uses it as the fallback for any id it does not map.
	 */
	private void returnToHome() {

		searchState.clearSearchQueries();
		searchState.setContainerActive(false);
		previousViewId = null;

		if (!launchedFromHome) {
			setResult(RESULT_OK);
			finish();

		} else {

			launchedFromHome = false;

			Intent intent = new Intent(context, mtmHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void refresh() {

		// Replaces this activity with MaintenanceActivity. CLEAR_TOP drops any of that activity's
		// instances above it in the task.
		maintenanceIntent = new Intent(context, MaintenanceActivity.class);
		maintenanceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(maintenanceIntent);
		finish();
	}

	@Override
	public void setItemSelected(int index, boolean selected) {

		// The index follows the addTab order in setupTabs for the current section, with home at 0.
		// Passing false disables that tab's indicator.
		tabHost.getTabWidget().getChildTabViewAt(index).setEnabled(selected);
	}

	public void setSearchBox(EditText searchBox) {
		this.searchBox = searchBox;
	}

	/**
	 * Builds the screen for currentViewId inside R.id.body, using displayData as its payload. Most
	 * branches hide the fragment tagged previousViewId and either show an existing fragment with
	 * the current tag or add a new one under that tag. Keeping earlier screens hidden rather than
	 * removed lets back navigation show them again.
	 */
	public void showFragment(Object displayData) {

		transaction = getSupportFragmentManager().beginTransaction();

		// Any fragment tagged mapFragment is removed at the start of every call. Map branches
		// below then add a fresh one, and other screens never leave a map attached underneath.
		if (getSupportFragmentManager().findFragmentByTag("mapFragment") != null) {
			transaction.remove(getSupportFragmentManager().findFragmentByTag("mapFragment"));
		}

		if (currentViewId.equals("parkingGuideFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				// The list form is created once and later just shown again. The final false
				// argument is what the concierge display branch below passes as true.
				transaction.add(R.id.body, new ParkingGuideFragment(displayData, dbHelper, soapClient, false), currentViewId);
			}

			// commitAllowingStateLoss lets the commit go through even after onSaveInstanceState.
			// The cost is that this change may be lost if the activity is restored.
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("parkingGuideConciergeDisplayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				// Display screens are always rebuilt with the new data. Any old instance under the
				// same tag is removed in the same transaction before the new one is added.
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new ParkingGuideFragment(displayData, dbHelper, soapClient, true), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("trafficNewsFragment") || currentViewId.equals("trafficNewsNotification")) {

			// When opened from a notification, that notification is cancelled and its stored flag
			// cleared. launchedFromHome is set, so leaving starts the home activity instead of
			// finishing back to a caller.
			if (currentViewId.equals("trafficNewsNotification")) {

				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(114);

				searchState.setTrafficNewsNotification(false);
				launchedFromHome = true;
			}

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				transaction.add(R.id.body, new TrafficNewsFragment(displayData, dbHelper, soapClient), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("mapFragment") || currentViewId.equals("trafficNewsDisplayMapFragment")
				|| currentViewId.equals("CyclingDisplayMapFragment")) {

			// If the previous screen exists, the map is added on top under the mapFragment tag and
			// the previous screen hidden, so it stays for back navigation. Otherwise the map
			// replaces the body content.
			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {

				transaction.add(R.id.body, new TrafficMapFragment(displayData, dbHelper, tabFragmentId, soapClient), "mapFragment");
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));

			} else {
				transaction.replace(R.id.body, new TrafficMapFragment(displayData, dbHelper, tabFragmentId, soapClient));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("parkingGuideFragmentDisplay") || currentViewId.equals("parkingGuideFragmentDisplayConcierge")) {

			// Callers may pass {data, extra} as an Object[]. The two parts become separate
			// constructor arguments, and any other payload goes in as data with a null extra.
			if (displayData != null && displayData instanceof Object[]) {

				displayArgs = (Object[]) displayData;

				if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

				transaction.add(R.id.body, new ParkingGuideDisplayFragment(displayArgs[0], currentViewId, dbHelper, soapClient, displayArgs[1]),
						currentViewId);

				if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
					transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
				}

			} else {

				if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

				transaction.add(R.id.body, new ParkingGuideDisplayFragment(displayData, currentViewId, dbHelper, soapClient, null), currentViewId);

				if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
					transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
				}
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("trafficCameraFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			// replace clears all fragments in R.id.body, including the one just hidden, before
			// adding the camera screen.
			if (cameraMode == CameraMode.ID_TCAMERA) {
				transaction.replace(R.id.body, new TrafficCameraFragment(displayData, dbHelper, soapClient), currentViewId);

			} else {
				transaction.replace(R.id.body, new TrafficCameraListFragment(displayData, dbHelper, soapClient, false), currentViewId);
			}

			transaction.commit();
		}

		else if (currentViewId.equals("trafficSmartFragment") || currentViewId.equals("parkingGuideMapFragment")
				|| currentViewId.equals("erpGantriesMapFragment") || currentViewId.equals("trafficNewsMapFragment")
				|| currentViewId.equals("trafficCameraMapFragment")) {

			// The traffic smart section and the four single-layer map ids share one map path and
			// enable search. The section itself opens on the traffic news layer.
			if (currentViewId.equals("trafficSmartFragment")) {
				homeRedirect = true;
			}

			searchEnabled = true;

			if (currentViewId.equals("trafficSmartFragment")) {

				if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {

					transaction.add(R.id.body, new TrafficMapFragment(displayData, dbHelper, "trafficSmartTrafficNewFragment", soapClient),
							"mapFragment");

					transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));

				} else {

					transaction.replace(R.id.body, new TrafficMapFragment(displayData, dbHelper, "trafficSmartTrafficNewFragment",
							soapClient));
				}

			} else {

				if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {

					transaction.add(R.id.body, new TrafficMapFragment(displayData, dbHelper, currentViewId, soapClient), "mapFragment");
					transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));

				} else {
					transaction.replace(R.id.body, new TrafficMapFragment(displayData, dbHelper, currentViewId, soapClient));
				}
			}

			transaction.commit();
			MapInfo.getMyMapInfo().setNearby("false");
		}

		else if (currentViewId.equals("trafficSmartTrafficCamFragment")
				|| currentViewId.equals("trafficSmartTrafficNewFragment")
				|| currentViewId.equals("trafficSmartERPFragment")
				|| currentViewId.equals("trafficSmartParkingGuideFragment")) {

			// Traffic smart sub-tabs do not swap fragments. They ask the TrafficMapFragment
			// already in R.id.body to switch layer, so that fragment must have been added by the
			// trafficSmartFragment branch first.
			homeRedirect = true;
			((TrafficMapFragment) getSupportFragmentManager().findFragmentById(R.id.body)).showView(currentViewId);
		}

		else if (currentViewId.equals("happeningsEventFragment") || currentViewId.equals("happeningsPromotionFragment")) {

			// The happenings id picks the sub-tab: 0 for events, 1 for promotions. After the
			// commit the index is reset to -1, so later screens get their defaults.
			if (currentViewId.equals("happeningsEventFragment")) {
				subTabIndex = 0;

			} else if (currentViewId.equals("happeningsPromotionFragment")) {
				subTabIndex = 1;
			}

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				transaction.add(R.id.body, new HappeningFragment(displayData, subTabIndex, dbHelper, soapClient), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
			subTabIndex = -1;
		}

		else if (currentViewId.equals("happeningsEventDetailFragment")
				|| currentViewId.equals("happeningsPromotionDetailFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new HappeningDetailFragment(displayData, dbHelper, soapClient), currentViewId);
			transaction.commit();
		}

		else if (currentViewId.equals("busServicesBusServicesFragment")
				|| currentViewId.equals("busServiceBusstopssFragment")) {

			searchEnabled = true;

			// When the id equals the previous id, the screen is being refreshed, for example with
			// a search query. The fragment is then removed and rebuilt with the new data.
			// Otherwise the existing fragment is shown as it was.
			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new BusServiceFragment(displayData, subTabIndex, dbHelper, soapClient), currentViewId);

				} else {
					transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

			} else {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new BusServiceFragment(displayData, subTabIndex, dbHelper, soapClient), currentViewId);

				} else {
					transaction.replace(R.id.body, new BusServiceFragment(displayData, subTabIndex, dbHelper, soapClient), currentViewId);
				}
			}

			// The hide is skipped when the ids match, because that fragment was just removed in
			// this transaction.
			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("BusServiceDisplaySwitchBusServiceFragment")
				|| currentViewId.equals("BusServiceDisplaySwitchBusStopFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction
					.replace(R.id.body, new BusServiceSwitchFragment(displayData, currentViewId, soapClient), currentViewId);

			// The previous screen is hidden unless it is
			// BusArrivalDisplaySwitchBusServiceFragment. Both bus list fragments are hidden as
			// well, so neither stays visible under the switch screen.
			if (!"BusArrivalDisplaySwitchBusServiceFragment".equals(previousViewId)
					&& getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			if (getSupportFragmentManager().findFragmentByTag("busServicesBusServicesFragment") != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag("busServicesBusServicesFragment"));
			}

			if (getSupportFragmentManager().findFragmentByTag("busServiceBusstopssFragment") != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag("busServiceBusstopssFragment"));
			}

			transaction.commitAllowingStateLoss();
			// After the switch screen is shown, the bus services sub-tab index is left at 1 for
			// the list it returns to.
			subTabIndex = 1;
		}

		else if (currentViewId.equals("BusServiceDisplayServiceListByStopFragment")) {

			// Re-entering the same id rebuilds the fragment in place. Coming from another screen
			// replaces the body, then the previous tag is hidden if it still exists.
			if (currentViewId.equals(previousViewId)) {

				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
				transaction.add(R.id.body, new BusServiceDisplayFragment(displayData, currentViewId, dbHelper, soapClient), currentViewId);

			} else {
				transaction.replace(R.id.body, new BusServiceDisplayFragment(displayData, currentViewId, dbHelper, soapClient), currentViewId);
			}

			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
			subTabIndex = -1;
		}

		else if (currentViewId.equals("trafficNewsSettingDisplayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				transaction.add(R.id.body, new TrafficNewsSettingsFragment(displayData, dbHelper, soapClient), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("CyclingFragment")) {

			transaction = getSupportFragmentManager().beginTransaction();

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				transaction.add(R.id.body, new CyclingListFragment(soapClient, dbHelper), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("erpGantriesArterialRoadFragment")
				|| currentViewId.equals("erpGantriesExpresswayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new ErpGantriesListFragment(displayData, dbHelper, soapClient, currentViewId, actionBar), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("erpGantriesFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));

			} else {
				transaction.add(R.id.body, new ErpGantriesFragment(displayData, subTabIndex, dbHelper, soapClient), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
			subTabIndex = -1;
		}

		else if (currentViewId.equals("erpGantriesConciergeDisplayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new ErpGantriesConciergeFragment(dbHelper, soapClient), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
			subTabIndex = -1;
		}

		else if (currentViewId.equals("JourneyPlannerFragment")) {

			transaction.replace(R.id.body, new JourneyPlannerFragment(displayData, dbHelper));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("UsefulLinkFragment")) {

			transaction.replace(R.id.body, new UsefulLinksFragment(displayData, dbHelper));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("TermsAndConditionsFragment")) {

			transaction.replace(R.id.body, new TermsAndConditionsFragment(displayData, dbHelper));
			transaction.commitAllowingStateLoss();

		} else if (currentViewId.equals("FeedbackFragment")) {

			transaction.replace(R.id.body, new FeedbackFragment(soapClient, dbHelper));
			transaction.commitAllowingStateLoss();

		} else if (currentViewId.equalsIgnoreCase("ExpresswayAssistFragment")) {
			transaction.replace(R.id.body, new ExpresswayAssistFragment(soapClient, dbHelper));
			transaction.commitAllowingStateLoss();
		}  else if (currentViewId.equalsIgnoreCase("AboutUsFragment")) {
            transaction.replace(R.id.body, new AboutUsFragment());
            transaction.commitAllowingStateLoss();
        }

		else if (currentViewId.equals("adhoc") || currentViewId.equals("adhocNotification")) {

			if (currentViewId.equals("adhocNotification")) {

				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(115);

				searchState.setAdhocNotification(false);
				launchedFromHome = true;
			}

			transaction.replace(R.id.body, new MessageListFragment(displayData, dbHelper, soapClient));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("WeatherFragment")) {

			transaction.replace(R.id.body, new WeatherFragment(displayData, dbHelper));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("AppZoneFragment")) {

			transaction.replace(R.id.body, new AppZoneFragment(displayData, subTabIndex, dbHelper, soapClient));
			transaction.commitAllowingStateLoss();
			subTabIndex = -1;
		}

		else if (currentViewId.equals("AppZoneAllFragment") || currentViewId.equals("AppZoneIOSFragment")
				|| currentViewId.equals("AppZoneTop10Fragment")) {

			transaction.replace(R.id.body, new AppZoneListFragment(displayData, dbHelper, soapClient));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("MrtFragment")) {

			searchEnabled = true;

			// Visiting the MRT list marks the web map as pending unless a fragment has already
			// reported it loaded through putValue. The next MrtWebMap tab then builds
			// MrtFragment2.
			if (!mrtWebMapLoaded) {
				mrtWebMapPending = true;
			}

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new MrtFragment(displayData, dbHelper, soapClient), currentViewId);

				} else {
					transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

			} else {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new MrtFragment(displayData, dbHelper, soapClient), currentViewId);

				} else {
					transaction.add(R.id.body, new MrtFragment(displayData, dbHelper, soapClient), currentViewId);
				}
			}

			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("MrtDisplayFragment")) {

			// The payload must be an Object[] {TrainStation, Boolean}, like the one onNewIntent
			// builds for an MRT suggestion. Showing a station ends any pending web map.
			displayArgs = (Object[]) displayData;
			mrtWebMapPending = false;

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new MrtStationFragment(displayArgs[0], dbHelper, soapClient, displayArgs[1]), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("CyclingDisplayFragment")) {

			transaction = getSupportFragmentManager().beginTransaction();

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new CyclingDetailFragment(displayData, soapClient, dbHelper), currentViewId);

			// The detail screen hides the cycling list by its fixed tag rather than
			// previousViewId. A detail opened from the cycling map therefore leaves that map in
			// place.
			if (getSupportFragmentManager().findFragmentByTag("CyclingFragment") != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag("CyclingFragment"));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("UserGuideFragment")) {

			searchEnabled = true;

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new UserGuideFragment(), currentViewId);

				} else {
					transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

			} else {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new UserGuideFragment(), currentViewId);

				} else {
					transaction.add(R.id.body, new UserGuideFragment(), currentViewId);
				}
			}

			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("trafficCameraListFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new TrafficCameraListFragment(displayData, dbHelper, soapClient, false), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("COEFragment")) {

			transaction.replace(R.id.body, new CoeFragment(soapClient, dbHelper));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("TrafficSpeed")) {

			transaction.replace(R.id.body, new TrafficSpeedFragment(soapClient, dbHelper));
			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("ShuttleFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new ShuttleBusFragment2(displayData, subTabIndex, dbHelper, soapClient), currentViewId);
				} else {
					transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

			} else {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new ShuttleBusFragment2(displayData, subTabIndex, dbHelper, soapClient), currentViewId);

				} else {
					transaction.add(R.id.body, new ShuttleBusFragment2(displayData, subTabIndex, dbHelper, soapClient), currentViewId);
				}
			}

			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		else if (currentViewId.equals("TaxiFragment")) {

			searchEnabled = true;
			transaction.replace(R.id.body, new TaxiFragment(soapClient, dbHelper));
			transaction.commitAllowingStateLoss();

		} else if (currentViewId.equals("erpGantriesConciergeFragment") || currentViewId.equals("busArrivalConciergeFragment")
				|| currentViewId.equals("trafficCameraConciergeFragment")
				|| currentViewId.equals("parkingGuideConciergeFragment")
				|| currentViewId.equals("trafficNewsSettingFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			// Bus arrival favourites come from one of two fragment classes, chosen by
			// BusArrivalUi.isProductionBuild(). All other concierge tabs share
			// ConciergeUsageFragment, keyed by the tab id.
			if (currentViewId.equals("busArrivalConciergeFragment")) {

				if (BusArrivalUi.isProductionBuild()) {
					transaction.add(R.id.body, new FavoriteBusArrivalFragment(), currentViewId);
					
				} else {
					transaction.add(R.id.body, new BusArrivalFavFragment(), currentViewId);
				}

			} else {
				transaction.add(R.id.body, new ConciergeUsageFragment(currentViewId, dbHelper, displayData), currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();

		} else if (currentViewId.equals("myconciergeFragment")) {

			// Entering My Concierge turns on concierge mode, so tab changes inside it are stored
			// as the last view.
			conciergeMode = true;

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			// Reads the stored last view and uses its first row. Bus arrival, or no stored row at
			// all, shows the favourites fragment. Any other id opens ConciergeUsageFragment for
			// that id under the myconciergeFragment tag.
			if (!DbUtil.getMyConciergeLastView(dbHelper).isEmpty()) {

				lastConciergeViewId = ((MyConciergeLastView) DbUtil.getMyConciergeLastView(dbHelper).get(0)).getLastViewId();

				if (lastConciergeViewId.equals("busArrivalConciergeFragment")) {

					if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
						transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					}

					if (BusArrivalUi.isProductionBuild()) {
						transaction.add(R.id.body, new FavoriteBusArrivalFragment(), currentViewId);
						
					} else {
						transaction.add(R.id.body, new BusArrivalFavFragment(), currentViewId);
					}

					if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
						transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
					}

				} else {

					if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
						transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					}

					transaction.add(
							R.id.body,
							new ConciergeUsageFragment(((MyConciergeLastView) DbUtil.getMyConciergeLastView(dbHelper).get(0)).getLastViewId(),
									dbHelper, displayData),
							currentViewId);
				}

			} else {

				if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

				if (BusArrivalUi.isProductionBuild()) {
					transaction.add(R.id.body, new FavoriteBusArrivalFragment(), currentViewId);
					
				} else {
					transaction.add(R.id.body, new BusArrivalFavFragment(), currentViewId);
				}
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();

			// Turns the last view into its tab index in the My Concierge tab order. onCreate calls
			// setupTabs after this, so the stored tab is selected. For example,
			// parkingGuideConciergeFragment gives subTabIndex 4, the parking guide tab.
			if (lastConciergeViewId.equals("trafficCameraConciergeFragment")
					|| lastConciergeViewId.equals("trafficCameraConciergeDisplayFragment")) {

				subTabIndex = 2;

			} else if (lastConciergeViewId.equals("busArrivalConciergeFragment")
					|| lastConciergeViewId.equals("busArrivalConciergeDisplayFragment")) {

				subTabIndex = 1;

			} else if (lastConciergeViewId.equals("erpGantriesConciergeFragment")
					|| lastConciergeViewId.equals("erpGantriesConciergeDisplayFragment")) {

				subTabIndex = 5;

			} else if (lastConciergeViewId.equals("parkingGuideConciergeFragment")
					|| lastConciergeViewId.equals("parkingGuideConciergeDisplayFragment")) {

				subTabIndex = 4;

			} else if (lastConciergeViewId.equals("trafficNewsSettingFragment")
					|| lastConciergeViewId.equals("trafficNewsSettingDisplayFragment")) {

				subTabIndex = 3;
			}

		} else if (currentViewId.equals("trafficCameraConciergeDisplayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new TrafficCameraListFragment(displayData, dbHelper, soapClient, true), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("NiteBusFragment")) {

			// Nite bus screens use fixed tags that match their ids. The list is shown again if it
			// exists, and the stop screen is always rebuilt.
			if (getSupportFragmentManager().findFragmentByTag("NiteBusFragment") != null) {
				transaction.show(getSupportFragmentManager().findFragmentByTag("NiteBusFragment"));

			} else {
				transaction.add(R.id.body, new NiteBusFragment(displayData, dbHelper, soapClient), "NiteBusFragment");
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		// Nite Bus Stop
		else if (currentViewId.equals("NiteBusStopFragment")) {

			if (getSupportFragmentManager().findFragmentByTag("NiteBusStopFragment") != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag("NiteBusStopFragment"));
			}

			transaction.add(R.id.body, new NiteBusStopFragment(displayData, dbHelper, soapClient), "NiteBusStopFragment");

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		// Shuttle bus lists and display
		else if (currentViewId.equals("ShuttleAllFragment") || currentViewId.equals("ShuttleHospitalsFragment")
				|| currentViewId.equals("ShuttleTouristAttractionsFragment")
				|| currentViewId.equals("ShuttleBusDisplayFragment")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			// All three shuttle lists and the shuttle display use the same display fragment, built
			// fresh under each id's own tag.
			transaction.add(R.id.body, new ShuttleBusDisplayFragment(displayData, dbHelper, soapClient), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		// Shuttle bus location based list
		else if (currentViewId.equals("ShuttleBusLbsFragment")) {

			transaction.replace(R.id.body, new ShuttleBusListFragment(displayData, dbHelper, soapClient));
			transaction.commitAllowingStateLoss();
		}

		// Premium Bus Services
		else if (currentViewId.equals("PremiumBusesFragment")
				|| currentViewId.equals("PremiumBusesAllFragment")
				|| currentViewId.equals("PremiumBusesCityDirectFragment")) {

			searchEnabled = true;

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new PremiumBusesFragment2(displayData, dbHelper, soapClient, subTabIndex), currentViewId);

				} else {
					transaction.show(getSupportFragmentManager().findFragmentByTag(currentViewId));
				}

			} else {

				if (currentViewId.equals(previousViewId)) {

					transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
					transaction.add(R.id.body, new PremiumBusesFragment2(displayData, dbHelper, soapClient, subTabIndex), currentViewId);

				} else {
					transaction.add(R.id.body, new PremiumBusesFragment2(displayData, dbHelper, soapClient, subTabIndex), currentViewId);
				}
			}

			if (!currentViewId.equals(previousViewId) && getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		// PremiumBusesFragment
		else if (currentViewId.equals("PremiumBusesDisplayFragment")
				|| currentViewId.equals("PremiumBusesDisplayFragmentAll")
				|| currentViewId.equals("PremiumBusesDisplayFragmentCity")) {

			searchEnabled = false;

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			// Each display id passes the list it belongs to. City direct gets its own list id, and
			// the plain and All ids both use the all-services list.
			if (currentViewId.equals("PremiumBusesDisplayFragmentAll")) {
				transaction
						.add(R.id.body, new PremiumBusesFragment(displayData, dbHelper, soapClient, "PremiumBusesAllFragment"),
								currentViewId);
			} else if (currentViewId.equals("PremiumBusesDisplayFragmentCity")) {

				transaction
						.add(R.id.body,
								new PremiumBusesFragment(displayData, dbHelper, soapClient, "PremiumBusesCityDirectFragment"),
								currentViewId);

			} else {

				transaction
						.add(R.id.body, new PremiumBusesFragment(displayData, dbHelper, soapClient, "PremiumBusesAllFragment"),
								currentViewId);
			}

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commitAllowingStateLoss();
		}

		// Park and ride regions
		else if (currentViewId.equals("ParknRideNorthFragment") || currentViewId.equals("ParknRideNorthWestFragment")
				|| currentViewId.equals("ParknRideNorthEastFragment")
				|| currentViewId.equals("ParknRideWestFragment") || currentViewId.equals("ParknRideEastFragment")) {

			((TrafficMapFragment) getSupportFragmentManager().findFragmentById(R.id.body)).showView(currentViewId);
		}

		else if (currentViewId.equals("ERPGantriesMyConciergeChart")) {

			if (getSupportFragmentManager().findFragmentByTag(currentViewId) != null) {
				transaction.remove(getSupportFragmentManager().findFragmentByTag(currentViewId));
			}

			transaction.add(R.id.body, new ERPGantrySettingFragment(displayData, dbHelper, soapClient), currentViewId);

			if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
			}

			transaction.commit();
		}

		else if (currentViewId.equals("MrtWebMap")) {

		    // A pending web map builds MrtFragment2 under the MrtWebMap tag, replacing any older
		    // one. Otherwise the tab falls back to a TrafficMapFragment for the current section.
		    if (mrtWebMapPending) {
			    
			    if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
				    
				    if (getSupportFragmentManager().findFragmentByTag("MrtWebMap") != null) {
				        transaction.remove(getSupportFragmentManager().findFragmentByTag("MrtWebMap"));
	                }
	
				    transaction.add(R.id.body, new MrtFragment2(displayData, dbHelper, soapClient), "MrtWebMap");
				    
				    transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
				    
			    } else {
				    transaction.replace(R.id.body, new MrtFragment2(displayData, dbHelper, soapClient), currentViewId);
			    }
			    
		    } else if (getSupportFragmentManager().findFragmentByTag(previousViewId) != null) {
			    
			    transaction.add(R.id.body, new TrafficMapFragment(displayData, dbHelper, tabFragmentId, soapClient), "mapFragment");
			    transaction.hide(getSupportFragmentManager().findFragmentByTag(previousViewId));
		    
		    } else {
		    	transaction.replace(R.id.body, new TrafficMapFragment(displayData, dbHelper, tabFragmentId, soapClient));
		    }
		    
		    // Both flags are cleared after any MrtWebMap visit. The web map is rebuilt only after
		    // MrtFragment sets pending again or putValue reports it.
		    mrtWebMapLoaded = false;
		    mrtWebMapPending = false;
		    
		    transaction.commitAllowingStateLoss();
		}
		
		// Recorded last, so the next call hides the screen built here. Callers that change
		// currentViewId before calling rely on this value.
		previousViewId = currentViewId;
	}

	/**
	 * Navigation callback for fragments: the key is the next view id and the value its payload. A
	 * Boolean under "MrtWebMap" is the only exception. It records the web map state without
	 * navigating.
	 */
	@Override
	public void putValue(String key, Object value) {

		if (key.equals("MrtWebMap") && value instanceof Boolean) {
			
			mrtWebMapPending = (Boolean) value;
			mrtWebMapLoaded = true;
			
		} else {
			currentViewId = key;
			showFragment(value);
		}
	}

	/**
	 * Called by list screens before searching. It stores which section and list asked, hides the
	 * footer (the cancel and dismiss listeners restore it) and opens the platform search UI
	 * through onSearchRequested.
	 */
	@Override
	public void showList(String tabFragmentId, String fragmentViewId, int currentTab, ListView listView) {

		MTCContainerActivity.tabFragmentId = tabFragmentId;
		MTCContainerActivity.fragmentViewId = fragmentViewId;
		MTCContainerActivity.currentTab = currentTab;

		footer.setVisibility(View.GONE);
		onSearchRequested();
	}

	@Override
	public void clear() {
	}

	@Override
	public void load() {

		// Like the home exit, but the result code is RESULT_FIRST_USER. For search or notification
		// launches, the home activity is started with an "adhoc" extra so it can tell this exit
		// apart.
		searchState.clearSearchQueries();
		searchState.setContainerActive(false);

		if (!launchedFromHome) {

			setResult(RESULT_FIRST_USER);
			finish();

		} else {

			launchedFromHome = false;

			Intent intent = new Intent(context, mtmHomeActivity.class);
			intent.putExtra("adhoc", "adhoc");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void dismiss() {
	}

	public void restartActivity() {

		// Relaunches this activity from its own intent with no animation. The action is cleared
		// first, so a search intent is not processed again. onCreate uses this when setup throws.
		Intent intent = getIntent();
		intent.setAction("");

		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Both methods cast the fragment tagged currentViewId, so they must only be called while a bus
	 * arrival favourites screen is current. Which class is expected depends on the build check.
	 */
	public void refreshBusArrivalView() {

		if (BusArrivalUi.isProductionBuild()) {
			((FavoriteBusArrivalFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).loadFavorites();
			
		} else {
			((BusArrivalFavFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).startLoadTask();
		}
	}
	
	public void reloadBusArrivalView() {
		
		if (BusArrivalUi.isProductionBuild()) {
			((FavoriteBusArrivalFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).loadFavorites();
			
		} else {
			((BusArrivalFavFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).loadFavorites();
		}
	}

	@Override
	public void onBackPressed() {

		// When back is restricted or disabled, nothing happens. Otherwise the id being left
		// becomes previousViewId, so any showFragment call below hides it.
		if (!restricted && backEnabled) {

			previousViewId = currentViewId;

			// Back from a concierge display in concierge mode leaves concierge mode and starts the
			// home activity. This activity is not finished here.
			if ((currentViewId.equals("trafficCameraConciergeDisplayFragment") && conciergeMode)
					|| (currentViewId.equals("busArrivalConciergeDisplayFragment") && conciergeMode)
					|| (currentViewId.equals("erpGantriesConciergeDisplayFragment") && conciergeMode)
					|| (currentViewId.equals("parkingGuideConciergeDisplayFragment") && conciergeMode)
					|| (currentViewId.equals("trafficNewsSettingDisplayFragment") && conciergeMode)) {

				conciergeMode = false;

				Intent intent = new Intent(context, mtmHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else if (currentViewId.equals("parkingGuideFragmentDisplay")
					|| currentViewId.equals("parkingGuideFragmentDisplayConcierge")) {

				// Parking guide displays handle back themselves by reopening the guide. Any
				// failure, such as the fragment not being found, is ignored and the screen stays.
				try {
					((ParkingGuideDisplayFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).openParkingGuide();

				} catch (Throwable t) {
					// Do nothing
				}
			}

			else if (currentViewId.equals("parkingGuideConciergeDisplayFragment")) {

				Intent intent = new Intent(context, mtmHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			else if (currentViewId.equals("happeningsEventDetailFragment")
					|| currentViewId.equals("happeningsPromotionDetailFragment")) {

				// Back from a happenings detail returns to its list. The list id also selects
				// sub-tab 0 or 1 in showFragment.
				if (currentViewId.equals("happeningsEventDetailFragment")) {
					currentViewId = "happeningsEventFragment";

				} else {
					currentViewId = "happeningsPromotionFragment";
				}

				showFragment(null);
			}

			else if (currentViewId.equals("trafficNewsDisplayMapFragment")) {

				currentViewId = "trafficNewsFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("CyclingDisplayMapFragment")) {

				currentViewId = "CyclingFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("BusServiceDisplayServiceListByStopFragment")) {

				// The stop list stays current and asks its fragment to go back to the stop view,
				// without a fragment transaction.
				currentViewId = "BusServiceDisplayServiceListByStopFragment";
				((BusServiceDisplayFragment) getSupportFragmentManager().findFragmentByTag(currentViewId)).showBusStops();
			}

			else if (currentViewId.equals("FeedbackFragment")) {

				FeedbackFragment fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.body);

				// previewing is a nullable Boolean on FeedbackFragment. Only a true value exits
				// preview, and anything else falls back to the default back handling, which
				// finishes the activity.
				if (FeedbackFragment.previewing != null && FeedbackFragment.previewing) {
					fragment.exitPreview();

				} else {
					super.onBackPressed();
				}
			}

			else if (currentViewId.equals("BusServiceDisplaySwitchBusServiceFragment")
					|| currentViewId.equals("BusServiceDisplaySwitchBusStopFragment")) {

				// The fragment is looked up before currentViewId is changed, because it is found
				// by its own tag. The next screen it opens is then treated as coming from the stop
				// list.
				BusServiceSwitchFragment fragment = (BusServiceSwitchFragment) getSupportFragmentManager().findFragmentByTag(currentViewId);
				currentViewId = "BusServiceDisplayServiceListByStopFragment";
				fragment.openNextScreen();
			}

			else if (currentViewId.equals("erpGantriesArterialRoadFragment")
					|| currentViewId.equals("erpGantriesExpresswayFragment")) {

				// Back from an ERP list reopens the ERP section on the sub-tab it came from: 0 for
				// expressways, 1 for arterial roads.
				if (currentViewId.equals("erpGantriesExpresswayFragment")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("erpGantriesArterialRoadFragment")) {
					subTabIndex = 1;
				}

				currentViewId = "erpGantriesFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("AppZoneIOSFragment")
					|| currentViewId.equals("AppZoneTop10Fragment")
					|| currentViewId.equals("AppZoneAllFragment")) {

				if (currentViewId.equals("AppZoneIOSFragment")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("AppZoneTop10Fragment")) {
					subTabIndex = 1;

				} else if (currentViewId.equals("AppZoneAllFragment")) {
					subTabIndex = 2;
				}

				currentViewId = "AppZoneFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("MrtDisplayFragment") && MrtStationFragment.isLoading) {

				// While the station screen is loading, back asks it to show the station. Otherwise
				// the id returns to MrtFragment and only a screen log is sent. Neither branch
				// changes fragments.
				currentViewId = "MrtDisplayFragment";
				((MrtStationFragment) getSupportFragmentManager().findFragmentById(R.id.body)).showStation();

			} else if (currentViewId.equals("MrtDisplayFragment")) {

				currentViewId = "MrtFragment";
				((MrtStationFragment) getSupportFragmentManager().findFragmentById(R.id.body)).logScreen();
			}

			else if (currentViewId.equals("CyclingDisplayFragment")) {

				currentViewId = "CyclingFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("trafficCameraListFragment")) {

				currentViewId = "trafficCameraFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("TaxiFragment") && (TaxiFragment.showingStandDetail || TaxiFragment.showingCameraView)) {

				currentViewId = "TaxiFragment";
				((TaxiFragment) getSupportFragmentManager().findFragmentById(R.id.body)).restoreView();
			}

			else if (currentViewId.equals("TaxiFragment") && TaxiFragment.showingCompanyDetail) {

				currentViewId = "TaxiFragment";
				((TaxiFragment) getSupportFragmentManager().findFragmentById(R.id.body)).showCompanyList();
			}

			else if (currentViewId.equals("NiteBusFragment") && NiteBusFragment.stopsLoaded) {

				// Once the stop list of a nite bus service is loaded, back returns to the service
				// list in the same fragment.
				currentViewId = "NiteBusFragment";
				NiteBusFragment nBusFragment = ((NiteBusFragment) getSupportFragmentManager().findFragmentByTag(currentViewId));
				nBusFragment.showServiceList();
			}

			else if (currentViewId.equals("NiteBusStopFragment")) {

				currentViewId = "NiteBusFragment";
				showFragment(null);
			}

			// Shuttle Bus
			else if (currentViewId.equals("ShuttleAllFragment")
					|| currentViewId.equals("ShuttleHospitalsFragment")
					|| currentViewId.equals("ShuttleTouristAttractionsFragment")) {

				if (currentViewId.equals("ShuttleAllFragment")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("ShuttleHospitalsFragment")) {
					subTabIndex = 1;

				} else if (currentViewId.equals("ShuttleTouristAttractionsFragment")) {
					subTabIndex = 2;
				}

				currentViewId = "ShuttleFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("ShuttleBusDisplayFragment")) {

				// Shuttle back goes from display to location list, and from location list to the
				// shuttle section.
				currentViewId = "ShuttleBusLbsFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("ShuttleBusLbsFragment")) {

				currentViewId = "ShuttleFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("PremiumBusesDisplayFragment")) {

				// Back from this premium bus display only records a page view. The screen and id
				// stay as they are.
				PremiumBusesFragment premiumBusesFrag = (PremiumBusesFragment) getSupportFragmentManager().findFragmentById(R.id.body);
				premiumBusesFrag.trackPageView();
			}

			else if (currentViewId.equals("PremiumBusesDisplayFragmentAll")
					|| currentViewId.equals("PremiumBusesDisplayFragmentCity")) {

				// Back from a premium display reopens the premium section on the matching sub-tab:
				// 0 for all, 1 for city direct.
				if (currentViewId.equals("PremiumBusesDisplayFragmentAll")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("PremiumBusesDisplayFragmentCity")) {
					subTabIndex = 1;
				}

				currentViewId = "PremiumBusesFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("PremiumBusesDirectionOneFragment")
					|| currentViewId.equals("PremiumBusesDirectionTwoFragment")) {

				if (currentViewId.equals("PremiumBusesDirectionOneFragment")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("PremiumBusesDirectionTwoFragment")) {
					subTabIndex = 1;
				}

				currentViewId = "PremiumBusesFragment";
				showFragment(null);
			}

			// Park n Ride
			else if (currentViewId.equals("ParknRideEastFragment") || currentViewId.equals("ParknRideNorthFragment")
					|| currentViewId.equals("ParknRideNorthEastFragment")
					|| currentViewId.equals("ParknRideNorthWestFragment")
					|| currentViewId.equals("ParknRideWestFragment")) {

				// Each region maps to the sub-tab in the order north, north-west, north-east,
				// west, east (0 to 4) before the park and ride section is shown.
				if (currentViewId.equals("ParknRideNorthFragment")) {
					subTabIndex = 0;

				} else if (currentViewId.equals("ParknRideNorthWestFragment")) {
					subTabIndex = 1;

				} else if (currentViewId.equals("ParknRideNorthEastFragment")) {
					subTabIndex = 2;

				} else if (currentViewId.equals("ParknRideWestFragment")) {
					subTabIndex = 3;

				} else if (currentViewId.equals("ParknRideEastFragment")) {
					subTabIndex = 4;
				}

				currentViewId = "ParknRideFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("BusArrivalDisplayFragment")) {

				// The three bus arrival display ids go back to the bus arrival lists. The sub-tab
				// 2, 0 or 1 depends on which display was open.
				subTabIndex = 2;
				currentViewId = "busArrivalBusstopssFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("BusArrivalDisplaySwitchBusStopFragment")) {

				subTabIndex = 0;
				currentViewId = "busArrivalBusstopssFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("BusArrivalDisplaySwitchBusServiceFragment")) {

				subTabIndex = 1;
				currentViewId = "busArrivalBusServicesFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("ERPGantriesMyConciergeChart")) {

				currentViewId = "erpGantriesConciergeDisplayFragment";
				showFragment(null);
			}

			else if (currentViewId.equals("MrtWebMap")) {

				// The MRT web fragment handles back first. If afterwards it reports isWebView, or
				// the body holds some other fragment, the container returns home.
				if (getSupportFragmentManager().findFragmentById(R.id.body) instanceof MrtFragment2) {
					
					MrtFragment2 mrtWebFragment = (MrtFragment2) getSupportFragmentManager().findFragmentById(R.id.body);
					mrtWebFragment.onBackPressed();
					
					if (mrtWebFragment.isWebView) {
					    returnToHome();
					}
				} else {
					returnToHome();
				}
			}
			
			else if (currentViewId.equals("TermsAndConditionsFragment")) {

			    // Terms and conditions go back to About Us rather than home.
			    currentViewId = "AboutUsFragment";
                showFragment(null);
            }
			
			else {
			    
			    /* Return to home */
			    returnToHome();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.container);
		actionBar = findViewById(R.id.action_bar);
		
		// Permits all operations on the main thread, so StrictMode does not flag disk or network
		// access made from it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		try {

			// A caller can ask, through this extra, for leaving to start the home activity instead
			// of finishing with a result.
			launchedFromHome = getIntent().getBooleanExtra("isMTCSearch", false);
			restricted = false;
			searchState = AppPreferences.getInstance(this);
			searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			// One API client is created per activity and passed to almost every fragment built by
			// showFragment and to BusServiceSearchTask.
			soapClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
					"http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);

			context = this;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			if (shakeEnabled) {
				shakeDetector = new ShakeDetector(context);
			}

			dbHelper = DbUtil.getHelper(context);

			// Handle search intent
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {

				launchedFromHome = true;

				query = getIntent().getStringExtra(SearchManager.QUERY);
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "sg.gov.lanvanix.mytransport.adapter.mapQueryProvider",
						3);

				suggestions.saveRecentQuery(query, null);
				appData = getIntent().getBundleExtra(SearchManager.APP_DATA);

				String fragmentSavedViewID = appData.getString("fragmentviewID");
				int fragmentSavedCurrentTab = appData.getInt("fragmentcurrenttab");

				if (!StringUtils.isBlank(fragmentSavedViewID)) {
					currentViewId = fragmentSavedViewID;
				}

				subTabIndex = fragmentSavedCurrentTab;
				// savedViewId here is still the static value left by an earlier instance.
				tabFragmentId = savedViewId;

				if (query != null) {
					showFragment(query);

				} else {
					showFragment(null);
				}

				if (appData != null) {

					String savedViewID = appData.getString("viewID");

					if (!StringUtils.isBlank(savedViewID)) {
						currentViewId = savedViewID;
					}
				}

			} else {

				query = null;

				try {

					// A missing extras bundle throws and is caught, so a plain launch shows the
					// "default" section. A blank id does the same.
					currentViewId = getIntent().getExtras().getString("viewid");

				} catch (Throwable t) {
					currentViewId = "default";
				}

				if (StringUtils.isBlank(currentViewId)) {
					currentViewId = "default";
				}

				subTabIndex = -1;

				// Opening MRT starts on the web map tab (index 1) with pending set, so
				// showFragment builds MrtFragment2 instead of the station list.
				if (currentViewId.equals("MrtFragment")) {

				    currentViewId = "MrtWebMap";
				    mrtWebMapPending = true;
				    subTabIndex = 1;
				}
				
				showFragment(null);
			}

			// Views are bound and tabs built only after the first fragment is committed. Any
			// exception in onCreate relaunches the activity through restartActivity.
			bindViews();
			setupTabs(subTabIndex);

		} catch (Throwable t) {
			restartActivity();
		}
	}

	@Override
	public void onDestroy() {

		// Drops view and helper references and stops the shake timer and any running vibration.
		// The timer cannot be reused after cancel.
		super.onDestroy();

		tabContent = null;
		searchManager = null;
		appData = null;
		tabHost = null;
		headerText = null;
		tabSpec = null;
		transaction = null;
		dbHelper = null;
		footer = null;
		notificationManager = null;
		vibrateResetTask = null;
		timer.cancel();
		timer = null;
		vibrator.cancel();
		vibrator = null;
		searchState = null;
		queryParts = null;

		instanceActive = false;
		searchActive = false;

		// Lets TransportUtils recycle the view tree under the container root.
		TransportUtils.recycleView(findViewById(R.id.container_root));
	}

	@Override
	public void onNewIntent(Intent intent) {

		// A chosen search suggestion arrives as ACTION_VIEW with its id string in the data. The
		// bundle stored by onSearchRequested names the section and list screen that searched, and
		// that decides which detail screen opens.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {

			query = intent.getDataString();
			appData = intent.getBundleExtra(SearchManager.APP_DATA);

			String fragmentSavedViewID = appData.getString("fragmentviewID");
			int fragmentSavedCurrentTab = appData.getInt("fragmentcurrenttab");

			if (!StringUtils.isBlank(fragmentSavedViewID)) {
				currentViewId = fragmentSavedViewID;
			}

			subTabIndex = fragmentSavedCurrentTab;
			tabFragmentId = appData.getString("viewID", savedViewId);
			deepLinkPending = true;

			double latitude = 0.0d;
			double longitude = 0.0d;

			String streetName = null;

			// Query format: id::description[::street name[::latitude::longitude]]

			if (!StringUtils.isBlank(query)) {

				// Splitting on "::" decides the fields. For example, "83139::Stop X" gives query
				// "83139", detail "Stop X", no street name and coordinates 0.0. A four-part string
				// matches no case, so query keeps the whole string and detail keeps its old value.
				queryParts = query.split("::");

				if (queryParts != null && queryParts.length == 2) {

					query = queryParts[0];
					detail = queryParts[1];

				} else if (queryParts != null && queryParts.length == 3) {

					query = queryParts[0];
					detail = queryParts[1];
					streetName = queryParts[2];

				} else if (queryParts != null && queryParts.length == 5) {

					query = queryParts[0];
					detail = queryParts[1];
					streetName = queryParts[2];
					latitude = Double.valueOf(queryParts[3]);
					longitude = Double.valueOf(queryParts[4]);
				}
			}

			// Dispatch uses the fragmentViewId and tabFragmentId stored by showList. Note that
			// tabFragmentId was just restored from the "viewID" that onSearchRequested stored.
			if ("busServiceBusstopssFragment".equals(fragmentViewId)) {

				currentViewId = "BusServiceDisplayServiceListByStopFragment";
				RegularBusStop2 busStop = new RegularBusStop2("RegularBusStop");

				busStop.setBusStopId(query);
				busStop.setDescription(detail);
				busStop.setStreetName(streetName);

				showFragment(busStop);

				searchState.setBusServicesQuery(null);
				// The stored bus services query and the fragment's search box are cleared, so the
				// next search starts empty.
				searchBox.setText(null);

			} else if ("busServicesBusServicesFragment".equals(fragmentViewId)) {

				currentViewId = "BusServiceDisplaySwitchBusServiceFragment";
				RegularBusService2 busService = new RegularBusService2("RegularBusService");

				busService.setBusServiceId(query);
				busService.setDescription(detail);

				showFragment(busService);

				searchState.setBusServicesQuery(null);
				searchBox.setText(null);

			} else if ("MrtFragment".equals(tabFragmentId)) {

				currentViewId = "MrtDisplayFragment";
				displayArgs = new Object[2];
				TrainStation station = new TrainStation("TrainStation");

				// MRT suggestion ids must be numeric, because Integer.parseInt throws on anything
				// else. The station and a false flag form the {data, extra} payload that
				// MrtDisplayFragment expects.
				station.setTrainStationId(Integer.parseInt(query));
				station.setName(detail);

				displayArgs[0] = station;
				displayArgs[1] = false;

				showFragment(displayArgs);

			} else if ("PremiumBusesAllFragment".equals(fragmentViewId)) {

				currentViewId = "PremiumBusesDisplayFragmentAll";
				// A one-element array wraps the chosen service as the payload, which the premium
				// display fragment receives as its data.
				PremiumBusService[] services = new PremiumBusService[1];
				PremiumBusService service = new PremiumBusService("PremiumBusService");

				service.setBusServiceId(query);
				service.setDescription(detail);
				services[0] = service;

				displayArgs = new Object[2];
				displayArgs[0] = services;
				displayArgs[1] = false;

				showFragment(displayArgs);

				searchState.setPremiumBusQuery(null);

			} else if ("PremiumBusesCityDirectFragment".equals(fragmentViewId)) {

				currentViewId = "PremiumBusesDisplayFragmentCity";
				SpecialBusService[] cityDirectServices = new SpecialBusService[1];
				SpecialBusService cityDirectservice = new SpecialBusService("CityDirectBusService");

				cityDirectservice.setBusServiceId(query);
				cityDirectservice.setDescription(detail);
				cityDirectServices[0] = cityDirectservice;

				displayArgs = new Object[2];
				displayArgs[0] = cityDirectServices;
				displayArgs[1] = false;

				showFragment(displayArgs);

				searchState.setPremiumBusQuery(null);

			} else if ("trafficSmartFragment".equals(tabFragmentId)) {

				// For traffic smart the query is stored and passed straight to the current map
				// screen, without changing currentViewId.
				searchState.setTrafficSmartQuery(query);
				showFragment(query);

			} else if ("busArrivalBusstopssFragment".equals(fragmentViewId)) {

				currentViewId = "BusArrivalDisplaySwitchBusStopFragment";
				RegularBusStop2 busStop = new RegularBusStop2("RegularBusStop");

				busStop.setBusStopId(query);
				busStop.setDescription(detail);
				busStop.setStreetName(streetName);
				busStop.setLatitude(latitude);
				busStop.setLongitude(longitude);

				showFragment(busStop);

				searchState.setBusServicesQuery(null);

			} else if ("busArrivalBusServicesFragment".equals(fragmentViewId)) {

				currentViewId = "BusArrivalDisplaySwitchBusServiceFragment";
				RegularBusService2 busService = new RegularBusService2("RegularBusService");

				busService.setBusServiceId(query);
				busService.setDescription(detail);
				busService.setDirection(1);

				// A bus service suggestion first looks up matching services on a background task.
				// Navigation happens in the task's onPostExecute through putValue.
				new BusServiceSearchTask().execute(busService);
				searchState.setBusServicesQuery(null);
			}

			// Cleared so a later unrelated showFragment does not reuse this suggestion's id.
			query = null;
		}

		else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			try {

				launchedFromHome = true;
				query = intent.getStringExtra(SearchManager.QUERY);

				if ("busServiceBusstopssFragment".equals(fragmentViewId)
						|| "MrtFragment".equals(tabFragmentId)
						|| "PremiumBusesFragment".equals(tabFragmentId)
						|| "busArrivalBusstopssFragment".equals(fragmentViewId)) {

					// The bus stop, MRT, premium bus and bus arrival searches need at least three
					// non-blank characters. Shorter input shows a toast and returns before
					// anything is stored or shown.
					if (TextUtils.isEmpty(query) || query.trim().length() < 3) {

						TransportUtils.showToastText(context, "I_TOO_SHRT_KWD", Toast.LENGTH_SHORT);
						return;
					}
				}

				// A typed search has no separate description, so the typed text serves as both
				// query and detail.
				detail = query;

				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
						"sg.gov.lanvanix.mytransport.provider.MTCQueryProvider", 3);

				suggestions.saveRecentQuery(query, null);
				appData = intent.getBundleExtra(SearchManager.APP_DATA);

				String fragmentSavedViewID = appData.getString("fragmentviewID");
				int fragmentSavedCurrentTab = appData.getInt("fragmentcurrenttab");

				if (!StringUtils.isBlank(fragmentSavedViewID)) {
					currentViewId = fragmentSavedViewID;
				}

				subTabIndex = fragmentSavedCurrentTab;
				tabFragmentId = savedViewId;
				deepLinkPending = false;

				// The query is stored per section so that the dismiss listener and the next
				// onSearchRequested can refill it. fragmentViewId is checked before tabFragmentId,
				// and the first match wins.
				if ("busServiceBusstopssFragment".equals(fragmentViewId)) {
					searchState.setBusServicesQuery(query);

				} else if ("busServicesBusServicesFragment".equals(fragmentViewId)) {
					searchState.setBusServicesQuery(query);

				} else if ("MrtFragment".equals(fragmentViewId)) {
					searchState.setMrtQuery(query);

				} else if ("PremiumBusesFragment".equals(tabFragmentId)) {
					searchState.setPremiumBusQuery(query);

				} else if ("trafficSmartFragment".equals(tabFragmentId)) {
					searchState.setTrafficSmartQuery(query);

				} else if ("busArrivalBusstopssFragment".equals(fragmentViewId)) {
					searchState.setBusArrivalQuery(query);

				} else if ("busArrivalBusServicesFragment".equals(fragmentViewId)) {
					searchState.setBusArrivalQuery(query);

				} else if ("TaxiFragment".equals(tabFragmentId)) {
					searchState.setTaxiQuery(query);
				}

				// The list screen named in the bundle is shown with the query. currentViewId is
				// then set back to the section id, so back handling and the next tab change work
				// from the section.
				if (query != null) {
					showFragment(query);

				} else {
					showFragment(null);
				}

				String savedViewID = appData.getString("viewID");

				if (!StringUtils.isBlank(savedViewID)) {
					currentViewId = savedViewID;
				}

			} catch (Exception e) {
				// Any failure, including a missing app-data bundle, shows a generic error toast
				// instead of navigating.
				TransportUtils.showToast(context, R.string.I_GEN_ERR, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only request code 3 is handled. Success needs exactly one result that was granted, and
		// the outcome is sent as a local PERMISSION_EVENT broadcast for whichever screen is
		// listening.
		if (requestCode == 3) {

			Intent i = new Intent("PERMISSION_EVENT");

			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				i.putExtra("PERMISSION_EVENT_RESULT", true);
			} else {
				i.putExtra("PERMISSION_EVENT_RESULT", false);

			}

			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Listeners are attached on every resume and detached in onStop. The camera mode is reset
		// to the list form whenever the activity returns.
		registerListeners();

		cameraMode = CameraMode.ID_TCAMERA_LIST;
	}

	/**
	 * Opens the platform search UI for the current list. It returns false without searching when
	 * the current screen has not enabled search. Otherwise it returns true, even if startSearch
	 * throws.
	 */
	@Override
	public boolean onSearchRequested() {

		boolean result = false;

		try {

			query = null;

			if (!searchEnabled) {
				return result;
			}

			String searchData = null;

			// Each list sets a distinct MTCQueryProvider query mode and prefills its stored query.
			// The bus list checks on fragmentViewId come before the section checks on
			// tabFragmentId.
			if ("busServiceBusstopssFragment".equals(fragmentViewId)) {
				MTCQueryProvider.queryMode = 1;
				searchData = searchState.getBusServicesQuery();

			} else if ("busServicesBusServicesFragment".equals(fragmentViewId)) {
				MTCQueryProvider.queryMode = 2;
				searchData = searchState.getBusServicesQuery();

			} else if ("MrtFragment".equals(tabFragmentId)) {
				MTCQueryProvider.queryMode = 3;
				searchData = searchState.getMrtQuery();

			} else if ("PremiumBusesAllFragment".equals(tabFragmentId)) {
				MTCQueryProvider.queryMode = 4;
				searchData = searchState.getPremiumBusQuery();

			} else if ("PremiumBusesCityDirectFragment".equals(tabFragmentId)) {

				MTCQueryProvider.queryMode = 8;
				searchData = searchState.getPremiumBusQuery();

			} else if ("trafficSmartFragment".equals(tabFragmentId)) {
				MTCQueryProvider.queryMode = 5;
				searchData = searchState.getTrafficSmartQuery();

			} else if ("busArrivalBusstopssFragment".equals(fragmentViewId)) {
				MTCQueryProvider.queryMode = 6;
				searchData = searchState.getBusArrivalQuery();

			} else if ("busArrivalBusServicesFragment".equals(fragmentViewId)) {
				MTCQueryProvider.queryMode = 7;
				searchData = searchState.getBusArrivalQuery();
			}

			else if ("TaxiFragment".equals(tabFragmentId)) {
				MTCQueryProvider.queryMode = -1;
				searchData = searchState.getTaxiQuery();
			} 
			
			else {
				// Sections with no match get mode -1 and an empty prefill.
				MTCQueryProvider.queryMode = -1;
			}

			// This bundle comes back as SearchManager.APP_DATA on the resulting search intent,
			// where onCreate and onNewIntent read these three keys.
			Bundle appData = new Bundle();
			appData.putString("viewID", tabFragmentId);
			appData.putString("fragmentviewID", fragmentViewId);
			appData.putInt("fragmentcurrenttab", currentTab);

			// currentViewId becomes the section id while the search UI is open.
			currentViewId = tabFragmentId;
			startSearch(searchData, false, appData, false);

		} catch (Throwable t) {
			// Do nothing
		}

		return true;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
		unregisterListeners();
	}

	/**
	 * Looks up bus services by the id typed in a bus arrival search, off the main thread through
	 * the shared API client. On a non-null result it opens the switch screen for the first match.
	 * A progress dialog is shown before the lookup and dismissed on both the success and failure
	 * paths.
	 */
	class BusServiceSearchTask extends AsyncTask<RegularBusService2, Void, RegularBusService2[]> {

		private RegularBusService2 busService;

		@Override
		protected RegularBusService2[] doInBackground(RegularBusService2... params) {

			return fetchBusServices(params);
		}

		protected RegularBusService2[] fetchBusServices(RegularBusService2... params) {

			// Keeps the requested service, so the MapInfo title can use the id the user picked
			// rather than the looked-up result.
			busService = params[0];
			return soapClient.getBusServicesByKeywords(params[0].getBusServiceId());
		}

		@Override
		protected void onPostExecute(RegularBusService2[] result) {

			showBusServices(result);
		}

		@Override
		protected void onPreExecute() {

			TransportUtils.showProgressDialog(context, "", getString(R.string.pleaseWait));
		}

		protected void showBusServices(RegularBusService2[] result) {

			// A null result means the lookup failed. The user gets a toast and no navigation
			// happens.
			if (result == null) {

				TransportUtils.showToast(context, R.string.fail_to_upload_msg, Toast.LENGTH_LONG);
				TransportUtils.dismissProgress();

			} else {

				RegularBusService2[] arguments = new RegularBusService2[1];
				arguments[0] = busService;

				// MapInfo gets the requested service and a title made of the bus service label
				// followed by its id. putValue then navigates to the switch screen with the first
				// looked-up service as its payload.
				MapInfo.getMyMapInfo().setInfo("busArrivalBusServicesFragment", arguments,
						getString(R.string.busSvcNo) + arguments[0].getBusServiceId());
				putValue("BusArrivalDisplaySwitchBusServiceFragment", result[0]);
				TransportUtils.dismissProgress();
			}
		}
	}
}
