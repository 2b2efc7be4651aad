/*
 * Shows a list of car parks in one of three modes and keeps the shared MapInfo singleton in step
 * with what the list holds. The modes are the saved concierge entries, all car parks, or those
 * near a location fix. Each load runs in a LoadCarParksTask: it fetches from TransportApiClient in
 * the background, fills carParks and carParkArray, and rebuilds the ItemAdapter on the UI thread.
 * Nearby loads run in two steps: requestLocation asks for a fix, and onLocationChanged then
 * executes the task that the caller had already stored in loadTask and tied to the progress
 * dialog. A long press picks a row and opens the action menu, whose single item removes it from or
 * adds it to the concierge table. The refresh, location and tutorial buttons belong to the host
 * activity, so their listeners are bound and released around resume, stop and hidden changes.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.github.espiandev.showcaseview.anim.AnimationUtils.AnimationEndListener;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.MyParkingGuide;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.listitem.CarParkItem;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu.ActionMenuListener;
import sg.gov.lanvanix.mytransport.webservice.ParkingGuideCarPark2_7;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * A fragment for the parking-guide list; its location callbacks come from LocationUpdateListener
 * and run the second step of a nearby load.
 */
@SuppressLint("ValidFragment")
public class ParkingGuideFragment extends Fragment implements LocationUpdateListener {

	/**
	 * The only view taken from this fragment's own layout; the buttons below are looked up in the
	 * activity.
	 */
	private ListView parkingGuideList;

	/**
	 * The util LocationHelper instance used for fused single updates; the imported LocationHelper
	 * is a separate class used only through static calls.
	 */
	private sg.gov.lanvanix.mytransport.util.LocationHelper locationHelper;

	private ImageButton tutorialButton;

	private View tutorialButtonSeparator;

	private ImageButton refreshButton;

	private View refreshButtonSeparator;

	private ImageButton lbsButton;

	private View lbsButtonSeparator;

	private ImageButton educationButton;

	private View educationButtonSeparator;

	private View refreshButtonSeparatorTwo;

	private View rootView;

	/**
	 * Holds the array the service last returned, or a one-element array after a row is tapped; it
	 * is what gets published to MapInfo.
	 */
	private ParkingGuideCarPark2_7 carParkArray[];

	private TransportApiClient webService;

	private ActionMenu actionBarView;

	private ItemAdapter adapter;

	/**
	 * Backs the adapter in the same order, so a list position indexes both carParks and the
	 * adapter's items.
	 */
	private List<ParkingGuideCarPark2_7> carParks;

	ItemActionCallback navigationListener;

	private Context context;

	/**
	 * True when the list shows saved concierge entries and the action menu deletes; false when it
	 * shows all or nearby car parks and the menu adds.
	 */
	private boolean conciergeMode = false;

	private DatabaseHelper conciergeDb;

	/**
	 * Set once a location fix has started a nearby load and cleared when nearby is switched off;
	 * it decides what the refresh and location buttons do.
	 */
	private boolean nearbyActive = false;

	/**
	 * The mode requested for the most recent load, also mirrored into MapInfo's nearby tag when
	 * visibility changes.
	 */
	private boolean nearbyEnabled = true;

	/**
	 * Becomes true after the first concierge deletion, so later deletions skip the update toast.
	 */
	private boolean conciergeChanged = false;

	/**
	 * Set while the tutorial runs, which stops the tutorial button from starting a second one.
	 */
	private boolean showcaseShowing = false;

	/**
	 * Set by a long press so that the click which may follow it does not open the detail screen.
	 */
	private boolean longPressed = false;

	/**
	 * Handle from LocationService when the fused provider is not used; it is stopped on a fix, on
	 * cancel and on view teardown.
	 */
	private LocationService locationRequest;

	/**
	 * Points to this fragment after onCreateView and is nulled in onDestroyView; the location
	 * button ignores clicks while it is null.
	 */
	private LocationUpdateListener locationListener;

	/**
	 * An AsyncTask runs only once, so each load needs a new instance, except where runCarParkLoad
	 * reuses the one a caller has just made.
	 */
	private AsyncTask<Object, ?, ?> loadTask;

	/**
	 * Tag and arguments of the detail screen last requested through navigationListener.
	 */
	private String pendingFragmentTag;

	private Object[] pendingFragmentArgs;

	public ParkingGuideFragment() {
	}

	/**
	 * Values passed here are not kept if the system recreates the fragment through the no-arg
	 * constructor; onCreateView rebuilds only webService and conciergeDb.
	 */
	public ParkingGuideFragment(Object nearbyEnabled,
			DatabaseHelper conciergeDb, TransportApiClient webService,
			boolean conciergeMode) {

		// A null argument keeps the default of true; a non-Boolean value fails the cast.
		if (nearbyEnabled != null)
			this.nearbyEnabled = (Boolean) nearbyEnabled;
		this.conciergeDb = conciergeDb;
		this.webService = webService;
		this.conciergeMode = conciergeMode;
	}

