/*
 * Shows the bus services that call at one bus stop as a tappable list, fetched off the main thread
 * through the injected transport API client. onCreateView binds the views and, when a stop was
 * supplied, starts a BusServiceLoadTask. That task fills the shared items, busServices and busStop
 * fields in the background, then builds the header and adapter on the UI thread. Tapping a row
 * hands the stop and the chosen service back to the host activity through the ItemActionCallback
 * it must implement. Listeners are attached in onResume and removed in onStop, and view references
 * are dropped in onDestroyView.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Class representing the bus service display fragment.
 */
@SuppressLint("ValidFragment")
public class BusServiceDisplayFragment extends Fragment {
	
    /**
     * Host activity, cast in onAttach; it receives navigation keys with their values and is
     * cleared in onDestroy.
     */
    ItemActionCallback listener;
    private View rootView;
    private RegularBusService2[] busServices;
    private Context context;
    private ItemAdapter adapter;
    private TextView headerText;
    private List<Item> items;
    private RegularBusStop2 busStop;
    private ListView listView; 
    private LinearLayout headerLayout;
    private View refreshButtonSeparator;
    private ImageButton lbsButton;
    private View lbsButtonSeparator;
    private ImageButton refreshButton;
    private DatabaseHelper dataSource;
    private TransportApiClient busDataService;
    private RelativeLayout headerLayout2;
    private String callerTag;
    /**
     * Most recent load task; onCancelled compares itself against this field so only the current
     * task reports an error, and onDestroyView cancels it.
     */
    private AsyncTask<Object, String, String> loadTask;
    
    public BusServiceDisplayFragment() {
    	
    }
    
    /**
     * busStop is cast to RegularBusStop2 at once, so passing any other type throws
     * ClassCastException here rather than during loading.
     */
    public BusServiceDisplayFragment(Object busStop, String callerTag, DatabaseHelper pDataSource, TransportApiClient busDataService) {
        this.busStop = (RegularBusStop2) busStop;
        this.dataSource = pDataSource;
        this.busDataService = busDataService;
        this.callerTag = callerTag;
    }
    
