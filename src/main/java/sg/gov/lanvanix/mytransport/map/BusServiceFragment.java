package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The framework re-creates fragments through the no-argument constructor, so values passed to the
 * other constructor exist only on instances built with it.
 */
@SuppressLint("ValidFragment")
public class BusServiceFragment extends Fragment implements LocationUpdateListener {
	//Data and state
	private Context context;
	private AppPreferences searchStore;
	private ItemAdapter adapter;
	private View rootView;
	private View tutorialSeparator;
	private View refreshSeparator;
	private View lbsSeparator;
	private ImageButton refreshButton;
	private ImageButton tutorialButton;
	private ImageButton lbsButton;
	private AsyncTask<Object, String, String> loadTask;

	// Bus services service related
	private RegularBusStop2[] busStops;
	private RegularBusService2[] busServices;
	/**
	 * Static, so the nearby state is shared by all instances and outlives this fragment's view.
	 */
	private static boolean nearbyEnabled;
	private String selectedTab;
	private String activeTab;
	private int initialTab;
	private boolean keywordSearch = false;

	// object to hold the clicked item
	private Object selectedItem;
	private TransportApiClient webService;
	private List<Item> items;
	private boolean resultsFound;
	// UI components
	private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	private ListView busServiceList;
	private EditText searchBox;	
	ItemActionCallback activityCallback;
	private MTCContainerActivity containerActivity;
	private AsyncImageView searchCancelImage;

	//location service
    private boolean pendingLocation = false;
	private LocationService locationUpdater;
	private LocationUpdateListener listener;
	private sg.gov.lanvanix.mytransport.util.LocationHelper fusedLocator;

	public BusServiceFragment() {}

	/**
	 * Non-null data only switches on keyword mode; the data itself is not kept. tabToSelect is -1,
	 * 0 for bus stops or 1 for bus services.
	 */
	public BusServiceFragment(Object data, int tabToSelect, DatabaseHelper dbHelper, TransportApiClient wsClient) {
		// set the queried data
		if (data != null) {
            this.keywordSearch = true;
		}
		// set the tab to select
		this.initialTab = tabToSelect;    	
		//set the web service  client
		this.webService = wsClient;
	}