	/**
	 * Must run after rootView is inflated and while attached, because all the buttons except the
	 * list come from the activity's layout.
	 */
	private void initViews() {

		parkingGuideList = (ListView) rootView.findViewById(R.id.parking_guide_list);

		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);

		refreshButtonSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);

		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);

		lbsButtonSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

		educationButton = (ImageButton) getActivity().findViewById(R.id.education_button);

		educationButtonSeparator = (View) getActivity().findViewById(R.id.education_button_separator);

		educationButton.setImageResource(R.drawable.education);

		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);

		tutorialButtonSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);

		refreshButtonSeparatorTwo = (View) getActivity().findViewById(R.id.refresh_button_separator);

		this.setTutorialButtonsVisible(true);

		this.setLbsButtonVisible(false);

	}

	/**
	 * With no network only the dialog shows and nearbyEnabled stays as it was. With showProgress
	 * false no new task is made: the instance already in loadTask runs, as set up by the location
	 * flow that showed progress for it.
	 */
	private void runCarParkLoad(Boolean refreshAdapter, boolean nearbyEnabled,
			Double longitude, Double latitude, Double radius, boolean showProgress) {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			this.nearbyEnabled = nearbyEnabled;
			// Only a new task can show its own progress dialog, which doInBackground posts to the
			// UI thread when argument 5 is true.
			if (showProgress)
				loadTask = new LoadCarParksTask();
			// Argument order is fixed by doInBackground: refreshAdapter, nearby flag, longitude,
			// latitude, radius, showProgress.
			loadTask.execute(refreshAdapter, nearbyEnabled, longitude, latitude, radius, showProgress);
		}
	}

	/**
	 * Answers the "PERMISSION_EVENT" local broadcast. A grant with location ready starts a nearby
	 * load; any other outcome falls back to the full list.
	 */
	private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isGranted = intent.getBooleanExtra("PERMISSION_EVENT_RESULT", false);
			if (isGranted) {
				// Same path as onCreateView: the progress dialog is tied to the new task before
				// the fix is requested, so cancelling it cancels the pending load.
				if (ensureLocationReady(getActivity())) {
					loadTask = new LoadCarParksTask();
					TransportUtils.showCancellableProgress(ParkingGuideFragment.this.context, "", ParkingGuideFragment.this.context.getResources().getString(R.string.Loading), loadTask);
					requestLocation(false);
				} else {
					// Location is granted but not ready, so the full list is loaded instead of
					// waiting for a fix.
					nearbyEnabled = false;
					runCarParkLoad(false, nearbyEnabled, null, null, null, true);
				}
			} else {
				nearbyEnabled = false;
				runCarParkLoad(false, nearbyEnabled, null, null, null, true);
				Toast.makeText(getActivity(), "Please grant location permission to get nearest parking", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Returns true only in the last branch, when location is on and, from KitKat up, also passes
	 * the Utils enabled and high-accuracy checks; each other branch shows a dialog and returns
	 * false.
	 */
	private boolean ensureLocationReady(Context context) {
		boolean ret = false;
		if (Utils.hasKitKat && !LocationHelper.isLocationEnabled(context)) {
			// Location services are off: bring up dialog
			LocationHelper.showLbsDialog(context);
		} else if (Utils.hasKitKat && LocationHelper.isLocationEnabled(context) && (!Utils.isLocationEnabled(context) || !Utils.isHighAccuracyMode(context))) {
			// Location is on but not enabled per Utils or not in high-accuracy mode, so the
			// location dialog is swapped for the settings dialog.
			LocationHelper.dismissLbsDialog();
			LocationHelper.showSettingsDialog(context);
		} else if (!LocationHelper.isLocationEnabled(context)) {
			// Reached only before KitKat, where the accuracy mode is not checked.
			LocationHelper.showLbsDialog(context);
		} else {
			// Both dialogs are dismissed, since either may still be showing from an earlier call.
			LocationHelper.dismissLbsDialog();
			LocationHelper.dismissSettingsDialog();
			ret = true;
		}

		return ret;
	}

	/**
	 * Inner class, so it reads and writes the fragment's fields; carParks and carParkArray are set
	 * on the worker thread and read in onPostExecute.
	 */
	class LoadCarParksTask extends
			AsyncTask<Object, Object, Object> {

		/**
		 * Filled from the execute arguments and read again in onPostExecute to choose the toast
		 * and the MapInfo nearby values.
		 */
		Boolean nearbySearch = false;
		Boolean refreshAdapter = false;

		Double longitude;
		Double latitude;
		Double radius;
		Boolean showProgress = false;

		@Override
		protected Object doInBackground(Object... requests) {
			try {
				// The arguments are parsed through toString, so Boolean or Double values and their
				// string forms both work; the coordinates are parsed only for nearby searches.
				refreshAdapter = new Boolean(requests[0].toString());
				nearbySearch = new Boolean(requests[1].toString());
				showProgress = new Boolean(requests[5].toString());

				// Progress dialog has to be shown from the UI thread
				getActivity().runOnUiThread((new Runnable() {
					@Override
					public void run() {
						if (showProgress)
							TransportUtils.showCancellableProgress(
									ParkingGuideFragment.this.context,
									"", ParkingGuideFragment.this.context
											.getResources()
											.getString(R.string.Loading),
									loadTask);
					}
				}));

				// Concierge mode, nearby or not, uses the concierge analytics screen name.
				if (conciergeMode) {
					AnalyticsTracker.trackScreenView(getActivity(), "ParkingGuide_myconcierge_list");
					if (nearbySearch) {
						longitude = new Double(requests[2].toString());
						latitude = new Double(requests[3].toString());
						radius = new Double(requests[4].toString());

						// A null result leaves carParks empty rather than null.
						carParkArray = webService.getParkingGuideCarParksNearby2_7(longitude, latitude, radius);
						carParks = new ArrayList<ParkingGuideCarPark2_7>();
						if(carParkArray != null) {
							for (ParkingGuideCarPark2_7 cpApiCall : carParkArray) {
								carParks.add(cpApiCall);
							}
						}
						MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", carParkArray);
					} else {

						// Saved concierge entries come from the local database and are fetched
						// from the service by id.
						List<MyParkingGuide> myGuides = DbUtil
								.viewMyParkingGuide(conciergeDb);

						if (myGuides != null && myGuides.size() > 0) {
							carParks = new ArrayList<ParkingGuideCarPark2_7>();
							int carparkIDSize = myGuides.size();

							// Joins the ids with commas and no trailing one: ids 12, 7 and 30 give
							// "12,7,30".
							String guideIds = "";
							for (int i = 0; i < carparkIDSize; i++) {
								MyParkingGuide myConciergeGuide = myGuides.get(i);
								if (i == carparkIDSize - 1)
									guideIds = guideIds + myConciergeGuide.getCarparkid().toString();
								else
									guideIds = guideIds + myConciergeGuide.getCarparkid().toString() + ",";
							}
							carParkArray = webService.getParkingGuideCarParksByIds2_7(guideIds);
							if(carParkArray != null) {
								for (ParkingGuideCarPark2_7 cpApiCall : carParkArray) {
									carParks.add(cpApiCall);
								}
							}
							// When no entries are saved, carParks keeps its previous value and
							// MapInfo stays cleared from onPreExecute.
							MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", carParkArray, getResources().getString(R.string.parkingguide_carpark_myconcierge));
						}
					}
				} else {
					// The all-car-parks branches always publish to MapInfo with the all-car-parks
					// label, after the branch below.
					if (nearbySearch) {
						AnalyticsTracker.trackScreenView(getActivity(), "ParkingGuide_all_carpark_nearby");
						longitude = new Double(requests[2].toString());
						latitude = new Double(requests[3].toString());
						radius = new Double(requests[4].toString());
						showProgress = new Boolean(requests[5].toString());

						carParkArray = webService.getParkingGuideCarParksNearby2_7(longitude, latitude, radius);
						carParks = new ArrayList<ParkingGuideCarPark2_7>();
						if(carParkArray != null) {
							for (ParkingGuideCarPark2_7 cpApiCall : carParkArray) {
								carParks.add(cpApiCall);
							}
						}
					} else {
						AnalyticsTracker.trackScreenView(getActivity(), "ParkingGuide_all_carpark_list");
						showProgress = new Boolean(requests[5].toString());

						// The full list needs no coordinates, and a null result again gives an
						// empty list.
						carParkArray = webService.getParkingGuideCarParks2_7();
						carParks = new ArrayList<ParkingGuideCarPark2_7>();
						if(carParkArray != null) {
							for (ParkingGuideCarPark2_7 cpApiCall : carParkArray) {
								carParks.add(cpApiCall);
							}
						}
					}
					MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", carParkArray, getString(R.string.parkingguide_carpark_all));
				}
			} catch (Throwable t) {
				// Any failure, including a null webService or a detached fragment, cancels the
				// task, so onCancelled runs instead of onPostExecute.
				this.cancel(true);
			}
			return null;
		}

		/**
		 * Shows the general error and undoes the progress and location requests, so a cancelled
		 * nearby load leaves no listener registered.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			try {
				// Runs also when the user cancels the progress dialog, so that case shows the same
				// message.
				TransportUtils.showToastText(context, "I_GEN_ERR" , Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
				if (locationRequest != null) {
					locationRequest.stop();
					locationRequest = null;
				}
				if (locationHelper != null) {
					locationHelper.removeUpdates(locationListener);
					locationHelper = null;
				}
			} catch (Throwable ignored) { }
		}

		/**
		 * Runs on the UI thread and always replaces the adapter, even for an empty result.
		 */
		@Override
		protected void onPostExecute(Object result) {
			try {
				if (nearbySearch) {
					// A single entry whose id is null is treated as no nearby results.
					if (carParks == null
							|| (carParks.size() == 1 && (((ParkingGuideCarPark2_7) carParks.get(0))
							.getCarParkId() == null || ((ParkingGuideCarPark2_7) carParks.get(0))
							.getCarParkId() == null))) {
						carParks = new ArrayList<ParkingGuideCarPark2_7>();
					}
					// A nearby search with nothing found still shows an empty list, plus the
					// toast.
					if (carParks == null || carParks.size() == 0) {
						TransportUtils.showToastText(context, "A_NO_NEARBY_PGS",Toast.LENGTH_SHORT);
					}
				} else if (!conciergeMode && carParks == null) {
					// If All list and service fails
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}

				// A null carParks reaching this loop ends in the empty catch, so the old adapter
				// stays; the finally still dismisses progress.
				List<Item> items = new ArrayList<Item>();
				for (ParkingGuideCarPark2_7 cpApiCall : carParks) {
					items.add(new CarParkItem(cpApiCall));
				}
				// Adapter items are built in carParks order, which keeps positions aligned for
				// clicks and deletions.
				adapter = new ItemAdapter(context, items);
				parkingGuideList.setAdapter(adapter);

				// The adapter was just set, so this only matters when the caller asked for a
				// refresh.
				if (refreshAdapter)
					adapter.notifyDataSetChanged();

				// Records whether the shown list is a nearby one, for the map screen reading
				// MapInfo.
				if (nearbySearch) {
					MapInfo.getMyMapInfo().setNearby("true");
					MapInfo.getMyMapInfo().setNearbyTag(true);
				} else {
					MapInfo.getMyMapInfo().setNearby("false");
					MapInfo.getMyMapInfo().setNearbyTag(false);
				}
			} catch (Throwable t) {
			} finally {
				TransportUtils.dismissProgress();
			}

			// The concierge tutorial runs automatically once: the pending flag is cleared before
			// starting it, so later loads do not repeat it.
			if (conciergeMode
					&& AppPreferences.getInstance(
							getActivity().getApplicationContext())
							.isShowcasePending()) {
				AppPreferences
						.getInstance(getActivity().getApplicationContext())
						.setShowcasePending(false);
				new ShowcaseDelayTask()
						.execute(new Void[0]);
			}

		}

		/**
		 * Clears MapInfo first, so the map has nothing stale while a load runs.
		 */
		@Override
		protected void onPreExecute() {
			// In concierge mode the location button is hidden before results arrive.
			MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", null);
			if (conciergeMode)
				setLbsButtonVisible(false);

		}

	}

	/**
	 * Delays the tutorial so the list rows exist before the showcase targets them.
	 */
	class ShowcaseDelayTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			return runDelay(args);
		}

		protected Void runDelay(Void... args) {
			try {
				// 200 ms delay on the worker thread; an interrupt just ends it early.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the delay, so a quick second tap on the tutorial button
			// is ignored.
			showcaseShowing = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			onDelayFinished(result);
		}

		protected void onDelayFinished(Void result) {
			super.onPostExecute(result);
			// Back navigation is blocked until the tutorial finishes or fails, where it is turned
			// on again.
			MTCContainerActivity.backEnabled = false;

			showTutorial();
		}

	}

	/**
	 * Acts on selectedIndex from the last long press, not on the position passed in, because the
	 * menu holds a single item.
	 */
	ActionMenuListener actionBarListener = new ActionMenuListener() {

		@Override
		public void onItemSelected(ActionMenu menu, final int position) {

			// Read before the background work sets conciergeChanged, so only the first deletion
			// shows the update toast.
			final boolean changedBefore = conciergeChanged;
			new AsyncTask<Object, Void, Object>() {
				@Override
				protected Object doInBackground(Object... args) {
					try {
						boolean success;
						List<MyParkingGuide> myGuides;
						MyParkingGuide myGuide;
						myGuides = new ArrayList<MyParkingGuide>();
						myGuide = new MyParkingGuide();
						// A one-element list with just the car park id is enough for both the
						// insert and delete helpers.
						myGuide.setCarparkid(carParks.get(selectedIndex)
								.getCarParkId());
						myGuides.add(myGuide);
						// Concierge mode removes the entry; the all or nearby lists add it to the
						// concierge table.
						if (conciergeMode) {
							DbUtil.deleteMyParkingGuide(conciergeDb, myGuides);
							conciergeChanged = true;
						} else {
							DbUtil.insertMyParkingGuide(conciergeDb, myGuides);
						}
						success = true;
						// Cleared only on success, ahead of the click that may follow the long
						// press.
						longPressed = false;
						return success;
					} catch (Throwable e) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					try {
						if (conciergeMode) {
							if ((Boolean) result) {
								// Deleting the last saved entry navigates away with a null value
								// and hides the tutorial buttons instead of showing an empty list.
								if (DbUtil.viewMyParkingGuideCount(conciergeDb) == 0) {
									navigationListener.putValue(
											"parkingGuideConciergeFragment",
											null);
									setTutorialButtonsVisible(false);

								} else {
									// Later deletions skip this toast.
									if (!changedBefore)
										TransportUtils.showToastText(context, "I_MYCON_UPD",Toast.LENGTH_SHORT);

									// carParks and the adapter are trimmed at the same index,
									// which works because both were built in the same order.
									carParks.remove(selectedIndex);
									ParkingGuideCarPark2_7[] carParks2;
									carParks2 = new ParkingGuideCarPark2_7[carParks.size()];
									int counter = 0;
									for (ParkingGuideCarPark2_7 carPark : carParks) {
										carParks2[counter++] = carPark;
									}
									MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", carParks2, getResources().getString(R.string.parkingguide_carpark_myconcierge));
									// The item is read before it is removed, so this must stay
									// after any change that could shift adapter positions.
									adapter.remove((CarParkItem) adapter.getItem(selectedIndex));
									adapter.notifyDataSetChanged();
								}
							} else {
								TransportUtils.showToastText(context, "A_MYCON_UPDATE_FAIL",Toast.LENGTH_SHORT);
							}
						} else {
							if ((Boolean) result) {
								TransportUtils.showToastText(context, "I_MYCON_UPD",Toast.LENGTH_SHORT);
							} else {
								TransportUtils.showToastText(context, "A_MYCON_UPDATE_FAIL",Toast.LENGTH_SHORT);
							}
						}
					} catch (Throwable e) {
					}

				};
			}.execute();

		}
	};

	/**
	 * Row position of the last long press, used by the action menu.
	 */
	private int selectedIndex = 0;

	/**
	 * Returns false so the press is not consumed; the longPressed flag makes the click handler
	 * skip that one following click.
	 */
	OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {

			longPressed = true;
			selectedIndex = position;

			actionBarView.show(view);

			return false;
		}
	};

	/**
	 * Opens the detail screen only for rows whose item reports itself available and only when no
	 * long press is pending.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			CarParkItem carParkItem = (CarParkItem) adapter.getItem(position);
			if (carParkItem.getAvailable()) {
				try {
					// A long press ends here by clearing the flag, so the next plain tap navigates
					// normally.
					if (!longPressed) {
						pendingFragmentTag = "parkingGuideFragmentDisplay";
						if (conciergeMode)
							pendingFragmentTag = "parkingGuideFragmentDisplayConcierge";
						// Args are the car park id and whether the list is a nearby one; concierge
						// mode picks a different detail tag.
						pendingFragmentArgs = new Object[2];
						pendingFragmentArgs[0] = carParks.get(position).getCarParkId(); // carParkId;
						pendingFragmentArgs[1] = nearbyActive; // isNearby
						navigationListener.putValue(pendingFragmentTag, pendingFragmentArgs);
						// Publishes only the tapped car park, so the map shows that one.
						carParkArray = new ParkingGuideCarPark2_7[1];
						carParkArray[0] = carParks.get(position);
						MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", carParkArray);
					} else {
						// Consumes the click that followed a long press.
						longPressed = false;
					}
				} catch (Throwable t) {
				}
			}
		}
	};

	private void bindListeners() {
		parkingGuideList.setOnItemLongClickListener(itemLongClickListener);
		parkingGuideList.setOnItemClickListener(itemClickListener);
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		educationButton.setOnClickListener(educationClickListener);

		tutorialButton.setOnClickListener(tutorialClickListener);
	}

	private void unbindListeners() {
		parkingGuideList.setOnItemLongClickListener(null);
		parkingGuideList.setOnItemClickListener(null);
		lbsButton.setOnClickListener(null);
		refreshButton.setOnClickListener(null);
		educationButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);
	}

	/**
	 * Null or empty input gives a length-0 array, so MapInfo never gets null from here.
	 */
	private ParkingGuideCarPark2_7[] toCarParkArray(
			List<ParkingGuideCarPark2_7> carParks) {

		ParkingGuideCarPark2_7[] carParksAll;
		if (carParks == null || carParks.size() == 0) {
			carParksAll = new ParkingGuideCarPark2_7[0];
		} else {
			carParksAll = new ParkingGuideCarPark2_7[carParks.size()];
			for (int i = 0; i < carParks.size(); i++) {
				carParksAll[i] = carParks.get(i);
			}
		}
		return carParksAll;
	}

	/**
	 * In nearby mode it gets a fresh fix and reloads nearby; otherwise it reloads the full list
	 * with adapter refresh.
	 */
	OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Each failure switches the fragment back to the full list rather than leaving a
				// stale nearby list.
				if (nearbyActive) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						NetworkUtils.showNoNetworkDialog(context);
					} else if (!conciergeMode && !LocationHelper.isLocationEnabled(context)) {
						// Outside concierge mode, location off drops nearby mode and reloads the
						// full list.
						LocationHelper.showLbsDialog(context);
						lbsButton.setImageResource(R.drawable.lbs);
						nearbyActive = false;
						nearbyEnabled = false;
						runCarParkLoad(true, nearbyEnabled, null, null, null, true);
					}else {
						// Progress is shown with the new task before the fix is requested;
						// onLocationChanged executes this same task.
						loadTask = new LoadCarParksTask();
						TransportUtils.showCancellableProgress(ParkingGuideFragment.this.context, "",
								context.getResources().getString(R.string.Loading), loadTask);
						requestLocation(true);
					}
				} else {
					// Not in nearby mode, so it reloads the full list with the progress dialog.
					nearbyEnabled = false;
					runCarParkLoad(true, nearbyEnabled, null, null, null, true);
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Switches nearby mode on or off.
	 */
	OnClickListener lbsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Null after the view is destroyed, which turns the button off.
				if (locationListener != null) {
					// Made for both branches: the first hands it to the progress dialog, the
					// second executes it at once through runCarParkLoad.
					loadTask = new LoadCarParksTask();
					if (TransportUtils.isNetworkConnected(v.getContext())) {
						// Turning nearby on needs location enabled, outside concierge mode, before
						// a fix is requested.
						if (!nearbyActive) {
							if (!conciergeMode && !LocationHelper.isLocationEnabled(context)) {
								LocationHelper.showLbsDialog(context);
								lbsButton.setImageResource(R.drawable.lbs);
								nearbyActive = false;
								MapInfo.getMyMapInfo().setNearbyTag(false);
							} else {
								TransportUtils.showCancellableProgress(ParkingGuideFragment.this.context, "",
										context.getResources().getString(R.string.Loading), loadTask);
								requestLocation(true);
							}
						} else {
							// Turning nearby off reloads the full list without a progress dialog.
							nearbyActive = false;
							MapInfo.getMyMapInfo().setNearbyTag(false);
							lbsButton.setImageResource(R.drawable.lbs);
							// showProgress is false, so runCarParkLoad runs the task created above
							// instead of a new one.
							runCarParkLoad(true, false, null, null, null, false);
						}
					} else {
						NetworkUtils.showNoNetworkDialog(context);
					}
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Hides the tutorial buttons and navigates to the concierge screen with the value "true".
	 */
	OnClickListener educationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				setTutorialButtonsVisible(false);
				// Navigation is handed to the host activity through the callback set in onAttach.
				navigationListener.putValue("parkingGuideConciergeFragment", "true");
				educationButton.setImageResource(R.drawable.education_clicked);
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Starts the tutorial after the usual delay unless one is already showing.
	 */
	OnClickListener tutorialClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!showcaseShowing)
					new ShowcaseDelayTask().execute(new Void[0]);
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * The fix arrives in onLocationChanged on this fragment, either from the fused single update
	 * or from LocationService through locationListener.
	 */
	private void requestLocation(boolean highAccuracy) {

		// Starts the last-location finder with the shared criteria and maximum distance;
		// onLocationChanged and onDestroyView cancel it.
		LocationHelper.getLastLocationFinder(getActivity()).getLastBestLocation(LocationHelper.
				getCriteria(), AppConstants.maxDistance, 10000);

		// With the fused provider, one update is requested on the main looper, so
		// onLocationChanged runs on the UI thread.
		if (LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				locationHelper = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(getActivity());
				// An IllegalArgumentException from this request is swallowed, so no fix arrives
				// and the progress dialog stays until it is cancelled.
				locationHelper.requestSingleUpdate("fused", ParkingGuideFragment.this,
						Looper.getMainLooper());
			} catch (IllegalArgumentException ex) {
				// Do nothing
			}
		} else {
			// Without the fused provider, highAccuracy picks the mode-based start with true;
			// otherwise the plain start is used.
			if (highAccuracy)
				locationRequest = LocationService.startUpdatesMode(getActivity(),
						locationListener, true);
			else
				locationRequest = LocationService.startUpdates(getActivity(),
						locationListener);
		}

	}

	/**
	 * Builds the long-press menu with a single item: delete in concierge mode, add otherwise.
	 */
	private void setupActionBar() {
		actionBarView = new ActionBarMenu(context);
		if (conciergeMode) {
			actionBarView
					.addItem(new TintedResourceAdapter(context, android.R.drawable.ic_delete,
							R.string.actionBar_delete));
		} else {
			actionBarView
					.addItem(new TintedResourceAdapter(context,
							R.drawable.gd_action_bar_add, R.string.gd_add));
		}
		actionBarView.setListener(actionBarListener);
	}

	/**
	 * Two showcase steps in turn: first the press-and-hold hint on the first row, then the delete
	 * hint on the action bar icon.
	 */
	private void showTutorial() {

		final LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.action_bar);
		try {

			ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
			co.noButton = true;
			// Targets the first visible row; with no rows it is null, and the resulting exception
			// lands in the catch, which restores back and tutorial state.
			final ShowcaseView showcase = ShowcaseView
					.insertShowcaseView(parkingGuideList.getChildAt(0),
							getActivity(), "", getResources().getString(
									R.string.concierge_pressandhold_remove), co);

			// The gesture is posted to the row, so it starts after the showcase has been added.
			parkingGuideList.getChildAt(0).post(new Runnable() {
				@Override
				public void run() {
					showcase.animateGesture(300, 300, 0f, 0f,
							new AnimationEndListener() {
								@Override
								public void onAnimationEnd() {
									// The action bar in rootView is shown only now, so the second
									// step has a visible target.
									LinearLayout layout = (LinearLayout) rootView
											.findViewById(R.id.action_bar);
									layout.setVisibility(View.VISIBLE);
									showcase.showOkButton();
								}
							});
				}
			});

			// Hiding the first showcase starts the second; only the second step's hide ends the
			// tutorial.
			showcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					// The second step is also built with no button; its OK button appears only
					// after its gesture animation ends.
					ShowcaseView.ConfigOptions coTwo = new ShowcaseView.ConfigOptions();
					coTwo.noButton = true;
					final ShowcaseView showcaseTwo = ShowcaseView
							.insertShowcaseView(
									rootView.findViewById(R.id.iv_action_bar),
									getActivity(), "", getResources()
											.getString(
													R.string.concierge_delete),
									coTwo);
					// Posted to the action bar layout so the animation starts after the second
					// showcase is attached.
					layout.post(new Runnable() {
						@Override
						public void run() {
							showcaseTwo.animateGesture(300, 300, 0f, 0f,
									new AnimationEndListener() {
										@Override
										public void onAnimationEnd() {
											showcaseTwo.showOkButton();
										}
									});
						}
					});

					showcaseTwo
							.setOnShowcaseEventListener(new OnShowcaseEventListener() {
								@Override
								public void onShowcaseViewShow(
										ShowcaseView showcaseView) {
								}

								@Override
								public void onShowcaseViewHide(
										ShowcaseView showcaseView) {
									// Undoes the first step's changes: hides the action bar,
									// allows back again and lets the tutorial start once more.
									layout.setVisibility(View.GONE);
									MTCContainerActivity.backEnabled = true;
									showcaseShowing = false;
								}
							});
				}
			});

		} catch (Throwable t) {
			// The same reset as a normal finish, so a failed tutorial never leaves back navigation
			// blocked.
			layout.setVisibility(View.GONE);
			MTCContainerActivity.backEnabled = true;
			showcaseShowing = false;
		}

	}

	/**
	 * The education button and its separator stay hidden in both cases; only the tutorial button
	 * changes.
	 */
	public void setTutorialButtonsVisible(boolean enabled) {
		if (enabled) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the location button and its separator together.
	 */
	public void setLbsButtonVisible(boolean enabled) {
		if (enabled) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * The host activity must implement ItemActionCallback; otherwise attaching fails with a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			navigationListener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}

	/**
	 * Recreates webService and conciergeDb when the no-arg constructor was used, then starts the
	 * first load for the mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Client for the SOAP endpoint on the app domain, used only when no client was passed to
		// the constructor.
		if (webService == null)
			webService = new TransportApiClient(AppConstants.appDomain,
					"/mtc/api/soap?wsdl", 443, 10000, 20000,
					"http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);

		rootView = inflater.inflate(R.layout.parkingguide, container, false);
		// The inflater's context serves dialogs, toasts and adapters for the whole fragment.
		context = inflater.getContext();

		if (conciergeDb == null)
			conciergeDb = DbUtil.getHelper(context);

		initViews();

		// Must be set before any location request, since LocationService and removeUpdates both
		// use this field.
		locationListener = this;

		// Registered per view and unregistered at the end of onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, new IntentFilter("PERMISSION_EVENT"));

		MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", null);

		// Concierge mode always loads the saved entries, without location.
		if (conciergeMode) {
			runCarParkLoad(false, false, null, null, null, true);
		} else {
			if (nearbyEnabled) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					NetworkUtils.showNoNetworkDialog(context);
				} else if (!conciergeMode && TransportUtils.checkLocationPermission(getActivity())) {
					// When checkLocationPermission returns false, nothing loads here; a later
					// PERMISSION_EVENT broadcast to permissionReceiver drives the load.
					if (ensureLocationReady(getActivity())) {
						loadTask = new LoadCarParksTask();
						TransportUtils.showCancellableProgress(context, "", context.getResources().getString(R.string.Loading), loadTask);
						requestLocation(false);
					} else {
						// Location is not ready, so the full list is loaded at once instead of
						// waiting.
						nearbyEnabled = false;
						runCarParkLoad(false, nearbyEnabled, null, null, null, true);
						Toast.makeText(getActivity(), "Please grant location permission to get nearest parking", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Nearby was turned off by the constructor argument, so the full list loads
				// directly.
				runCarParkLoad(false, nearbyEnabled, null, null, null, true);
			}
		}

		// Runs after the load starts; the menu is needed only when a long press happens.
		setupActionBar();

		return rootView;
	}

	/**
	 * Stops every location source and the running load before the views and data they use are
	 * released.
	 */
	@Override
	public void onDestroyView() {
		// Location updates are removed before locationListener is nulled, since removeUpdates
		// takes that listener.
		LocationHelper.getLastLocationFinder(getActivity()).cancel();

		if (locationRequest != null) {
			locationRequest.stop();
			locationRequest = null;
		}
		if (locationHelper != null) {
			locationHelper.removeUpdates(locationListener);
			locationHelper = null;
		}
		// Nulling it also makes later location-button clicks do nothing.
		locationListener = null;
		super.onDestroyView();
		this.setTutorialButtonsVisible(false);
		nearbyActive = false;
		// Cancelling the task shows the cancel toast and stops location again through onCancelled.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
		setLbsButtonVisible(false);
		// The shared activity button is reset to its inactive icon before the field is dropped,
		// since other screens keep using it.
		lbsButton.setImageResource(R.drawable.lbs);
		refreshButton = null;
		parkingGuideList = null;
		adapter = null;
		actionBarView = null;
		lbsButton = null;
		carParks = null;
		carParkArray = null;
		pendingFragmentTag = null;
		pendingFragmentArgs = null;
		TransportUtils.recycleView(rootView);
		// Unregistered last, after getActivity is used for the other teardown calls.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Released here, not with the view: a view made again for the same fragment gets no new
		// onAttach, and the listeners and conciergeDb are set only once.
		actionBarListener = null;
		itemClickListener = null;
		itemLongClickListener = null;
		refreshClickListener = null;
		navigationListener = null;
		conciergeDb = null;
	}

	/**
	 * Restores or releases the activity's shared buttons when this fragment is shown or hidden,
	 * and republishes its list to MapInfo.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		if (!hidden) {
			// Concierge mode hides location and refresh and publishes the saved list under the
			// concierge label.
			if (conciergeMode) {
				this.setTutorialButtonsVisible(true);
				lbsButton.setVisibility(View.GONE);
				lbsButtonSeparator.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				refreshButtonSeparatorTwo.setVisibility(View.GONE);
				MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", toCarParkArray(carParks), getResources().getString(R.string.parkingguide_carpark_myconcierge));
			} else {
				// Looks the shared buttons up again and rebinds location and refresh, since hiding
				// unbound them. initViews also shows the tutorial buttons.
				initViews();
				lbsButton.setOnClickListener(lbsClickListener);
				refreshButton.setOnClickListener(refreshClickListener);
				lbsButton.setVisibility(View.GONE);
				lbsButtonSeparator.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				refreshButtonSeparatorTwo.setVisibility(View.VISIBLE);
				if (!nearbyEnabled) {
					lbsButton.setImageResource(R.drawable.lbs);
				} else {
					lbsButton.setImageResource(R.drawable.lbs_activated);
				}
				// Publishes the current list, or an empty array when none is loaded, under the
				// all-car-parks label.
				MapInfo.getMyMapInfo().setInfo("parkingGuideMapFragment", toCarParkArray(carParks), getString(R.string.parkingguide_carpark_all));
			}
			if (nearbyEnabled)
				MapInfo.getMyMapInfo().setNearby("true");
			else
				MapInfo.getMyMapInfo().setNearby("false");
		} else {
			// While hidden, the shared buttons lose this fragment's listeners, so taps cannot
			// start loads here.
			this.setTutorialButtonsVisible(false);
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparatorTwo.setVisibility(View.VISIBLE);
			lbsButton.setOnClickListener(null);
			refreshButton.setOnClickListener(null);
		}
		// Runs in both cases, so the map's nearby tag always follows nearbyEnabled.
		MapInfo.getMyMapInfo().setNearbyTag(nearbyEnabled);
	}

	/**
	 * Second step of a nearby load: it stops all location sources, picks the better fix and
	 * executes the waiting task.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			LocationHelper.getLastLocationFinder(getActivity()).cancel();

			if (locationRequest != null) {
				locationRequest.stop();
			}
			if (locationHelper != null) {
				locationHelper.removeUpdates(locationListener);
			}

			// The new fix is kept only if isBetterLocation prefers it to the last known location.
			final Location lastLocation = TransportUtils.getLastKnownLocation(getActivity());

			if (!TransportUtils.isBetterLocation(location, lastLocation)) {
				location = lastLocation;
			}

			lbsButton.setImageResource(R.drawable.lbs_activated);
			nearbyActive = true;
			// The radius is parsed from a string resource; showProgress false executes the task
			// stored in loadTask, which already owns the progress dialog.
			runCarParkLoad(true, true, location.getLongitude(),
					location.getLatitude(),
					new Double(getResources().getString(
							R.string.parkingGuide_nearby_radius)), false);
		} catch (Throwable error) {
			// SUPPRESS...
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// SUPPRESS...

	}

	@Override
	public void onProviderEnabled(String provider) {
		// SUPPRESS...
	}

	/**
	 * Listeners are attached on resume and removed on stop, so the shared buttons reach this
	 * fragment only while it is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindListeners();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// SUPPRESS...
	}

	/**
	 * Pairs with onResume, so the shared buttons lose this fragment's listeners once it is
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		unbindListeners();
	}

}
