/*
 * Shows the host activity's nearby bus stops as markers on a map, and opens a stop's detail screen
 * from its info window. onActivityCreated forwards creation to the MapView and initialises maps.
 * It then runs setupMap, which assigns googleMap and its listeners, before addStopMarkers, which
 * needs googleMap. The camera is fitted to the first five stops once the map loads and again on
 * the first location fix; the user's position is added when it lies within 2 km of the last of
 * those stops. Lifecycle calls are forwarded to the MapView, and their failures are swallowed.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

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

public class MapFragment extends BaseContentFragment {

	@InjectView(R.id.mapview) private MapView mapView;
	BusArrivalTimeActivity activity;
	private GoogleMap googleMap;
	/**
	 * Markers handled by the zoom filter in BusArrivalUi; tapping one of them shows no info
	 * window.
	 */
	List<Marker> clusteredMarkers;
	/**
	 * The first five stop markers at most, and the only ones used to fit the camera.
	 */
	private ArrayList<Marker> stopMarkers;
	/**
	 * Set from the first location fix; it stays null until then.
	 */
	Location userLocation = null;
	/**
	 * Maps each marker id to its index in activity.nearbyStops. It is static, so entries outlive
	 * this fragment instance.
	 */
	private static Map<String, Integer> markerIndexById = new HashMap<String, Integer>();
	@Inject private Context context;

	private boolean isNearby(double myLat, double myLng, double lat, double lng) {
		float[] results = new float[3];
		// results[0] receives the distance in metres, which is rounded here to two decimals.
		Location.distanceBetween(myLat, myLng, lat, lng, results);
		BigDecimal bd = new BigDecimal(results[0]).setScale(2, RoundingMode.HALF_UP);
		double distanceMtr = bd.doubleValue();
		// Above 1000 m the distance is rechecked in km against 2: 1500 m gives 1.5 km and true,
		// while 2500 m gives 2.5 km and false. Anything up to 1000 m always counts as near.
		if ( distanceMtr > 1000 ) {
			Double distanceFromCurrentLocation = distanceMtr * 0.001f;
			double distanceKm = new BigDecimal(distanceFromCurrentLocation).setScale(2, RoundingMode.HALF_UP).doubleValue();
			return distanceKm > 2 ? false : true;
		} else {
			return true;
		}
	}

	/**
	 * Initialise the google map and set any event handlers as required.
	 */
	private void setupMap() {
		// Skips all setup when injection left mapView null; addStopMarkers then fails on the null
		// googleMap, and onActivityCreated logs the failure.
		if (null != mapView) {
			clusteredMarkers = new ArrayList<Marker>();
			googleMap = mapView.getMap();
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setAllGesturesEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(false);

			// Moving camera to the center of Singapore
			CameraUpdate zoomToCenter = CameraUpdateFactory.newLatLngZoom(new LatLng(1.35208, 103.81984), 12);
			googleMap.moveCamera(zoomToCenter);

			googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					// Handles only the first fix, because the listener removes itself after
					// fitting. If fitMapToStops throws, the removal is skipped and the next fix
					// tries again.
					try {
						userLocation = location;
						fitMapToStops(false);
						googleMap.setOnMyLocationChangeListener(null);
					} catch (Exception e) {
					}
				}
			});
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					float zoom = position.zoom;
					// At zoom 13 or more, the marker list is built the first time, and on later
					// changes all of its markers are made visible again. filterMarkers then runs
					// at every zoom, and its result replaces the list.
					if (zoom >= 13) {
						if(clusteredMarkers.isEmpty()){
							clusteredMarkers = BusArrivalUi.createMarkerList(googleMap);
						}else{
							for (Marker marker : clusteredMarkers) {
								marker.setVisible(true);
							}
						}
					}
					clusteredMarkers = BusArrivalUi.filterMarkers(zoom, googleMap, clusteredMarkers);
				}
			});
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning true consumes the tap, so the map's default handling does not run
					// and markers in the clustered list open nothing.
					if(clusteredMarkers == null || clusteredMarkers.isEmpty() || !clusteredMarkers.contains(marker) ) {
						marker.showInfoWindow();
					}
					return true;
				}
			});
		}
	}

	public void addStopMarkers() {
		stopMarkers = new ArrayList<Marker>();
		int size = activity.nearbyStops.size();
		for (int i = 0; i < size; i++) {
			NearbyBusStop stop = activity.nearbyStops.get(i);
			LatLng latlng = new LatLng(stop.latitude, stop.longitude);
			
			Marker marker = googleMap.addMarker(new MarkerOptions()
     			.title(stop.stopStreetName)
     			.position(latlng)
					.snippet(stop.stopName)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bus_arrival_time)));
			
			// Every stop gets a marker and an index entry, but only the first five are kept for
			// camera fitting.
			if ( stopMarkers.size() < 5 )
				stopMarkers.add(marker);
			markerIndexById.put(marker.getId(), i);
		}
		
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				try {
					// Animates to the preset zoom first unless exactly one stop is kept. With no
					// stops, building empty bounds throws after that animation, and the catch
					// swallows it.
					fitMapToStops(stopMarkers.size() != 1);
				} catch (Exception e) {
				}
			}
		});

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Looks up the stop by marker id, replaces the shared selectedStops with that one
				// stop, and opens the selected-stop screen.
				int selectedIndex = markerIndexById.get(marker.getId());
				BaseBusArrivalActivity.selectedStops.clear();
				BaseBusArrivalActivity.selectedStops.add(activity.nearbyStops.get(selectedIndex));
				startActivity(new Intent(activity, BusSelectedStopActivity.class));
			}
		});
	}

	public void fitMapToStops(boolean animateCamera) {
		if ( animateCamera ) {
			CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(1.2644, 103.8200), 10.5f);
			googleMap.animateCamera(zoom);
		}
		boolean isUserLocationNearby = false;
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		// The bounds include every kept stop, but nearness to the user is tested only on the last
		// iteration. Only the last kept stop therefore decides whether the user's position joins
		// the bounds.
		for ( int i = 0, l = stopMarkers.size(); i < l; i++) {  
			Marker stopMarker = stopMarkers.get(i);
			b.include(stopMarker.getPosition());

			Location busLoc = new Location(stopMarker.getTitle());
			busLoc.setLatitude(stopMarker.getPosition().latitude);
			busLoc.setLongitude(stopMarker.getPosition().longitude);
			
			isUserLocationNearby = i == stopMarkers.size() - 1 && userLocation != null
					? isNearby(userLocation.getLatitude(), userLocation.getLongitude(),
							stopMarker.getPosition().latitude, stopMarker.getPosition().longitude)
					: isUserLocationNearby;
		}
		
		if ( userLocation != null && isUserLocationNearby ) {
			b.include(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
		}
			
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 150);// 150 is padding around the bounds
		googleMap.animateCamera(cu);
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
		try {
			// The MapView must receive onCreate before setupMap fetches the map. Any failure in
			// this chain is logged, and the map stays uninitialised.
			mapView.onCreate(savedInstanceState);
			MapsInitializer.initialize(context);
			setupMap();
			addStopMarkers();
		} catch (Throwable o) {
			Log.e("MapFragment", "Map setup failed", o);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BusArrivalTimeActivity, because addStopMarkers and the info window
		// listener read its nearbyStops.
		activity = (BusArrivalTimeActivity)getActivity(); 
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mapView.onDestroy();
		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			mapView.onPause();
		} catch (Throwable o) {
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(this.getActivity(), "BusArrivalTime_map_item");
		try {
			this.mapView.onResume();
		} catch (Exception e) {
		}
	}

}
