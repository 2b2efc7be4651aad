package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map with a marker on one named place. In locationMode the user's own location is shown as
 * well, for walking to the place; placeMode shows the place alone.
 */
public class RouteMapFragment extends SupportMapFragment {

	public static int placeMode = 0;
	public static int locationMode = 1;

	private static final String ARG_NAME = "name", ARG_LAT = "lat", ARG_LNG = "lng", ARG_MODE = "mode";

	public static RouteMapFragment newInstance(String name, double lat, double lng, int mode) {
		RouteMapFragment fragment = new RouteMapFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, name);
		args.putDouble(ARG_LAT, lat);
		args.putDouble(ARG_LNG, lng);
		args.putInt(ARG_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleMap map = getMap();
		if (map == null) {
			return;
		}
		LatLng place = new LatLng(getArguments().getDouble(ARG_LAT), getArguments().getDouble(ARG_LNG));
		map.addMarker(new MarkerOptions().position(place).title(getArguments().getString(ARG_NAME)));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16f));
		if (getArguments().getInt(ARG_MODE) == locationMode) {
			try {
				map.setMyLocationEnabled(true);
			} catch (SecurityException e) {
				// Without the location permission only the place is shown.
			}
		}
	}
}
