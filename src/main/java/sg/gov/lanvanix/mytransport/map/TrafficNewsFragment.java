/*
 * Shows traffic incidents fetched from a web service, either all of them or sorted by distance
 * from the device, with a summary row that counts each incident type. The refresh, nearby and
 * tutorial buttons are in the host activity's layout, so the fragment binds their listeners only
 * while it is visible and removes them on pause or hide. A nearby load runs in two steps: a click
 * or onCreateView starts location tracking, and onLocationChanged then calls fetchTrafficNews with
 * coordinates. TrafficNewsLoadTask fills displayedIncidents in the background, and onPostExecute
 * builds the summary and the list. refreshRequested decides whether the task calls the service or
 * reuses allIncidents.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.github.espiandev.showcaseview.anim.AnimationUtils.AnimationEndListener;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.TrafficNewsAdapter;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncident;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The lint suppression permits the argument constructor. A fragment recreated through the empty
 * constructor has no dataCallback or webService, so onCreateView builds a default webService.
 */
@SuppressLint("ValidFragment")
public class TrafficNewsFragment extends Fragment implements LocationUpdateListener {
	
    /**
     * Adapter for the real incident list, replaced on every load that returns actual incidents.
     */
    private TrafficNewsAdapter incidentAdapter;
    /**
     * Empty list shown through itemAdapter when the service answers with a single incident that
     * carries only a message.
     */
    private List<Item> items;
	private ItemAdapter itemAdapter;
    private ListView listView;
    /**
     * Tracker started to get a location fix. It is stopped on the first onLocationChanged, when a
     * task is cancelled and in onDestroyView.
     */
    private LocationService locationTracker;
    /**
     * Set to this fragment in onCreateView and cleared in onDestroyView; lbsClickListener does
     * nothing while it is null.
     */
    private LocationUpdateListener locationListener;
    private DatabaseHelper dataCallback;
    private TransportApiClient webService;
    private TextView trafficLightCount, heavyTrafficCount, majorRoadWorksCount, vehicleBreakdownCount,
			otherIncidentsCount, roadAccidentCount, smallRoadWorksCount;
    private LinearLayout summaryLayout, trafficLightLayout, heavyTrafficLayout, majorRoadWorksLayout, vehicleBreakdownLayout,
		otherIncidentsLayout, roadAccidentLayout, smallRoadWorksLayout;
    private TextView headerText;
    /**
     * Fix that distanceComparator measures from. onLocationChanged sets it before it starts the
     * nearby task that sorts with it.
     */
    private Location currentLocation;
    private View tutorialSeparator, rootView, refreshSeparator, lbsSeparator;
    private ImageButton tutorialButton, lbsButton, refreshButton;

	/**
	 * True while the list is in nearby mode. It chooses the lbs icon in onHiddenChanged and the
	 * refresh path in refreshClickListener.
	 */
	private boolean nearbyEnabled = false;
    private Context context;
	/**
	 * Set to true and never changed here, so onPreExecute shows no dialog and the callers show it
	 * themselves.
	 */
	private Boolean skipLoadingDialog=true;
	/**
	 * Most recently created task. Several click paths create one only to attach it to the progress
	 * dialog, and fetchTrafficNews later replaces it with the task that runs.
	 */
	private AsyncTask<Object, ?, ?> loadTask;
	/**
	 * Incidents the list shows: either the same array as allIncidents or a sorted copy of it. The
	 * copy holds the same TrafficIncident objects, so a setDistance call changes both.
	 */
	private TrafficIncident[] displayedIncidents;
	/**
	 * Result of the last web service call, kept so that toggling nearby mode can re-sort the list
	 * or reset it without a new request.
	 */
	private TrafficIncident[] allIncidents;
	ItemActionCallback callback;

	/**
	 * Keeps the tutorial button from stacking a second showcase on the one already shown; the hide
	 * callback clears it.
	 */
	private boolean showcaseShowing = false;
	// true: reuse the last fetched incidents instead of calling the web service
	private boolean refreshRequested = false;
    
