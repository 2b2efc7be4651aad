package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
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
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.NiteBusService;
import sg.gov.lanvanix.mytransport.webservice.NiteBusServiceStop;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The non-default constructor below is only for code creating this fragment. When the system
 * recreates it, the empty constructor runs, busService stays null, and onCreateView returns a bare
 * view.
 */
@SuppressLint("ValidFragment")
public class NiteBusStopFragment extends Fragment implements LocationUpdateListener {

	private NiteBusService busService;
	private Context context;
	private View rootView;
	private ListView stopList;
	private ListView detailList;
	private TextView headerText;
	
	private ImageButton lbsButton;
	private View lbsSeparator;
	private ImageButton refreshButton;
	private View refreshSeparator;
	private ImageButton tutorialButton;
	private View tutorialSeparator;
	
	private ItemAdapter adapter;
	private List<Item> items;
	private LocationHelper locationRequester;
	private LocationService locationPoller;
	private LocationUpdateListener callback;
	private ItemActionCallback listener;
	private NiteBusServiceStop[] busStops;
	private List<NiteBusServiceStop> stopRefs;
	private int nearestIndex = 0;
	private int nearestDistance = 1000000;
	private LoadStopsTask loadTask;
	private DatabaseHelper dataHelper;
	private TransportApiClient webService;
	/**
	 * These are static, so all instances share them. They are set in onLocationChanged before the
	 * task runs. Without location on and permitted, the task runs without a fix and does not read
	 * them.
	 */
	private static double latitude;
	private static double longitude;
	private int distance;
	
	private ShuttleBusShortestItem shortestPathItem;
	private DecimalFormat distanceFormat;
	
	public NiteBusStopFragment() { }
	
    public NiteBusStopFragment(Object busService, DatabaseHelper dataHelper, TransportApiClient webService) {
		this.busService = (NiteBusService)busService;
		this.dataHelper = dataHelper;
		this.webService = webService;
	}
	