    /**
     * Needs context, which onCreateView sets before calling this. With no network it shows a
     * dialog and starts nothing; otherwise each call replaces loadTask with a new task, so after a
     * retry the earlier task is no longer the current one.
     */
    private void loadBusServices() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
            return;
        }

        loadTask = new BusServiceLoadTask();
        loadTask.execute();
    }

    private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);
    	// The lbs and refresh buttons live in the activity layout, not in this fragment's view, so
    	// they are looked up through getActivity().
    	lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
    	lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
    	refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
    	refreshButtonSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.Generic_Fragment_List_Header);
        headerLayout2 = (RelativeLayout) rootView.findViewById(R.id.Generic_Fragment_List_Header2);
        // Hides the activity's lbs button while this list is shown; onDestroyView makes it visible
        // again.
        setLbsVisible(false);
    }
    
    private void attachListeners() {
    	// Any failure here, such as null views when no stop was supplied, is ignored, and the list
    	// is left without click handling.
    	try {
    		refreshButton.setOnClickListener(retryClickListener);
    		listView.setOnItemClickListener(itemClickListener);    
    	} catch(Throwable t) {}
    }

    private void detachListeners() {
    	if (refreshButton != null) {
    		refreshButton.setOnClickListener(null);
    	}
    	if (listView != null) {
    		listView.setOnItemClickListener(null);
    	}
    }
    
    /**
     * Asks the host to switch screens under this key, passing no value.
     */
    public void showBusStops() {
    	listener.putValue("busServiceBusstopssFragment", null);                	
    }    
        
	public void setLbsVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}		
	}
	
	class BusServiceLoadTask extends AsyncTask {
		
		@Override
		protected void onPreExecute() {
			// The progress dialog is cancellable and bound to this task.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
	    
	    protected String fetchBusServices(Object... params) {
			try {
				// A fresh list on each run keeps rows from an earlier run out of the result.
				items = new ArrayList<Item>();
				
				// A stop without a latitude is treated as incomplete. A keyword search by its id
				// is run, and the entry whose id matches exactly replaces busStop, so the header
				// and map info use the full record. If no entry matches, busStop stays as it was.
				if (busStop.getLatitude() == null) {
					RegularBusStop2[] busStops = busDataService.getBusStopsByKeywords(busStop.getBusStopId());
					
					for (RegularBusStop2 stop: busStops) {
						if (busStop.getBusStopId().equals(stop.getBusStopId())) {
							busStop = stop;
						}
					}
				}
				
				busServices = busDataService.getBusServicesByStopId(busStop.getBusStopId());

				// The caller tag picks what is published. For the tag
				// "BusServiceDisplayServiceListByStopFragment", the stop itself is published,
				// wrapped in a one-element array and labelled "id - description, street". For any
				// other tag, the service array is published, labelled with the first service's id.
				if (!callerTag.equals("BusServiceDisplayServiceListByStopFragment")) {
					MapInfo.getMyMapInfo().setInfo("busServicesBusServicesFragment", busServices, getString(R.string.busSvcNo) + busServices[0].getBusServiceId());
				} else {
					RegularBusStop2[] buffer = new RegularBusStop2[1];
					buffer[0] = busStop;

					MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", buffer, busStop.getBusStopId() + " - " + busStop.getDescription() + ", " + busStop.getStreetName());
				}

				for (RegularBusService2 busService: busServices) {
					Item item = new TextItem(busService.getBusServiceId()); 
					item.enabled = true;
					items.add(item);
				}
			} catch (Throwable t) {
				// Any exception cancels the task, so onCancelled runs instead of onPostExecute and
				// the list is left unchanged.
				cancel(true);
			}

			// The result string is not used; showResults reads the fields filled above.
			return null;
	    }
	    
	    protected void showResults(String result) {
	    	try {				
				// Swaps out the alternate header for the single-column header that shows the stop.
				headerLayout2.setVisibility(View.GONE);
				headerLayout.setVisibility(View.VISIBLE);
				
				headerText.setText(busStop.getBusStopId() + " - " + busStop.getDescription() + ", " +  busStop.getStreetName());
				
				// An empty list gets a generic error toast instead of an adapter.
				if (items.size() > 0)  {
					adapter = new ItemAdapter(context, items);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}				
	    	} catch(Throwable t) {
	    		return;
	    	} finally {
	    		// The finally block runs on every path, including the early return, so the map
	    		// display flag is always set and the progress dialog always dismissed.
	    		MapInfo.getMyMapInfo().setToDisplay("Display");
				TransportUtils.dismissProgress();
	    	}
	    }
	    
		@Override 
		protected void onCancelled() {
			super.onCancelled();
			
			try {
				// A task that a retry has already replaced shows no toast; only the current task
				// reports the error.
				if (this == loadTask) {
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}
            	TransportUtils.dismissProgress();
			} catch (Throwable t) {}
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchBusServices(params);
		}

		@Override
		protected void onPostExecute(Object result) {
	    	showResults((String)result);
		}
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
    	try {
            listener = (ItemActionCallback)activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
    	}
	}	
	
    /**
     * Reloads on refresh-button taps, and any exception is swallowed.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				loadBusServices();
			} catch(Throwable t) {}
		}
    };    
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
			try {
				List<Object> value = new ArrayList<Object>();
				value.add(busStop);
				// position indexes busServices directly, because items was built from busServices
				// in the same order.
				value.add(busServices[position]);
				// The host receives a two-element list: the stop first, then the chosen service.
				listener.putValue("BusServiceDisplaySwitchBusStopFragment", value); 
			} catch (Throwable t) {}
		}
    };

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fragment_busservicedisplay, container, false);
    	
		// With no stop, for example after the no-argument constructor, the inflated view is
		// returned as is: no context, no bound views and no load.
		if (busStop == null) {
			
		} else {
			context = inflater.getContext();
			bindViews();
            loadBusServices();
		}
		
		return rootView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try {
			// Cancelling and clearing the task first keeps a late result from writing to views
			// that are about to be released.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			
			listView.setAdapter(null);
			listView = null;
			
			// Restores the activity's lbs button, hidden in bindViews, before its reference is
			// dropped.
			setLbsVisible(true);
			
			lbsButton = null;
			headerText = null;
			adapter = null;
			items = null;
			headerLayout = null;
			headerLayout2 = null;

			// The surrounding catch swallows failures such as views that were never bound.
			TransportUtils.recycleView(rootView);
		} catch(Exception e) {}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the activity and service references so the destroyed fragment no longer holds
		// them.
		listener = null;
		dataSource = null;
		busDataService = null;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Listeners are reattached on each resume because onStop removes them.
	    attachListeners();
	    AnalyticsTracker.trackScreenView(getActivity(), "BusService_all_busservice_list");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    detachListeners();
	}	
}
