/*
 * Shows two tabs of bus services (premium services and "CITY_LINK" special services) and fills a
 * list in one of three ways: the full list, which is cached per tab; a keyword or deep-link
 * search; or the services near the device. onCreateView binds the views, builds the tabs and calls
 * refreshBuses. refreshBuses either runs a BusLoadTask at once or first asks for a location fix,
 * and onLocationChanged then runs that same task with longitude and latitude. BusLoadTask fills
 * the shared items list and the services or directServices array, publishes them to the MapInfo
 * singleton and binds the rows. Tapping a row passes a one-element service array and the nearby
 * flag to the host activity. Listeners are attached in onResume and removed in onStop, and
 * onDestroyView stops location requests and drops references.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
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
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusService;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusService;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class PremiumBusesFragment2 extends Fragment implements LocationUpdateListener{


    /**
     * Handed to containerActivity in bindViews and prefilled from the search text stored in
     * AppPreferences, which is the value BusLoadTask actually reads.
     */
    private EditText searchBox;
    private ImageButton lbsButton, tutorialButton;
    /**
     * Holds the BusLoadTask that the next load will run. An AsyncTask instance can execute only
     * once, so every load path creates a new one first. onLocationChanged executes whichever
     * instance this field holds at that moment.
     */
    private AsyncTask<Object, Object, Object> loadTask;
    private TransportApiClient soapClient;
    private TabHost tabHost;
    private TabHost.TabSpec tabSpec;
    private DatabaseHelper callback;
    /**
     * Results of the latest premium load, or a one-element array after a row tap. onHiddenChanged
     * republishes this array to MapInfo.
     */
    private PremiumBusService[] services;
    /**
     * Same role as services, for the city direct tab.
     */
    private SpecialBusService[] directServices;
    private ImageButton refreshButton;
    private PremiumBusService selectedService;
    private SpecialBusService selectedDirectService;
    private ListView busListView;
    private SubtitleItem selectedSubtitleItem;
    private TextItem selectedTextItem;
    /**
     * Rebuilt from scratch by each BusLoadTask.doInBackground and returned as the task result,
     * which onPostExecute wraps in a new ItemAdapter.
     */
    private List<Item> items;
    private ItemAdapter adapter;
    private View lbsSeparator,refreshSeparator,rootView,tutorialSeparator;
    private String defaultTab;
    /**
     * The host activity, cast in onAttach. It receives row taps through putValue and search taps
     * through showList.
     */
    ItemActionCallback hostListener;
    private Context context;
    /**
     * Two elements built on each row tap: the one-element service array and the nearbyMode value
     * at tap time.
     */
    private Object[] fragmentArgs;
    private sg.gov.lanvanix.mytransport.util.LocationHelper locationHelper;
    /**
     * Tab index: 0 selects the all-services tab, 1 the city direct tab, and -1 is treated as 0 by
     * both setupTabs and onCreateView.
     */
    private int initialTab;
    private AsyncImageView searchCancelImage;
    private AppPreferences searchPrefs;
    private MTCContainerActivity containerActivity;
    /**
     * Tag of the selected tab, either "PremiumBusesAllFragment" or
     * "PremiumBusesCityDirectFragment". Loads, row taps, search taps and onHiddenChanged all
     * branch on this exact string.
     */
    private String currentTab;
    private LocationService nearbyLocator;
    /**
     * Set when a keyword or deep-link search returns a non-null array. It adds the search caption
     * to MapInfo and shows the cancel icon after loading. Only the search cancel listener and
     * bindViews clear it.
     */
    private boolean searchActive;
    /**
     * True when the constructor got a String. It forces the search path on the next list-mode load
     * and picks "A_NO_RESULT" for the empty-result toast. onPostExecute resets it after each load.
     */
    private Boolean fromArgs = false;
    /**
     * True only once a location fix has arrived (set in onLocationChanged), or when the
     * constructor got Boolean true. It switches loads to the coordinate-based service calls and
     * rows to SubtitleItem.
     */
    private Boolean nearbyMode = false;
    /**
     * Keeps tutorialClickListener from opening a second showcase while one is visible. It is
     * cleared in the showcase hide callback.
     */
    private boolean showcaseShowing = false;
    /**
     * Set to this fragment in onCreateView, passed to LocationService and removeUpdates, and
     * nulled in onDestroyView after the location sources are stopped.
     */
    private LocationUpdateListener locationListener = null;
    
    /**
     * Used when the framework recreates the fragment. soapClient stays null, so onCreateView
     * builds a default client, and initialTab stays 0.
     */
    public PremiumBusesFragment2(){}

    /**
     * The runtime type of params picks the start mode. Boolean sets nearbyMode. A String only sets
     * fromArgs; the text itself is not kept here, because loads read it from AppPreferences.
     * tabPosition becomes initialTab.
     */
    public PremiumBusesFragment2(Object params, DatabaseHelper activity, TransportApiClient api, int tabPosition) {
        if (params != null && params instanceof Boolean) {
            nearbyMode = (Boolean) params;
        } else if (params != null && params instanceof String) {
            fromArgs = true;
        } else if (params != null && params instanceof PremiumBusService[]) {
            if (currentTab.equals("PremiumBusesAllFragment")) {
                services = (PremiumBusService[]) params;
            } else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
                directServices = (SpecialBusService[])params;
            }
        }
        callback = activity;
        soapClient = api;
        this.initialTab = tabPosition;
    }

    /**
     * currentTab is assigned before refreshBuses because refreshBuses, BusLoadTask and the item
     * taps all branch on it.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(final String tabId) {
           // The tutorial button is shown only while a network is connected; the same check recurs
           // on refresh, in bindViews and in onHiddenChanged.
           if (TransportUtils.isNetworkConnected(context)) {
        	   setTutorialVisible(true);
    	   } else {
    		   setTutorialVisible(false);
    	   }
           currentTab = tabId;
           refreshBuses();
        }
    };

    /**
     * Any failure while building the showcase is swallowed, so a tap can silently do nothing.
     */
    View.OnClickListener tutorialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!showcaseShowing) {
                    showTutorial();
                }
            } catch (Throwable th) {}
        }
    };

    /**
     * Toggles nearby mode. When it is off, the button checks permission and the location setting,
     * then shows progress bound to a fresh loadTask and starts a location lookup;
     * onLocationChanged executes that task. When it is on, the button returns to list mode and
     * executes the task at once.
     */
    View.OnClickListener nearbyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)	{
			try {
				if (TransportUtils.isNetworkConnected(context)) {
					// A new instance is created on every click, before the progress dialog, so
					// that the cancellable dialog refers to the instance that will actually run.
					loadTask = new BusLoadTask();
					if (!nearbyMode) {
						if (TransportUtils.checkLocationPermission(getActivity())) {
							// With location services off, the button shows the settings dialog and
							// stays in list mode without loading anything.
							if (!LocationHelper.isLocationEnabled(context))	{
								LocationHelper.showLbsDialog(context);
								lbsButton.setImageResource(R.drawable.lbs);
								nearbyMode = false;
							} else {						
								TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
								// nearbyMode is still false here; it only becomes true in
								// onLocationChanged once a fix is delivered.
								startLocationLookup(true);
							}
						} else {
							// Without location permission, the button falls back to a normal list
							// load for the current tab.
							Toast.makeText(getActivity(), "Please enable location permission to view near by buses", Toast.LENGTH_SHORT).show();
							TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
							lbsButton.setImageResource(R.drawable.lbs);
							nearbyMode = false;
							loadTask.execute();
						}
					} else {
						TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
						lbsButton.setImageResource(R.drawable.lbs);
						nearbyMode = false;
						loadTask.execute();
					}
				} else {
					NetworkUtils.showNoNetworkDialog(context);
				}
            } catch (Throwable th) {}
		}
	};

    /**
     * The cached list for the current tab is removed only in list mode, so the reload calls the
     * service again. Nearby results are never cached, so there is nothing to remove in that mode.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (!nearbyMode) {
					SoapCaching.getSoapCaching(context).removeCache(currentTab);
				}
				refreshBuses();
				if (TransportUtils.isNetworkConnected(context)) {
					setTutorialVisible(true);
				} else {
					setTutorialVisible(false);
				}
            } catch (Throwable th) {}
		}
	};

    /**
     * Row types depend on the mode. Nearby rows are SubtitleItem objects holding the service under
     * tag key 2; list rows are TextItem objects with a single tag. A row that does not match the
     * expected type fails the cast, and the catch ignores the tap.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapter, final View view,
                                final int position, final long id) {
        	try {
	            if (currentTab.equals("PremiumBusesAllFragment")) {
	            	if (nearbyMode) {
	            		selectedSubtitleItem = (SubtitleItem) adapter.getItemAtPosition(position);
	            		selectedService = (PremiumBusService)selectedSubtitleItem.getTag(2);
	                    // The tapped service is wrapped in a one-element array, so MapInfo and the
	                    // display screen see only that service.
	                    services = new PremiumBusService[1];
	                    services[0] = selectedService;
	                    fragmentArgs = new Object[2];
	                    fragmentArgs[0] = services;
	                    fragmentArgs[1] = nearbyMode;
	                    MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
	                    MapInfo.getMyMapInfo().setNearby("true");
	                    // The host receives the key "PremiumBusesDisplayFragmentAll" with
	                    // {services, nearbyMode}; the city tab uses
	                    // "PremiumBusesDisplayFragmentCity" with the same layout.
	                    hostListener.putValue("PremiumBusesDisplayFragmentAll", fragmentArgs);
	            	} else {
	            		selectedTextItem = (TextItem) adapter.getItemAtPosition(position);
	            		selectedService = (PremiumBusService)selectedTextItem.getTag();
	                    services = new PremiumBusService[1];
	                    services[0] = selectedService;
	                    fragmentArgs = new Object[2];
	                    fragmentArgs[0] = services;
	                    fragmentArgs[1] = nearbyMode;
	                    MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
	                    MapInfo.getMyMapInfo().setNearby("false");
	                    hostListener.putValue("PremiumBusesDisplayFragmentAll", fragmentArgs);
	            	}
	            	
	            } else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
	            	if (nearbyMode) {
	            		selectedSubtitleItem = (SubtitleItem) adapter.getItemAtPosition(position);
	            		selectedDirectService = (SpecialBusService)selectedSubtitleItem.getTag(2);
	            		directServices = new SpecialBusService[1];
	            		directServices[0] = selectedDirectService;
	                    fragmentArgs = new Object[2];
	                    fragmentArgs[0] = directServices;
	                    fragmentArgs[1] = nearbyMode;
	                    MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
	                    MapInfo.getMyMapInfo().setNearby("true");
	                    hostListener.putValue("PremiumBusesDisplayFragmentCity", fragmentArgs);
	            	} else {
	            		selectedTextItem = (TextItem) adapter.getItemAtPosition(position);
	            		selectedDirectService = (SpecialBusService)selectedTextItem.getTag();
	            		directServices = new SpecialBusService[1];
	            		directServices[0] = selectedDirectService;
	                    fragmentArgs = new Object[2];
	                    fragmentArgs[0] = directServices;
	                    fragmentArgs[1] = nearbyMode;
	                    MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
	                    MapInfo.getMyMapInfo().setNearby("false");
	                    hostListener.putValue("PremiumBusesDisplayFragmentCity", fragmentArgs);
	            	}
	            	
	            }
        	} 
        	catch (Throwable th) {}
        }
    };

    /**
     * When online, a tap opens the host's list screen for the current tab; the indexes 0 and 1
     * passed here match the tab positions. When offline, the tap does nothing.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	try {
	            if (TransportUtils.isNetworkConnected(v.getContext())) {
	            	if ("PremiumBusesAllFragment".equalsIgnoreCase(currentTab)) {
	            		hostListener.showList("PremiumBusesAllFragment", "PremiumBusesAllFragment", 0, busListView);
	            	}
	            	if ("PremiumBusesCityDirectFragment".equalsIgnoreCase(currentTab)) {
	            		hostListener.showList("PremiumBusesCityDirectFragment", "PremiumBusesCityDirectFragment", 1, busListView);
	            	}
	            }
            } catch (Throwable th) {}
        }
    };
    
    /**
     * After clearSearch empties the stored text, the reload takes the list path for the current
     * tab, from the cache when available. The cancel icon is then hidden and searchActive reset.
     */
    View.OnClickListener searchCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	try {
	            clearSearch();
	            // Retain the tab selection and reload
                BusLoadTask task = new BusLoadTask();
               	task.execute();
               	lbsButton.setImageResource(R.drawable.lbs);
	            setSearchCancelVisible(false);
	            searchActive = false;
            } catch (Throwable th) {}
        }
    };


    /**
     * Inflates the tab layout with the given title; it is used as the tab indicator.
     */
    private View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tabText);
        tv.setText(text);
        return view;
    }

    /**
     * Builds a tab whose tag doubles as the currentTab value and whose content is a view id inside
     * the TabHost. The spec is also kept in the tabSpec field.
     */
    private TabHost.TabSpec createTab(String tabTag, int titleId, int contentId) {
    	tabSpec = tabHost.newTabSpec(tabTag);
    	String title = getResources().getString(titleId);
    	tabSpec.setIndicator(createTabView(context, title));
    	tabSpec.setContent(contentId);
        return tabSpec;
    }

    /**
     * setup() must run before addTab on a TabHost obtained through findViewById. The initial
     * setCurrentTab does not reach tabChangeListener, because that listener is attached only later
     * in onResume; onCreateView sets currentTab and loads by itself.
     */
    private void setupTabs() {
        tabHost.setup();

        tabHost.addTab(createTab("PremiumBusesAllFragment", R.string.premiumbuses_all, R.id.premiumbus_tab_1));
        tabHost.addTab(createTab("PremiumBusesCityDirectFragment", R.string.premiumbuses_citydirectbus, R.id.premiumbus_tab_2));

        if (initialTab == -1) {
            initialTab = 0;
        }

        tabHost.setCurrentTab(initialTab);

    }

    /**
     * Must run after onCreateView has set context, searchPrefs and containerActivity. The list,
     * search box and cancel icon come from this fragment's layout, while the refresh, nearby and
     * tutorial buttons and their separators come from the activity. That is why onHiddenChanged
     * rebinds their click listeners.
     */
    private void bindViews() {
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        searchBox = (EditText) rootView.findViewById(R.id.search_box);
        
        containerActivity.setSearchBox(searchBox);
        
        searchBox.setText(searchPrefs.getSearchText());
        busListView = (ListView) rootView.findViewById(R.id.premiumbuses_tab_contents);
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        searchCancelImage = (AsyncImageView) rootView.findViewById(R.id.search_cancel_image);
        tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
        tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
        if (TransportUtils.isNetworkConnected(context)) {
        	setTutorialVisible(true);
	   	 } else {
	   		setTutorialVisible(false);
	   	 }
        searchActive = false;
        setRefreshVisible(true);
        
        // A String constructor argument always starts the fragment in list mode with the plain
        // nearby icon.
        if (fromArgs) {
    		lbsButton.setImageResource(R.drawable.lbs);
    		nearbyMode = false;
    	}
    }

    /**
     * Called from onResume; detachListeners in onStop reverses it for every view except the search
     * box.
     */
    private void attachListeners() {
        tabHost.setOnTabChangedListener(tabChangeListener);
        lbsButton.setOnClickListener(nearbyClickListener);
        busListView.setOnItemClickListener(itemClickListener);
        searchBox.setOnClickListener(searchClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        searchCancelImage.setOnClickListener(searchCancelListener);
        tutorialButton.setOnClickListener(tutorialClickListener);
    }
    
    private void detachListeners() {
        tabHost.setOnTabChangedListener(null);
        refreshButton.setOnClickListener(null);
        busListView.setOnItemClickListener(null);
        lbsButton.setOnClickListener(null);
        searchCancelImage.setOnClickListener(null);
        tutorialButton.setOnClickListener(null);
    }

    /**
     * First asks the last-location finder for a best location using the app criteria and
     * AppConstants.maxDistance. It then prefers a single "fused" update delivered to this fragment
     * on the main looper. Otherwise it starts LocationService in update mode (from the nearby
     * button) or in plain update mode (from refreshBuses). Fixes come back through this fragment
     * as the LocationUpdateListener.
     */
    private void startLocationLookup(boolean requestUpdate) {
        LocationHelper.getLastLocationFinder(getActivity()).getLastBestLocation(LocationHelper.getCriteria(), AppConstants.maxDistance, 10000L);
        
        if (LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				locationHelper = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
				locationHelper.requestSingleUpdate("fused", this, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
			}
		} else if (requestUpdate) {
            nearbyLocator = LocationService.startUpdatesMode(getActivity(), locationListener, true);
        } else {
            nearbyLocator = LocationService.startUpdates(getActivity(), locationListener);
        }
    }

    /**
     * Checks run in order: no network shows a dialog, then nearby mode with location off shows the
     * location dialog. Only otherwise does it clear the current tab's MapInfo entry, so stale
     * services are not shown during the load. Any other tab value clears the generic
     * "PremiumBusesFragment" entry.
     */
    private void refreshBuses() {
    	if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
	    } else if (nearbyMode && !LocationHelper.isLocationEnabled(context)) {
	        LocationHelper.showLbsDialog(context);
	    } else {
	    	if ("PremiumBusesAllFragment".equalsIgnoreCase(currentTab)) {
	    		MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", null, null);
	    	} else if ("PremiumBusesCityDirectFragment".equalsIgnoreCase(currentTab)) {
	    		MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", null, null);
	    	} else {
	    		MapInfo.getMyMapInfo().setInfo("PremiumBusesFragment", null, null);
	    	}
	    	// In list mode the task runs immediately. In nearby mode the progress dialog stays
	    	// open while waiting for onLocationChanged to execute this same instance with
	    	// coordinates.
	    	loadTask = new BusLoadTask();
	    	TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
	
	    	if (!nearbyMode) {
	        	loadTask.execute();
	    	} else {
	    		// Check for location
	    		startLocationLookup(false);
	    	}
	    }
    }

    /**
     * Back navigation in the container is disabled while the showcase is visible, and the hide
     * callback restores it. The gesture animation is posted to lbsButton so it runs after layout,
     * and the OK button appears only when the animation ends, because config.noButton hides it at
     * first.
     */
    private void showTutorial(){
    	showcaseShowing = true;
        final ShowcaseView.ConfigOptions config=new ShowcaseView.ConfigOptions();
		config.noButton=true;
		MTCContainerActivity.backEnabled = false;

		final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(R.id.lbs_button, getActivity(),"",getResources().getString(R.string.premiumbus_nearby),config);

		lbsButton.post(new Runnable(){
			public void run(){
				showcaseView.animateGesture(-300,+300, 0, 0, new AnimationUtils.AnimationEndListener(){
					public void onAnimationEnd(){
						showcaseView.showOkButton();
					}
                });
            }
        });
		showcaseView.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                MTCContainerActivity.backEnabled = true;
                showcaseShowing = false;
            }
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }
        });
    }
    

    /**
     * Fails fast when the activity does not implement ItemActionCallback, appending a resource
     * message to the activity's string form.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostListener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + getString(R.string.implementListener));
        }
    }

    /**
     * Builds a default SOAP client when none was supplied. Context, preferences, the location
     * listener and containerActivity are set before bindViews, which uses them. defaultTab maps -1
     * or 0 to the all-services tab and 1 to the city direct tab. The tab's MapInfo entry is
     * cleared and the first load starts before the view is returned.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (soapClient == null) {
        	soapClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, "http://ws.transitapp.example/", "W-Kiwi", "v2.0", true);
        }
        
        rootView = inflater.inflate(R.layout.fragment_premiumbuses, container, false);
        // The inflater's context is used everywhere afterwards, including for progress dialogs and
        // cache access from BusLoadTask.
        context = inflater.getContext();
        searchPrefs = AppPreferences.getInstance(context);
        locationListener = this;

        if (getActivity() instanceof MTCContainerActivity) {
        	containerActivity = (MTCContainerActivity) getActivity();
        }
        
        bindViews();
        setupTabs();

        if (initialTab == -1 || initialTab == 0) {
            defaultTab = "PremiumBusesAllFragment";
        } else if (initialTab == 1) {
            defaultTab = "PremiumBusesCityDirectFragment";
        }
        currentTab = defaultTab;
        MapInfo.getMyMapInfo().setInfo(currentTab, null, null);
        refreshBuses();
        return rootView;
    }

    /**
     * Location sources are stopped first, so no fix arrives after the view references below are
     * cleared. The shared toolbar is left with refresh visible and tutorial hidden.
     * setAdapter(null) must run before busListView is nulled.
     */
    @Override
    public void onDestroyView() {
    	LocationHelper.getLastLocationFinder(getActivity()).cancel();
        if (nearbyLocator != null) {
        	nearbyLocator.stop();
        	nearbyLocator = null;
        }
        if (locationHelper != null) {
        	locationHelper.removeUpdates(locationListener);
        	locationHelper = null;
        }
        locationListener = null;
        super.onDestroyView();
        setRefreshVisible(true);
        setTutorialVisible(false);
        setSearchCancelVisible(false);
        loadTask = null;
        searchPrefs = null;
        adapter = null;
        busListView.setAdapter(null);
        busListView = null;
        lbsButton = null;
        callback = null;
        refreshButton = null;
        tabHost = null;
        soapClient = null;
        items = null;
        searchBox = null;
        fromArgs = false;
        services = null;
        directServices = null;
        selectedSubtitleItem = null;
        selectedTextItem = null;
        tabSpec = null;
        selectedService = null;
        selectedDirectService = null;
        fragmentArgs = null;
        TransportUtils.recycleView(rootView);
    }

    /**
     * Takes (longitude, latitude) in nearby mode and no arguments in list mode. doInBackground
     * reads and writes the fragment's items, services, directServices, searchActive and
     * selectedSubtitleItem fields, which onPostExecute and the row taps read afterwards.
     */
    class BusLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
        	TransportUtils.showProgressDialog(context, "", context.getString(R.string.Loading));
        }

        @Override
        protected Object doInBackground(final Object... params)	{
        	
            try {
            	
            	items = new ArrayList<Item>();
            	
            	if (currentTab.equals("PremiumBusesAllFragment")) {
            		
            		MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", null, null);
            		
	            	if (nearbyMode){
       					AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_all_premiumbusservice_nearby");
	                    // params[0] is longitude and params[1] latitude, the order in which
	                    // onLocationChanged passes them. The radius is parsed from a string
	                    // resource.
	                    Double prLon = new Double(params[0].toString()),
	                            prLat = new Double(params[1].toString()),
	                            prRadius = new Double(getResources().getString(R.string.premiumBusService_nearby_radius));
	                    services = soapClient.getPremiumBusServicesNearby(prLon, prLat, prRadius, null);
	                    // A single entry without a service id only carries a message
                        if (!(services != null && services.length == 1 && TextUtils.isEmpty(services[0].getBusServiceId()))) {
			                for (PremiumBusService ser : services) {
			                	selectedSubtitleItem = new SubtitleItem(ser.getDescription(), "(" + TransportUtils.formatDistance(ser.getDistanceToNearestStop().toString()) + ")");
								selectedSubtitleItem.setTag(1, null);
								selectedSubtitleItem.setTag(2, ser);
			                	items.add(selectedSubtitleItem);
			                }
                        }
	                    
		                // Only a non-empty nearby result is published to MapInfo; an empty one
		                // clears the entry and the nearby flag.
		                if (services.length > 0) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
		                	MapInfo.getMyMapInfo().setNearby("true");
		                } else {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", null, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                }
	            	} else {
	            		
                        // The list path runs only when there is no constructor String and no
                        // stored search text. For example, the first open with an empty cache
                        // calls the service and caches a non-empty array under the tab tag. Later
                        // opens read that cache until the refresh button removes the key.
                        if (!fromArgs && TextUtils.isEmpty(searchPrefs.getSearchText())) {
                        	if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(currentTab)) {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_all_premiumbusservice_list");
                        		services = (PremiumBusService[]) SoapCaching.getSoapCaching(context).getFromCache(currentTab);		
                        	} else {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_all_premiumbusservice_list");
	                            services = soapClient.getPremiumBusServices(null);
	                            if (services.length > 0) {
	                            	SoapCaching.getSoapCaching(context).saveToCache(currentTab, services);
	                            }
                        	}
                            
                        } else {

                        	// A pending deep link treats the stored search text as a service id
                        	// and wraps the single result in a one-element array. Otherwise the
                        	// text is sent as a keyword search.
                        	if (MTCContainerActivity.deepLinkPending) {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_all_premiumbusservice_keyword");
	                        		services = (new PremiumBusService[] { soapClient.getPremiumBusServiceById(searchPrefs.getSearchText(), 1)});
		                            if (services != null) {
		                            	searchActive = true;
		                            }
	                        } else {
	                        	services = soapClient.getPremiumBusServicesByKeywords(searchPrefs.getSearchText(), null);
		                            if (services != null) {
		                            	searchActive = true;
		                            }
	                        }
                        }
	               		
	                    // Three outcomes: a non-empty plain list is published without a caption; a
	                    // non-empty search result is published with the search-result string plus
	                    // containerActivity.detail; an empty array clears the entry.
	                    if (services.length > 0 && !searchActive) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                } else if (services.length > 0 && searchActive) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, getResources().getString(R.string.premiumbuses_search_result) + " " + containerActivity.detail);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                } else {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", null, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                }
                        
                        // A message-only reply becomes one DescriptionItem row. Otherwise each
                        // service becomes a TextItem tagged with the service, which
                        // itemClickListener later reads back.
                        if (services != null && services.length == 1 && TextUtils.isEmpty(services[0].getBusServiceId())) {
                            // Add the special reminder message returned from the API
                            items.add(new DescriptionItem(services[0].getExtraMessage()));
                        } else {
	        				for (int index = 0 ; index <services.length; index++) {
	        					TextItem tItem = new TextItem(services[index].getDescription());
	        					tItem.setTag(services[index]);
	        					items.add(tItem);
	        				}
                        }
	            	}

	            	
            	} else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
            		
                       		
            		MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", null, null);
            		
            		if (nearbyMode) {
            			AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_citydirectbus_premiumbusservice_nearby");
		                Double prcdLon = new Double(params[0].toString()),
		                        prcdLat = new Double(params[1].toString()),
		                        prcdRadius = new Double(getResources().getString(R.string.premiumBusService_nearby_radius));
		                // The nearby variant of the city lookup passes the coordinates and radius
		                // as the fourth to sixth arguments.
		                directServices = soapClient.getSpecialBusServices("CITY_LINK", null, null, prcdLon, prcdLat, prcdRadius, null);
                        // A single entry without a service id only carries a message
                        if (!(directServices != null && directServices.length == 1 && TextUtils.isEmpty(directServices[0].getBusServiceId()))) {
		                    for (SpecialBusService sclBusSer:directServices) {
		                    	selectedSubtitleItem = new SubtitleItem(sclBusSer.getDescription(), "(" + TransportUtils.formatDistance(sclBusSer.getDistanceToNearestStop().toString()) + ")");
								selectedSubtitleItem.setTag(1, null);
								selectedSubtitleItem.setTag(2, sclBusSer);
		                    	items.add(selectedSubtitleItem);
		                    }
                        }
		                if (directServices.length > 0) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
		                	MapInfo.getMyMapInfo().setNearby("true");
		                } else {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", null, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                }
            		} else {
            			
                        if (!fromArgs && TextUtils.isEmpty(searchPrefs.getSearchText())) {
                        	if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(currentTab)) {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_citydirectbus_premiumbusservice_list");
	                        	directServices = (SpecialBusService[]) SoapCaching.getSoapCaching(context).getFromCache(currentTab);
                        	} else {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_citydirectbus_premiumbusservice_list");
	                            directServices = soapClient.getSpecialBusServices("CITY_LINK", null, null, null, null, null, null);
                                if (directServices.length > 0) {
                                	SoapCaching.getSoapCaching(context).saveToCache(currentTab, directServices);
                                }
                        	}
                        	
                        } else {

                        	// The deep-link and keyword calls differ only in which argument
                        	// carries the search text (third or second) and in the trailing 1 used
                        	// for the deep link.
                        	if (MTCContainerActivity.deepLinkPending) {
                        		AnalyticsTracker.trackScreenView(getActivity(), "PremiumBuses_citydirectbus_premiumbusservice_keyword");
	                        	directServices = soapClient.getSpecialBusServices("CITY_LINK", null, searchPrefs.getSearchText(), null, null, null, 1);
	                            if (directServices != null) {
	                            	searchActive = true;
	                            }
	                        } else {
	                        	directServices = soapClient.getSpecialBusServices("CITY_LINK", searchPrefs.getSearchText(), null, null, null, null, null);
	                            if (directServices != null) {
	                            	searchActive = true;
	                            }
	                        }
                        	
                        }
            			
	                    if (directServices.length > 0 && !searchActive) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                } else if (directServices.length > 0 && searchActive) {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, getResources().getString(R.string.premiumbuses_search_result) + " " + containerActivity.detail);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                } else {
		                	MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", null, null);
		                	MapInfo.getMyMapInfo().setNearby("false");
		                }
	                    
	                    if (directServices != null && directServices.length == 1 && TextUtils.isEmpty(directServices[0].getBusServiceId())) {
	                        // Add the special reminder message returned from the API
		                    items.add(new DescriptionItem(directServices[0].getExtraMessage()));
	                    } else {
		        			for (SpecialBusService scService:directServices) {
		        				TextItem tItem = new TextItem(scService.getDescription());
		        				tItem.setTag(scService);
		        				items.add(tItem);
		        			}
	                    }
            		}

            	}
            } catch (Throwable th) {
                // Any failure cancels the task. AsyncTask then calls onCancelled instead of
                // onPostExecute, so the list keeps its previous adapter.
                cancel(true);
            }

            return items;
        }

        @Override
        protected void onCancelled() {
            // Shows the error toast key and closes the progress dialog, since onPostExecute will
            // not run to do so.
            super.onCancelled();
            try {
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable th) {}
        }

        /**
         * In nearby mode, or after a constructor String, a null or message-only result triggers a
         * toast: "A_NO_NEARBY_PBS" when nearby, otherwise "A_NO_RESULT". fromArgs is then reset,
         * so later list loads use the cache or full list. The finally block dismisses progress
         * even if binding throws.
         */
        @Override
        protected void onPostExecute(final Object result) {
        	try {
	            if (currentTab.equals("PremiumBusesAllFragment")) {
	            	if (nearbyMode || fromArgs) {
	                    if (services == null || (services != null && services.length == 1 && TextUtils.isEmpty(services[0].getBusServiceId()))) {
	                        TransportUtils.showToastText(context, (nearbyMode) ? "A_NO_NEARBY_PBS" : "A_NO_RESULT", Toast.LENGTH_SHORT);
	                    }
	            	} 
	            } else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
	            	if (nearbyMode || fromArgs) {
			 			if (directServices == null || (directServices != null && directServices.length == 1 && TextUtils.isEmpty(directServices[0].getBusServiceId()))) {
	                        TransportUtils.showToastText(context, (nearbyMode ? "A_NO_NEARBY_PBS" : "A_NO_RESULT"), Toast.LENGTH_SHORT);
	                    }
	            	}
	            }
	            fromArgs = false;
	            adapter = new ItemAdapter(context, (List<Item>) result);
	            busListView.setAdapter(adapter);
	            adapter.notifyDataSetChanged();
                if (searchActive) {
                    setSearchCancelVisible(true);
                }
        	} catch (Throwable th) {} finally {
        		TransportUtils.dismissProgress();
        	}
            // Runs outside the try, after every completed load. A pending reload flag in
            // preferences is cleared and shows the tutorial once.
            AppPreferences prefs = AppPreferences.getInstance(getActivity().getApplicationContext());
            if (prefs.isReloadRequired()) {
                prefs.setReloadRequired(false);
                showTutorial();
            }
        }
    }
    
    /**
     * Shows or hides the activity's tutorial button together with its separator.
     */
    public void setTutorialVisible(final boolean visible) {
        if (visible) {
        	tutorialButton.setVisibility(View.VISIBLE);
        	tutorialSeparator.setVisibility(View.VISIBLE);
        } else {
        	tutorialButton.setVisibility(View.GONE);
        	tutorialSeparator.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows or hides the activity's refresh button together with its separator.
     */
    public void setRefreshVisible(final boolean visible) {
        if (visible) {
        	refreshButton.setVisibility(View.VISIBLE);
        	refreshSeparator.setVisibility(View.VISIBLE);
        } else {
        	refreshButton.setVisibility(View.GONE);
        	refreshSeparator.setVisibility(View.GONE);
        }
    }
    
    public void setSearchCancelVisible(final boolean visible) {
        if (visible) {
            searchCancelImage.setVisibility(View.VISIBLE);
        } else {
            searchCancelImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all three copies of the query: the visible box, the text stored in AppPreferences
     * that BusLoadTask checks, and the container activity's query field when a container is
     * present.
     */
    private void clearSearch() {
        searchBox.setText(null);
        searchPrefs.setSearchText(null);
        if (containerActivity != null) {
        	containerActivity.query = null;
        }
    }

    /**
     * On show, the button listeners are rebound, because the buttons belong to the activity and
     * were unbound when this fragment was hidden. The nearby icon is set to match nearbyMode, and
     * the current tab's last services are republished to MapInfo. In both cases the nearby tag in
     * MapInfo is finally set from nearbyMode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (TransportUtils.isNetworkConnected(context)) {
            	setTutorialVisible(true);
    	   	} else {
    	   		setTutorialVisible(false);
    	   	}
            if (!nearbyMode) {
        		lbsButton.setImageResource(R.drawable.lbs);
        		if (currentTab.equals("PremiumBusesAllFragment")) {
        			MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
        	 	} else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
        	 		MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
        	 	}
        	 	MapInfo.getMyMapInfo().setNearby("true");
        	} else {
        		lbsButton.setImageResource(R.drawable.lbs_activated);
        		if (currentTab.equals("PremiumBusesAllFragment")) {
        			MapInfo.getMyMapInfo().setInfo("PremiumBusesAllFragment", services, null);
        	 	} else if (currentTab.equals("PremiumBusesCityDirectFragment")) {
        	 		MapInfo.getMyMapInfo().setInfo("PremiumBusesCityDirectFragment", directServices, null);
        	 	}
        	 	MapInfo.getMyMapInfo().setNearby("false");
        	}
            lbsButton.setOnClickListener(nearbyClickListener);
            refreshButton.setOnClickListener(refreshClickListener);
            tutorialButton.setOnClickListener(tutorialClickListener);
            
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
        	// While hidden, the shared buttons stay visible but their listeners are removed, so
        	// taps do not reach this fragment.
        	setTutorialVisible(false);
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
            lbsButton.setOnClickListener(null);
            refreshButton.setOnClickListener(null);
            tutorialButton.setOnClickListener(null);
        }
        MapInfo.getMyMapInfo().setNearbyTag(nearbyMode);
    }

	/**
	 * Every location source is stopped so that only the first fix triggers a load. The delivered
	 * fix replaces the last known location only when isBetterLocation says it is better. This
	 * relies on loadTask being a fresh instance created by the nearby button or refreshBuses,
	 * because an executed task cannot run again, and any error here is swallowed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			 LocationHelper.getLastLocationFinder(getActivity()).cancel();
			 if (nearbyLocator != null) {
				 nearbyLocator.stop();
			 }
			 if (null != locationHelper) {
				 locationHelper.removeUpdates(locationListener);
			 }
		     lbsButton.setImageResource(R.drawable.lbs_activated);
		     nearbyMode = true;
             Location loc = TransportUtils.getLastKnownLocation(getActivity());
             if (TransportUtils.isBetterLocation(location, loc)) {
            	 loc = location;
             }
	         loadTask.execute(loc.getLongitude(), loc.getLatitude());
        } catch (Throwable th) {}
	}
	
	@Override
	public void onProviderDisabled(String arg0) {
	
	}

	@Override
	public void onProviderEnabled(String arg0) {
	
	}

	/**
	 * Attaches all listeners each time the fragment resumes; onStop removes them again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		attachListeners();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

    @Override
    public void onStop() {
    	super.onStop();
    	detachListeners();
    }
}
