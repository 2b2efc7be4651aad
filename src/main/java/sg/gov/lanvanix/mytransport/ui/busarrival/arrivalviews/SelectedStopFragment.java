/*
 * Shows bus arrival times for the single stop held first in BaseBusArrivalActivity's shared
 * nearbyStops list. onContentReady, onResume and refreshData start a LoadSelectedStopTask. The
 * task fetches fresh arrival details, rebuilds a stop record from that first entry, and replaces
 * the shared list with the newly built and distance-sorted result. onResult then redraws the list
 * with the first group expanded, or shows a toast, and restarts the refresh timer. A loading
 * dialog is shown when each task starts and dismissed when it finishes.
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
import java.util.Collections;
import java.util.Comparator;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusSelectedStopActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class SelectedStopFragment extends AutoRefreshFragment
{

    private ExpandableListView listView;
    private BusArrivalExpandableAdapter adapter;
    private LoadSelectedStopTask loadTask;
    private TextView timestampView;
    private Dialog loadingDialog;
    /**
     * The cast in onCreate means this fragment may only be attached to a BusSelectedStopActivity.
     */
    private BusSelectedStopActivity busActivity;


    private void initViews(View root)
    {
        timestampView = (TextView)root.findViewById(R.id.bottomHintTextTimeStamp);
        listView = (ExpandableListView)root.findViewById(R.id.busArrivalMapShowExpListView);
        listView.setGroupIndicator(null);
        // Called before any task finishes, so the list first shows whatever the shared nearbyStops
        // already holds.
        updateList();
        BusArrivalUi.setBusArrivalHints(root.findViewById(R.id.bottomBar), getActivity());
    }

    /**
     * The bundle is empty because the stop comes from the shared static list, not from arguments.
     */
    public static SelectedStopFragment newInstance()
    {
        SelectedStopFragment f = new SelectedStopFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }


    /**
     * The dialog is built on first use and reused for every later task.
     */
    private void showLoading()
    {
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
     * Reads the shared static list, so any change another screen makes to nearbyStops also shows
     * up here on the next redraw.
     */
    private void updateList()
    {
        if (BaseBusArrivalActivity.nearbyStops != null && BaseBusArrivalActivity.nearbyStops.size() > 0)
        {
            adapter = new BusArrivalExpandableAdapter(busActivity, BaseBusArrivalActivity.nearbyStops,
                    false);
            listView.setAdapter(adapter);
            // Group 0 is the nearest stop after the sort in loadInBackground, and it is opened by
            // default.
            listView.expandGroup(0);
        }
        // The timestamp is updated even when the list is empty.
        BusArrivalPreference preference =  BusArrivalPreference.getInstance(getActivity());
        String timeStamp = Utils.formatTimestamp(preference.getMetaTimestamp());
        timestampView.setText(timeStamp);
    }

    @Override public void refreshData() {
        // Skips the refresh if no task exists yet or one is still running.
        if (loadTask!=null && loadTask.isRunning == false)
        {
            loadTask = new LoadSelectedStopTask(getActivity(), true);
            loadTask.execute();
        }
    }

    @Override public void onReturnToRoot() {

    }

    @Override public int getLayoutId() {
        return R.layout.frag_bus_select_view;
    }

    @Override public void onContentReady() {
        super.onContentReady();
        // Arrival data is always fetched with a forced refresh, since loadInBackground passes true
        // no matter what the refresh flag holds.
        loadTask = new LoadSelectedStopTask(busActivity,true);
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        busActivity = (BusSelectedStopActivity)getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        // A new task is started on every resume, whatever the state of the previous one.
        loadTask = new LoadSelectedStopTask(busActivity,true);
        loadTask.execute();
        Utils.sendScreenView(busActivity, "BusArrivalTime_map_item_detail");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        View root = getView();
        initViews(root);
    }

    /**
     * isRunning is true from onPreExecute until onResult.
     */
    class LoadSelectedStopTask extends FragmentBoundTask
    {
        /**
         * Set only when no arrival details come back, which lets onResult show the server-error
         * toast.
         */
        boolean hasServerError = false;
        boolean refresh;
        boolean isRunning;

        protected LoadSelectedStopTask(Context context,boolean refresh)
        {
            super(context);
            this.refresh = refresh;

        }

        @Override	protected void onPreExecute()
        {
            isRunning = true;
            showLoading();
        }

        @Override protected void onSuccess(Object data) {
            Boolean result = (Boolean)data;
            onResult(result);
        }
        @Override public Object call()  {
            return loadInBackground();
        }

        @Override public Fragment getFragment() {
            return SelectedStopFragment.this;
        }


        /**
         * Returns true once the shared list has been rebuilt and sorted; a missing arrival
         * response or any thrown error gives false.
         */
        public Boolean loadInBackground()
        {
            Boolean result;
            try
            {
                BusArrivalDetails arrival = BusArrivalUtils2.getInstance(busActivity).getBusArrivalDetails(true);
                if (arrival != null)
                {
                    BusStopDetails bus = new BusStopDetails();
                    // Needs nearbyStops to be non-null and non-empty; otherwise get(0) throws, the
                    // catch turns it into false, and hasServerError stays false.
                    NearbyBusStop stop = BaseBusArrivalActivity.nearbyStops.get(0);
                    bus.busStopId = stop.stopId;
                    bus.streetName = stop.stopName;
                    // The stop's name and street name go into streetName and description, in that
                    // order.
                    bus.description = stop.stopStreetName;
                    bus.latitude = stop.latitude;
                    bus.longitude = stop.longitude;
                    // each entry is "busNumber:maxDirection:direction", joined by commas
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < stop.aryBusArrivalTime.size(); i++)
                    {
                        BusArrivalInfo temp = stop.aryBusArrivalTime.get(i);
                        buffer.append(temp.busNumber+":"+temp.maxDirection+":"+temp.direction+",");
                    }
                    if (buffer != null)
                    {
                        // For example, the entries "12:2:1," and "14:1:1," make "12:2:1,14:1:1,",
                        // and the trailing comma is trimmed off; with no buses the field becomes
                        // an empty string.
                        bus.buses = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
                    }
                    ArrayList<BusStopDetails> busStops = new ArrayList<BusStopDetails>();
                    busStops.add(bus);
                    // The shared list is replaced here, not changed in place.
                    BaseBusArrivalActivity.nearbyStops = BusArrivalUtils2.getInstance(busActivity).buildBusStops(BaseBusArrivalActivity.places,
                            busStops, arrival);
                    Collections.sort(BaseBusArrivalActivity.nearbyStops, new Comparator()
                    {

                        @Override
                        public int compare(Object arg0, Object arg1)
                        {
                            return compareBusStops((NearbyBusStop)arg0, (NearbyBusStop)arg1);
                        }

                        private int compareBusStops(NearbyBusStop d1, NearbyBusStop d2)
                        {
                            // The stops are ordered by ascending distance: for distances 300 and
                            // 120 the difference is 180, which is positive, so the 120 stop comes
                            // first.
                            return d1.distance - d2.distance;
                        }
                    });
                    result = true;
                }
                else
                {
                    hasServerError = true;
                    result = false;
                }
            } catch (Throwable e)
            {
                // Any failure yields false without setting hasServerError, so only the offline
                // toast can appear.
                result = false;
            }
            return result;
        }

        @Override protected void onFinally()  {
            super.onFinally();
            hideLoading();
        }

        /**
         * When the task fails, the user sees a long failure toast if offline, a long server-error
         * toast if online with a server error, and nothing otherwise.
         */
        protected void onResult(Boolean result)
        {
            isRunning = false;
            // The timer restarts after both success and failure, so automatic refreshes keep
            // running.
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
                    Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
                }
            }
        }

    }

}
