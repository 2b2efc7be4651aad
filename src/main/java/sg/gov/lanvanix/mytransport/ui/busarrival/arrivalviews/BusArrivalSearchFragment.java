/*
 * Shows the full list of bus services, filters it as the user types, and runs a search when a
 * query is submitted. A submitted five-digit code is looked up as a bus stop and shown as an
 * expandable list of stops with arrivals. Any other text is resolved to places through the SOAP
 * address lookup, or through the platform Geocoder when that lookup returns null. Each search runs
 * in a SearchTask whose doSearch writes the shared fields allServices, placeResults, stopArrivals
 * and showingServices, and whose showResult then picks which view to show from them. Refresh hooks
 * and the back key re-run the last query or return to the service list.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.view.Menu;
import com.ncs.onemobi.actionbar.view.MenuInflater;
import com.ncs.onemobi.actionbar.view.MenuItem;
import com.ncs.onemobi.actionbar.widget.SearchView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OneMapAddress;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.SearchBusArrivalActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.InputValidator;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

/**
 * refreshData and onContentReady override hooks of AutoRefreshFragment to re-run the last query
 * with forceRefresh set, and restartTimer is inherited from it; showResult calls it whenever stop
 * arrivals are shown.
 */
public class BusArrivalSearchFragment extends AutoRefreshFragment {
    SearchView searchView;
    private SearchBusArrivalActivity activity;
    private SoapServiceBindingStub soapService;

    private RelativeLayout searchResultLayout;
    private LinearLayout noResultLayout;
    private TextView noResultText;
    private ExpandableListView groupListView;
    private BusArrivalExpandableAdapter stopAdapter;
    private ArrayList<NearbyBusStop> stopArrivals;
    private TextView timestampView;
    private ListView serviceListView;
    private ServiceListAdapter serviceAdapter;

    private ArrayList<RegularBusService> allServices;
    private MenuItem searchMenuItem;

    private Location userLocation;

    private SearchTask searchTask;
    private Dialog loadingDialog;

    /**
     * Index of the one expanded stop group, or -1 when none is expanded; showResult reads it to
     * re-expand the same group after a refresh rebuilds the adapter.
     */
    private int expandedGroup = -1;
    /**
     * The last submitted, trimmed query. Null means the task fetches the full service list instead
     * of searching.
     */
    private String query = null;
    /**
     * True while the service list holds bus services, false once a search has run; the item click
     * handler and the query text listener both branch on it.
     */
    private boolean showingServices = true;

