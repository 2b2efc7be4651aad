/*
 * Shows live arrival times for one bus stop in an expandable list and refreshes them on a
 * countdown. A RefreshArrivalsTask fetches arrival details and rebuilds the shared
 * BaseBusArrivalActivity.busStops list from its first stop. It then sorts that list by distance,
 * and updateList rebuilds the adapter and opens the first group. Refreshes start from
 * onContentReady, from onResume and, when the previous task has stopped running, from
 * onCountdownFinished. Each countdown tick only redraws the adapter. The task shows a loading
 * dialog before it runs and hides it afterwards.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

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
import sg.gov.lanvanix.mytransport.adapter.BusArrivalAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusSelectedStopActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusMapStopFragment extends CountdownFragment {
	private ExpandableListView listView;
	private TextView timeStampView;
	private BusArrivalAdapter adapter;
	/**
	 * Set by a cast in onCreate, so the host activity must be a BusSelectedStopActivity or a
	 * ClassCastException is thrown.
	 */
	private BusSelectedStopActivity activity;
	/**
	 * Holds the latest refresh; onCountdownFinished reads its running flag so timed refreshes do
	 * not overlap, while onContentReady and onResume replace it without checking.
	 */
	private RefreshArrivalsTask loadTask;
	private Dialog loadingDialog;
	
	public BusMapStopFragment() {
	}
	
	/**
	 * The argument bundle is left empty because the stop shown comes from the shared static stop
	 * list, not from arguments.
	 */
	public static BusMapStopFragment newInstance() {
		BusMapStopFragment f = new BusMapStopFragment();
        
        Bundle args = new Bundle();
        
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		activity = (BusSelectedStopActivity) getActivity();
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// updateList runs here so any stops already held in the shared list appear before the
		// first refresh completes.
		initViews(getView());
	}
	
	private void initViews(View view) {
		timeStampView = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		listView = (ExpandableListView) view.findViewById(R.id.busArrivalMapShowExpListView);
		listView.setGroupIndicator(null);
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {}
		});
		updateList();
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}
	
	
	/**
	 * The dialog is built once and reused, with a transparent window background so only the
	 * loading_view layout is visible.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}
	
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	class RefreshArrivalsTask extends FragmentBoundTask {
        /**
         * Set in onPreExecute and cleared in onResult; this is the flag the countdown checks.
         */
        boolean running;
        /**
         * Lets onResult tell a server-side failure apart from other failures when choosing a
         * toast.
         */
        boolean hasServerError = false;
        boolean forceRefresh;		
        protected RefreshArrivalsTask(Context context, boolean forceRefresh) {
            super(context);
            this.forceRefresh = forceRefresh;
        }
		
        public Boolean refreshArrivals() {
        	try {
        		BusArrivalDetails busArrivalDetails = new BusArrivalDetails();
        		busArrivalDetails = BusArrivalUtils.getInstance(activity).getBusArrivalDetails(true);
        		if(busArrivalDetails == null) {
        			hasServerError = true;
        			return false;
        		}
        		BusStopDetails stopDetail = new BusStopDetails();
        		// Needs a non-empty shared list: if it is null or empty, the exception is caught
        		// below and reported as a server error.
        		NearbyBusStop stop = BaseBusArrivalActivity.busStops.get(0);
        		
        		stopDetail.busStopId = stop.stopId;
        		stopDetail.streetName = stop.stopName;
        		stopDetail.description = stop.stopStreetName;
        		stopDetail.latitude = stop.latitude;
        		stopDetail.longitude = stop.longitude;
        		
        		// Each bus as number:maxDirection:direction:yesterday:today, comma-separated
        		StringBuffer sb = new StringBuffer();
        		// Two buses give "a:...,b:...," before the trailing comma is removed below.
        		for(int j=0; j<stop.aryBusArrivalTime.size(); j++) {
        			BusArrivalInfo arrivalInfo = stop.aryBusArrivalTime.get(j);
        			sb.append(arrivalInfo.busNumber + ":" + arrivalInfo.maxDirection + ":" + arrivalInfo.direction+ ":" + arrivalInfo.yesterdayData+ ":" + arrivalInfo.todayData + ",");
            	}
        		if(sb != null) {
        			// Drops the trailing comma, so "a,b," becomes "a,b". With no arrivals the
        			// buffer is empty and buses is set to an empty string.
        			stopDetail.buses = sb.length() > 0 ? sb.substring(0,sb.length()-1) : "";
        		}
        		
        		ArrayList<BusStopDetails> details = new ArrayList<BusStopDetails>();
        		details.add(stopDetail);
        		
        		// Replaces the shared static list, so any other screen that reads
        		// BaseBusArrivalActivity.busStops sees the rebuilt stops.
        		BaseBusArrivalActivity.busStops = BusArrivalUtils.getInstance(activity).buildStopArrivals(BaseBusArrivalActivity.stopFilter, details, busArrivalDetails);
        		
        		// Sorts in ascending order of distance: with distances 120 and 80, compare returns
        		// 40, so the stop at 80 comes first and becomes group 0.
        		Collections.sort(BaseBusArrivalActivity.busStops, new Comparator<NearbyBusStop>() {
        			public int compareDistance(NearbyBusStop stop1, NearbyBusStop stop2) {        				
        				return stop1.distance - stop2.distance;
        			}    			
					public int compare(NearbyBusStop stop1,NearbyBusStop stop2) {						
						return compareDistance(stop1,stop2);
					}
				});
        		return true;
        	} catch (Throwable th) {
        		//in case of exception
        		hasServerError = true;
        		return false;
        	}
        }
		
        protected void onResult(Boolean mResult) {
			// running is cleared and the timer is restarted for every result, so the next
			// countdown can start a new refresh even after a failure.
			running = false;
			restartTimer();
			if (mResult) {
				updateList();
			}
			else if (!Utils.isNetworkConnected(activity)) {
				Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
			}
			else if(hasServerError) {
				Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
			}
        }
		
        @Override
        public Fragment getFragment() {
            return BusMapStopFragment.this;
        }
		
        @Override
        public Object call() {
            return refreshArrivals();
        }
		
        @Override
        protected void onFinally() {
        	super.onFinally();
        	// Closes the dialog that onPreExecute opened.
        	hideLoadingDialog();
        }
		
        @Override
        protected void onPreExecute() {
        	running = true;
            showLoadingDialog();
        }
		
        @Override
        protected void onSuccess(Object mInput) {
            onResult((Boolean)mInput);
        }
    }
	
	private void updateList() {
		// With no stops, the old adapter stays in place, but the timestamp below is still updated.
		if(BaseBusArrivalActivity.busStops != null && BaseBusArrivalActivity.busStops.size() > 0) {
			adapter = new BusArrivalAdapter(activity,BaseBusArrivalActivity.busStops,false);
			listView.setAdapter(adapter);
			// Group 0 is the nearest stop after the distance sort.
			listView.expandGroup(0);
		}
		String times = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timeStampView.setText(times);
	}
	 

	@Override
	public int getLayoutId() {
		return R.layout.frag_bus_select_view;
	}

	@Override
	public void onContentReady() {
		super.onContentReady();
		loadTask = new RefreshArrivalsTask(activity, true);
		// onResume also starts a task, so both paths can start a refresh close together.
		loadTask.execute();
	}

	@Override
	public void onReturnToRoot() {
		
	}

	@Override
	public void onCountdownFinished() {
		// Does nothing while loadTask is null, which means no refresh has been started yet.
		if (loadTask != null && !loadTask.running) {
			loadTask = new RefreshArrivalsTask(getActivity(), true);
			loadTask.execute();
		}
	}

	@Override
	public void updateCountdownView() {
		// The adapter stays null until updateList first finds stops, so early ticks are ignored.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		loadTask = new RefreshArrivalsTask(activity, true);
		loadTask.execute();
		Utils.sendScreenView(activity, "BusArrivalTime_map_item_detail");
	}
}
