/*
 * Shows the details of one cycling path as a sectioned list. The path summary arrives through the
 * constructor; onCreateView binds this layout and several toolbar buttons that live in the host
 * activity, hides the lbs and tutorial buttons, sets the header to the path name and starts
 * LoadDetailTask. That task fetches the full path by id in the background and stores it and a list
 * of rows in fields, and onPostExecute hands the rows to the list adapter. The refresh button
 * repeats the load, and onDestroyView cancels any running task, shows the lbs button again and
 * releases the references.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.BicycleRacksNearby;
import sg.gov.lanvanix.mytransport.webservice.CyclingPath;
import sg.gov.lanvanix.mytransport.webservice.ParkLinkage;
import sg.gov.lanvanix.mytransport.webservice.PathLength;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class CyclingDetailFragment extends Fragment {
    private View rootView;
    private Context context;
    private TextView headerText;
    private ListView listView;
    private List<Item> items;
    private ItemAdapter adapter;
    private View lbsSeparator;
    private View refreshSeparator;
    private ImageButton lbsButton;
    private ImageButton refreshButton;
    ItemActionCallback listener;
    private DatabaseHelper navigationListener;
    private TransportApiClient service;
    
    /**
     * Summary passed in by the constructor; only its id and name are read here, and a null value
     * marks a copy built with the empty constructor.
     */
    private CyclingPath cyclingPathSummary;
    /**
     * Detail fields are filled by LoadDetailTask on its background thread and cleared in
     * onDestroyView.
     */
    private CyclingPath cyclingPathDetail;
    private PathLength[] pathSegments;
    private BicycleRacksNearby[] bicycleRacks;
    private ParkLinkage[] parkLinkages;
    
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private AsyncTask<?, ?, ?> loadTask;
    
    /**
     * Bound to the activity's refresh button; each click starts a fresh LoadDetailTask, and any
     * error thrown while starting it is swallowed.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            try {
            	loadCyclingPathDetails();
            } catch (Throwable t) {}
        }
    };
 // Required empty public constructor
    public CyclingDetailFragment() { }
    
    /**
     * initial must be a CyclingPath, otherwise the cast throws ClassCastException.
     */
    public CyclingDetailFragment(Object initial, TransportApiClient service, DatabaseHelper navigationListener) {
        cyclingPathSummary = (CyclingPath)initial;
        this.service = service;
        this.navigationListener = navigationListener;
    }
    
	/**
	 * The list and header come from this fragment's layout, but the buttons come from the host
	 * activity, so they outlive this view; the lbs and tutorial buttons are hidden while this
	 * screen is shown.
	 */
	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		headerText = (TextView)rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		setLbsVisible(false);
		View tutorialButton = (View) getActivity().findViewById(R.id.tutorial_button);
		tutorialButton.setVisibility(View.GONE);
		getActivity().findViewById(R.id.tutorial_button_separator).setVisibility(View.GONE);
	}
	
	/**
	 * Offline shows the no-network dialog and starts nothing; online replaces loadTask with a new
	 * task.
	 */
	private void loadCyclingPathDetails() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
        	loadTask = new LoadDetailTask();
        	loadTask.execute();
        }
	}

	private void attachRefreshListener() {
		refreshButton.setOnClickListener(refreshListener);
	}

    private void detachRefreshListener() {
    	refreshButton.setOnClickListener(null);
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

        rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);
        
        // A copy made through the empty constructor has no summary, so it returns the bare layout
        // without binding views or loading anything.
        if (null == cyclingPathSummary) {
        	return rootView;
        }        
        
		// Stored before loading because the network check, the progress indicator and the error
		// toast all read it.
		context  = inflater.getContext();
		
		bindViews();
		attachRefreshListener();
        
        if (null != cyclingPathSummary) {
            headerText.setText(cyclingPathSummary.getName());
        }
		
		loadCyclingPathDetails();
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        try {
	        
	        // Cancelling means onPostExecute won't run against the list released below; the whole
	        // teardown sits in a try that swallows errors.
	        if (loadTask != null) {
	        	loadTask.cancel(true);
	        }
	        loadTask = null;
	        
	        detachRefreshListener();
	        
	        // Gives back the lbs button that bindViews hid, since it belongs to the activity.
	        setLbsVisible(true);
			listView.setAdapter(null);
	        listView = null;
	        lbsButton = null;
	        adapter = null;
	        items = null;
	        cyclingPathDetail = null;
	        pathSegments = null;
	        bicycleRacks = null;
	        parkLinkages = null;
	        
	        TransportUtils.recycleView(rootView);
        } catch (Throwable t) {}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	AnalyticsTracker.trackScreenView(getActivity(), "Cycling_all_cyclingtown_detail");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
     
    class LoadDetailTask extends AsyncTask<Object, Object, Object> {
    	
    	@Override
    	protected Object doInBackground(Object... params) {
    		try {
    			cyclingPathDetail = service.getCyclingPathByIdV2(cyclingPathSummary.getCyclingPathId());
    			
    			CyclingPath[] cyclingPaths = {cyclingPathDetail};
    			MapInfo.getMyMapInfo().setInfo("CyclingDisplayFragment", cyclingPaths);
    			
    			items = new ArrayList<Item>();
    			
    			items.add(new SeparatorItem(getResources().getString(R.string.cycling_display_path)));
    			
				pathSegments = cyclingPathDetail.getPathLength();
				
		        for (PathLength pathLength : pathSegments) {
		            items.add(new DescriptionItem(pathLength.getLineString()));
		        }
		        
		        items.add(new SeparatorItem(getResources().getString(R.string.cycling_display_parking)));
		        
				bicycleRacks = cyclingPathDetail.getBicycleRacksNearby();
				
		        for (BicycleRacksNearby bicycleRacksNearby : bicycleRacks) {
		            items.add(new DescriptionItem(bicycleRacksNearby.getLineString()));
		        }
		        
		        items.add(new SeparatorItem(getResources().getString(R.string.cycling_display_connection)));
		        
				parkLinkages = cyclingPathDetail.getParkLinkage();
				
		        for (ParkLinkage pakLinkage : parkLinkages) {
		            items.add(new DescriptionItem(pakLinkage.getLineString()));
		        }
		        
    		} catch (Throwable t) {
    			// Any failure, such as a failed service call, cancels the task, so onCancelled
    			// shows the error toast in place of onPostExecute.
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
	    		// Runs only when doInBackground finished without cancelling, so items is complete;
	    		// finally dismisses the progress shown in onPreExecute.
	    		adapter = new ItemAdapter(context, items);
	    		listView.setAdapter(adapter);
			} catch (Throwable t) {
			} finally {
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the cancellable loading indicator on the UI thread before the fetch starts.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
    }
}
