/*
 * Shows ERP gantries in two tabs, expressways and arterial roads, either as a full list or sorted
 * by distance from the device in nearby mode. onCreateView binds the views, sets up the tabs,
 * picks currentTag and calls refreshList. refreshList decides the mode, then either runs
 * LoadErpGantriesTask directly or requests a location whose callback, onLocationChanged, starts
 * the task. The task reads the per-tab cache or calls the service, fills displayedErps and items
 * off the UI thread, publishes titles and gantries to MapInfo, and onPostExecute installs a new
 * adapter. Row clicks put the chosen gantry into MapInfo and pass it to the host through
 * ItemActionCallback.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The lint suppression allows the non-default constructor; a fragment recreated by the framework
 * goes through the empty one, so initialTab is 0 and soapClient is built in onCreateView.
 */
@SuppressLint("ValidFragment")
public class ErpGantriesFragment extends Fragment implements LocationUpdateListener {

    /**
     * When true, rows are sorted by distance and show it as a subtitle; onCreateView and
     * onDestroyView both reset it to true.
     */
    private boolean nearbyMode = false;

    private LocationService locationUpdater;
    private LocationUpdateListener locationCallback;
    /**
     * Set on the first refreshList so the permission and settings check that picks the mode runs
     * once per instance.
     */
    private boolean locationInitialized;
    private Context context;
    private ListView erpListView;
    /**
     * The task most recently created; it is also handed to the progress dialog.
     */
    private AsyncTask<?, ?, ?> loadTask;
    /**
     * Row positions match indexes in this list, because items are built from it in the same order;
     * itemClickListener relies on that.
     */
    private List<ErpGantry> displayedErps;
    private View rootView;
    /**
     * Tab tag of the last load that completed, passed to the host together with a clicked gantry.
     */
    private String loadedTag;
    ItemActionCallback fragmentListener;
    private ItemAdapter adapter;
    private DatabaseHelper soapCallback;
    private TabHost.TabSpec tabSpec;
    private List<ErpGantry> expresswayList, arterialRoadList;
    private TabHost tabHost;
    private int initialTab;
    /**
     * One-element array used only to hand a clicked gantry to MapInfo, then cleared.
     */
    private ErpGantry[] selectedErp;
    private List<Item> items;
    private String currentTag;
    /**
     * Once the location button has been tapped, refreshList stops deriving nearbyMode from whether
     * currentLocation is set.
     */
    private boolean lbsClicked = false;

    private TransportApiClient soapClient;

    private ImageButton refreshButton;
    private ImageButton lbsButton;
    private View lbsSeparator;
    private ImageButton tutorialButton;
    private View tutorialSeparator;
    private View refreshSeparator;
    /**
     * Null until the first fix reaches onLocationChanged; the comparator and both sorting methods
     * read it.
     */
    private Location currentLocation;

    /**
     * Raw results per road type, taken from the cache or the service.
     */
    private ErpGantry[] expresswayErps, arterialRoadErps;


    /**
     * Listens for local "PERMISSION_EVENT" broadcasts between registration in onCreateView and
     * unregistration in onDestroyView; a missing result extra reads as false.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean eventSuccessful = intent.getBooleanExtra("PERMISSION_EVENT_RESULT", false);
            if (!eventSuccessful) {

            }
        }
    };

    /**
     * Used when the framework recreates the fragment, leaving initialTab at 0 (expressways) and
     * the service client null.
     */
    public ErpGantriesFragment() {
        // Required empty public constructor
    }

    /**
     * tabNum picks the first tab: -1 or 0 for expressways, 1 for arterial roads; a null client is
     * replaced in onCreateView.
     */
    public ErpGantriesFragment(Object mapFragment, int tabNum, DatabaseHelper soapCallback, TransportApiClient soapClient) {
        initialTab = tabNum;
        this.soapCallback = soapCallback;
        this.soapClient = soapClient;
    }

