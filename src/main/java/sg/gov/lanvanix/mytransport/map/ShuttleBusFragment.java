package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.ShuttleBusShortestItem;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusService;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusServiceBusStop;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Shows one shuttle bus service: hours, fare, frequency, contacts and stops. When location is on
 * and permitted, the stop nearest the user is marked with its distance.
 */
public class ShuttleBusFragment extends Fragment implements LocationUpdateListener {

    private ShuttleBusService busService;
    private TransportApiClient busServiceApi;
    private DatabaseHelper serviceCache;
    private ListView listView;
    private List<Item> items;
    private View rootView;
    private Context context;
    private ItemAdapter adapter;
    private AsyncTask<String, ?, ?> loadTask;
    private String description;
    private TextView headerText;
    private ImageButton lbsButton;
    private ImageButton refreshButton;
    private View lbsButtonSeparator;
    private View refreshButtonSeparator;
    private ShuttleBusServiceBusStop[] busStops;
    /**
     * Static, so the last fix is kept across instances. Both values are 0.0 until
     * onLocationChanged sets them.
     */
    private static double userLatitude;
    private static double userLongitude;
    private DecimalFormat distanceFormat;
    private int currentDistance;
    private LocationUpdateListener locationCallback = null;
    /**
     * shortestDistance starts at 1000000 m, and the search in onPostExecute only ever lowers it.
     * All three values must be reset before each load, as the refresh listener does.
     */
    private int shortestIndex = 0, shortestDistance = 1000000, busStopIndex = 0;
    private LocationService locationUpdater;
    private LocationHelper locationHelper;
    private ShuttleBusShortestItem shortestPathItem;
    ItemActionCallback listener;

    /**
     * informationObj must be a ShuttleBusService or a ClassCastException is thrown. With the
     * no-argument constructor busService stays null, and onCreateView returns the bare layout.
     */
    public ShuttleBusFragment(Object informationObj, DatabaseHelper db,
                              TransportApiClient apiClient) {
        this.busService = (ShuttleBusService) informationObj;
        this.serviceCache = db;
        this.busServiceApi = apiClient;
    }

    public ShuttleBusFragment() {

    }

