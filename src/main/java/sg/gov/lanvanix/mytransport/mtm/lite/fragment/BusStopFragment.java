/*
 * Lets the user pick a start and an end bus stop from a two-row list, fills the start from the
 * nearest stop when none is stored, and fetches directions between them. populateBusStops builds
 * the rows from the stops held by SilverlineBase; with no start stop it runs checkNearestStop,
 * which may show a location dialog before findNearestBusStop looks for a fix. A cached fix, or one
 * delivered to onLocationChanged, starts NearbyStopTask, which queries the SOAP service, stores
 * the first stop as the user's stop and rebuilds the rows. Tapping a row opens SearchActivity for
 * a result, and the footer Go button or a returned end stop runs DirectionsTask, which stores the
 * parsed steps and shows RouteStepsFragment.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteMainItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.model.Steps;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.MenuItemFactory;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.SearchActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.StreetMapActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustButton;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.HttpConnection;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.ParseJson;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * The bus service stop fragment
 */
public class BusStopFragment extends BaseContentFragment implements AdapterView.OnItemClickListener, LocationUpdateListener {


    /**
     * Static so openStreetMap can read it without an instance; the row at typeNone is the start
     * stop and the row at typeFirst the end stop, and a route name starting with or containing
     * selectKeyword marks a row still unset. populateBusStops replaces this list with a fresh one
     * on every rebuild.
     */
    private static ArrayList<RouteMainItem> busStopItems = new ArrayList<RouteMainItem>();
    @InjectView(R.id.busList)
    private ListView busList;
    @InjectResource(R.string.str_sel_start_bstop)
    public String startPrompt;
    @InjectResource(R.string.str_sel_end_bstop)
    public String endPrompt;
    @InjectResource(R.string.str_response_notfound)
    public String notFoundMessage;
    @InjectResource(R.string.str_sel_nearest_bstop)
    public String nearestPrompt;
    @InjectResource(R.string.str_bstop_same_error)
    public String sameStopMessage;
    @InjectResource(R.string.str_main_selectkeyword)
    public String selectKeyword;

    Location lastLocation;
    Address startAddress = null;
    Address endAddress = null;
    private CustButton goButton;

    private LocationService locationProvider;
    /**
     * Set to this fragment in onCreate and cleared in onDestroy; native updates started in
     * requestLocation report through it.
     */
    private LocationUpdateListener locationCallback;

    private Dialog loadingDialog;

    private SoapServiceBindingStub soapService;

    private HttpConnection directionsConnection;

    /**
     * Written by fetchNearbyStops and read in onStopsLoaded; null there means the service returned
     * no list, and the rows are then left as they are.
     */
    private ArrayList<RegularBusStop> nearbyStops;
    @Inject
    private Context context;
    /**
     * Static so the static openStreetMap can start activities; onDestroy clears it only while it
     * still points at this fragment's activity, so destroying an older fragment does not drop a
     * newer one's reference.
     */
    private static MainActivity mainActivity;

    /**
     * Set when checkNearestStop shows a location dialog and cleared when a pass reaches the
     * search, so each dialog is offered once before the next call goes ahead with the search.
     */
    private boolean permissionRequested =false;

