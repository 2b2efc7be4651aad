/*
 * Shows progress along one leg of a planned trip: the stop or station to get off at, how many
 * stops remain, a tinted progress bar and a nearby place name. onViewCreated reads the leg index
 * and view type from the arguments and binds the views. onResume shows a loading overlay, calls
 * refreshRoute and registers a receiver whose broadcasts call refreshRoute again; onPause
 * unregisters it. refreshRoute reads the leg from the SilverlineBase singleton, and if its
 * proximity is not registered it starts RouteLoadTask, which fetches the stops over SOAP, stores
 * monitored locations, updates the leg's counters and refreshes again. NearbyPlaceTask fetches a
 * place name when the leg has none cached and stores it on the leg.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusStops;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusStopsDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusTransitDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.model.LocationMonitor;
import sg.gov.lanvanix.mytransport.mtm.lite.model.Steps;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainStations;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainStationsDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.StreetMapActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.HttpConnection;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.ParseJson;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

/**
 * The fields hold views bound once in bindViews, plus the leg model (busTransit or trainStation)
 * shared by refreshRoute, the click listener and both inner tasks.
 */
public class RouteDetailsFragment extends BaseContentFragment {
	/**
	 * Argument keys written by newInstance and read back in onViewCreated; the two must stay in
	 * step.
	 */
	public static String ARG_POSITION = "routedetailsposition";
	public static String ARG_VIEW_TYPE = "routedetailsview_type";

	/**
	 * position indexes either the steps list or the station details list, depending on viewType;
	 * viewType is modeWalk only until onViewCreated overwrites it from the arguments.
	 */
	private int position, viewType = AppConstants.modeWalk;
	private CustTextView endStopIdText, currentBusStopText, introMessageText,
			loadingMoreStopsText, counterWarningText;
	private ImageView wayIndicatorImage;
	private RelativeLayout counterBackground;
	private Context appContext;
	private SoapServiceBindingStub soapService;

	private TrainStationsDetails trainStation;
	private BusTransitDetails busTransit;
	private ProgressBar progressBar, loadingBar;
	/**
	 * A single drawable is reused as the badge behind endStopIdText, and each refresh recolors it
	 * in place.
	 */
	private GradientDrawable circleBackground = new GradientDrawable();
	private LinearLayout nearbyBackground, contentLayout,
			counterDetailsLayout, arrivedDetailsLayout;
	private ImageView showMapImage;
	private CustTextView stopsCountText, stopsCountLabel, endNameText,
			nearbyValueText;

	/**
	 * The three pairs of injected strings are picked by remaining count: 0 gives the "no" text, 1
	 * the singular text and anything else the plural text.
	 */
	@InjectResource(R.string.no_stop)
	String noStopMessage;
	@InjectResource(R.string.no_station)
	String noStationMessage;
	@InjectResource(R.string.more_stops)
	String moreStopsMessage;
	@InjectResource(R.string.more_stations)
	String moreStationsMessage;
	@InjectResource(R.string.more_stop)
	String moreStopMessage;
	@InjectResource(R.string.more_station)
	String moreStationMessage;

	/**
	 * Kept in a field so that onPause unregisters the same instance that onResume registered.
	 */
	private LocationUpdateReceiver locationReceiver;
	private Steps steps;
	/**
	 * Set before the walk or train branch of refreshRoute starts a RouteLoadTask and cleared in
	 * that task's onFinally, so repeated refreshes during a load do not start another task from
	 * that branch.
	 */
	private boolean routeLoading;

