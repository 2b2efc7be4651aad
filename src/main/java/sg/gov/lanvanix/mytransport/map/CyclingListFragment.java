/*
 * Lists cycling paths in three tabs, each backed by its own array field that is reused on later
 * tab switches once it holds entries. Loading goes through loadCyclingPaths and LoadListTask,
 * which reads the SoapCaching cache or calls the service, publishes the array to MapInfo under
 * CyclingFragment and builds text rows tagged with each path. Tapping a row passes the matching
 * path to the host activity's ItemActionCallback, and refresh reloads the current tab without the
 * cache. A ShowcaseView tutorial runs after the first load while the preference marks it pending,
 * or from the tutorial button, guarded by showingTutorial and the activity's static backEnabled
 * flag.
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
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.CyclingPath;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Lint is silenced because the service arrives through the non-default constructor. A copy
 * recreated with the empty constructor builds its own in onCreateView.
 */
@SuppressLint("ValidFragment")
public class CyclingListFragment extends Fragment {
	
	private View rootView;
	private Context context;

    private ListView listView;
    private List<Item> items;
    private ItemAdapter adapter;
    /**
     * Scratch reference to the row being built; only the loops that set it read it.
     */
    private TextItem currentItem;
    /**
     * Per-tab results, null until loaded; rows are built in array order, so list position i maps
     * to index i here.
     */
    private CyclingPath[] cyclingTowns;
    private CyclingPath[] parks;
    private CyclingPath[] pcnPaths;
    
    private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	
	private View lbsSeparator;
	private View refreshSeparator;
	private View tutorialSeparator;
	private ImageButton lbsButton;
	private ImageButton refreshButton;
	private ImageButton tutorialButton;
	
	/**
	 * Latest LoadListTask; also handed to the progress indicator as its task.
	 */
	private AsyncTask<?, ?, ?> loadTask;
	/**
	 * Set while a tutorial is queued or on screen so a second tap doesn't stack another one;
	 * cleared when the showcase hides or fails.
	 */
	private boolean showingTutorial = false;
	
	ItemActionCallback listener;
    private DatabaseHelper navigationListener;
    private TransportApiClient service;
    