	public TrafficNewsFragment() {
	}	

    /**
     * Stores the database helper and the client. A null client is replaced with a default one in
     * onCreateView.
     */
    public TrafficNewsFragment(Object mapController, DatabaseHelper dataCallback1, TransportApiClient webService) {
    	this.dataCallback = dataCallback1;
    	this.webService = webService;
	}

	/**
	 * Each summary row shows a toast naming its category. The three toolbar buttons get this
	 * fragment's listeners; onResume calls this only while the fragment is visible.
	 */
	private void bindClickListeners(){
		trafficLightLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TransportUtils.showToast(context, R.string.traffic_faultytraffic, Toast.LENGTH_SHORT);
			}
		});
		
		heavyTrafficLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_heavytraffic, Toast.LENGTH_SHORT);
			}
		});
		majorRoadWorksLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_majorroadworks, Toast.LENGTH_SHORT);
			}
		});
		smallRoadWorksLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_smallroadworks, Toast.LENGTH_SHORT);
			}
		});
		vehicleBreakdownLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_vehiclebreakdown, Toast.LENGTH_SHORT);
			}
		});
		otherIncidentsLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_otherincidents, Toast.LENGTH_SHORT);
			}
		});
		roadAccidentLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				TransportUtils.showToast(context, R.string.traffic_roadaccident, Toast.LENGTH_SHORT);
			}
		});
		
    	refreshButton.setOnClickListener(refreshClickListener);
    	lbsButton.setOnClickListener(lbsClickListener);
    	tutorialButton.setOnClickListener(tutorialClickListener);
	}
	
	OnClickListener tutorialClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any Throwable from the showcase code is swallowed, so a tutorial failure does not
			// crash the tap.
			try{  
				if (!showcaseShowing){
					showTutorial();
				}
			}catch(Throwable t){}
		}
	};

	/**
	 * The arguments are passed through as doInBackground's positional params. Without a network,
	 * no task starts: the loading dialog shown while waiting for a fix is closed, as no task will
	 * close it, and the no-network dialog is shown.
	 */
	private void fetchTrafficNews(Boolean notifyAdapter, boolean nearbyRequested, Double longitude, Double latitude, Double radius) {
		if(!NetworkUtils.isNetworkAvailable(context)) {
			TransportUtils.dismissProgress();
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			// The arguments travel as Objects, and doInBackground reads them back by position
			// through toString. Nulls are therefore allowed only for the three coordinates, and
			// only when nearbyRequested is false.
			loadTask  = new TrafficNewsLoadTask() ;
			TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
			loadTask.execute(notifyAdapter,nearbyRequested,longitude,latitude,radius);
		}
		
	}
	
    /**
     * Clears only the toolbar buttons; the summary rows belong to this fragment's own view.
     */
    private void unbindClickListeners(){
    	refreshButton.setOnClickListener(null);
    	lbsButton.setOnClickListener(null);
    	tutorialButton.setOnClickListener(null);
    } 

    
    OnClickListener refreshClickListener = new OnClickListener() {
    	@Override
		public void onClick(View v) {
        	// False makes the next task call the web service instead of reusing allIncidents.
        	refreshRequested = false;
    		try{
				if(!NetworkUtils.isNetworkAvailable(context)) {
					NetworkUtils.showNoNetworkDialog(context);
					return;
				} else {
					// A nearby refresh needs a new fix. The dialog is shown now to cover the wait,
					// and the load itself starts from onLocationChanged.
					if	(nearbyEnabled	&&	TransportUtils.hasLocationPermission(getActivity())){
						// If location is not ready, ensureLocationReady has already left a dialog
						// for the user, and nothing loads.
						if (!ensureLocationReady(context)){
							return;
						}
						loadTask  = new TrafficNewsLoadTask() ;
						TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
						locationTracker = LocationService.start(context,locationListener,true);
					} else {
						// Full-list refresh. The task made here only backs the dialog, and
						// fetchTrafficNews creates the task that runs.
						loadTask  = new TrafficNewsLoadTask() ;
						TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
						fetchTrafficNews(true, false,null, null, null);
					}
					// The tutorial button is shown only while there is a connection.
					if (TransportUtils.isNetworkConnected(context)){
						setTutorialVisible(true);
					} else {
						setTutorialVisible(false);
					}
				} 
	    	} catch (Throwable t){
	    		
	    	}
		}
	};
    
    
    OnClickListener lbsClickListener = new OnClickListener() {
    	@Override
		public void onClick(View v) {
        	// True makes the task reuse allIncidents, so toggling nearby mode re-sorts or resets
        	// the last result without a new request.
        	refreshRequested = true;
    		try{
				if (!TransportUtils.isNetworkConnected(context)){
					NetworkUtils.showNoNetworkDialog(context);
				} else if (locationListener!=null){
					// Turning nearby mode off shows the full list again, with every distance reset
					// to 0, and returns the icon and header to the all state.
					if	(nearbyEnabled){
						 // You were already nearby - toggle off
						nearbyEnabled = false;
						MapInfo.getMyMapInfo().setNearby("false");
						fetchTrafficNews(true, false,null, null, null);
						lbsButton.setImageResource(R.drawable.lbs); 
						headerText.setText(R.string.traffic_news_all);
					} else {
						// Turning it on leaves nearbyEnabled false for now. onLocationChanged sets
						// it, and the activated icon, once a fix arrives.
						if (TransportUtils.hasLocationPermission(getActivity())){
							// If location is not ready, the mode stays off and MapInfo is told so.
							if (!ensureLocationReady(context)){
								lbsButton.setImageResource(R.drawable.lbs); 
								nearbyEnabled = false;
								MapInfo.getMyMapInfo().setNearby("false");
							} else {
								loadTask  = new TrafficNewsLoadTask() ;
								TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
								MapInfo.getMyMapInfo().setNearby("true");
								headerText.setText(R.string.traffic_news_nearby);
								locationTracker = LocationService.start(v.getContext(),locationListener,true);
							}
                		}  else {
                			// Without location permission, a toast says so and the full list is
                			// shown instead.
                			Toast.makeText(getActivity(), "Please enable location permission to view near by traffic news", Toast.LENGTH_SHORT).show();
                			nearbyEnabled = false;
                			MapInfo.getMyMapInfo().setNearby("false");
    						fetchTrafficNews(true, false,null, null, null);
                			lbsButton.setImageResource(R.drawable.lbs); 
                			headerText.setText(R.string.traffic_news_all);	
                		}
					}
				}
	    	} catch (Throwable t){
	    		
	    	}
		}
	};
	
	private void bindViews(){
    	// These views are looked up in the activity, not in rootView, because the buttons belong
    	// to the host's layout.
    	refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
    	refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
    	lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
    	lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
    	tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
    	tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		
		if (TransportUtils.isNetworkConnected(context)){
			setTutorialVisible(true);
		} else {
			setTutorialVisible(false);
		}
	}
	
	/**
	 * Turns off back navigation through MTCContainerActivity.backEnabled while the showcase is up.
	 * The hide callback turns it back on and clears showcaseShowing.
	 */
	private void showTutorial(){
		showcaseShowing = true;
		MTCContainerActivity.backEnabled = false;
		ConfigOptions options = new ConfigOptions();
		// The default button is hidden; showOkButton adds one only after the gesture animation
		// ends.
		options.noButton = true;
		final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(R.id.lbs_button, getActivity(), "", getResources().getString(R.string.trafficnews_nearby),options);
		
		// Posting to the button's queue runs the animation on a later pass of the main thread, not
		// inside this call.
		lbsButton.post(new Runnable() {
            @Override
            public void run() {
            	showcaseView.animateGesture(-300, 300, 0, 0, new AnimationEndListener() {

            	                @Override
            	                public void onAnimationEnd() { showcaseView.showOkButton(); }
            	            });
            	
            }
        });

		showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
			
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				MTCContainerActivity.backEnabled = true;
				showcaseShowing = false;
			}
			
			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView) {
			}
		});
	}

	/**
	 * Shows or hides the tutorial button and its separator together; GONE also frees their space.
	 */
	public void setTutorialVisible(boolean visible){
		if (visible){
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true only when the location service is on and location is enabled, and on KitKat or
	 * later only when both the GPS and network providers are on as well. Each failing case shows a
	 * dialog, except a service that is off, which returns false silently. Example: a KitKat device
	 * with location on but the network provider off gets the high-accuracy dialog and false.
	 */
	public boolean ensureLocationReady(Context con) {
		boolean isReady = false;
		boolean isGpsOn = (Utils.isLocationServiceOn(con));
		if (isGpsOn) {
			if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(con)){ // location is off - ask the user to turn it on
				LocationHelper.showEnableLocationDialog(con);
			} else {
				// Any open dialog is dismissed before the high-accuracy one is shown, so they do
				// not stack.
				if (Utils.hasKitKat && LocationHelper.isLocationEnabled(con) && (!Utils.isGpsProviderEnabled(con) || !Utils.isNetworkProviderEnabled(con))){
					// Dialog - please enable high-accuracy
					LocationHelper.dismissDialog();
					LocationHelper.showHighAccuracyDialog(con);
				}
				else if (!LocationHelper.isLocationEnabled(con)){ // Display dialog - if accept - turn on gps, network
					LocationHelper.showEnableLocationDialog(con);
				} // location is available
				else {
					// When location is ready, any open dialog is closed and LocationHelper records
					// the ready state.
					LocationHelper.dismissDialog();
					LocationHelper.markLocationReady();
					isReady = true;
				}
			}
		} 
		return isReady;
	}
	
// OVERRIDEN METHODS 

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A first creation has nothing to restore.
		if (savedInstanceState == null) return;
		int pos = savedInstanceState.getInt("position");

		// Position 0 is already the start of the list, and -1 is what onSaveInstanceState stores
		// when there is no list, so only other positions are applied.
		if (pos != 0 && pos != -1) {
			listView.setSelection(pos);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must implement ItemActionCallback. Otherwise attach fails at once with a
			// ClassCastException that names the activity.
			callback = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnArticleSelectedListener");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		super.onCreate(arg2);
		rootView = arg0.inflate(R.layout.fragmentheaderlist, arg1,false);
		
		// Built only when the constructor supplied no client, as after a recreation through the
		// empty constructor.
		if(webService == null)
			webService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, 
					"http://ws.mobile.example/", "YOUR_APP_ID", "v2.0", true);
	
		summaryLayout = (LinearLayout) rootView.findViewById(R.id.trafficNews_summary);
		trafficLightCount = (TextView) rootView.findViewById(R.id.trafficNews_trafficLight);
		majorRoadWorksCount = (TextView) rootView.findViewById(R.id.trafficNews_majorRoadWorks);
		vehicleBreakdownCount = (TextView) rootView.findViewById(R.id.trafficNews_vehicleBreakdown);
		otherIncidentsCount = (TextView) rootView.findViewById(R.id.trafficNews_otherIncidents);
		heavyTrafficCount = (TextView) rootView.findViewById(R.id.trafficNews_heavyTraffic);
		roadAccidentCount = (TextView) rootView.findViewById(R.id.trafficNews_roadAccident);
		smallRoadWorksCount = (TextView) rootView.findViewById(R.id.trafficNews_smallRoadWorks);
		
		trafficLightLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_trafficLight);
		majorRoadWorksLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_majorRoadWorks);
		smallRoadWorksLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_smallRoadWorks);
		vehicleBreakdownLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_vehiclebreakdown);
		otherIncidentsLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_otherIncidents);
		heavyTrafficLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_heavytraffic);
		roadAccidentLayout = (LinearLayout)rootView.findViewById(R.id.ll_trafficnews_roadAccident);
		
		// The summary starts visible; onPostExecute hides each category row whose count is zero.
		summaryLayout.setVisibility(View.VISIBLE);
		
		listView = (ListView)rootView.findViewById(R.id.Generic_Fragment_listview);
		
		headerText = (TextView)rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		headerText.setText(R.string.traffic_news_all);
		rootView.findViewById(R.id.Generic_Fragment_List_Header).setVisibility(View.GONE);
		// context must be set before bindViews, which checks the network with it.
		context = arg0.getContext();	
		locationListener = this;
		bindViews();
		
		// Nearby mode is tried first. Without permission or a ready location, the fragment falls
		// back to the full list and nearbyEnabled becomes false.
		nearbyEnabled = true;
		MapInfo.getMyMapInfo().setNearby("true");
		if	(TransportUtils.hasLocationPermission(getActivity()) && ensureLocationReady((getActivity()))){
			headerText.setText(R.string.traffic_news_nearby);
			// The tracker delivers its fix to onLocationChanged, which starts the load.
			locationTracker = LocationService.start(context,locationListener,true);
			TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
		} else{
			nearbyEnabled = false;
			// notifyAdapter is false because the adapter built in onPostExecute is new in any
			// case.
			fetchTrafficNews(false, false,null, null, null);
			// Without a network no task was started, and no loading dialog is wanted.
			if (loadTask != null)
				TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
		}
				
		return rootView;
	}
	
	
	@Override
	public void onDestroyView() {
		// Unregister GPS
		  if (locationTracker!=null) {
			locationTracker.stop();
			locationTracker=null;
		} 
		
		locationListener=null;
		super.onDestroyView();
		loadTask=null;
		setTutorialVisible(false);
		// The icon is reset because the button belongs to the activity and outlives this
		// fragment's view.
		lbsButton.setImageResource(R.drawable.lbs);  
    	listView.setAdapter(null);
		refreshButton = null; 
		lbsButton = null;
		callback=null;
		context=null;
		listView=null;
		displayedIncidents=null;
		incidentAdapter=null;
		nearbyEnabled=false;
		items=null;
		itemAdapter=null;
		TransportUtils.recycleView(rootView);
	}
	
	
	@Override
	public void onHiddenChanged(boolean arg0) {
     	// arg0 is true when the fragment is being hidden. When it is shown, the icon matches the
     	// current mode and the toolbar listeners are bound again.
     	if (!arg0){ 
     	   if (TransportUtils.isNetworkConnected(context)){ 
     		   setTutorialVisible(true);
     	   } else {
     		   setTutorialVisible(false);
     	   }
     	   if (!nearbyEnabled){
     		   lbsButton.setImageResource(R.drawable.lbs);   
     	   } else {
     		   lbsButton.setImageResource(R.drawable.lbs_activated); 
     	   }
     	  refreshButton.setOnClickListener(refreshClickListener);
     	  lbsButton.setOnClickListener(lbsClickListener);
     	  tutorialButton.setOnClickListener(tutorialClickListener);
       	  lbsButton.setVisibility(View.VISIBLE);
          lbsSeparator.setVisibility(View.VISIBLE);
          refreshButton.setVisibility(View.VISIBLE);
          refreshSeparator.setVisibility(View.VISIBLE);
     	} else {
     		   // When hidden, the buttons stay visible but lose this fragment's listeners, and the
     		   // tutorial button is hidden.
     		   setTutorialVisible(false);
          	  lbsButton.setVisibility(View.VISIBLE);
              lbsSeparator.setVisibility(View.VISIBLE);
              refreshButton.setVisibility(View.VISIBLE);
              refreshSeparator.setVisibility(View.VISIBLE);
            lbsButton.setOnClickListener(null);
            refreshButton.setOnClickListener(null);
            tutorialButton.setOnClickListener(null);
         } 
     	
     	// Runs on both show and hide, so MapInfo always holds the current mode.
     	MapInfo.getMyMapInfo().setNearbyTag(nearbyEnabled);
     	
	}
	
	
	@Override
	public void onLocationChanged(Location arg0) {
		try{
			// One fix is enough for a load. Stopping here means each tracker start leads to one
			// fetch.
			locationTracker.stop();
			lbsButton.setImageResource(R.drawable.lbs_activated);
			nearbyEnabled = true;
			currentLocation = arg0; 
			
			// If the new fix is not better than the last known location, the last known location
			// is used for sorting and distances.
			Location newCurrLoc = TransportUtils.getLastKnownLocation(getActivity());
			if (!TransportUtils.isBetterLocation(currentLocation,newCurrLoc )){
				currentLocation =  newCurrLoc;
			} 
			
			// The radius string resource is parsed as a Double and passed as the fifth task
			// argument.
			fetchTrafficNews(false, true,Double.valueOf(currentLocation.getLongitude()), Double.valueOf(currentLocation.getLatitude()),
			   new Double(getResources().getString(R.string.traffic_news_nearby_radius)));
			
			MapInfo.getMyMapInfo().setNearby("true");
		}catch(Throwable t){
			
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the toolbar listeners so the buttons do nothing while this fragment is paused.
		unbindClickListeners();
   }
	
	@Override
	public void onProviderDisabled(String arg0) {}

	@Override
	public void onProviderEnabled(String arg0) {}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Hidden behind another tab, the fragment leaves the shared buttons to the one shown;
		// onHiddenChanged binds them when it is shown again.
		if (!isHidden()) {
			bindClickListeners();
		}
	}

	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A fragment kept after onDestroyView has no list; -1 then restores the default position.
		outState.putInt("position", (listView != null) ? listView.getSelectedItemPosition() : -1);
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}


	
	@Override
	public void onStop() {
		super.onStop();
	} 
	
	
	// ASYNC TASK
	class TrafficNewsLoadTask extends AsyncTask<Object, Object, Object> {

		Boolean nearbyRequested = false;
		Boolean notifyAdapter = false;
		Double longitude, latitude, radius; 
		
		
		/**
		 * Sorts a copy of allIncidents with distanceComparator, which measures from
		 * currentLocation. Each incident then stores its distance in metres, computed from the
		 * task's own coordinates and cut to an int, so 1234.9 becomes 1234. onLocationChanged
		 * takes both positions from the same fix.
		 */
		private TrafficIncident[] sortIncidentsByDistance() { 
			
			ArrayList<TrafficIncident> copy = new ArrayList<TrafficIncident>();
			for (TrafficIncident ti : allIncidents){
					copy.add(ti);
			}
			
			Collections.sort(copy, distanceComparator);
			
			for (TrafficIncident ti :copy){
				float finalCheck0[] = new float[1];	
				Location.distanceBetween(latitude,longitude, ti.getLatitude(),ti.getLongitude(),finalCheck0);
				ti.setDistance((int) finalCheck0[0]);
			}
			
			return copy.toArray(new TrafficIncident[0]);
		}
		@Override
		protected Object doInBackground(Object... params) {
			try{			
				// Each flag is parsed from its string form, so a true Boolean argument becomes
				// true and any other text becomes false.
				notifyAdapter = new Boolean(params[0].toString());
				nearbyRequested = new Boolean(params[1].toString());
				if	(nearbyRequested){	
					AnalyticsTracker.trackScreenView(getActivity(),"TrafficNews_all_trafficnews_nearby") ;
	    			longitude = new Double(params[2].toString());
					latitude = new Double(params[3].toString());
					radius = new Double(params[4].toString());
					// refreshRequested is read from the fragment when the task runs, not when it
					// was created.
					if	(refreshRequested){
						displayedIncidents = sortIncidentsByDistance();
					} else {
    	    			allIncidents = webService.getTrafficIncidents();
    	    			displayedIncidents = sortIncidentsByDistance();
					}
				} else {	
					AnalyticsTracker.trackScreenView(getActivity(),"TrafficNews_all_trafficnews_list") ;
					if	(refreshRequested){
						displayedIncidents = allIncidents;
						// Distances are cleared so the full list keeps no values from an earlier
						// nearby sort.
						for	(TrafficIncident ti : displayedIncidents){
							ti.setDistance(0);
						}
					} else {
						allIncidents = webService.getTrafficIncidents();
						displayedIncidents = allIncidents;
					}
				}
	    	}catch(Throwable t){
	    		// Any failure cancels the task, so onCancelled shows the error instead of
	    		// onPostExecute running.
	    		cancel(true);
	    	} 
			return null;
		}	
		
		@Override
        protected void onCancelled() {
        	super.onCancelled();
        	try{
    			TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
	    		TransportUtils.dismissProgress();
	    		// The tracker is also stopped here, so a failed nearby load does not leave it
	    		// running.
	    		if (locationTracker!=null){
	    			locationTracker.stop();
	    			locationTracker = null;
	    		}
        	} catch(Throwable t){
        	}
        }
		
		@Override
		protected void onPostExecute(Object result) {
			try{
				// An empty array changes neither the summary nor the list and shows no toast; only
				// a null result shows the error toast.
				if	(displayedIncidents!=null && displayedIncidents.length>0){
					// A single incident with an extra message is treated as a notice rather than a
					// real incident: the A_NO_TS_NEWS_UPDATE toast is shown and the list is
					// emptied.
					if	((displayedIncidents.length==1) && (!StringUtils.isEmpty(displayedIncidents[0].getExtraMessage()))){
						items = new ArrayList<Item>();
						TransportUtils.showToastText(context, "A_NO_TS_NEWS_UPDATE", Toast.LENGTH_SHORT);
						itemAdapter = new ItemAdapter(context,items);
						listView.setAdapter(itemAdapter); 
					} else {
						int trafficLight = 0, heavyTraffic = 0, majorRoadWorks = 0, vehicleBreakdown = 0,
								otherIncidents = 0, roadAccident = 0, smallRoadWorks = 0;
						// Counts incidents by type id. Ids without their own counter are added to
						// otherIncidents along with id 9; for example, ids 88, 88, 9 and 42 give
						// trafficLight 2 and otherIncidents 2.
						for	(TrafficIncident i : displayedIncidents){
							if (i.getTypeId().intValue()==88){
								trafficLight ++;
							} else if (i.getTypeId().intValue()==9){
								otherIncidents ++;
							} else if (i.getTypeId().intValue()==3){
								vehicleBreakdown ++;
							} else if (i.getTypeId().intValue()==0){
								roadAccident ++;
							} else if (i.getTypeId().intValue()==1){
								majorRoadWorks ++;
							} else if (i.getTypeId().intValue()==8){
								heavyTraffic ++;
							} else if (i.getTypeId().intValue()==89){
								smallRoadWorks ++;
							} else {
								otherIncidents++;
							}
						}
						
						// Each category row is shown with its count, or hidden when the count is
						// zero.
						if (trafficLight > 0){
							trafficLightLayout.setVisibility(View.VISIBLE);
							trafficLightCount.setText(Integer.toString(trafficLight));
						} else {
							trafficLightLayout.setVisibility(View.GONE);
						}
						
						if (heavyTraffic > 0){
							heavyTrafficLayout.setVisibility(View.VISIBLE);
							heavyTrafficCount.setText(Integer.toString(heavyTraffic));
						} else {
							heavyTrafficLayout.setVisibility(View.GONE);
						}
						
						
						if (majorRoadWorks > 0){
							majorRoadWorksLayout.setVisibility(View.VISIBLE);
							majorRoadWorksCount.setText(Integer.toString(majorRoadWorks));
						} else {
							majorRoadWorksLayout.setVisibility(View.GONE);
						}
						
						if (otherIncidents > 0){
							otherIncidentsLayout.setVisibility(View.VISIBLE);
							otherIncidentsCount.setText(Integer.toString(otherIncidents));
						} else {
							otherIncidentsLayout.setVisibility(View.GONE);
						}
						
						if (roadAccident > 0){
							roadAccidentLayout.setVisibility(View.VISIBLE);
							roadAccidentCount.setText(Integer.toString(roadAccident));
						} else {
							roadAccidentLayout.setVisibility(View.GONE);
						}
						
						if (vehicleBreakdown > 0){
							vehicleBreakdownLayout.setVisibility(View.VISIBLE);
							vehicleBreakdownCount.setText(Integer.toString(vehicleBreakdown));
						} else {
							vehicleBreakdownLayout.setVisibility(View.GONE);
						}
						
						if (smallRoadWorks > 0){
							smallRoadWorksLayout.setVisibility(View.VISIBLE);
							smallRoadWorksCount.setText(Integer.toString(smallRoadWorks));
						} else {
							smallRoadWorksLayout.setVisibility(View.GONE);
						}
						
						
						
						
						// A new adapter is built on every load. notifyAdapter only adds a redraw
						// request on top of that.
						incidentAdapter = new TrafficNewsAdapter(context, displayedIncidents);
						listView.setAdapter(incidentAdapter);  
						if (notifyAdapter){
							incidentAdapter.notifyDataSetChanged();
						}
						
						// Save for potential use in other views
						MapInfo.getMyMapInfo().setInfo("trafficNewsMapFragment", displayedIncidents);
						// MapInfo records whether the saved incidents came from a nearby load.
						if	(nearbyRequested	){
								MapInfo.getMyMapInfo().setNearby("true");
						} else {
								MapInfo.getMyMapInfo().setNearby("false");
						} 
					}
				} else if (displayedIncidents==null) {
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}
				
				// Show the nearby tutorial once, then clear the flag
				if	(AppPreferences.getInstance(getActivity().getApplicationContext()).shouldShowTrafficNewsTutorial()){
					AppPreferences.getInstance(getActivity().getApplicationContext()).setShowTrafficNewsTutorial(false);
					showTutorial();
				} 
			}catch(Throwable t){
			} finally {
              // The dialog is dismissed on every path, including empty or null results and
              // swallowed errors.
              TransportUtils.dismissProgress();
			}
		}
		
        @Override
        protected void onPreExecute() {
        	// A dialog is shown here only when skipLoadingDialog is false, and the saved incidents
        	// in MapInfo are cleared only in that case too.
        	if (!skipLoadingDialog){
        		TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), this);
        		MapInfo.getMyMapInfo().setInfo("trafficNewsMapFragment", null);
        	}
        }
		
	}
	
	/**
	 * Orders incidents by their distance from currentLocation, nearest first. The float difference
	 * is cast to an int, so 1500.7 m against 1200.2 m gives 300 and puts the first one later,
	 * while two incidents less than 1 m apart compare as equal.
	 */
	Comparator<TrafficIncident> distanceComparator = new Comparator<TrafficIncident>(){
		@Override
		public int compare(TrafficIncident bt1, TrafficIncident bt2) {
			
			float[] cal1 = new float[1];
			float[] cal2 = new float[1];

			Location.distanceBetween(currentLocation.getLatitude(),currentLocation.getLongitude(), bt1.getLatitude(), bt1.getLongitude(),cal1);
			Location.distanceBetween(currentLocation.getLatitude(),currentLocation.getLongitude(), bt2.getLatitude(), bt2.getLongitude(),cal2);

			return (int) (cal1[0]-cal2[0]);
		}
	};
}
