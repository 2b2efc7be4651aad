/*
 * Shows nearby bus stops on a Google map and lets the user open one. onActivityCreated starts the
 * MapView, then setupMap configures the map and its camera and marker listeners, then
 * addStopMarkers places one marker per stop from the activity's nearbyBusStops, keeping the first
 * five for framing. The first location fix and the map-loaded callback both call moveCameraToFit.
 * It frames those stops and adds the user's position when it lies within 2 km of the last framed
 * stop. Tapping an info window puts that stop into the shared selectedStops list and opens
 * BusSelectedStopActivity.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BaseContentFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalTimeActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusSelectedStopActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusArrivalMapFragment extends BaseContentFragment {

	/**
	 * Static, so it outlives this fragment. It maps each marker id to the index of its stop in
	 * nearbyBusStops, which the info-window listener reads back.
	 */
	private static Map<String, Integer> markerIndex = new HashMap<String, Integer>();
	@Inject
	private Context context;
	BusArrivalTimeActivity activity;
	/**
	 * Markers the zoom filter reports as hidden; clicks on these do not open an info window.
	 */
	List<Marker> hiddenMarkers;
	@InjectView(R.id.mapview)
	private MapView mapView;
	private GoogleMap map;
	private ArrayList<Marker> stopMarkers;

	Location myLocation = null;

	/**
	 * Rounds the straight-line distance to two decimals of a metre; up to 1000 m counts as in
	 * range. Beyond that the distance is converted to kilometres, rounded to two places and
	 * compared with 2. For example, 2004 m gives 2.00 km and is in range, while 2006 m gives 2.01
	 * km and is not.
	 */
	private boolean isWithinRange(double mylat, double myLong, double markerLat, double markerLong) {

		boolean isWithinRange = false;
		float[] results = new float[3];

		Location.distanceBetween(mylat, myLong, markerLat, markerLong, results);
		BigDecimal bd = new BigDecimal(results[0]);
		bd = bd.setScale(2, RoundingMode.HALF_UP);
		double distanceInMeters = bd.doubleValue();
		if (distanceInMeters > 1000) {
			Double d = Double.valueOf(distanceInMeters * 0.001f);
			bd = new BigDecimal(d);
			bd = bd.setScale(2, RoundingMode.HALF_UP);
			double distseinkm = bd.doubleValue();
			isWithinRange = distseinkm > 2 ? false : true;
		} else {
			isWithinRange = true;
		}

		return isWithinRange;
	}

	private void setupMap() {
		if (mapView != null) {

			hiddenMarkers = new ArrayList<Marker>();
			map = mapView.getMap();
			map.setMyLocationEnabled(true);

			map.getUiSettings().setMyLocationButtonEnabled(true);// shows the
																	// myLocationButton
			map.getUiSettings().setAllGesturesEnabled(true); // enables all
																// GesturesEnables
																// except for
																// rotate
			map.getUiSettings().setRotateGesturesEnabled(false);// turn off
																// rotate
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.35208, 103.81984), 12));
			// If moveCameraToFit throws, for example because no point went into the bounds, the
			// catch skips removing this listener, so the next fix tries again.
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location location) {
					try {
						myLocation = location;// centers on my location
						moveCameraToFit(false);
						map.setOnMyLocationChangeListener(null);// then
																// disable
																// camera
																// changes
																// for
																// user
																// intervention
					} catch (Exception e) {

					}

				}
			});

			// From zoom 13 up, the first change builds the marker list and later ones make every
			// held marker visible again; at any zoom, the list returned by filterMarkers then
			// replaces hiddenMarkers.
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {

					float currentZoom = position.zoom;

					if (currentZoom >= 13) {

						if (hiddenMarkers.isEmpty())
							hiddenMarkers = BusArrivalUi.createMarkerList(map);
						else
							for (Marker m : hiddenMarkers)// states "SHOW all the
															// markers"
							{
								m.setVisible(true);
							}
					}

					hiddenMarkers = BusArrivalUi.filterMarkers(currentZoom, map, hiddenMarkers);
				}
			});

			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning true consumes the click, so the map's default centring and info
					// window do not run, and hidden markers stay without an info window.
					if (hiddenMarkers == null || hiddenMarkers.isEmpty() || !hiddenMarkers.contains(marker)) {
						marker.showInfoWindow();
					}
					return true;
				}
			});

		}
	}

	/**
	 * Needs map from setupMap; if it is null this throws and onActivityCreated swallows the
	 * failure.
	 */
	public void addStopMarkers() {
		stopMarkers = new ArrayList<Marker>();
		int count = activity.nearbyBusStops.size();

		for (int index = 0; index < count; index++) {
			NearbyBusStop busStop = activity.nearbyBusStops.get(index);

			LatLng arLtLng = new LatLng(busStop.latitude, busStop.longitude);
			Marker marker = map.addMarker(new MarkerOptions().title(busStop.stopStreetName).position(arLtLng).snippet(busStop.stopName).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bus_arrival_time)));
			// Only the first five stops are framed by the camera, but every marker gets an index
			// entry.
			if (stopMarkers.size() < 5) {
				stopMarkers.add(marker);
			}
			markerIndex.put(marker.getId(), index);
		}

		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {

				try {
					// A single stop is framed directly, while several stops start from the wide
					// view that zoomOut sets.
					moveCameraToFit(stopMarkers.size() == 1 ? false : true);
				} catch (Exception e) {

				}
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				int i = markerIndex.get(marker.getId()).intValue();
				// Clearing first leaves exactly this stop in selectedStops for the next screen.
				BaseBusArrivalActivity.selectedStops.clear();
				BaseBusArrivalActivity.selectedStops.add(activity.nearbyBusStops.get(i));
				startActivity(new Intent(activity, BusSelectedStopActivity.class));

			}
		});

	}

	/**
	 * With zoomOut, the camera first jumps to a fixed wide view at zoom 10.5, so the animation to
	 * the bounds starts from there.
	 */
	public void moveCameraToFit(boolean zoomOut) {

		if (zoomOut) {
			LatLng arLtLng = new LatLng(1.26440, 103.82);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(arLtLng, 10.5f);
			map.moveCamera(cameraUpdate);
		}

		LatLngBounds.Builder bounds = new LatLngBounds.Builder();

		int count = stopMarkers.size();
		boolean isWithinRange = false;

		for (int index = 0; index < count; index++) {
			Marker marker = stopMarkers.get(index);
			bounds.include(marker.getPosition());

			Location markerLoc = new Location(marker.getTitle());
			markerLoc.setLatitude(marker.getPosition().latitude);
			markerLoc.setLongitude(marker.getPosition().longitude);
			// check range of my location from the last marker to be included,
			// this will be used if my location goes off the bounds

			isWithinRange = (index == stopMarkers.size() - 1 && myLocation != null) ? isWithinRange(myLocation.getLatitude(), myLocation.getLongitude(), marker.getPosition().latitude, marker.getPosition().longitude) : isWithinRange;
		}
		// if the last stop is within 2 km of my location, include my location
		// in the camera bounds
		if (myLocation != null && isWithinRange) {
			LatLng listeningCenter = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			bounds.include(listeningCenter);
		}

		// Pads the bounds by 150 pixels. newLatLngBounds with padding alone is rejected before the
		// map has been laid out, and both callers wrap this in a catch.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 150);
		map.animateCamera(cameraUpdate);
	}

	@Override
	public void onReturnToRoot() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_busarrival_map;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mapView.onCreate must run before setupMap reads the map. Any failure here, including a
		// missing mapView, is swallowed and leaves the map empty.
		try {
			// Creates the MapView
			mapView.onCreate(savedInstanceState);
			MapsInitializer.initialize(context);
			// Gets to GoogleMap from the MapView and does initialization stuff
			setupMap();
			addStopMarkers();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be hosted by BusArrivalTimeActivity, whose nearbyBusStops supplies the markers; any
		// other host fails this cast.
		activity = (BusArrivalTimeActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// MapView needs its host's lifecycle calls forwarded; onPause and onResume below do the
		// same, each ignoring failures.
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			// ignore null pointer
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			mapView.onPause();
		} catch (Throwable t) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_map_item");
		try {
			mapView.onResume();
		} catch (Exception e) {
			// ignore null pointer
		}
	}

}