    /**
     * Network state decides tutorial visibility on each switch. A tab whose array is null or empty
     * is loaded with the cache allowed; otherwise the stored array is shown again without a
     * request. Empty arrays count as not loaded because LoadListTask never caches an empty result,
     * so they are retried.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
        	
        	if (TransportUtils.isNetworkConnected(context)) {
           		setTutorialVisible(true);
           	} else {
           		setTutorialVisible(false);
           	}
        	
        	if ("Cycling Towns".equalsIgnoreCase(tabId)) {
        		if (null == cyclingTowns || cyclingTowns.length == 0) {
        			loadCyclingPaths("Cycling Towns", true);
        			
        		} else {
        			showCyclingPaths(cyclingTowns);
        		}
        		
    		} else if ("Parks".equalsIgnoreCase(tabId)) {
    			if (null == parks || parks.length == 0) {
    				loadCyclingPaths("Parks", true);
        			
        		} else {
    				showCyclingPaths(parks);
        		}
    			
    		} else if ("PCN".equalsIgnoreCase(tabId)) {
	        	if (null == pcnPaths || pcnPaths.length == 0) {
	        		loadCyclingPaths("PCN", true);
        			
        		} else {
	        		showCyclingPaths(pcnPaths);
        		}
        	} else {
        		// setupTabs adds only the three tags above, so this branch covers any other tag.
        		loadCyclingPaths(tabId, true);
        	}
        }
    };
    
    /**
     * Starts the delayed showcase unless one is already pending or on screen.
     */
    View.OnClickListener tutorialClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            try {
            	if (!showingTutorial) {
            		new DelayedTutorialTask().execute();
            	}
            } catch (Throwable t) {}
        }
    };
 // Required empty public constructor
    public CyclingListFragment() { }

    public CyclingListFragment(TransportApiClient service, DatabaseHelper navigationListener) {
        this.service = service;
        this.navigationListener = navigationListener;
    }
    
    /**
	 * Create tab indicator view
	 */
	private View createTabIndicator(Context context, String title) {
		View tab = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tabText = (TextView) tab.findViewById(R.id.tabText);
		tabText.setText(title);
		return tab;
	}
	
	/**
	 * Create a new tab spec for the tabHost
	 */
	private TabHost.TabSpec createTab(String tag, int labelId, int tabContentId) {
		// The spec is also kept in the tabSpec field, which therefore holds only the last tab
		// created.
		this.tabSpec = this.tabHost.newTabSpec(tag);

		View tabIndicator = createTabIndicator(context,
				getResources().getString(labelId));

		this.tabSpec.setIndicator(tabIndicator);
		// Content is the id of a view already inside the fragment layout, which TabHost shows for
		// this tab.
		this.tabSpec.setContent(tabContentId);

		return this.tabSpec;
	}
	
	/**
	 * Needs context set first, since tutorial button visibility depends on network state; the
	 * buttons come from the activity, not this layout.
	 */
	private void bindViews() {
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		listView = (ListView) rootView.findViewById(R.id.busservice_display_list);
		
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		setLbsVisible(false);
		
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		if (TransportUtils.isNetworkConnected(context)) {
       		setTutorialVisible(true);
       	} else {
       		setTutorialVisible(false);
       	}
	}
	
	/**
	 * Offline shows the no-network dialog and leaves the list as is; online starts a task for the
	 * given tab tag, with checkCache deciding whether a cached array may be used.
	 */
	private void loadCyclingPaths(String cyclingType, boolean checkCache) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
        	loadTask = new LoadListTask(cyclingType, checkCache);
        	loadTask.execute();
        }
	}
	
	/**
	 * Rebuilds rows from an already loaded array on the UI thread and republishes that array to
	 * MapInfo so it matches the tab now shown.
	 */
	private void showCyclingPaths(CyclingPath[] cyclingPaths) {
		items = new ArrayList<Item>();
        
        for (CyclingPath cyclingPath : cyclingPaths) {
            currentItem = new TextItem(cyclingPath.getName());
            currentItem.setTag(cyclingPath);
            items.add(currentItem);
        }

        adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        MapInfo.getMyMapInfo().setInfo("CyclingFragment", cyclingPaths);
	}
	
	/**
	 * setup() is needed before addTab because the TabHost is found by id. Tab order fixes the
	 * indices used by itemClickListener and onHiddenChanged: 0 Cycling Towns, 1 PCN, 2 Parks.
	 */
	private void setupTabs() {
		tabHost.setup();
		
        tabHost.addTab(createTab("Cycling Towns", R.string.tab_cycling_town, R.id.tab_1));
        tabHost.addTab(createTab("PCN", R.string.tab_pcn, R.id.tab_2));
        tabHost.addTab(createTab("Parks", R.string.tab_park, R.id.tab_3));
        
        // The tab change listener is only attached in onResume, so this selection fires nothing;
        // onCreateView loads the first tab itself.
        tabHost.setCurrentTab(0);
	}
	
	/**
	 * Called from onResume and paired with detachListeners in onStop.
	 */
	private void attachListeners() {
		listView.setOnItemClickListener(itemClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
		tabHost.setOnTabChangedListener(tabChangeListener);
	}
	
	private void detachListeners() {
		listView.setOnItemClickListener(null);
		refreshButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);
	}
	
	/**
	 * Anchors the showcase on the first visible list row and blocks back navigation while it
	 * shows.
	 */
	private void showTutorial() {
		showingTutorial = true;
    	try {
 
	        ShowcaseView.ConfigOptions cvo = new ShowcaseView.ConfigOptions();
	        cvo.noButton = true;
	        
	        MTCContainerActivity.backEnabled = false;
	        final ShowcaseView sw = ShowcaseView.insertShowcaseView(listView.getChildAt(0), getActivity(), "", getResources().getString(R.string.cycling_info), cvo);
	        // If the list has no visible row, view is null and post throws; the catch then
	        // restores back navigation and the flag.
	        View view = listView.getChildAt(0);

	        // Posting defers the gesture animation until the view's queue runs; the OK button
	        // appears only once the animation ends, since noButton hid it.
	        view.post(new Runnable() {
	            public void run() {
	                sw.animateGesture(-300, 300, 0, 0, new AnimationUtils.AnimationEndListener() {
						
						@Override
						public void onAnimationEnd() {
		                    sw.showOkButton();
						}
					});
	            }
	        });

	        sw.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					// Hiding the showcase is the normal exit: back navigation and the tap guard
					// are restored.
					MTCContainerActivity.backEnabled = true;
					showingTutorial = false;
				}
				
			});
    	} catch (Throwable t) {
    		MTCContainerActivity.backEnabled = true;
    		showingTutorial = false;
    	}
		
	}
	
	/**
	 * Button and separator are shown or hidden together; showing also resets the tutorial icon.
	 */
	public void setTutorialVisible(boolean visible) {
    	if (visible) {
    		tutorialButton.setVisibility(View.VISIBLE);
    		tutorialSeparator.setVisibility(View.VISIBLE);
    		tutorialButton.setImageResource(R.drawable.tutorial);
    	} else {
    		tutorialButton.setVisibility(View.GONE);
    		tutorialSeparator.setVisibility(View.GONE);
    	}
    }
	
	public void setRefreshVisible(boolean visible) {
    	if (visible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
			refreshButton.setImageResource(R.drawable.container_refresh);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}
    }
	
	public void setLbsVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            listener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cycling, container, false);
        context = inflater.getContext();

        if (service == null)
            service = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,
                    10000, 20000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);

        // Order matters: bindViews reads context set above, setupTabs needs the tabHost bound
        // there, and the first tab then loads with the cache allowed.
        bindViews();
        setupTabs();
        loadCyclingPaths("Cycling Towns", true);
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Drops the task reference and restores the lbs button hidden in bindViews, since the
        // activity keeps that button after this view goes.
        loadTask = null;
        setTutorialVisible(false);
        
        listView.setAdapter(null);
        setLbsVisible(true);
        lbsButton = null;
        listView = null;
        items = null;
        adapter = null;
        context = null;
        currentItem = null;
        refreshButton = null;

        TransportUtils.recycleView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the callback and listener fields once the fragment itself is destroyed.
        listener = null;
        refreshClickListener = null;
        itemClickListener = null;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	
    	// When shown again, re-finds the activity's refresh and tutorial buttons, reattaches this
    	// fragment's handlers, and republishes the selected tab's array under CyclingFragment
    	// using the tab indices from setupTabs.
    	if (!hidden) {
    		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
    		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
    		setRefreshVisible(true);
		    refreshButton.setOnClickListener(refreshClickListener);
		    
		    tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		    tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		    if (TransportUtils.isNetworkConnected(context)) {
           		setTutorialVisible(true);
           	} else {
           		setTutorialVisible(false);
           	}
		    tutorialButton.setOnClickListener(tutorialClickListener);
		    
		    if (tabHost.getCurrentTab() == 0) {
		    	MapInfo.getMyMapInfo().setInfo("CyclingFragment", cyclingTowns);
		    } else if (tabHost.getCurrentTab() == 1) {
		    	MapInfo.getMyMapInfo().setInfo("CyclingFragment", pcnPaths);
		    } else if (tabHost.getCurrentTab() == 2) {
		    	MapInfo.getMyMapInfo().setInfo("CyclingFragment", parks);
		    }

    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Listeners go on at each resume and come off in onStop, so clicks aren't handled while
    	// stopped.
    	attachListeners();
    	
    	AnalyticsTracker.trackScreenView(getActivity(), "Cycling_all_cyclingtown_list");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	detachListeners();
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
        public void onItemClick(AdapterView<?> a, View v, int i, long l) {
            try {
                if (tabHost.getCurrentTab() == 0) {
                	listener.onItemAction("CyclingDisplayFragment", cyclingTowns[i]);
                } else if (tabHost.getCurrentTab() == 1) {
                	listener.onItemAction("CyclingDisplayFragment", pcnPaths[i]);
                } else if (tabHost.getCurrentTab() == 2) {
                	listener.onItemAction("CyclingDisplayFragment", parks[i]);
                }
            } catch (Throwable t) {}
        }
    };
    
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        // Reloads the current tab with checkCache false, so the task asks the service even if an
        // array is cached, then rechecks the network for the tutorial button.
        public void onClick(View arg0) {
            try {
            	SoapCaching.getSoapCaching(context).removeCache("CyclingFragment");
            	loadCyclingPaths(tabHost.getCurrentTabTag(), false);
            	
            	if (TransportUtils.isNetworkConnected(context)) {
            		setTutorialVisible(true);
            	} else {
            		setTutorialVisible(false);
            	}
            } catch (Throwable t) {}
        }
    };
    
    class LoadListTask extends AsyncTask<Object, Object, Object> {
    	/**
    	 * category is one of the tab tags; useCache comes from the caller's checkCache.
    	 */
    	private String category;
    	private boolean useCache;
    	
    	public LoadListTask(String category, boolean checkCache) {
    		this.category = category;
    		this.useCache = checkCache;
    	}

		@Override
    	protected Object doInBackground(Object... params) {
    		try {
    			CyclingPath[] cyclingPaths = null;
    			if ("Cycling Towns".equalsIgnoreCase(category)) {
    				if (useCache && SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("Cycling Towns")) {
    	        		cyclingTowns = (CyclingPath[]) SoapCaching.getSoapCaching(context).getFromCache("Cycling Towns");
    	    		} else {
    	    			cyclingTowns = service.getCyclingPathsByType("C");
    	    			if (cyclingTowns.length > 0) {
    	    				SoapCaching.getSoapCaching(context).saveToCache("Cycling Towns", cyclingTowns);
    	    			}
    	    		}
    				cyclingPaths = cyclingTowns;
    			} else if ("Parks".equalsIgnoreCase(category)) {
    				if (useCache && SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("Parks")) {
    	        		parks = (CyclingPath[]) SoapCaching.getSoapCaching(context).getFromCache("Parks");
    	    		} else {
    	    			parks = service.getCyclingPathsByType("P");
    	    			if (parks.length > 0) {
    	    				SoapCaching.getSoapCaching(context).saveToCache("Parks", parks);
    	    			}
    	    		}
    				cyclingPaths = parks;
    			} else if ("PCN".equalsIgnoreCase(category)) {
    				if (useCache && SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("PCN")) {
    	        		pcnPaths = (CyclingPath[]) SoapCaching.getSoapCaching(context).getFromCache("PCN");
    	    		} else {
    	    			pcnPaths = service.getCyclingPathsByType("PC");
    	    			if (pcnPaths.length > 0) {
    	    				SoapCaching.getSoapCaching(context).saveToCache("PCN", pcnPaths);
    	    			}
    	    		}
    				cyclingPaths = pcnPaths;
    			}
    			
	    		// Publishes the loaded array and builds one row per path, tagged with the path,
	    		// for onPostExecute. An unmatched category leaves cyclingPaths null, and the loop
	    		// then throws into the catch.
	    		MapInfo.getMyMapInfo().setInfo("CyclingFragment", cyclingPaths);
	    		items = new ArrayList<Item>();
	            for (CyclingPath cyclingPath : cyclingPaths) {
	        		currentItem = new TextItem(cyclingPath.getName());
	        		currentItem.setTag(cyclingPath);
	        		items.add(currentItem);
	        	}
	            
    		} catch (Throwable t) {
    			// Any failure cancels the task, so onCancelled shows the error toast instead of
    			// onPostExecute running.
    			cancel(true);
    		}
			return null;
    	}

    	/**
         * Shows error & dismiss any open dialogs
         */
    	@Override
        protected void onCancelled() {
            super.onCancelled();
            try {
            	TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable t) {}
        }

		@Override
		protected void onPostExecute(Object result) {
			try {
	    		adapter = new ItemAdapter(context, items);
	    		listView.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
		        
		        // The pending flag is cleared before the tutorial starts, so the automatic
		        // tutorial follows only the first successful load.
		        if (AppPreferences.getInstance(getActivity().getApplicationContext()).isCyclingTutorialPending()) {
		        	AppPreferences.getInstance(getActivity().getApplicationContext()).setCyclingTutorialPending(false);
		        	new DelayedTutorialTask().execute();
		        }
			} catch (Throwable t) {
			} finally {
				// Dismisses the progress shown in onPreExecute whether or not the adapter step
				// succeeded.
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
    		// Clears the published paths so nothing stale is read while the request runs; loadTask
    		// already holds this task because loadCyclingPaths assigns it before execute().
    		MapInfo.getMyMapInfo().setInfo("CyclingFragment", null);
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
		}
    }
    
    /**
     * Delays the showcase so the list has time to draw its rows; onPreExecute sets the guard and
     * blocks back navigation right away, before the wait.
     */
    class DelayedTutorialTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... v) {

            try {
                Thread.sleep(200); // give the list box time to be drawn
            } catch (InterruptedException e) { }

            return null;
        }

        protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			// Runs on the UI thread after the wait; showTutorial sets the same flags again and
			// restores them on hide or failure.
			showTutorial();
        }

        protected void onPreExecute() {
 			super.onPreExecute();       

            showingTutorial = true;
            MTCContainerActivity.backEnabled = false;
        }
    }
}
