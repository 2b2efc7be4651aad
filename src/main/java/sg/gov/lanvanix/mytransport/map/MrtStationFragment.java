/*
 * Shows the details of one train station in three lists that share one title and are swapped by
 * visibility. StationInfoTask fetches the station's bicycle rack count, exits and timetable
 * directions into the main list, first looking the station up by name when it has no latitude.
 * Tapping an exit or direction runs ExitDetailTask, which fetches that exit's points of interest
 * or that direction's timetable into one of the other two lists. The static isLoading flag records
 * which kind of load was started last, and the refresh button uses it to choose which task to run
 * again. Toolbar buttons live in the host activity's layout, so views are bound in onCreateView,
 * listeners are bound in onResume and cleared in onStop.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.PointsOfInterest;
import sg.gov.lanvanix.mytransport.webservice.PointsOfInterestAttraction;
import sg.gov.lanvanix.mytransport.webservice.TrainServiceTimeTable;
import sg.gov.lanvanix.mytransport.webservice.TrainServiceTimeTableBody;
import sg.gov.lanvanix.mytransport.webservice.TrainStation;
import sg.gov.lanvanix.mytransport.webservice.TrainStationDirection;
import sg.gov.lanvanix.mytransport.webservice.TrainStationExit;
import sg.gov.lanvanix.mytransport.webservice.TrainStationParkNRide;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Displays the details of a train station.
 * Immediately loads StationInfoTask.
 */
@SuppressLint("ValidFragment")
public class MrtStationFragment extends Fragment {
	private View rootView;
	private Context context;
	private TextView titleText;
	private ListView stationDetailList;
	private ListView exitList, trainList;
	private DatabaseHelper callback;
	private TransportApiClient service;
	private List<Item> stationItems, detailItems;
	private ItemAdapter stationAdapter, detailAdapter;
	private TrainStation station, stationDetail;
	private TrainStationParkNRide[] facilities;
	private TrainStationExit[] exits;
	private TrainStationDirection[] directions;
	private TrainServiceTimeTable[] timetableHeaders;
	private TrainServiceTimeTableBody[] timetableRows;
	private TextItem selectedStationItem;
	private Object selectedTag;
	private Item currentItem;
	private StationInfoTask loadTask;
	private ExitDetailTask detailTask;
	private TrainStationExit selectedExit;
	private ImageButton lbsButton, tutorialButton;
	private ImageButton refreshButton;
	private View refreshSeparator, tutorialSeparator, lbsSeparator;
	private TrainStationDirection selectedDirection;
	private Boolean flag;
	ItemActionCallback listener;
	public static boolean isLoading = false;

	/**
	 * No-parameter default constructor to be used if the Fragment is recreated by the OS.
	 */
	public MrtStationFragment() {
	}

	/**
	 * Calling constructor.
	 *
	 * @param station    station object to get the details.
	 * @param callback   DatabaseHelper instance.
	 * @param service    TransportApiClient object for webservice calls.
	 * @param activity   Boolean value passed to the listener in logScreen().
	 */
	public MrtStationFragment(Object station, DatabaseHelper callback, TransportApiClient service, Object activity) {
		// The Object arguments are cast directly, so a non-Boolean flag or a non-TrainStation
		// station throws ClassCastException here; null passes the cast.
		this.flag = (Boolean) activity;
		this.station = (TrainStation) station;
		this.callback = callback;
		this.service = service;
	}