    /**
     * tab indicator
     */
    private View createTabIndicator(Context context, String title) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because setIndicator hands the view to the tab widget, which
        // attaches it.
        View tabIndicator = inflater.inflate(R.layout.tab, null);
        TextView tabText = (TextView) tabIndicator.findViewById(R.id.tabText);
        tabText.setText(title);
        return tabIndicator;
    }

    /**
     * new tab spec
     */
    private TabHost.TabSpec newTabSpec(String tag, int stringId, int id) {
        // The spec is also kept in a field, which onDestroyView clears; the content id names a
        // view inside the tab host layout.
        tabSpec = this.tabHost.newTabSpec(tag);
        tabSpec.setIndicator(createTabIndicator(context, getResources().getString(stringId)));
        tabSpec.setContent(id);
        return tabSpec;
    }

    // compares two erp gantries by their distance from the current location
    Comparator<ErpGantry> distanceComparator = new Comparator<ErpGantry>() {
        // distanceBetween writes metres into element 0; the difference is cast to int, so 1200.7 m
        // against 350.2 m gives 850 and the first gantry sorts after. Gaps under one metre give 0,
        // and since Collections.sort is stable those gantries keep their order. A null
        // currentLocation throws here.
        public int compare(ErpGantry erpGantry1, ErpGantry erpGantry2) {
            float[] results1 = new float[1];
            float[] results2 = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), erpGantry1.getLatitude(), erpGantry1.getLongitude(), results1);
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), erpGantry2.getLatitude(), erpGantry2.getLongitude(), results2);
            return (int) (results1[0] - results2[0]);
        }
    };

    /**
     * sort array of erp gantries by distance ascending
     */
    private List<ErpGantry> sortByDistance(List<ErpGantry> erps) {

        // Sorting a new ArrayList leaves the input, which can be an Arrays.asList view over a
        // cached array, in its original order.
        ArrayList<ErpGantry> erpsArrOfList = new ArrayList<ErpGantry>();
        for (ErpGantry erp : erps) {
            erpsArrOfList.add(erp);
        }
        Collections.sort(erpsArrOfList, distanceComparator);

        // Each distance is recomputed after the sort and stored on the gantry itself, truncated to
        // whole metres; the task later reads it through getDistance for the row subtitle.
        for (ErpGantry erp : erpsArrOfList) {

            float[] distanceResult = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), erp.getLatitude(), erp.getLongitude(), distanceResult);
            erp.setDistance((int) distanceResult[0]);
        }

        return erpsArrOfList;
    }

    /**
     * refresh the list of erp gantries
     */
    private void refreshList() {

        // Without a network only the dialog is shown; mode and list stay as they are and no task
        // starts.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
            /**
             * decide on nearby mode on the first load */
            if (!locationInitialized) {
                // Set before the checks so every later call takes the lbsClicked branch instead.
                locationInitialized = true;
                if (TransportUtils.checkLocationPermission(getActivity())) {

                    // isNearbyEnabled can show a settings dialog as a side effect, and returns
                    // false when network or location settings are off.
                    if (!isNearbyEnabled(getActivity())) {
                        lbsButton.setImageResource(R.drawable.lbs);
                        nearbyMode = false;
                    } else {
                        lbsButton.setImageResource(R.drawable.lbs_activated);
                        nearbyMode = true;
                    }
                } else {
                    String accessMsg="Please enable location permission to view near by ERPs";
                    Toast.makeText(getActivity(), accessMsg, Toast.LENGTH_SHORT).show();
                    lbsButton.setImageResource(R.drawable.lbs);
                    nearbyMode = false;
                }
            } else if (!lbsClicked) {
                if (currentLocation!=null) {
                    lbsButton.setImageResource(R.drawable.lbs_activated);
                    nearbyMode = true;
                }
                else if (currentLocation==null) {
                    lbsButton.setImageResource(R.drawable.lbs);
                    nearbyMode = false;
                }
            }

            // Only once a previous load has installed an adapter is it swapped for an empty one,
            // so the old tab's rows disappear while the new load runs.
            if(adapter!=null) {
                adapter = new ItemAdapter(context);
                erpListView.setAdapter(adapter);
            }

            // In nearby mode the task created here is not executed; requestLocation leads to
            // onLocationChanged, which creates and runs its own task.
            if (nearbyMode) {
                /**
                 * update the erp gantries list*/
                loadTask = new LoadErpGantriesTask();
                TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                // false makes the non-fused path use startUpdates rather than startUpdatesMode.
                requestLocation(false);
            } else {

                if (adapter!=null) {
                    adapter.clear(); //clear adapter
                    adapter.notifyDataSetChanged();
                }
                // Clears the expressway entry in MapInfo whichever tab is current.
                MapInfo.getMyMapInfo().setInfo("erpGantriesExpresswayFragment",null,null);
                /*load all ERP gantries of the current tab*/
                loadTask = new LoadErpGantriesTask();
                TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                // Runs with no parameters; doInBackground reads currentTag and nearbyMode straight
                // from the fragment.
                loadTask.execute();
            }
        }
    }

    /**
     * setup the tabs provided in this section
     */
    private void setupTabs() {

        // A TabHost found with findViewById must be set up before tabs are added.
        tabHost.setup();
        // These tags also serve as cache keys and MapInfo keys, and currentTag is compared against
        // them.
        tabHost.addTab(newTabSpec("erpGantriesExpresswayFragment", R.string.erpgantries_expressway, R.id.tab_1));
        tabHost.addTab(newTabSpec("erpGantriesArterialRoadFragment", R.string.erpgantries_arterialroad, R.id.tab_2));

        //use the given initialTab, else default to the expressways tab
        if (initialTab == -1) {
            initialTab = 0;
        }

        // The tab listener is attached later in onResume, so this selection does not trigger
        // onTabChanged; onCreateView loads the list itself.
        tabHost.setCurrentTab(initialTab);
    }

    /**
     * sort erp gantries by distance ascending and return them as an array
     */
    private ErpGantry[] toArrayByDistance(List<ErpGantry> erps) {

        // Returns null on any failure, for example a null list or a null currentLocation throwing
        // inside the comparator.
        ErpGantry[] erpsArr = null;
        try {

            erpsArr = new ErpGantry[erps.size()];
            // Unlike sortByDistance this sorts the caller's list in place; onHiddenChanged passes
            // displayedErps.
            Collections.sort(erps, distanceComparator);

            for (ErpGantry erp : erps) {
                float[] distanceResult = new float[1];
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), erp.getLatitude(), erp.getLongitude(), distanceResult);
                erp.setDistance((int) distanceResult[0]);
            }

            // Copied after sorting, so array index 0 is the nearest gantry.
            for (int i = 0; i < erps.size(); i++) {

                erpsArr[i] = erps.get(i);
            }

        } catch (Throwable t) {
            erpsArr = null;
        }
        return erpsArr;
    }

    /**
     * load up all the graphical components
     */
    private void bindViews() {

        /**
         * retrieve the view elements in the fragment*/
        erpListView = (ListView) rootView.findViewById(R.id.erpgantries_display_list);
        // These buttons belong to the host activity's layout and are shared with other screens,
        // which is why onDestroyView restores their visibility and onHiddenChanged rebinds them.
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
        // Needs lbsButton and lbsSeparator, assigned just above.
        setLbsVisible(true);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
    }

    /**
     * bind the listeners
     */
    private void bindListeners() {

        // Called from every onResume, so the shared refresh and location buttons get this
        // fragment's listeners back after another screen has replaced them.
        tabHost.setOnTabChangedListener(tabChangeListener);
        erpListView.setOnItemClickListener(itemClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        lbsButton.setOnClickListener(lbsClickListener);
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

            // currentTag must be set before refreshList because the task uses it to pick the road
            // type, cache key and MapInfo key.
            currentTag = tabId;
            refreshList();
        }
    };

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                /**
                 * remove the cached erp gantries of the current tab */
                SoapCaching.getSoapCaching(context).removeCache(currentTag);

                // In nearby mode the reload happens only if location settings allow it; otherwise
                // the only effect is the removed cache entry.
                if (nearbyMode) {
                    if (isNearbyEnabled(context)) {
                        loadTask = new LoadErpGantriesTask();
                        TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
                        requestLocation(true);
                    }
                } else {

                    // refreshList then creates its own task and progress before loading.
                    loadTask = new LoadErpGantriesTask();
                    TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
                    refreshList();
                }

            } catch (Throwable t) {
            }

        }

    };

    View.OnClickListener lbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Set before the checks, so even a tap that fails stops refreshList from deriving the
            // mode from currentLocation.
            lbsClicked = true;
            try {
                if (TransportUtils.isNetworkConnected(context)) {
                    if (TransportUtils.checkLocationPermission(getActivity())) {
                        // Toggles: off tries to turn nearby on, on turns it off.
                        if (!nearbyMode) {

                            // When settings block location, isNearbyEnabled has already shown its
                            // dialog; the mode stays off and the icon is unchanged.
                            if (!nearbyMode && !isNearbyEnabled(context)) {

                                /**
                                 * we want to enable lbs but lbs is disabled */
                                nearbyMode = false;
                            } else {
                                // The progress is given whatever task was created last.
                                TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);

                                /**
                                 * enabling lbs means getting the current location, then getting the nearest erp gantries*/
                                requestLocation(true);
                            }
                        } else {

                            // Turning nearby off: with lbsClicked set, refreshList keeps the mode
                            // off and reloads the full list for the tab.
                            lbsButton.setImageResource(R.drawable.lbs);
                            nearbyMode = false;

                            refreshList(); /*change the erp gantries back to full listing*/
                        }
                    } else {
                        // Without location permission nearby is forced off and the full list is
                        // reloaded.
                        lbsButton.setImageResource(R.drawable.lbs);
                        nearbyMode = false;
                        refreshList();
                    }
                } else {
                    NetworkUtils.showNoNetworkDialog(context);
                }

            } catch (Throwable t) {
            }

        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
            try {
                // An empty list ignores the click; otherwise position indexes displayedErps
                // because the rows were built from it.
                if (displayedErps.size() > 0) {
                    /*
                     * Store the selected erp gantry into mapinfo*/

                    selectedErp = new ErpGantry[1];
                    selectedErp[0] = displayedErps.get(position);

                    /**
                     * store selected one into map info for map fragment*/
                    if (currentTag.equalsIgnoreCase("erpGantriesExpresswayFragment")) {
                        // The MapInfo key follows the current tab and the gantry's name is used as
                        // the title.
                        MapInfo.getMyMapInfo().setInfo("erpGantriesExpresswayFragment", selectedErp, displayedErps.get(position).getName());
                    } else {
                        MapInfo.getMyMapInfo().setInfo("erpGantriesArterialRoadFragment", selectedErp, displayedErps.get(position).getName());
                    }

                    // MapInfo keeps the array reference; only this field is cleared.
                    selectedErp = null;

                    // The host receives the tag of the last completed load together with the
                    // gantry.
                    fragmentListener.putValue(loadedTag, displayedErps.get(position));
                }
            } catch (Throwable t) {
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so we can send events to it
            fragmentListener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a default client with fixed settings when none was supplied, as after the empty
        // constructor.
        if (soapClient == null) {
            soapClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, "http://ws.mobile.transit.example/", "YOUR_APP_ID", "v2.0", true);
        }

        rootView = inflater.inflate(R.layout.fragment_erpgantries, container, false);

        // This context is used everywhere afterwards, including inside the background task.
        context = inflater.getContext();
        // Kept so the same listener instance can be removed from the fused helper in
        // onDestroyView.
        locationCallback = this;

        IntentFilter permissionFilter = new IntentFilter("PERMISSION_EVENT");
        // Registered on the activity's local broadcast manager; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, permissionFilter);
        /**
         * initialised the graphics components*/
        bindViews();

        if (!StringUtils.isBlank(MapInfo.getMyMapInfo().getViewid())
                && !MapInfo.getMyMapInfo().getViewid().equals("erpGantriesMapFragment")
                && !MapInfo.getMyMapInfo().getViewid().equals("erpGantriesExpresswayFragment")
                && MapInfo.getMyMapInfo().getViewid().equals("erpGantriesArterialRoadFragment")) {

        }


        /**
         * setup tabs here*/
        setupTabs();

        // Maps the tab index to its tag; any value other than -1, 0 or 1 leaves currentTag null.
        if (initialTab == -1) {
            currentTag = "erpGantriesExpresswayFragment";
        } else if (initialTab == 0) {
            currentTag = "erpGantriesExpresswayFragment";
        } else if (initialTab == 1) {
            currentTag = "erpGantriesArterialRoadFragment";
        }

        // Every new view starts in nearby mode; on the first refreshList the permission and
        // settings check may then switch it off.
        nearbyMode = true;
        refreshList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // All location sources stop first so no callback arrives after the view fields are nulled.
        LocationHelper.getLastLocationFinder(getActivity()).cancel();
        if (locationUpdater != null) {
            locationUpdater.stop();
            locationUpdater = null;
        }

        if (fusedLocationHelper != null) {
            fusedLocationHelper.removeUpdates(this.locationCallback);
            fusedLocationHelper = null;
        }

        locationCallback = null;
        super.onDestroyView();
        // Must run while lbsButton is still set, since it is nulled a few lines below.
        setLbsVisible(true);
        loadTask = null;
        erpListView = null;
        // The shared activity buttons are made visible again before the references are dropped, so
        // the next screen finds them shown.
        lbsButton.setVisibility(View.VISIBLE);
        lbsButton = null;
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton = null;
        refreshSeparator.setVisibility(View.VISIBLE);
        refreshSeparator = null;
        soapCallback = null;
        tabHost.setOnTabChangedListener(null);
        tabHost = null;

        tabSpec = null;

        arterialRoadList = null;
        expresswayList = null;
        displayedErps = null;
        items = null;
        currentTag = null;
        expresswayErps = null;
        arterialRoadErps = null;
        // Reset to match the start state that onCreateView uses.
        nearbyMode = true;

        TransportUtils.recycleView(rootView);
        // getActivity is still available during onDestroyView, so the receiver is unregistered
        // from the same manager it was registered with.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the shared activity buttons are looked up and rebound, because another
        // screen may have replaced their listeners; refreshButton keeps the reference from
        // bindViews.
        if (!hidden) {
            tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
            tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
            lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
            setRefreshVisible(true);
            /*
             * handle the view changes
             */

            lbsButton.setOnClickListener(lbsClickListener);
            refreshButton.setOnClickListener(refreshClickListener);
            setLbsVisible(true);

            // The icon follows the current mode.
            if (nearbyMode) {
                lbsButton.setImageResource(R.drawable.lbs_activated);
            } else {
                lbsButton.setImageResource(R.drawable.lbs);
            }

            // Needs tutorialButton and tutorialSeparator, fetched just above.
            setTutorialVisible(false);
            if (currentTag.equalsIgnoreCase("erpGantriesExpresswayFragment")) {
                MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, null);
            } else {
                MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, null);
            }

            if (nearbyMode) {
                // In nearby mode the map receives the shown gantries sorted by distance;
                // toArrayByDistance returns null on failure, so MapInfo may get null gantries.
                MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", toArrayByDistance(displayedErps), getString(R.string.allErp));
            } else {
                MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, getString(R.string.allErp));
            }
        }

        // Runs for both hiding and showing, so MapInfo always holds the current mode.
        MapInfo.getMyMapInfo().setNearbyTag(nearbyMode);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Every source stops on the first fix, so each location request delivers one load.
            LocationHelper.getLastLocationFinder(getActivity()).cancel();
            if (locationUpdater != null) {
                locationUpdater.stop();
            }

            if (fusedLocationHelper != null) {
                fusedLocationHelper.removeUpdates(this.locationCallback);
            }

            currentLocation = location;
            Location lastLocation = TransportUtils.getLastKnownLocation(getActivity());

            // If the new fix is not better than the last known location, the last known one is
            // used.
            if (!TransportUtils.isBetterLocation(currentLocation, lastLocation)) {
                currentLocation = lastLocation;
            }

            // A delivered fix always switches to nearby mode and runs a new task directly.
            lbsButton.setImageResource(R.drawable.lbs_activated);
            nearbyMode = true;
            loadTask = new LoadErpGantriesTask();
            loadTask.execute();

        } catch (Throwable t) {
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds listeners on every resume.
        bindListeners();
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Fused-provider helper from the util package, separate from the LocationHelper used for the
     * last-location finder and dialogs.
     */
    private sg.gov.lanvanix.mytransport.util.LocationHelper fusedLocationHelper;

    private void requestLocation(boolean showMsg) {
        // The last-location finder is asked for a best location with the app's criteria and
        // maxDistance before any update is requested.
        LocationHelper.getLastLocationFinder(getActivity()).getLastBestLocation(LocationHelper.getLocationCriteria(), AppConstants.maxDistance, 10000L);
        // When the fused provider exists, one update is requested on the main looper with this
        // fragment as listener; if that throws IllegalArgumentException, no update is requested.
        if (LocationHelper.isFusedProviderAvailable(getActivity())) {
            try {
                fusedLocationHelper = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
                fusedLocationHelper.requestSingleUpdate("fused", this, Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
            }
        } else {
            // showMsg selects the single fresh update of startUpdatesMode; it is true only
            // for user-initiated requests.
            if (showMsg) {
                locationUpdater = LocationService.startUpdatesMode(getActivity(), locationCallback, true);
            } else {
                locationUpdater = LocationService.startUpdates(getActivity(), locationCallback);
            }
        }
    }

    /**
     * Needs refreshButton and refreshSeparator from bindViews.
     */
    public void setRefreshVisible(boolean visible) {
        if (visible) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
            refreshSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only with a network connection and the location service on; on KitKat and
     * later, Utils must also report location enabled and high-accuracy mode. Failing checks show
     * the matching dialog; a pass dismisses any dialog and resets the prompt.
     */
    public boolean isNearbyEnabled(Context context){
        if (!Utils.isNetworkConnected(context)) {
            return false;
        } else {
            if (Utils.hasKitKat) {
                if (!LocationHelper.isLocationServiceEnabled(context) ){
                    LocationHelper.showEnableLocationDialog(context);
                    return false;
                }else if(LocationHelper.isLocationServiceEnabled(context)&&(!Utils.isLocationEnabled(context)||!Utils.isHighAccuracyMode(context))){
                    LocationHelper.dismissLocationDialog();

                    LocationHelper.showHighAccuracyDialog(context);
                    return false;
                }else if(!LocationHelper.isLocationServiceEnabled(context)){
                    LocationHelper.showEnableLocationDialog(context);
                    return false;
                }
            } else if (!LocationHelper.isLocationServiceEnabled(context)) {
                LocationHelper.showEnableLocationDialog(context);
                return false;
            }
        }
        // Reached only when every check passed.
        LocationHelper.dismissLocationDialog();
        LocationHelper.resetLocationPrompt();
        return true;
    }

    public void setLbsVisible(boolean visible) {
        if (visible) {
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.GONE);
            lbsSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Needs tutorialButton and tutorialSeparator, which are assigned only in onHiddenChanged.
     */
    public void setTutorialVisible(boolean visible) {
        if (visible) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialSeparator.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Reads currentTag, nearbyMode and currentLocation from the fragment on a background thread
     * and writes displayedErps, items and loadedTag, which onPostExecute and the click handler use
     * on the UI thread.
     */
    class LoadErpGantriesTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onCancelled() {
            // A task that cancels itself after an exception ends here instead of in onPostExecute,
            // so the progress is still dismissed.
            super.onCancelled();
            TransportUtils.dismissProgress();
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {
                // A null currentTag throws here, and the task cancels itself.
                if (currentTag.equalsIgnoreCase("erpGantriesExpresswayFragment")) {
                    MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, null);

                    // Only non-empty results are cached, so an empty service answer is requested
                    // again on the next load.
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("erpGantriesExpresswayFragment")) {
                        expresswayErps = (ErpGantry[]) SoapCaching.getSoapCaching(context).getFromCache("erpGantriesExpresswayFragment");
                    } else {
                        expresswayErps = soapClient.getOpErpGantriesByRoadType("Expressways");

                        if (expresswayErps.length > 0) {
                            SoapCaching.getSoapCaching(context).saveToCache("erpGantriesExpresswayFragment", expresswayErps);
                        }
                    }

                    // An empty list instead of null lets the sorting and item building run without
                    // null checks.
                    if (expresswayErps == null || expresswayErps.length == 0) {
                        expresswayList = new ArrayList<ErpGantry>();
                    } else {
                        expresswayList = Arrays.asList(expresswayErps);
                    }

                    if (nearbyMode) {
                        // Without a location the expressway list is not re-sorted and
                        // displayedErps keeps its previous contents.
                        if (currentLocation != null) {
                            AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_nearby_erpgantry_expressways");
                            displayedErps = sortByDistance(expresswayList);
                            MapInfo.getMyMapInfo().setInfo("erpGantriesExpresswayFragment", null, getString(R.string.allErp));
                        }
                    } else {
                        AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_all_erpgantry_expressways");
                        displayedErps = expresswayList;
                        MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, getString(R.string.allErp));
                    }
                } else {
                    MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, null);
                    if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("erpGantriesArterialRoadFragment")) {
                        arterialRoadErps = (ErpGantry[]) SoapCaching.getSoapCaching(context).getFromCache("erpGantriesArterialRoadFragment");
                    } else {
                        arterialRoadErps = soapClient.getOpErpGantriesByRoadType("Arterial Roads");

                        if (arterialRoadErps.length > 0) {
                            SoapCaching.getSoapCaching(context).saveToCache("erpGantriesArterialRoadFragment", arterialRoadErps);
                        }
                    }

                    if (arterialRoadErps == null || arterialRoadErps.length == 0) {
                        arterialRoadList = new ArrayList<ErpGantry>();
                    } else {
                        arterialRoadList = Arrays.asList(arterialRoadErps);
                    }

                    if (nearbyMode) {
                        AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_nearby_erpgantry_arterialroad");
                        // Sorting here needs currentLocation; if it is null the comparator throws
                        // and the task cancels.
                        displayedErps = sortByDistance(arterialRoadList);
                        MapInfo.getMyMapInfo().setInfo("erpGantriesArterialRoadFragment", null, getString(R.string.allErp));
                    } else {
                        AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_all_erpgantry_arterialroad");
                        displayedErps = arterialRoadList;
                        MapInfo.getMyMapInfo().setInfo("AllerpGantriesFragment", null, getString(R.string.allErp));
                    }
                }

                // Rebuilt on each load in displayedErps order, which keeps row positions equal to
                // list indexes.
                items = new ArrayList<Item>();

                if (displayedErps != null && displayedErps.size() > 0) {
                    for (ErpGantry erp : displayedErps) {
                        if (nearbyMode) {
                            // The subtitle is the whole-metre distance stored by sortByDistance,
                            // formatted and put in parentheses.
                            items.add(new SubtitleItem(erp.getName(), "(" + TransportUtils.formatDistance(erp.getDistance().toString()) + ")"));
                        } else {
                            items.add(new TextItem(erp.getName()));
                        }
                    }
                }

                // Set only when loading completed without an exception.
                loadedTag = currentTag;
            } catch (Exception e) {
                // Cancelling means onCancelled runs instead of onPostExecute, leaving the current
                // list on screen.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                // Each load installs a new adapter; if the views are gone, the exception is caught
                // and finally still dismisses the progress.
                adapter = new ItemAdapter(context, items);
                erpListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Throwable t) {
                return;
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {

        }


    }
}