    private void loadBusService(String url) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
            // An AsyncTask runs only once, so every caller creates a fresh LoadBusServiceTask
            // before reaching this.
            loadTask.execute(url);
        }
    }

    /**
     * Warms the last-location finder with a 10000 ms limit, then requests a fix. The fix arrives
     * in onLocationChanged, which starts the load. recheck chooses startUpdatesMode over
     * startUpdates.
     */
    private void startLocationUpdates(boolean recheck) {
        sg.gov.lanvanix.mytransport.i.LocationHelper
                .getLastLocationFinder(getActivity())
                .getLastBestLocation(sg.gov.lanvanix.mytransport.i.LocationHelper.getCriteria(),
                        AppConstants.maxDistance,
                        10000L);

        if (sg.gov.lanvanix.mytransport.i.LocationHelper.isFusedProviderAvailable(getActivity())) {
            try {
                locationHelper = LocationHelper.getInstance(getActivity());
                locationHelper.requestSingleUpdate("fused",
                        this, Looper.getMainLooper());
            } catch (IllegalArgumentException iae) {
            }
        } else {
            if (recheck) {
                locationUpdater = LocationService.startUpdatesMode(getActivity(),
                        locationCallback, true);
            } else {
                locationUpdater = LocationService.startUpdates(getActivity(), locationCallback);
            }
        }
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);

        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshButtonSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
        distanceFormat = new DecimalFormat("#,##0.00");

        setLbsVisible(false);

        headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);

        if (busService != null) {
            description = busService.getDescription();
            headerText.setText(description);
        }
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                busStopIndex = 0;
                shortestIndex = 0;
                shortestDistance = 1000000;

                loadTask = new LoadBusServiceTask();
                TransportUtils.showCancellableProgress(context, "",
                        context.getString(R.string.Loading), loadTask);

                // With location on, the load waits for a fix instead of starting here.
                if (sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)) {
                    startLocationUpdates(true);
                } else {
                    loadBusService(busService.getBusServiceId());
                }
            } catch (Throwable cause) {

            }
        }
    };

    private void registerListeners() {
        refreshButton.setOnClickListener(refreshClickListener);
    }

    private void unregisterListeners() {
        refreshButton.setOnClickListener(null);
    }

    public void setLbsVisible(boolean visible) {
        if (visible) {
            lbsButton.setVisibility(View.VISIBLE);
            lbsButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.GONE);
            lbsButtonSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);

        if (busService == null) {
            return rootView;
        }

        context = inflater.getContext();

        locationCallback = this;

        bindViews();
        registerListeners();

        // Without a network nothing is fetched on create, and the list stays empty until refresh.
        if (NetworkUtils.isNetworkAvailable(context)) {
            busStopIndex = 0;
            shortestIndex = 0;
            shortestDistance = 1000000;

            loadTask = new LoadBusServiceTask();
            TransportUtils.showCancellableProgress(context, "",
                    context.getString(R.string.Loading), loadTask);

            if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)) {
                loadBusService(busService.getBusServiceId());
            } else {
                boolean hasAlreadyGranted = TransportUtils
                        .checkLocationPermissionWithRationale(getActivity(), false);

                if (hasAlreadyGranted) {
                    startLocationUpdates(false);
                } else {
                    loadBusService(busService.getBusServiceId());
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Location sources are stopped first so no fix arrives after the views are released.
        // removeUpdates needs locationCallback, so it is cleared only afterwards.
        sg.gov.lanvanix.mytransport.i.LocationHelper
                .getLastLocationFinder(getActivity()).cancel();

        if (locationUpdater != null) {
            locationUpdater.stop();
            locationUpdater = null;
        }

        if (locationHelper != null) {
            locationHelper.removeUpdates(locationCallback);
            locationHelper = null;
        }

        locationCallback = null;

        super.onDestroyView();

        try {
            unregisterListeners();
            loadTask = null;
            listView.setAdapter(null);
            listView = null;
            lbsButton = null;
            listener = null;
            serviceCache = null;
            headerText = null;
            adapter = null;
            distanceFormat = null;
            refreshButton = null;
            TransportUtils.recycleView(rootView);
        } catch (Throwable expected) {

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // One fix is enough, so all sources are stopped before the load starts.
            sg.gov.lanvanix.mytransport.i.LocationHelper
                    .getLastLocationFinder(getActivity()).cancel();
            if (locationUpdater != null) {
                locationUpdater.stop();
            }

            if (locationHelper != null) {
                locationHelper.removeUpdates(locationCallback);
            }

            // Uses whichever is better: the received fix or the last known location.
            Location currentBestLocation = TransportUtils.getLastKnownLocation(getActivity());
            if (TransportUtils.isBetterLocation(location, currentBestLocation)) {
                currentBestLocation = location;
            }

            userLatitude = currentBestLocation.getLatitude();
            userLongitude = currentBestLocation.getLongitude();

            loadBusService(busService.getBusServiceId());
        } catch (Throwable cause) {

        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onStop() {
        super.onStop();

        if (listView != null) {
            setLbsVisible(true);
        }
    }

    class LoadBusServiceTask extends AsyncTask<String, Object, Object> {

        /**
         * Replaces busService with the fetched copy and always returns null, so the result reaches
         * onPostExecute through the field. On failure, cancel(true) makes onCancelled run instead
         * of onPostExecute.
         */
        protected Object fetchBusService(String... params) {
            try {
                AnalyticsTracker.trackScreenView(getActivity(),
                        "ShuttleBuses_all_shuttlebusservice_detail");
                // params[0] is the bus service id passed by loadBusService, despite the variable
                // name.
                String url = params[0];
                busService = busServiceApi.getShuttleBusServiceById(url, MapInfo
                        .getMyMapInfo().getInfo());
            } catch (Throwable cause) {
                TransportUtils.dismissProgress();
                cancel(true);
            }
            return null;
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchBusService(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable cause) {
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The list is rebuilt from scratch on every load.
                items = new ArrayList<Item>();

                if (busService != null) {
                    items.add(new SeparatorItem(getResources().getString(
                            R.string.shuttlebus_operation_hours)));
                    items.add(new DescriptionItem(busService.getOperatingHour1()));
                    // The second operating-hours line is added only when it is non-empty.
                    if (busService.getOperatingHour2().length() > 0) {
                        items.add(new DescriptionItem(busService.getOperatingHour2()));
                    }

                    items.add(new SeparatorItem(getResources().getString(
                            R.string.shuttlebus_fare)));
                    String fareDescription = "";
                    // A blank fare is shown as the "free" string.
                    if (StringUtils.isBlank(busService.getFare())) {
                        fareDescription = getString(R.string.free);
                    } else {
                        fareDescription = busService.getFare();
                    }
                    items.add(new DescriptionItem(fareDescription));

                    items.add(new SeparatorItem(getResources().getString(
                            R.string.shuttlebus_frequency)));
                    items.add(new DescriptionItem(busService.getFrequency()
                            + getString(R.string.mins)));

                    items.add(new SeparatorItem(getResources().getString(
                            R.string.shuttlebus_contact_numbers)));
                    items.add(new DescriptionItem(busService.getContacts()));

                    items.add(new SeparatorItem(getResources().getString(
                            R.string.shuttlebus_stopping_points)));
                    busStops = busService.getBusStops();

                    // Same checks that decided whether to wait for a fix, so distances are shown
                    // only when location is on and permitted.
                    if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)
                            || !TransportUtils.hasLocationPermission(context)) {
                        for (ShuttleBusServiceBusStop busStop : busStops) {
                            items.add(new DescriptionItem(busStop.getDescription()));
                        }
                    } else {
                        int numOfBusStops = busStops.length;

                        // Find the stop nearest to the user's position
                        for (int i = 0; i < numOfBusStops; i++) {
                            currentDistance = TransportUtils.distanceMeters(userLatitude, userLongitude, 
                            		busStops[i].getLatitude(), busStops[i].getLongitude());
                            // Because of <=, a tie goes to the later stop. With no stops,
                            // shortestIndex stays 0 and nothing is marked.
                            if (currentDistance <= shortestDistance) {
                                shortestDistance = currentDistance;
                                shortestIndex = i;
                            }
                        }

                        // Mark the nearest stop with its distance, in km above 1000 m
                        for (ShuttleBusServiceBusStop busStop : busStops) {
                            // Above 1000 m the nearest stop gets the icon item in km, e.g. 12500 m
                            // gives "(12.50 km)". Otherwise its distance is appended in metres on
                            // a new line, e.g. "(850 m)".
                            if (shortestDistance > 1000) {
                                if (busStopIndex == shortestIndex) {
                                    shortestPathItem = new ShuttleBusShortestItem(busStop.getDescription(),
                                            "(" + distanceFormat
                                                    .format(Double.parseDouble(shortestDistance + "") / 1000)
                                                    + " km)",
                                            R.drawable.shuttlebus_shortestpath);
                                    items.add(shortestPathItem);
                                } else {
                                    items.add(new DescriptionItem(busStop.getDescription()));
                                }
                            } else {
                                if (busStopIndex == shortestIndex) {
                                    items.add(new DescriptionItem(busStop.getDescription() + "\n("
                                            + shortestDistance + " m)"));
                                } else {
                                    items.add(new DescriptionItem(busStop.getDescription()));
                                }
                            }
                            busStopIndex++;
                        }
                    }

                    // Publishes the stops and description to the shared MapInfo under its current
                    // view id.
                    MapInfo.getMyMapInfo().setInfo(MapInfo.getMyMapInfo().getViewid(), busStops,
                            description);
                }
                // Runs even when busService is null, which leaves the list empty.
                adapter = new ItemAdapter(context, items);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Throwable e) {

            } finally {
                // The dialog is dismissed whatever happens above.
                TransportUtils.dismissProgress();
            }

        }

    }
}
