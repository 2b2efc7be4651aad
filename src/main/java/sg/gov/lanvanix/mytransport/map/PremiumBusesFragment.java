/*
 * Shows either one premium or city-direct bus service (operating hours, fare and stopping points)
 * or the services serving one stop, as rows in a list, and marks the stop nearest the user. The
 * constructor picks the mode from its arguments; onCreateView binds the views and calls loadData.
 * loadData either runs LoadPremiumBusesTask at once or first asks for a single location fix, and
 * onLocationChanged then starts that task. Each task fetches from TransportApiClient in the
 * background, fills items and MapInfo, and onPostExecute sets the header, the direction label and
 * the adapter. The switch image runs RefreshPremiumBusesTask to step through directions, and the
 * refresh button reloads the current one.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.ShuttleBusShortestItem;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusService;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusServiceBusStop;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusStop;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusService;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusServiceBusStop;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusServiceFareDescription;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The lint check is suppressed because the fragment receives its data through a constructor with
 * arguments, not through a Bundle.
 */
@SuppressLint("ValidFragment")
public class PremiumBusesFragment extends Fragment implements LocationUpdateListener {
	private Context context;
	private View rootView;
	private TextView headerText;
	private LinearLayout fromLayout;
	private ImageView switchImage;
	private TextView routeFromText;
	private TextView routeToText;
	private ImageButton lbsButton;
	private View lbsSeparator;
	private ImageButton refreshButton;
	private View refreshSeparator;
	private DecimalFormat formatter;
	private ListView listView;
	private List<Item> items;
	private ItemAdapter adapter;
	/**
	 * Static, so it is shared by every instance and both task classes: -1 when a stop's service
	 * list is shown, otherwise the service's maximum direction count, with 3 meaning the peak
	 * labels are used.
	 */
	private static int directionCount = 0;
	/**
	 * One-based direction currently shown; it is passed to the service lookups and, when there are
	 * three directions, picks peakSwitchLabels[directionIndex - 1].
	 */
	private static int directionIndex = 0;
	/**
	 * Loaded in onCreateView and cleared in onDestroyView; onPostExecute reads it only when
	 * directionCount is 3.
	 */
	private static String[] peakSwitchLabels = null;

	/**
	 * In list mode, index 1 holds the PremiumBusStop that the load task queries, and index 2 holds
	 * the header title.
	 */
	private List argsList;
	private List busStopArgs;
	private PremiumBusService[] premiumBusServices;
	private PremiumBusServiceBusStop[] busStops;
	private SpecialBusService[] specialBusServices;
	private SpecialBusServiceBusStop[] specialBusStops;
	private PremiumBusStop busStop;
	private PremiumBusService premiumBusService;
	private AsyncTask<Object, Object, Object> loadTask;
	private String fragmentType;
	private TransportApiClient webService;
	private SpecialBusService specialBusService;
	private Object[] arguments;

	private String operatingHoursLabel;
	private String fareLabel;
	private String stoppingPointsLabel;

	private String fixedTitle;
	/**
	 * True when the constructor received a List, meaning one stop's services are shown; it then
	 * also controls which argument onLocationChanged passes to the load task.
	 */
	private boolean fromList = false;

	private LocationService locationUpdater;

	private LocationUpdateListener locationListener = null;
	private sg.gov.lanvanix.mytransport.util.LocationHelper fusedLocationHelper;

	/**
	 * Reset before each nearest-stop search; 1000000 metres is the starting bound, so any stop
	 * within 1000 km replaces it.
	 */
	private int nearestIndex = 0;
	private int nearestDistance = 1000000;
	private int distance;
	/**
	 * Static coordinates written by onLocationChanged; a task that runs without a fresh fix
	 * measures distances from whatever values these already hold.
	 */
	private static double userLatitude;
	private static double userLongitude;
	private ShuttleBusShortestItem shortestPathItem;
	private boolean analyticsEnabled;
	ItemActionCallback listener;
	/**
	 * Set by loadData from its resume flag and read once by RefreshPremiumBusesTask, which then
	 * clears it, so only one refresh keeps the current direction.
	 */
	private boolean keepDirection = false;
	private RefreshPremiumBusesTask refreshTask;
	
