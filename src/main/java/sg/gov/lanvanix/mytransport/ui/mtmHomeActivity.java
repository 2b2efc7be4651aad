/*
 * Runs the home screen: a paged grid of draggable module tiles that open other screens, a
 * scrolling ticker of notices, a weather strip, and startup chores such as a daily cache alarm, a
 * phone-state permission request and push registration. onCreate builds the pages through
 * initScreens, and the page grids are created later on the main looper. onResume attaches
 * listeners and starts the ticker and weather tasks, and onStop detaches the listeners and cancels
 * those tasks. The views and notice arrays are held in static fields, which the static pageHandler
 * and the inner tasks read. Child screens start with request code 1, and a result code of 1 brings
 * up the "no recent notice" dialog.
 */
package sg.gov.lanvanix.mytransport.ui;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;
import com.ncs.onemobi.listview.widget.AsyncImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCImageCache;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.home.HomeApiFactory;
import sg.gov.lanvanix.mytransport.listener.HomeListener;
import sg.gov.lanvanix.mytransport.listener.ScreenListener;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalTimeActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.service.DataDownloadService;
import sg.gov.lanvanix.mytransport.ui.home.DragGrid;
import sg.gov.lanvanix.mytransport.ui.home.DragState;
import sg.gov.lanvanix.mytransport.ui.home.HomeModuleAdapter;
import sg.gov.lanvanix.mytransport.ui.home.ModuleView;
import sg.gov.lanvanix.mytransport.ui.home.ScrollLayout;
import sg.gov.lanvanix.mytransport.ui.snap.SnapActivity;
import sg.gov.lanvanix.mytransport.ui.utils.MarqueeViewSingle;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.util.PermissionChecker;
import sg.gov.lanvanix.mytransport.util.PermissionCompat;
import sg.gov.lanvanix.mytransport.util.Stats;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.util.cacheService;
import sg.gov.lanvanix.mytransport.webservice.TickerMessage;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import sg.gov.lanvanix.mytransport.webservice.WeatherInfo;

public class mtmHomeActivity extends OneMobiActivity implements HomeListener, ScreenListener {

	/**
	 * Set to this activity in onCreate; used as the context for intents, caches and preferences
	 * throughout, including from background threads.
	 */
	public static Context appContext;
	private Intent intent;
	private TransportApiClient soapClient;
	private static WeatherInfo weatherReport;
	private static TickerMessage[] tickerNotices;
	private static List<TickerMessage> adhocNotices;
	private static TickerMessage[] allNotices;
	private static List<TickerMessage> contingencyNotices;
	private String tickerText;
	/**
	 * Reset to 0 each time initScreens runs.
	 */
	public static double latitude = 0, longitude = 0;

	private int weatherIconRes;
	/**
	 * Tiles per page: 9 by default, changed to 15 or 18 by initScreens on some screen sizes. It is
	 * static, so the last value set persists across instances.
	 */
	public static int itemsPerPage = 9;
	private LinearLayout pageContainer;
	private LinearLayout.LayoutParams pageLayoutParams;

	private static ScrollLayout scrollLayout;
	private static RadioGroup pageIndicator;
	private LinearLayout weatherLayout;

	private AsyncImageView weatherImage, tutorialImage;
	private TextView weatherDegree;
	private AsyncTask<Object, Void, Object> tickerTask;
	private AsyncTask<Object, Void, Object> happeningTask;
	private AsyncTask<Void, Void, Void> adhocTask;
	private HappeningCountTask announcementTask;
	private LinearLayout floodLayout;
	private MarqueeViewSingle floodMessageView;
	/**
	 * Written by HappeningCountTask, either from the service or from the cached value.
	 */
	public static int happeningCount = 0;

	private RadioButton page3Button;

	private AdhocTask adhocLoader;
	private AlertDialog.Builder adhocDialogBuilder;
	private AlertDialog updateDialog, forceUpdateDialog;

	/**
	 * Grids in page order; createPageView appends one per page, so the list index is expected to
	 * equal the page number.
	 */
	private ArrayList<DragGrid> pageGrids = new ArrayList<DragGrid>();

	private static String ANNOUNCEMENT_KEY = "DoNotShow";

	/**
	 * Keeps checkAnnouncement from showing its dialog twice in one activity instance.
	 */
	private boolean announcementShown = false;
	public boolean paused;
	private DragGrid moduleGrid;
	/**
	 * True for two seconds after the first back press; a second press inside that window exits.
	 */
	private boolean backPressed = false;
	private Timer timer = new Timer();
	private TimerTask timeoutTask;

	private RelativeLayout homeRoot;
	private DatabaseHelper moduleHelper;

	private RelativeLayout educationScreen;
	private boolean adhocShown = false;

	private String marketUrlPrefix = "market://details?id=";

	private String taxiPackage = "sg.gov.lanvanix.taxitaxisg";

	/**
	 * Opens the screen for a tapped tile, chosen by the module's activity tag, and ignores taps on
	 * views that are not ModuleView and on empty tags. Any exception is swallowed, so a failed
	 * launch does nothing.
	 */
	AdapterView.OnItemClickListener moduleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

