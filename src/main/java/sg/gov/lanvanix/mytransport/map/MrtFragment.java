/*
 * Shows a list of train stations in one of three modes: the full list, a keyword search using the
 * keyword saved in AppPreferences, or stations near the device's location. It keeps the shared
 * MapInfo and the host activity in step with whatever is listed. Each load runs through
 * NearbyLoadTask, whose onPostExecute hands the fetched stations and built list items back to the
 * fragment's fields, and station clicks then index into that same stations array. Nearby mode
 * starts location updates, and a fix in onLocationChanged stops them and executes the task already
 * created and tied to the cancellable progress dialog. The host activity must implement
 * ItemActionCallback, which receives the "MrtWebMap" flag and the selected station, and the
 * activity's toolbar buttons are rebound each time the fragment is shown.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.ThumbnailSubItem;
import sg.gov.lanvanix.mytransport.listitem.ThumbnailTextItem;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.ui.MRTFareDisplayActivity;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TrainStation;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The lint suppression covers the argument constructor; a fragment recreated by the system goes
 * through the empty constructor instead, leaving nearbyRequested false and the helper and API
 * client fields null.
 */
@SuppressLint("ValidFragment")
public class MrtFragment extends Fragment implements LocationUpdateListener {

	private View rootView;
	private Context context;
	private ListView stationList;
	private ImageButton lbsButton;
	private ImageButton refreshButton;
	private ImageButton tutorialButton;
	private EditText searchBox;
	private AsyncImageView searchCancelImage;
	private TrainStation[] stations;
	private List<Item> items;
	private AppPreferences prefs;
	/**
	 * True once a location fix has switched the list to nearby results; the location button turns
	 * it back off, and onHiddenChanged publishes it to MapInfo as the nearby tag.
	 */
	private boolean nearbyMode = false;
	/**
	 * Whether nearby stations were asked for, first set from the constructor argument or the
	 * location button; loadStations overwrites it with the mode of each load, and it is passed
	 * along with a clicked station.
	 */
	private boolean nearbyRequested = false;
	/**
	 * Guards against starting a second tutorial overlay while one is shown; cleared when the
	 * overlay hides or fails to build.
	 */
	private boolean showcaseRunning = false;
	/**
	 * The task the cancellable progress dialog refers to. An AsyncTask instance runs only once, so
	 * each path creates a new one before executing, except onLocationChanged, which executes the
	 * instance created when location updates were started.
	 */
	private NearbyLoadTask loadTask;
	private DatabaseHelper mapCallbacks;
	private TransportApiClient stationService;
	ItemActionCallback listener;

	/**
	 * Holds the clicked station and the nearbyRequested flag, in that order, handed to the host
	 * under "MrtDisplayFragment".
	 */
	private Object[] selectedItemArgs;
	/**
	 * Active location updates, stopped on the first fix and when the view is destroyed.
	 */
	private LocationService locationRequest;
	private ItemAdapter adapter;
	private MTCContainerActivity containerActivity;
	private boolean keywordSearchActive;
	/**
	 * Set to this fragment in onCreateView and nulled in onDestroyView, so location updates are
	 * only started with a live listener.
	 */
	private LocationUpdateListener fragmentListener;
	private View tutorialSeparator;
	private View refreshSeparator;
	private View lbsSeparator;
	private View guideView;
	private View guideSeparator;

