/*
 * Shows night bus data in one fragment with two lists: every night bus service, or the night bus
 * stops near the device with the services at a chosen stop. The nearbyMode flag picks the list,
 * and the host activity's location, refresh and tutorial buttons switch between the lists. Three
 * AsyncTask loaders call the transport web service off the UI thread and fill shared fields
 * (busStops, busServices, item lists, adapters), which their onPostExecute then shows. Each loader
 * runs behind a cancellable progress dialog that the loader closes when it ends. For the nearby
 * list, the loader is built and the dialog shown before location is requested, and the location
 * callback then starts the loader.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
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
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.NiteBusService;
import sg.gov.lanvanix.mytransport.webservice.NiteBusStop;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class NiteBusFragment extends Fragment implements LocationUpdateListener {

    /**
     * Static, so all instances share it. It is true only while the services of a picked stop are
     * shown, and it is cleared by showServiceList and onDestroyView.
     */
    public static boolean stopsLoaded = false;
    private View rootView;
    private Context context;
    private TransportApiClient webService;
    private ListView svcsList, stopsList;
    private TextView headerText;
    private ItemAdapter svcAdapter, stopAdapter;
    private ItemActionCallback containerListener;
    /**
     * False shows the full service list and true shows the nearby stops, or the services of one
     * stop picked from them. This flag drives the header text, the location button icon and the
     * data handed to MapInfo.
     */
    private boolean nearbyMode = false;
    private ImageButton lbsButton, refreshButton, tutorialButton;
    private View lbsSeparator, refreshSeparator, tutorialSeparator;
    /**
     * The last nearby result, in the same order as the rows of stopsList, so a row position
     * indexes it directly.
     */
    private NiteBusStop[] busStops;
    private DatabaseHelper dataStore;

    public NiteBusFragment() {
    }

    /**
     * Stores the database helper and web client passed in. If the client is null, onCreateView
     * builds a default one.
     */
    public NiteBusFragment(Object listener, DatabaseHelper dataHelper, TransportApiClient webService) {
        this.dataStore = dataHelper;
        this.webService = webService;
    }

    private List<Item> svcItems, stopItems;
    private ServiceListLoader serviceLoadTask;
    private NearbyStopsLoader nearbyStopsTask;
    private StopServicesLoader stopDetailTask;
    /**
     * Holds either the full service list or the services of one stop, whichever was loaded last.
     * Its order matches svcItems, so svcClickListener can index it by row position.
     */
    private NiteBusService[] busServices;
    private AppPreferences preferences;
    private LocationService locationRequest;
    private sg.gov.lanvanix.mytransport.util.LocationHelper locationHelper;
    /**
     * Set to this fragment in onCreateView and cleared in onDestroyView, so location updates stop
     * reaching the fragment once its views are gone.
     */
    private LocationUpdateListener locationListener;
    /**
     * Stops a second tutorial overlay from opening while one is already showing.
     */
    private boolean showcaseShowing = false;

    @Override
    public void onAttach(Activity activity) {
        // The host must implement ItemActionCallback. A host that does not fails here with a
        // message, instead of failing later at the first putValue or setItemSelected call.
        super.onAttach(activity);
        try {
            containerListener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds a default client only when none was passed in, as happens with the no-argument
        // constructor.
        if (this.webService == null) {
            webService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl",
                    443, 10 * 1000, 20 * 1000, "http://ws.mobile.transit.example/", "W-Kiwi",
                    "v2.0", true);
        }

        rootView = inflater.inflate(R.layout.fragment_nitebus, container, false);
        // context and preferences must be set before bindViews and refreshNearby, because both
        // read them.
        context = inflater.getContext();
        this.preferences = AppPreferences.getInstance(context);
        this.locationListener = this;

        bindViews();
        bindListeners();

        // Starts the first load. Depending on the saved mode this is the service list or a
        // location request for nearby stops.
        refreshNearby();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops every location source before the views are released, so no late fix calls
        // onLocationChanged or starts a loader against destroyed views.
        LocationHelper.getLastLocationFinder(getActivity()).cancel();
        if (locationRequest != null) {
            locationRequest.stop();
            locationRequest = null;
        }
        if (locationHelper != null) {
            locationHelper.removeUpdates(locationListener);
            locationHelper = null;
        }
        locationListener = null;
        super.onDestroyView();
        serviceLoadTask = null;
        setTutorialVisible(false);
        stopsLoaded = false;
        busServices = null;
        svcItems = null;
        svcsList = null;
        svcAdapter = null;
        preferences = null;
        // Releases the view tree last, after every reference the fragment keeps into it has been
        // cleared.
        TransportUtils.recycleView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // The toolbar buttons belong to the host activity and other screens use them too. While
        // this fragment is visible it puts its own click handlers on them, and when hidden it
        // removes them so taps no longer reach it.
        if (!isHidden) {
            if (TransportUtils.isNetworkConnected(context)) {
                setTutorialVisible(true);
            } else {
                setTutorialVisible(false);
            }

            if (!nearbyMode) {
                headerText.setText(R.string.niteBusesList);
                lbsButton.setImageResource(R.drawable.lbs);
                // Passing null stops tells the map side that there are no nearby stops to plot in
                // service-list mode.
                MapInfo.getMyMapInfo().setInfo("NiteBusFragment", null, null);
            } else {
                headerText.setText(R.string.niteBusStopsNearBy);
                lbsButton.setImageResource(R.drawable.lbs_activated);
                MapInfo.getMyMapInfo().setInfo("NiteBusFragment", busStops,
                        getResources().getString(R.string.niteBusStopsNearBy));
            }
            lbsButton.setOnClickListener(lbsClickListener);
            refreshButton.setOnClickListener(refreshClickListener);
            tutorialButton.setOnClickListener(tutorialClickListener);
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
            setTutorialVisible(false);
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);

            lbsButton.setOnClickListener(null);
            refreshButton.setOnClickListener(null);
            tutorialButton.setOnClickListener(null);
        }
        // Runs in both the shown and hidden cases, so the map side always has the current mode.
        MapInfo.getMyMapInfo().setNearbyTag(nearbyMode);
    }

    View.OnClickListener tutorialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Errors are swallowed so that a failing tutorial overlay cannot crash the click.
                if (!showcaseShowing) {
                    showTutorial();
                }
            } catch (Throwable t) {
            }
        }
    };

    /**
     * Refresh nearby bus stops (or all bus services) list
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Only the full service list is cached, so the cache entry is dropped only in that
                // mode, which makes refreshNearby fetch fresh data.
                if (!nearbyMode) {
                    // Clear the cache when viewing all services:
                    SoapCaching.getSoapCaching(context).removeCache("NiteBusStopFragment");
                }

                // Reloads whichever list fits the current mode.
                refreshNearby();
                if (TransportUtils.isNetworkConnected(context)) {
                    setTutorialVisible(true);
                } else {
                    setTutorialVisible(false);
                }
            } catch (Throwable t) {
            }
        }
    };

    /**
     * LBS click listener
     */
    private View.OnClickListener lbsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Check for connection
            if (!TransportUtils.isNetworkConnected(context)) {
                NetworkUtils.showNoNetworkDialog(context);
            } else {
                try {
                    // Toggles the mode. From the service list it starts the nearby flow, and from
                    // nearby it reloads the service list.
                    if (!nearbyMode) {
                        // Check for Location Services first
                        if (TransportUtils.checkLocationPermission(getActivity())) {
                            if (LocationHelper.isLocationEnabled(context)) {
                                // A fresh loader is made on each tap, because an AsyncTask can run
                                // only once. onLocationChanged executes it once a fix arrives, and
                                // the progress dialog stays open until then.
                                nearbyStopsTask = new NearbyStopsLoader();
                                TransportUtils.showCancellableProgress(context, "", context
                                        .getString(R.string.Loading), nearbyStopsTask);
                                // Asks for a high-accuracy fix on this path. The flag only matters
                                // when the fused provider is not available.
                                requestLocation(true);
                            } else {
                                LocationHelper.showLbsDialog(context);
                                // Keeps the service list and its icon in place when location
                                // services are off.
                                nearbyMode = false;
                                lbsButton.setImageResource(R.drawable.lbs);
                            }
                        } else {
                            // Without location permission nothing changes beyond this toast.
                            Toast.makeText(getActivity(), "Please enable location permission to view near by buses", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        nearbyMode = false;
                        lbsButton.setImageResource(R.drawable.lbs);
                        serviceLoadTask = new ServiceListLoader();
                        TransportUtils.showCancellableProgress(context, "", context
                                .getString(R.string.Loading), serviceLoadTask);
                        serviceLoadTask.execute();
                    }
                } catch (Throwable e) {
                    // Even when an error occurs, the mode is saved the same way before leaving.
                    if (!LocationHelper.isLocationEnabled(context)) {
                        preferences.saveNearbyMode(false);
                    } else {
                        preferences.saveNearbyMode(nearbyMode);
                    }
                    return;
                }

                // A disabled location service always saves false. Otherwise the value saved is
                // nearbyMode as it stands now, because the nearby branch sets it to true only
                // later, once the location arrives and the loader finishes.
                if (!LocationHelper.isLocationEnabled(context)) {
                    preferences.saveNearbyMode(false);
                } else {
                    preferences.saveNearbyMode(nearbyMode);
                }
            }
        }
    };

    /**
     * Services list click listener - passes the selected service to the container
     */
    private AdapterView.OnItemClickListener svcClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Stores the current mode before leaving the screen, so it can be restored on
                // return.
                if (!LocationHelper.isLocationEnabled(context)) {
                    preferences.saveNearbyMode(false);
                } else {
                    preferences.saveNearbyMode(nearbyMode);
                }
                // Hands the chosen service to the container under the key "NiteBusStopFragment".
                // The row position equals the array index because svcItems was built from
                // busServices in order.
                containerListener.putValue("NiteBusStopFragment", busServices[position]);
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Listener for bus stop click - loads the services available at that stop
     */
    private AdapterView.OnItemClickListener stopClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Loading services for given Stop
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    NetworkUtils.showNoNetworkDialog(context);
                } else {
                    stopDetailTask = new StopServicesLoader();
                    TransportUtils.showCancellableProgress(context, "", context
                            .getString(R.string.Loading), stopDetailTask);
                    // The row position indexes busStops because stopItems was built from busStops
                    // in the same order.
                    stopDetailTask.execute(busStops[position]);
                }
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Fetches stops near a coordinate. It expects three Double parameters: longitude, latitude and
     * search radius, in the order onLocationChanged passes them.
     */
    class NearbyStopsLoader extends AsyncTask {

        protected Object doInBackground(Object... params) {
            try {
                AnalyticsTracker.trackScreenView(getActivity(), "NiteBuses_all_nitebusstop_nearby");

                busStops = webService.getNiteBusStopsNearby((Double) params[0],
                        (Double) params[1], (Double) params[2]);
                stopItems = new ArrayList<Item>();
                // Skip the single placeholder result with an empty bus stop id
                if (!(busStops != null && busStops.length == 1 && TextUtils.isEmpty(busStops[0].getBusStopId()))) {
                    for (NiteBusStop busStop : busStops) {
                        stopItems.add(new SubtitleItem(busStop.getDescription() + ", " + busStop.getStreetName(),
                                busStop.getBusStopId() + " ("
                                        + TransportUtils.formatDistance(busStop.getDistance().toString())
                                        + ")"));
                    }
                }
                // Gives the map side the same stops the list shows, under the nearby header text.
                MapInfo.getMyMapInfo().setInfo("NiteBusFragment", busStops,
                        getResources().getString(R.string.niteBusStopsNearBy));
            } catch (Throwable e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Covers a null array, an empty array and the single empty-id placeholder. The
                // mode still switches to nearby, with an empty list.
                if (busStops == null || busStops.length == 0 ||
                        (busStops != null && busStops.length == 1 && TextUtils.isEmpty(busStops[0].getBusStopId()))) {
                    TransportUtils.showToastText(context, "A_NO_NEARBY_NITEBUS", Toast.LENGTH_SHORT);
                }
                lbsButton.setImageResource(R.drawable.lbs_activated);
                // Tells the container to mark item 1 as selected.
                containerListener.setItemSelected(1, true);
                headerText.setText(R.string.niteBusStopsNearBy);
                stopAdapter = new ItemAdapter(context, stopItems);
                stopsList.setAdapter(stopAdapter);

                nearbyMode = true;
                stopsList.setVisibility(View.VISIBLE);
                svcsList.setVisibility(View.GONE);
            } catch (Exception e) {
            } finally {
                // Runs in finally, so the progress dialog closes even if updating the views fails.
                TransportUtils.dismissProgress();
            }
        }
    }

    /**
     * Loads the services that call at one stop. Its only parameter is the NiteBusStop taken from
     * the tapped row.
     */
    class StopServicesLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                AnalyticsTracker.trackScreenView(getActivity(), "NiteBuses_all_nitebusstop_detail");

                NiteBusStop selectedSvc = (NiteBusStop) params[0];
                // Replaces busServices, so a later tap in svcsList indexes this stop's services
                // and not the full list.
                busServices = webService.getNiteBusServicesByStopId(selectedSvc.getBusStopId());
                svcItems = new ArrayList<Item>();
                for (NiteBusService busService : busServices) {
                    svcItems.add(new TextItem(busService.getBusServiceId() + " - "
                            + busService.getDescription()));
                }

                svcAdapter = new ItemAdapter(context, svcItems);
            } catch (Throwable e) {
                // On any failure the task cancels itself. AsyncTask then calls onCancelled instead
                // of onPostExecute, so the list stays as it was.
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                // The progress dialog must also close on this path, because onPostExecute will not
                // run.
                TransportUtils.dismissProgress();
            } catch (Throwable e) {
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Stays in nearby mode, since this list was reached from a nearby stop.
                // showServiceList returns to the stops list.
                nearbyMode = true;
                stopsLoaded = true;
                headerText.setText(R.string.niteBusAvailable);
                svcsList.setAdapter(svcAdapter);
                svcsList.setVisibility(View.VISIBLE);
                stopsList.setVisibility(View.GONE);
            } catch (Exception e) {
            } finally {
                TransportUtils.dismissProgress();
            }
        }
    }

    /**
     * Loads every night bus service. It reads the cache under "NiteBusStopFragment" when an entry
     * is present, and otherwise calls the web service.
     */
    class ServiceListLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                AnalyticsTracker.trackScreenView(getActivity(), "NiteBuses_all_nitebusservice_list");
                if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(
                        "NiteBusStopFragment")) {
                    busServices = (NiteBusService[]) SoapCaching.getSoapCaching(context)
                            .getFromCache("NiteBusStopFragment");
                } else {
                    busServices = webService.getNiteBusServices();
					/* Add to cache*/
                    if (busServices.length > 0) {
                        SoapCaching.getSoapCaching(context).saveToCache(
                                "NiteBusStopFragment", busServices);
                    }
                }
                // This runs on the worker thread and fills the shared fields that onPostExecute
                // then attaches to svcsList.
                svcItems = new ArrayList<Item>();
                for (NiteBusService service : busServices) {
                    svcItems.add(new TextItem(service.getBusServiceId() + " - "
                            + service.getDescription()));
                }
                svcAdapter = new ItemAdapter(context, svcItems);
            } catch (Throwable e) {
                // Cancelling sends control to onCancelled, which shows a generic error toast and
                // closes the dialog, and the old list stays on screen.
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable e) {
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                nearbyMode = false;
                // Clears the map's nearby stops, since this list has none.
                MapInfo.getMyMapInfo().setInfo("NiteBusFragment", null, null);
                headerText.setText(R.string.niteBusesList);
                svcsList.setAdapter(svcAdapter);
                svcsList.setVisibility(View.VISIBLE);
                stopsList.setVisibility(View.GONE);
            } catch (Exception e) {
            } finally {
                TransportUtils.dismissProgress();
            }
            // The pending flag is cleared before the tutorial is shown, so the automatic tutorial
            // appears only once across loads.
            if (AppPreferences.getInstance(getActivity().getApplicationContext()).isNiteBusTutorialPending()) {
                AppPreferences.getInstance(getActivity().getApplicationContext()).setNiteBusTutorialPending(false);
                showTutorial();
            }
        }
    }

    /**
     * Chooses the load for the current mode. If nearbyMode is false and no nearby mode is saved,
     * it loads the service list. Otherwise it takes the nearby path, which shows the location
     * dialog when location is off, or requests a low-accuracy fix.
     */
    private void refreshNearby() {
        // Check for connection
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
            // Clears the stops held for the map before either load, so stale stops are not plotted
            // while a load runs.
            MapInfo.getMyMapInfo().setInfo("NiteBusFragment", null, null);
            if (!nearbyMode && !preferences.isNearbyModeSaved()) {
                serviceLoadTask = new ServiceListLoader();
                TransportUtils.showCancellableProgress(context, "",
                        context.getString(R.string.Loading), serviceLoadTask);
                serviceLoadTask.execute();
            } else {
                if (!LocationHelper.isLocationEnabled(context)) {
                    LocationHelper.showLbsDialog(context);
                    // With location off, the screen still enters nearby mode and shows the nearby
                    // header. The service adapter is emptied so no old services stay on screen.
                    nearbyMode = true;
                    lbsButton.setImageResource(R.drawable.lbs_activated);
                    headerText.setText(R.string.niteBusStopsNearBy);
                    if (svcAdapter != null) {
                        svcAdapter.clear();
                        svcAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The loader must exist before requestLocation, because onLocationChanged
                    // executes nearbyStopsTask. The progress dialog covers the wait for a fix.
                    nearbyStopsTask = new NearbyStopsLoader();
                    TransportUtils.showCancellableProgress(context, "", context
                            .getString(R.string.Loading), nearbyStopsTask);
                    requestLocation(false);
                }
            }
        }
    }

    // Request the current Location. If a location is not available, request an update
    private void requestLocation(boolean highAccuracy) {
        // Asks the last-location finder for its best known location first. onDestroyView and
        // onLocationChanged cancel this finder.
        LocationHelper.getLastLocationFinder(getActivity())
                .getLastBestLocation(LocationHelper.getCriteria(), AppConstants.maxDistance, 10000L);

        // use the fused provider when it is available
        if (LocationHelper.isFusedProviderAvailable(getActivity())) {
            try {
                locationHelper = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
                // register location listener to fused location api
                locationHelper.requestSingleUpdate("fused", this,
                        Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
                //Ignore
            }
        } else {
            // The highAccuracy choice only takes effect on this path. The location button passes
            // true and refreshNearby passes false.
            if (highAccuracy) {
                locationRequest = LocationService.startUpdatesMode(getActivity(), locationListener, true);
            } else {
                locationRequest = LocationService.startUpdates(getActivity(), locationListener);
            }
        }
    }

    /**
     * Handles the first fix from any source. It stops all sources and then starts the prepared
     * nearby loader with the better of this fix and the last known location.
     */
    public void onLocationChanged(Location location) {
        try {
            LocationHelper.getLastLocationFinder(getActivity()).cancel();

            // The fields are kept here and cleared only in onDestroyView. Stopping every source
            // means one fix starts one load.
            if (locationRequest != null) {
                locationRequest.stop();
            }
            if (locationHelper != null) {
                locationHelper.removeUpdates(locationListener);
            }

            nearbyMode = true;
            lbsButton.setImageResource(R.drawable.lbs_activated);

            Location last = TransportUtils.getLastKnownLocation(getActivity());
            // Uses the new fix unless TransportUtils.isBetterLocation judges it worse than the
            // last known one.
            location = TransportUtils.isBetterLocation(location, last) ? location : last;

            // The arguments are longitude, latitude and radius, in the order doInBackground reads
            // them. The radius comes from a string resource parsed as a Double. If a second fix
            // arrives for the same loader, execute throws, and the catch below absorbs it.
            nearbyStopsTask.execute(location.getLongitude(), location.getLatitude(), Double
                    .valueOf(getResources().getString(R.string.NiteBus_nearby_radius)));
        } catch (Throwable e) {
        }
    }

    // Initialize all views
    private void bindViews() {
        // The two lists and the header live in this fragment's own layout.
        svcsList = (ListView) rootView.findViewById(R.id.niteBus_svcs);
        stopsList = (ListView) rootView.findViewById(R.id.niteBus_stops);
        headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);

        // The buttons and separators are looked up in the activity, not in rootView, because they
        // sit in the host's shared toolbar.
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
        tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
        tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);

        // The tutorial button is only shown while a network connection exists.
        if (TransportUtils.isNetworkConnected(context)) {
            setTutorialVisible(true);
        } else {
            setTutorialVisible(false);
        }
    }

    // bind listeners
    private void bindListeners() {
        svcsList.setOnItemClickListener(svcClickListener);
        stopsList.setOnItemClickListener(stopClickListener);
        lbsButton.setOnClickListener(lbsClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        tutorialButton.setOnClickListener(tutorialClickListener);
    }

    /**
     * Shows an overlay on the location button and disables the container's back handling until the
     * overlay is hidden.
     */
    private void showTutorial() {
        showcaseShowing = true;
        MTCContainerActivity.backEnabled = false;

        // Create view Config
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        // Hides the OK button at first. It appears only when the gesture animation ends.
        co.noButton = true;

        final ShowcaseView sv = ShowcaseView.insertShowcaseView(
                R.id.lbs_button, getActivity(), "",
                getResources().getString(R.string.nitebus_nearby), co);
        // Posting to the button waits until it is laid out, so the gesture animation starts from
        // its real position.
        lbsButton.post(new Runnable() {
            @Override
            public void run() {
                sv.animateGesture(0 - 300, 300, 0, 0, new AnimationUtils.AnimationEndListener() {

                    @Override
                    public void onAnimationEnd() {
                        sv.showOkButton();
                    }
                });
            }
        });

        // When the overlay closes, back handling is enabled again and the tutorial can be opened
        // once more.
        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                MTCContainerActivity.backEnabled = true;
                showcaseShowing = false;
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                // Do Nothing
            }
        });
    }

    /**
     * Goes back from one stop's services to the nearby stops list, showing stopsList, hiding
     * svcsList and clearing stopsLoaded.
     */
    public void showServiceList() {
        stopsLoaded = false;
        stopsList.setVisibility(View.VISIBLE);
        svcsList.setVisibility(View.GONE);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The button and its separator always change together, so the toolbar never shows a separator
     * without its button.
     */
    public void setTutorialVisible(boolean setShowTutorial) {
        if (setShowTutorial) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialSeparator.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialSeparator.setVisibility(View.GONE);
        }
    }
}