    /**
     * Opens the street map for one row when the activity is known, neither coordinate equals -1
     * and the services check passes; otherwise nothing happens. parentPosition indexes
     * busStopItems, so it must be a valid row index. For a row at 1.3, 103.8 the intent carries
     * lat 1.3 and lng 103.8 with the row's route name, walk mode and the idle back tag.
     */
    public static void openStreetMap(int parentPosition){

        if (mainActivity != null && busStopItems.get(parentPosition).getLatitude()!=-1 && busStopItems.get(parentPosition).getLongitude()!=-1 && CheckUtils.checkPlayServices(mainActivity)) {

            Intent intent = new Intent(mainActivity, StreetMapActivity.class);
            intent.putExtra("name", busStopItems.get(parentPosition).getRouteName());
            intent.putExtra("viewType", AppConstants.modeWalk);
            intent.putExtra("lat", busStopItems.get(parentPosition).getLatitude());
            intent.putExtra("lng", busStopItems.get(parentPosition).getLongitude());
            intent.putExtra("back_tag", AppConstants.stateIdle);
            mainActivity.startActivity(intent);

        }
    }
    private sg.gov.lanvanix.mytransport.util.LocationHelper fusedLocator;
    /**
     * Starts one fresh fix request. With the fused provider available, a single fused update is
     * requested on the main looper and accuracy is not consulted; otherwise the native
     * LocationService starts, in accuracy mode when asked. Both routes pass this fragment as the
     * listener.
     */
    private void requestLocation(boolean accuracy) {

        LocationHelper.getLastLocationFinder(
                getActivity()).getLastBestLocation(LocationHelper.getCriteria(),
                AppConstants.maxDistance, 10000L);

        //If play services are not available, we will simple use the native API with accuracy (if required)
        //depending on whether we need to use it or not
        if( LocationHelper.isFusedProviderAvailable(getActivity()) ) {
            try {
                fusedLocator = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
                // An IllegalArgumentException from this request is caught and ignored, and this
                // call then ends without a fused request.
                fusedLocator.requestSingleUpdate("fused", this, Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
            }
        } else {
            if (accuracy) {
                locationProvider = LocationService.startUpdatesMode(
                        getActivity(), locationCallback, true);
            } else {
                locationProvider = LocationService.startUpdates(
                        getActivity(), locationCallback);
            }
        }
    }

    /**
     * The dialog is built on the first call and reused; findNearestBusStop and both tasks call
     * this, so one instance serves all of them.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_view);
            loadingDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never built, so onPause and the tasks' onFinally can call it
     * at any point.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Perform operations after the view is created
     */
    private void setupViews() {
        // Looked up directly from getView, so this must run after onCreateView; onViewCreated is
        // its only caller.
        busList = (ListView) getView().findViewById(R.id.busList);
        busList.setOnItemClickListener(this);
        LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater2.inflate(R.layout.view_button_go, null, false);
        // Added here, before populateBusStops sets an adapter in onResume; the footer holds the Go
        // button handled below.
        busList.addFooterView(footerView);
        goButton = (CustButton)footerView.findViewById(R.id.viewBtnGo);
        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: an unset start shows the start prompt, an unset end shows
                // the end prompt, equal route names show the same-stop message, and only then, if
                // online, an event is logged and directions are fetched. For start "Main St" and
                // an end still beginning with selectKeyword, the end prompt shows.
                if (busStopItems.get(AppConstants.typeNone).getRouteName()
                        .startsWith(selectKeyword)) {
                    Utils.showShortToast(getActivity(), startPrompt);
                } else if (busStopItems.get(AppConstants.typeFirst)
                        .getRouteName().startsWith(selectKeyword)) {
                    Utils.showShortToast(getActivity(), endPrompt);
                } else {
                    if (busStopItems.get(AppConstants.typeNone).getRouteName()
                            .equals(busStopItems.get(AppConstants.typeFirst)
                                    .getRouteName())) {
                        Utils.showShortToast(getActivity(), sameStopMessage);
                    } else {
                        // When offline nothing is shown and no request starts.
                        if (Utils.isNetworkConnected(getActivity())) {

                            Utils.sendEvent(getActivity(), ScreenNames.busMainLabel, ScreenNames.goLabel, ScreenNames.busLabel);
                            // The request uses the stops stored in SilverlineBase, the same ones
                            // populateBusStops copied into the rows.
                            @SuppressWarnings("unchecked")
                            DirectionsTask directionsTask = new DirectionsTask(
                                    context, SilverlineBase.getInstance().getUserLocationBusStop(),
                                    SilverlineBase.getInstance().getRegularBusStop());
                            directionsTask.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Populate the global step array if nearest stop is available
     */
    private void populateBusStops() {
        // The rows are rebuilt from the menu factory on each call, so values set in an earlier
        // pass do not linger.
        busStopItems.clear();
        busStopItems = MenuItemFactory.buildBusMenu(context);

        // With no stored user stop the start row keeps its prompt, and checkNearestStop may begin
        // a lookup whose NearbyStopTask calls this method again once stops arrive.
        RegularBusStop busStop = SilverlineBase.getInstance().getUserLocationBusStop();
        if(busStop!=null) {
            busStopItems.get(AppConstants.typeNone).setRouteName(busStop.getStreetName());
            String busStopId= busStop.getBusStopId();
            String idSuffix="";
            // A non-blank id is put in brackets after the description, e.g. id "12345" gives "
            // (12345)"; a blank id is appended unchanged.
            if(busStopId.trim().length()>0) {
                idSuffix=" (" + busStopId + ")";
            } else {
                idSuffix = busStopId;
            }

            busStopItems.get(AppConstants.typeNone)
                    .setStartPoint(busStop.getDescription() + idSuffix);
            busStopItems.get(AppConstants.typeNone).setLatitude(busStop.getLatitude().doubleValue());
            busStopItems.get(AppConstants.typeNone).setLongitude(busStop.getLongitude().doubleValue());
        } else {
            checkNearestStop(getActivity());
        }

        // The end row has no nearest-stop fallback: without a stored regular stop it keeps the
        // factory's prompt.
        busStop = SilverlineBase.getInstance().getRegularBusStop();
        if(busStop!=null) {
            busStopItems.get(AppConstants.typeFirst).setRouteName(busStop.getStreetName());
            String busStopId= busStop.getBusStopId();
            String idSuffix="";
            if(busStopId.trim().length()>0) {
                idSuffix=" (" + busStopId + ")";
            } else {
                idSuffix = busStopId;
            }
            busStopItems.get(AppConstants.typeFirst)
                    .setStartPoint(busStop.getDescription() + idSuffix);
            busStopItems.get(AppConstants.typeFirst).setLatitude(busStop.getLatitude().doubleValue());
            busStopItems.get(AppConstants.typeFirst).setLongitude(busStop.getLongitude().doubleValue());
        }

        // Copied element by element into a list typed by Item, which is what the adapter is built
        // with.
        ArrayList<Item> items = new ArrayList<Item>();
        for(Item item: busStopItems) {
            items.add(item);
        }

        ItemAdapter adapter = new ItemAdapter(getActivity().getApplicationContext(), items);
        busList.setAdapter(adapter);
    }

    /**
     * Passes a walk-mode RouteStepsFragment to replaceChildFragment; onDirectionsLoaded calls this
     * once steps are stored.
     */
    public void startNearestSearch() {
        RouteStepsFragment stepsFragment = RouteStepsFragment
                .newInstance(AppConstants.modeWalk);
        replaceChildFragment(stepsFragment, true);
    }

    /**
     * With denied permission reported by the activity, only a toast shows. Otherwise, while
     * online, the first matching case wins: location off on KitKat or later shows the
     * location-services dialog; location on but either Utils check failing shows the location
     * dialog; location off without KitKat shows the location-services dialog; else the flag resets
     * and the search runs. Each dialog needs permissionRequested false, so a call right after a
     * dialog goes straight to the search. Offline, the same permission toast shows.
     */
    public void checkNearestStop(Context context) {
        if(MainActivity.locationPermissionDenied) {
          Toast.makeText(getActivity(),"Please enable location permission to get nearest bus stop",Toast.LENGTH_SHORT).show();
         }
        else {
             if(TransportUtils.isNetworkConnected(getActivity())) {

                if (Utils.isNetworkConnected(getActivity())) {
                    if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(getActivity()) && !permissionRequested) {
                        permissionRequested = true;
                        LocationHelper.showLbsDialog(getActivity());
                    } else if (Utils.hasKitKat && !permissionRequested && LocationHelper.isLocationEnabled(getActivity()) &&
                            (!Utils.isLocationEnabled(context) || !Utils.isHighAccuracyMode(getActivity())) ) {
                        // Ask only once until the check is reset
                        permissionRequested = true;
                        Utils.showLocationDialog(getActivity());

                    } else if (!LocationHelper.isLocationEnabled(context) && !permissionRequested) {
                        permissionRequested = true;
                        LocationHelper.showLbsDialog(getActivity());
                    } else {
                        permissionRequested = false;
                        findNearestBusStop();
                    }
                }
            } else {
                Toast.makeText(getActivity(),"Please enable location permission to get nearest bus stop",Toast.LENGTH_SHORT).show();
 }

        }
        // Cleared after every call, so a reported denial affects only this one pass.
        MainActivity.locationPermissionDenied=false;
    }

    /**
     * The local lastLocation shadows the field. The dialog shown first stays up until a task's
     * onFinally, onPause or the final branch below hides it.
     */
    public void findNearestBusStop() {
        Location lastLocation = null;
        showLoading();
        // Offline, the local stays null, so the request branch below runs instead of using a
        // cached fix.
        if (TransportUtils.isNetworkConnected(getActivity())) {
            lastLocation = LocationHelper.getLastLocationFinder(
                    getActivity()).getLastBestLocation(LocationHelper.getCriteria(),
                    AppConstants.maxDistance, 10000L);
        }
        // this.lastLocation gates the nearby search: it runs only while the field is still null.
        // onItemClick, onActivityResult and onLocationChanged change the field. If both values are
        // set, neither a search nor a request starts, and the dialog shown above is hidden again.
        if (lastLocation != null && this.lastLocation == null) {
            this.lastLocation = lastLocation;
            NearbyStopTask nearbyTask = new NearbyStopTask(getActivity(), lastLocation);
            nearbyTask.execute();
        } else  if (lastLocation == null) {
            // With no cached fix, requestLocation asks for a fresh one, and onLocationChanged
            // starts the search when it arrives.
            requestLocation(true);
        } else {
            hideLoading();
        }
    }

    /**
     * Also called from onCreate, so creating this fragment resets the host activity to its root.
     */
    @Override
    public void onReturnToRoot() {
        ((MainActivity) getActivity()).resetToRoot();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_bus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the request started in onItemClick; with RESULT_OK, data is read without
        // a null check.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra(
                        SearchFragment.SEARCH_POSITION_EXTRA, -1);
                boolean nearestUserLocation = data
                        .getBooleanExtra(
                                SearchFragment.USER_LOCATION_OPTION_EXTRA,
                                false);
                // With location enabled, the user-location option clears lastLocation so the gate
                // in findNearestBusStop lets a new search start; with it disabled, only the
                // enable-location dialog shows.
                if (nearestUserLocation) {
                    if (!Utils
                            .isLocationEnabled(getActivity())) {
                    Utils.showEnableLocationDialog(getActivity());
                    } else {
                        lastLocation = null;
                        findNearestBusStop();
                    }
                } else {
                    // Otherwise the rows are rebuilt from the stops the search stored, and
                    // directions start only when the returned position is 1 and the start row no
                    // longer contains selectKeyword; equal route names show the same-stop message
                    // instead.
                    populateBusStops();
                    if (!busStopItems.get(AppConstants.typeNone)
                            .getRouteName().contains(selectKeyword)
                            && !busStopItems
                            .get(AppConstants.typeNone)
                            .getRouteName().contains(selectKeyword)
                            && position == 1) {
                        if (busStopItems
                                .get(AppConstants.typeNone)
                                .getRouteName()
                                .equals(busStopItems
                                        .get(AppConstants.typeFirst)
                                        .getRouteName())) {
                            Utils.showShortToast(getActivity(),
                                    sameStopMessage);
                        } else {
                            // Offline, no message shows and no request starts.
                            if (Utils
                                    .isNetworkConnected(getActivity())) {

                                @SuppressWarnings("unchecked")
                                DirectionsTask directionsTask = new DirectionsTask(
                                        context,
                                        SilverlineBase
                                                .getInstance()
                                                .getUserLocationBusStop(),
                                        SilverlineBase
                                                .getInstance()
                                                .getRegularBusStop());
                                directionsTask.execute();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The activity is captured for the static openStreetMap, the SOAP stub is built for
     * AppConstants.appDomain on port 443, and this fragment becomes the native location callback
     * before onReturnToRoot resets the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        soapService = new SoapServiceBindingStub(AppConstants.appDomain,
                "/mtc/api/soap?wsdl", 443, 10000, 20000,
                "http://ws.mobile.busapp.example/", "APP_ID_PLACEHOLDER", "v2.0", true);
        locationCallback = this;
        onReturnToRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every location source this fragment may have started: the last-location finder,
        // the native service and the fused request.
        LocationHelper.getLastLocationFinder(
                getActivity()).cancel();
        if(locationProvider != null) {
            locationProvider.stop();
            locationProvider = null;
        }

        if(fusedLocator != null) {
            // removeUpdates needs locationCallback, which is why it is nulled only after this
            // block.
            if (locationCallback != null) {
                fusedLocator.removeUpdates(locationCallback);
            }
            fusedLocator = null;
        }
        locationCallback = null;
        if (mainActivity == getActivity()) {
            mainActivity = null;
        }
    }

    /**
     * Fetches directions between two stops: onPreExecute logs the query and shows the dialog, call
     * runs fetchDirections, onSuccess passes the result to onDirectionsLoaded and onFinally hides
     * the dialog.
     */
    class DirectionsTask extends FragmentBoundTask {

        RegularBusStop fromStop;
        RegularBusStop toStop;

        protected DirectionsTask(Context context, RegularBusStop fromStop,
                                 RegularBusStop toStop) {
            super(context);
            this.fromStop = fromStop;
            this.toStop = toStop;
        }

        public ArrayList<Steps> fetchDirections() {

            // The rounded time goes from milliseconds to seconds by integer division, e.g. a
            // rounded value of 900000 ms becomes 900.
            long time = Utils.roundToQuarterHour(System
                    .currentTimeMillis()) / 1000;

            // With both stops present the request is built from coordinates with its last flag
            // false; otherwise it is built from street names with that flag true.
            if (fromStop != null && toStop != null) {
                directionsConnection = new HttpConnection(
                        getString(R.string.client_id),
                        getString(R.string.crypto_key_direction_api),
                        fromStop.getLatitude(),
                        fromStop.getLongitude(), toStop.getLatitude(),
                        toStop.getLongitude(), time,
                        false);
            } else {
                directionsConnection = new HttpConnection(
                        getString(R.string.client_id),
                        getString(R.string.crypto_key_direction_api),
                        fromStop.getStreetName(),
                        toStop.getStreetName(), time, true);
            }

            String response = directionsConnection
                    .establishConnection();

            // On any response, stored walk and train locations are deleted before parsing, so they
            // are gone even if parsing then yields null.
            if (response != null) {
                Utils.deleteLocationsByType(getActivity(),
                        AppConstants.modeWalk);
                Utils.deleteLocationsByType(getActivity(),
                        AppConstants.modeTrain);
                ArrayList<Steps> stepArray = ParseJson
                        .splitData(response);
                // Steps are stored in SilverlineBase before being returned, so they are in place
                // when onDirectionsLoaded shows the steps screen.
                if (stepArray != null) {
                    SilverlineBase.getInstance()
                            .setStepsBusArray(stepArray);
                    return stepArray;
                }
            }

            return null;
        }

        /**
         * Null covers both a missing response and a parse with no steps; either shows the
         * not-found message.
         */
        protected void onDirectionsLoaded(ArrayList<Steps> result) {
            if (result != null) {
                startNearestSearch();
            } else {
                Utils.showShortToast(getActivity(), notFoundMessage);
            }
        }

        @Override
        public Fragment getFragment() {
            return BusStopFragment.this;
        }

        @Override
        public Object call() {
            return fetchDirections();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            String latitudeString = null;
            String longitudeString = null;
            if (fromStop != null) {
                latitudeString = fromStop.getLatitude().toString();
                longitudeString = fromStop.getLongitude()
                        .toString();
            }
            String toLatitudeString = null;
            String toLongitudeString = null;
            if (toStop != null) {
                toLatitudeString = toStop.getLatitude().toString();
                toLongitudeString = toStop.getLongitude().toString();
            }
            // A missing stop prints as "null", e.g. "From:[null,null];To:[1.3,103.8];Time:[...]",
            // because string concatenation renders a null reference that way.
            String labelTaxi = "From:[" + latitudeString + "," + longitudeString + "];To:[" + toLatitudeString + "," + toLongitudeString + "];Time:["
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "]";
            Utils.sendEvent(getActivity(), ScreenNames.busLocationQueryLabel, labelTaxi, ScreenNames.busLabel);

            showLoading();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onSuccess(Object t) {
            // fetchDirections returns an ArrayList of Steps or null, so the cast matches what call
            // produced.
            onDirectionsLoaded((ArrayList<Steps>) t);
        }
    }

    /**
     * Looks up stops near one fix with the same dialog handling as DirectionsTask; its result
     * travels through the nearbyStops field, not the return value.
     */
    class NearbyStopTask extends FragmentBoundTask {

        Location location;

        protected NearbyStopTask(Context context, Location location) {
            super(context);
            this.location = location;
        }

        public Void fetchNearbyStops() {

            double scale = AppConstants.defaultScale;

            // Longitude is passed before latitude; the list, cast to ArrayList, is kept in
            // nearbyStops for onStopsLoaded.
            nearbyStops = (ArrayList<RegularBusStop>) soapService
                    .getBusStopsNearby(
                            location.getLongitude(),
                            location.getLatitude(), scale);
            // The first entry is taken as the user's stop. A non-null empty list sets no stop.
            if (nearbyStops != null && !nearbyStops.isEmpty()) {
                SilverlineBase.getInstance()
                        .setUserLocationBusStop(
                                nearbyStops.get(0));
            }
            return null;
        }

        protected void onStopsLoaded(Void result) {
            // An empty list still triggers the rebuild, and with no user stop stored
            // populateBusStops then runs checkNearestStop again.
            if (nearbyStops != null) {
                populateBusStops();
            }
        }

        @Override
        public Fragment getFragment() {
            return BusStopFragment.this;
        }

        @Override
        public Object call() {
            return fetchNearbyStops();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onSuccess(Object t) {
            onStopsLoaded((Void) t);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The end stop can only be chosen once the start stop is set
        if (position == AppConstants.typeFirst
                && busStopItems.get(AppConstants.typeNone).getRouteName()
                .contains(selectKeyword)) {
            Utils.showShortToast(getActivity(), nearestPrompt);
        } else {
            // Tapping the start row also clears lastLocation, so a later nearest-stop search is
            // not held back by the previous fix.
            if (position == AppConstants.typeNone) {
                startAddress = null;
                lastLocation = null;
            } else if (position == AppConstants.typeFirst) {
                endAddress = null;
            }
            // The search opens for a result with request code 1 and the row position, both read
            // back in onActivityResult.
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            searchIntent.putExtra(SearchFragment.SEARCH_TYPE_EXTRA, AppConstants.typeTaxi);
            searchIntent.putExtra(SearchFragment.SEARCHVIEW_TYPE_EXTRA, AppConstants.modeWalk);
            searchIntent.putExtra(SearchFragment.SEARCH_POSITION_EXTRA, position);
            startActivityForResult(searchIntent, 1);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix stops every source, so one request yields one fix. Unlike
        // findNearestBusStop, this path starts a search without checking lastLocation, and setting
        // the field here closes the gate there.
        LocationHelper.getLastLocationFinder(
                getActivity()).cancel();
        if( fusedLocator != null ) {
            fusedLocator.removeUpdates(this);
        }
        if( locationProvider != null ) {
            locationProvider.stop();
        }
        lastLocation = location;
        NearbyStopTask nearbyTask = new NearbyStopTask(getActivity(), location);
        nearbyTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog so it does not stay on screen while paused; a task finishing later
        // hides it again.
        hideLoading();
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
        ((MainActivity) getActivity()).selectTab(1);
        ((MainActivity) getActivity()).setScreenTitle(R.string.main_title);
        // Rebuilt on every resume, so stops picked on the search screen show on return; with no
        // user stop this may also start the nearest-stop check.
        populateBusStops();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews needs the created view, so it runs here, before the screen view is logged.
        setupViews();
        Utils.sendScreenView(getActivity(), ScreenNames.busMainScreen);
    }
}
