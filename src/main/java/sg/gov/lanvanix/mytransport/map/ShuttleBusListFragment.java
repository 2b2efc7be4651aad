/*
 * Lists the shuttle bus services that serve one stop. The stop arrives through the constructor,
 * and onCreateView caches it, puts its description in the header and starts LoadShuttleBusesTask.
 * That task takes the services from SoapCaching or the web service and turns each description into
 * a list row. Tapping a row passes the matching service to the host's ItemActionCallback. The
 * activity's refresh and location buttons stay hidden while this screen is shown; onStop shows
 * them again, and onDestroyView cancels any running load.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusService;
import sg.gov.lanvanix.mytransport.webservice.ShuttleBusStop;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment") 
public class ShuttleBusListFragment extends Fragment {

	ItemActionCallback listener;
	private ListView listView;//listview is used for the entire listScreen
	private Context context;
	private View rootView;
	private TextView headerText;
	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	/**
	 * Kept so the progress dialog can cancel a running load and onDestroyView can stop it.
	 */
	private AsyncTask<String, ?, ?> loadTask;
	/**
	 * Written by the background load and read on the UI thread by onPostExecute and the row click;
	 * list positions index into it in array order.
	 */
	private ShuttleBusService[] shuttleBusServices;
	private List<Item> items;
	private ItemAdapter adapter;
	
	private String description;
	
	private String selectedFragment;
	

	private ShuttleBusStop busStop;
	private DatabaseHelper pageListener;
	private TransportApiClient webService;

	public ShuttleBusListFragment() {

	}

	/**
	 * The object must be a ShuttleBusStop or the cast throws. A fragment re-created through the
	 * empty constructor has no stop and shows only the empty layout.
	 */
	public ShuttleBusListFragment(Object object, DatabaseHelper pageListener, TransportApiClient webService) {
		this.busStop = (ShuttleBusStop) object;
		this.pageListener = pageListener;
		this.webService = webService;
	}


	
	private void loadShuttleBuses(String cacheKey) {
		// When offline, no task starts and loadTask keeps its earlier value.
		if (NetworkUtils.isNetworkAvailable(context) == false) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {

			loadTask = new LoadShuttleBusesTask();
			loadTask.execute(cacheKey);
		}
	}
	
	class LoadShuttleBusesTask extends
	AsyncTask<String, Object, Object> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Object doInBackground(String... params) {
			return loadInBackground(params);
		}

		protected Object loadInBackground(String... params) {
			try {
				String cacheKey = params[0];
				// The stop id is the cache key; a cache hit skips both the network call and the
				// progress dialog.
				if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove(cacheKey)) {
					shuttleBusServices = (ShuttleBusService[]) SoapCaching.getSoapCaching(context).getFromCache(cacheKey);
				} else {
						// The dialog must be shown on the UI thread; passing loadTask lets the
						// user cancel the load from the dialog.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TransportUtils.showCancellableProgress(
										context, "",
										context.getString(R.string.Loading),
										loadTask);
							}
						});	
					shuttleBusServices = webService.getShuttleBusServicesByStopId(cacheKey,getResources().getString(R.string.shuttlebus_all));
					// Only non-empty results are cached, so a stop with no services is queried
					// again the next time.
					if (shuttleBusServices.length > 0) {
						SoapCaching.getSoapCaching(context).saveToCache(cacheKey, shuttleBusServices);
					}
				}
				
			} catch (Throwable e) {
				// Any failure, including one thrown by the web service, dismisses the dialog and
				// cancels the task, so onCancelled runs instead of onPostExecute.
				TransportUtils.dismissProgress();
				cancel(true);
			} 

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Builds one TextItem per service in array order, so a row's position equals the
				// service's index. If shuttleBusServices is null, the loop throws, the catch
				// returns and the finally block still dismisses the dialog.
				items = new ArrayList<Item>();
				for (ShuttleBusService currentObject : Arrays
						.asList(shuttleBusServices)) {
					items.add(new TextItem(currentObject.getDescription()));
				}
				adapter = new ItemAdapter(context, items);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				TransportUtils.dismissProgress();
			} catch (Throwable e) {
				return;
			}finally{
				TransportUtils.dismissProgress();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			try {
				// The toast is skipped once the view is gone, for example after onDestroyView has
				// cancelled the task.
				if (getView() != null) {
					TransportUtils.showToastText(context,"I_GEN_ERR", Toast.LENGTH_SHORT);
				}
				TransportUtils.dismissProgress();
			} catch (Throwable e) {				
			}
		}		
	}
    
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Example: tapping the third row sends the service at index 2 under the key
			// ShuttleBusDisplayFragment.
			if (shuttleBusServices != null) {
				selectedFragment = "ShuttleBusDisplayFragment";
				listener.putValue(selectedFragment, Arrays.asList(shuttleBusServices).get(position));
			}
		}
	};
	
	
	private void registerItemClickListener() {
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void unregisterItemClickListener() {
		listView.setOnItemClickListener(null);
	}
	
	

	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);
		// These buttons belong to the activity's layout, not this fragment's view, so hiding them
		// here lasts until onStop shows them again.
		refreshButton = (ImageButton) this.getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = this.getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) this.getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = this.getActivity().findViewById(R.id.lbs_button_separator);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		setRefreshButtonVisible(false);
		setLbsButtonVisible(false);
		
		if (busStop != null) {
			description = busStop.getDescription();
			headerText.setText(description);
		}
		
		registerItemClickListener();
	}
	
	public void setRefreshButtonVisible(boolean visible) {
		if (visible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparator.setVisibility(View.VISIBLE);			
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	public void setLbsButtonVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must implement ItemActionCallback; otherwise attaching fails with a
			// ClassCastException that names the activity.
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);
		
		// Without a stop there is no id to load, so the layout is returned unfilled and context
		// and the views stay unset.
		if (busStop == null) {
			return rootView;
		}
		
		context = inflater.getContext();
		
		if (busStop != null) {
			// Stores the current stop in SoapCaching under initLbsCache.
			SoapCaching.getSoapCaching(context).saveToCache("initLbsCache", busStop);
		} else {
			busStop = (ShuttleBusStop) SoapCaching.getSoapCaching(context).getFromObjectCache("initLbsCache");
		}
		
		initViews();
		
		loadShuttleBuses(busStop.getBusStopId());
		
		return rootView;
	}
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Cancelling stops a load still in progress, and AsyncTask then calls onCancelled instead
		// of onPostExecute, so the released list is never filled.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
			TransportUtils.dismissProgress();
		}
		
		try {
	        listView.setAdapter(null);
			listView = null;
			lbsButton = null;
			listener = null;
			pageListener = null;
			headerText = null;
			refreshButton = null;
			TransportUtils.recycleView(rootView);
		} catch (Throwable ex) {
		}
	}
	

    @Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// listView is null when no stop was given, and then the activity buttons are left alone.
		// Otherwise this re-hides the buttons that onStop restored, for example when the user
		// returns to this screen.
		if (listView != null) {
			setRefreshButtonVisible(false);
			setLbsButtonVisible(false);
			registerItemClickListener();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Restores the activity buttons hidden in initViews and detaches item clicks. Clicks are
		// attached again in onStart.
		if (listView == null) {
			return;
		}
		setRefreshButtonVisible(true);
		setLbsButtonVisible(true);
		unregisterItemClickListener();
	}
    
}