	/**
	 * Initialize and execute the class for loading station details.
	 */
	private void loadStation() {
		// With no network only the dialog is shown and nothing is fetched.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			// A new task is created on each call because an AsyncTask instance can execute only
			// once.
			loadTask = new StationInfoTask();
			loadTask.execute();
		}
	}

	private List<TrainStationExit> itemSources = new ArrayList<TrainStationExit>();

	/**
	 * The lists and title come from this fragment's layout, but the refresh and location buttons
	 * come from the activity, so getActivity() must be non-null here. The location button is
	 * hidden and refresh shown while this screen is up.
	 */
	private void bindViews() {
		stationDetailList = (ListView) rootView.findViewById(R.id.mrtStn_stationDetail);
		exitList = (ListView) rootView.findViewById(R.id.mrtStn_stationExitDetail);
		trainList = (ListView) rootView.findViewById(R.id.mrtStn_stationTrainDetail);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
		titleText = (TextView) rootView.findViewById(R.id.mrtStn_title);
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		setLbsVisible(false);
		setRefreshVisible(true);

	}

	private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false, so the toast also shows when the extra is absent.
			boolean result = intent.getBooleanExtra("PERMISSION_EVENT_RESULT", false);
			if (!result) {
				Toast.makeText(getActivity(), "Please enable location permission to view near by cameras",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void registerListeners() {
		stationDetailList.setOnItemClickListener(itemClickListener);
		lbsButton.setOnClickListener(lbsClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		// stationDetailList is null when onCreateView returned early for a null station, so
		// bindViews never ran and there is nothing to unbind.
		if (stationDetailList != null) {
			unregisterListeners();
		}

	}

	private void unregisterListeners() {
		stationDetailList.setOnItemClickListener(null);
		lbsButton.setOnClickListener(null);
		refreshButton.setOnClickListener(null);
	}

	/**
	 * onClick event handler for the station detail list.
	 * Loads the details of the tapped exit or direction.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {
			try {
				if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
					NetworkUtils.showNoNetworkDialog(v.getContext());
				} else {
					// The selected item is kept so the refresh button can run the same detail load
					// again.
					selectedStationItem = (TextItem) list.getItemAtPosition(position);
					detailTask = new ExitDetailTask();
					// The tag is the exit or direction attached in StationInfoTask; a tag of any
					// other kind or null makes ExitDetailTask build nothing and return it, so no
					// list changes.
					detailTask.execute(selectedStationItem.getTag());
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * onClick event handler for UI refresh button. Reloads the selected detail if one is shown,
	 * the station otherwise.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// isLoading is true from the moment a detail load starts until showStation or
				// StationInfoTask.onPreExecute resets it, so refresh repeats the last detail load
				// in that window and otherwise reloads the station. A null selectedStationItem
				// throws here and the catch turns the tap into a no-op.
				if (isLoading) {
					detailTask = new ExitDetailTask();
					detailTask.execute(selectedStationItem.getTag());
				} else {
					loadStation();
				}
			} catch (Throwable t) {
			}
		}
	};

	View.OnClickListener lbsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (!LocationHelper.isLocationEnabled(view.getContext())) {
					LocationHelper.showLbsDialog(view.getContext());
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Shows details of the current station object in the title.
	 */
	public void showStation() {
		// Resets isLoading so the next refresh reloads the station rather than a detail, and
		// brings the main list back in place of both detail lists.
		if (station != null) {
			titleText.setText(station.getName());
		}
		isLoading = false;
		exitList.setVisibility(View.GONE);
		trainList.setVisibility(View.GONE);
		stationDetailList.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the visibility of the tutorial button
	 *
	 * @param enable
	 */
	public void setTutorialVisible(boolean enable) {
		if (enable) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}

	public void logScreen() {
		// Passes the flag given to the four-argument constructor; after the default constructor it
		// is null.
		listener.putValue("MrtFragment", flag);
	}

	/**
	 * Sets the visibility of the refresh button.
	 *
	 * @param enable
	 */
	public void setRefreshVisible(boolean enable) {
		if (enable) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the visibility of the location button.
	 *
	 * @param enable
	 */
	public void setLbsVisible(boolean enable) {
		if (enable) {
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

	/**
	 * Loads details for the current station if one was passed in.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mrt_station_display, container, false);
		// Without a station none of the views are bound, so later callbacks must check for null
		// views.
		if (station == null) { //This happens upon default constructor due to OS.
			return rootView;
		}
		context = inflater.getContext();
		bindViews();
		loadStation();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The toolbar buttons belong to the activity and stay after this view is gone, so they
			// are made visible again for the next screen. If bindViews never ran, this call throws
			// on a null button and the catch skips all the clearing below.
			setLbsVisible(true);
			setRefreshVisible(true);
			refreshSeparator = null;
			refreshButton = null;
			lbsButton = null;
			callback = null;
			stationDetailList.setOnItemClickListener(null);
			stationAdapter = null;
			refreshButton = null;
			stationItems = null;
			stationDetailList = null;
			exitList = null;
			stationItems = null;
			detailItems = null;
			detailAdapter = null;
			loadTask = null;
			detailTask = null;
			timetableHeaders = null;
			trainList = null;
			selectedDirection = null;
			directions = null;
			currentItem = null;
			selectedExit = null;
			timetableRows = null;
			selectedStationItem = null;
			stationDetail = null;
			facilities = null;
			exits = null;
			TransportUtils.recycleView(rootView);
		} catch (Exception e) {

		}
	}

	/**
	 * Handles implementations when this fragment is brought back to the top of the onscreen display.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The tutorial views are looked up on every change because they are only needed here.
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = (View) getActivity().findViewById(R.id.tutorial_button_separator);
		// On showing, the title is reset to the station name even if a detail list is still
		// visible, and the location button is made INVISIBLE, which keeps its space, unlike the
		// GONE used elsewhere.
		if (!hidden) { //On appearing
			if (station != null) {
				titleText.setText(station.getName());
			}
			setTutorialVisible(false);
			refreshButton.setOnClickListener(refreshClickListener);
			lbsButton.setVisibility(View.INVISIBLE);
			lbsSeparator.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the listeners and tracks the screen for analytics.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (stationDetailList != null) {
			registerListeners();
		}
		AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_detail");
	}

	/**
	 * Loads the bicycle racks, exits and timetable directions of the active station.
	 * Looks the station up by name first if it has no coordinates.
	 */
	class StationInfoTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Runs off the main thread and builds the main list in order: capacity header, rack row,
		 * exit header and exits, then timetable header and directions. Any exception, including a
		 * null result from the service, calls cancel(true), so onCancelled shows the error instead
		 * of onPostExecute.
		 */
		protected Object doInBackground(Object... args) {
			try {
				stationItems = new ArrayList<Item>();
				// A station without coordinates is replaced by the first search result with the
				// same id; if no result matches, the original object is kept.
				if (station.getLatitude() == null) {
					TrainStation[] stations = service.getOpTrainStationsByKeywords("" + station.getName());
					for (TrainStation trainStation : stations) {
						if (station.getTrainStationId() == trainStation.getTrainStationId()) {
							station = trainStation;
							break;
						}
					}
				}
				MapInfo info = MapInfo.getMyMapInfo();
				// Publishes the current station to the shared MapInfo under the key
				// "MrtDisplayFragment".
				info.setInfo("MrtDisplayFragment", new TrainStation[] { station });
				stationDetail = service.getOpTrainStationById(station.getTrainStationId());
				stationItems.add(new SeparatorItem(getResources().getString(R.string.mrt_capacity)));
				itemSources.add(null);
				// The total is unboxed here, so a null value throws and cancels the task. For 12
				// racks the row reads "12" followed by the stands string; 0 shows the empty-park
				// message.
				if (stationDetail.getBicycleRacksTotal() > 0) {
					stationItems.add(new DescriptionItem(stationDetail.getBicycleRacksTotal().toString()
							+ getString(R.string.stands)));
				} else {
					stationItems.add(new DescriptionItem(getResources().getString(R.string.mrt_bicyclepark_empty)));
				}
				itemSources.add(null);
				exits = stationDetail.getExits();
				// The exit header is added only when there is at least one exit. Each exit row
				// carries its exit as the tag, which a click hands to ExitDetailTask.
				if (exits.length > 0) {
					stationItems.add(new SeparatorItem(getResources().getString(R.string.mrt_exit)));
					itemSources.add(null);
					for (TrainStationExit exit : exits) {
						currentItem = new TextItem(getString(R.string.exit) + exit.getLabel());
						currentItem.setTag(exit);
						stationItems.add(currentItem);
						itemSources.add(exit);
					}
				}

				// The timetable header is always added, even when the station has no directions.
				stationItems.add(new SeparatorItem(getString(R.string.trainTimetable)));
				directions = stationDetail.getDirections();
				for (TrainStationDirection direction : directions) {
					currentItem = new TextItem(direction.getLabel());
					currentItem.setTag(direction);
					stationItems.add(currentItem);
				}
				// The adapter is built here but attached in onPostExecute, because views may only
				// be changed on the main thread.
				stationAdapter = new ItemAdapter(context, stationItems);
			} catch (Throwable t) {
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				// The error text is looked up by the key "I_GEN_ERR" inside TransportUtils. The
				// progress dialog is dismissed here because onPostExecute does not run after a
				// cancel.
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			} catch (Throwable t) {
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// trainList keeps its visibility here; only showStation and onHiddenChanged hide
				// it.
				stationDetailList.setAdapter(stationAdapter);
				exitList.setVisibility(View.GONE);
				stationDetailList.setVisibility(View.VISIBLE);
			} catch (Throwable t) {
			} finally {
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			if (station != null) {
				titleText.setText(station.getName());
			}
			isLoading = false;
			// The task is passed to the progress dialog so the dialog can be tied to this load.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
	}

	/**
	 * Shows the points of interest of the selected exit, or the timetable of the selected direction.
	 */
	class ExitDetailTask extends AsyncTask<Object, Object, Object> {
		private String exitLabel;

		/**
		 * Turns the tapped row's tag into detail rows. An exit gives one points-of-interest header
		 * followed by one row per attraction. A direction gives, for each timetable header, a
		 * separator and then its body lines; two headers with three lines each give eight items.
		 * The tag is returned so onPostExecute can choose the list.
		 */
		protected Object doInBackground(Object... args) {
			try {
				selectedTag = args[0];
				if (selectedTag instanceof TrainStationExit) {
					AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_exit_detail");
					selectedExit = (TrainStationExit) selectedTag;
					exitLabel = selectedExit.getLabel();
					PointsOfInterest pointsOfInterest = service.getPointsOfInterestByTrainStationExitId(selectedExit
							.getId());
					detailItems = new ArrayList<Item>();
					detailItems.add(new SeparatorItem(context.getString(R.string.mrt_placeofinterest)));
					PointsOfInterestAttraction[] pois = pointsOfInterest.getAttractions();
					for (PointsOfInterestAttraction poi : pois) {
						DescriptionItem item = new DescriptionItem(poi.getDescription());
						detailItems.add(item);
					}
				} else if (selectedTag instanceof TrainStationDirection) {
					AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_all_trainstation_timetable_detail");
					selectedDirection = (TrainStationDirection) selectedTag;
					timetableHeaders = service.getTrainServiceTimeTableById(selectedDirection.getServiceTimeTableId());
					detailItems = new ArrayList<Item>();
					for (TrainServiceTimeTable header : timetableHeaders) {
						detailItems.add(new SeparatorItem(header.getHeader()));
						timetableRows = header.getBody();
						for (TrainServiceTimeTableBody body : timetableRows) {
							DescriptionItem item = new DescriptionItem(body.getLineString());
							detailItems.add(item);
						}
					}
				}
			} catch (Throwable t) {
				// Cancelling skips onPostExecute, so the previous list stays on screen and only
				// the error toast appears.
				cancel(true);
			}
			return selectedTag;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			} catch (Throwable t) {
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Exits go to exitList and directions go to trainList. The title changes to the
				// exit string plus its label, or to the direction label, and the other two lists
				// are hidden.
				if (result instanceof TrainStationExit) {
					titleText.setText(getString(R.string.exit) + exitLabel);
					detailAdapter = new ItemAdapter(context, detailItems);
					exitList.setAdapter(detailAdapter);
					exitList.setVisibility(View.VISIBLE);
					stationDetailList.setVisibility(View.GONE);
					trainList.setVisibility(View.GONE);
				} else if (result instanceof TrainStationDirection) {
					selectedDirection = (TrainStationDirection) result;
					titleText.setText(selectedDirection.getLabel());
					detailAdapter = new ItemAdapter(context, detailItems);
					trainList.setAdapter(detailAdapter);
					trainList.setVisibility(View.VISIBLE);
					exitList.setVisibility(View.GONE);
					stationDetailList.setVisibility(View.GONE);
				}
			} catch (Throwable t) {
			} finally {
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			// isLoading is set before any work, so refresh repeats this detail load even when it
			// fails.
			isLoading = true;
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
	}
}