	/**
	 * Values are passed through arguments rather than constructor fields because the framework
	 * restores a fragment's arguments when it recreates it.
	 */
	public static RouteDetailsFragment newInstance(int position, int viewType) {
		RouteDetailsFragment rdFrag = new RouteDetailsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_VIEW_TYPE, viewType);
		args.putInt(ARG_POSITION, position);
		rdFrag.setArguments(args);
		return rdFrag;
	}

	/**
	 * Needs getView() to be non-null, so it runs from onViewCreated. It sets the initial state:
	 * the intro text is hidden, the warning bar and the arrived panel are gone and the counter
	 * panel is shown, until refreshRoute decides otherwise.
	 */
	private void bindViews() {
		View rootView = getView();

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		wayIndicatorImage = (ImageView) rootView
				.findViewById(R.id.rdImgWayIndicator);
		showMapImage = (ImageView) rootView.findViewById(R.id.rdImageShowMap);

		introMessageText = (CustTextView) rootView
				.findViewById(R.id.rdTextIntroMessage);
		introMessageText.setVisibility(View.INVISIBLE);

		counterBackground = (RelativeLayout) rootView
				.findViewById(R.id.rdRelativeCounterBackground);
		counterBackground.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		counterWarningText = (CustTextView) rootView
				.findViewById(R.id.rdTextCounterWarningText);
		counterWarningText.setVisibility(View.GONE);

		stopsCountText = (CustTextView) rootView
				.findViewById(R.id.rdTextStopsCount);
		stopsCountLabel = (CustTextView) rootView
				.findViewById(R.id.rdTextStopsCountText);

		endNameText = (CustTextView) rootView.findViewById(R.id.rdTextEndName);
		nearbyValueText = (CustTextView) rootView
				.findViewById(R.id.rdTextNearbeValue);
		endStopIdText = (CustTextView) rootView
				.findViewById(R.id.rdTextEndStopId);

		currentBusStopText = (CustTextView) rootView
				.findViewById(R.id.currentBusStop);

		loadingMoreStopsText = (CustTextView) rootView
				.findViewById(R.id.rdTextLoadingMoreStops);

		nearbyBackground = (LinearLayout) rootView
				.findViewById(R.id.rdLineaerNearbyBG);
		nearbyBackground.setVisibility(View.VISIBLE);

		counterDetailsLayout = (LinearLayout) rootView
				.findViewById(R.id.rdLinearCounterTextDetails);
		counterDetailsLayout.setVisibility(View.VISIBLE);

		arrivedDetailsLayout = (LinearLayout) rootView
				.findViewById(R.id.rdLinearArrivedDetails);
		arrivedDetailsLayout.setVisibility(View.GONE);

		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);

		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout);
	}

	/**
	 * setBackgroundDrawable is used before Jelly Bean and setBackground from API 16; the
	 * Utils.hasJellyBean flag picks between them.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setLayoutBackground(RelativeLayout v, Drawable background) {
		if (!Utils.hasJellyBean) {
			v.setBackgroundDrawable(background);
		} else {
			v.setBackground(background);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViewBackground(CustTextView v, Drawable background) {
		if (!Utils.hasJellyBean) {
			v.setBackgroundDrawable(background);
		} else {
			v.setBackground(background);
		}
	}

	/**
	 * INVISIBLE keeps the content's space in the layout, while the loading bar uses GONE and takes
	 * no space once loading ends.
	 */
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingBar.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the whole screen from the current model on every call. It is called from onResume,
	 * from each location broadcast and after RouteLoadTask finishes, so each step has to give the
	 * same result when repeated.
	 */
	@SuppressLint("NewApi")
	private void refreshRoute() {
		// ---- walk or train view: route step details ------
		if (this.viewType == AppConstants.modeWalk
				|| this.viewType == AppConstants.modeTrain) {
			// position must be a valid index into the steps list, or get throws.
			steps = SilverlineBase.getInstance().getStepsBusArray()
					.get(position);
			busTransit = steps.getTransitDetails();

			// Exact, case-sensitive comparisons: vehicle types other than "BUS" and "SUBWAY" leave
			// the header title unchanged.
			if (steps.getTransitDetails().getVehicleType().equals("BUS")) {
				((MainActivity) getActivity()).setHeaderTitle(this
						.getString(R.string.str_title_busservice)
						+ " "
						+ busTransit.getShortName());
				introMessageText.setVisibility(View.VISIBLE);
			} else if (steps.getTransitDetails().getVehicleType()
					.equals("SUBWAY")) {
				((MainActivity) getActivity()).setHeaderTitle(getString(R.string.str_title_trainservice) + " " + busTransit.getLineNo());
				// For a subway leg this hides the progress bar and draws the line-colored border
				// and warning bar.
				applyLineColor(busTransit.getColor());
			}

			endNameText.setText(busTransit.getArrivalStopName());

			// Case-insensitive here, so every type other than "bus" in any case, SUBWAY included,
			// gets the train icon, the colored badge and the tinted bar.
			if (busTransit.getVehicleType().equalsIgnoreCase("Bus")) {
				wayIndicatorImage.setImageResource(R.drawable.ic_alight_bus);
				endStopIdText.setText(busTransit.getLineNo());
			} else {
				wayIndicatorImage.setImageResource(R.drawable.ic_alight_train);
				// The radius is in pixels; a value this large rounds the badge's ends fully.
				circleBackground.setCornerRadius(220);
				circleBackground.setColor(ColorUtils.parseHexColor(busTransit
						.getColor()));
				setViewBackground(endStopIdText, circleBackground);
				endStopIdText.setText(busTransit.getLineNo());
				LayerDrawable trainProgressDrawable = buildProgressDrawable(busTransit
						.getColor());
				progressBar.setProgressDrawable(trainProgressDrawable);
			}

			// An unregistered leg has no stop list yet, so its counters are loaded first; the
			// loaded task calls refreshRoute again, which then takes the else branch.
			if (busTransit.isProximityRegistered() == false) {
				if (!routeLoading) {
					routeLoading = true;
					new RouteLoadTask(appContext).execute();
				}
			} else {

				String busStop = null;
				if (SilverlineBase.getInstance().getLocationNames() != null) {
					// If the remaining count is below the total, some stops have been passed, and
					// the stop name is looked up among the monitored locations. Example: total 5
					// and current 3 picks the location on this route whose count is "3". If the
					// counts are equal, no stop has been passed and the departure stop is shown.
					if (busTransit.getCurrentStopsCount() != busTransit
							.getNoStops()) {
						for (LocationMonitor location : SilverlineBase
								.getInstance().getLocationNames()) {
							// The count is stored as a decimal string by addLocation; a
							// non-numeric value would make parseInt throw NumberFormatException.
							// The route id match keeps locations of other legs out.
							if ((Integer.parseInt(location.getCount()) == busTransit
									.getCurrentStopsCount())
									&& (location.getRouteId() == position)) {
								busStop = location.getLocationName();
								break;
							}
						}
					} else {
						busStop = busTransit.getDepatureStopName();
					}
					// A null or empty name hides the label instead of showing an empty "next stop"
					// line.
					if (!TextUtils.isEmpty(busStop)) {
						// ---- if 2nd line is bus ------
						if (steps.getTransitDetails().getVehicleType()
								.equals("BUS")) {
							((MainActivity) getActivity())
									.setHeaderTitle(getString(R.string.str_title_busservice)
											+ " " + busTransit.getShortName());
							currentBusStopText.setText(String.format(this
									.getString(R.string.next_busstop), busStop));
							currentBusStopText.setVisibility(View.VISIBLE);
						}
						// ---- if 2nd line is train ------
						else if (steps.getTransitDetails().getVehicleType()
								.equals("SUBWAY")) {
							((MainActivity) getActivity()).setHeaderTitle(getString(R.string.str_title_trainservice) + " " + busTransit.getShortName());
							currentBusStopText.setVisibility(View.VISIBLE);
						}
					} else {
						currentBusStopText.setVisibility(View.INVISIBLE);
					}
				} else {
					currentBusStopText.setVisibility(View.INVISIBLE);
				}

				// Concatenating "" turns the int into text; passing a bare int to setText would be
				// read as a string resource id.
				stopsCountText.setText(busTransit.getCurrentStopsCount() + "");
				stopsCountLabel.setText(String.format(
						this.getString(R.string.str_afterstops),
						busTransit.getCurrentStopsCount()));

				// The bar's maximum is the total number of stops and its progress is the count
				// still remaining, so 3 remaining of 5 fills three fifths.
				progressBar.setMax(busTransit.getNoStops());

				if (android.os.Build.VERSION.SDK_INT < 9) {
					progressBar.setProgress(0);
				}
				progressBar.setProgress(busTransit.getCurrentStopsCount());

				if (steps.getTransitDetails().getVehicleType().equals("BUS")) {
					if (busTransit.getCurrentStopsCount() == 0) {
						loadingMoreStopsText.setText(noStopMessage);
					} else if (busTransit.getCurrentStopsCount() == 1) {
						loadingMoreStopsText.setText(moreStopMessage);
					} else {
						loadingMoreStopsText.setText(moreStopsMessage);
					}
				} else if (steps.getTransitDetails().getVehicleType()
						.equals("SUBWAY")) {
					if (busTransit.getCurrentStopsCount() == 0) {
						loadingMoreStopsText.setText(noStationMessage);
					} else if (busTransit.getCurrentStopsCount() == 1) {
						loadingMoreStopsText.setText(moreStationMessage);
					} else {
						loadingMoreStopsText.setText(moreStationsMessage);
					}
				}
			}

			if (busTransit.isDestinationReached()) {
				counterDetailsLayout.setVisibility(View.GONE);
				arrivedDetailsLayout.setVisibility(View.VISIBLE);
			} else {
				counterDetailsLayout.setVisibility(View.VISIBLE);
				arrivedDetailsLayout.setVisibility(View.GONE);
			}

			// The nearby place is cached on the leg, so a network fetch happens only while the
			// cache is still null; a failed fetch leaves it null, and the next refresh tries
			// again.
			if (busTransit.getNearByPlace() != null) {
				nearbyValueText.setText(busTransit.getNearByPlace());
			} else {
				new NearbyPlaceTask(appContext, busTransit.getArrivalLatitude(),
						busTransit.getArrivalLongitude()).execute();
			}
		} else if (viewType == AppConstants.modeBus) {
			// In modeBus view the leg is a station entry taken from the train details at position.
			currentBusStopText.setVisibility(View.INVISIBLE);
			trainStation = SilverlineBase.getInstance().getTrainDetails()
					.getAryStationsDetails().get(position);
			applyLineColor(trainStation.getLineColor());
			((MainActivity) getActivity()).setHeaderTitle(getString(R.string.str_title_trainservice)
					+ " " + trainStation.getLineCode());

			endNameText.setText(trainStation.getStationName());
			circleBackground.setCornerRadius(220);
			circleBackground.setColor(ColorUtils.parseHexColor(trainStation
					.getLineColor()));
			setViewBackground(endStopIdText, circleBackground);
			endStopIdText.setText(trainStation.getLineNo() + "");
			wayIndicatorImage.setImageResource(R.drawable.ic_alight_train);
			LayerDrawable trainProgressDrawable = buildProgressDrawable(trainStation
					.getLineColor());
			progressBar.setProgressDrawable(trainProgressDrawable);

			if (trainStation.isProximityRegistered() == false) {
				new RouteLoadTask(appContext).execute();
			} else {

				stopsCountText.setText(trainStation.getCurrentStopsCount() + "");
				stopsCountLabel.setText(String.format(
						this.getString(R.string.str_afterstops),
						trainStation.getCurrentStopsCount()));
				progressBar.setMax(trainStation.getNoStops());

				// Below API 9 the secondary progress is also filled to the total before progress
				// is set.
				if (android.os.Build.VERSION.SDK_INT < 9) {
					progressBar.setSecondaryProgress(trainStation.getNoStops());
					progressBar.setProgress(0);
				}
				progressBar.setProgress(trainStation.getCurrentStopsCount());

				if (trainStation.getCurrentStopsCount() == 0) {
					loadingMoreStopsText.setText(noStationMessage);
				} else if (trainStation.getCurrentStopsCount() == 1) {
					loadingMoreStopsText.setText(moreStationMessage);
				} else {
					loadingMoreStopsText.setText(moreStationsMessage);
				}
			}

			if (trainStation.isDestinationReached()) {
				counterDetailsLayout.setVisibility(View.GONE);
				arrivedDetailsLayout.setVisibility(View.VISIBLE);
			} else {
				counterDetailsLayout.setVisibility(View.VISIBLE);
				arrivedDetailsLayout.setVisibility(View.GONE);
			}

			if (trainStation.getNearByPlace() != null) {
				nearbyValueText.setText(trainStation.getNearByPlace());
			} else {
				new NearbyPlaceTask(appContext, trainStation.getLatitude(),
						trainStation.getLongitude()).execute();
			}
		}

		// The listener is set again on every refresh and replaces the old one, so it always reads
		// the current busTransit or trainStation.
		showMapImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map opens only if the Play Services check passes. Name and coordinates are
				// added for modeWalk and modeBus; for modeTrain only viewType is sent.
				if (CheckUtils.checkPlayServices(getActivity())) {
					Intent streetMapIntent = new Intent(getActivity(),
							StreetMapActivity.class);
					if (viewType == AppConstants.modeWalk) {
						streetMapIntent.putExtra("name",
								busTransit.getArrivalStopName());
						streetMapIntent.putExtra("lat",
								busTransit.getArrivalLatitude());
						streetMapIntent.putExtra("lng",
								busTransit.getArrivalLongitude());
						streetMapIntent.putExtra("back_tag",
								AppConstants.stateIdle);
					} else if (viewType == AppConstants.modeBus) {
						streetMapIntent.putExtra("name",
								trainStation.getStationName());
						streetMapIntent.putExtra("lat",
								trainStation.getLatitude());
						streetMapIntent.putExtra("lng",
								trainStation.getLongitude());
						streetMapIntent.putExtra("back_tag",
								AppConstants.stateIdle);
					}
					streetMapIntent.putExtra("viewType", viewType);
					startActivity(streetMapIntent);
				}
			}
		});
	}

	@Override
	public void onReturnToRoot() {

	}

	/**
	 * Also hides the progress bar and gives stopsCountText a top margin of -75 pixels, pulling it
	 * up into the space the bar left. The cast requires stopsCountText's parent to be a
	 * LinearLayout.
	 */
	public void applyLineColor(String color) {
		progressBar.setVisibility(View.INVISIBLE);
		setLayoutBackground(counterBackground, buildBorderDrawable(color));
		counterWarningText.setVisibility(View.VISIBLE);
		counterWarningText.setBackgroundColor(ColorUtils.parseHexColor(color));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stopsCountText
				.getLayoutParams();
		params.setMargins(0, -75, 0, 0);
		stopsCountText.setLayoutParams(params);
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_route_details;
	}

	/**
	 * Changes the progress bar's own LayerDrawable rather than a copy. Both the progress and
	 * secondaryProgress layers must be RotateDrawables, or the casts throw. The track is tinted
	 * with clr_secondary and the fill with the given hex color, or with clr_primary when the
	 * string is empty.
	 */
	public LayerDrawable buildProgressDrawable(String type) {
		LayerDrawable layerDrawable = (LayerDrawable) progressBar
				.getProgressDrawable();
		RotateDrawable defaultProgressDrawable = (RotateDrawable) layerDrawable
				.findDrawableByLayerId(android.R.id.progress);
		RotateDrawable progressBackgroundDrawable = (RotateDrawable) layerDrawable
				.findDrawableByLayerId(android.R.id.secondaryProgress);

		progressBackgroundDrawable.setColorFilter(getResources().getColor(
				R.color.clr_secondary), PorterDuff.Mode.SRC_IN);
		if (type.equals("")) {
			defaultProgressDrawable.setColorFilter(getResources().getColor(
					R.color.clr_primary), PorterDuff.Mode.SRC_IN);
		} else {
			defaultProgressDrawable.setColorFilter(ColorUtils
					.parseHexColor(type), PorterDuff.Mode.SRC_IN);
		}

		// The whole layer drawable gets the track layer's bounds, so the fill and the track are
		// drawn over the same area.
		Rect bounds = layerDrawable.findDrawableByLayerId(
				android.R.id.secondaryProgress).getBounds();
		layerDrawable.setBounds(bounds);

		// The same layer objects are put back and the drawable is invalidated so the new tints are
		// redrawn.
		layerDrawable.setDrawableByLayerId(android.R.id.progress,
				defaultProgressDrawable);
		layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress,
				progressBackgroundDrawable);
		layerDrawable.invalidateSelf();

		return layerDrawable;
	}

	/**
	 * Only a stroke is set, with no fill color, so the counter background shows through the
	 * border. The width comes from a dimension resource and the color is parsed from the hex
	 * string.
	 */
	public GradientDrawable buildBorderDrawable(String type) {
		GradientDrawable stroke = new GradientDrawable();
		stroke.setStroke((int) getActivity().getResources().getDimension(
				R.dimen.box_layout_border_width), ColorUtils
				.parseHexColor(type));
		return stroke;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives the activity; it is the context handed to both tasks
		// and to DbUtil.
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The null check covers a pause with no receiver stored; otherwise onResume always stores
		// a fresh instance before the next pause.
		if (locationReceiver != null) {
			getActivity().unregisterReceiver(locationReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setActionButtonVisibility(View.INVISIBLE);

		// With location enabled, the content stays hidden for 2000 ms, or until the first
		// broadcast calls setLoading(false), whichever comes first. The Handler is created on the
		// main thread, so the Runnable runs there.
		if (Utils.isLocationEnabled(appContext)) {
			setLoading(true);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setLoading(false);
				}
			}, 2000);
		} else {
			setLoading(false);
		}

		// The screen is drawn from the current model before broadcasts are listened for, so it
		// does not wait for the first location update.
		refreshRoute();

		// The action string must match exactly the one the broadcasting service sends, or
		// onReceive never fires.
		IntentFilter filter = new IntentFilter("sg.gov.lanvanix.mytransport.mtm.lite.ui.BusTrainService_Receiver");
		locationReceiver = new LocationUpdateReceiver();
		getActivity().registerReceiver(locationReceiver, filter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getArguments() is non-null only if the fragment was built through newInstance; otherwise
		// these calls throw.
		position = getArguments().getInt(ARG_POSITION);
		viewType = getArguments().getInt(ARG_VIEW_TYPE);

		// Analytics: modeWalk reports the bus screen, and every other view type reports the train
		// screen.
		if (viewType == AppConstants.modeWalk) {
			Utils.sendScreenView(this.getActivity(),
					ScreenNames.busRouteDetailScreen);
		} else {
			Utils.sendScreenView(this.getActivity(),
					ScreenNames.trainRouteDetailScreen);
		}

		// Runs after viewType is read and before onResume, which relies on the bound views.
		bindViews();
	}

	// --------------------------------------------------------
	// Custom Broadcast Receiver
	// --------------------------------------------------------
	public class LocationUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each location update re-reads the model and ends the loading overlay without waiting
			// for the 2000 ms timer.
			refreshRoute();
			setLoading(false);
		}
	}

	// --------------------------------------------------------
	// Load Nearby Place
	// --------------------------------------------------------
	class NearbyPlaceTask extends FragmentBoundTask {

		/**
		 * The coordinates are fixed at construction. The connection is created in onPreExecute, so
		 * fetchNearbyData returns null if it runs before that.
		 */
		private double latitude, longitude;
		private HttpConnection connection;

		protected NearbyPlaceTask(Context appContext, double lat, double lng) {
			super(appContext);
			latitude = lat;
			longitude = lng;
		}

		public String fetchNearbyData() {
			if (connection != null) {
				String placesData = connection.establishConnection();
				return ParseJson.splitNearByData(placesData);
			}
			return null;
		}

		/**
		 * A null result hides the nearby row. A non-null result is shown and cached on the leg for
		 * modeWalk and modeBus, so later refreshes reuse it; in modeTrain it is shown only.
		 */
		protected void showNearbyPlace(String result) {
			if (result != null) {
				nearbyValueText.setText(result);
				nearbyBackground.setVisibility(View.VISIBLE);
				if (viewType == AppConstants.modeWalk) {
					busTransit.setNearByPlace(result);
				} else if (viewType == AppConstants.modeBus) {
					trainStation.setNearByPlace(result);
				}
			} else {
				nearbyBackground.setVisibility(View.GONE);
			}
		}

		@Override
		public Fragment getFragment() {
			return RouteDetailsFragment.this;
		}

		@Override
		public Object call() {
			return fetchNearbyData();
		}

		@Override
		protected void onFinally() {
			super.onFinally();
		}

		@Override
		protected void onPreExecute() {
			// The loading text stays until onSuccess replaces it.
			nearbyValueText.setText(RouteDetailsFragment.this
					.getString(R.string.str_loading));

			connection = new HttpConnection(latitude, longitude);
		}

		@Override
		protected void onSuccess(Object result) {
			showNearbyPlace((String) result);
		}
	}

	// --------------------------------------------------------
	// Load Route Task
	// --------------------------------------------------------
	class RouteLoadTask extends FragmentBoundTask {

		/**
		 * lastResult stays -1 until a branch of fetchRouteData sets it to the mode it loaded;
		 * stopCount is the size of the fetched stop list.
		 */
		int lastResult = -1, stopCount = 0;
		ArrayList<LocationMonitor> locations = new ArrayList<LocationMonitor>();
		BusStops aryBusStop;
		TrainStations trainStop;

		protected RouteLoadTask(Context appContext) {
			super(appContext);
		}

		/**
		 * Runs in the task's call(). It picks the bus or train service for walk and train views,
		 * or filters the cached train stops for the modeBus view, then marks the leg as registered
		 * and returns the mode that was loaded.
		 */
		public Integer fetchRouteData() {
			// ----------------------- For "Walk" View ---------------------
			if (viewType == AppConstants.modeWalk
					|| viewType == AppConstants.modeTrain) {
				// ---- if 1st line is bus ------
				if (busTransit.getVehicleType().equalsIgnoreCase("Bus")) {
					// The service takes longitude before latitude for both ends. soapService is
					// the instance created in this task's onPreExecute.
					aryBusStop = soapService.getBusRoutingInfoWithLocation(
							busTransit.getShortName(),
							busTransit.getDepatureStopName(),
							busTransit.getArrivalStopName(),
							busTransit.getDepartureLongitude(),
							busTransit.getDepartureLatitude(),
							busTransit.getArrivalLongitude(),
							busTransit.getArrivalLatitude());

					stopCount = aryBusStop.getAryStopsDetails().size();

					// Starts at index 1, so the boarding stop is not monitored. The counts run
					// down to 0 at the last stop: with 6 stops, i = 1..5 gives counts 4, 3, 2, 1,
					// 0, which refreshRoute matches against the remaining stop count.
					for (int i = 1; i < stopCount; i++) {
						BusStopsDetails stopDetails = aryBusStop
								.getAryStopsDetails().get(i);
						addLocation(stopDetails.getStopName(),
								stopDetails.getLatitude(),
								stopDetails.getLongitude(), stopCount - 1 - i,
								AppConstants.modeWalk);
					}

					// The stored locations for this mode are read back into the singleton; any
					// Throwable is swallowed, which leaves the previous list in place.
					try {
						SilverlineBase
								.getInstance()
								.setLocationNames(
										DbUtil.getBusLocationByRoute(DbUtil
												.getHelper(appContext),
												AppConstants.modeWalk));
					} catch (Throwable e) {
					}

					// The remaining count starts equal to the total, which refreshRoute reads as
					// no stop passed yet, so the departure stop name is shown.
					busTransit.setNoStops(aryBusStop.getStopCount());
					busTransit.setCurrentStopsCount(aryBusStop.getStopCount());
					busTransit.setLineNo(aryBusStop.getEndBusStopId());
					busTransit.setProximityRegistered(true);
					busTransit.setDestinationReached(false);

					lastResult = AppConstants.modeWalk;
				}
				// ---- if 1st line is train ------
				else {
					trainStop = soapService.getTrainStationDetails(
							busTransit.getDepatureStopName(),
							busTransit.getArrivalStopName());

					stopCount = trainStop.getAryStationsDetails().size();

					for (int i = 0; i < stopCount; i++) {
						TrainStationsDetails stationsDetails = trainStop
								.getAryStationsDetails().get(i);
						addLocation(stationsDetails.getStationName(),
								stationsDetails.getLatitude(),
								stationsDetails.getLongitude(),
								stopCount - 1 - i, AppConstants.modeTrain);
					}

					try {
						SilverlineBase
								.getInstance()
								.setLocationNames(
										DbUtil.getBusLocationByRoute(DbUtil
												.getHelper(appContext),
												AppConstants.modeTrain));
					} catch (Throwable e) {
					}

					busTransit.setNoStops(trainStop.getStationsCount());
					busTransit.setCurrentStopsCount(trainStop
							.getStationsCount());
					// An empty line number becomes "-", so the badge is never left blank.
					String lineNo = trainStop.getLineNo();
					if (lineNo.equals("")) {
						lineNo = "-";
					}
					busTransit.setLineNo(lineNo);
					busTransit.setProximityRegistered(true);
					busTransit.setDestinationReached(false);

					lastResult = AppConstants.modeTrain;
				}
			}
			// ------------------ For Train view -----------------------
			else {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e1) {
				}
				ArrayList<TrainStationsDetails> stopsDetails = SilverlineBase
						.getInstance().getTrainDetails().getStopsDetails();
				ArrayList<TrainStationsDetails> arrList = new ArrayList<TrainStationsDetails>();

				// Keeps only the cached stops whose transId equals the selected station's, in
				// their original order.
				for (int i = 0; i < stopsDetails.size(); i++) {
					TrainStationsDetails currentTrainDetails = stopsDetails
							.get(i);
					if (trainStation.getTransId() == currentTrainDetails
							.getTransId()) {
						arrList.add(stopsDetails.get(i));
					}
				}

				stopCount = arrList.size();
				for (int i = 0; i < stopCount; i++) {
					TrainStationsDetails stationsDetails = arrList.get(i);
					addLocation(stationsDetails.getStationName(),
							stationsDetails.getLatitude(),
							stationsDetails.getLongitude(), stopCount - 1 - i,
							AppConstants.modeBus);
				}

				// Only the flags change in this branch; the counters on trainStation keep the
				// values they already had.
				trainStation.setProximityRegistered(true);
				trainStation.setDestinationReached(false);

				lastResult = AppConstants.modeBus;
			}

			return lastResult;
		}

		/**
		 * Tells MainActivity which mode was registered, then redraws, now through the registered
		 * branch of refreshRoute.
		 */
		protected void onRouteLoaded(Integer result) {
			((MainActivity) getActivity()).onRouteRegistered(result.intValue());
			refreshRoute();
		}

		/**
		 * Only modeWalk entries are built, kept in locations and inserted through DbUtil; the
		 * count is stored as a string and the route id is the fragment's position.
		 */
		public void addLocation(String locationName, double lat, double lng,
				int count, int viewType) {

			if (viewType == AppConstants.modeWalk) {
				LocationMonitor lm = new LocationMonitor();
				lm.setLocationName(locationName);
				lm.setType(viewType);
				lm.setLatitude(lat);
				lm.setLongitude(lng);
				lm.setCount("" + count);
				lm.setRouteId(position);
				locations.add(lm);

				DbUtil.insertLocation(lm, DbUtil.getHelper(appContext));
			}
		}

		@Override
		public Fragment getFragment() {
			return RouteDetailsFragment.this;
		}

		@Override
		public Object call() {
			return fetchRouteData();
		}

		@Override
		protected void onException(Exception e) {
			super.onException(e);
		}

		@Override
		protected void onFinally() {
			// Clearing the flag lets a later refreshRoute start a new load.
			routeLoading = false;
			super.onFinally();
		}

		@Override
		protected void onPreExecute() {
			// A new stub is built for each load, before call() uses it, so soapService is never
			// shared between two loads.
			soapService = new SoapServiceBindingStub(AppConstants.appDomain,
					"/mtc/api/soap?wsdl", 443, 10000, 20000,
					"http://ws.mobile.transit-service.example/", "YOUR_APP_ID", "v1.0", true);
			if (viewType == AppConstants.modeWalk
					&& viewType == AppConstants.modeTrain) {
				SilverlineBase.getInstance().setLocationNames(null);
			}

			loadingMoreStopsText.setText(RouteDetailsFragment.this
					.getString(R.string.str_loading));

			// The counters and bar are reset to zero while loading, so no stale values show until
			// onRouteLoaded redraws the screen.
			stopsCountText.setText("0");
			stopsCountLabel.setText(String.format(
					RouteDetailsFragment.this
							.getString(R.string.str_afterstops), 0));

			progressBar.setMax(0);
			progressBar.setProgress(0);
		}

		@Override
		protected void onSuccess(Object result) {
			// The result is the Integer returned by fetchRouteData, the mode that was loaded.
			onRouteLoaded((Integer) result);
		}
	}
}