    /**
     * The location is stored under the same key that onViewCreated reads back, so the two strings
     * must stay equal.
     */
    public static BusArrivalSearchFragment newInstance(Location location) {
        BusArrivalSearchFragment fragment = new BusArrivalSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                "SearchBusArrivalActivity_UserLocation",
                location);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both result containers and the service list start hidden; a list only becomes visible once
     * showResult or onViewCreated gives it an adapter.
     */
    private void initViews(View view) {
        searchResultLayout = (RelativeLayout) view
                .findViewById(R.id.busArrivalRelativeSearchListBackground);
        searchResultLayout.setVisibility(View.GONE);
        noResultLayout = (LinearLayout) view
                .findViewById(R.id.busArrivalLinearSearchNoResultLayout);
        noResultLayout.setVisibility(View.GONE);
        noResultLayout.setOnClickListener(null);
        noResultText = (TextView) view
                .findViewById(R.id.busArrivalTxtSearchNoResult);
        timestampView = (TextView) view
                .findViewById(R.id.bottomHintTextTimeStamp);
        groupListView = (ExpandableListView) view
                .findViewById(R.id.busArrivalSearchExpListView);
        // Removes the default expand arrow from each stop group row.
        groupListView.setGroupIndicator(null);

        groupListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Keeps at most one group expanded. collapseGroup fires onGroupCollapse,
                        // which resets expandedGroup to -1, so the new position must be assigned
                        // after the collapse. Otherwise the collapse listener would wipe it.
                        if (expandedGroup != -1
                                && groupPosition != expandedGroup) {
                            groupListView
                                    .collapseGroup(expandedGroup);
                        }
                        expandedGroup = groupPosition;
                        groupListView
                                .setSelection(groupPosition);
                    }

                });

        groupListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(
                            ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Returning true consumes the click, so the list's own toggle does not run
                        // as well; the group is toggled here after scrolling it into view.
                        parent.smoothScrollToPosition(groupPosition);
                        if (parent
                                .isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);
                        }
                        return true;
                    }

                });

        groupListView
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        expandedGroup = -1;
                    }
                });

        serviceListView = (ListView) view
                .findViewById(R.id.busArrivalListViewBusSearch);
        serviceListView.setVisibility(View.GONE);
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list holds either bus services or place results, so showingServices
                // decides which extras the route screen gets. A service opens with its directions
                // under SEARCH_TYPE 1. A place opens with its coordinates under SEARCH_TYPE 2, and
                // its name travels in the SERVICE_ID field because doSearch stores it there.
                RegularBusService service = (RegularBusService) serviceListView
                        .getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                if (showingServices) {
                    bundle.putString(BusStopRouteActivity.SERVICE_ID,
                            service.getBusServiceId());
                    bundle.putInt(BusStopRouteActivity.MAX_DIRECTION,
                            service.getMaxDirections());
                    bundle.putInt(BusStopRouteActivity.DIRECTION,
                            service.getDirection());
                    bundle.putInt(BusStopRouteActivity.SEARCH_TYPE,
                            1);
                } else {
                    bundle.putString(BusStopRouteActivity.SERVICE_ID,
                            service.getBusServiceId());
                    bundle.putDouble(BusStopRouteActivity.LATITUDE,
                            service.getLatitude());
                    bundle.putDouble(BusStopRouteActivity.LONGITUDE,
                            service.getLongitude());
                    bundle.putInt(BusStopRouteActivity.SEARCH_TYPE,
                            2);
                }
                // The search view is collapsed before the route screen starts, so the action bar
                // is not left holding the search on return.
                searchMenuItem.collapseActionView();
                Intent intent = new Intent(activity,
                        BusStopRouteActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SearchBusArrivalActivity, or this cast throws a ClassCastException.
        activity = (SearchBusArrivalActivity) getActivity();
        // The stub is built once per fragment creation and reused by every SearchTask for both the
        // service list and the address lookup.
        soapService = new SoapServiceBindingStub(
                AppConstants.appDomain,
                "/mtc/api/soap?wsdl",
                443,
                10000,
                20000,
                "http://ws.mobile.app.example/",
                "W-Kiwi",
                "v2.0",
                true);
        // Without this the fragment's onCreateOptionsMenu is never called, and the search view and
        // its listeners would not be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchManager searchManager = (SearchManager)
                getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            // The hint is wrapped in an HTML font tag so it shows in a light grey.
            searchView.setQueryHint(Html.fromHtml("<font color = #cccccc>"
                    + getResources().getString(R.string.searchview_hint_busarrival) + "</font>"));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // While bus services are listed, each keystroke filters them locally. After a
                // search has replaced the list, clearing the text restores the cached full list
                // and hides the stop and no-result panels.
                if (showingServices) {
                    getFilter().filter(newText);
                } else if (TextUtils.isEmpty(newText) && allServices != null) {
                    showingServices = true;
                    serviceAdapter = new ServiceListAdapter(
                            getActivity(),
                            R.layout.searchlist_item,
                            allServices);
                    serviceListView
                            .setAdapter(serviceAdapter);
                    serviceListView
                            .setVisibility(View.VISIBLE);
                    searchResultLayout
                            .setVisibility(View.GONE);
                    noResultLayout
                            .setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is trimmed and must then be at least three characters long. For
                // example, " ab " trims to "ab", which has length 2, so a toast is shown and no
                // task starts.
                if (!TextUtils.isEmpty(query)) {
                    BusArrivalSearchFragment.this.query = query.trim();
                    if (BusArrivalSearchFragment.this.query.trim()
                            .length() > 2) {
                        if (InputValidator.isAlphanumericText(query)) {
                            searchTask = new SearchTask(activity, BusArrivalSearchFragment.this.query, false);
                            searchTask.execute();
                        }
                        else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.valid_name_search_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.plsKeyin3Characters2Go),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        // Opens the search field as soon as the menu is built, so the user can type without
        // tapping the icon first.
        searchMenuItem.expandActionView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userLocation = getArguments().getParcelable(
                "SearchBusArrivalActivity_UserLocation");
        initViews(getView());

        // On first creation allServices is null, so a task with a null query fetches the full
        // list. When the view is rebuilt while this instance still holds the list, the adapter is
        // rebuilt from the cache and no request is made.
        if (allServices == null) {
            Utils.sendScreenView(getActivity(),
                    "BusArrivalTime_all_busservice_list");
            searchTask = new SearchTask(activity, null, false);
            searchTask.execute();
        }
        else {
            serviceAdapter = new ServiceListAdapter(
                    getActivity(), R.layout.searchlist_item,
                    allServices);
            serviceListView
                    .setAdapter(serviceAdapter);
            serviceListView
                    .setVisibility(View.VISIBLE);
            searchResultLayout
                    .setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is created once and reused on later calls; it has no title bar and a transparent
     * background so only the loading layout shows.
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
     * Besides dismissing the dialog, this keeps the soft keyboard hidden after every task
     * finishes.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void refreshData() {
        // Only a search result is refreshed. A task must already exist and must not still be
        // loading, which prevents two overlapping requests.
        if (!showingServices) {
            // in case it's a search result already
            if (searchTask != null && !searchTask.loading) {
                searchTask = new SearchTask(activity, query, true);
                searchTask.execute();
            }
        }
    }

    @Override
    public void onReturnToRoot() { }

    @Override
    public int getLayoutId() {
        return R.layout.frag_search_busarrival;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // Re-runs the current query with forceRefresh set. When query is still null, this
        // refetches the service list instead.
        searchTask = new SearchTask(activity, query, true);
        searchTask.execute();
    }

    Filter searchFilter;

    /**
     * The filter is created once on first use and then shared by every keystroke.
     */
    public Filter getFilter() {
        if (searchFilter == null) {
            searchFilter = new ServiceNameFilter();
        }
        return searchFilter;
    }

    /**
     * Switches from the bus stop results back to the service list.
     * Returns true when there was nothing to go back from.
     */
    public boolean onBackPressed() {
        // Only the stop-arrival layout is checked. When place results fill the service list, the
        // method returns true and leaves those results on screen.
        boolean notHandled = false;
        if (searchResultLayout.getVisibility() == View.VISIBLE) {
            serviceListView.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            showingServices = true;
        } else {
            notHandled = true;
        }
        return notHandled;
    }

    /**
     * Lists bus service numbers or place names, because both are stored in the busServiceId field.
     */
    public class ServiceListAdapter extends
            ArrayAdapter<RegularBusService> {
        Context context;
        ArrayList<RegularBusService> services;

        public ServiceListAdapter(Context context, int resource, List<RegularBusService> services) {
            super(context, resource, services);
            this.context = context;
            // The cast requires callers to pass an ArrayList. allServices, placeResults and the
            // filter's output all are ArrayLists.
            this.services = (ArrayList<RegularBusService>) services;
        }

        @Override
        public int getCount() {
            // Counts from this adapter's own list reference, so a null list gives an empty view
            // rather than an exception.
            if (services != null) {
                return services.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            // Rows are inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.searchlist_item,
                        parent, false);
            }
            RegularBusService busService = getItem(position);
            String busServiceId = busService.getBusServiceId();
            TextView busSrvNoTextView = (TextView) convertView.findViewById(R.id.busSrvNo);
            busSrvNoTextView.setText(busServiceId);
            return convertView;
        }
    }

    /**
     * Matches service numbers against the typed text as a case-insensitive substring. The Filter
     * base class runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    class ServiceNameFilter extends Filter {
        String lastQuery = "";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // lowerQuery comes from constraint.toString(), so a null constraint would throw here
            // before the later null check is reached.
            lastQuery = constraint.toString();
            CharSequence lowerQuery = constraint.toString().toLowerCase(
                    Locale.US);
            FilterResults results = new FilterResults();

            try {
                // When allServices is null or empty, results.values stays null, and publishResults
                // then leaves the list unchanged.
                if (allServices != null && allServices.size() > 0) {
                    if (lowerQuery != null &&
                            lowerQuery.toString().length() > 0) {
                        ArrayList<RegularBusService> filterList = new ArrayList<RegularBusService>();
                        ArrayList<RegularBusService> busServiceList = new ArrayList<RegularBusService>();

                        // The services are copied under this filter's lock and the copy is
                        // scanned, so the loop never iterates allServices directly.
                        synchronized (this) {
                            busServiceList.addAll(allServices);
                        }

                        // For example, typing "12" keeps "12", "112" and "123" but drops "21".
                        for (RegularBusService busService : busServiceList) {
                            if (busService.getBusServiceId().
                                    toLowerCase(Locale.US).
                                    contains(lowerQuery)) {
                                filterList.add(busService);
                            }
                        }
                        results.count = filterList.size();
                        results.values = filterList;
                    } else {
                        synchronized (this) {
                            results.values = allServices;
                            results.count = allServices.size();
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ignored) {}
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            if (results != null && results.values != null)
            {
                // Any match replaces the adapter with the matching services. Zero matches show the
                // full list again rather than an empty one, so typing "zz" lists every service.
                if (((List<RegularBusService>) results.values).size() > 0) {
                    try {
                        serviceAdapter = new ServiceListAdapter(
                                activity,
                                R.layout.searchlist_item,
                                (List<RegularBusService>) results.values);
                        serviceListView
                                .setAdapter(serviceAdapter);
                    } catch (Exception ignored) {}
                } else {
                    serviceAdapter = new ServiceListAdapter(
                            activity,
                            R.layout.searchlist_item,
                            allServices);
                    serviceListView.setAdapter(serviceAdapter);
                }
            }
        }
    }

    /**
     * One task is created per run. loading is true from onPreExecute until showResult, and
     * refreshData reads it to avoid starting a second task.
     */
    class SearchTask extends FragmentBoundTask {
        String query;
        boolean loading;
        boolean forceRefresh;
        boolean serverError = false;
        ArrayList<RegularBusService> placeResults;

        private Geocoder geocoder;

        protected SearchTask(Context context, String query, boolean forceRefresh) {
            super(context);
            this.query = query;
            this.forceRefresh = forceRefresh;
            this.placeResults = null;

            // Clearing stopArrivals when the task is built means showResult never shows stops left
            // over from an earlier search.
            stopArrivals = null;
            geocoder =  new Geocoder(activity);

        }

        /**
         * Returns true when showResult has something to show or a no-result message to give. It
         * returns false on failure, when serverError tells a server fault apart from a missing
         * stop.
         */
        public Boolean doSearch() throws IOException {
            if (query == null) {
                showingServices = true;
                allServices = (ArrayList<RegularBusService>)
                        soapService.getBusServices();
                return true;
            }
            else {
                // The query is saved to preferences, and showingServices is cleared before any
                // lookup, so even a failed search counts as leaving the service list.
                BusArrivalPreference.getInstance(activity)
                        .setUserSearchQuery(query);
                showingServices = false;

                // Stop data must be current before any search runs; if the update reports failure,
                // the search ends as a server error.
                if (BusArrivalUtils2.getInstance(activity).
                        updateBusStopsIfNeeded()) {
                    boolean isNumericCode = false;
                    try {
                        // Only a five-character query that parses as an integer is taken as a stop
                        // code. "01012" is a code, while "1012" (four characters) and "0101a"
                        // (parse fails) go to the place search.
                        if (query.length() == 5) {
                            Integer.parseInt(query);
                            isNumericCode = true;
                        }
                    } catch (NumberFormatException ignored) {}

                    if (isNumericCode) {
                        try {
                            ArrayList<BusStopDetails> stopDetails = (ArrayList<BusStopDetails>) DbUtil
                                    .getBusStopsDetailsByStopId(
                                            DbUtil.getHelper(activity),
                                            query);

                            BusArrivalDetails details =
                                    BusArrivalUtils2.getInstance(
                                            activity).
                                            getBusArrivalDetails(forceRefresh);
                            // No arrival data or any thrown error counts as a server error.
                            // Missing stop details return false without it, so showResult shows
                            // no server message.
                            if (details == null) {
                                serverError = true;
                                return false;
                            } else if (stopDetails != null) {
                                stopArrivals = BusArrivalUtils2.
                                        getInstance(activity).
                                        buildBusStops(null,
                                                stopDetails, details);
                                return true;
                            }
                        } catch (Throwable ignored) {
                            serverError = true;
                        }
                        return false;
                    } else {
                        ArrayList<OneMapAddress> addresses = (ArrayList<OneMapAddress>) soapService
                                .getAddressLookup(query);

                        // An empty address list returns true with placeResults still null. With
                        // stopArrivals also null, showResult falls through to its last branch and
                        // shows the no-result message.
                        if (addresses != null && addresses.size() == 0) {
                            return true;
                        } else if (addresses != null && addresses.size() > 0) {
                            placeResults = new ArrayList<RegularBusService>();
                            // Each address becomes a pseudo service that holds the search value as
                            // its ID, together with its coordinates, for the route screen to use.
                            for (OneMapAddress address : addresses) {
                                RegularBusService service = new RegularBusService("");
                                service.setBusServiceId(address.getSearchVal());
                                service.setLatitude(address.getLatitude());
                                service.setLongitude(address.getLongitude());
                                placeResults.add(service);
                            }
                        } else {
                            // Fall back to the platform geocoder
                            List<Address> places = geocoder.
                                    getFromLocationName(query+", Singapore", 20);
                            // Only geocoder hits with country code "SG" are kept, out of at most
                            // 20 results. If none qualify, placeResults is empty and showResult
                            // shows the no-result message. An IOException from the geocoder
                            // propagates out of doSearch.
                            placeResults = new ArrayList<RegularBusService>();

                            for (Address place : places) {
                                if (place.getCountryCode() != null &&
                                        place.getCountryCode().equals("SG")) {
                                    RegularBusService service = new RegularBusService("");
                                    service.setBusServiceId(place.getFeatureName());
                                    service.setLatitude(place.getLatitude());
                                    service.setLongitude(place.getLongitude());
                                    placeResults.add(service);
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    serverError = true;
                    return false;
                }
            }
        }

        /**
         * The no-result panel is reset first, then the branches are tried in order: the full
         * service list, then place results, then stop arrivals, then a bare no-result message.
         */
        protected void showResult(Boolean result) {
            loading = false;
            noResultText.setText("");
            noResultLayout.setVisibility(View.GONE);

            if (result) {
                if (showingServices &&
                        allServices != null && allServices.size() > 0) {
                    serviceAdapter = new ServiceListAdapter(
                            getActivity(), R.layout.searchlist_item,
                            allServices);
                    serviceListView
                            .setAdapter(serviceAdapter);
                    serviceListView
                            .setVisibility(View.VISIBLE);
                    searchResultLayout
                            .setVisibility(View.GONE);
                } else if (!showingServices && placeResults != null) {
                    if (placeResults.size() == 0) {
                        Utils.sendScreenView(getActivity(),
                                "BusArrivalTime_search_no_result");
                        noResultText
                                .setText("No result found for" + " \"" + query
                                        + "\"");
                        noResultLayout
                                .setVisibility(View.VISIBLE);
                    } else {
                        Utils.sendScreenView(getActivity(),
                                "BusArrivalTime_search_place_list");
                        serviceAdapter = new ServiceListAdapter(
                                getActivity(),
                                R.layout.searchlist_item, placeResults);
                        serviceListView
                                .setAdapter(serviceAdapter);
                        serviceListView
                                .setVisibility(View.VISIBLE);
                        searchResultLayout
                                .setVisibility(View.GONE);
                    }
                } else if (!showingServices && stopArrivals != null &&
                        stopArrivals.size() > 0) {
                    // Auto refresh only runs while live stop arrivals are on screen, so the timer
                    // is restarted here and in no other branch.
                    restartTimer();
                    Utils.sendScreenView(getActivity(),
                            "BusArrivalTime_search_place_list");
                    stopAdapter = new BusArrivalExpandableAdapter(
                            activity, stopArrivals, false);
                    groupListView.setAdapter(stopAdapter);

                    searchResultLayout
                            .setVisibility(View.VISIBLE);
                    serviceListView
                            .setVisibility(View.GONE);

                    // A single stop is expanded at once. With several stops, the group expanded
                    // before a refresh is re-expanded and scrolled to the top.
                    if (stopArrivals.size() == 1) {
                        groupListView.expandGroup(0);
                    } else if (expandedGroup != -1) {
                        groupListView.expandGroup(expandedGroup);
                        groupListView.setSelectionFromTop(expandedGroup, 0);
                    }
                    // The timestamp shown comes from the arrival data's metadata stored in
                    // preferences, not from the time this task finished.
                    String timestamp = Utils
                            .formatTimestamp(BusArrivalPreference.getInstance(
                                    getActivity()).getMetaTimestamp());
                    timestampView.setText(timestamp);
                } else if (query != null) {
                    noResultText.setText("No result found for"+ " \"" +
                        query + "\"");
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            } else if (!Utils.isNetworkConnected(activity)) {
                Utils.showLongToast(getActivity(),
                        getString(R.string.bus_arrival_time_failed));
            } else if (serverError) {
                Utils.showLongToast(getActivity(),
                        getString(R.string.ServerErrorMsg));
            }
        }

        @Override
        public Fragment getFragment() {
            return BusArrivalSearchFragment.this;
        }

        @Override
        public Object call() throws IOException {
            return doSearch();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            // Set before the dialog is shown, so refreshData sees the task as busy for its whole
            // run.
            loading = true;

            showLoading();
        }

        @Override
        protected void onSuccess(Object result) {
            showResult((Boolean) result);
        }
    }
}
