/*
 * Shows shuttle bus services in three tabs (all, hospitals, tourist attractions). Each tab's list
 * is loaded by a background task that reads a per-tab cache or calls the web service; in LBS mode
 * the task lists nearby stops instead. The tab tag strings are shared keys: they pick the service
 * key, the cache entry, the MapInfo entry and which per-tab list a row click indexes into.
 * onCreateView binds views and builds the tabs before the first load, onResume and onStop attach
 * and detach listeners, and row clicks go to the host activity through the callback captured in
 * onAttach.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusService;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusStop;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Fragment listing shuttle bus services by category tab
 */
@SuppressLint("ValidFragment") public class ShuttleBusFragment2 extends Fragment {

	private Context context;
	private View rootView;
	private ListView listView;
	private ImageButton refreshButton, tutorialButton, lbsButton;
	private View refreshSeparator, tutorialSeparator, lbsSeparator;
	/**
	 * Holds the running load task; it is also handed to the cancellable progress dialog.
	 */
	private AsyncTask<String, ?, ?> loadTask;
	private List<ShuttleBusService> services;
	private List<ShuttleBusService> serviceList;
	private ShuttleBusService[] serviceArray;
	/**
	 * Kept per tab so a row click indexes into the list that was loaded for the tab being shown.
	 */
	private List<ShuttleBusService> allServices, hospitalServices, attractionServices; 
	private ShuttleBusStop[] nearbyStops;
	private List<ShuttleBusStop> nearbyStopList;
	private DatabaseHelper store;
	private ItemAdapter adapter;
	private List<Item> items;
	private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	/**
	 * A value of -1 is treated as the first tab by setupTabs.
	 */
	private int tabIndex;
	private String initialTab, currentTabTag, serviceKey, nearByType;
	private TransportApiClient serviceApi;
	private ShuttleBusService selectedService;
	private ShuttleBusStop selectedStop;
    /**
     * When true the load task fetches nearby stops rather than services; any tab change sets it
     * back to false.
     */
    private Boolean lbsMode = false;
    /**
     * Set while a showcase is on screen so the tutorial button cannot stack a second one.
     */
    private boolean showcaseShowing = false;

	public ShuttleBusFragment2() {
		
	}
	/**
	 * The first argument is cast to ShuttleBusService, so a non-null object of another type throws
	 * ClassCastException here.
	 */
	public ShuttleBusFragment2(Object service, int tabIndex, DatabaseHelper store, TransportApiClient serviceApi) {
		this.selectedService = (ShuttleBusService) service;
		this.tabIndex = tabIndex;
		this.store = store;
		this.serviceApi = serviceApi;
	}
	
	private View createTabIndicator(Context context, String title){
		// Inflated with a null root, so the view is not attached until TabHost uses it as an
		// indicator.
		View tabview = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView tv = (TextView) tabview.findViewById(R.id.tabText);
        tv.setText(title);
		return tabview;
	}
	
