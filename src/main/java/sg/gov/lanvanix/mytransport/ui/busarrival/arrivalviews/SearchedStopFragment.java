/*
 * Shows live bus arrival times for the bus stops near a searched place, whose name and coordinates
 * come in through the fragment arguments. newInstance packs those arguments, onViewCreated unpacks
 * them and wires up the expandable list, and onContentReady, onResume and refreshData each start a
 * SearchStopTask. The task fetches arrival data and the nearby stops from the database, stores the
 * built list in the shared stops field, then onResult redraws the list or shows a toast and
 * restarts the refresh timer. A single loading dialog is shown when each task starts and dismissed
 * when it finishes.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class SearchedStopFragment extends AutoRefreshFragment
{

    // views cache
    private int expandedGroup = -1;
    /**
     * The view fields are set only in initViews, so updateList must not run before onViewCreated.
     */
    private TextView stopTitleView;
    private TextView timestampView;
    private ExpandableListView expandableList;
    private BusArrivalExpandableAdapter adapter;

    // job impl
    private SearchStopTask searchTask;

    // data passed in through the fragment arguments
    private String stopName;
    /**
     * Both coordinates stay at -1 until onViewCreated copies the real values from the arguments,
     * so a task built earlier would search around (-1, -1).
     */
    private double latitude = -1, longitude = -1;
    /**
     * Assigned inside loadInBackground and read by updateList; null or empty leaves the list
     * adapter unchanged.
     */
    private ArrayList<NearbyBusStop> stops;

    /**
     * Created lazily on first showLoading and reused for every later task.
     */
    private Dialog loadingDialog;

    private BusStopRouteActivity busActivity;


    /**
     * The values are keyed by BusStopRouteActivity's argument constants, which onViewCreated reads
     * back with the same keys.
     */
    public static SearchedStopFragment newInstance(String stopName, double latitude, double longitude)
    {
        SearchedStopFragment f = new SearchedStopFragment();
        Bundle b = new Bundle();
        b.putString(BusStopRouteActivity.ARG_STOP_NAME, stopName);
        b.putDouble(BusStopRouteActivity.ARG_LATITUDE, latitude);
        b.putDouble(BusStopRouteActivity.ARG_LONGITUDE, longitude);
        f.setArguments(b);
        return f;
    }

    /**
     * Keeps at most one group open and remembers it in expandedGroup, so updateList can reopen it
     * after the adapter is replaced.
     */
    private void initViews(View root){

        timestampView = (TextView)root.findViewById(R.id.bottomHintTextTimeStamp);
        expandableList = (ExpandableListView) root.findViewById(R.id.busArrivalSearchStopExpList);
        expandableList.setGroupIndicator(null);
        expandableList.setSmoothScrollbarEnabled(true);
        // For example, with group 2 open and group 5 expanded, collapsing 2 fires the collapse
        // listener, which resets expandedGroup to -1, and only then is it set to 5; swapping these
        // steps would lose the new index.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {

            @Override
            public void onGroupExpand(int groupPosition)
            {
                if (expandedGroup != -1 && groupPosition != expandedGroup)
                {
                    expandableList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
                expandableList.setSelection(groupPosition);
            }
        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id)
            {
                // The listener toggles the group itself, and returning true marks the click
                // handled so the list does not toggle it a second time.
                parent.smoothScrollToPosition(position);
                if (parent.isGroupExpanded(position))
                {
                    parent.collapseGroup(position);
                } else
                {
                    parent.expandGroup(position);
                }
                return true;
            }
        });

        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {

            @Override
            public void onGroupCollapse(int groupPosition)
            {
                // Any collapse, whether by the user or by the expand listener, clears the
                // remembered group.
                expandedGroup = -1;
            }
        });

        stopTitleView = (TextView)root.findViewById(R.id.busArrivalSearchStopTextStopTitle);
        // stopName has been read from the arguments before initViews is called, so the title is
        // set here once.
        stopTitleView.setText(stopName);

        BusArrivalUi.setBusArrivalHints(root.findViewById(R.id.bottomBar), getActivity());
    }


    private void showLoading()
    {
        // Building the dialog only once avoids stacking a new window on each refresh.
        if(loadingDialog == null)
        {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_view);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        loadingDialog.show();
    }

    private void hideLoading()
    {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Replaces the adapter with one built from the latest stops, then restores the open group; the
     * timestamp is updated even when there are no stops.
     */
    private void updateList(){
        if (stops != null && stops.size() > 0)
        {
            adapter = new BusArrivalExpandableAdapter(busActivity, stops, false);
            expandableList.setAdapter(adapter);
            // A new adapter starts with every group collapsed, so the group open before the
            // refresh has to be expanded and scrolled to the top again.
            if (expandedGroup != -1)
            {
                expandableList.expandGroup(expandedGroup);
                expandableList.setSelectionFromTop(expandedGroup, 0);
            }


        }
        BusArrivalPreference preference =  BusArrivalPreference.getInstance(getActivity());
        String timeStamp = Utils.formatTimestamp(preference.getMetaTimestamp());
        timestampView.setText(timeStamp);
    }

    /**
     * Does nothing if no task has been created yet or the current one is still running, which
     * keeps refreshes from overlapping.
     */
    @Override public void refreshData() {
        if(searchTask!=null && searchTask.isRunning == false){
            searchTask= new SearchStopTask(busActivity, latitude, longitude, true);
            searchTask.execute();
        }
    }

    @Override public void onReturnToRoot() {

    }

    @Override public int getLayoutId() {
        return R.layout.frag_busarrival_searchedstop;
    }

    /**
     * Starts the first load with a forced refresh of arrival data, using the coordinates held in
     * the fields at that moment.
     */
    @Override public void onContentReady() {
        super.onContentReady();
        searchTask = new SearchStopTask(busActivity, latitude, longitude, true);
        searchTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast means this fragment may only be attached to a BusStopRouteActivity.
        busActivity = (BusStopRouteActivity)getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        // A new task is started on every resume, whatever the state of the previous one.
        searchTask = new SearchStopTask(busActivity,latitude, longitude, true);
        searchTask.execute();
        Utils.sendScreenView(getActivity(), "BusArrivalTime_search_place_busstops");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        this.stopName = b.getString(BusStopRouteActivity.ARG_STOP_NAME);
        this.latitude = b.getDouble(BusStopRouteActivity.ARG_LATITUDE);
        this.longitude = b.getDouble(BusStopRouteActivity.ARG_LONGITUDE);
        View root = getView();
        initViews(root);
    }

    /**
     * Runs one lookup for the stops around a fixed coordinate and reports back to this fragment;
     * isRunning is true from onPreExecute until onResult.
     */
    class SearchStopTask extends FragmentBoundTask
    {

        double latitude, longitude;
        /**
         * Set only when the stop data update or the arrival fetch fails, so onResult can tell a
         * server failure apart from having no nearby stops.
         */
        boolean hasServerError = false;
        boolean forceRefresh;
        boolean isRunning;

        protected SearchStopTask(Context context, double latitude,	double longitude, boolean forceRefresh)
        {
            super(context);
            this.latitude = latitude;
            this.longitude = longitude;
            this.forceRefresh=forceRefresh;
        }

        /**
         * Returns true only when all three steps succeed: stop data is current, arrival details
         * are available, and the database returns nearby stops. Any thrown error is turned into
         * false.
         */
        public Boolean loadInBackground()
        {
            try
            {
                boolean result = BusArrivalUtils2.getInstance(busActivity).updateBusStopsIfNeeded();
                if (result)
                {
                    BusArrivalDetails arrival = BusArrivalUtils2.getInstance(busActivity).getBusArrivalDetails(forceRefresh);
                    if (arrival != null)
                    {
                        // The stops near the task's own coordinates are looked up from the local
                        // database.
                        ArrayList<BusStopDetails> bus = DbUtil.getBusStopNearByDetails(DbUtil.getHelper(busActivity), latitude, longitude);
                        if (bus != null)
                        {
                            // Unlike the selected-stop screen, this passes null as the first
                            // argument to buildBusStops.
                            stops = BusArrivalUtils2.getInstance(busActivity).buildBusStops(null, bus, arrival);
                            return true;
                        } else
                        {
                            // No nearby stops is not flagged as a server error, so a connected
                            // user sees no toast.
                            return false;
                        }
                    } else
                    {
                        hasServerError = true;
                        return false;
                    }
                } else
                {
                    // Falls through to the final return false.
                    hasServerError = true;
                }
                return false;
            } catch (Throwable ex)
            {
                return false;
            }
        }

        @Override
        public Fragment getFragment() {
            // Ties the task to this fragment instance.
            return SearchedStopFragment.this;
        }

        @Override public Object call()  {
            return loadInBackground();
        }

        /**
         * The dialog is dismissed here on both outcomes.
         */
        @Override protected void onFinally()  {
            super.onFinally();
            hideLoading();
        }

        @Override protected void onPreExecute() {
            isRunning = true;
            showLoading();
        }

        @Override protected void onSuccess(Object data)  {
            onResult((Boolean)data);
        }


        /**
         * When the task fails, the toast depends on the network: offline shows a short failure
         * toast, online with a server error shows a long server-error toast, and online without
         * one shows nothing.
         */
        protected void onResult(Boolean result)
        {
            isRunning = false;
            // The timer restarts whether or not the load worked, so the next automatic refresh is
            // always scheduled.
            restartTimer();
            if (result)
            {
                updateList();
            } else
            {
                if (Utils.isNetworkConnected(busActivity))
                {
                    if (hasServerError)
                    {
                        Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
                    }
                } else
                {
                    Utils.showShortToast(getActivity(), getString(R.string.bus_arrival_time_failed));
                }
            }
        }

    }
}