	// Requests location updates, through the fused provider when it is available.
	private void startLocationUpdates(boolean retrieveAddress) {
		// Start off by getting the last found location.
		sg.gov.lanvanix.mytransport.i.LocationHelper.getLastLocationFinder(getActivity()).getLastBestLocation(sg.gov.lanvanix.mytransport.i.LocationHelper.getCriteria(), AppConstants.maxDistance, 10000L);
		
		// The fused path passes this fragment as listener, while the fallback passes callback.
		// Both reach onLocationChanged, which executes loadTask. If the fused request throws here,
		// no update arrives and the task is not started from this method.
		if (sg.gov.lanvanix.mytransport.i.LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				locationRequester = LocationHelper.getInstance(getActivity());
				locationRequester.requestSingleUpdate("fused", this, Looper.getMainLooper());
			}
			catch (IllegalArgumentException iae) {
				// FusedLocationProvider does not exist, or is not valid.
			}
		}
		else {
			if (retrieveAddress) {
				locationPoller = LocationService.startUpdatesMode(getActivity(), callback, true);
			}
			else {
				locationPoller = LocationService.startUpdates(getActivity(), callback);
			}
		}
	}
	
	class LoadStopsTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object...args) {
			try {
				items = new ArrayList<Item>();
				AnalyticsTracker.trackScreenView(getActivity(), "NiteBuses_all_nitebusservice_detail");
				stopRefs = new ArrayList<NiteBusServiceStop>();
				
				NiteBusService bus =  webService.getNiteBusServiceById(busService.getBusServiceId());
				
				items.add(new SeparatorItem(getString(R.string.operationHours)));
				// stopRefs is kept index-aligned with items, so every non-stop row gets a null
				// entry. A row's position in the list then maps straight to its stop, or to null
				// for header and description rows.
				stopRefs.add(null);
				items.add(new DescriptionItem(bus.getOperatingHours()));
				stopRefs.add(null);
				items.add(new SeparatorItem(getString(R.string.fare)));
				stopRefs.add(null);
				items.add(new DescriptionItem(bus.getFare()));
				stopRefs.add(null);
				items.add(new SeparatorItem(getString(R.string.frequency)));
				stopRefs.add(null);
				items.add(new DescriptionItem(bus.getFrequency() + getString(R.string.mins)));
				stopRefs.add(null);
				items.add(new SeparatorItem(getString(R.string.stoppingPoints)));
				stopRefs.add(null);
				busStops = bus.getBusStops();
				
				int i;
				
				// Any failure in this method, including a failed service call, is caught below and
				// cancels the task, which leads to onCancelled.
				if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context) || !TransportUtils.hasLocationPermission(context)) {
					// Location not enabled or not permitted, simply list the stops
					for (NiteBusServiceStop busStop : busStops) {
						stopRefs.add(busStop);
						items.add(new DescriptionItem(busStop.getBusStopId() + " " + busStop.getDescription()));
					}
				}
				else {
					// Find the stop nearest to the current location
					nearestDistance = 1000000;
					nearestIndex = 0;
					int len = busStops.length;
					for (i = 0; i < len; i++) {
						distance = TransportUtils.distanceMeters(latitude, longitude, busStops[i].getLatitude(), busStops[i].getLongitude());
						// Using <= means that on equal distances the later stop wins. With no
						// stops, nothing is marked. If no stop is within the starting 1,000,000 m,
						// index 0 is marked with that starting value.
						if(distance <= nearestDistance){
							nearestDistance = distance;
							nearestIndex = i;
						}
					}
					// i is reused from the search loop, so it must be reset before tagging rows.
					i = 0;
					for (NiteBusServiceStop busStop : busStops) {
						stopRefs.add(busStop);
						if(i == nearestIndex){
							// The int metres are turned into a double before dividing so the
							// decimals are kept. For example, 1234 m gives "(1.23 km)" and 12345 m
							// gives "(12.35 km)".
							shortestPathItem = new ShuttleBusShortestItem(busStop.getBusStopId() + " " + busStop.getDescription(), "(" + distanceFormat.format(Double.parseDouble(nearestDistance + "")/1000) + " km)", R.drawable.shuttlebus_shortestpath);
							items.add(shortestPathItem);
						}
						else
							items.add(new DescriptionItem(busStop.getBusStopId() + " " + busStop.getDescription()));
						i++;
					}
				}
				
				MapInfo.getMyMapInfo().setInfo("NiteBusStopFragment", busStops, bus.getBusServiceId() + " - " + bus.getDescription());
				adapter = new ItemAdapter(context, items);
			}
			catch (Throwable e) {
				// onCancelled then shows the generic error, dismisses the progress dialog and
				// stops any location updates.
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
				if (locationPoller != null) {
					locationPoller.stop();
					locationPoller = null;
				}
				if (locationRequester != null) {
					locationRequester.removeUpdates(callback);
					locationRequester = null;
				}
			}
			catch (Throwable e) {}
		}
		
		@Override
		protected void onPreExecute() {
			// This is shown while loading. onPreExecute is replaced with this fragment's own stops
			// and title once doInBackground succeeds.
			MapInfo.getMyMapInfo().setInfo("NiteBusFragment", null, getString(R.string.busStopsNearby));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				stopList.setAdapter(adapter);
			}
			catch (Exception e) { }
			finally {
				TransportUtils.dismissProgress();
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Toggle back to nearby State 
	///////////////////////////////////////////////////////////////////////////////////////////
	
	View.OnClickListener lbsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
    	    	if (!NetworkUtils.isNetworkAvailable(context)) {
    	    		NetworkUtils.showNoNetworkDialog(context);
    	    	}
    	    	else if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)) {
	    	     	sg.gov.lanvanix.mytransport.i.LocationHelper.showLbsDialog(context);
    	     	}
    	     	else {
    	     		headerText.setText(R.string.busStopsNearby);
    				lbsButton.setImageResource(R.drawable.lbs_activated);
    				// The task is created before the progress dialog so that cancelling the dialog
    				// can cancel this task. It is executed later, from onLocationChanged.
    				loadTask = new LoadStopsTask();
    	     		TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
    				
        	    	startLocationUpdates(true);
    	     	}
			}
			catch (Throwable e) {}
        }
	};		
		
	///////////////////////////////////////////////////////////////////////////////////////////

	// Reloads the stops when the refresh button is pressed.
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		loadStops();
			}
			catch (Throwable e) {}
        }
	};		

	/**
	 * When location is enabled and permission is granted, the task waits for a location fix.
	 * Otherwise it runs at once.
	 */
	private void loadStops() {
		
    	if (!NetworkUtils.isNetworkAvailable(context)) {
    		NetworkUtils.showNoNetworkDialog(context);
    	}
    	else {
    		loadTask = new LoadStopsTask();
    		TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
    		
	    	if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context)) {
				// Location off: list the stops without distances.
				loadTask.execute();
	    	}
	    	else if (TransportUtils.checkLocationPermissionWithRationale(getActivity(), false)) {
				// Start location updates; the task runs once a location arrives.
		    	startLocationUpdates(false);
	    	}
	    	else {
	    		loadTask.execute();
	    	}
    	}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// UI Methods Method
	///////////////////////////////////////////////////////////////////////////////////////////
	
	private void bindViews() {
		stopList = (ListView) rootView.findViewById(R.id.niteBusStop_list);
	    detailList = (ListView) rootView.findViewById(R.id.niteBusStop_dtl);
	    headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
	    // These buttons belong to the activity's shared bar, not to rootView. Their state
	    // therefore has to be restored in onDestroyView and onHiddenChanged.
	    lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
	    refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
	    refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
	    lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
	    headerText.setText(busService.getBusServiceId() + " - " + busService.getDescription());
	    lbsButton.setVisibility(View.INVISIBLE);
	    lbsSeparator.setVisibility(View.INVISIBLE);
	    // Tutorial stuff
	    tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
	    tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
	    
	    // The task formats distances with this, so bindViews must run before loadStops.
	    distanceFormat = new DecimalFormat("#,##0.00");
	    
	    setTutorialVisible(false);		
	}

	private void bindClickListeners() {
    	lbsButton.setOnClickListener(lbsClickListener);
    	refreshButton.setOnClickListener(refreshClickListener);
    }

	private void unbindClickListeners() {
    	lbsButton.setOnClickListener(null);
    	refreshButton.setOnClickListener(null);
    }
    
	public void setTutorialVisible(boolean visibility){    	
    	if(visibility){    		
    		tutorialButton.setVisibility(View.VISIBLE);
    		tutorialSeparator.setVisibility(View.VISIBLE);
    	}
    	else{
    		tutorialButton.setVisibility(View.GONE);
    		tutorialSeparator.setVisibility(View.GONE);
    	}
    }
    
	///////////////////////////////////////////////////////////////////////////////////////////
	// Overridden System Methods
	///////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Throws if the activity does not implement ItemActionCallback. onCreateView relies on
            // listener being set.
            listener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }
	
  @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {   	
      
      rootView = inflater.inflate(R.layout.fragment_nitebus_stop, container, false);
      
      if (busService == null) {
    	  return rootView;
      }
      
      // context and callback must be set before bindViews and loadStops, since both use them.
      context = inflater.getContext();
      callback = this;
      
      bindViews();
      
      loadStops();
      
      listener.setItemSelected(1, true);
      
      return rootView;
   }
  
  	/**
  	 * Updates are stopped before callback is cleared, because removeUpdates needs the same
  	 * listener that was registered.
  	 */
  	@Override
	public void onDestroyView() {
	  	// Stop all pending location updates first.
	  	sg.gov.lanvanix.mytransport.i.LocationHelper.getLastLocationFinder(getActivity()).cancel();
	  	
	  	if (locationPoller != null) {
	  		locationPoller.stop();
	  		locationPoller = null;
	  	}
	  	if (locationRequester != null) {
	  		locationRequester.removeUpdates(callback);
	  		locationRequester = null;
	  	}
	  	callback = null;
		
	  	super.onDestroyView();
	  	
	  	try {
	  		//to reinstate state
	  		lbsButton.setVisibility(View.VISIBLE);
	  		lbsSeparator.setVisibility(View.VISIBLE);
	  		
	  		loadTask = null;
	  		busService = null;
	  		items = null;
	  		refreshButton.setImageResource(R.drawable.container_refresh);
	  		stopList = null;
	  		adapter = null;
	        shortestPathItem = null;
			
	  		TransportUtils.recycleView(rootView);
	  	}
	  	catch (Throwable e) {}
	}
	
	@Override
    public void onHiddenChanged (boolean hidden) {
    	if (stopList == null) {
    		return;
    	}
    	if (!hidden) {
    		headerText.setText(busService.getBusServiceId() + " - " + busService.getDescription());
    		setTutorialVisible(false);
    		refreshButton.setOnClickListener(refreshClickListener);
    		lbsButton.setVisibility(View.INVISIBLE);
    		lbsSeparator.setVisibility(View.INVISIBLE);
    		refreshButton.setVisibility(View.VISIBLE);
    		refreshSeparator.setVisibility(View.VISIBLE);
    	} else {
    		setTutorialVisible(false);
    		lbsButton.setVisibility(View.VISIBLE);
    		lbsSeparator.setVisibility(View.VISIBLE);
    		refreshButton.setVisibility(View.VISIBLE);
    		refreshSeparator.setVisibility(View.VISIBLE);
    		refreshButton.setOnClickListener(null);
    	}
    	MapInfo.getMyMapInfo().setNearbyTag(false);
    }
    
	@Override
	public void onLocationChanged(Location location) {
		try{
	  	// MUST first stop updates AND check whether BEST location found is accurate.
	  	sg.gov.lanvanix.mytransport.i.LocationHelper.getLastLocationFinder(getActivity()).cancel();
	  	if (locationPoller != null) {
	  		locationPoller.stop();
	  	}
	  	if (locationRequester != null) {
	  		locationRequester.removeUpdates(callback);
	  	}
	    
		Location location2 = TransportUtils.getLastKnownLocation(getActivity());
		// Falls back to the last known location when the new fix is not judged better.
		if (!TransportUtils.isBetterLocation(location, location2)) {
			location = location2;
		}
		
	   		latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			loadTask.execute();
		}
		catch (Throwable e) {}
	}	
	
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
    public void onResume() {
		super.onResume();
	    // Listeners are attached in onResume and detached in onStop, so the shared buttons only
	    // act on this fragment while it is visible.
	    if (stopList != null) {
	    	bindClickListeners();
	    }
    }
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onStop() {
		super.onStop();
		if (stopList != null) {
			unbindClickListeners();
		}
	}
}
