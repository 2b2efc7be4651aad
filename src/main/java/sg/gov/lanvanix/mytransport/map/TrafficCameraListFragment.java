/*
 * Shows a list of traffic cameras in one of three modes: the cameras of one expressway, the
 * cameras near the device's location, or the cameras saved in the local database when myConcierge
 * is set. Each load runs in LoadCamerasTask, which fills cameraArray and cameras off the main
 * thread, publishes the array to MapInfo, and then builds the adapter on the main thread. In
 * nearby mode, prepareLocation and requestLocation run first, and the load starts only when
 * onLocationChanged delivers a fix. Tapping a row stores selectedPosition and opens an action
 * menu, whose task saves or deletes that camera. The toolbar buttons belong to the host activity,
 * so bindViews, onResume and onDestroyView each reset their visibility.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.TrafficCameraAdapter;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.MyTrafficCamera;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.ImageDetailsActivity;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.utils.DraggableListView;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

// Lists the traffic cameras of an expressway, the nearby ones, or the
// cameras saved in myConcierge.
@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class TrafficCameraListFragment extends Fragment implements
		AbsListView.OnScrollListener, LocationUpdateListener {
	// Holds the expressway header while nearby mode is on, so the header can be restored when the
	// user switches back. It is static, so it is shared by every instance.
	private static String savedHeader;
	// Set in onCreateView after the first load has been started, and read when onPostExecute
	// builds the adapter.
	private int listItemHeight; // list item height in pixels
	// A mutable copy of cameraArray whose order matches the rows. In myConcierge mode it also
	// matches myCameras index by index, which the drag and delete code depends on.
	private List<TrafficCamera> cameras;
	private List<MyTrafficCamera> myCameras;
	private TransportApiClient trafficCameraService;
	private Context context;
	private DraggableListView listView;
	// The raw result of the last load. It is null before the first load and after a failure.
	private TrafficCamera[] cameraArray;
	private TrafficCameraAdapter adapter;
	private String expresswayName;
	// The row index the action menu acts on. The click handlers set it before the menu is shown.
	private int selectedPosition = 0;// Defaulted to 0
	private DatabaseHelper database;
	private ImageButton lbsButton;
	ItemActionCallback navigator;
	private ImageButton refreshButton;
	private ImageButton educationButton;
	private ImageButton tutorialButton;
	private ActionMenu actionBar;
	// An AsyncTask can be executed only once, so the click handlers create a fresh task before
	// each load. loadCameras reuses that instance, which lets a progress dialog bound to it cancel
	// the task that actually runs.
	private AsyncTask<Object, ?, ?> loadTask;
	public List<Integer> selectedIds;
	// Becomes true only after a location fix arrives. It decides whether the refresh action and
	// the location button reload the expressway list or request a new fix.
	private boolean nearby = false;
	private boolean myConcierge = false;
	private TextView headerText;
	private View rootView;
	public static int requestCounter = 0;
	private int lastVisibleEnd;
	// Set to true after a delete succeeds. onPostExecute checks it before showing the update
	// toast.
	private boolean updated = false;
	private sg.gov.lanvanix.mytransport.util.LocationHelper fusedLocator;
	private LocationService locationUpdater;
	// Set to this fragment in onCreateView and cleared in onDestroyView. It is the listener used
	// to register with, and remove from, the location sources.
	private LocationUpdateListener locationCallback;
	private AppPreferences preferences;
	private boolean tutorialShown = false;
	// Set by prepareLocation when it shows the settings dialog. The next successful nearby load
	// consumes it and tells the container to switch to list mode.
	private boolean switchToList = false;
	private View lbsButtonSeparator;
	private View refreshButtonSeparator;
	private View educationButtonSeparator;
	private View tutorialSeparator;
	private RelativeLayout showcaseLayout;
	private ImageView upperPic, lowerPic;

	// The framework needs a public no-argument constructor to re-create a fragment. Built this
	// way, the fields keep their defaults: no expressway and no myConcierge, which makes
	// onCreateView take the nearby path.
	public TrafficCameraListFragment() {

	}

	// A null name with isMyConcierge false puts the fragment in nearby mode. Any other non-null
	// name must be a String, because it is cast.
	public TrafficCameraListFragment(Object name, DatabaseHelper database,
			TransportApiClient service, boolean isMyConcierge) {
		if (name != null)
			expresswayName = (String) name;
		else
			expresswayName = null;
		this.myConcierge = isMyConcierge;
		this.database = database;
		this.trafficCameraService = service;
	}

	// The execute arguments are positional: showLoading, nearby, longitude, latitude, radius. Each
	// one is parsed through toString, so boxed Booleans and Doubles both work. The three
	// coordinates are read only when nearby is true, so they may be null otherwise.
	class LoadCamerasTask extends AsyncTask<Object, Object, Object> {
		Boolean nearby = false;
		Boolean showLoading = false;
		Double longitude, latitude, radius;

		@Override
		protected Object doInBackground(Object... params) {
			showLoading = Boolean.valueOf(params[0].toString());
			nearby = Boolean.valueOf(params[1].toString());
			try {
				// Joins the saved camera IDs with commas and puts none after the last one. For
				// example, saved IDs 12, 7 and 30 give "12,7,30", which is fetched from the
				// service in a single call.
				if (myConcierge) {
					AnalyticsTracker.trackScreenView(getActivity(),
							"TrafficCamera_myconcierge_list");
					myCameras = DbUtil.viewMyTrafficCamera(database);
					if (myCameras != null && myCameras.size() > 0) {
						String ids = "";
						int size = myCameras.size();
						for (int i = 0; i < size; i++) {
							if (i == size - 1)
								ids += myCameras.get(i).getTrafficcameraid()
										.toString();
							else
								ids += myCameras.get(i).getTrafficcameraid()
										.toString() + ",";
						}
						TrafficCamera[] arr = trafficCameraService
								.getTrafficCamerasByIds(ids);
						cameraArray = arr;
					}
				} else {
					// doInBackground runs on a worker thread, so the progress dialog has to be
					// posted to the UI thread. Passing loadTask lets the user cancel this load
					// from the dialog.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TransportUtils.showCancellableProgress(context, "",
									context.getResources().getString(
											R.string.Loading), loadTask);

						}
					});
					if (nearby) {
						AnalyticsTracker
								.trackScreenView(getActivity(),
										"TrafficCamera_all_trafficcamera_nearby");
						longitude = Double.valueOf(params[2].toString());
						latitude = Double.valueOf(params[3].toString());
						radius = Double.valueOf(params[4].toString());
						cameraArray = trafficCameraService
								.getTrafficCamerasNearby(longitude, latitude,
										radius);
					} else {
						cameraArray = trafficCameraService
								.getTrafficCamerasByExpressway(expresswayName);
					}

				}
				// Publishes the array under a fixed key so other screens can read the current
				// list. onPreExecute clears the same key before each load starts.
				MapInfo.getMyMapInfo().setInfo(
						"trafficCameraListFragment", cameraArray);
				// The array is copied into an ArrayList because dragging and deleting rows later
				// insert into and remove from this list.
				cameras = new ArrayList<TrafficCamera>();
				for (TrafficCamera camera : cameraArray) {
					cameras.add(camera);
				}
			} catch (Throwable e) {
				try {
					cameraArray = null;
					selectedIds = null;
				} catch (Throwable e2) {
				}
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR", 0);
				TransportUtils.dismissProgress();
				if (locationUpdater != null) {
					locationUpdater.stop();
					locationUpdater = null;
				}
				if (fusedLocator != null) {
					fusedLocator.removeUpdates(locationCallback);
					fusedLocator = null;
				}
			} catch (Throwable e) {
			}
		}

		@Override
		protected void onPostExecute(Object arg0) {
			try {
				// A nearby search counts as empty when it returns null, or a single entry whose
				// camera ID is 0. For example, [camera with ID 0] is shown as an empty list with
				// the "no nearby cameras" toast.
				if (nearby && (cameraArray == null || (cameraArray.length == 1 && cameraArray[0]
						.getCameraId() == 0))) {
					cameras = new ArrayList<TrafficCamera>();
					TransportUtils.showToastText(context, "A_NO_NEARBY_CAM", 0);
				}
				// The adapter is rebuilt on every load. onPostExecute runs on the main thread
				// after onCreateView has returned, so listItemHeight is already converted to
				// pixels by then.
				adapter = new TrafficCameraAdapter(context,
						TrafficCameraListFragment.this, myConcierge, database,
						cameras, listItemHeight);
				listView.setAdapter(adapter);
				if (!myConcierge) {
					if (nearby) {
						MapInfo.getMyMapInfo().setNearby("true");
						if (switchToList) {
							MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA_LIST;
							navigator
									.putValue("trafficCameraListFragment", null);
							switchToList = false;
						}
					} else {
                       MapInfo.getMyMapInfo().setNearby(expresswayName.toString());
						AnalyticsTracker.trackScreenView(getActivity(), String.format("TrafficCamera_%s_list", expresswayName));
					}
				} else {
					MapInfo.getMyMapInfo().setNearby(
							getString(R.string.traffic_camera_myconcierge));
					// Drag reordering is turned on only in myConcierge mode, the only mode where
					// myCameras is filled alongside cameras.
					listView.setDropListener(dropListener);
				}
				// The tutorial preference flag is cleared before the tutorial is shown, so it
				// plays automatically only once.
				if (myConcierge && AppPreferences.getInstance(getActivity().getApplicationContext()).isShowTutorial()) {
					AppPreferences.getInstance(getActivity().getApplicationContext()).setShowTutorial(false);					
					showTutorial();
				}
			} catch (Throwable e) {
			} finally {
				// Dismisses the progress dialog even when building the adapter throws, because
				// that exception is swallowed.
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			MapInfo.getMyMapInfo().setInfo("trafficCameraListFragment",
					null);
		}
	}

	// Without a network connection, it shows a dialog and starts no task. Otherwise it reuses
	// loadTask if a caller has already created it.
	private void loadCameras(Boolean showLoading, boolean nearby,
			Double longitude, Double latitude, Double radius) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
			return;
		}
		if (loadTask == null)
			loadTask = new LoadCamerasTask();
		loadTask.execute(showLoading, nearby, longitude, latitude, radius);
	}

	// The list and header come from the fragment's own layout. The buttons and separators come
	// from the host activity's layout, so they can be found only after the fragment is attached.
	private void bindViews() {
		selectedIds = new ArrayList<Integer>();
		listView = (DraggableListView) rootView
				.findViewById(R.id.trafficCameraListView);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		refreshButton = (ImageButton) getActivity().findViewById(
				R.id.refresh_button);
		refreshButtonSeparator = getActivity().findViewById(
				R.id.refresh_button_separator);
		lbsButtonSeparator = getActivity().findViewById(
				R.id.lbs_button_separator);
		educationButton = (ImageButton) getActivity().findViewById(
				R.id.education_button);
		educationButtonSeparator = getActivity().findViewById(
				R.id.education_button_separator);
		educationButton.setImageResource(R.drawable.education);
		headerText = (TextView) rootView
				.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		tutorialButton = (ImageButton) getActivity().findViewById(
				R.id.tutorial_button);
		tutorialSeparator = getActivity().findViewById(
				R.id.tutorial_button_separator);
		// A blank expressway name means nearby mode, so the nearby title is used. myConcierge then
		// overrides the header below.
		if (StringUtils.isBlank(expresswayName))
			headerText.setText(getResources().getString(
					R.string.traffic_camera_nearby));
		else
			headerText.setText(expresswayName);
		if (myConcierge) {
			setTutorialVisible(true);
			setRefreshVisible(true);
			setLbsVisible(false);
			headerText.setText(getResources().getString(
					R.string.traffic_camera_myconcierge));
		} else {
			setRefreshVisible(true);
			setLbsVisible(true);
		}
	}

	private void setListeners() {
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		educationButton.setOnClickListener(educationClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
	}
	 // Overlays two pictures and animates a hand and a card from the upper picture to the lower
	 // one. At 3300 ms it removes both views and swaps the two images, and at 4300 ms it hides the
	 // overlay.
	 private void showTutorial(){
			try{
				showcaseLayout = (RelativeLayout) rootView.findViewById(R.id.showcase); 
				upperPic =  (ImageView) rootView.findViewById(R.id.upper_pic);
		        lowerPic =  (ImageView) rootView.findViewById(R.id.lower_pic);
		        upperPic.setImageResource(R.drawable.edu_traffic_camera_1);
		        lowerPic.setImageResource(R.drawable.edu_traffic_camera_2);
		        showcaseLayout.setVisibility(View.VISIBLE);
		        
		        upperPic.post(new Runnable() { // post() is required since we need the dimensions of the ImageView
		            @Override
		            public void run() {
		                final View view = ((LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.traffic_camera_tutorial, null);
		                final View handy = ((LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.handy, null);
		                showcaseLayout.addView(handy);
		                showcaseLayout.addView(view);
		                ViewHelper.setAlpha(handy, 0);
		                // finalX is the horizontal center of the upper picture, and finalY is 20
		                // px below its top. For example, left 40 and width 200 give finalX = 140.
		                float finalX = upperPic.getLeft()+upperPic.getWidth()/2, finalY = upperPic.getTop()+20; // final position of handy
		                // Despite the name, topY holds the horizontal center of the lower picture
		                // and is used as handy4's x target.
		                float topY = lowerPic.getLeft()+lowerPic.getWidth()/2;
		                // These zero-duration animators place the hand 300 px right of and below
		                // its target, and place the card over the upper picture.
		                ObjectAnimator handyStart1 = ObjectAnimator.ofFloat(handy, "x",  finalX+300).setDuration(0);
		        		ObjectAnimator handyStart2 = ObjectAnimator.ofFloat(handy, "y",finalY+300).setDuration(0);
		        		ObjectAnimator viewStart1 = ObjectAnimator.ofFloat(view, "x",  upperPic.getLeft()).setDuration(0);
		        		ObjectAnimator viewStart2 = ObjectAnimator.ofFloat(view, "y",  upperPic.getTop()).setDuration(0);
		        		ObjectAnimator handy1 = ObjectAnimator.ofFloat(handy, "alpha", 0, 1).setDuration(500);
		        		ObjectAnimator handy2 = ObjectAnimator.ofFloat(handy, "x", finalX+0).setDuration(1000);
		        		ObjectAnimator handy3 = ObjectAnimator.ofFloat(handy, "y", finalY+0).setDuration(1000);
		        		handy2.setStartDelay(500);
		        		handy3.setStartDelay(500);
		        		ObjectAnimator view1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f).setDuration(100);
		        		ObjectAnimator view2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f).setDuration(100);
		        		view1.setStartDelay(2100);
		        		view2.setStartDelay(2100);
		        		ObjectAnimator handy4 = ObjectAnimator.ofFloat(handy, "x", topY).setDuration(1000);
		        		ObjectAnimator handy5 = ObjectAnimator.ofFloat(handy, "y", lowerPic.getTop()+lowerPic.getHeight()/2-upperPic.getHeight()/2).setDuration(1000);
		        		handy4.setStartDelay(2300);
		        		handy5.setStartDelay(2300);ObjectAnimator view4 = ObjectAnimator.ofFloat(view, "x", lowerPic.getLeft()+lowerPic.getWidth()/2-upperPic.getWidth()/2).setDuration(1000);
		        		ObjectAnimator view5 = ObjectAnimator.ofFloat(view, "y", lowerPic.getTop()+lowerPic.getHeight()/2-upperPic.getHeight()/2).setDuration(1000);
		        		view4.setStartDelay(2300);
		        		view5.setStartDelay(2300);
		        		
		        		AnimatorSet animatorSet = new AnimatorSet();
		        		// Each with and before call here is relative to handyStart1, whose
		        		// duration is 0, so all the animators start together and the start delays
		        		// set the timing. The hand fades in over 0 to 500 ms and moves from 500 to
		        		// 1500 ms. The card shrinks to 0.8 from 2100 to 2200 ms, and both move to
		        		// the lower picture from 2300 to 3300 ms.
		        		animatorSet.play(handyStart1).with(handyStart2).with(viewStart1).with(viewStart2).before(handy1).before(handy2).with(handy3).before(view1).with(view2).before(view4).with(view5).with(handy4).with(handy5);
		        		// The 3300 ms delay matches the end of the last move, which is its 2300 ms
		        		// delay plus its 1000 ms duration.
		        		new Handler().postDelayed(new Runnable() {
		        			  @Override
		        			  public void run() {
		        					showcaseLayout.removeView(handy);	
		        					showcaseLayout.removeView(view);	
		        					upperPic.setImageResource(R.drawable.edu_traffic_camera_2);
		        					lowerPic.setImageResource(R.drawable.edu_traffic_camera_1);
		        			  }
		        			}, 3300);
		        		new Handler().postDelayed(new Runnable() {
		        			  @Override
		        			  public void run() {
		        				  showcaseLayout.setVisibility(View.GONE);
		        			  }
		        			}, 4300);
		        		animatorSet.start();
		            }
		        });
			}catch(Throwable e){
				
			}
	  }
	View.OnClickListener tutorialClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!tutorialShown) {
				showTutorial();
			}
		}
	};
	// Switches nearby mode on or off. Switching on needs location permission and prepareLocation
	// to succeed. The load itself then starts in onLocationChanged, which reuses the loadTask
	// created here and bound to the progress dialog.
	View.OnClickListener lbsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			try {
				loadTask = new LoadCamerasTask();
				if (TransportUtils.isNetworkConnected(v.getContext())) {
					if (!nearby) {
						if(TransportUtils.checkLocationPermission(getActivity())){
							if (!prepareLocation(getActivity())) {
								return;
							}
							TransportUtils.showCancellableProgress(
									context,
									"",
									context.getResources()
											.getString(R.string.Loading),
									loadTask);
							// Saves the current header so it can be restored when nearby mode is
							// turned off.
							savedHeader = expresswayName;
							MapInfo.getMyMapInfo().setNearby("true");
							headerText.setText(getResources().getString(
									R.string.traffic_camera_nearby));	
							requestLocation(true);
							MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA;
						}else{
							Toast.makeText(getActivity(), "Please enable location permission to view near by traffic cameras", Toast.LENGTH_SHORT).show();
						}
					} else {
						nearby = false;
						MapInfo.getMyMapInfo().setNearby("false");
						lbsButton.setImageResource(R.drawable.lbs);
						// A fragment opened without an expressway and outside myConcierge has no
						// list to return to, so control goes back to the container's traffic
						// camera fragment.
						if (expresswayName == null && !myConcierge) {
							MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA;
							navigator.putValue("trafficCameraFragment",
									null);
						} else {
							loadCameras(true, false, null, null, null);
							headerText.setText(savedHeader);
						}
					}
				} else {
					TransportUtils.showToastText(context, "A_NO_INET_MSG", 0);
				}
			} catch (Throwable e) {
			}
		}
	};
	// Same logic as refresh(). In nearby mode it asks for a new fix instead of reusing the last
	// coordinates.
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!nearby) {
					loadTask = new LoadCamerasTask();
					loadCameras(true, false, null, null, null);
				} else {
					if (!prepareLocation(context)) {
						return;
					}
					loadTask = new LoadCamerasTask();
					TransportUtils.showCancellableProgress(
							context,
							"",
							context.getResources()
									.getString(R.string.Loading),
							loadTask);
					requestLocation(true);
				}
			} catch (Throwable e) {
			}
		}
	};

	// Moves the same index in both lists so they stay aligned. For example, moving from 0 to 2 in
	// [A,B,C] removes A to give [B,C], then inserts it at 2 to give [B,C,A].
	private DraggableListView.DropListener dropListener = new DraggableListView.DropListener() {
		@Override
		public void onDrop(int from, int to) {
			if (from != to) {
				TrafficCamera item = cameras.get(from);
				cameras.remove(from);
				cameras.add(to, item);

				MyTrafficCamera carpark = myCameras.get(from);
				myCameras.remove(from);
				myCameras.add(to, carpark);

				adapter.updateCameras(cameras, myCameras);
				listView.setAdapter(adapter);
			}
		}
	};

	// Called from onActivityResult when the details screen returns RESULT_OK.
	public void refresh() {
		try {
			if (!nearby) {
				loadTask = new LoadCamerasTask();
				loadCameras(true, false, null, null, null);
			} else {
				if (!prepareLocation(context)) {
					return;
				}
				loadTask = new LoadCamerasTask();
				TransportUtils.showCancellableProgress(
						context,
						"",
						context.getResources()
								.getString(R.string.Loading),
						loadTask);
				requestLocation(true);
			}
		} catch (Throwable e) {
		}
	}

	// The menu has a single item, so id is ignored. The action depends on the mode: in myConcierge
	// it deletes the camera at selectedPosition, otherwise it saves it together with the current
	// screen index.
	ActionMenu.ActionMenuListener actionMenuListener = new ActionMenu.ActionMenuListener() {
		@Override
		public void onItemSelected(ActionMenu actionMenu, int id) {

			new AsyncTask<TrafficCamera, Object, Object>() {
				@Override
				protected Object doInBackground(TrafficCamera... params) {
					// The Boolean returned here becomes the Object result that onPostExecute casts
					// back.
					Boolean succeeded = false;
					try {
						List<MyTrafficCamera> mtLists = new ArrayList<MyTrafficCamera>();
						MyTrafficCamera mtLot = new MyTrafficCamera();
						mtLot.setTrafficcameraid(cameras.get(selectedPosition)
								.getCameraId());
						mtLot.setScreenIndex(preferences.getScreenIndex());
						mtLists.add(mtLot);
						if (myConcierge) {
							// Delete
							DbUtil.deleteMyTrafficCamera(database, mtLists);
							updated = true;
						} else {
							DbUtil.insertMyTrafficCamera(database, mtLists);
						}
						succeeded = true;
					} catch (Throwable e) {
						succeeded = false;
					}
					return succeeded;
				}

				@Override
				protected void onPostExecute(Object result) {
					try {
						if (myConcierge) {
							if ((Boolean) result) {
								// If the last saved camera was deleted, control passes to the
								// concierge fragment. Otherwise the row is removed locally from
								// both lists at selectedPosition, which keeps them aligned without
								// a reload.
								if (DbUtil.viewMyTrafficCameraeCount(database) == 0) {
									navigator.putValue(
											"trafficCameraConciergeFragment",
											null);
									setTutorialVisible(false);
								} else {
									if (!updated)
										TransportUtils.showToastText(context,
												"I_MYCON_UPD", 0);
									myCameras.remove(selectedPosition);
									cameras.remove(selectedPosition);
									adapter.setCameras(cameras);
								}
							} else {
								TransportUtils.showToastText(context,
										"A_MYCON_UPDATE_FAIL", 0);
							}
						} else {
							if ((Boolean) result) {
								TransportUtils.showToastText(context,
										"I_MYCON_UPD", 0);
							} else {
								TransportUtils.showToastText(context,
										"A_MYCON_UPDATE_FAIL", 0);
							}
						}
					} catch (Throwable e) {
					}
				}
			}.execute();
		}

	};

	// Records the row before opening the menu, because the menu's task reads selectedPosition.
	public void showItemMenu(int position, View view) {
		selectedPosition = position;
		actionBar.show(view);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				selectedPosition = position;
					actionBar.show(view);
			} catch (Throwable e) {
			}
		}
	};

	View.OnClickListener educationClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				setTutorialVisible(false);
				navigator.putValue("trafficCameraConciergeFragment",
						"true");
				educationButton
						.setImageResource(R.drawable.education_clicked);

			} catch (Throwable e) {
			}
		}
	};

	// The header follows the mode: the concierge title, then the expressway name, then the nearby
	// title. Request code 0 ties the result to onActivityResult, which refreshes the list on
	// RESULT_OK.
	public void openImageDetails(TrafficCamera bean) {
		final Intent intent = new Intent(getActivity(),
				ImageDetailsActivity.class);
		MTCTrafficImageCache.getMTCImageCache(context).get(bean.getImageUrl());
		if (myConcierge) {
			intent.putExtra(ImageDetailsActivity.EXTRA_HEADER, getResources()
					.getString(R.string.traffic_camera_myconcierge));
		} else if (expresswayName != null) {
			intent.putExtra(ImageDetailsActivity.EXTRA_HEADER, expresswayName);
		} else {
			intent.putExtra(ImageDetailsActivity.EXTRA_HEADER, getResources()
					.getString(R.string.traffic_camera_nearby));
		}
		intent.putExtra(ImageDetailsActivity.EXTRA_CAMERA, (Parcelable) bean);
		startActivityForResult(intent, 0);
	}

	// The education button and its separator are hidden in both branches. Only the tutorial
	// button's visibility follows the argument.
	public void setTutorialVisible(boolean show) {
		if (show) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		}
	}

	// Returns true only when the network is connected and location is enabled. On KitKat and
	// later, the high-accuracy check must also pass. Otherwise it shows the matching dialog and
	// returns false. With no network it returns false without showing any dialog.
	public boolean prepareLocation(Context context) {
		boolean response = false;
		if (Utils.isNetworkConnected(context)) {
			if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(context)) {
				LocationHelper.showLbsDialog(context);
			} else if (Utils.hasKitKat
					&& LocationHelper.isLocationEnabled(context)
					&& (!Utils.isLocationEnabled(context) || !Utils
							.isHighAccuracyMode(context))) {
				LocationHelper.dismissLbsDialog();
				LocationHelper.showSettingsDialog(context);
				switchToList = true;
			} else if (!LocationHelper.isLocationEnabled(context)) {
				LocationHelper.showLbsDialog(context);
			} else {
				LocationHelper.dismissLbsDialog();
				LocationHelper.dismissSettingsDialog();
				response = true;
			}
		}
		return response;
	}

	// The fused provider is preferred: a single update is delivered to this fragment on the main
	// looper. Without it, LocationService delivers to locationCallback, and showInfo chooses
	// between startUpdatesMode and startUpdates.
	private void requestLocation(boolean showInfo) {
		LocationHelper.getLastKnownLocationFinder(getActivity())
				.getLastBestLocation(LocationHelper.getCriteria(),
						AppConstants.maxDistance, 10000L);
		if (LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				fusedLocator = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
				fusedLocator.requestSingleUpdate(
						"fused", this,
						Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
			}
		} else {
			if (showInfo)
				locationUpdater = LocationService.startUpdatesMode(
						getActivity(), locationCallback, true);
			else
				locationUpdater = LocationService.startUpdates(getActivity(),
						locationCallback);
		}
	}

	// Adds one item: delete in myConcierge mode, add otherwise. actionMenuListener handles both.
	private void setupActionBar() {
		actionBar = new ActionBarMenu(context);
		if (myConcierge) {
			actionBar.addItem(new TintedResourceAdapter(context,
					android.R.drawable.ic_delete, R.string.actionBar_delete));
		} else {
			actionBar.addItem(new TintedResourceAdapter(context,
					R.drawable.gd_action_bar_add, R.string.gd_add));
		}
		actionBar.setListener(actionMenuListener);
	}

	public void setLbsVisible(boolean show) {
		if (show) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	public void setRefreshVisible(boolean show) {
		if (show) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshButtonSeparator.setVisibility(View.GONE);
		}
	}

	public void setEducationVisible(boolean show) {
		if (show) {
			educationButton.setVisibility(View.VISIBLE);
			educationButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK)
			refresh();
	}

	// The host must implement ItemActionCallback. navigator is how this fragment tells the
	// container to switch fragments or modes.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			navigator = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_traffic_camera_list,
				container, false);
		// context and locationCallback are set before bindViews and before any location request,
		// because both use them.
		context = inflater.getContext();
		locationCallback = this;
		preferences = AppPreferences.getInstance(context);
		bindViews();
		setupActionBar();
		try {
			MTCTrafficImageCache.getMTCImageCache(context).flush(false);
		} catch (Throwable e) {
		}
		// No expressway and no myConcierge means nearby mode. If location permission or settings
		// are missing, it falls back to the container's traffic camera fragment.
		if (expresswayName == null && !myConcierge) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				NetworkUtils.showNoNetworkDialog(context);
			} else {
				if(TransportUtils.checkLocationPermission(getActivity())){
					if (!prepareLocation(getActivity())) {
						nearby = false;
						MapInfo.getMyMapInfo().setNearby("false");
						lbsButton.setImageResource(R.drawable.lbs);
						MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA;
						navigator.putValue("trafficCameraFragment", null);
					} else {
						TransportUtils.showCancellableProgress(
								context,
								"",
								context.getResources()
										.getString(R.string.Loading),
								loadTask);
						requestLocation(false);
					}
				}else{
					TransportUtils.showCancellableProgress(
							context,
							"",
							context.getResources()
									.getString(R.string.Loading),
							loadTask);
					nearby = false;
					MapInfo.getMyMapInfo().setNearby("false");
					lbsButton.setImageResource(R.drawable.lbs);
					MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA;
					navigator.putValue("trafficCameraFragment", null);					
				}

			}
		} else {
			loadCameras(false, false, null, null, null);
		}
		// determine device screen size to preset list item height
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Large screens use 310 dp and other screens use 260 dp. The conversion below multiplies
		// by the density and adds 0.5 to round. For example, 260 dp at density 1.5 gives 390.5,
		// which becomes 390 px.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			listItemHeight = 310;
		} else
			listItemHeight = 260;
		// convert dp to real pixels
		listItemHeight = (int) (listItemHeight * context.getResources()
				.getDisplayMetrics().density + 0.5f);
		return rootView;
	}

	// The location sources are stopped first so no fix reaches views that are about to be cleared.
	// The shared activity buttons are then reset to their defaults, because they outlive this
	// fragment.
	@Override
	public void onDestroyView() {
		LocationHelper.getLastKnownLocationFinder(getActivity()).cancel();
		if (locationUpdater != null) {
			locationUpdater.stop();
			locationUpdater = null;
		}
		if (fusedLocator != null) {
			fusedLocator.removeUpdates(locationCallback);
			fusedLocator = null;
		}
		locationCallback = null;
		super.onDestroyView();
		try {
			lbsButton.setImageResource(R.drawable.lbs);
			setTutorialVisible(false);
			setEducationVisible(false);
			setRefreshVisible(true);
			setLbsVisible(true);
			loadTask = null;
			listView.reset();
			listView.setAdapter(null);
			listView = null;
			lbsButton = null;
			lbsButtonSeparator = null;
			refreshButtonSeparator = null;
			headerText = null;
			adapter = null;
			cameraArray = null;
			refreshButton = null;
			actionBar = null;
			try {
				MTCTrafficImageCache.getMTCImageCache(context).flush(true);
			} catch (Throwable e) {
			}
			TransportUtils.recycleView(rootView);
		} catch (Throwable e) {
		}
	}

	// Records the nearby flag and resets the camera mode whether the fragment is being hidden or
	// shown.
	@Override
	public void onHiddenChanged(boolean hidden) {
		MapInfo.getMyMapInfo().setNearbyTag(nearby);
		MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA;
	}

	// Stops every location source so that one request leads to one load. It uses the last known
	// location instead when that one is better, then loads cameras within a radius of 10.
	@Override
	public void onLocationChanged(Location location) {
		try {
			LocationHelper.getLastKnownLocationFinder(getActivity()).cancel();
			if (locationUpdater != null)
				locationUpdater.stop();
			if (fusedLocator != null)
				fusedLocator.removeUpdates(locationCallback);
			lbsButton.setImageResource(R.drawable.lbs_activated);
			nearby = true;
			Location bestLocation = TransportUtils
					.getLastKnownLocation(getActivity());
			if (!TransportUtils.isBetterLocation(location, bestLocation))
				location = bestLocation;
			loadCameras(false, true, Double.valueOf(location.getLongitude()),
					Double.valueOf(location.getLatitude()), Double.valueOf(10));
		} catch (Throwable e) {
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	// The buttons are shared with other fragments of the host, so the listeners are attached again
	// on every resume. myConcierge then hides refresh and the location button, overriding what
	// bindViews set.
	@Override
	public void onResume() {
		super.onResume();
		setListeners();
		refreshButton.setOnClickListener(refreshClickListener);
		lbsButton.setOnClickListener(lbsClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
		lbsButton.setVisibility(View.VISIBLE);
		lbsButtonSeparator.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButtonSeparator.setVisibility(View.VISIBLE);
		tutorialButton.setVisibility(View.GONE);
		tutorialSeparator.setVisibility(View.GONE);
		if (myConcierge) {
			setRefreshVisible(false);
			setLbsVisible(false);
			setTutorialVisible(true);
		}
	}

	// When the last row becomes visible, the adapter is paused and that end position is recorded.
	// For example, first 5 plus 4 visible gives 9, which equals a total of 9.
	@Override
	public void onScroll(AbsListView view, int firstVisible,
			int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case R.id.trafficCameraListView:
			int last = firstVisible + visibleItemCount;
			if (last != 0 && last == totalItemCount) {
				adapter.setPaused(true);
				if (lastVisibleEnd != last) {
					lastVisibleEnd = last;
				}
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Drops the database and menu listener references held by this fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		database = null;
		actionMenuListener = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigator = null;
	}
}