	// creates the tab indicator and returns a view
	private View createTabIndicator(Context context, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabText);
		tv.setText(title);
		return view;
	}

	// creates the tab specification
	private TabHost.TabSpec createTabSpec(String tag, int title, int content) {

		tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(context, getResources().getString(title)));
		tabSpec.setContent(content);
		return tabSpec;
	}

	//AsyncTask to call the web service
	class BusServiceLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return runQuery(params);
		}

		/**
		 * Runs on the background thread. It fills items, busServices and busStops, which
		 * showResults later reads on the UI thread. It returns the tag so onPostExecute knows
		 * which tab finished.
		 */
		protected String runQuery(Object[] args) {
			// retrieve the passed tab tag
			String tag = (String) args[0];
			// initialise the variables
			try {
				items = new ArrayList<Item>();
				// Tag strings are the tab tags registered in setupTabs and are also the MapInfo
				// and cache keys, so they must match character for character.
				if ("busServicesBusServicesFragment".equals(tag)) {
					if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
						// show the progress dialog on the ui thread
						getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() { TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask); }});
						keywordSearch = true;
						AnalyticsTracker.trackScreenView(getActivity(), "BusService_all_busservice_keyword");
						busServices = webService.getBusServicesByKeywords(searchStore.getSearchKeyword());								
						if (busServices != null) {
							// set map info in data holder
							MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", busServices,
									getResources().getString(R.string.busservices_search_result) + " "+containerActivity.detail);
							resultsFound = true;
						}								
					} else {
						keywordSearch = false;
						AnalyticsTracker.trackScreenView(getActivity(), "BusService_all_busservice_list");
						// check if soap caching has any values based on key
						if (!SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("busServicesBusServicesFragment")) {
							//call the web service
							busServices = webService.getBusServices();
							// save results to lru cache							
							if (busServices.length > 0)
								SoapCaching.getSoapCaching(context).saveToCache("busServicesBusServicesFragment", busServices);
						} else {
							//get the cached services
							busServices = (RegularBusService2[]) SoapCaching.getSoapCaching(context).getFromCache("busServicesBusServicesFragment");
						}
						if (busServices.length > 0) {
							// set map info in data holder
							MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", busServices,
									getString(R.string.busSvcNo)+busServices[0].getBusServiceId());
						} else {
							// set map info in data holder
							MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", null, null);
						}						
					}
					// A single element with an empty id carries only a message. It is shown as one
					// description row instead of a service entry, and showResults counts this
					// shape as no results.
					if ((busServices != null) && (busServices.length == 1) && (TextUtils.isEmpty(busServices[0].getBusServiceId()))) {
						// add element in list
						items.add(new DescriptionItem(busServices[0].getExtraMessage()));
					} else {
						// prepare data to pass to map tab
						for (RegularBusService2 bus : busServices) {
							// add element in list
							items.add(new TextItem(bus.getBusServiceId()));
						}
					}
				} else if ("busServiceBusstopssFragment".equals(tag)) {
					// fetch from keyword
					if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
						// track analytics
						AnalyticsTracker.trackScreenView(getActivity(), "BusService_all_busstop_keyword");
						// resultsFound is set only by keyword searches that return an array. It
						// decides whether the cancel icon appears.
						busStops = webService.getBusStopsByKeywords(searchStore.getSearchKeyword());							
						// set map info in data holder
						MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", busStops,
								getResources().getString(R.string.busservices_search_result) + " " + searchStore.getSearchKeyword());
						if (busStops != null) {
							resultsFound = true;
						}							
					} else {
						// track analytics
						AnalyticsTracker.trackScreenView(getActivity(), "BusService_all_busstop_nearby");
						busStops = webService.getBusStopsNearby((Double) args[1], (Double) args[2], (Double) args[3]);								
						// set map info in data holder
						MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", busStops,
								getString(R.string.busStopsNearby));
					}
					if ((busStops != null) && (busStops.length == 1) && (TextUtils.isEmpty(busStops[0].getBusStopId()))) {
						// add element in list
						items.add(new DescriptionItem(busStops[0].getExtraMessage()));
					} else {
						// Keyword results show the stop id only. Nearby results append the
						// formatted distance, as "id (distance)".
						if (keywordSearch) {
							// prepare data to pass to map tab
							for (RegularBusStop2 bus : busStops) {
								// add element in list
								items.add(new SubtitleItem(bus.getDescription() + ", " + bus.getStreetName(), bus.getBusStopId()));
							}
						} else {
							// prepare data to pass to map tab
							for (RegularBusStop2 bus : busStops) {
								items.add(new SubtitleItem(bus.getDescription() + ", " + bus.getStreetName(), bus.getBusStopId() + " ("
										+ TransportUtils.formatDistance(bus.getDistance().toString()) + ")"));
							}
						}
					}
					// we have map info so our map button active
					MapInfo.getMyMapInfo().setToDisplay("Display");
				}								
			} catch (Throwable e) {
				try {
					keywordSearch = false;
				} catch (Throwable t) {}
				cancel(true);
			}
			return tag;
		}

		@Override
		protected void onPostExecute(Object results) {
			showResults((String) results);
		}

		/**
		 * Runs on the UI thread after cancel(true). It shows a generic error, stops the non-fused
		 * location updater and leaves an empty list.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				//show toast on cancelled
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
				if (locationUpdater != null) {
					locationUpdater.stop();
					locationUpdater = null;
				} 
				//clear the items
				adapter = new ItemAdapter(context, new ArrayList<Item>());						
				busServiceList.setAdapter(adapter);
				adapter.notifyDataSetChanged();  
			} catch (Throwable t) {}
		}				

		/**
		 * With a stored keyword, an empty, null or message-only result on the active tab gives
		 * "A_NO_RESULT". Without a keyword, only the bus stop tab gives "A_NO_BUSSTOP".
		 * keywordSearch is reset after every display, and the finally block dismisses the progress
		 * dialog on every path.
		 */
		protected void showResults(String tag) {
			try {
				if (!StringUtils.isBlank(searchStore.getSearchKeyword())) {
					// show no results if any
					if ("busServicesBusServicesFragment".equals(activeTab) && 
							((busServices == null) || (busServices.length == 0) 
							|| ((busServices != null) && (busServices.length == 1) 
							&& (TextUtils.isEmpty(busServices[0].getBusServiceId()))))) {
						TransportUtils.showToastText(context, "A_NO_RESULT", Toast.LENGTH_SHORT);
					}
					// show no results if any
					if ("busServiceBusstopssFragment".equals(activeTab) && 
							((busStops == null) || (busStops.length == 0) || 
							((busStops != null) && (busStops.length == 1) && ((TextUtils.isEmpty(busStops[0].getBusStopId())))))) {
						TransportUtils.showToastText(context, "A_NO_RESULT", Toast.LENGTH_SHORT);
					}					
				} else if ("busServiceBusstopssFragment".equals(activeTab) && 
						((busStops == null) || (busStops.length == 0) || ((busStops != null) && (busStops.length == 1) && ((TextUtils.isEmpty(busStops[0].getBusStopId())))))) {
					TransportUtils.showToastText(context, "A_NO_BUSSTOP", Toast.LENGTH_SHORT);
				}	
				keywordSearch = false;				
				// display the results in the listview
				adapter = new ItemAdapter(context, items);						
				busServiceList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				//show the cancel icon
				if (resultsFound) setSearchCancelVisible(true);
			} catch (Throwable e) {
				// clear the list on exception
				try {
				adapter = new ItemAdapter(context, new ArrayList<Item>());			
				busServiceList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				} catch (Throwable t) {}
			} finally {
				// dismiss the progress dialog
				TransportUtils.dismissProgress();
			}
		}
	}

	// method to load a tab and execute the query
	private void loadTab(String tag) {
		// set the map info in data holder
		MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", null, null);
		if (NetworkUtils.isNetworkAvailable(context)) {
			// check if tag is empty, if it is load bus stops tab
			if (TextUtils.isEmpty(tag)) tag = "busServiceBusstopssFragment";
			this.activeTab = tag;
			if ((!LocationHelper.isLocationEnabled(context)) && (!keywordSearch) && (this.activeTab == "busServiceBusstopssFragment")) {
				// clear adapter
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				setLbsVisible(true);
				// disable nearby if enabled
				nearbyEnabled = false;
				lbsButton.setImageResource(R.drawable.lbs);
			} else {
				if (adapter != null) {
					// The adapter is replaced only when one already exists, which drops the old
					// rows before the new load.
					adapter = new ItemAdapter(context);
					busServiceList.setAdapter(adapter);
				}
				// A fresh task is needed because an AsyncTask executes only once.
				loadTask = new BusServiceLoadTask();
				if ("busServicesBusServicesFragment".equals(tag)) {	
					setLbsVisible(false);
					// check if the previous search has kept
					if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
						searchBox.setText(searchStore.getSearchKeyword());						
						keywordSearch = true;
					} else searchBox.setHint(context.getString(R.string.search_keywords));
					MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", null, null);
					TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
					loadTask.execute(tag);
				} else if ("busServiceBusstopssFragment".equals(tag)) {
					setLbsVisible(true);
					// check if the previous search has kept
					if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
						searchBox.setText(searchStore.getSearchKeyword());
						keywordSearch = true;
						nearbyEnabled = false;
					} else {
						searchBox.setHint(context.getString(R.string.search_keywords));
						keywordSearch = false;
					}
					// set map info in data holder
					MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", null, null);									
					// Without a keyword, the task is not executed here. refreshNearby only
					// requests a location, and onLocationChanged later executes the task with
					// coordinates. When location is off or nearby is off, the list is simply
					// emptied.
					if (!keywordSearch) {
						if (!LocationHelper.isLocationEnabled(context)) {
							if (nearbyEnabled) { 
								lbsButton.setImageResource(R.drawable.lbs); 
								nearbyEnabled = false; 
							}
							// clear adapter if any
							if (adapter != null) { 
								adapter.clear(); 
								adapter.notifyDataSetChanged(); 
							}
						} else { 
							if (nearbyEnabled) refreshNearby();
							// clear adapter
							else if (adapter != null) {								 
									adapter.clear();
									adapter.notifyDataSetChanged();		
								}
						}
					} else {
						lbsButton.setImageResource(R.drawable.lbs);
						nearbyEnabled = false;
						// show progress dialog
						TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
						//execute the load task with appropriate param
						loadTask.execute(tag);	
					}
				}
			}
		} else NetworkUtils.showNoNetworkDialog(context);
	}

	/**
	 * 
	 * Checks to see if the device is ready for provision of location
	 * 
	 */
	private boolean ensureLocationReady(Context c) {
		// Returns true only with a network, location services enabled and, on KitKat, location on
		// in high accuracy mode. Without a network it returns false and shows no dialog.
		boolean ready = false;
		if (Utils.isNetworkConnected(c)) {
			// show lbs dialog when kitkat and lbs settings is off
			if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(c)) {
				LocationHelper.showLbsDialog(c);
			} else if (Utils.hasKitKat && LocationHelper.isLocationEnabled(c) &&
					(!Utils.isLocationEnabled(c) || !Utils.isHighAccuracyMode(c))) {
				// dismiss lbs if any
				LocationHelper.dismissLbsDialog();
				// location off or not using high accuracy, show the settings dialog
				LocationHelper.showSettingsDialog(c);
				// While the settings dialog is open, refreshNearby switches nearby off instead of
				// requesting a location. The flag clears once everything is ready.
				pendingLocation = true;
			} else if (!LocationHelper.isLocationEnabled(c)) {
				// simple double check on LBS settings just in case
				LocationHelper.showLbsDialog(c);
			} else {
				// turned on both gps and optimal location settings
				LocationHelper.dismissLbsDialog();
				LocationHelper.dismissSettingsDialog();
				ready = true;
				pendingLocation = false;
			}
		}
		return ready;
	}	

	/**
	 * Tab order defines the initialTab indexes: 0 is bus stops and 1 is bus services. A value of
	 * -1 maps to the first tab.
	 */
	private void setupTabs() {
		// initialize tabs
		tabHost.setup();
		tabHost.addTab(createTabSpec("busServiceBusstopssFragment", R.string.tab_busservices_busstops, R.id.tab_1));
		tabHost.addTab(createTabSpec("busServicesBusServicesFragment", R.string.tab_busservices_busservices, R.id.tab_2));
		if (initialTab == -1) {
			initialTab = 0;
		}
		// Listeners are attached only in onResume, so this selection does not fire
		// tabChangeListener. onCreateView loads the tab itself.
		tabHost.setCurrentTab(initialTab);
	}

	private void bindViews() {
		// find the listview
		busServiceList = (ListView) rootView.findViewById(R.id.busservice_display_list);
		// get handles to the buttons at top of the screen
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);		
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		// find the tab host
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		// find the search box
		searchBox = (EditText) rootView.findViewById(R.id.search_box);
		// containerActivity is set only when the host is an MTCContainerActivity, and this call
		// relies on it.
		containerActivity.setSearchBox(searchBox);
		//set hint on edittext
		searchBox.setHint(context.getString(R.string.search_keywords));
		// find the search icon
		searchCancelImage = (AsyncImageView) rootView.findViewById(R.id.search_cancel_image);
		resultsFound = false;
		// hide and show what is required
		setTutorialVisible(false);
		setRefreshVisible(true);
	};

	private void registerListeners() {
		// register tab change listener
		tabHost.setOnTabChangedListener(tabChangeListener);
		// set search click listener
		searchBox.setOnClickListener(searchClickListener);
		busServiceList.setOnItemClickListener(busItemClickListener);
		// add listener on the image buttons
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		searchCancelImage.setOnClickListener(cancelClickListener);
	}	

	private void unregisterListeners() {
		// unregister tab change listener
		tabHost.setOnTabChangedListener(null);
		// remove search click listener
		searchBox.setOnClickListener(null);
		busServiceList.setOnItemClickListener(null);
		// remove listeners on the image buttons
		lbsButton.setOnClickListener(null);
		refreshButton.setOnClickListener(null);
		searchCancelImage.setOnClickListener(null);
	}

	// listener to change the tabs
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tag) {
			// Returning to bus stops with nearby on and stops already held rebuilds the list from
			// the stored array with no new query. Any other case reloads the tab.
			selectedTab = tag;
			activeTab = tag;
			// The search box is enabled only while a network is connected.
			if(TransportUtils.isNetworkConnected(context)) {
				searchBox.setEnabled(true);
			} else searchBox.setEnabled(false);
			setSearchCancelVisible(false);
			resultsFound = false;
			if ("busServiceBusstopssFragment".equals(tag) && (nearbyEnabled) && (busStops != null)) {				
				setLbsVisible(true);
				// create new list item
				items = new ArrayList<Item>();
				// set map info in data holder
				MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", busStops, getString(R.string.busStopsNearby));
				if ((busStops.length == 1) && (TextUtils.isEmpty(busStops[0].getBusStopId()))) {
					// add element in list
					items.add(new DescriptionItem(busStops[0].getExtraMessage()));
				} else {
					// prepare data to pass to map tab
					for (RegularBusStop2 bus : busStops) {
						// add element in list
						items.add(new SubtitleItem(bus.getDescription() + ", " + bus.getStreetName(), bus.getBusStopId() + " ("
								+ TransportUtils.formatDistance(bus.getDistance().toString()) + ")"));
					}
				}
				MapInfo.getMyMapInfo().setToDisplay("Display");
				// set the adapter
				adapter = new ItemAdapter(context, items);						
				busServiceList.setAdapter(adapter);
				adapter.notifyDataSetChanged();	
			} else loadTab(tag);			
		}
	};

	// listener to show the search list
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (activeTab.equals("busServiceBusstopssFragment")) {
					// initialTab records which tab to return to: 0 for bus stops, 1 for bus
					// services.
					initialTab = 0;
					activityCallback.showList("busServiceBusstopssFragment", "busServiceBusstopssFragment", initialTab, busServiceList);
				} else {
					initialTab = 1;
					activityCallback.showList("busServiceBusstopssFragment", "busServicesBusServicesFragment", initialTab, busServiceList);
				}
			} catch (Throwable t) {}
		}
	};

	// listener for the refresh button
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				//clear this from cache to refresh its views, including for keywords search and near by.
				if (nearbyEnabled || !TextUtils.isEmpty(searchStore.getSearchKeyword()) || (selectedTab.equals("busServicesBusServicesFragment"))) {
					// Dropping the cache for the active tab makes the following loadTab fetch
					// fresh data.
					SoapCaching.getSoapCaching(context).removeCache(activeTab);
				}
				if (nearbyEnabled && !LocationHelper.isLocationEnabled(context) && (selectedTab.equals("busServiceBusstopssFragment"))) {
				}
				// reload the current active tab as normal regardless of nearby
				loadTab(activeTab);
			} catch (Throwable t) {}
		}
	};

	/**
	 * Shows the dialog with the current loadTask, which loadTab creates just before calling here.
	 * Location permission is checked first, and without it only a toast is shown.
	 */
	private void refreshNearby() {
		// check location permission
		if (TransportUtils.checkLocationPermissionWithRationale(getActivity(), false)) {
			// based on state of pendingLocation load the tab
			if (!pendingLocation) {
				// show progress dialog
				TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
				// request location updates
				requestLocation(false);						
			} else {
				nearbyEnabled = false;
			}
		} else {
			// location permission not granted
			Toast.makeText(getActivity(), "Please enable location permission or use bus services", Toast.LENGTH_SHORT).show(); 
		}
	}

	// request location updates
	private void requestLocation(boolean singleton) {
		// check if the fused provider is available first
		if (LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				// perform location check
				fusedLocator = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
				// The single fix is delivered on the main looper, so onLocationChanged runs on the
				// UI thread, where it touches views and starts the task.
				fusedLocator.requestSingleUpdate("fused", this, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {}
		} else {
			// Without the fused provider, LocationService reports to listener, which is this
			// fragment. singleton chooses startUpdatesMode over startUpdates.
			if (singleton) {
				locationUpdater = LocationService.startUpdatesMode(context, listener, true);
			} else {
				locationUpdater = LocationService.startUpdates(getActivity(), listener);
			}
		}
	}	

	// listener for the lbs button click
	View.OnClickListener lbsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if(!TransportUtils.isNetworkConnected(context)) NetworkUtils.showNoNetworkDialog(context);
				else {
					// clear search query if location is enabled
					if (LocationHelper.isLocationEnabled(context)) {
						// Turning on nearby discards the keyword search, since a stored keyword
						// would put runQuery into keyword mode.
						clearSearch();
						setSearchCancelVisible(false);
						resultsFound = false;
						keywordSearch = false;
					}
					// A second tap switches nearby off and empties the list and the map info.
					if ((nearbyEnabled) && (LocationHelper.isLocationEnabled(context))) {
						// remove nearby indicator
						lbsButton.setImageResource(R.drawable.lbs);
						nearbyEnabled = false;
						// clear items list
						if (adapter != null) {
							adapter.clear();
							adapter.notifyDataSetChanged();							
							MapInfo.getMyMapInfo().setInfo("", null, null);
						}
					} else {
						// check location permission
						if (TransportUtils.checkLocationPermissionWithRationale(getActivity(), false)) {
							// check if not connected to network
							if (!TransportUtils.isNetworkConnected(context) || ensureLocationReady(context)) {
								// enable nearby search
								nearbyEnabled = true;
								// The task is created before the dialog so that the dialog and
								// onLocationChanged use the same task.
								loadTask = new BusServiceLoadTask();
								// show progress dialog
								TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
								// request location updates
								requestLocation(true);
							}
						} else {
							// location permission not granted
							Toast.makeText(getActivity(), "Please enable location permission or use bus services", Toast.LENGTH_SHORT).show(); 
						}
					}
				}
			} catch (Throwable t) {}
		}
	};	

	//Listener for the cancel search
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				clearSearch();
				// Clearing the search on the bus stop tab falls back to nearby results when
				// location is on. Otherwise the list and the map info are left empty.
				if (selectedTab.equals("busServiceBusstopssFragment")) {
					if (nearbyEnabled) {
						// perform load
						loadTab(activeTab);
					} else {
						// clear the adapter
						if (adapter != null) {
							adapter.clear();							
							adapter.notifyDataSetChanged();
						}
						// check if location enabled, if disabled do nothing
						if (LocationHelper.isLocationEnabled(context)) {
							// perform nearby load if need be
							nearbyEnabled = true;
							loadTab(activeTab);
						} else {
							MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", null, null);									
						}
					}
				} else loadTab(activeTab);
				// reset search image visibility
				setSearchCancelVisible(false);
				resultsFound = false;
			} catch (Throwable t) {}
		}
	};

	AdapterView.OnItemClickListener busItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// index maps straight into busServices or busStops, because rows are built one per
			// element in the same order. A message-only row at index 0 maps to that placeholder
			// element.
			try {
				// remove pre-selected item
				selectedItem = new Object();
				// check for bus services tab
				if ("busServicesBusServicesFragment".equals(activeTab)) {
					// populate variable with value
					selectedItem = busServices[index];
					// MapInfo receives a one-element array so the map shows only the clicked item.
					RegularBusService2[] busServices = {(RegularBusService2) selectedItem};
					// prepare data to pass to map tab
					MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", busServices,
							getString(R.string.busSvcNo) + busServices[0].getBusServiceId());
					activityCallback.putValue("BusServiceDisplaySwitchBusServiceFragment", selectedItem);
				} else if ("busServiceBusstopssFragment".equals(activeTab)) {
					// populate variable with value
					selectedItem = busStops[index];
					// prepare data to pass to map tab
					RegularBusStop2[] busStops = {(RegularBusStop2) selectedItem};
					MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", busStops,
							busStops[0].getBusStopId() + " - " + busStops[0].getDescription() + ", " + busStops[0].getStreetName());
					activityCallback.putValue("BusServiceDisplayServiceListByStopFragment", selectedItem);
				} else {
					// set nothing to pre-selected item
					selectedItem = null;
				}
			} catch (Throwable t) {}
		}
	};

	// method to clear search parameters
	private void clearSearch() {
		try {
			// clear out the parameters
			searchStore.setSearchKeyword(null);
			searchBox.setText(null);
			searchBox.setHint(context.getString(R.string.search_keywords));
			if (null != containerActivity) { containerActivity.query = null; }
		} catch (Throwable t) {}
	}

	// BroadcastReceiver to enable and disable location services search
	private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			//check if it is for the current nearby 
			if ("busServiceBusstopssFragment".equals(selectedTab)) {
				if (intent.getBooleanExtra("PERMISSION_EVENT_RESULT", false)) {
					// Uses the fragment's context because the parameter named context hides the
					// field.
					TransportUtils.showCancellableProgress(BusServiceFragment.this.context, "", BusServiceFragment.this.context.getString(R.string.Loading), loadTask);
					// request location updates
					requestLocation(false);							
				} else {
					//Toast user did not enable
					Toast.makeText(getActivity(), "Please enable location permission or use bus services", Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement ItemActionCallback. Otherwise attaching fails with a
			// ClassCastException naming the activity.
			activityCallback = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflate the view and set the context
		rootView = inflater.inflate(R.layout.fragment_busservice, container, false);
		// context and searchStore must be set before bindViews and loadTab, which both use them.
		context = inflater.getContext();
		searchStore = AppPreferences.getInstance(context);
		// instantiate our location listener
		listener = this;
		if (getActivity() instanceof MTCContainerActivity)
			containerActivity = (MTCContainerActivity) getActivity();
		// bind to the views
		bindViews();
		// setup the tabs
		setupTabs();
		// hide the lbs button
		setLbsVisible(false);
		// set initial tab
		if (initialTab == -1) {
			selectedTab = "busServiceBusstopssFragment";
			if (!keywordSearch) {
				// set lbs visible
				setLbsVisible(true);
				nearbyEnabled = true;
			}
		} else if (initialTab == 0) {
			selectedTab = "busServiceBusstopssFragment";
			if (!keywordSearch) {
				// set lbs visible
				ensureLocationReady(context);
				setLbsVisible(true);
				nearbyEnabled = true;
			}
		} else if (initialTab == 1) {
			selectedTab = "busServicesBusServicesFragment";
		}
		activeTab = selectedTab;
		// register current tabs to onscreen map tab
		MapInfo.getMyMapInfo().setInfo(selectedTab, null, null);

		// register permission received 
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, 
				new IntentFilter("PERMISSION_EVENT"));
		// call the relevant tab
		loadTab(selectedTab);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		searchBox.setText("");
		// stop requesting location updates
		if (locationUpdater != null) {
			locationUpdater.stop();
			locationUpdater = null;
		}
		// stop requesting location updates, if need be
		if (fusedLocator != null) {
			fusedLocator.removeUpdates(BusServiceFragment.this);
		}
		listener = null;
		super.onDestroyView();
		setSearchCancelVisible(false);
		busServiceList = null;
		// prepare values for removal
		searchStore = null;
		// Must run before lbsButton is nulled, since setLbsVisible dereferences the button.
		setLbsVisible(true);
		lbsButton = null;
		tabHost = null;
		tabSpec = null;
		searchBox = null;
		selectedItem = null;
		selectedTab = null;
		//purge views
		TransportUtils.recycleView(rootView);
		// unregister permission receiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);	
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// These buttons are found in the activity layout, not in rootView, so their handles
			// are fetched again and their listeners reattached each time the fragment is shown.
			// Map info is rebuilt from the held arrays without a new query.
			refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
			refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
			lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
			lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);			
			searchCancelImage = (AsyncImageView) rootView.findViewById(R.id.search_cancel_image);
			refreshButton.setOnClickListener(refreshClickListener);
			lbsButton.setOnClickListener(lbsClickListener);
			searchCancelImage.setOnClickListener(cancelClickListener);
			if ((activeTab != null)
					&& ("busServiceBusstopssFragment".equals(activeTab))) {
				setLbsVisible(true);
				if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
					MapInfo.getMyMapInfo().setInfo(
							"busServiceBusstopssFragment", busStops,
							getResources().getString(
									R.string.busservices_search_result)
									+ " " + searchStore.getSearchKeyword());
					setSearchCancelVisible(true);
				} else {
					MapInfo.getMyMapInfo().setInfo(
							"busServiceBusstopssFragment", busStops,
							getString(R.string.busStopsNearby));
				}
				MapInfo.getMyMapInfo().setToDisplay("Display");
				lbsButton.setImageResource(nearbyEnabled ? R.drawable.lbs_activated
						: R.drawable.lbs);
			} else {
				// show lbs icon only for bus stop search available
				setLbsVisible(false);
				lbsButton
						.setImageResource(nearbyEnabled ? R.drawable.lbs_activated
								: R.drawable.lbs);
				if (!TextUtils.isEmpty(searchStore.getSearchKeyword())) {
					MapInfo.getMyMapInfo()
							.setInfo(
									"busServicesBusServicesFragment",
									busServices,
									getResources().getString(
											R.string.busservices_search_result)
											+ " " + containerActivity.detail);
				} else if ((busServices != null) && (busServices.length > 0)) {
					MapInfo.getMyMapInfo().setInfo(
							"busServicesBusServicesFragment",
							busServices,
							getString(R.string.busSvcNo)
									+ busServices[0].getBusServiceId());
				} else {
					MapInfo.getMyMapInfo().setInfo(
							"busServicesBusServicesFragment", null, null);
				}
			}
		}
		// show hide the required items
		setTutorialVisible(false);
		setRefreshVisible(true);
		// set nearby status if any
		MapInfo.getMyMapInfo().setNearbyTag(nearbyEnabled);

	}

	// method to make the tutorial button visible/hidden
	public void setTutorialVisible(boolean visible) {
		// Each button and its separator are toggled together. GONE also removes them from the
		// layout.
		if (visible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}

	}

	// method to make the refresh button visible/hidden
	public void setRefreshVisible(boolean visible) {
		if (visible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}

	}

	// method to make the lbs button visible/hidden
	public void setLbsVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}

	// method to make the cancel search icon visible/hidden
	public void setSearchCancelVisible(boolean visible) {
		if (visible) {
			searchCancelImage.setVisibility(View.VISIBLE);
		} else {
			searchCancelImage.setVisibility(View.GONE);
		}
	}	

	@Override
	public void onResume() {
		// Listeners are attached on every resume and removed again in onStop.
		super.onResume();
		// register all listeners to the components
		registerListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregister all listeners to the components
		unregisterListeners();
	}	

	@Override
	public void onLocationChanged(Location location) {
		try {
			// remove updates if need be
			if (fusedLocator != null) {
				fusedLocator.removeUpdates(BusServiceFragment.this);
			}
			if (locationUpdater != null) {
				locationUpdater.stop();
			}
			// get the last known location
			Location lastLoc = TransportUtils.getLastKnownLocation(getActivity());
			// check to see if we should use the last known or the received location
			if (!TransportUtils.isBetterLocation(location, lastLoc)) {
				location = lastLoc;
			}
			// current location of the user, pass to the tab
			lbsButton.setImageResource(R.drawable.lbs_activated);
			nearbyEnabled = true;
			// perform the query
			loadTask.execute(activeTab, location.getLongitude(), location.getLatitude(), Double.valueOf(getResources().getString(R.string.bus_service_nearby_radius)));
		} catch (Throwable t) {}
	}

	/**
	 * Only onLocationChanged acts; provider events are ignored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