	private TabHost.TabSpec createTab(String tag, int indicatorText, int tabContent) {
		// The spec is stored in the tabSpec field as well as returned.
		tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(context, getResources().getString(indicatorText)));
		tabSpec.setContent(tabContent);
		return tabSpec;
	}
	
	private void setupTabs() {
		// setup() must run before addTab on a TabHost found by id. The tags added below must match
		// the literals compared in the load task and the click listener.
		tabHost.setup();
        tabHost.addTab(createTab("ShuttleAllFragment", R.string.shuttlebus_all, R.id.shuttlebus_tab_1));
		tabHost.addTab(createTab("ShuttleHospitalsFragment", R.string.shuttlebus_hospitals, R.id.shuttlebus_tab_2));
		tabHost.addTab(createTab("ShuttleTouristAttractionsFragment", R.string.shuttlebus_tourist_attractions, R.id.shuttlebus_tab_3));
        if(tabIndex==-1){
        	tabIndex=0;
        }
        // Listeners are only registered in onResume, so this selection does not trigger a load;
        // onCreateView starts the first load itself.
        tabHost.setCurrentTab(tabIndex);
	}
	
	/**
	 * AsyncTask to load the shuttle bus services of a tab, or the nearby stops in LBS mode
	 */
	class LoadServicesTask extends AsyncTask<String, Void, String>	{

		@Override
		protected void onPreExecute() {			
			// Runs on the UI thread before doInBackground and passes the task so the dialog can
			// cancel it.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
		@Override
		protected String doInBackground(String... params) {
			String tagId = params[0];
			try {
            // A fresh item list for each run; it is filled later by showResults on the UI thread.
            items = new ArrayList<>();
            if (lbsMode) {
            	// The progress dialog is shown again from the UI thread, tied to the task in the
            	// loadTask field.
            	getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
                    }
                });
            	// In LBS mode params[1] and params[2] are parsed as doubles and passed to the
            	// nearby lookup with the key for the tab. An unknown tag leaves serviceKey and
            	// nearbyStops as they were from the previous run.
            	if ("ShuttleAllFragment".equals(tagId)) {
            		serviceKey = getResources().getString(R.string.shuttlebus_all_key);
            		nearbyStops = (ShuttleBusStop[]) serviceApi.getShuttleBusStopsNearby(Double.parseDouble(params[1]), Double.parseDouble(params[2]), 8.0, serviceKey);
            	} else if("ShuttleHospitalsFragment".equals(tagId)) {
            		serviceKey = getResources().getString(R.string.shuttlebus_hospitals_key);
            		nearbyStops = (ShuttleBusStop[]) serviceApi.getShuttleBusStopsNearby(Double.parseDouble(params[1]), Double.parseDouble(params[2]), 8.0, serviceKey);
            	} else if ("ShuttleTouristAttractionsFragment".equals(tagId)) {
            		serviceKey = getResources().getString(R.string.shuttlebus_tourist_attractions_key);
            		nearbyStops = (ShuttleBusStop[]) serviceApi.getShuttleBusStopsNearby(Double.parseDouble(params[1]), Double.parseDouble(params[2]), 8.0, serviceKey);
            	}
            	// Records which tab the nearby result belongs to; showResults reads it back with
            	// getNearBy.
            	MapInfo.getMyMapInfo().setNearby(tagId);
               	MapInfo.getMyMapInfo().setInfo(tagId, nearbyStops);
            } else {
				if ("ShuttleAllFragment".equals(tagId)) {
					AnalyticsTracker.trackScreenView(getActivity(),"ShuttleBuses_all_shuttlebusservice_all");
					serviceKey = getResources().getString(R.string.shuttlebus_all_key);
				} else if ("ShuttleHospitalsFragment".equals(tagId)) {
					AnalyticsTracker.trackScreenView(getActivity(),"ShuttleBuses_all_shuttlebusservice_hospitals");
				    serviceKey = getResources().getString(R.string.shuttlebus_hospitals_key);
				} else if ("ShuttleTouristAttractionsFragment".equals(tagId)) {
					AnalyticsTracker.trackScreenView(getActivity(),"ShuttleBuses_all_shuttlebusservice_attractions");
					serviceKey = getResources().getString(R.string.shuttlebus_tourist_attractions_key);
				}
				// On a cache hit the array comes from the cache with no network call and no second
				// progress dialog. Otherwise it is fetched and saved under the tag, which is why
				// refresh removes that entry to force a new fetch.
				if(SoapCaching.getSoapCaching(ShuttleBusFragment2.this.context).containsKeyIfNullRemove(tagId)){
					serviceArray = (ShuttleBusService[]) SoapCaching.getSoapCaching(ShuttleBusFragment2.this.context).getFromCache(tagId);
				}else{
					getActivity().runOnUiThread(new Runnable() {
		                public void run() {
		                	TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
		                }
		            });
					serviceArray = serviceApi.getShuttleBusServices(serviceKey);
					SoapCaching.getSoapCaching(ShuttleBusFragment2.this.context).saveToCache(tagId, serviceArray);
				}
				// A null array becomes an empty list, so showResults adds no rows. Arrays.asList
				// gives a fixed-size list backed by the array.
				services = serviceArray==null?new ArrayList<ShuttleBusService>():Arrays.asList(serviceArray);
				// serviceList is what showResults renders and what onHiddenChanged republishes to
				// MapInfo.
				serviceList = services;
				if(services!=null || services.size()>0){
					// Each of the three keys publishes the same data under the tag with an empty
					// third argument. A key matching none of them publishes nothing.
					if(serviceKey.equals(getResources().getString(R.string.shuttlebus_all_key))){
						MapInfo.getMyMapInfo().setInfo(tagId, serviceList.toArray(),"");
					}
					else if(serviceKey.equals(getResources().getString(R.string.shuttlebus_hospitals_key))){
						MapInfo.getMyMapInfo().setInfo(tagId, serviceList.toArray(),"");
					}
					else if(serviceKey.equals(getResources().getString(R.string.shuttlebus_tourist_attractions_key))){
						MapInfo.getMyMapInfo().setInfo(tagId, serviceList.toArray(),"");
					}	
				}
	            // Updates the per-tab list that itemClickListener reads for this tag.
	            if("ShuttleAllFragment".equals(tagId)) {
		            allServices = services;
	            } else if ("ShuttleHospitalsFragment".equals(tagId)) {
		            hospitalServices = services;	
	            } else if ("ShuttleTouristAttractionsFragment".equals(tagId)) {
		            attractionServices = services;	
	            }
            MapInfo.getMyMapInfo().setNearby("false");
            }
			} catch(Throwable e) {
				// Any failure cancels the task. AsyncTask then calls onCancelled instead of
				// onPostExecute, so the list is not rebuilt.
				cancel(true);
			}
			return tagId;
		}
		@Override
        protected void onCancelled(){
            super.onCancelled();
            try{
            	TransportUtils.showToastText(context,"I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            }catch(Throwable th){
            }
        }

		/**
		 * Runs on the UI thread. It adds one TextItem per service or, in LBS mode, one
		 * SubtitleItem per stop with its formatted distance in parentheses.
		 */
		protected void showResults(String tagId) {
			try {
            if(!lbsMode){
	    		for(ShuttleBusService service : serviceList) {
	    			items.add(new TextItem(service.getDescription()));
	    		}
	    		
			} else {
				for(ShuttleBusStop busStop: nearbyStops) {
	    			items.add(new SubtitleItem(busStop.getDescription(), "(" + TransportUtils.formatDistance(busStop.getDistance().toString()) + ")"));
	    		}
				// Only the tourist attractions key is swapped for its display string to build the
				// "Nearby ..." label; the other keys are used as they are. This overwrites
				// serviceKey for the rest of this run.
				if(serviceKey.equals(getResources().getString(R.string.shuttlebus_tourist_attractions_key))){
					serviceKey=getResources().getString(R.string.shuttlebus_tourist_attractions);
				}
				nearByType = MapInfo.getMyMapInfo().getNearBy();
				MapInfo.getMyMapInfo().setInfo(nearByType, nearbyStops, "Nearby " +serviceKey);
				nearbyStopList = Arrays.asList(nearbyStops);
			}
            // currentTabTag is updated only once results arrive, so refresh and clicks follow the
            // tab that is actually displayed.
            currentTabTag = tagId;
			adapter = new ItemAdapter(context,items);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// The pending flag is cleared before the showcase starts, so the automatic tutorial
			// runs only once.
			if(AppPreferences.getInstance(getActivity().getApplicationContext()).isShuttleBusTutorialPending()){
				AppPreferences.getInstance(getActivity().getApplicationContext()).setShuttleBusTutorialPending(false);
					new ShowcaseDelayTask().execute();
				}  
			} catch (Throwable th) {
            }finally{
				// Closes the progress dialog even when building the list fails.
				TransportUtils.dismissProgress();
            }
		}

		@Override
		protected void onPostExecute(String s) {
			showResults(s);
		}
	}
	
	private void loadServices(String key) {
	    // With no network a dialog is shown, no task starts, and the list keeps its previous rows.
	    if(!NetworkUtils.isNetworkAvailable(context)){
	    	NetworkUtils.showNoNetworkDialog(context);
		} else {
            // Swaps in an empty adapter so old rows vanish while the new load runs; on the very
            // first load adapter is still null and this is skipped.
            if(adapter!=null){
                adapter = new ItemAdapter(context);
                listView.setAdapter(adapter);
            }
	        loadTask = new LoadServicesTask();
            // Only the tag is given here; the two coordinate slots are null.
            loadTask.execute(key,null,null);
	    }
	}
	
	/**
	 * The list and TabHost come from the fragment's layout, but the toolbar buttons are looked up
	 * in the activity, so this fragment changes views it does not own. Must run after rootView and
	 * context are set.
	 */
	private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.shuttlebus_tab_contents);
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        setLbsVisible(false);
		
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		
		refreshButton  =  (ImageButton) getActivity().findViewById(R.id.refresh_button);
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
		// The tutorial button is shown only while a network connection is reported.
		if(TransportUtils.isNetworkConnected(context)){
			setTutorialVisible(true); 
		}else{
			setTutorialVisible(false);
		}
	}
	  
	
	OnClickListener tutorialClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			try{
				if(!showcaseShowing){
					new ShowcaseDelayTask().execute();
				}
			}catch(Throwable th){
				
			}
		}
	};
	
	/**
	 * Disables back on the UI thread, sleeps 200 ms on a worker thread, then calls showShowcase on
	 * the UI thread. The pause lets pending list layout run before its first row is read.
	 */
	class ShowcaseDelayTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MTCContainerActivity.backEnabled = false;
		}
		
		protected Void runDelay(Void... params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
		protected void onDelayDone(Void aVoid) {
			// AsyncTask's default onPostExecute does nothing, so this super call has no effect.
			super.onPostExecute(aVoid);
			showShowcase();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return runDelay(params);
		}
		@Override
		protected void onPostExecute(Void v) {
			onDelayDone(v);
		}
	}
	
	/**
	 * Leaves LBS mode, restoring the default icon, updates tutorial visibility, then loads the
	 * chosen tab. currentTabTag is set before loading so refresh targets this tab even if the load
	 * fails.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (lbsMode) {
				lbsButton.setImageResource(R.drawable.lbs);
				lbsMode = false;
			}
			if(TransportUtils.isNetworkConnected(context)){
				ShuttleBusFragment2.this.setTutorialVisible(true);
			}else {
				ShuttleBusFragment2.this.setTutorialVisible(false);
			}
			currentTabTag = tabId;
			loadServices(tabId);
		}
	};
	
	/**
	 * Called from onResume and undone in onStop; the LBS button gets no listener here.
	 */
	private void registerListeners() {
        tabHost.setOnTabChangedListener(tabChangeListener);
        listView.setOnItemClickListener(itemClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        tutorialButton.setOnClickListener(tutorialClickListener);
	}
    
	private void unregisterListeners() {
	        tabHost.setOnTabChangedListener(null);
	        listView.setOnItemClickListener(null); // Remove click listener
	        refreshButton.setOnClickListener(null); // Remove click listener
	        tutorialButton.setOnClickListener(null);
	}
	
	OnClickListener refreshClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try{
			if (!lbsMode) {
				// In normal mode the tab's cache entry is dropped so the next load calls the
				// service; in LBS mode the cache is left alone.
				SoapCaching.getSoapCaching(ShuttleBusFragment2.this.context).removeCache(currentTabTag);
			}
				loadServices(currentTabTag);
				if(TransportUtils.isNetworkConnected(context)){
					setTutorialVisible(true);
				}else{
					setTutorialVisible(false);
				}
			}catch (Throwable th){
				
			}
		}
	};

	/**
	 * position indexes the list that was rendered for the current tab; the rows were built in the
	 * same order as that list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			try{
            if (lbsMode) {
				// In LBS mode the callback receives the tag "ShuttleBusLbsFragment" instead of the
				// tab's own tag.
				currentTabTag = "ShuttleBusLbsFragment";
				selectedStop = nearbyStopList.get(position);
			} else if("ShuttleAllFragment".equals(currentTabTag)) {
                selectedService = allServices.get(position);
            } else if ("ShuttleHospitalsFragment".equals(currentTabTag)) {
                selectedService = hospitalServices.get(position);
            } else if ("ShuttleTouristAttractionsFragment".equals(currentTabTag)) {
                selectedService = attractionServices.get(position);
            } else {
                selectedService = null;
            }
			// The callback receives the tag with the selected stop in LBS mode, the selected
			// service otherwise, or null when neither is set. Any exception, such as an index out
			// of range, is swallowed and the click does nothing.
			if (selectedService == null && selectedStop == null) {
				listener.putValue(currentTabTag, null);
			} else {
                if(lbsMode){
                    listener.putValue(currentTabTag, selectedStop);
                }
                else{
                    listener.putValue(currentTabTag, selectedService);
                }
			}
			}catch(Throwable th){
				
			}
		}
	};
	/**
	 * Toggles the button and its separator together. It needs bindViews to have run first, since
	 * both fields start out null.
	 */
	public void setTutorialVisible(boolean show){
		if(show){
			tutorialButton.setVisibility(View.VISIBLE);	
			tutorialSeparator.setVisibility(View.VISIBLE);
		}else{
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}	
	/**
	 * Same pairing as setTutorialVisible, for the LBS button and its separator.
	 */
	public void setLbsVisible(boolean show){
		if(show){
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		}else{
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}
	
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // The host activity must implement ItemActionCallback; otherwise a
	            // ClassCastException is thrown with the activity's string and a resource message.
	            listener = (ItemActionCallback) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
	        }
	    }	

	ItemActionCallback listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and context must be set before bindViews, and the tabs must exist before the
        // first load.
        rootView = inflater.inflate( R.layout.fragment_shuttlebus, container, false);
        context = inflater.getContext();
        bindViews();
        setupTabs();
             // Maps 0 to all (setupTabs has already turned -1 into 0), 1 to hospitals and 2 to
             // attractions. Any other index leaves initialTab null.
             if (tabIndex == -1 || tabIndex == 0) {
            	 initialTab = "ShuttleAllFragment";
             } else if (tabIndex == 1) {
            	 initialTab = "ShuttleHospitalsFragment";
             } else if(tabIndex == 2) {
            	 initialTab = "ShuttleTouristAttractionsFragment";
             } 
             currentTabTag = initialTab;
             // Clears the MapInfo entry for the starting tab before any data arrives.
             MapInfo.getMyMapInfo().setInfo(initialTab, null,null);
          // In LBS mode a task is created and its progress dialog shown, but the task is not
          // executed here.
          if(lbsMode){
        	 loadTask = new LoadServicesTask();
		    TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
        }else{
        	loadServices(initialTab);
		  }

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaves the activity's shared buttons with LBS shown and tutorial hidden, then drops view
		// and service references; the button listeners were already removed in onStop.
		setLbsVisible(true);
		setTutorialVisible(false);
		loadTask = null;
		adapter = null;
		listView.setAdapter(null);
		listView = null;
		lbsButton=null;
		store = null;
		tabHost = null;
		tabSpec = null;
		initialTab = null;
		refreshButton = null;
		serviceApi = null;
		items = null;
		TransportUtils.recycleView(rootView);
	}

     @Override
     public void onHiddenChanged(boolean isHidden) {
         super.onHiddenChanged(isHidden);
         // When shown again, republishes the current services to MapInfo, reattaches the tutorial
         // and refresh listeners, and hides the LBS button.
         if (!isHidden) {
        	 if(TransportUtils.isNetworkConnected(context)){
					setTutorialVisible(true);
				}else {
					setTutorialVisible(false);
				}
        	 if(serviceList!=null)
        		 MapInfo.getMyMapInfo().setInfo(currentTabTag, serviceList.toArray(),"");
        	 tutorialButton.setOnClickListener(tutorialClickListener);
        	 refreshButton.setOnClickListener(refreshClickListener);
        	 lbsButton.setImageResource(R.drawable.lbs);
             lbsButton.setVisibility(View.GONE);
             lbsSeparator.setVisibility(View.GONE);
             refreshButton.setVisibility(View.VISIBLE);
             refreshSeparator.setVisibility(View.VISIBLE);
         } else {
        	 // When hidden, hides and detaches the tutorial button, shows the LBS and refresh
        	 // buttons, and removes their listeners.
        	 setTutorialVisible(false);
        	 tutorialButton.setOnClickListener(null);
        	 lbsButton.setVisibility(View.VISIBLE);
        	 lbsSeparator.setVisibility(View.VISIBLE);
             refreshButton.setVisibility(View.VISIBLE);
             refreshSeparator.setVisibility(View.VISIBLE);
             lbsButton.setOnClickListener(null);
             refreshButton.setOnClickListener(null);
            
         }
     }
    
     private void showShowcase() {
 		// The flag is set first so the tutorial button cannot start a second showcase.
 		showcaseShowing = true;
 		try {
 			final ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
 			co.noButton = true;
 			MTCContainerActivity.backEnabled = false;
 			// Highlights the first visible row. With no rows, getChildAt(0) returns null and the
 			// resulting failure lands in the catch block.
 			View view = listView.getChildAt(0);
 			final ShowcaseView temp = ShowcaseView.insertShowcaseView(view, getActivity(), "", getResources().getString(R.string.shuttle_bus_info), co);
 	        // Posting waits until the row's current layout pass is done; the OK button appears
 	        // only after the gesture animation ends.
 	        view.post(new Runnable() {
 				
 				@Override
 				public void run() {

 		        	temp.animateGesture(-300f, 300f, 0, 0, new AnimationUtils.AnimationEndListener() {
 						
 						@Override
 						public void onAnimationEnd() {		
 								temp.showOkButton();
 						}
 					});
 				}
 			});
 			
 			temp.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
 				
 				@Override
 				public void onShowcaseViewShow(ShowcaseView showcaseView) {
 					
 				}
 				
 				@Override
 				public void onShowcaseViewHide(ShowcaseView showcaseView) {
 					// Back navigation and the showing flag are restored when the showcase is
 					// hidden, and also by the catch block if setup fails.
 					MTCContainerActivity.backEnabled  = true;
 					showcaseShowing = false;
 				}
 			});
 		} catch (Throwable th) {
 			MTCContainerActivity.backEnabled  = true;
 			showcaseShowing = false;
 		}
 	}
     @Override
     public void onResume() {
         super.onResume();
         // Listeners are attached here rather than in onCreateView, so nothing reacts to tab or
         // button events before the fragment resumes.
         registerListeners();
     }
    
     @Override
     public void onStop() {
         super.onStop();
         // Detaches the listeners that were attached in onResume.
         unregisterListeners();
     }
}
