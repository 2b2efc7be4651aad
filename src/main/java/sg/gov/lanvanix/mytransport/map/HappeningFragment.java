/*
 * Shows happenings in two tabs, events and promotions, either as a full list or as a list near the
 * device's location, and passes each loaded set to MapInfo. onCreateView looks up the views and
 * tabs and then picks a start path. With no network it shows a dialog. With location off it loads
 * the full list. With cached coordinates it loads using nearbyEnabled. Otherwise it starts
 * location updates, and the load begins in onLocationChanged. Every load goes through
 * loadHappenings, which runs a HappeningLoadTask. That task reads SoapCaching or calls the web
 * service, builds list items and publishes to MapInfo before onPostExecute binds the adapter. The
 * static fields nearbyEnabled, latitude and longitude are shared by every instance, and
 * coordinates of (0, 0) mean "load all".
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.GdThumbnailItem;
import sg.gov.lanvanix.mytransport.listitem.ThumbnailTextItem;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.HappeningEvent;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The only constructor that sets config, webService and the initial tab takes arguments. If the
 * system recreates this fragment through the no-argument constructor, config stays null,
 * initialTabIndex stays 0 and onCreateView builds a default webService.
 */
@SuppressLint("ValidFragment")
public class HappeningFragment extends Fragment implements LocationUpdateListener {

    /**
     * Tab to open first. onCreateView treats 1 as promotions and any other value as events, and
     * setupTabs turns -1 into 0.
     */
    private int initialTabIndex;
    private TabHost tabHost;
    private TabHost.TabSpec tabSpec;
    private View rootView;
    private LocationService locationTracker;
    /**
     * Tag of the tab last passed to loadHappenings. HappeningLoadTask reads it to choose a cache
     * key, and the item click listener reads it to choose the detail screen.
     */
    private String currentTab;
    /**
     * Set to this fragment in onCreateView and cleared in onDestroyView, so location updates
     * started after the view is gone have no listener.
     */
    private LocationUpdateListener locationListener;

    private ListView happeningList;
    private List<Item> items;
    private ImageButton refreshButton;
    private ImageButton lbsButton;
    private View refreshSeparator;
    private View lbsSeparator;
    private ImageButton tutorialButton;
    private View tutorialSeparator;

    /**
     * Array from the last load, in the same order as the list rows, so a clicked row's position
     * indexes straight into it.
     */
    private HappeningEvent[] happenings;
    private int thumbWidth, thumbHeight;
    private ItemAdapter adapter;
    private Context context;
    /**
     * Tab tag to load once a location fix arrives in onLocationChanged. It is also used as the
     * first tab loaded by onCreateView.
     */
    private String pendingTab;
    /**
     * Holds the SoapCaching key during a load, then is overwritten with the display title that
     * appears after "All " or "Nearby " in MapInfo labels.
     */
    private String cacheKey;

    private HappeningLoadTask loadTask;

    private DatabaseHelper config;
    private TransportApiClient webService;

    /**
     * Lets loadHappenings open its progress dialog only on the first load while location is off.
     * lbsClickListener clears it before loading to suppress that dialog.
     */
    private boolean firstLoad = true;
    /**
     * Static, so nearby mode survives view destruction and new instances. The latitude and
     * longitude below are reset to 0 in findViews and onDestroyView.
     */
    private static boolean nearbyEnabled = false;

    /**
     * A value of 0 for both latitude and longitude means there is no fix. The tab listener needs
     * both to be non-zero before it loads nearby results.
     */
    private static double latitude = 0;

    private static double longitude = 0;

    /**
     * Stops tutorialClickListener from starting a second overlay while one is shown. It is cleared
     * when the overlay hides or fails.
     */
    private boolean showcaseActive = false;
    /**
     * The host activity, cast in onAttach. It receives the detail tag and the selected
     * HappeningEvent when a row is clicked.
     */
    ItemActionCallback navigator;

    public HappeningFragment() {
        super();
    }

    /**
     * Keeps the database helper, the web client and the start tab for onCreateView. A null
     * webService is replaced with a default client there.
     */
    public HappeningFragment(Object context, int initialTabIndex, DatabaseHelper config,
            TransportApiClient webService) {
        this.config = config;
        this.webService = webService;
        this.initialTabIndex = initialTabIndex;
    }