	/**
	 * A new task is made on each tap because an AsyncTask instance can be executed only once;
	 * keepDirection is normally false here, so the task advances to the next direction.
	 */
	private View.OnClickListener switchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				refreshTask = new RefreshPremiumBusesTask();
				refreshTask.execute();
			} catch (Throwable t) {
				
			}
		}
	};

	/**
	 * loadData(true) sets keepDirection, so the refresh task reloads the same direction instead of
	 * advancing.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				loadData(true);
			} catch (Throwable t) {
				
			}
		}
	};

	/**
	 * A fragment built this way has no services and no title, so onCreateView shows only the empty
	 * layout and loads nothing.
	 */
	public PremiumBusesFragment() {
		
	}

	/**
	 * An Object[] carries the service array at index 0 and the analytics flag at index 1, and the
	 * first service becomes the one shown. Any other object is treated as the list-mode List,
	 * whose index 2 is the fixed title. The strobjectType string chooses between premium and
	 * city-direct handling here and in every task.
	 */
	@SuppressWarnings("unchecked")
	public PremiumBusesFragment(Object obj, DatabaseHelper dataCallback,
			TransportApiClient webService, String strobjectType) {

		if (obj instanceof Object[]) {
			arguments = (Object[]) obj;
			if (strobjectType.equalsIgnoreCase("PremiumBusesAllFragment")) {
				premiumBusServices = ((PremiumBusService[]) arguments[0]);
				premiumBusService = premiumBusServices[0];
			} else if (strobjectType
					.equalsIgnoreCase("PremiumBusesCityDirectFragment")) {
				specialBusServices = (SpecialBusService[]) arguments[0];
				specialBusService = specialBusServices[0];
			}
			analyticsEnabled = (boolean) arguments[1];
		} else {
			fromList = true;
			argsList = (List) obj;
			fixedTitle = (String) argsList.get(2);
		}
		this.dataCallback = dataCallback;
		this.fragmentType = strobjectType;
		this.webService = webService;
	}

	/**
	 * Starts the last-best-location lookup (with a 10000 ms limit), then requests one fused update
	 * on the main looper when that provider exists. Otherwise it falls back to LocationService,
	 * and the provider flag selects startUpdatesMode. Either way this fragment's onLocationChanged
	 * is what continues the load.
	 */
	private void requestLocation(final boolean provider) {
		LocationHelper.getLastLocationFinder(getActivity()).getLastBestLocation(
				LocationHelper.getCriteria(), AppConstants.maxDistance, 10000L);
		if (LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				fusedLocationHelper = sg.gov.lanvanix.mytransport.util.LocationHelper
						.getInstance(getActivity());
				fusedLocationHelper.requestSingleUpdate("fused",
						this, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
			}
		} else {
			if (provider)
				locationUpdater = LocationService.startUpdatesMode(
						getActivity(), locationListener, true);
			else
				locationUpdater = LocationService.startUpdates(getActivity(),
						locationListener);
		}
	}

	/**
	 * Paired with unregisterClickListeners: onResume attaches and onStop detaches, so taps while
	 * stopped start no task.
	 */
	final private void registerClickListeners() {
		refreshButton.setOnClickListener(refreshClickListener);
		switchImage.setOnClickListener(switchClickListener);
	}

	final private void unregisterClickListeners() {
		refreshButton.setOnClickListener(null);
		switchImage.setOnClickListener(null);
	}

	/**
	 * The refresh and location buttons belong to the activity layout, not rootView, so they are
	 * found through getActivity(); this needs the fragment to be attached.
	 */
	private void initViews() {
		fromLayout = (LinearLayout) rootView
				.findViewById(R.id.prem_from2);
		switchImage = (ImageView) rootView
				.findViewById(R.id.prem_switch);
		routeFromText = (TextView) rootView
				.findViewById(R.id.prem_routFrom);
		routeToText = (TextView) rootView.findViewById(R.id.prem_routTo);
		refreshButton = (ImageButton) getActivity()
				.findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(
				R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity()
				.findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity()
				.findViewById(R.id.lbs_button_separator);
		// The activity's location button is hidden while this fragment is shown; onDestroyView
		// makes it visible again.
		setLbsVisible(false);
		setRefreshVisible(true);
		headerText = (TextView) rootView
				.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		listView = (ListView) rootView
				.findViewById(R.id.Generic_Fragment_listview);

		// Used for the distance label: for example, a nearest distance of 1234 m becomes 1.234 and
		// prints as "1.23".
		formatter = new DecimalFormat("#,##0.00");
	}

	private DatabaseHelper dataCallback;

	
	/**
	 * Reports this page name and the analytics flag taken from the constructor arguments to the
	 * hosting activity's callback.
	 */
	public void trackPageView() {
		listener.putValue("PremiumBusesFragment", analyticsEnabled);
	}

	/**
	 * With no network it only shows the dialog. With resume true it always runs a refresh task.
	 * With resume false it runs the load task at once when location is off or permission is
	 * refused; otherwise it requests a location and leaves starting the task to onLocationChanged.
	 */
	public void loadData(boolean resume) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Set before either task is created so that a refresh task reads the right value in
			// doInBackground.
			keepDirection = resume;
			if (resume)
				refreshTask = new RefreshPremiumBusesTask();
			else
				loadTask = new LoadPremiumBusesTask();
			TransportUtils.showCancellableProgress(context, "",
					context.getString(R.string.Loading), loadTask);
			if (!LocationHelper.isLocationEnabled(context)) {
				if (resume)
					refreshTask.execute();
				else {
					// Passing false makes doInBackground take its single-service branch, since
					// params[0] is read as the list flag.
					loadTask.execute(false);
				}
			} else {
				if (resume) {
					refreshTask.execute();
				} else {
					if (TransportUtils.checkLocationPermissionWithRationale(
							getActivity(), false)) {
						// Only this path defers loading: loadTask was created just above, and
						// onLocationChanged executes it once a fix arrives.
						requestLocation(false);
					} else {
						if (resume)
							refreshTask.execute();
						else {
							loadTask.execute(false);
						}
					}
				}
			}
		} else {
			NetworkUtils.showNoNetworkDialog(context);
		}
	}

	public void setRefreshVisible(boolean status) {
		if (status) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}

	}

	public void setLbsVisible(boolean status) {
		if (status) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * The hosting activity must implement ItemActionCallback; otherwise attaching fails with a
	 * ClassCastException that names the activity.
	 */
	@Override
	public void onAttach(Activity act) {
		
		super.onAttach(act);
		try {
			listener = (ItemActionCallback) act;
		} catch (ClassCastException e) {
			throw new ClassCastException(act.toString()
					+ getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_premiumbuses_route,
				container, false);

		// Without a title (list mode) and without any service array there is nothing to load, so
		// view setup and loading are skipped.
		if (fixedTitle == null) {
			if ((premiumBusServices == null) && (specialBusServices == null)) {
				return rootView;
			}
		}

		// Kept as a field so that onDestroyView and onLocationChanged can pass the same listener
		// to removeUpdates.
		locationListener = this;

		context = inflater.getContext();

		// Read before loadData because onPostExecute indexes into these labels when a service has
		// three directions.
		peakSwitchLabels = getResources().getStringArray(R.array.switchPeak);

		initViews();
		operatingHoursLabel = getResources().getString(
				R.string.premiumbuses_operationhours);
		fareLabel = getResources().getString(R.string.premiumbuses_fare);
		stoppingPointsLabel = getResources().getString(
				R.string.premiumbuses_stoppingpoints);

		loadData(false);

		return rootView;
	}

	/**
	 * First stops every location source, so that no late fix reaches onLocationChanged after the
	 * views are gone. It then restores the activity's location button and drops view, adapter and
	 * data references. Any exception during that cleanup is swallowed.
	 */
	@Override
	public void onDestroyView() {
		LocationHelper.getLastLocationFinder(getActivity()).cancel();
		if (locationUpdater != null) {
			locationUpdater.stop();
			locationUpdater = null;
		}

		if (fusedLocationHelper != null) {
			fusedLocationHelper.removeUpdates(locationListener);
			fusedLocationHelper = null;
		}

		locationListener = null;

		super.onDestroyView();
		try {
			// Undoes the setLbsVisible(false) from initViews on the shared activity toolbar.
			setLbsVisible(true);
			refreshButton = null;
			peakSwitchLabels = null;
			headerText = null;
			listView.setAdapter(null);
			listView = null;
			lbsButton = null;
			listener = null;
			dataCallback = null;
			adapter = null;
			lbsSeparator = null;
			refreshSeparator = null;
			busStop = null;
			argsList = null;
			busStopArgs = null;
			premiumBusServices = null;
			items = null;

			fixedTitle = null;
			busStops = null;

			shortestPathItem = null;
			TransportUtils.recycleView(rootView);
		} catch (Throwable t) {
			
		}

	}

	/**
	 * A single fix is enough, so all location sources are stopped first. The fix is replaced by
	 * the last known location when TransportUtils judges that one better. The static coordinates
	 * are then stored and the pending loadTask runs with either argsList or the current service.
	 * An AsyncTask can be executed only once, so a second callback throws and is absorbed by the
	 * catch.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			LocationHelper.getLastLocationFinder(getActivity()).cancel();
			if (locationUpdater != null)
				locationUpdater.stop();
			if (fusedLocationHelper != null)
				fusedLocationHelper.removeUpdates(locationListener);
			// For example, if TransportUtils judges a cached location better than a new coarse
			// fix, the cached coordinates are used for every distance below.
			Location last = TransportUtils.getLastKnownLocation(getActivity());
			if (!TransportUtils.isBetterLocation(location, last)) {
				location = last;
			}
			userLatitude = location.getLatitude();
			userLongitude = location.getLongitude();
			if (fromList)
				loadTask.execute(fromList, argsList);
			else {
				if ("PremiumBusesAllFragment".equalsIgnoreCase(fragmentType)) {
					loadTask.execute(fromList, premiumBusService);
				} else if ("PremiumBusesCityDirectFragment"
						.equalsIgnoreCase(fragmentType)) {
					loadTask.execute(fromList, specialBusService);
				}

			}
		} catch (Throwable t) {
			
		}

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	/**
	 * Click listeners are attached here, not in onCreateView, so they return each time the
	 * fragment resumes after onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerClickListeners();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Detaching both listeners means a tap while stopped starts no refresh or direction switch.
	 */
	@Override
	public void onStop() {
		super.onStop();
		unregisterClickListeners();
	}

	/**
	 * Performs the first load: either the services at one stop, or direction 1 of one service. Its
	 * two detail fields keep the fetched service for onPostExecute.
	 */
	class LoadPremiumBusesTask extends AsyncTask<Object, Object, Object> {
		PremiumBusService premiumBusServiceDetail;
		SpecialBusService specialBusServiceDetail;

		/**
		 * params[0] is the list flag and params[1] is the stop argument list. The local fromList
		 * here shadows the field. Any exception cancels the task, so onCancelled shows an error
		 * instead of the list being built.
		 */
		protected Object doInBackground(Object... params) {
			try {
				boolean fromList = ((Boolean) params[0]).booleanValue();
				items = new ArrayList<Item>();

				if (fragmentType.equalsIgnoreCase("PremiumBusesAllFragment")) {
					if (fromList) {
						busStopArgs = (List) params[1];
						busStop = (PremiumBusStop) busStopArgs.get(1);
						premiumBusServices = webService
								.getPremiumBusServicesByStopId(
										busStop.getBusStopId(), null);

						for (PremiumBusService p : premiumBusServices) {
							items.add(new DescriptionItem(p.getBusServiceId()));
						}
						// Both set to -1 so that onPostExecute hides the direction row for a
						// service list.
						directionCount = -1;
						directionIndex = -1;
						if (premiumBusServices.length > 0) {
							MapInfo.getMyMapInfo().setInfo(
									"PremiumBusesAllFragment",
									premiumBusServices,
									premiumBusServices[0].getDescription());
							MapInfo.getMyMapInfo().setNearby("false");
						}

					} else {

						// When the service carries no direction count it is fetched again by id
						// for direction 1. The fetch that follows then unboxes getMaxDirections,
						// and a null there throws and cancels the task.
						if ((premiumBusService.getMaxDirections() == null)
								|| (premiumBusService.getMaxDirections() == 0)) {
							AnalyticsTracker
									.trackScreenView(
											getActivity(),
											"PremiumBuses_all_premiumbusservice_detail");
							premiumBusService = webService
									.getPremiumBusServiceById(premiumBusService
											.getBusServiceId(), 1);
						}

						// This sets the count that RefreshPremiumBusesTask later wraps around.
						directionCount = premiumBusService.getMaxDirections();
						premiumBusServiceDetail = webService
								.getPremiumBusServiceById(premiumBusService
										.getBusServiceId(), 1);

						// The detail becomes the only element of premiumBusServices, and its stops
						// are given to MapInfo so the map shows the same service as the list.
						if (premiumBusServiceDetail != null) {
							premiumBusServices = new PremiumBusService[1];
							premiumBusServices[0] = premiumBusServiceDetail;
							MapInfo.getMyMapInfo().setInfo(
									"PremiumBusesDisplayFragmentAll",
									premiumBusServiceDetail.getBusStops(),
									premiumBusServiceDetail.getDescription());
						}

						// Direction 1 is always shown first; switching starts from here.
						directionIndex = 1;

						items.add(new SeparatorItem(operatingHoursLabel));
						// Empty operating-hour strings are skipped, so a service may show zero,
						// one or two hour rows under the separator.
						if (!TextUtils.isEmpty(premiumBusServiceDetail
								.getOperatingHour1()))
							items.add(new DescriptionItem(
									premiumBusServiceDetail.getOperatingHour1()));
						if (!TextUtils.isEmpty(premiumBusServiceDetail
								.getOperatingHour2()))
							items.add(new DescriptionItem(
									premiumBusServiceDetail.getOperatingHour2()));
						items.add(new SeparatorItem(fareLabel));
						items.add(new DescriptionItem(premiumBusServiceDetail
								.getFare()));
						items.add(new SeparatorItem(stoppingPointsLabel));

						busStops = premiumBusServiceDetail.getBusStops();

						nearestIndex = 0;
						nearestDistance = 1000000;
						
						// Without location, stops are listed in service order and none is marked.
						if (!LocationHelper.isLocationEnabled(context)) {
							for (PremiumBusServiceBusStop s : busStops)
								items.add(new DescriptionItem(s.getDescription()));
						} else {
							// Find the stop closest to the user's position
							int i = 0;
							int length = busStops.length;
							for (i = 0; i < length; i++) {
								distance = TransportUtils.distanceMeters(
										userLatitude,
										userLongitude,
										busStops[i].getLatitude()
												.doubleValue(), busStops[i]
												.getLongitude().doubleValue());
								// Using <= means a tie goes to the later stop: distances 500, 300,
								// 300 give index 2. If every stop is beyond 1000000 m, index 0 is
								// kept and the label reads "(1,000.00 km)".
								if (distance <= nearestDistance) {
									nearestDistance = distance;
									nearestIndex = i;
								}
							}
							// The second pass rebuilds the rows in order and swaps in the
							// highlighted item at the nearest index. The distance is converted
							// from metres to kilometres with two decimals.
							int j = 0;
							for (PremiumBusServiceBusStop s : premiumBusServiceDetail
									.getBusStops()) {
								if (j == nearestIndex) {
									shortestPathItem = new ShuttleBusShortestItem(
											s.getDescription(),
											"(" + formatter.format((Double
													.parseDouble("" + nearestDistance) / 1000))
													+ " km)",
											R.drawable.shuttlebus_shortestpath);
									items.add(shortestPathItem);
								} else {
									items.add(new DescriptionItem(s
											.getDescription()));
								}
								j++;
							}
						}
					}
				} else if (fragmentType
						.equalsIgnoreCase("PremiumBusesCityDirectFragment")) {
					if (fromList) {
						busStopArgs = (List) params[1];
						busStop = (PremiumBusStop) busStopArgs.get(1);
						// City-direct services at this stop are queried with the "CITY_LINK" type;
						// only the stop id filter is set.
						specialBusServices = webService.getSpecialBusServices(
								"CITY_LINK", null, busStop.getBusStopId(),
								null, null, null, null);

						for (SpecialBusService p : specialBusServices) {
							items.add(new DescriptionItem(p.getBusServiceId()));
						}
						directionCount = -1;
						directionIndex = -1;
						if (specialBusServices.length > 0) {
							MapInfo.getMyMapInfo().setInfo(
									"PremiumBusesCityDirectFragment",
									specialBusServices,
									specialBusServices[0].getDescription());
							MapInfo.getMyMapInfo().setNearby("false");
						}
					} else {
						// As in the premium branch, a missing or zero direction count triggers a
						// refetch of direction 1 before the count is unboxed.
						if ((specialBusService.getMaxDirections() == null)
								|| (specialBusService.getMaxDirections() == 0)) {
							AnalyticsTracker
									.trackScreenView(
											getActivity(),
											"PremiumBuses_citydirectbus_premiumbusservice_detail");
							specialBusService = webService
									.getSpecialBusServiceById("CITY_LINK",
											specialBusService.getBusServiceId(),
											1);
						}
						directionCount = specialBusService.getMaxDirections();
						specialBusServiceDetail = webService
								.getSpecialBusServiceById("CITY_LINK",
										specialBusService.getBusServiceId(), 1);

						if (specialBusServiceDetail != null) {
							specialBusServices = new SpecialBusService[1];
							specialBusServices[0] = specialBusServiceDetail;
							// Only the first direction in the returned detail is used for the map,
							// the hours, the fare and the stops.
							MapInfo.getMyMapInfo().setInfo(
									"PremiumBusesDisplayFragmentCity",
									specialBusServiceDetail.getDirections()[0]
											.getBusStops(),
									specialBusServiceDetail.getDescription());
						}

						directionIndex = 1;

						items.add(new SeparatorItem(operatingHoursLabel));
						// Each of the first two operating-hour entries becomes "title: content". A
						// blank row is added when either part is null, and no row is added when
						// the entry itself is null.
						if (specialBusServiceDetail.getDirections()[0]
								.getOperatingHours()[0] != null) {
							if ((specialBusServiceDetail.getDirections()[0]
									.getOperatingHours()[0].getTitle() != null)
									&& (specialBusServiceDetail.getDirections()[0]
											.getOperatingHours()[0].getContent() != null)) {
								items.add(new DescriptionItem(
										specialBusServiceDetail.getDirections()[0]
												.getOperatingHours()[0]
												.getTitle()
												+ ": "
												+ specialBusServiceDetail
														.getDirections()[0]
														.getOperatingHours()[0]
														.getContent()));
							} else {
								items.add(new DescriptionItem(" "));
							}
						}

						if (specialBusServiceDetail.getDirections()[0]
								.getOperatingHours()[1] != null) {
							if ((specialBusServiceDetail.getDirections()[0]
									.getOperatingHours()[1].getTitle() != null)
									&& (specialBusServiceDetail.getDirections()[0]
											.getOperatingHours()[1].getContent() != null)) {
								items.add(new DescriptionItem(
										specialBusServiceDetail.getDirections()[0]
												.getOperatingHours()[1]
												.getTitle()
												+ ": "
												+ specialBusServiceDetail
														.getDirections()[0]
														.getOperatingHours()[1]
														.getContent()));
							} else {
								items.add(new DescriptionItem(" "));
							}
						}
						items.add(new SeparatorItem(fareLabel));
						// Every fare description becomes one "title: content" row, in the order
						// returned.
						for (SpecialBusServiceFareDescription bf : specialBusServiceDetail
								.getDirections()[0].getFare()
								.getDescriptions())
							items.add(new DescriptionItem(bf.getTitle() + ": "
									+ bf.getContent()));
						items.add(new SeparatorItem(stoppingPointsLabel));

						specialBusStops = specialBusServiceDetail
								.getDirections()[0].getBusStops();

						nearestIndex = 0;
						nearestDistance = 1000000;
						if (!LocationHelper.isLocationEnabled(context)) {
							for (SpecialBusServiceBusStop s : specialBusStops)
								items.add(new DescriptionItem(s.getDescription()));
						} else {
							// Find the stop closest to the user's position
							int i = 0;
							int length = specialBusStops.length;
							for (i = 0; i < length; i++) {
								distance = TransportUtils.distanceMeters(
										userLatitude,
										userLongitude,
										specialBusStops[i].getLatitude()
												.doubleValue(),
										specialBusStops[i].getLongitude()
												.doubleValue());
								if (distance <= nearestDistance) {
									nearestDistance = distance;
									nearestIndex = i;
								}
							}
							int j = 0;
							for (SpecialBusServiceBusStop s : specialBusServiceDetail
									.getDirections()[0].getBusStops()) {
								if (j == nearestIndex) {
									shortestPathItem = new ShuttleBusShortestItem(
											s.getDescription(),
											"(" + formatter.format((Double
													.parseDouble("" + nearestDistance) / 1000))
													+ " km)",
											R.drawable.shuttlebus_shortestpath);
									items.add(shortestPathItem);
								} else {
									items.add(new DescriptionItem(s
											.getDescription()));
								}
								j++;
							}
						}
					}
				}
			} catch (Throwable t) {
				// Cancelling from inside doInBackground makes AsyncTask call onCancelled instead
				// of onPostExecute, so partly built items are never shown.
				cancel(true);
			}
			return items;
		}

		/**
		 * Runs after a failed load; shows the general error text and removes the progress dialog
		 * that loadData opened.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR", 0);
				TransportUtils.dismissProgress();
			} catch (Throwable t) {
			}
		}

		/**
		 * Chooses the direction row from the static directionCount: three directions show the
		 * first peak label, -1 or 1 hide the row, and any other count shows the fetched
		 * direction's name. The fromList read here is the fragment's field.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			try {
				if (fragmentType.equalsIgnoreCase("PremiumBusesAllFragment")) {
					if (directionCount == 3) {
						routeFromText.setText(peakSwitchLabels[0]);
						routeToText.setVisibility(View.GONE);
						fromLayout.setVisibility(View.VISIBLE);
					} else if ((directionCount == -1) || (directionCount == 1)) {
						fromLayout.setVisibility(View.GONE);
					} else {
						routeFromText.setText(premiumBusServiceDetail
								.getDirectionName());
						routeToText.setVisibility(View.GONE);
						fromLayout.setVisibility(View.VISIBLE);
					}
					if (fromList) {
						headerText.setText(fixedTitle);
					} else {
						headerText.setText(premiumBusService.getDescription());
					}
				} else {
					if (fragmentType
							.equalsIgnoreCase("PremiumBusesCityDirectFragment")) {
						if (directionCount == 3) {
							routeFromText.setText(peakSwitchLabels[0]);
							routeToText.setVisibility(View.GONE);
							fromLayout.setVisibility(View.VISIBLE);
						} else if ((directionCount == -1) || (directionCount == 1)) {
							fromLayout.setVisibility(View.GONE);
						} else {
							routeFromText
									.setText(specialBusServiceDetail
											.getDirections()[0].getName());
							routeToText.setVisibility(View.GONE);
							fromLayout.setVisibility(View.VISIBLE);
						}
						if (fromList) {
							headerText.setText(fixedTitle);
						} else {
							headerText.setText(specialBusServiceDetail
									.getDescription());
						}
					}
				}

				// The result is the shared items list returned by doInBackground.
				adapter = new ItemAdapter(context, (List<Item>) result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Throwable t) {

			} finally {
				// The progress dialog is dismissed in finally so it closes even if binding the
				// views throws.
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Reloads one service for the current direction, advancing it first unless keepDirection is
	 * set. It opens its own progress dialog. Failures are swallowed, so onPostExecute still runs
	 * with whatever rows were built.
	 */
	class RefreshPremiumBusesTask extends AsyncTask<Object, Object, Object> {
		PremiumBusService premiumBusServiceDetail;
		SpecialBusService specialBusServiceDetail;

		protected void onPreExecute() {
			TransportUtils
					.showCancellableProgress(context, "",
							context.getString(R.string.Loading), this);
		}

		protected Object doInBackground(Object... params) {
			// Advance to the next direction (wrapping around) unless the current one is reloaded
			if (!keepDirection) {
				if (directionIndex < directionCount) {
					directionIndex += 1;
				} else {
					directionIndex = 1;
				}
			}
			// Cleared immediately so the next switch tap advances again.
			keepDirection = false;

			items = new ArrayList<Item>();

			try {
				if (fragmentType.equalsIgnoreCase("PremiumBusesAllFragment")) {
					// The service id saved by the first load is queried with the chosen direction
					// index.
					premiumBusServiceDetail = webService
							.getPremiumBusServiceById(premiumBusService
									.getBusServiceId(), directionIndex);

					if (premiumBusServiceDetail != null) {
						premiumBusServices = new PremiumBusService[1];
						premiumBusServices[0] = premiumBusServiceDetail;
						MapInfo.getMyMapInfo().setInfo(
								"PremiumBusesDisplayFragmentAll",
								premiumBusServiceDetail.getBusStops(),
								premiumBusServiceDetail.getDescription());
						MapInfo.getMyMapInfo().setNearby("false");
						items.add(new SeparatorItem(operatingHoursLabel));
						// Unlike the first load, both hour rows are added here even when the
						// strings are empty.
						items
								.add(new DescriptionItem(premiumBusServiceDetail
										.getOperatingHour1()));
						items
								.add(new DescriptionItem(premiumBusServiceDetail
										.getOperatingHour2()));
						items.add(new SeparatorItem(fareLabel));
						items.add(new DescriptionItem(premiumBusServiceDetail
								.getFare()));
						items.add(new SeparatorItem(stoppingPointsLabel));

						busStops = premiumBusServiceDetail.getBusStops();

						nearestIndex = 0;
						nearestDistance = 1000000;
						if (!LocationHelper.isLocationEnabled(context)) {
							for (PremiumBusServiceBusStop s : busStops)
								items.add(new DescriptionItem(s.getDescription()));
						} else {
							// Find the stop closest to the user's position
							int i = 0;
							int length = busStops.length;
							for (i = 0; i < length; i++) {
								distance = TransportUtils.distanceMeters(
										userLatitude,
										userLongitude,
										busStops[i].getLatitude()
												.doubleValue(), busStops[i]
												.getLongitude().doubleValue());
								if (distance <= nearestDistance) {
									nearestDistance = distance;
									nearestIndex = i;
								}
							}
							int j = 0;
							for (PremiumBusServiceBusStop s : busStops) {
								if (j == nearestIndex) {
									shortestPathItem = new ShuttleBusShortestItem(
											s.getDescription(),
											"(" + formatter.format((Double
													.parseDouble("" + nearestDistance) / 1000))
													+ " km)",
											R.drawable.shuttlebus_shortestpath);
									items.add(shortestPathItem);
								} else {
									items.add(new DescriptionItem(s
											.getDescription()));
								}
								j++;
							}
						}
					} else {
						// When no detail is returned, the map information is cleared with nulls
						// and the list stays empty.
						MapInfo.getMyMapInfo().setInfo(
								"PremiumBusesDisplayFragmentAll", null, null);
					}

				} else if (fragmentType
						.equalsIgnoreCase("PremiumBusesCityDirectFragment")) {
					specialBusServiceDetail = webService
							.getSpecialBusServiceById("CITY_LINK",
									specialBusService.getBusServiceId(),
									directionIndex);

					if (specialBusServiceDetail != null) {
						specialBusServices = new SpecialBusService[1];
						specialBusServices[0] = specialBusServiceDetail;
						MapInfo.getMyMapInfo().setInfo(
								"PremiumBusesDisplayFragmentCity",
								specialBusServiceDetail.getDirections()[0]
										.getBusStops(),
								specialBusServiceDetail.getDescription());
						MapInfo.getMyMapInfo().setNearby("false");
						items.add(new SeparatorItem(operatingHoursLabel));
						// Both hour entries of direction 0 are read without null checks; a null
						// entry throws, the catch absorbs it, and the rows added so far are shown.
						items.add(new DescriptionItem(
								specialBusServiceDetail.getDirections()[0]
										.getOperatingHours()[0].getTitle()
										+ ": "
										+ specialBusServiceDetail
												.getDirections()[0]
												.getOperatingHours()[0]
												.getContent()));
						items.add(new DescriptionItem(
								specialBusServiceDetail.getDirections()[0]
										.getOperatingHours()[1].getTitle()
										+ ": "
										+ specialBusServiceDetail
												.getDirections()[0]
												.getOperatingHours()[1]
												.getContent()));
						items.add(new SeparatorItem(fareLabel));
						for (SpecialBusServiceFareDescription bf : specialBusServiceDetail
								.getDirections()[0].getFare()
								.getDescriptions())
							items.add(new DescriptionItem(bf.getTitle() + ": "
									+ bf.getContent()));
						items.add(new SeparatorItem(stoppingPointsLabel));

						specialBusStops = specialBusServiceDetail
								.getDirections()[0].getBusStops();

						nearestIndex = 0;
						nearestDistance = 1000000;

						if (!LocationHelper.isLocationEnabled(context)) {
							for (SpecialBusServiceBusStop s : specialBusStops)
								items.add(new DescriptionItem(s.getDescription()));
						} else {
							// Find the stop closest to the user's position
							int i = 0;
							int length = specialBusStops.length;
							for (i = 0; i < length; i++) {
								distance = TransportUtils.distanceMeters(
										userLatitude,
										userLongitude,
										specialBusStops[i].getLatitude()
												.doubleValue(),
										specialBusStops[i].getLongitude()
												.doubleValue());
								if (distance <= nearestDistance) {
									nearestDistance = distance;
									nearestIndex = i;
								}
							}
							int j = 0;
							for (SpecialBusServiceBusStop s : specialBusStops) {
								if (j == nearestIndex) {
									shortestPathItem = new ShuttleBusShortestItem(
											s.getDescription(),
											"(" + formatter.format((Double
													.parseDouble("" + nearestDistance) / 1000))
													+ " km)",
											R.drawable.shuttlebus_shortestpath);
									items.add(shortestPathItem);
								} else {
									items.add(new DescriptionItem(s
											.getDescription()));
								}
								j++;
							}
						}

					} else {
						// Same clearing of map information as the premium branch when the
						// city-direct lookup returns nothing.
						MapInfo.getMyMapInfo().setInfo(
								"PremiumBusesDisplayFragmentCity", null, null);
					}

				}
			} catch (Throwable t) {
			}
			return items;

		}

		/**
		 * Sets the direction label, refreshes the header only when a detail was fetched, and
		 * rebinds the list to the new rows. The progress dialog is closed in finally.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			try {
				if (fragmentType.equalsIgnoreCase("PremiumBusesAllFragment")) {
					if (directionCount == 3) {
						// The one-based index maps to the zero-based peak labels: direction 2
						// shows peakSwitchLabels[1].
						routeFromText.setText(peakSwitchLabels[directionIndex - 1]);
						routeToText.setVisibility(View.GONE);
					} else {
						routeFromText.setText(premiumBusServiceDetail
								.getDirectionName());
						routeToText.setVisibility(View.GONE);
					}
					// A null detail leaves the previous header text in place while the list still
					// changes.
					if (premiumBusServiceDetail != null) {
						if (fromList)
							headerText.setText(fixedTitle);
						else
							headerText.setText(premiumBusServiceDetail
									.getDescription());
					}
					adapter = new ItemAdapter(context, (List<Item>) result);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else if (fragmentType
						.equalsIgnoreCase("PremiumBusesCityDirectFragment")) {
					if (directionCount == 3) {
						routeFromText.setText(peakSwitchLabels[directionIndex - 1]);
						routeToText.setVisibility(View.GONE);
					} else {
						routeFromText
								.setText(specialBusServiceDetail
										.getDirections()[0].getName());
						routeToText.setVisibility(View.GONE);
					}
					if (specialBusServiceDetail != null) {
						if (fromList)
							headerText.setText(fixedTitle);
						else
							headerText.setText(specialBusServiceDetail
									.getDescription());
					}
					adapter = new ItemAdapter(context, (List<Item>) result);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			} catch (Throwable t) {
				
			} finally {
				// Dismissed in finally, as in the load task, so a failure while binding views
				// cannot leave the dialog open.
				TransportUtils.dismissProgress();
			}
		}
	}

}