	/**
	 * Reloads the full, non-nearby list when a "PERMISSION_EVENT" broadcast reports a false or
	 * missing result; registered in onCreateView and unregistered in onDestroyView.
	 */
	private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean permissionEvent = intent.getBooleanExtra("PERMISSION_EVENT_RESULT", false);
			if(!permissionEvent) {
				loadStations(false, null, null, null, true);
			}
		}
	};

	public MrtFragment() {
	}

	/**
	 * Only a Boolean argument is taken as the nearby request; null or any other type means false.
	 */
	public MrtFragment(Object args, DatabaseHelper mapCallback, TransportApiClient tc) {
		if (args != null && args instanceof Boolean) {
			this.nearbyRequested = (Boolean) args;
		} else {
			this.nearbyRequested = false;
		}

		this.mapCallbacks = mapCallback;
		this.stationService = tc;
	}

	/**
	 * Starts the nearby flow only when location permission is granted, nearby was requested and
	 * location is enabled; the new task is shown in the progress dialog first, and it is executed
	 * later from onLocationChanged.
	 */
	private void startNearbyLoad() {
		if(TransportUtils.checkLocationPermission(getActivity())) {
			if (nearbyRequested) {
				if (LocationHelper.checkLocation(context)) {
					loadTask = new NearbyLoadTask();
					TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
					locationRequest = LocationService.startUpdatesMode(context, fragmentListener, true);
				}
			}
		}
	}

	/**
	 * Without a network it shows the dialog and returns before touching nearbyRequested or the
	 * task.
	 */
	private void loadStations(boolean isNearby, Double longitude, Double latitude, Double radius, boolean forceLoad) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
			return;
		}
		this.nearbyRequested = isNearby;
		// With forceLoad false the existing loadTask is executed, so it must be a fresh, not yet
		// executed instance, as set up by startNearbyLoad or the location and refresh buttons.
		if(forceLoad) {
			loadTask = new NearbyLoadTask();
		}

		loadTask.execute(isNearby, longitude, latitude, radius);
	}

	/**
	 * The list and search box come from this fragment's layout, while the toolbar buttons,
	 * separators and guide tab are looked up in the hosting activity's layout.
	 */
	private void bindViews() {
		stationList = (ListView) rootView.findViewById(R.id.mrt_display_list);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		searchBox = (EditText) rootView.findViewById(R.id.search_box);
		// Requires a MTCContainerActivity host; with another host containerActivity stays null and
		// this call throws.
		containerActivity.setSearchBox(searchBox);
		searchBox.setHint(context.getString(R.string.search_keywords));
		searchCancelImage = (AsyncImageView) rootView.findViewById(R.id.search_cancel_image);
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
		guideSeparator = (View) getActivity().findViewById(R.id.guide_button_separator);
		guideView = (View) getActivity().findViewById(R.id.guide_view);

		if (TransportUtils.isNetworkConnected(context)) {
			setTutorialVisible(true);
		} else {
			setTutorialVisible(false);
		}

		keywordSearchActive = false;
		// Restores a saved keyword into the search box and shows the cancel icon, so the first
		// load runs as a keyword search.
		if (!StringUtils.isBlank(prefs.getSearchKeyword())) {
			this.searchBox.setText(prefs.getSearchKeyword());
			setCancelVisible(true);
		}

		lbsButton.setImageResource(R.drawable.lbs);
		refreshButton.setVisibility(View.VISIBLE);
		refreshSeparator.setVisibility(View.VISIBLE);
		lbsButton.setVisibility(View.VISIBLE);
		lbsSeparator.setVisibility(View.VISIBLE);
		guideView.setVisibility(View.VISIBLE);
		guideSeparator.setVisibility(View.VISIBLE);
	}

	private void attachListeners() {
		this.searchBox.setOnClickListener(this.searchClickListener);

		this.stationList.setOnItemClickListener(this.stationClickListener);
		this.lbsButton.setOnClickListener(this.lbsClickListener);
		this.refreshButton.setOnClickListener(this.refreshListener);

		this.searchCancelImage.setOnClickListener(this.cancelClickListener);
		this.tutorialButton.setOnClickListener(this.tutorialListener);
		this.guideView.setOnTouchListener(guideTouchListener);
	}

	private void detachListeners() {
		this.searchBox.setOnClickListener(null);

		this.stationList.setOnItemClickListener(null);
		this.lbsButton.setOnClickListener(null);
		this.refreshButton.setOnClickListener(null);

		this.searchCancelImage.setOnClickListener(null);
		this.tutorialButton.setOnClickListener(null);
		this.guideView.setOnTouchListener(null);
	}

	/**
	 * Acts as a pressable tab: pressed background on touch down; on release it restores the tab
	 * background and opens MRTFareDisplayActivity with "fromguide" set to true.
	 */
	View.OnTouchListener guideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handledHere = false;

			final int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN: handledHere = true; v.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_bottom_tab_pressed)); break;
				case MotionEvent.ACTION_UP:
					handledHere = true;
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.container_bottom_tab_unselected));
					Intent intent = new Intent(context, MRTFareDisplayActivity.class);
					intent.putExtra("fromguide", true);
					context.startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
				// A cancelled or outside touch only clears the background and opens nothing.
				case MotionEvent.ACTION_OUTSIDE: handledHere = true; v.setBackgroundDrawable(null); break;
				default: break;
			}

			return handledHere;
		}
	};

	/**
	 * In nearby mode it requests a new location fix, which then reloads nearby stations; otherwise
	 * it drops the cached full list and reloads, which still runs a keyword search if one is
	 * saved.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (nearbyMode) {
					if (!NetworkUtils.isNetworkAvailable((Context) v.getContext())) {
						NetworkUtils.showNoNetworkDialog((Context) v.getContext());
					} else {
						if (!LocationHelper.checkLocation(context)) {
							return;
						}
						loadTask = new NearbyLoadTask();
						TransportUtils.showCancellableProgress((Context) v.getContext(), "", context.getString(R.string.Loading), loadTask);
						locationRequest = LocationService.startUpdatesMode((Context) v.getContext(), fragmentListener, true);
					}
				} else {
					// Only the full-list path reads this cache, so removing it forces a new fetch
					// from the API client.
					SoapCaching.getSoapCaching(context).removeCache("MrtFragment");
					loadStations(false, null, null, null, true);
				}
				if(TransportUtils.isNetworkConnected(context)) {
					setTutorialVisible(true);
				} else {
					setTutorialVisible(false);
				}
			}
			catch (Throwable ex) {
			}
		}
	};

	/**
	 * Starts the delayed tutorial overlay unless one is already running.
	 */
	View.OnClickListener tutorialListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(!showcaseRunning) {
					new ShowcaseDelayTask().execute();
				}
			} catch(Throwable t) {

			}
		}
	};

	/**
	 * Leaves nearby intent, asks the host to show its search list and flags the web map off.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				nearbyRequested = false;
				listener.showList("MrtFragment", "MrtFragment", -1, stationList);
				listener.putValue("MrtWebMap", Boolean.valueOf(false));
			}
			catch (Throwable ex) {
			}
		}
	};

	/**
	 * Relies on list rows matching the stations array position by position, which holds because
	 * both come from the same task result.
	 */
	AdapterView.OnItemClickListener stationClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			try {
				selectedItemArgs = new Object[2];
				selectedItemArgs[0] = stations[index];
				selectedItemArgs[1] = nearbyRequested;
				MapInfo.getMyMapInfo().setInfo("MrtDisplayFragment", new TrainStation[] { stations[index] });
				listener.putValue("MrtDisplayFragment", selectedItemArgs);
			}
			catch (Throwable ex) {
			}
		}
	};

	/**
	 * Toggles nearby mode: on, it clears the search, marks nearby as requested and starts location
	 * updates; off, or without location permission, it clears the search and reloads the full
	 * list.
	 */
	View.OnClickListener lbsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!TransportUtils.isNetworkConnected(context)) {
					NetworkUtils.showNoNetworkDialog(context);
					return;
				}

				// Created before the branches so the progress dialog and the later location fix
				// share this instance.
				loadTask = new NearbyLoadTask();

				if(TransportUtils.checkLocationPermission(getActivity())) {

					if (nearbyMode) {
						resetSearch();
						setCancelVisible(false);
						keywordSearchActive = false;
						lbsButton.setImageResource(R.drawable.lbs);
						nearbyMode = false;
						loadStations(false, null, null, null, true);
						listener.putValue("MrtWebMap", Boolean.valueOf(true));
					} else {
						// Stops here when location services are off, leaving the current list and
						// mode unchanged.
						if (!nearbyMode && !LocationHelper.checkLocation(context)) {
							return;
						}

						resetSearch();
						setCancelVisible(false);
						nearbyRequested = true;
						keywordSearchActive = false;
						TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
						locationRequest = LocationService.startUpdatesMode((Context) v.getContext(), fragmentListener, true);
					}
				} else {  // location permission not granted
					// Without permission the list falls back to the full station list.
					Toast.makeText(getActivity(), "Please enable location permission to view near by MRT stations", Toast.LENGTH_SHORT).show();
					resetSearch();
					setCancelVisible(false);
					keywordSearchActive = false;
					lbsButton.setImageResource(R.drawable.lbs);
					nearbyMode = false;
					loadStations(false, null, null, null, true);
					listener.putValue("MrtWebMap", Boolean.valueOf(true));
				}

			}
			catch (Throwable ex) {
			}
		}
	};

	/**
	 * Clearing the keyword before executing makes the task take the full-list path; it runs a
	 * fresh task without a network check.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				loadTask = new NearbyLoadTask();
				lbsButton.setImageResource(R.drawable.lbs);
				nearbyMode = false;
				resetSearch();
				loadTask.execute(false, null, null, null);
				setCancelVisible(false);
				keywordSearchActive = false;
			}
			catch (Throwable ex) {
			}
		}
	};

	/**
	 * Fetches stations off the UI thread in nearby or list mode and builds the matching list
	 * items; params are the nearby flag, longitude, latitude and radius, read by position.
	 */
	class NearbyLoadTask extends AsyncTask<Object, Object, Object> {
		Boolean isNearby = Boolean.valueOf(false);
		Boolean pending = Boolean.valueOf(false);
		// Each task keeps its own results; onPostExecute hands them to the fragment.
		TrainStation[] stations;
		List<Item> items;
		Double longitude;
		Double latitude;
		Double radius;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// The mode is parsed from the first parameter's text, so the task follows the mode
				// it was started with.
				isNearby = new Boolean(params[0].toString());
				items = new ArrayList<Item>();

				// This branches on params[0], so a task follows the mode it was executed with even
				// if the nearbyRequested field changes meanwhile.
				if (isNearby) {
					// Progress calls are posted to the UI thread and refer to the fragment's
					// current loadTask field, not necessarily this instance.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TransportUtils.showCancellableProgress(context, context.getString(R.string.Loading), context.getString(R.string.Loading), loadTask);
						}
					});

					AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_nearby");
					// A null coordinate or radius throws here, and the catch below cancels the
					// task.
					longitude = new Double(params[1].toString());
					latitude = new Double(params[2].toString());
					radius = new Double(params[3].toString());

					stations = stationService.getOpTrainStationsNearby(latitude, longitude, radius);

					// A single station with id 0 is a placeholder rather than a result; it and a
					// null answer produce no rows and leave MapInfo as cleared in onPreExecute.
					if ((stations != null) && ((stations.length != 1) || (stations[0].getTrainStationId().intValue() != 0))) {
						for (TrainStation st : stations) {
							// Stations with at least one bicycle rack get the bicycle parking
							// icon, others a transparent one, with the formatted distance in
							// brackets.
							if (st.getBicycleRacksTotal().intValue() > 0) {
								items.add(new ThumbnailSubItem(st.getName(), "(" + TransportUtils.formatDistance(st.getDistance().toString()) + ")", R.drawable.bicycle_parkinglot));
							}
							else {
								items.add(new ThumbnailSubItem(st.getName(), "(" + TransportUtils.formatDistance(st.getDistance().toString()) + ")", R.drawable.transparent));
							}
						}
						if (stations.length > 0) {
							MapInfo.getMyMapInfo().setInfo("MrtFragment", stations);
							MapInfo.getMyMapInfo().setNearby("true");
						}
					}
				}
				else {
					if (!TextUtils.isEmpty(prefs.getSearchKeyword())) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), loadTask);
							}
						});

						AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_keyword");
						stations = stationService.getOpTrainStationsByKeywords(prefs.getSearchKeyword());
						// Marks keyword results so onPostExecute shows the cancel icon; this field
						// is written from the background thread.
						if (stations != null) {
							keywordSearchActive = true;
						}

						if (stations.length > 0) {
							MapInfo.getMyMapInfo().setInfo("MrtFragment", stations, getResources().getString(R.string.mrt_search_result) + " " + prefs.getSearchKeyword());
							MapInfo.getMyMapInfo().setNearby("false");
						}
						listener.putValue("MrtWebMap", Boolean.valueOf(false));
					} else {
						AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_list");

						// Uses the cached full list when SoapCaching reports the key present;
						// otherwise it fetches and caches only a non-empty result, so an empty
						// answer is fetched again next time.
						if (SoapCaching.getSoapCaching(context).containsKeyIfNullRemove("MrtFragment")) {
							stations = ((TrainStation[]) SoapCaching.getSoapCaching(context).getFromCache("MrtFragment"));
						} else {
							stations = stationService.getOpTrainStations();
							if (stations.length > 0) {
								SoapCaching.getSoapCaching(context).saveToCache("MrtFragment", stations);
							}
						}
						if (stations.length > 0) {
							MapInfo.getMyMapInfo().setInfo("MrtFragment", stations, null);
							MapInfo.getMyMapInfo().setNearby("false");
						}
						listener.putValue("MrtWebMap", Boolean.valueOf(true));
					}
					// For example, a result of one station with id 0 yields one DescriptionItem
					// with its extra message, while three real stations yield three name rows with
					// rack icons.
					if ((stations != null) && (stations.length == 1) && (stations[0].getTrainStationId().intValue() == 0)) {
						items.add(new DescriptionItem(stations[0].getExtraMessage()));
					} else if (stations.length > 0) {
						for (TrainStation st : stations) {
							if (st.getBicycleRacksTotal().intValue() > 0) {
								items.add(new ThumbnailTextItem(st.getName(), R.drawable.bicycle_parkinglot));
							} else {
								items.add(new ThumbnailTextItem(st.getName(), R.drawable.transparent));
							}
						}
					}
				}
			}
			catch (Throwable ex) {
				// Marks the task cancelled, so AsyncTask calls onCancelled instead of
				// onPostExecute and the fragment keeps its previous stations and items.
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work and clears the station data
			// published to MapInfo until this load finishes.
			MapInfo.getMyMapInfo().setInfo("MrtFragment", null, "Nearby MRT / LRT");
			MapInfo.getMyMapInfo().setNearby("false");
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}

		@Override
		protected void onCancelled() {
			// A failed load shows the generic error text and closes the progress dialog.
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			}
			catch (Throwable ex) {
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			// Results replace the fragment's array and items even when empty or null, so station
			// clicks use this load's data.
			MrtFragment.this.stations = stations;
			MrtFragment.this.items = items;
			try {
				// A null or placeholder result shows the no-nearby message in nearby mode, or the
				// no-result message when the container activity holds a query.
				if ((stations == null) || ((stations.length == 1) && (stations[0].getTrainStationId().intValue() == 0))) {
					if (isNearby) {
						TransportUtils.showToastText(context, "A_NO_NEARBY_MRT", Toast.LENGTH_SHORT);
					}
					else if (!TextUtils.isEmpty(containerActivity.query)) {
						TransportUtils.showToastText(context, "A_NO_RESULT", Toast.LENGTH_SHORT);
					}
				}

				adapter = new ItemAdapter(context, items);
				stationList.setAdapter(adapter);
				if (keywordSearchActive) {
					setCancelVisible(true);
				}
			}
			catch (Throwable ex) {
			} finally {
				TransportUtils.dismissProgress();
			}
			// Clears the pending nearby update flag once a load has completed.
			if (AppPreferences.getInstance(context.getApplicationContext()).isPendingNearbyUpdate()) {
				AppPreferences.getInstance(context.getApplicationContext()).setPendingNearbyUpdate(false);
			}
		}
	}

	/**
	 * Points the tutorial overlay at the first visible list row, disabling back navigation until
	 * it hides; its gesture animation runs after the row is laid out, then the OK button appears.
	 */
	private void showShowcase() {
		showcaseRunning = true;
		try {
			final ShowcaseView.ConfigOptions config = new ShowcaseView.ConfigOptions();
			config.noButton = true;
			MTCContainerActivity.backEnabled = false;

			final ShowcaseView showcase = ShowcaseView.insertShowcaseView(stationList.getChildAt(0), getActivity(),
					"", getResources().getString(R.string.mrt_info), config);

			stationList.getChildAt(0).post(new Runnable() {
				public void run() {
					showcase.animateGesture(-300, 300, 0, 0, new AnimationUtils.AnimationEndListener() {
						public void onAnimationEnd() {
							showcase.showOkButton();
						}
					});
				}
			});

			showcase.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					MTCContainerActivity.backEnabled = true;
					showcaseRunning = false;
				}

				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}
			});
		} catch (Throwable t) {
			// If any step throws, for example when the list has no rows yet and getChildAt(0)
			// returns null, back navigation and the running flag are restored.
			MTCContainerActivity.backEnabled = true;
			showcaseRunning = false;
		}
	}

	/**
	 * Disables back navigation at once, waits about 200 ms on a background thread, then builds the
	 * overlay on the UI thread.
	 */
	class ShowcaseDelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MTCContainerActivity.backEnabled = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException ie) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			showShowcase();
		}
	}

	/**
	 * Clears the keyword in the search box, in preferences and in the container activity, so the
	 * next non-nearby load takes the full-list path.
	 */
	private void resetSearch() {
		searchBox.setText(null);
		prefs.setSearchKeyword(null);

		if (containerActivity != null) {
			containerActivity.query = null;
		}
	}

	public void setTutorialVisible(boolean visible) {
		if (visible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}

	public void setCancelVisible(boolean visible) {
		if (visible) {
			searchCancelImage.setVisibility(View.VISIBLE);
		} else {
			searchCancelImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ItemActionCallback; otherwise attaching fails with
			// a ClassCastException carrying the activity and a message resource.
			listener = (ItemActionCallback) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mrt, container, false);
		// The inflater's context is kept for every dialog, toast and preference call below.
		context = inflater.getContext();
		prefs = AppPreferences.getInstance(context);

		if (getActivity() instanceof MTCContainerActivity) {
			containerActivity = (MTCContainerActivity) getActivity();
		}

		fragmentListener = this;
		nearbyMode = false;
		// Registered before the first load so a permission result arriving during it still
		// triggers a reload.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, new IntentFilter("PERMISSION_EVENT"));

		bindViews();

		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		}

		// loadStations overwrites nearbyRequested with false, so the requested value is saved and
		// restored before startNearbyLoad checks it.
		boolean requested = nearbyRequested;
		loadStations(false, null, null, null, true);
		nearbyRequested = requested;
		startNearbyLoad();

		return rootView;
	}

	/**
	 * Stops location updates and drops the listener first, so a late fix cannot reload into a
	 * destroyed view.
	 */
	@Override
	public void onDestroyView() {
		if (locationRequest != null) {
			locationRequest.stop();
			locationRequest = null;
		}
		fragmentListener = null;
		super.onDestroyView();
		setTutorialVisible(false);
		setCancelVisible(false);

		prefs = null;
		stationList = null;
		lbsButton = null;
		mapCallbacks = null;
		searchBox = null;
		stations = null;
		items = null;
		selectedItemArgs = null;
		// The receiver is unregistered last, while getActivity() still returns the host.
		TransportUtils.recycleView(rootView);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
	}

	@Override
	public void onDestroy() {
		stationClickListener = null;
		stationService = null;
		super.onDestroy();
	}

	/**
	 * The separators are looked up again from the activity each time the hidden state changes.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);

		if (!hidden) {
			if(TransportUtils.isNetworkConnected(context)) {
				setTutorialVisible(true);
			} else {
				setTutorialVisible(false);
			}

			// When nearby was not requested, MapInfo is reset and then republished for a saved
			// keyword, with the web map flag on only when no keyword is saved.
			if (!nearbyRequested) {
				lbsButton.setImageResource(R.drawable.lbs);
				MapInfo.getMyMapInfo().setInfo("MrtFragment", null);
				MapInfo.getMyMapInfo().setNearby("false");
				if (!TextUtils.isEmpty(prefs.getSearchKeyword())) {
					if (stations != null && stations.length > 0) {
						MapInfo.getMyMapInfo().setInfo("MrtFragment", stations, getResources().getString(R.string.mrt_search_result) + " " + prefs.getSearchKeyword());
						MapInfo.getMyMapInfo().setNearby("false");
					} else {
						// With a keyword but no stations, a placeholder station with id 0 carries
						// the search title to MapInfo, matching the placeholder form the task
						// treats as no result.
						TrainStation dummyStation[] = {new TrainStation("")};
						dummyStation[0].setTrainStationId(0);
						MapInfo.getMyMapInfo().setInfo("MrtFragment", dummyStation, getResources().getString(R.string.mrt_search_result) + " " + prefs.getSearchKeyword());
					}
					listener.putValue("MrtWebMap", Boolean.valueOf(false));
				} else {
					listener.putValue("MrtWebMap", Boolean.valueOf(true));
				}
			} else {
				// When nearby was requested, the current stations are republished as nearby
				// results and the web map flag is off.
				lbsButton.setImageResource(R.drawable.lbs_activated);
				MapInfo.getMyMapInfo().setInfo("MrtFragment", stations);
				MapInfo.getMyMapInfo().setNearby("true");
				listener.putValue("MrtWebMap", Boolean.valueOf(false));
			}

			// The toolbar buttons are shared through the activity layout, so they are pointed back
			// at this fragment's listeners whenever it is shown.
			lbsButton.setOnClickListener(lbsClickListener);
			refreshButton.setOnClickListener(refreshListener);
			tutorialButton.setOnClickListener(tutorialListener);
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
			guideView.setVisibility(View.VISIBLE);
			guideSeparator.setVisibility(View.VISIBLE);
		} else {
			setTutorialVisible(false);
		}

		MapInfo.getMyMapInfo().setNearbyTag(nearbyMode);
	}

	/**
	 * Handles one fix: it stops updates, switches to nearby mode and loads stations around the
	 * location.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			locationRequest.stop();
			lbsButton.setImageResource(R.drawable.lbs_activated);
			nearbyMode = true;
			Location lastLocation = TransportUtils.getLastKnownLocation(getActivity());
			// Falls back to the last known location when TransportUtils judges it better than the
			// new fix.
			if (!TransportUtils.isBetterLocation(location, lastLocation)) {
				location = lastLocation;
			}
			// The radius is parsed from a string resource, and forceLoad false executes the task
			// already shown in the progress dialog; a missing locationRequest or a reused task
			// throws and is swallowed here.
			loadStations(true, Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()), new Double(getResources().getString(R.string.mrtLrt_nearby_radius)), false);
			listener.putValue("MrtWebMap", Boolean.valueOf(false));
		} catch (Throwable t) {

		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Listeners are attached on each resume and removed in onStop, so they are live only while the
	 * fragment is visible.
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
