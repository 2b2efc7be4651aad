/*
 * Lists the bus stops near the device's last known location, sorted by distance, with arrival
 * details in an expandable list under a swipe-to-refresh layout. On resume and on swipe, the
 * location settings are checked, and a matching dialog or message is shown when they are off. When
 * location is usable and no location is stored yet, loadArrivals requests single GPS and network
 * fixes; onLocationChanged keeps the better fix in BaseBusArrivalActivity.lastLocation and starts
 * a NearbyArrivalsTask. If a location is already stored, the task starts at once. The task
 * optionally reverse-geocodes the address, refreshes local stop data, reads the nearby stops from
 * the database and merges arrival details. The sorted result is written to the hosting activity's
 * nearbyBusStops, which showArrivals then binds.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.i.ReverseGeocoder;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalTimeActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.MySwipeRefreshLayout;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class NearbyBusArrivalFragment extends AutoRefreshFragment implements LocationUpdateListener{
	final Handler handler = new Handler();
	private	LocationUpdateListener activityLocationListener;
	private ExpandableListView arrivalList;
	
	private BusArrivalExpandableAdapter adapter;

	private int expandedGroup=-1;
	private TextView timeStampText;
	/**
	 * Static, so it is shared by all instances. Only tasks with resolveAddress true update it;
	 * other loads show the address resolved before.
	 */
	private static String currentLocation;
	private TextView locationText;
	private MySwipeRefreshLayout swipeRefresh;
	private LocationHelper locationHelper;


	private LocationService locationTracker;
	private LocationManager locationManager;
	Dialog loadingDialog;
	
	/**
	 * Static reference set in onCreate; the task writes nearbyBusStops into it, and showArrivals
	 * reads that list back.
	 */
	public static BusArrivalTimeActivity timeActivity;
	/**
	 * Stays null until some load has started; until then refreshData does nothing.
	 */
	private NearbyArrivalsTask loadTask=null;

	@Override
	public int getLayoutId(){
		return R.layout.frag_bus_nearby;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeActivity=(BusArrivalTimeActivity) getActivity();
		activityLocationListener=this;
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(getView());

	}



	private void initViews(View view){
		timeStampText = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		
		swipeRefresh=(MySwipeRefreshLayout) view.findViewById(R.id.busArrivalSwipeContainer);

		swipeRefresh.setColorSchemeResources(R.color.holo_blue_dark, R.color.holo_red_dark, R.color.holo_green_dark,
			 R.color.holo_orange_dark);

		 // Setup refresh listener which triggers new data loading
		 swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			 @Override
			 public void onRefresh() {

				 if(Utils.hasKitKat && !sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(getActivity())){
					 swipeRefresh.setRefreshing(false);
					 Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.locationEnableText), Toast.LENGTH_LONG).show();
				 }else if(Utils.hasKitKat && sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(getActivity()) && (!Utils.isGpsEnabled(getActivity()) || !Utils.isHighAccuracyMode(getActivity()))){
					 swipeRefresh.setRefreshing(false);
					 Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.locationModeEnableText), Toast.LENGTH_LONG).show();
				 }else if(!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(getActivity())){
					 swipeRefresh.setRefreshing(false);
					 Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.locationEnableText), Toast.LENGTH_LONG).show();
				 }else{
					 // The flag is cleared first because checkLocationAndLoad does nothing while
					 // it is set, so a swipe always reaches the settings check.
					 if(BusArrivalTimeActivity.skipLocationRefresh){
						 BusArrivalTimeActivity.skipLocationRefresh=false;
					 }
					 checkLocationAndLoad();
				 }

			 }

		 });

		arrivalList = (ExpandableListView) view.findViewById(R.id.busArrivalExpListView);
		arrivalList.setGroupIndicator(null);
		arrivalList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if(expandedGroup!=-1 && groupPosition!=expandedGroup)
					arrivalList.collapseGroup(expandedGroup);
				expandedGroup = groupPosition;
				arrivalList.setSelection(groupPosition);
			}
		});
		arrivalList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				parent.smoothScrollToPosition(groupPosition);
				
				if(parent.isGroupExpanded(groupPosition)) parent.collapseGroup(groupPosition);
				else parent.expandGroup(groupPosition);
				
				return true;
			}
		});

		arrivalList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				expandedGroup = -1;
			}
		});



		locationText = (TextView) view.findViewById(R.id.busArrivalTxtCurrentLocation);
		
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomLayout), getActivity());	
	}





	/**
	 * Asks for one fix from each provider, and each fix is delivered to onLocationChanged. If the
	 * GPS request throws IllegalArgumentException, the network request is skipped as well.
	 */
	private void startLocationUpdates(boolean forceLocation) {
		try
		{
			locationHelper = LocationHelper.getInstance(getActivity());
			locationHelper.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
			locationHelper.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
	    } catch (IllegalArgumentException e) {
	    }
	}
	
	/**
	 * Stops the swipe spinner, then does nothing while skipLocationRefresh is set or the network
	 * is down.
	 */
	private void checkLocationAndLoad(){
		if(swipeRefresh != null){
			swipeRefresh.setRefreshing(false);
		}

		if(!BusArrivalTimeActivity.skipLocationRefresh){
			if(TransportUtils.isNetworkConnected(getActivity())){
				locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				checkLocationSettings(timeActivity);
			}
			else{
				Toast.makeText(getActivity(), "Please enable location permission or use bus services", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void refreshData() {
		try {
			if(loadTask!=null && !loadTask.loading && !getActivity().isFinishing()){
				loadTask = new NearbyArrivalsTask(timeActivity, true);
				loadTask.execute();
			}
		} catch (Exception ex) {
		}
	}

	/* Shows the matching location dialog, or starts loading once location is fully enabled */
	public void checkLocationSettings(Context context){
		if(Utils.isNetworkConnected(context)){
			if(Utils.hasKitKat && !sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)){
				sg.gov.lanvanix.mytransport.i.LocationHelper.showLbsDialog(context);
				hideLoading();
			}else if(Utils.hasKitKat && sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context) && (!Utils.isGpsEnabled(context) || !Utils.isHighAccuracyMode(context))){
				sg.gov.lanvanix.mytransport.i.LocationHelper.dismissLbsDialog();
				sg.gov.lanvanix.mytransport.i.LocationHelper.showSettingsDialog(context);
				hideLoading();
			}else if(!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)){
				sg.gov.lanvanix.mytransport.i.LocationHelper.showLbsDialog(context);
				hideLoading();
			}else{
				sg.gov.lanvanix.mytransport.i.LocationHelper.dismissLbsDialog();
				sg.gov.lanvanix.mytransport.i.LocationHelper.dismissSettingsDialog();
				loadArrivals();
			}
		}
	}

	@Override
	public void onReturnToRoot() {
	}

	@Override
	public void onContentReady() {
		super.onContentReady();
		try {
			if(!getActivity().isFinishing()){
				loadTask = new NearbyArrivalsTask(timeActivity, false);
				loadTask.execute();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The loading dialog appears at once. When no location is stored, it stays up until the task
	 * started from onLocationChanged finishes and its onFinally dismisses it.
	 */
	public void loadArrivals(){
		showLoading();
		if(BaseBusArrivalActivity.lastLocation==null){
			startLocationUpdates(true);
		}
		else{
			try {
				if(!getActivity().isFinishing()){
					loadTask = new NearbyArrivalsTask(getActivity(), true);
					loadTask.execute();
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sg.gov.lanvanix.mytransport.i.LocationHelper.getLastLocationFinder(getActivity()).cancel();
		if(locationHelper!=null)
			locationHelper.removeUpdates(this);
		if (locationTracker!=null)
			locationTracker.stop();
		locationTracker=null;
		locationHelper=null;
		activityLocationListener=null;
	}

	/**
	 * Cancels further lookups first, so later fixes from the other provider do not start extra
	 * loads.
	 */
	public void onLocationChanged(Location location) {
		
		sg.gov.lanvanix.mytransport.i.LocationHelper.getLastLocationFinder(getActivity()).cancel();

		if(locationHelper!=null)
			locationHelper.removeUpdates(this);

		if (locationTracker!=null)
			locationTracker.stop();
		
		try {		
			if(getActivity()!=null && !getActivity().isFinishing())
			{
				Location lastLoc = TransportUtils.getLastKnownLocation(getActivity());
				// Keeps whichever of the new fix and the last known location isBetterLocation
				// prefers, and stores it for later loads.
				if(TransportUtils.isBetterLocation(location, lastLoc))
				{
					BaseBusArrivalActivity.lastLocation=location;
				}
				else
				{
					BaseBusArrivalActivity.lastLocation=lastLoc;
				}
				
				// A new fix always triggers a fresh address lookup.
				loadTask = new NearbyArrivalsTask(getActivity(), true);
				loadTask.execute();
			}
		} catch (Exception ex) {
		}
		
		
	}



	/**
	 * Provider status changes are ignored; loading is driven only by location fixes and the
	 * settings checks.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {



	}



	public void onProviderEnabled(String provider) {



	}



	public void onProviderDisabled(String provider) {



	}



	@Override
	public void onResume()
	{
		// Every resume runs the settings check, which starts a load when location is fully
		// enabled.
		super.onResume();

		Utils.sendScreenView(getActivity(),"BusArrivalTime_all_busstop_nearby");
		
		checkLocationAndLoad();
	}

	private void showArrivals(){
		// An empty result leaves the previous adapter and list on screen.
		if(timeActivity.nearbyBusStops!=null && timeActivity.nearbyBusStops.size()>0)
		{
		adapter = new BusArrivalExpandableAdapter(timeActivity, timeActivity.nearbyBusStops, false);
		arrivalList.setAdapter(adapter);
		if(expandedGroup!=-1)
		{
			arrivalList.expandGroup(expandedGroup);
			arrivalList.setSelectionFromTop(expandedGroup,0);
		}		
		
		   swipeRefresh.setOnChildScrollUpListener(new MySwipeRefreshLayout.OnChildScrollUpListener(){

			@Override
			public boolean canChildScrollUp() {
				// Blocks the swipe gesture unless the list is at its very top; for example, with
				// row 0 first but its top at -12, this returns true and the pull scrolls the list
				// instead.
				return arrivalList.getFirstVisiblePosition() > 0 || arrivalList.getChildAt(0) == null || arrivalList.getChildAt(0).getTop() < 0;
			}

		       }); 
		
		}
		if(currentLocation!=null)
		{
			locationText.setText(getString(R.string.myCurrentLocation)+ ' ' +currentLocation);
			// The resolved address is also saved in preferences as the user's last location.
			BusArrivalPreference.getInstance(timeActivity).setUserLastLocation(currentLocation);
		}
		String formatedTime = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timeStampText.setText(formatedTime);
	}

	private void showLoading(){
		if(loadingDialog==null)
		{
			loadingDialog=new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	/**
	 * Same task pattern as the route screen, but it reads and writes its location and result
	 * through shared static and activity fields.
	 */
	private class NearbyArrivalsTask extends FragmentBoundTask{
		boolean loading;
		/**
		 * Set on every failure path except a null stop list, which fails without a message.
		 */
		boolean locationMissing=false;
		boolean resolveAddress;
		
		private NearbyArrivalsTask(Context ctx, boolean resolveAddress){
			super(ctx);
			this.resolveAddress=resolveAddress;
		}

		@Override
		protected void onPreExecute() {
			loading=true;
			showLoading();
		}

		@Override
		public Fragment getFragment() {
			return NearbyBusArrivalFragment.this;
		}

		@Override
		public Object call() {
			return fetchArrivals();
		}

		@Override
		protected void onSuccess(Object result) {
			showResult((Boolean) result);
		}

		protected void showResult(Boolean result) {
			loading = false;
			// A finishing activity cancels the timer so no further refresh starts; otherwise the
			// timer restarts after either outcome.
			if(getActivity().isFinishing()){
				cancelTimer();
			}
			else{
				restartTimer();
				if(result){
					showArrivals();
				}else{
					// Messages are checked in this order: no network, no fix yet, then any other
					// failure that set locationMissing. An exception in fetchArrivals also sets
					// locationMissing, so it is reported through these messages.
					if (!Utils.isNetworkConnected(timeActivity)) {			
							Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
					} else if (locationMissing && BaseBusArrivalActivity.lastLocation==null) {
						Utils.showLongToast(getActivity(), getString(R.string.bus_location_wait));
					} else if (locationMissing) {
						Utils.showLongToast(getActivity(), getString(R.string.I_GEN_ERR));
					}
				}
			}
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			hideLoading();
			// Also stops the swipe spinner, so a pull-to-refresh ends whatever the result.
			swipeRefresh.setRefreshing(false);
		}

		public Boolean fetchArrivals(){
			try{
				// Reads the shared location once for the check; the later reads assume it is still
				// set.
				if(BaseBusArrivalActivity.lastLocation==null){
					locationMissing=true;
					return false;
				}
				
				if(resolveAddress){
					currentLocation= ReverseGeocoder.reverseGeocode(timeActivity, BaseBusArrivalActivity.lastLocation.getLatitude(), BaseBusArrivalActivity.lastLocation.getLongitude());
				}
				if(!BusArrivalUtils2.getInstance(timeActivity).updateBusStopsIfNeeded()){
					locationMissing=true;
					return false;
				}
				
				ArrayList<BusStopDetails> stops = DbUtil.getBusStopNearByDetails(DbUtil.getHelper(timeActivity), BaseBusArrivalActivity.lastLocation.getLatitude(), BaseBusArrivalActivity.lastLocation.getLongitude());

				BusArrivalDetails arrivalDetails = BusArrivalUtils2.getInstance(timeActivity).getBusArrivalDetails(true);
				
				if(arrivalDetails==null){
					locationMissing=true;
					return false;
				}

				if(stops!=null){
					timeActivity.nearbyBusStops = BusArrivalUtils2.getInstance(timeActivity).buildBusStops(BaseBusArrivalActivity.lastLocation, stops, arrivalDetails);
					// Sorts nearest first: distances 120 and 450 give -330, so the 120 stop comes
					// first.
					Collections.sort(timeActivity.nearbyBusStops, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							NearbyBusStop v1 = (NearbyBusStop)arg0;
							NearbyBusStop v2 = (NearbyBusStop)arg1;
					        return compareByDistance(v1, v2);
					    }
						public int compareByDistance(NearbyBusStop v1, NearbyBusStop v2) {							
							return v1.distance-v2.distance;
					    }
					});
					return true;
				}
			}catch(Throwable t){
				locationMissing=true;
			}
			return false;
		}
	}
}
