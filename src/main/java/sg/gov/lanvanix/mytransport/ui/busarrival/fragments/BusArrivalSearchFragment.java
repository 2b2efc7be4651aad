/*
 * Shows a searchable list of bus services and, after a submitted search, either a list of matching
 * places or the live arrivals at a bus stop. When the view is created, a SearchTask with a null
 * query loads every service through the SOAP stub. Typing while that list is showing narrows it
 * through SearchResultFilter. Submitting text runs a SearchTask that treats a five-digit number as
 * a stop code and anything else as an address lookup. SearchTask writes into shared fragment
 * fields (busServices, busStopDetailsList, showingAllServices), and showResults picks the visible
 * view from them; while stop arrivals are shown, the inherited countdown triggers refreshed
 * searches.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OneMapAddress;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusService;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.SearchBusArrivalActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.util.InputValidator;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalSearchFragment extends CountdownFragment {

    /**
     * Stores the location in the fragment arguments under the key that onViewCreated reads back,
     * so it is kept when the system re-creates the fragment.
     */
    public static BusArrivalSearchFragment newInstance(Location userLocation) {
        BusArrivalSearchFragment fragment = new BusArrivalSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("SearchBusArrivalActivity_UserLocation", userLocation);
        fragment.setArguments(args);
        return fragment;
    }

    private Location userLocation;

    /**
     * The most recent task; onQueryTextSubmit and onCountdownFinished check its loading flag
     * before starting another one.
     */
    private SearchTask searchTask;

    private SearchBusArrivalActivity activity;
    private Dialog loadingDialog;

    private SoapServiceBindingStub soapService;

    SearchView searchView;
    private MenuItem searchMenuItem;

    private RelativeLayout searchListBackground;
    /**
     * Arrivals grouped by stop for a stop-code search; reset to null whenever a SearchTask is
     * constructed and filled by doSearch.
     */
    private ArrayList<NearbyBusStop> busStopDetailsList;
    private BusArrivalAdapter groupAdapter;
    private LinearLayout noResultLayout;
    private TextView noResultText;
    private ExpandableListView groupListView;
    /**
     * Position of the expanded group in groupListView, or -1 when none is open; kept across
     * refreshes so showResults can reopen the same stop, and reset to -1 by a new submitted
     * search.
     */
    private int selectedGroupIndex = -1;
    private TextView timestampText;

    private ListView busServiceListView;
    private SearchResultAdapter busServiceAdapter;
    /**
     * Full list from the null-query search; it stays loaded while search results are shown, so the
     * list can be restored on back or when the query is cleared.
     */
    private ArrayList<RegularBusService> busServices;
    /**
     * Last submitted trimmed query; while it is still null, a rerun loads the full service list
     * instead of searching.
     */
    private String searchQuery = null;
    /**
     * True while busServiceListView shows the full or filtered service list, false in
     * search-result mode; it decides whether typing filters, which extras a tap sends, and whether
     * the countdown refreshes.
     */
    private boolean showingAllServices = true;
    private boolean userCollapsedGroup = false;

    Filter searchFilter;

    /**
     * Looks up each view once and wires the listeners; the arrivals area, the no-result panel and
     * the service list start hidden until showResults or onViewCreated chooses one.
     */
    private void bindViews(View view) {

        searchListBackground = (RelativeLayout) view.findViewById(R.id.busArrivalRelativeSearchListBackground);
        searchListBackground.setVisibility(View.GONE);

        noResultLayout = (LinearLayout) view.findViewById(R.id.busArrivalLinearSearchNoResultLayout);
        noResultLayout.setVisibility(View.GONE);
        noResultLayout.setOnClickListener(null);

        noResultText = (TextView) view.findViewById(R.id.busArrivalTxtSearchNoResult);

        timestampText = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);

        groupListView = (ExpandableListView) view.findViewById(R.id.busArrivalSearchExpListView);
        groupListView.setGroupIndicator(null); // Remove drawable arrow
        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one stop expanded. Collapsing the old group fires onGroupCollapse,
                // which sets selectedGroupIndex to -1, so the assignment below must come after it:
                // expanding 3 while 1 is open collapses 1 and leaves selectedGroupIndex at 3.
                if (selectedGroupIndex != -1 && groupPosition != selectedGroupIndex)
                    groupListView.collapseGroup(selectedGroupIndex);
                selectedGroupIndex = groupPosition;
                groupListView.setSelection(groupPosition);
            }
        });
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the group by hand after scrolling to it; returning true consumes the
                // click so the list does not toggle it a second time.
                parent.smoothScrollToPosition(groupPosition);
                if (parent.isGroupExpanded(groupPosition))
                    parent.collapseGroup(groupPosition);
                else
                    parent.expandGroup(groupPosition);
                return true;
            }
        });
        groupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                userCollapsedGroup = true;
                // With the index cleared, a later refresh in showResults will not reopen a stop
                // the user closed.
                selectedGroupIndex = -1;
            }
        });

        busServiceListView = (ListView) view.findViewById(R.id.busArrivalListViewBusSearch);
        busServiceListView.setVisibility(View.GONE);
        busServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the search field before leaving for the route screen.
                searchMenuItem.collapseActionView();
                RegularBusService _bs = (RegularBusService) busServiceListView.getAdapter().getItem(position);
                Bundle args = new Bundle();

                // In the full list the item is a real service, so the route screen gets its id and
                // direction data with launch mode 1. In the place list the item carries only the
                // address text as its id plus coordinates, sent with launch mode 2.
                if (showingAllServices) {
                    args.putString(BusStopRouteActivity.EXTRA_BUS_SERVICE_ID, _bs.getBusServiceId());
                    args.putInt(BusStopRouteActivity.EXTRA_MAX_DIRECTIONS, _bs.getMaxDirections());
                    args.putInt(BusStopRouteActivity.EXTRA_DIRECTION, _bs.getDirection());
                    args.putInt(BusStopRouteActivity.EXTRA_LAUNCH_MODE, 1);
                } else {
                    args.putString(BusStopRouteActivity.EXTRA_BUS_SERVICE_ID, _bs.getBusServiceId());
                    args.putDouble(BusStopRouteActivity.EXTRA_LATITUDE, _bs.getLatitude());
                    args.putDouble(BusStopRouteActivity.EXTRA_LONGITUDE, _bs.getLongitude());
                    args.putInt(BusStopRouteActivity.EXTRA_LAUNCH_MODE, 2);
                }
                Intent busroute = new Intent(activity, BusStopRouteActivity.class);
                busroute.putExtras(args);

                BusArrivalSearchFragment.this.activity.startActivity(busroute);

            }
        });

        BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
    }

    /**
     * Builds the title-less, transparent dialog on first use and reuses it for later searches.
     */
    private void showLoading() {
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
    public void onCountdownFinished() {
        // Refreshes only in search-result mode and only after an earlier task has finished; the
        // rerun reuses searchQuery and passes refreshDetails true.
        if (!showingAllServices) {
            if (searchTask != null && !searchTask.loading) {
                //initiate refresh for search (current context)
                searchTask = new SearchTask(activity, searchQuery, true);
                searchTask.execute();
            }
        }
    }

    @Override
    public void updateCountdownView() {
        // Asks the arrival list to redraw; nothing happens until the first stop-arrival result has
        // created the adapter.
        if (groupAdapter != null)
            groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReturnToRoot() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_search_busarrival;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        //initiate refresh for search (current context)
        searchTask = new SearchTask(activity, searchQuery, true);
        searchTask.execute();
    }

    public Filter getSearchFilter() {
        // Created lazily and reused, so every keystroke goes through the same filter instance.
        if (searchFilter == null)
            searchFilter = new SearchResultFilter();
        return searchFilter;
    }

    /**
     * Returns false after swapping the stop arrivals back to the full service list. Returns true
     * when the arrivals view is not showing, including while place results are listed, since then
     * there is nothing here to undo.
     */
    public boolean handleBackPressed() {
        boolean result = false;
        if (searchListBackground.getVisibility() == View.VISIBLE) {
            busServiceAdapter = new SearchResultAdapter(getActivity(), R.layout.searchlist_item, busServices);
            busServiceListView.setAdapter(busServiceAdapter);
            busServiceListView.setVisibility(View.VISIBLE);
            searchListBackground.setVisibility(View.GONE);
            showingAllServices = true;
        } else
            result = true;

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be SearchBusArrivalActivity; the reference is used to
        // build tasks and adapters and to launch the route screen.
        activity = (SearchBusArrivalActivity) getActivity();

        // One stub per fragment instance, used by doSearch for the service list and for address
        // lookups.
        soapService = new SoapServiceBindingStub(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,
                10000, 20000, "http://soap.transit.example/", "YOUR_APP_ID", "v2.0", true);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            // Links the view to the host activity's searchable configuration; the hint is wrapped
            // in a font tag so it draws in light grey.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(Html.fromHtml("<font color = #cccccc>" + getResources().getString(R.string.searchview_hint_busarrival) + "</font>"));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // While the full list is showing, each keystroke filters it. In search-result mode
                // only clearing the text matters, and that restores the full list if it was
                // loaded.
                if (showingAllServices)
                    getSearchFilter().filter(newText);
                else if (TextUtils.isEmpty(newText) && busServices != null) {
                    //Search query for lat/lng is cleared, revert to showing all bus services
                    showingAllServices = true;
                    busServiceAdapter = new SearchResultAdapter(getActivity(), R.layout.searchlist_item, busServices);
                    busServiceListView.setAdapter(busServiceAdapter);
                    busServiceListView.setVisibility(View.VISIBLE);
                    searchListBackground.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submissions are ignored while a task is running.
                if (searchTask != null && searchTask.loading)
                    return true;
                if (!TextUtils.isEmpty(query)) {
                    // searchQuery is stored before the length and character checks, so later
                    // refreshes use this text even when it is rejected below. The length test uses
                    // the trimmed text: " 10 " becomes "10", length 2, and only shows the
                    // three-character toast.
                    searchQuery = query.trim();
                    if (searchQuery.trim().length() > 2) {
                        if (InputValidator.isAlphanumericText((CharSequence) query)) {
                            // A new search starts with no group remembered, unlike countdown
                            // refreshes, which keep it.
                            selectedGroupIndex = -1;
                            searchTask = new SearchTask(activity, searchQuery, false);
                            searchTask.execute();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.valid_name_search_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.plsKeyin3Characters2Go), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // Opens the search field as soon as the menu is built.
        searchMenuItem.expandActionView();
    }

    /**
     * Runs one search: a null query loads all services, a five-digit number loads arrivals for
     * that stop, and other text becomes an address lookup. It writes shared fragment fields, so
     * submit and the countdown check loading before starting another.
     */
    class SearchTask extends FragmentBoundTask {
        boolean loading;
        String query;
        /**
         * Passed to getBusArrivalDetails: true for countdown and content-ready refreshes, false
         * for a submitted search.
         */
        boolean refreshDetails;
        /**
         * Set when stop data or arrival data could not be fetched, so that showResults shows the
         * server error toast.
         */
        boolean serverError = false;
        /**
         * Places from an address lookup, each held as a RegularBusService whose id is the address
         * text; stays null for other searches.
         */
        ArrayList<RegularBusService> placeResults;
        private Geocoder geocoder;

        protected SearchTask(Context context, String query, boolean refreshDetails) {
            super(context);
            this.query = query;
            this.refreshDetails = refreshDetails;
            placeResults = null;
            // Clears the outer stop results when the task is built, before it runs, so showResults
            // cannot show arrivals left from an earlier search.
            busStopDetailsList = null;
            geocoder = new Geocoder(activity);
        }

        public Boolean doSearch() {
            // A null query is the initial load: every service from the stub, shown as the full
            // list.
            if (query == null) {
                showingAllServices = true;
                busServices = (ArrayList<RegularBusService>) soapService.getBusServices();
                return Boolean.TRUE;
            }

            // Saves the query and switches to search-result mode before any network work, so even
            // a failed search leaves showingAllServices false.
            BusArrivalPreference.getInstance(activity).setUserSearchQuery(query);
            showingAllServices = false;
            // Stop data must be refreshed first; if that fails, the search ends as a server error.
            if (!BusArrivalUtils.getInstance(activity).refreshBusStops()) {
                serverError = true;
                return Boolean.FALSE;
            }

            boolean isStopCode = false;
            // A stop code is exactly five characters that parse as an int. "01012" is a code,
            // while "0101A" throws and "1012" has the wrong length, so both of those go to the
            // address lookup.
            try {
                if (query.length() == 5) {
                    Integer.parseInt(query);
                    isStopCode = true;
                }
            } catch (NumberFormatException e) {
            }

            if (isStopCode) {
                try {
                    // Reads the stop from the local database, then the arrival data, and combines
                    // them into busStopDetailsList. A null arrival result is a server error; null
                    // stop details or any exception return FALSE without setting serverError, so
                    // only the network check in showResults can give a message.
                    ArrayList<BusStopDetails> details = (ArrayList<BusStopDetails>) DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(activity), query);

                    BusArrivalDetails busArrivalDetails = new BusArrivalDetails();

                    busArrivalDetails = BusArrivalUtils.getInstance(activity).getBusArrivalDetails(refreshDetails);

                    if (busArrivalDetails == null) {
                        serverError = true;
                        return Boolean.FALSE;
                    }

                    if (details != null) {
                        busStopDetailsList = BusArrivalUtils.getInstance(activity).buildStopArrivals(null, details, busArrivalDetails);
                        return Boolean.TRUE;
                    }
                } catch (Throwable t) {

                }
                return Boolean.FALSE;
            } else {
                // An empty address list returns TRUE with placeResults still null, and showResults
                // reports that as no result; a null list falls through to TRUE the same way.
                ArrayList<OneMapAddress> addresses = (ArrayList<OneMapAddress>) soapService.getAddressLookup(query);
                if (addresses != null && addresses.size() == 0)
                    return Boolean.TRUE;
                else if (addresses != null && addresses.size() > 0) {
                    placeResults = new ArrayList<RegularBusService>();

                    for (OneMapAddress address : addresses) {
                        // Each address is wrapped as a service so the same list adapter can show
                        // it, with its text in the id slot and its coordinates kept for the route
                        // screen.
                        RegularBusService bs = new RegularBusService("");
                        bs.setBusServiceId(address.getSearchVal());
                        bs.setLatitude(address.getLatitude());
                        bs.setLongitude(address.getLongitude());
                        placeResults.add(bs);
                    }
                }
            }
            return Boolean.TRUE;
        }

        @Override
        public Fragment getFragment() {
            // Links this task to the fragment for FragmentBoundTask.
            return BusArrivalSearchFragment.this;
        }

        @Override
        public Object call() {
            return doSearch();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            // Clears loading and dismisses the dialog in the task's final step.
            loading = false;
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            // Cleared when the task finishes. It keeps the countdown or a submit from starting a
            // second search while one is running.
            loading = true;
            showLoading();
        }

        @Override
        protected void onSuccess(Object result) {
            showResults((Boolean) result);
        }

        /**
         * Chooses one view from the shared fields: the full service list, the place list, the stop
         * arrivals or the no-result panel. A FALSE result only shows a toast, and the network
         * check takes priority over serverError.
         */
        protected void showResults(Boolean result) {
            loading = false;
            noResultText.setText("");
            noResultLayout.setVisibility(View.GONE);
            if (result) {
                if (showingAllServices && busServices != null && busServices.size() > 0) {
                    busServiceAdapter = new SearchResultAdapter(getActivity(), R.layout.searchlist_item, busServices);
                    busServiceListView.setAdapter(busServiceAdapter);
                    busServiceListView.setVisibility(View.VISIBLE);
                    searchListBackground.setVisibility(View.GONE);
                } else if (!showingAllServices && placeResults != null) {
                    //Show place results
                    if (placeResults.size() == 0) {
                        Utils.sendScreenView(getActivity(), "BusArrivalTime_search_no_result");
                        noResultText.setText("No result found for \"" + query + "\"");
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        Utils.sendScreenView(getActivity(), "BusArrivalTime_search_place_list");
                        busServiceAdapter = new SearchResultAdapter(getActivity(), R.layout.searchlist_item, placeResults);
                        busServiceListView.setAdapter(busServiceAdapter);
                        busServiceListView.setVisibility(View.VISIBLE);
                        searchListBackground.setVisibility(View.GONE);
                    }
                } else if (!showingAllServices && busStopDetailsList != null && busStopDetailsList.size() > 0) {
                    // Restarts the inherited countdown, so onCountdownFinished can refresh the
                    // arrivals shown here.
                    restartTimer();
                    Utils.sendScreenView(getActivity(), "BusArrivalTime_search_place_list");
                    groupAdapter = new BusArrivalAdapter(activity, busStopDetailsList, false);
                    groupListView.setAdapter(groupAdapter);
                    searchListBackground.setVisibility(View.VISIBLE);
                    busServiceListView.setVisibility(View.GONE);

                    // A single stop is expanded automatically. With several, the stop the user had
                    // open is reopened and scrolled to the top, so a refresh does not close it.
                    if (busStopDetailsList.size() == 1)
                        groupListView.expandGroup(0);
                    else if (selectedGroupIndex != -1) {
                        groupListView.expandGroup(selectedGroupIndex);
                        groupListView.setSelectionFromTop(selectedGroupIndex, 0);
                    }
                    String timestamp = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
                    timestampText.setText(timestamp);
                } else {
                    // A null query here means the full service list came back empty, and no
                    // message is shown.
                    if (query != null) {
                        noResultText.setText("No result found for \"" + query + "\"");
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!Utils.isNetworkConnected(activity))
                    Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
                else if (serverError)
                    Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the location stored by newInstance.
        userLocation = getArguments().getParcelable("SearchBusArrivalActivity_UserLocation");

        bindViews(getView());

        // busServices belongs to the fragment instance, not the view, so when the view is rebuilt
        // the loaded list is shown again without another request.
        if (busServices == null) {
            Utils.sendScreenView(getActivity(), "BusArrivalTime_all_busservice_list");

            searchTask = new SearchTask(activity, null, false);
            searchTask.execute();
        } else {
            busServiceAdapter = new SearchResultAdapter(getActivity(), R.layout.searchlist_item, busServices);
            busServiceListView.setAdapter(busServiceAdapter);
            busServiceListView.setVisibility(View.VISIBLE);
            searchListBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Filters busServices by a case-insensitive substring match on the service id, driven by the
     * SearchView text.
     */
    class SearchResultFilter extends Filter {
        String lastQuery = "";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            lastQuery = constraint.toString();
            // Lower-cases with Locale.US so matching does not depend on the device locale. With
            // "1", a list of 10, 21 and 96 keeps 10 and 21. Empty text returns the whole list, and
            // a null or empty busServices leaves values null.
            constraint = constraint.toString().toLowerCase(Locale.US);
            FilterResults result = new FilterResults();
            try {
                if (busServices != null && busServices.size() > 0) {
                    if (constraint != null && constraint.toString().length() > 0) {
                        ArrayList<RegularBusService> filt = new ArrayList<RegularBusService>();

                        ArrayList<RegularBusService> Items = new ArrayList<RegularBusService>();
                        synchronized (this) {
                            // Matching runs over a copy of the list.
                            Items.addAll(busServices);
                        }
                        for (RegularBusService a : Items)
                            if (a.getBusServiceId().toLowerCase(Locale.US).contains(constraint))
                                filt.add(a);

                        result.count = filt.size();
                        result.values = filt;
                    } else {
                        synchronized (this) {
                            result.values = busServices;
                            result.count = busServices.size();
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values, meaning no services were loaded, leave the list as it is. A filter that
            // matches nothing shows the full list again rather than an empty one, so "zzz" lists
            // every service.
            if (results != null && results.values != null) {
                if (((List<RegularBusService>) results.values).size() > 0) {
                    try {
                        busServiceAdapter = new SearchResultAdapter(activity, R.layout.searchlist_item, (List<RegularBusService>) results.values);
                        busServiceListView.setAdapter(busServiceAdapter);
                    } catch (Exception e) {
                    }
                } else {
                    busServiceAdapter = new SearchResultAdapter(activity, R.layout.searchlist_item, busServices);
                    busServiceListView.setAdapter(busServiceAdapter);
                }
            }

        }
    }

    /**
     * Shows only the service id of each item, which for place results is the address text.
     */
    public class SearchResultAdapter extends ArrayAdapter<RegularBusService> {
        ArrayList<RegularBusService> items;
        Context context;

        public SearchResultAdapter(Context context, int resourceId, List<RegularBusService> items) {
            super(context, resourceId, items);
            this.context = context;
            // The cast needs an ArrayList; every caller in this fragment passes either
            // busServices, placeResults or the filter's ArrayList.
            this.items = (ArrayList<RegularBusService>) items;

        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Reuses a recycled row when one is given and only resets its text.
            if (convertView == null) {
                v = inflater.inflate(R.layout.searchlist_item, parent, false);
            }

            final String busServiceId = getItem(position).getBusServiceId();
            TextView busSrvNo = (TextView) v.findViewById(R.id.busSrvNo);
            busSrvNo.setText(busServiceId);

            return v;
        }
    }
}