			Module m;
			try {
				if (view instanceof ModuleView) {
					m = ((ModuleView) view).module;
					int[] outCords = new int[4];

					view.getLocationInWindow(outCords);

					// The taxi tile launches an external package rather than an in-app screen.
					if (m.getActivityTag().equals("Taxi-Taxi@SG")) {
					
							// Open the taxi app if installed, otherwise its store page
							if (isPackageInstalled(getBaseContext(),taxiPackage)) {
								// The launch intent comes from the package manager because the
								// target is another app; isPackageInstalled has already confirmed
								// the package exists.
								Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(taxiPackage);
								startActivity(LaunchIntent);
								AnalyticsTracker.trackScreenView(mtmHomeActivity.this, "TaxiTaxi_LaunchApp");
							} else {
								// Falls back to the store page URI built from marketUrlPrefix plus
								// the package name.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlPrefix + taxiPackage));
								startActivity(intent);
								AnalyticsTracker.trackScreenView(mtmHomeActivity.this, "TaxiTaxi_RedirectToStore");
							}
					}
					else if (m.getActivityTag().equals("trafficCameraFragment")) {

						// The camera mode is set on a static field before launching, so the
						// container reads it when it opens.
						MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA_LIST;
						intent = new Intent(appContext, MTCContainerActivity.class);
						intent.putExtra("viewid", "trafficCameraFragment");
						// Request code 1 routes the child's result back to onActivityResult.
						mtmHomeActivity.this.startActivityForResult(intent, 1);

					} else if (m.getActivityTag().equals("JourneyPlannerLite")) {
						intent = new Intent(appContext, MainActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} else if (m.getActivityTag().equals("SnapFragment")) {
						intent = new Intent(appContext, SnapActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} else if (m.getActivityTag().equals("TrafficSpeed")) {
						intent = new Intent(appContext,
								TrafficSpeedActivity.class);
						intent.putExtra("viewid", "TrafficSpeed");
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} else if (m.getActivityTag().equals(
							"busArrivalBusstopssFragment")) {
						intent = new Intent(appContext,
								BusArrivalTimeActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} else if (m.getActivityTag().equals("contingencyGuide")) {
						intent = new Intent(appContext,
								ContingencyActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} else if (!m.getActivityTag().equals("")) {
						intent = new Intent(appContext,
								MTCContainerActivity.class);
						intent.putExtra("viewid", m.getActivityTag());
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					}
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Reacts to drag edge events from a grid: edge 0 turns to fromPage, and edges 2 and 3 set or
	 * clear the hover flag. Other edge values are ignored.
	 */
	DragGrid.PageListener dragStateListener = new DragGrid.PageListener() {

		@Override
		public void onPageChange(int edge, int fromPage) {

			switch (edge) {
			case 0:
				scrollLayout.snapToScreen(fromPage);
				// DragState.pageTurning is cleared 800 ms after the snap, so the grid treats the
				// page as still turning until then.
				animatePageChange(fromPage);
				new Handler().postDelayed(new Runnable() {


					@Override
					public void run() {
						DragState.pageTurning = false;
					}
				}, 800);

				break;
			case 2:
				DragState.hoverEdge = true;
				break;
			case 3:
				DragState.hoverEdge = false;
				break;
			}

		}

	};
	/**
	 * Persists a tile move that crosses a page. fromPage is the offset back from the current page
	 * to the source page.
	 */
	DragGrid.OnItemChangeListener itemMoveListener = new DragGrid.OnItemChangeListener() {

		@Override
		public void onItemChange(final int from, final int to, final int fromPage) {

			// Posting with no delay runs the swap after the current message finishes, rather than
			// inside the grid's callback.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Swap the two modules' positions and persist them
					Module fromModule = DbUtil
							.getModuleByPageIndexAndOnScreenIndex(moduleHelper,
									DragState.currentPage - fromPage, from);
					// Example: a tile at index 2 of page 0 is dropped on index 5 of page 1, so
					// currentPage is 1 and fromPage is 1. The tile at page 0 index 2 is fromModule
					// and the one at page 1 index 5 is toModule, and the two exchange page and
					// index.
					Module toModule = DbUtil
							.getModuleByPageIndexAndOnScreenIndex(moduleHelper,
									DragState.currentPage, to);

					toModule.setOnScreenIndex(from);
					toModule.setPageIndex(DragState.currentPage - fromPage);
					DbUtil.updateModule(moduleHelper, toModule);

					fromModule.setOnScreenIndex(to);
					fromModule.setPageIndex(DragState.currentPage);
					DbUtil.updateModule(moduleHelper, fromModule);

					// Both adapters re-pad their pages to itemsPerPage, so each grid reloads from
					// the updated rows.
					HomeModuleAdapter homeModuleAdapter = (HomeModuleAdapter) pageGrids
							.get(DragState.currentPage - fromPage).getAdapter();
					homeModuleAdapter.padModules(moduleHelper,
							DragState.currentPage - fromPage, itemsPerPage);

					homeModuleAdapter = (HomeModuleAdapter) pageGrids.get(
							DragState.currentPage).getAdapter();
					homeModuleAdapter.padModules(moduleHelper,
							DragState.currentPage, itemsPerPage);
					// Re-syncs the page indicator to the screen the layout is actually on.
					for (int i = 0; i < pageIndicator.getChildCount(); i++) {

						if (scrollLayout.getCurScreen() == i) {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(true);
						} else {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(false);
						}

					}

				}

			}, 0);
		}

	};

	/**
	 * Builds one page: a DragGrid with its own adapter for that page, wired to the shared click,
	 * page and move listeners.
	 */
	public LinearLayout createPageView(final int page) {
		pageContainer = new LinearLayout(appContext);

		moduleGrid = (DragGrid) LayoutInflater.from(appContext).inflate(
				R.layout.module_grid, null);

		moduleGrid.setAdapter(new HomeModuleAdapter(moduleHelper, appContext,
				page));
		moduleGrid.setOnItemClickListener(moduleClickListener);
		moduleGrid.setSelector(R.anim.grid_light);
		moduleGrid.setPageListener(dragStateListener);
		moduleGrid.setHelper(moduleHelper);
		moduleGrid.setOnItemChangeListener(itemMoveListener);

		// The grid is appended and then read back by index. This matches only when pages are
		// created in order starting from an empty list, as in initScreens.
		pageGrids.add(moduleGrid);

		pageContainer.addView(pageGrids.get(page), pageLayoutParams);
		return pageContainer;
	}

	// Compares dotted version strings; returns -1, 0 or 1
	public static int compareVersions(String version1, String version2) {
		// Segments are compared pairwise until they differ. For "4.4.2" vs "5.0" the first
		// segments differ, and comparing 4 with 5 gives -1. For "4.4" vs "4.4.2" all shared
		// segments match, so the longer one is greater and the result is -1. A non-numeric segment
		// at the first difference makes Integer.valueOf throw NumberFormatException.
		String[] s1 = version1.split("\\.");
		String[] s2 = version2.split("\\.");
		int i = 0;
		while (i < s1.length && i < s2.length && s1[i].equals(s2[i])) {
			i++;
		}
		if (i < s1.length && i < s2.length) {
			int diff = Integer.valueOf(s1[i]).compareTo(Integer.valueOf(s2[i]));
			return Integer.signum(diff);
		}
		return Integer.signum(s1.length - s2.length);
	}

	@Override
	public void refresh() {
		// Sends the user to the maintenance screen; CLEAR_TOP plus finish removes this home screen
		// from the stack.
		intent = new Intent(appContext, MaintenanceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void putValue(String key, Object value) {

	}

	@Override
	public void setItemSelected(int position, boolean select) {

	}

	@Override
	public void showList(String url, String title, int pos, ListView listview) {

	}

	@Override
	public void clear() {

	}

	/**
	 * Loads the scale-in animation for a page change; the listener's callbacks are empty.
	 */
	public void animatePageChange(int page) {
		Animation animation = AnimationUtils.loadAnimation(appContext,
				R.anim.scale_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation a) {

			}

			@Override
			public void onAnimationRepeat(Animation a) {

			}

			@Override
			public void onAnimationEnd(Animation a) {

			}

		});
	}

	@Override
	public void update() {

	}

	@Override
	public void dismiss() {

		// Only one check runs per call. The force-update check takes priority, and the
		// announcement is considered only when force update is not in operation.
		if (Stats.status != null)
			if (Stats.status.minimum_mtm_support.in_operation == 1) {
				checkForceUpdate();
			} else if (Stats.status.minimum_os_support.in_operation == 1)
				checkAnnouncement();
	}

	public void initScreens() {
		// Page count and tiles per page depend on screen size: large and xlarge get 2 pages of 15,
		// a normal screen at 0.75 density gets 2 pages of 18, and anything else gets 3 pages with
		// itemsPerPage unchanged. The third indicator button is hidden whenever there are 2 pages.
		DragState.initMetrics(this);
		if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			DragState.pageCount = 2;
			itemsPerPage = 15;
			page3Button = (RadioButton) findViewById(R.id.page_3);
			page3Button.setVisibility(View.GONE);
		} else if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& appContext.getResources().getDisplayMetrics().density == 0.75) {
			DragState.pageCount = 2;
			itemsPerPage = 18;

			page3Button = (RadioButton) findViewById(R.id.page_3);
			page3Button.setVisibility(View.GONE);
		} else if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			DragState.pageCount = 2;
			itemsPerPage = 15;

			page3Button = (RadioButton) findViewById(R.id.page_3);
			page3Button.setVisibility(View.GONE);
		} else {
			DragState.pageCount = 3;

		}
		// moduleGrid is set only after pages exist, so old pages are cleared only when this runs a
		// second time.
		if (moduleGrid != null)
			scrollLayout.removeAllViews();

		latitude = 0;
		longitude = 0;

		scrollLayout = (ScrollLayout) findViewById(R.id.views);

		pageIndicator = (RadioGroup) findViewById(R.id.screenIndicator);

		weatherImage = (AsyncImageView) findViewById(R.id.weatherImg);
		tutorialImage = (AsyncImageView) findViewById(R.id.tutorialImage);
		weatherLayout = (LinearLayout) findViewById(R.id.weatherLayout);
		tickerScrollView = (HorizontalScrollView) findViewById(R.id.ticker_scrollView);
		weatherDegree = (TextView) findViewById(R.id.weatherDegree);

		floodLayout = (LinearLayout) findViewById(R.id.floodLinear);

		floodMessageView = (MarqueeViewSingle) findViewById(R.id.floodMsgView);
		homeRoot = (RelativeLayout) findViewById(R.id.home_root);

		educationScreen = (RelativeLayout) findViewById(R.id.education_screen);

		// Shared layout params for every page container, with 20 px side margins.
		pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		pageLayoutParams.rightMargin = 20;
		pageLayoutParams.leftMargin = 20;

		// The background thread only posts to the main looper, so the pages are built after
		// onCreate returns rather than during it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							for (int i = 0; i < DragState.pageCount; i++) {
								scrollLayout.addView(createPageView(i));
							}
							// Snaps to currentScreen, which onCreate has already set from saved
							// state or to 0 before initScreens runs.
							pageHandler.sendEmptyMessage(currentScreen);
						} catch (Exception e) {

						}
					}
				});
			}
		}).start();
	}

	public void restartActivity() {
		// Relaunches with the same intent; the no-animation flag and both
		// overridePendingTransition calls suppress the transitions.
		Intent restartIntent = this.getIntent();
		overridePendingTransition(0, 0);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(restartIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Child screens launched with request code 1 return result code 1 to ask for the "no
		// recent notice" dialog.
		if (resultCode == 1) {
			prepareAdhocDialog();
			adhocDialogBuilder.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// Store the helper instance
		moduleHelper = DbUtil.getHelper(this);

		// After recreation, only the current page is restored and the alarm setup is skipped.
		if (savedInstanceState != null)
			currentScreen = savedInstanceState.getInt("mCurScreen");
		else {
			try {
				// Schedule the daily cache service
				boolean scheduled = PendingIntent.getService(this, 0,
						new Intent(this, cacheService.class),
						PendingIntent.FLAG_NO_CREATE) != null;
				PendingIntent pendingIntent = PendingIntent.getService(this, 0,
						new Intent(this, cacheService.class), 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

				if (!scheduled) {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis()
									+ AlarmManager.INTERVAL_DAY,
							AlarmManager.INTERVAL_DAY, pendingIntent);
				}
			} catch (Throwable t)

			{

				// Failures while scheduling are ignored, and startup continues.
				t.toString();
			}
			currentScreen = 0;
		}
		try {
			appContext = this;
			// The numeric arguments are a port of 443 and timeouts of 10 000 and 20 000 ms.
			soapClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl",
					443, 10 * 1000, 20 * 1000,
					"http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
			initScreens();

			startDataService();

			requestPhonePermission();

		} catch (Throwable t) {

			// Any startup failure restarts the activity from its own intent.
			restartActivity();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops references to views and helpers so the destroyed activity is not kept alive.
		// Because scrollLayout and pageIndicator are static and set to null, a late pageHandler
		// message throws, and its catch swallows that.
		pageContainer = null;
		moduleGrid = null;
		scrollLayout = null;
		pageLayoutParams = null;
		pageIndicator = null;
		weatherLayout = null;
		weatherImage = null;
		tutorialImage = null;
		weatherDegree = null;
		floodLayout = null;
		floodMessageView = null;

		weatherIconRes = -1;
		page3Button = null;
		intent = null;
		pageGrids = null;
		// Cancelling the timer discards any pending back-press reset task.
		timer.cancel();
		timer = null;
		timeoutTask = null;
		dragStateListener = null;
		itemMoveListener = null;
		TransportUtils.recycleView(homeRoot);
		homeRoot = null;
		announcementTask = null;
		if (adhocLoader != null)
			adhocLoader.cancel(true);

		adhocDialogBuilder = null;

		// Releases the database helper obtained in onCreate.
		DbUtil.releaseHelper();
		moduleHelper = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// First press shows a hint; a second press clears caches and exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press shows a hint; a second press clears caches and exits
			if (!backPressed) {
				backPressed = true;
				TransportUtils.showToastText(appContext, "A_PRESS2EXIT",
						Toast.LENGTH_SHORT);

				timeoutTask = new TimerTask() {
					@Override
					public void run() {
						backPressed = false;
					}
				};
				// After two seconds a timer thread clears backPressed, so a second press after
				// that counts as a first press again.
				timer.schedule(timeoutTask, 2000);
			} else {

				try {
					SoapCaching.getSoapCaching(appContext).clearSoapCache();
					DbUtil.clearCache();

					MTCImageCache.getMTCImageCache(appContext).flush();
					MTCTrafficImageCache.getMTCImageCache(appContext).flush(true);
				} catch (Throwable t) {
				} finally {
					// finish runs in finally, so the app exits even if clearing a cache fails.
					finish();
				}

			}
		}
		
		// Every key, back included, returns false, so the event is never reported as consumed
		// here.
		return false;
	}

	@Override
	public void onLocationChanged(Location loc) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 2 is the code used by requestPhonePermission and showPermissionRationale.
		if (requestCode == 2) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registerPushToken();
			} else {
				// The rationale dialog gets whether the system will still show the prompt, which
				// decides between asking again and opening app settings.
				showPermissionRationale(shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Called on each resume so the maintenance state is rechecked whenever the screen returns.
		TransportUtils.stopMaintenanceMode(this, this);
		paused = false;

		attachListeners();

		// The ticker is hidden until TickerTask shows it with fresh content.
		floodMessageView.setText1("");
		floodLayout.setVisibility(View.GONE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// The thread only posts to the main looper, so both tasks are created and
						// executed on the main thread.
						tickerTask = new TickerTask();
						tickerTask.execute();

					}
				});
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						happeningTask = new WeatherTask();
						happeningTask.execute();
					}
				});
			}
		}).start();

		try {
			Bundle bundle = getIntent().getExtras();
			// getString returns null when the extra is missing; the resulting exception is
			// swallowed. The dialog's OK button removes the extra, so the dialog is not shown
			// again on the next resume.
			if (bundle != null && bundle.getString("adhoc").contains("adhoc")) {
				prepareAdhocDialog();
				adhocDialogBuilder.show();
			}
		} catch (Throwable t) {
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Falls back to page 0 when the layout has already been released.
		savedInstanceState.putInt("mCurScreen",
				((scrollLayout != null) ? scrollLayout.getCurScreen() : 0));
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(mtmHomeActivity.this, "Android_Home_item");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onStop() {
		super.onStop();

		// Mirrors onResume: hides the ticker, removes listeners and cancels the running fetch
		// tasks so their results do not arrive after the screen stops.
		floodMessageView.setText1("");
		floodLayout.setVisibility(View.GONE);

		detachListeners();

		if (tickerTask != null)
			tickerTask.cancel(true);

		if (happeningTask != null)
			happeningTask.cancel(true);

		if (adhocTask != null)
			adhocTask.cancel(true);

	}

	private HorizontalScrollView tickerScrollView;
	/**
	 * Page to show after the grids are built; set in onCreate from saved state or to 0.
	 */
	private int currentScreen;

	// Snaps to the requested screen and updates the page indicator
	static Handler pageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// msg.what is the target page index. The layout snaps and the indicator updates
				// only when that page is not already current.
				int screenId = msg.what;
				if (scrollLayout.getCurScreen() != screenId) {
					scrollLayout.snapToScreen(screenId);
					for (int i = 0; i < pageIndicator.getChildCount(); i++) {

						if (screenId == i) {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(true);
						} else {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(false);
						}

					}
				}
			} catch (Throwable t) {
			}
		}

	};

	private void startDataService() {
		// The data download service starts only when Utils.hasKitKat is true.
		if (Utils.hasKitKat)
			startService(new Intent(this, DataDownloadService.class));
	}

	/**
	 * Loads the number of nearby happening events and refreshes the current page's tiles. The
	 * activity field must be set and params must hold two Doubles before execute; any failure
	 * cancels the task.
	 */
	class HappeningCountTask extends AsyncTask<Object, Object, Object> {

		mtmHomeActivity activity;

		@Override
		protected Object doInBackground(Object... params) {

			try {

				// A count already in the cache is reused, otherwise it is fetched.
				if (!SoapCaching.getSoapCaching(appContext)
						.containsKeyIfNullRemove("happeningservice")) {

					// The second param is passed first. The radius is parsed from a string
					// resource, so a non-numeric value fails and cancels the task.
					happeningCount = HomeApiFactory
							.create()
							.getHappeningEvents(
									(Double) params[1],
									(Double) params[0],
									Double.parseDouble(activity.getResources()
											.getString(
													R.string.happening_all_radius)))
							.getCount();

					// Zero is never cached, so a result of zero is fetched again on the next run.
					if (happeningCount != 0)

						SoapCaching.getSoapCaching(appContext).saveToCache(
								"happeningservice", happeningCount);
				} else
					happeningCount = (Integer) SoapCaching.getSoapCaching(
							appContext).getFromObjectCache("happeningservice");

			} catch (Throwable t) {

				cancel(true);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				// Only the adapter of the page currently shown is refreshed.
				HomeModuleAdapter homeModuleAdapter = (HomeModuleAdapter) activity.pageGrids
						.get(DragState.currentPage).getAdapter();
				homeModuleAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}

	}

	class TickerTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// On failure the task is cancelled, and AsyncTask then skips onPostExecute, so the
				// ticker stays hidden.
				tickerNotices = HomeApiFactory.create().getTickerMessages();
			} catch (Throwable t) {

				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (tickerNotices != null && tickerNotices.length > 0) {

					// Bodies are joined with two spaces before each one, so two notices "A" and
					// "B" become "  A  B".
					tickerText = "";

					for (TickerMessage tickerMessage : tickerNotices) {
						tickerText += "  " + tickerMessage.getBody();
					}
					floodMessageView.setText1(tickerText);
					tickerText = null;

					// Background and text colours come from the first notice only.
					TickerMessage notice = tickerNotices[0];

					floodLayout.setBackgroundColor(ColorUtils
							.parseHexColor(notice.getHomeBgColor()));

					floodMessageView.setTextColor(notice.getHomeFontColor());
					floodLayout.setVisibility(View.VISIBLE);
					floodMessageView.start();
				} else {

					// An empty or null notice list keeps the ticker hidden.
					floodLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		}

	}

	class WeatherTask extends AsyncTask<Object, Void, Object> {

		// Maps a weather code to its icon; partly cloudy is the fallback
		private int getWeatherIcon(String code) {
			// Starts at the partly cloudy icon, so "PC" and any unlisted code both map to
			// weather_pc.
			int icon = R.drawable.weather_pc;
			if (!code.equals("PC")) {
				if (code.equals("TS")) {
					icon = R.drawable.weather_ts;
				} else if (code.equals("RA")) {
					icon = R.drawable.weather_ra;
				} else if (code.equals("CD")) {
					icon = R.drawable.weather_cd;
				} else if (code.equals("FD")) {
					icon = R.drawable.weather_fd;
				} else if (code.equals("FN")) {
					icon = R.drawable.weather_fn;
				} else if (code.equals("HS")) {
					icon = R.drawable.weather_hs;
				} else if (code.equals("HT")) {
					icon = R.drawable.weather_ht;
				} else if (code.equals("HZ")) {
					icon = R.drawable.weather_hz;
				} else if (code.equals("LR")) {
					icon = R.drawable.weather_lr;
				} else if (code.equals("PS")) {
					icon = R.drawable.weather_ps;
				} else if (code.equals("SH")) {
					icon = R.drawable.weather_sh;
				} else if (code.equals("SU")) {
					icon = R.drawable.weather_su;
				} else if (code.equals("TW")) {
					icon = R.drawable.weather_tw;
				} else if (code.equals("WD")) {
					icon = R.drawable.weather_wd;
				}
			}
			return icon;
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				weatherReport = HomeApiFactory.create().getWeatherInfo();
				// The report is cached only when it has a non-empty low temperature.
				if (weatherReport.getTempLow() != null
						&& !weatherReport.getTempLow().equals("")) {
					SoapCaching.getSoapCaching(appContext).saveToCache(
							"WeatherFragment", weatherReport);
				}
			} catch (Throwable t) {

				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				// The same low-temperature test decides visibility. INVISIBLE, unlike GONE, keeps
				// the strip's space in the layout. A null report or icon name throws, and the
				// catch leaves the strip unchanged.
				if (weatherReport.getTempLow() != null
						&& !weatherReport.getTempLow().equals("")) {
					weatherIconRes = getWeatherIcon(weatherReport.getIconName().toString());
					weatherImage.setImageResource(weatherIconRes);
					weatherImage.setVisibility(View.VISIBLE);
					// The news text is treated as HTML and left unchanged when empty.
					if (!TextUtils.isEmpty(weatherReport.getNeaNews())) {
						weatherDegree.setText(Html.fromHtml(weatherReport.getNeaNews()));
					}
					weatherLayout.setVisibility(View.VISIBLE);
				} else {
					weatherLayout.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {

			}
		}

	}

	private void attachListeners() {
		// All listeners are set inside one try, so a null view stops the listeners after it from
		// being attached.
		try {
			scrollLayout.setPageListener(new ScrollLayout.PageListener() {

				@Override
				public void onPageChange(int page) {
					
					// Swiping pages updates the indicator so the checked button matches the shown
					// page.
					animatePageChange(page);
					for (int i = 0; i < pageIndicator.getChildCount(); i++) {
						if (page == i) {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(true);
						} else {
							((RadioButton) pageIndicator.getChildAt(i))
									.setChecked(false);
						}

					}
					
				}
			});
			floodMessageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// Tapping the ticker starts AdhocTask, which loads the notices behind it.
						adhocLoader = new AdhocTask();
						adhocLoader.execute();
					} catch (Throwable t) {
					}

				}
			});

			weatherImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						intent = new Intent(appContext,
								WeatherActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} catch (Throwable t) {
					}
				}
			});
			
			tutorialImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(appContext,
							MTCContainerActivity.class);
					intent.putExtra("viewid", "UserGuideFragment");
					mtmHomeActivity.this.startActivityForResult(intent, 1);
				}
			});
			weatherDegree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						intent = new Intent(appContext,
								WeatherActivity.class);
						mtmHomeActivity.this.startActivityForResult(intent, 1);
					} catch (Throwable t) {
					}
				}
			});
			educationScreen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the overlay fades it out and hides it for good.
					try {
						if (educationScreen != null) {
							educationScreen
									.startAnimation(AnimationUtils
											.loadAnimation(v.getContext(),
													android.R.anim.fade_out));
							educationScreen.setVisibility(View.GONE);
						}
					} catch (Throwable t) {
					}
				};
			});
		} catch (Throwable t) {
		}
	}

	private void detachListeners() {
		try {
			// Clears every listener set in attachListeners so no clicks arrive while stopped.
			scrollLayout.setPageListener(null);
			floodMessageView.setOnClickListener(null);

			weatherDegree.setOnClickListener(null);
			weatherImage.setOnClickListener(null);
			tutorialImage.setOnClickListener(null);
			educationScreen.setOnClickListener(null);
		} catch (Throwable t) {
		}
	}

	/**
	 * Fetches all ticker notices and routes them: contingency notices open the contingency screen,
	 * other notices open the container in "adhoc" mode, and no notices shows the "no recent
	 * notice" dialog.
	 */
	class AdhocTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... object) {
			try {
				// Results go into static fields that onPostExecute reads.
				allNotices = HomeApiFactory.create().getTickerMessages();
				if (allNotices != null && allNotices.length > 0) {

					adhocNotices = new ArrayList<TickerMessage>();
					contingencyNotices = new ArrayList<TickerMessage>();

					// Split contingency notices from the other ad hoc notices
					for (TickerMessage notice : allNotices) {
						try {
							// A notice counts as contingency only when its type is "CON" and
							// Utils.hasKitKat is true. A notice whose type check throws is filed
							// with the ad hoc ones.
							if (notice.getType().equals("CON") && Utils.hasKitKat)
								contingencyNotices.add(notice);
							else
								adhocNotices.add(notice);
						} catch (Exception e) {
							adhocNotices.add(notice);
						}
					}
				}
				// Builds the fallback dialog in advance, which also hides the ticker.
				prepareAdhocDialog();
			} catch (Throwable t) {

				cancel(true);
			}
			return null;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				// Runs when the fetch fails or the user cancels the progress dialog.
				TransportUtils.showToastText(appContext, "I_GEN_ERR",
						Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			} catch (Throwable t) {
			}

		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (allNotices != null && allNotices.length > 0) {
					// Contingency notices take precedence; ad hoc notices are shown only when
					// there are none.
					if (contingencyNotices != null
							&& !contingencyNotices.isEmpty()) {
						intent = new Intent(appContext,
								ContingencyActivity.class);
						startActivity(intent);
					} else if (adhocNotices != null && !adhocNotices.isEmpty()) {
						TickerMessage[] messages = new TickerMessage[adhocNotices
								.size()];
						adhocNotices.toArray(messages);
						// The container reads the notices from the cache under the "adhoc" key.
						SoapCaching.getSoapCaching(appContext).saveToCache(
								"adhoc", messages);

						intent = new Intent(appContext,
								MTCContainerActivity.class);
						intent.putExtra("viewid", "adhoc");
						mtmHomeActivity.this.startActivityForResult(intent, 1);

					}
				} else {
					floodMessageView.setText1("");
					floodLayout.setVisibility(View.GONE);
					adhocDialogBuilder.show();
				}
			} catch (Exception e) {

			} finally {

				// The builder is dropped after each run and rebuilt by the next call to
				// prepareAdhocDialog.
				adhocDialogBuilder = null;
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {

			// Passing the task makes the progress dialog cancellable, which triggers onCancelled.
			TransportUtils.showCancellableProgress(appContext, "",
					appContext.getString(R.string.Loading), this);
		}
	}

	private void prepareAdhocDialog() {

		try {
			adhocDialogBuilder = new AlertDialog.Builder(appContext);
			adhocDialogBuilder.setTitle(R.string.generalTitle);

			// Text from TextLibPreferences overrides the bundled string when it holds the key.
			adhocDialogBuilder
					.setMessage(
							TextLibPreferences.getInstance(appContext)
									.contains("A_NO_RECENT_ADHOC") ? TextLibPreferences
									.getInstance(appContext).getText(
											"A_NO_RECENT_ADHOC")
									: appContext
											.getString(R.string.A_NO_RECENT_ADHOC));
			adhocDialogBuilder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Removing the extra stops onResume from showing the dialog again.
							getIntent().removeExtra("adhoc");
							dialog.dismiss();
						}
					});
		} catch (Throwable t) {
		} finally {
			// Runs in finally, so the ticker is cleared and hidden on every call, even when
			// building the dialog fails.
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							try{
								floodMessageView.setText1("");
								floodLayout.setVisibility(View.GONE);
							}
							catch(Throwable t)
							{
								
							}
						}
					});
					
				};

			}.start();
		}
	}

	private void checkForceUpdate() {
		// Runs only when the URL passes isHttpUrl and no force-update dialog exists yet. The
		// dialog is never cleared, so it appears at most once per activity instance.
		if (isHttpUrl(Stats.status.minimum_mtm_support.android_url)
				&& forceUpdateDialog == null)
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... urls) {
					String url = Stats.status.minimum_mtm_support.android_url;
					return fetchText(url);
				}

				@Override
				protected void onPostExecute(String page) {

					// Results of null or a single character are treated as no page.
					if (page != null && page.length() > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mtmHomeActivity.this);
						builder.setView(R.layout.force_update_dialog);
						// Not cancellable, so back does not close the dialog.
						builder.setCancelable(false);
						forceUpdateDialog = builder.show();
						WebView webView = (WebView) forceUpdateDialog
								.findViewById(R.id.webView);
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebChromeClient(new WebChromeClient());
						webView.loadData(page, "text/html", "UTF-8");
					}
				}
			}.execute();
	}

	private void checkAnnouncement() {

		// Shown only when the URL is usable, the announcement has not been shown yet, and the
		// device release is below the minimum. For example, release "4.4.2" against minimum "5.0"
		// compares to -1 and proceeds.
		if (isHttpUrl(Stats.status.announcement.android_url)
				&& !announcementShown
				&& compareVersions(Build.VERSION.RELEASE,
						Stats.status.minimum_os_support.android_version) < 0) {
			final SharedPreferences preferences = getSharedPreferences(
					"ImportantAnnouncement", MODE_PRIVATE);
			// A stored "don't show again" choice suppresses the announcement for good.
			if (!preferences.getBoolean(ANNOUNCEMENT_KEY, false)) {
				// The device release is appended as a query parameter, so the server can tailor
				// the page.
				final String url = Stats.status.announcement.android_url
						+ "?android=" + Build.VERSION.RELEASE;
				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... urls) {
						return fetchText(url);
					}

					@Override
					protected void onPostExecute(String page) {
						if (page != null && page.length() > 1) {

							// Closes any earlier announcement dialog before opening a new one.
							if (updateDialog != null)
								updateDialog.dismiss();

							AlertDialog.Builder builder = new AlertDialog.Builder(
									mtmHomeActivity.this);
							builder.setView(R.layout.update_dialog);
							builder.setCancelable(false);
							updateDialog = builder.show();

							WebView webView = (WebView) updateDialog
									.findViewById(R.id.webView);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setWebChromeClient(new WebChromeClient());
							// The fetched HTML is shown with the URL as base, so relative links
							// resolve against it.
							webView.loadDataWithBaseURL(url, page,
									"text/html", "UTF-8", null);

							View close_button = updateDialog
									.findViewById(R.id.close);
							close_button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (updateDialog != null) {
										updateDialog.dismiss();
										updateDialog = null;
									}
								}
							});

							CheckBox dontshowAgain = (CheckBox) updateDialog
									.findViewById(R.id.checkBox);
							dontshowAgain
									.setOnCheckedChangeListener(new OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											// The checkbox writes its state immediately, so
											// unchecking it turns the announcement back on.
											preferences
													.edit()
													.putBoolean(
															ANNOUNCEMENT_KEY,
															isChecked).apply();
										}
									});
							// Close the announcement automatically after 30 seconds
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (updateDialog != null) {
										updateDialog.dismiss();
										updateDialog = null;
									}

								}
							}, 30000);
							// Then requests the page itself, which replaces the preloaded HTML
							// when it arrives.
							webView.loadUrl(url);
							// Set only after a page was shown, so a failed fetch allows another
							// try.
							announcementShown = true;
						}
					}
				}.execute();
			}
		}
	}

	private boolean isHttpUrl(String url) {
		return url != null && url.length() > 11
				&& url.startsWith("http");
	}

	private String fetchText(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new

			URL(url).openConnection();

			// With doOutput set, HttpURLConnection sends the request as POST with an empty chunked
			// body.
			connection.setDoOutput(true);
			connection.setChunkedStreamingMode(0);
			connection.connect();

			int responseCode = connection.getResponseCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			StringBuilder buffer = new StringBuilder();
			// Lines are joined without line breaks. A 2xx response other than 200 yields an empty
			// string; an error status makes getInputStream throw, so null is returned.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			}
			reader.close();

			return buffer.toString();
		} catch (Exception e) {
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	private void requestPhonePermission() {
		// If granted, the push token is registered. If not, the system prompt is shown with code
		// 2, or the rationale dialog when the system says one is due.
		if (PermissionChecker.checkPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
				PermissionCompat
						.requestPermissionsCompat(
								this,
								new String[] { Manifest.permission.READ_PHONE_STATE },
								2);
			else
				showPermissionRationale(shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE));
		} else
			registerPushToken();
	}

	private void showPermissionRationale(final boolean canRequestAgain) {
		new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.phone_perm_rationale))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks again while the system still allows it; otherwise opens this app's
						// details page in settings.
						if (canRequestAgain)
							PermissionCompat
									.requestPermissionsCompat(
											mtmHomeActivity.this,
											new String[] { Manifest.permission.READ_PHONE_STATE },
											2);
						else {
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package",
									getPackageName(), null));
							startActivity(intent);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the rationale closes the home screen.
						finish();
					}
				}).create().show();
	}

	private void registerPushToken() {
		// Runs off the main thread. An empty registration id starts a new registration with the
		// sender id; otherwise the update service runs when registration or push is off. Any
		// exception is swallowed.
		new Thread() {
			public void run() {
				try {
					AppPreferences pref = AppPreferences
							.getInstance(appContext);
					if (pref.getRegistrationId().isEmpty())
						com.google.android.c2dm.C2DMessaging.register(
								appContext,
								appContext.getString(R.string.sender_id));
					else if (!pref.isPushRegistered() || !pref.isPushEnabled())
						TransportUtils.startC2dmUpdateService(appContext);
				} catch (Exception e) {
				}
			};
		}.start();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {

	    PackageManager pm = context.getPackageManager();

	    try {

	        // Lookup succeeds only for installed packages; NameNotFoundException means the package
	        // is absent.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

	        return true;

	    } catch (PackageManager.NameNotFoundException e) {

	        return false;

	    }

	}
}
