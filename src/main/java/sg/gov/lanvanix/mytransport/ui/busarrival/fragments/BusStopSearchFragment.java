/*
 * Lists the stops near a searched place with their arrival times and keeps at most one stop group
 * expanded. newInstance stores the place name and coordinates as arguments, and onViewCreated
 * reads them back. LoadArrivalsTask refreshes the stop data, fetches arrival details and asks the
 * database for stops near those coordinates. It builds the private stops list from these.
 * updateList then rebuilds the adapter and reopens the group that was expanded before. Refreshes
 * start from onContentReady, onResume and the countdown; the countdown path skips while a task is
 * running.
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

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusStopSearchFragment extends CountdownFragment {

	private ExpandableListView listView;
	private String stopName;
	private double latitude;
	private double longitude;
	private ArrayList<NearbyBusStop> stops;
	private TextView titleView;
	private BusStopRouteActivity activity;
	private BusArrivalAdapter adapter;
	private TextView timeStampView;
	private Dialog loadingDialog;
	/**
	 * The index of the open group, with -1 meaning none is open; it survives adapter rebuilds so
	 * updateList can reopen the same group.
	 */
	private int expandedGroup = -1;
	private LoadArrivalsTask loadTask;
	public BusStopSearchFragment() {
		// These -1 values stay until onViewCreated reads the arguments, so a task built before
		// that point would search around them.
		latitude = -1;
		longitude = -1;
	}
	
	public static BusStopSearchFragment newInstance(String searchedStopName,double latitude,double longitude) {
		BusStopSearchFragment f = new BusStopSearchFragment();
        Bundle args = new Bundle();
        args.putString(BusStopRouteActivity.EXTRA_STOP_NAME, searchedStopName);
        args.putDouble(BusStopRouteActivity.EXTRA_LATITUDE, latitude);
        args.putDouble(BusStopRouteActivity.EXTRA_LONGITUDE, longitude);
        f.setArguments(args);
        return f;
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// The fragment must be made through newInstance so that these argument keys are present.
		stopName = args.getString(BusStopRouteActivity.EXTRA_STOP_NAME);
		latitude = args.getDouble(BusStopRouteActivity.EXTRA_LATITUDE);
		longitude = args.getDouble(BusStopRouteActivity.EXTRA_LONGITUDE);
		initViews(getView());
	}
	
	private void initViews(View view) {
		timeStampView = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		listView = (ExpandableListView) view.findViewById(R.id.busArrivalSearchStopExpList);
		listView.setGroupIndicator(null);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Works like an accordion: with group 2 open, expanding group 5 collapses group 2.
				// Its collapse listener resets expandedGroup to -1, and the next line then sets it
				// to 5.
				if (expandedGroup != -1 && groupPosition != expandedGroup) {
					listView.collapseGroup(expandedGroup);
				}
				expandedGroup = groupPosition;
				listView.setSelection(groupPosition);
			}
		});
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list does not apply its own toggle on
				// top of the manual expand or collapse below.
				parent.smoothScrollToPosition(groupPosition);
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				}
				else {
					parent.expandGroup(groupPosition);
				}					
				return true;
			}
		});
		
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Clears the open index, so the expand listener does not try to collapse a group
				// that is already closed.
				expandedGroup = -1;
			}
		});
		
		titleView = (TextView) view.findViewById(R.id.busArrivalSearchStopTextStopTitle);
		titleView.setText(stopName);
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}
	
	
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
	
	class LoadArrivalsTask extends FragmentBoundTask {
        boolean running;
        boolean hasServerError = false;
        double latitude;
        double longitude;
        /**
         * Passed to getBusArrivalDetails; every caller in this class passes true.
         */
        boolean useNearby;
		
        protected LoadArrivalsTask(Context context, double latitude, double longitude, boolean useNearby) {
            super(context);
            this.latitude = latitude;
            this.longitude = longitude;
            this.useNearby = useNearby;
        }
		
        public Boolean loadArrivals() {
        	try {
    			// A failed stop refresh counts as a server error and stops the load before any
    			// arrivals are fetched.
    			if(!BusArrivalUtils.getInstance(activity).refreshBusStops()){
    				hasServerError = true;
    				return false;
    			}
        		BusArrivalDetails newBusArrivalDetails = new BusArrivalDetails();
        		newBusArrivalDetails = BusArrivalUtils.getInstance(activity).getBusArrivalDetails(useNearby);	
        		if(newBusArrivalDetails == null) {
        			hasServerError = true;
        			return false;
        		}
        		// Looks up stops near the task's own coordinates in the local database. A null
        		// result returns false without setting hasServerError, so the only message shown
        		// is the offline toast, and only when disconnected.
        		ArrayList<BusStopDetails> nearByDetails = DbUtil.getBusStopNearByDetails(DbUtil.getHelper(activity),latitude,longitude);
        		if (nearByDetails == null) {
        			return false;
        		}
        		// The stops field is assigned only on success, so a failed load leaves the
        		// previous list for updateList.
        		stops = BusArrivalUtils.getInstance(activity).buildStopArrivals(null, nearByDetails, newBusArrivalDetails);
        		return true;
    		} catch (Throwable th) {
    			return false;
    		}
        }
		
        protected void onResult(Boolean mResult) {
			// Cleared before anything else so the next countdown finish can start a new load,
			// whatever the outcome.
			running = false;
			restartTimer();
			if (mResult) {
				updateList();
			}
			else if (!Utils.isNetworkConnected(activity)) {
				// Being offline gives a short toast, while a server error gives a long one.
				Utils.showShortToast(getActivity(), getString(R.string.bus_arrival_time_failed));
			}
			else if(hasServerError) {
				Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
			}
        }
		
        @Override
        public Fragment getFragment() {
            return BusStopSearchFragment.this;
        }
		
        @Override
        public Object call() {
            return loadArrivals();
        }
		
        @Override
        protected void onFinally() {
        	super.onFinally();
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
		if(stops != null && stops.size() > 0) {
			adapter = new BusArrivalAdapter(activity,stops,false);
			listView.setAdapter(adapter);
			// The new adapter starts with every group collapsed, so the remembered group is
			// reopened and scrolled to the top.
			if (expandedGroup != -1) {
				listView.expandGroup(expandedGroup);
				listView.setSelectionFromTop(expandedGroup, 0);
			}
		}
		String times = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timeStampView.setText(times);		
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_busarrival_searchedstop;
	}

	@Override
	public void onContentReady() {
		super.onContentReady();
		loadTask = new LoadArrivalsTask(activity, latitude, longitude, true);
		loadTask.execute();
	}

	@Override
	public void onReturnToRoot() {
	}

	@Override
	public void onCountdownFinished() {
		// Skipped while loadTask is null or still running, so timed loads never overlap.
		if (loadTask != null && !loadTask.running) {
			loadTask = new LoadArrivalsTask(activity, latitude, longitude, true);
			loadTask.execute();
		}
	}

	@Override
	public void updateCountdownView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The host activity must be a BusStopRouteActivity or this cast throws.
		activity = (BusStopRouteActivity) getActivity();
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a fresh load without checking whether one is already running.
		loadTask = new LoadArrivalsTask(activity, latitude, longitude, true);
		loadTask.execute();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_search_place_busstops");
	}
}
