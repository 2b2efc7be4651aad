/*
 * Loads a list of expressways and shows each as a coloured, tappable tile, laid out in rows of
 * three span units. A background task reads the list from a cache entry keyed
 * "trafficCameraFragment" or, when there is none, from the transport web service, then builds the
 * tiles on the UI thread. Tapping a tile or the location button hands off to the host activity
 * through ItemActionCallback with "trafficCameraListFragment". The refresh, location and tutorial
 * buttons belong to the host activity; this fragment shows or hides them and attaches its
 * listeners in onResume and removes them in onStop. onAttach must supply the listener, and
 * onCreateView must run initViews before the first load, because initViews creates the task.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TrafficCameraExpressway;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class TrafficCameraFragment extends Fragment{
	
	/**
	 * Host activity cast in onAttach; it receives either an expressway code or, from the location
	 * button, null.
	 */
	ItemActionCallback listener;
	
	private View rootView;
	
	/**
	 * An AsyncTask can execute only once, so loadExpressways swaps in a new instance after a
	 * finished run.
	 */
	private ExpresswayLoadTask loadTask;
	
	/**
	 * Written on the background thread in doInBackground and assigned again on the UI thread in
	 * onPostExecute.
	 */
	private TrafficCameraExpressway[] expressways;
	
	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	private ImageButton tutorialButton;
	private View tutorialButtonSeparator;
	private LinearLayout expresswayContainer;
	
	/**
	 * Taken from the container in onCreateView; the task, the listeners and the cache all use it.
	 */
	private Context context;
	
	private boolean nearbyMode = false;
	
	/**
	 * Keeps the tutorial button from stacking a second showcase; the showcase hide callback clears
	 * it.
	 */
	private boolean tutorialShowing = false;
	
	/**
	 * Used only when the cache has no expressway entry.
	 */
	private TransportApiClient trafficCameraService;
	
	public TrafficCameraFragment(){}
	
	/**
	 * Only the service is kept. A fragment recreated through the no-argument constructor has no
	 * service until onCreateView builds a default client.
	 */
	public TrafficCameraFragment(Object context, DatabaseHelper databaseHelper, TransportApiClient trafficCameraService){
		this.trafficCameraService = trafficCameraService;
	}
		
	/**
	 * The task made in initViews is still PENDING and runs as-is; only a FINISHED task is
	 * replaced.
	 */
	private void loadExpressways(){
		if(loadTask.getStatus() == AsyncTask.Status.FINISHED){
			loadTask = new ExpresswayLoadTask();
		}
		loadTask.execute();
	}
	
	/**
	 * Both flags are set before the showcase exists, so the back key stays disabled until the hide
	 * callback runs.
	 */
	private void showTutorial(){
		tutorialShowing = true;
		MTCContainerActivity.backEnabled = false;
		
		ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
		co.noButton = true;
		// noButton keeps the OK button hidden until the gesture animation below ends.
		final ShowcaseView v = ShowcaseView.insertShowcaseView(R.id.lbs_button, getActivity(), "", getResources().getString(R.string.trafficcamera_nearby), co);
		
		// Posting defers the animation until the UI thread has handled the work already queued,
		// including the showcase insertion.
		lbsButton.post(new Runnable(){
			@Override
			public void run() {
				v.animateGesture(-300, 300, 0, 0, new AnimationUtils.AnimationEndListener(){

					@Override
					public void onAnimationEnd() {
						v.showOkButton();
					}
					
				});
			}
		});
		
		// Restoring the shared back flag here is the only path that re-enables back after a
		// tutorial.
		v.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener(){

			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				MTCContainerActivity.backEnabled = true;
				tutorialShowing = false;
			}

			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView) {}
			
		});
	}
	
	/**
	 * On failure, doInBackground calls cancel(true), so onCancelled runs instead of onPostExecute.
	 */
	class ExpresswayLoadTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {			
			// The task itself is handed to the progress helper along with the context.
			TransportUtils.showCancellableProgress(context, "", 
					getString(R.string.Loading), this);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Retrieve soap info
			try{
				if(SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("trafficCameraFragment")){
					expressways = (TrafficCameraExpressway[])SoapCaching.getSoapCaching(context).getFromCache("trafficCameraFragment");
				} else {
					expressways = trafficCameraService.getTrafficCameraExpressways();
					
					// The saved array serves later loads until the refresh button removes the
					// entry.
					SoapCaching.getSoapCaching(context).saveToCache("trafficCameraFragment", expressways);
				}
				
				return expressways;
			} catch (Throwable e){
				// Any failure, including a bad cast of the cached value, ends here and leads to
				// the error toast in onCancelled.
				cancel(true);
				return null;
				}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Every row gets the same weight of 1 inside the container.
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				LinearLayout.LayoutParams viewParams;
				
				LinearLayout row = null;
				
				if (result != null) {
					// Populate the container with rows of expressway tiles

					expressways = (TrafficCameraExpressway[])result;

					// Counts span units in the current row; a row is added to the container only
					// when the count reaches exactly 3. Example: spans 1 then 2 give 1, then 3, so
					// the row is added and the count resets.
					Integer currentSpanCount = 0;
					for(TrafficCameraExpressway expressway : expressways){
						if(currentSpanCount == 0){
							row = new LinearLayout(context);
							row.setLayoutParams(containerParams);
							row.setPadding(3, 3, 3, 3);
							row.setOrientation(LinearLayout.HORIZONTAL);
						}
						
						// Weights are inverted because tiles use MATCH_PARENT width. Traced for
						// spans 1 and 2: the weights are 2 and 1, the overflow −W is split 2:1,
						// and the tiles get W/3 and 2W/3.
						int tileSpan = 1;
						if(expressway.getTileSpan() == 1){
							tileSpan = 2;
						}
						else{
							tileSpan = 1;
						}
						
						viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, tileSpan);
						viewParams.setMargins(3, 0, 3, 0);
						
						TextView expresswayView = new TextView(context);
						// Put each word of the display name on its own line
						expresswayView.setText(expressway.getDisplayName().replaceAll(" ", "\n"));
						expresswayView.setTypeface(null, Typeface.BOLD);
						// Two fixed lines keep every tile the same height whether the name has one
						// word or two.
						expresswayView.setLines(2);
						
						// A malformed colour throws here; the catch below then skips the remaining
						// tiles, and finally still dismisses the dialog.
						expresswayView.setBackgroundColor(Color.parseColor(expressway.getTileColor()));
						expresswayView.setLayoutParams(viewParams);
						expresswayView.setGravity(Gravity.CENTER);
						expresswayView.setTextColor(Color.WHITE);
						expresswayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.trafficCameraExpresswayTextSize));
						
						// The tag carries the expressway code that expresswayClickListener reads
						// back.
						expresswayView.setTag(expressway.getExpressway());
						expresswayView.setOnClickListener(expresswayClickListener);

						row.addView(expresswayView);
						
						// Advances by the raw span (1 or 2), not by the inverted weight.
						currentSpanCount += expressway.getTileSpan();
						
						if(currentSpanCount == 3){
							expresswayContainer.addView(row);
							currentSpanCount = 0;
						}
					}
				}

				// This is to force a redraw of the screen
				expresswayContainer.invalidate();
				expresswayContainer.refreshDrawableState();
			} catch(Throwable e){
				
			} finally {
				// Runs whether or not rendering failed, so the dialog is always dismissed.
				TransportUtils.dismissProgress();
			}
			
			// The flag is cleared before the tutorial is shown, so it appears automatically only
			// once. A fragment whose view is gone (the screen left or turned) leaves it pending.
			if (getView() != null && AppPreferences.getInstance(context).isTrafficCameraTutorialPending()) {
				AppPreferences.getInstance(context).setTrafficCameraTutorialPending(false);
				
				showTutorial();
			}
		}

		@Override
		protected void onCancelled() {			
			// Errors are swallowed here, as elsewhere in this class.
			super.onCancelled();
			try{
				TransportUtils.dismissProgress();
				
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
			} catch(Throwable e){}
		}
	}
	
	/**
	 * Needs both rootView and the host activity, since the toolbar buttons live in the activity's
	 * layout.
	 */
	private void initViews(){
		// Toolbar buttons of the host activity
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = (View)getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = (View)getActivity().findViewById(R.id.lbs_button_separator);
		expresswayContainer = (LinearLayout)rootView.findViewById(R.id.Fragment_Traffic_Views);
		tutorialButton = (ImageButton)getActivity().findViewById(R.id.tutorial_button);
		tutorialButtonSeparator = (View)getActivity().findViewById(R.id.tutorial_button_separator);
		
		// The tutorial button is offered only while a network connection exists.
		if(TransportUtils.isNetworkConnected(context)){
			setTutorialVisible(true);
		}else{			
			setTutorialVisible(false);
		}
		
		setRefreshVisible(true);
		
		// Left PENDING so that the first loadExpressways call runs it directly.
		loadTask = new ExpresswayLoadTask();
	}
	
	/**
	 * Paired with unregisterListeners in onStop.
	 */
	private void registerListeners(){
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
	}

	private void unregisterListeners(){
		lbsButton.setOnClickListener(null);
		refreshButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);
	}
	
	
	/**
	 * Each button and its separator change together, so no stray separator is left showing.
	 */
	public void setTutorialVisible(boolean isVisible){
		if(isVisible){
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
		}
		else{
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	public void setRefreshVisible(boolean isVisible){
		if(isVisible){
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparator.setVisibility(View.VISIBLE);
		}
		else{
			refreshButton.setVisibility(View.GONE);
			refreshButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener tutorialClickListener = new View.OnClickListener(){			
		@Override
		public void onClick(View v){			
			try{
				if(!tutorialShowing) 
					showTutorial();
			} catch(Throwable e){}
		}
	};
		
	/**
	 * Sets the shared camera mode first. With location off, only a dialog is shown; with network
	 * and location on, the list screen opens with a null code and map info is marked nearby.
	 */
	View.OnClickListener lbsClickListener = new View.OnClickListener(){		
		@Override
		public void onClick(View v){
			try {
				MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA_LIST;

				if (TransportUtils.isNetworkConnected(v.getContext())) {
					if (!LocationHelper.isLocationEnabled(context)) {
						LocationHelper.showLbsDialog(context);				
					} else {
						listener.onItemAction("trafficCameraListFragment", null);

						MapInfo.getMyMapInfo().setNearby("true");
						nearbyMode = true;
					}
				} else {
					NetworkUtils.showNoNetworkDialog(context);
					nearbyMode = false;
				}
			} catch(Throwable e){}
		}
	};
	
	/**
	 * Clears the tiles and the cache entry before loading, so the new run calls the service
	 * instead of returning the cached array.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener(){	
		@Override
		public void onClick(View v){
			try{			
				if(TransportUtils.isNetworkConnected(v.getContext())){
					setTutorialVisible(true);
					
					expresswayContainer.removeAllViews();
					
					// clear cache
					SoapCaching.getSoapCaching(context).removeCache("trafficCameraFragment");
					loadExpressways();
				}else{
					setTutorialVisible(false);
					NetworkUtils.showNoNetworkDialog(context);
				}
				
			} catch(Throwable e){}
		}
	};
	
	/**
	 * Sends the tile's tagged expressway code to the host activity.
	 */
	View.OnClickListener expresswayClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				String expresswayCode = (String)v.getTag();
				
				listener.onItemAction("trafficCameraListFragment", expresswayCode);
			}catch(Throwable e){}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
		// The rethrown exception adds the resource message to the activity's description.
		listener = (ItemActionCallback) activity;
		}catch (ClassCastException e){
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}
		
	/**
	 * Loading only starts after initViews has created the task and found the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragmentlist_traffic_camera, container, false);
		context = container.getContext();
		
		if(trafficCameraService == null)
			trafficCameraService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
					"http://ws.mobile.example/", "YOUR_APP_ID", "v2.0", true);

		initViews();

		// With no network, nothing is loaded; the refresh button can run the pending task later.
		if(!NetworkUtils.isNetworkAvailable(context)){
			NetworkUtils.showNoNetworkDialog(context);
		} else{
			loadExpressways();
		}

		return rootView;
	}
	
	/**
	 * Resets the activity-owned buttons to refresh shown and tutorial hidden, since they outlive
	 * this view.
	 */
	@Override
	public void onDestroyView (){
		super.onDestroyView();
		
		setRefreshVisible(true);
		setTutorialVisible(false);
		
		lbsButton = null;
		refreshButton = null;
		
		TransportUtils.recycleView(rootView);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared here, not with the view: a view made again for the same fragment gets no new
		// onAttach, so its tiles and location button would call a null listener.
		listener = null;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	}

    /**
     * On every resume, this fragment is recorded in the shared map info with nearby set, and all
     * three toolbar buttons and separators are made visible.
     */
    @Override
    public void onResume() {
    	super.onResume();    
    	
    	registerListeners();
    	
    	AnalyticsTracker.trackScreenView(getActivity(), "TrafficCamera_all_expressway_list");
    	
    	MapInfo.getMyMapInfo().setInfo("trafficCameraFragment", null, null);
    	MapInfo.getMyMapInfo().setNearby("true");
    	nearbyMode = true;
    	
    	refreshButton.setOnClickListener(refreshClickListener);
    	lbsButton.setOnClickListener(lbsClickListener);
    	tutorialButton.setOnClickListener(tutorialClickListener);
    	
    	lbsButton.setImageResource(R.drawable.lbs);
    	lbsButton.setVisibility(View.VISIBLE);
    	lbsButtonSeparator.setVisibility(View.VISIBLE);
    	
    	refreshButton.setVisibility(View.VISIBLE);
    	refreshButtonSeparator.setVisibility(View.VISIBLE);
    	
    	tutorialButton.setVisibility(View.VISIBLE);
    	tutorialButtonSeparator.setVisibility(View.VISIBLE);

    }
    
    /**
     * Detaches from the activity's buttons so they stop calling into a stopped fragment.
     */
    @Override
    public void onStop(){
    	super.onStop();
    	
    	unregisterListeners();
    }

}