    /**
     * Inflates R.layout.tab with no parent and puts the title in its tabText view, giving a custom
     * tab indicator.
     */
    private View createTabIndicator(Context context, String title) {
        View tabview = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView tv = (TextView) tabview.findViewById(R.id.tabText);

        tv.setText(title);

        return tabview;
    }

    /**
     * The content id must be a view inside the TabHost layout. The spec is also kept in the
     * tabSpec field.
     */
    private TabHost.TabSpec createTabSpec(String tag, int tabTitleResource, int tabContentResource) {

        tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(createTabIndicator(context, getResources().getString(tabTitleResource)));
        tabSpec.setContent(tabContentResource);

        return tabSpec;
    }

    /**
     * Records tag as currentTab and then, if a network is available, clears MapInfo for that tag
     * and starts a fresh load. The coordinates pass unchanged to the task, where 0.0 for both
     * means the full list and anything else means the nearby list.
     */
    private void loadHappenings(final String tag, final Double latitude, final Double longitude) {
        currentTab = tag;
        if (!NetworkUtils.isNetworkAvailable(context))
            NetworkUtils.showNoNetworkDialog(context);
        else {
            if (adapter != null) {
                adapter = new ItemAdapter(context);
                happeningList.setAdapter(adapter);
            }
            MapInfo.getMyMapInfo().setInfo(tag, null, null);
            if (!LocationHelper.isLocationEnabled(context) && firstLoad) {
                TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                firstLoad = false;
            }

            // An AsyncTask instance can execute only once, so every load creates a new one.
            loadTask = new HappeningLoadTask();
            loadTask.execute(latitude, longitude);
        }
    }

    /**
     * setup() must run before addTab because the TabHost is found by id rather than hosted by a
     * TabActivity. The tag strings are the same values compared against currentTab elsewhere.
     */
    private void setupTabs() {
        tabHost.setup();
        tabHost.addTab(createTabSpec("happeningsEventFragment", R.string.happening_event, R.id.tab_1));
        tabHost.addTab(createTabSpec("happeningsPromotionFragment", R.string.happening_promotion, R.id.tab_2));

        if (initialTabIndex == -1)
            initialTabIndex = 0;

        // This runs before onResume registers tabChangeListener, so selecting the first tab here
        // starts no load; onCreateView loads pendingTab itself.
        tabHost.setCurrentTab(initialTabIndex);
    }

    /**
     * Called from onResume and undone by unregisterListeners in onStop and onDestroyView, so the
     * shared toolbar buttons stop calling into this fragment while it is stopped.
     */
    private void registerListeners() {
        tabHost.setOnTabChangedListener(tabChangeListener);

        happeningList.setOnItemClickListener(itemClickListener);

        refreshButton.setOnClickListener(refreshClickListener);

        lbsButton.setOnClickListener(lbsClickListener);

        tutorialButton.setOnClickListener(tutorialClickListener);

    }

    private void unregisterListeners() {
        tabHost.setOnTabChangedListener(null);

        happeningList.setOnItemClickListener(null);

        refreshButton.setOnClickListener(null);

        lbsButton.setOnClickListener(null);

        tutorialButton.setOnClickListener(null);
    }

    /**
     * The list and TabHost come from this fragment's layout, but the refresh, LBS and tutorial
     * buttons and their separators come from the activity layout. That requires getActivity() to
     * be non-null, which holds when this is called from onCreateView. The tutorial button shows
     * only while a network is connected.
     */
    private void findViews() {
        happeningList = (ListView) rootView.findViewById(R.id.happening_display_list);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);

        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

        tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
        tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);

        if (TransportUtils.isNetworkConnected(context)) {
            setTutorialVisible(true);
        } else {
            setTutorialVisible(false);
        }

        // Always reset location
        latitude = 0;
        longitude = 0;

    }

    /**
     * Places a tutorial overlay on the list's first row and disables back navigation in the
     * container activity until the overlay hides. If the list has no first child, calling post on
     * the null from getChildAt(0) throws and the catch restores back navigation and the flag.
     */
    private void showShowcase() {
        showcaseActive = true;
        try {
            ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
            options.noButton = true;

            MTCContainerActivity.backEnabled = false;

            final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(
                    happeningList.getChildAt(0),
                    getActivity(),
                    "",
                    getResources().getString(R.string.happening_info),
                    options);

            // Posting to the row defers the gesture animation until that view has been processed
            // by its message queue. The OK button appears only when the animation ends, because
            // noButton hid the default one.
            happeningList.getChildAt(0).post(new Runnable() {

                @Override
                public void run() {
                    showcaseView.animateGesture(-300, 300, 0, 0, new AnimationUtils.AnimationEndListener() {

                        @Override
                        public void onAnimationEnd() {
                            showcaseView.showOkButton();
                        }

                    });
                }
            });

            showcaseView.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    // Hiding the overlay is the normal way out, and it undoes both changes made at
                    // the start of showShowcase.
                    MTCContainerActivity.backEnabled = true;
                    showcaseActive = false;
                }
            });
        } catch (Throwable e) {
            MTCContainerActivity.backEnabled = true;
            showcaseActive = false;
        }

    }

    /**
     * Ignores taps while an overlay is active. Any error while starting the delay task is
     * swallowed.
     */
    View.OnClickListener tutorialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                if (!showcaseActive) {
                    new ShowcaseDelayTask().execute();

                }
            } catch (Throwable e) {

            }

        }
    };

    /**
     * Waits 200 ms on a background thread and then calls showShowcase on the main thread.
     * onPreExecute disables back navigation so it is already off during the wait. onPostExecute
     * hands off to onDelayFinished, which calls the base onPostExecute before showing the overlay.
     */
    class ShowcaseDelayTask extends AsyncTask<Void, Void, Void> {
        protected Void waitBeforeShowcase(Void... param) {
            try {
                // An interrupt only ends the wait early, and the overlay still follows.
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
            return null;
        }

        protected void onDelayFinished(Void result) {
            super.onPostExecute(result);
            showShowcase();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return waitBeforeShowcase(params);
        }

        protected void onPostExecute(Void result) {
            onDelayFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MTCContainerActivity.backEnabled = false;
        }
    }

    /**
     * Switches the button and its separator together. GONE also removes their space from the
     * toolbar layout.
     */
    public void setTutorialVisible(boolean isVisible) {
        if (isVisible) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialSeparator.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialSeparator.setVisibility(View.GONE);
        }

    }

    public void setRefreshVisible(boolean isVisible) {
        if (isVisible) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
            refreshSeparator.setVisibility(View.GONE);
        }

    }

    public void setLbsVisible(boolean isVisible) {
        if (isVisible) {
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.GONE);
            lbsSeparator.setVisibility(View.GONE);
        }

    }

    /**
     * The host activity must implement ItemActionCallback. Otherwise a new ClassCastException is
     * thrown carrying the activity's string form followed by the implementListener resource text.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            navigator = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + super.getString(R.string.implementListener));
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.happening_display, container, false);

        context = inflater.getContext();
        // A fragment built with the no-argument constructor has no client, so one is built here
        // with fixed endpoint settings.
        if (webService == null)
            webService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
                    "http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);

        findViews();
        setupTabs();

        if (initialTabIndex == 1) {
            pendingTab = "happeningsPromotionFragment";
        } else {
            pendingTab = "happeningsEventFragment";
        }

        locationListener = this;

        MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", null, null);
        // Picks a start path. For example, with a network but location services off, pendingTab
        // loads with (0, 0), which gives the full list.
        if (!NetworkUtils.isNetworkAvailable(context))
            NetworkUtils.showNoNetworkDialog(context);
        else if (!LocationHelper.isLocationEnabled(context))
            loadHappenings(pendingTab, new Double(0), new Double(0));

        else {
            loadTask = new HappeningLoadTask();

            // Coordinates cached by an earlier onLocationChanged are restored into the static
            // fields. nearbyEnabled then decides whether they are used or whether the full list
            // loads.
            if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("happeningLBSCached")) {

                Double[] lbs = (Double[]) SoapCaching.getSoapCaching(context).getFromCache("happeningLBSCached");
                latitude = lbs[0];
                longitude = lbs[1];
                if (nearbyEnabled) {
                    lbsButton.setImageResource(R.drawable.lbs_activated);
                    loadHappenings(pendingTab, new Double(latitude), new Double(longitude));
                } else {
                    lbsButton.setImageResource(R.drawable.lbs);
                    loadHappenings(pendingTab, new Double(0), new Double(0));
                }
            } else {
                // With no cached fix, the progress dialog stays up while location updates start.
                // onLocationChanged then loads pendingTab.
                TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                locationTracker = LocationService.startUpdates(context, locationListener);
            }
        }

        return rootView;
    }

    /**
     * Stops location updates, detaches the listener, hides the tutorial button and drops view and
     * data references, then resets the shared coordinates. nearbyEnabled is kept, so nearby mode
     * still applies to the next view.
     */
    @Override
    public void onDestroyView() {
        if (locationTracker != null) {
            locationTracker.stop();
            locationTracker = null;
        }

        locationListener = null;

        super.onDestroyView();
        setTutorialVisible(false);
        unregisterListeners();

        // Recycling
        happeningList = null;
        items = null;
        lbsButton = null;
        refreshButton = null;
        config = null;
        happenings = null;
        adapter = null;
        tabHost = null;
        latitude = 0;
        longitude = 0;

        // Recycling views
        TransportUtils.recycleView(rootView);
    }

    /**
     * When the fragment becomes visible again, it looks up the activity's toolbar views once more,
     * shows the LBS and refresh buttons and rebinds their click listeners. It then sets the LBS
     * icon from nearbyEnabled and republishes the current happenings to MapInfo with an "All" or
     * "Nearby" label. When hidden, it only hides the tutorial button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
            lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

            refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
            refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);

            tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);

            lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

            setLbsVisible(true);
            setRefreshVisible(true);

            if (TransportUtils.isNetworkConnected(context)) {
                setTutorialVisible(true);
            } else {
                setTutorialVisible(false);
            }

            refreshButton.setOnClickListener(refreshClickListener);
            tutorialButton.setOnClickListener(tutorialClickListener);
            lbsButton.setOnClickListener(lbsClickListener);

            lbsButton.setImageResource(nearbyEnabled ? R.drawable.lbs_activated : R.drawable.lbs);

            try {
                if (!nearbyEnabled)
                    MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", happenings, "All " + cacheKey);
                else
                    MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", happenings, "Nearby " + cacheKey);

            } catch (Throwable e) {
            }
        } else {
            setTutorialVisible(false);
        }
        // Runs on both show and hide, so MapInfo always reflects the current nearby mode.
        MapInfo.getMyMapInfo().setNearbyTag(nearbyEnabled);
    }

    /**
     * Stops updates after the first fix and turns nearby mode on. It stores the coordinates in the
     * static fields and in the cache under "happeningLBSCached", so the next onCreateView can skip
     * waiting for a fix, then loads pendingTab nearby. Any error, such as a null locationTracker,
     * is swallowed.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {

            locationTracker.stop();

            lbsButton.setImageResource(R.drawable.lbs_activated);
            nearbyEnabled = true;
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Double[] coords = {latitude, longitude};
            SoapCaching.getSoapCaching(context).saveToCache("happeningLBSCached", coords);

            loadHappenings(pendingTab, new Double(latitude), new Double(longitude));
        } catch (Throwable e) {
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Listeners are registered here rather than in onCreateView so that they pair with the removal
     * in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerListeners();

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterListeners();

    }

    /** The listener for tab changes */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // In nearby mode with a known fix, for example latitude 1.5 and longitude 2.5, the new
            // tab loads nearby. If location services are off, it loads the full list. If neither
            // holds, it remembers the tab and restarts location updates so onLocationChanged can
            // load it. Outside nearby mode the full list always loads.
            if (nearbyEnabled) {
                if (latitude != 0 && longitude != 0)
                    loadHappenings(tabId, new Double(latitude), new Double(longitude));
                else if (!LocationHelper.isLocationEnabled(context))
                    loadHappenings(tabId, new Double(0), new Double(0));
                else {
                    pendingTab = tabId;
                    if (locationTracker != null)
                        locationTracker.stop();
                    locationTracker = LocationService.startUpdates(context, locationListener);
                }
            } else
                loadHappenings(tabId, new Double(0), new Double(0));

        }
    };

    /** The listener for item in ListView clicked */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Maps the event tab to the event detail tag and any other tab to the promotion detail
        // tag, then passes the row's HappeningEvent. Errors such as a position beyond the array
        // are swallowed.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                navigator.onItemAction(currentTab.equals("happeningsEventFragment") ? "happeningsEventDetailFragment" : "happeningsPromotionDetailFragment",
                        happenings[position]);
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Toggles nearby mode. Both cached lists are cleared first because HappeningLoadTask prefers a
     * cached list over the coordinates it is given, so without this the previous mode's list would
     * show again.
     */
    private View.OnClickListener lbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!TransportUtils.isNetworkConnected(context))
                    NetworkUtils.showNoNetworkDialog(context);
                else {

                    // Clear the cached event and promotion lists
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(context.getString(R.string.happening_event_key))) {
                        SoapCaching.getSoapCaching(context).removeCache(context.getString(R.string.happening_event_key));
                    }
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(context.getString(R.string.happening_promotion_key))) {
                        SoapCaching.getSoapCaching(context).removeCache(context.getString(R.string.happening_promotion_key));
                    }

                    if (!LocationHelper.isLocationEnabled(context)) {
                        lbsButton.setImageResource(R.drawable.lbs);
                        nearbyEnabled = false;

                        // Falls back to the full list after the dialog. Clearing firstLoad keeps
                        // loadHappenings from opening its own progress dialog.
                        LocationHelper.showLbsDialog(context);
                        firstLoad = false;
                        loadHappenings(currentTab, new Double(0), new Double(0));
                    } else if (nearbyEnabled) {
                        lbsButton.setImageResource(R.drawable.lbs);
                        nearbyEnabled = false;
                        loadHappenings(currentTab, new Double(0), new Double(0));
                    } else {
                        // nearbyEnabled becomes true only when onLocationChanged gets a fix. Until
                        // then the progress dialog is shown and the tab to load is kept in
                        // pendingTab.
                        pendingTab = currentTab;

                        TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                        if (locationTracker != null)
                            locationTracker.stop();
                        locationTracker = LocationService.startUpdatesMode(context, locationListener, true);
                    }
                }
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Clears the cached coordinates and only the current tab's cached list, forcing a fetch. It
     * then either gets a new fix when nearby mode and location services are both on, or reloads
     * the full list.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (!NetworkUtils.isNetworkAvailable(context))
                    NetworkUtils.showNoNetworkDialog(context);
                else {
                    TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                    // clear already cached data if it exists
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("happeningLBSCached")) {
                        SoapCaching.getSoapCaching(context).removeCache("happeningLBSCached");
                    }

                    // Written with the literal first, so a null currentTab picks the event key
                    // instead of throwing. For example, "happeningsPromotionFragment" selects the
                    // promotion key.
                    String listKey = "happeningsPromotionFragment".equals(currentTab) ? context.getString(R.string.happening_promotion_key)
                            : context.getString(R.string.happening_event_key);
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(listKey)) {
                        SoapCaching.getSoapCaching(context).removeCache(listKey);
                    }
                    pendingTab = currentTab;

                    if (nearbyEnabled && LocationHelper.isLocationEnabled(context)) {
                        if (locationTracker != null)
                            locationTracker.stop();
                        locationTracker = LocationService.startUpdatesMode(context, locationListener, true);
                    } else {
                        loadHappenings(pendingTab, new Double(0), new Double(0));
                    }

                    if (TransportUtils.isNetworkConnected(context)) {
                        setTutorialVisible(true);
                    } else {
                        setTutorialVisible(false);
                    }
                }
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Takes the coordinates as two Doubles, latitude first and longitude second. doInBackground
     * fills the happenings, items and cacheKey fields, and onPostExecute binds them to the list on
     * the main thread.
     */
    class HappeningLoadTask extends AsyncTask<Object, Object, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Object... param) {
            try {

                cacheKey = currentTab.equals("happeningsEventFragment") ? context.getString(R.string.happening_event_key) : context
                        .getString(R.string.happening_promotion_key);

                // A cached list is used whatever coordinates were passed, so callers clear the
                // relevant keys when the mode changes or a refresh is needed.
                if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(cacheKey)) {
                    happenings = (HappeningEvent[]) SoapCaching.getSoapCaching(context).getFromCache(cacheKey);
                } else {

                    // Double 0 prints as "0.0", so this string test matches the (0, 0) "all"
                    // request. For example, -0.0 prints "-0.0" and would take the nearby branch.
                    if (param[1].toString().equals("0.0") && param[0].toString().equals("0.0")) {
                        happenings = webService.getHappeningEvents(cacheKey);

                        if (currentTab.equals("happeningsEventFragment")) {
                            AnalyticsTracker.trackScreenView(getActivity(), "Happening_all_events_list");
                        } else {
                            AnalyticsTracker.trackScreenView(getActivity(), "Happening_all_promotions_list");
                        }

                    } else {
                        happenings = webService.getHappeningEventsNearby(Double.parseDouble(param[1].toString()),
                                Double.parseDouble(param[0].toString()), new Double("2.13123113E9"), cacheKey);

                        if (currentTab.equals("happeningsEventFragment")) {
                            AnalyticsTracker.trackScreenView(getActivity(), "Happening_all_events_nearby");
                        } else {
                            AnalyticsTracker.trackScreenView(getActivity(), "Happening_all_Promotions_nearby");
                        }
                    }

                    // Caches the fetched list under the tab's key, so later switches back to this
                    // tab skip the web service until the key is cleared.
                    SoapCaching.getSoapCaching(context).saveToCache(cacheKey, happenings);
                }

                SoapCaching.getSoapCaching(context).removeCache("happeningservice");

                items = new ArrayList<Item>();
                boolean all = false;

                // A single element with an empty id is shown as a message: its extra message
                // becomes the only row and MapInfo is cleared.
                if (happenings.length == 1 && TextUtils.isEmpty(happenings[0].getHappeningId())) {
                    DescriptionItem descriptionItem = new DescriptionItem(
                            happenings[0].getExtraMessage());

                    items.add(descriptionItem);

                    MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", null, null);
                } else {
                    // Each dimension is multiplied by display density and rounded. For example, a
                    // 60 px height at density 2.0 becomes (int)(120 + 0.5) = 120.
                    thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.mtcThumbnailItem_width);
                    thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.mtcThumbnailItem_height);

                    final float scale = context.getResources().getDisplayMetrics().density;
                    thumbHeight = (int) (thumbHeight * scale + 0.5f);
                    thumbWidth = (int) (thumbWidth * scale + 0.5f);

                    // The same zero test chooses the row type. The full list uses title-and-image
                    // rows, while the nearby list adds the formatted distance to the nearest
                    // location in parentheses.
                    if (param[1].toString().equals("0.0") && param[0].toString().equals("0.0")) {
                        all = true;

                        for (HappeningEvent happening : happenings) {
                            ThumbnailTextItem item = new ThumbnailTextItem(
                                    happening.getTitle(),
                                    R.drawable.loading2,
                                    happening.getImageUrl(),
                                    thumbWidth,
                                    thumbHeight);

                            items.add(item);
                        }
                    } else {

                        for (HappeningEvent happening : happenings) {
                            GdThumbnailItem item = new GdThumbnailItem(
                                    happening.getTitle(),
                                    "("
                                            + TransportUtils.formatDistance(happening.getDistanceToNearestLocation().toString())
                                            + ")",
                                    R.drawable.loading2,
                                    happening.getImageUrl(),
                                    thumbWidth,
                                    thumbHeight);

                            items.add(item);
                        }
                        all = false;
                    }

                    // From here cacheKey holds the tab's display title, and MapInfo gets it with
                    // an "All " or "Nearby " prefix.
                    cacheKey = currentTab.equals("happeningsEventFragment") ? context.getString(R.string.happening_event) : context
                            .getString(R.string.happening_promotion);

                    if (!all) {
                        MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", happenings, "Nearby " + cacheKey);
                    } else {
                        MapInfo.getMyMapInfo().setInfo("happeningsEventFragment", happenings, "All " + cacheKey);
                    }
                }

            } catch (Throwable e) {
                // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a
                // failed load shows the error toast and leaves the previous adapter in place.
                this.cancel(true);
            }
            return null;
        }

        /**
         * Replaces the adapter with one over the new items. The progress dialog is dismissed in
         * finally even if binding fails.
         */
        @Override
        protected void onPostExecute(Void param) {
            try {
                if (adapter != null)
                    adapter.clear();

                adapter = new ItemAdapter(context, items);
                happeningList.setAdapter(adapter);

                // The pending flag is cleared before the tutorial starts, so the tutorial runs
                // automatically only after the first successful load.
                if (AppPreferences.getInstance(getActivity().getApplicationContext()).isHappeningTutorialPending()) {
                    AppPreferences.getInstance(getActivity().getApplicationContext()).setHappeningTutorialPending(false);
                    new ShowcaseDelayTask().execute();
                }
            } catch (Exception ex) {
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        /**
         * Shows the generic error toast and dismisses the progress dialog that loadHappenings or a
         * click handler opened.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {
                TransportUtils.showToastText(
                        context,
                        "I_GEN_ERR",
                        Toast.LENGTH_SHORT);

                TransportUtils.dismissProgress();
            } catch (Throwable e) {
            }
        }
    }

}
