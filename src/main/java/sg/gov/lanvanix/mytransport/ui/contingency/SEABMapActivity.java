/*
 * Shows the schools in SEABActivity.selectedSchools as markers on a Google map, opens the info
 * window of the school named in the launching intent, and fits the camera around all placed
 * markers. onCreate reads the intent extras and attaches the map fragment. onStart fetches the map
 * and calls setupMap, which rebuilds the markers and listeners. hasStreetView and
 * createStreetIntent look schools up by name in the same shared list, so the first school with a
 * matching name decides the result.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ncs.onemobi.actionbar.view.MenuItem;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.StreetMapActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchool;
import sg.gov.lanvanix.mytransport.ui.contingency.widget.WrapperMapFragment;

public class SEABMapActivity extends BaseActionBarActivity {

	private GoogleMap map;
	private WrapperMapFragment mapFragment;

	private ArrayList<Marker> markers;

	/**
	 * Taken from the "name" extra and used to pick the info window opened in setupMap; it is
	 * replaced by the title of any info window the user taps.
	 */
	private String selectedName;
	/**
	 * Used as the title and for the marker colour when the intent has no "exam_type" extra.
	 */
	private String examType = "Find-My-Way";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent() != null && getIntent().getExtras() != null) {
			examType = getIntent().getExtras().getString("exam_type", examType);
			selectedName = getIntent().getExtras().getString("name");
		}
		setTitleText(examType);

		setContentView(R.layout.activity_seab_map);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager still holds the earlier map fragment, so it is
		// reused. A new one is added only when none exists, which keeps a second map out of the
		// container.
		mapFragment = (WrapperMapFragment) fm.findFragmentById(R.id.map_container_mrt);
		if (mapFragment == null) {
			mapFragment = new WrapperMapFragment();
			fm.beginTransaction().replace(R.id.map_container_mrt, mapFragment).commit();
		}

		mapFragment.setTouchListener(new WrapperMapFragment.TouchListener() {
			@Override
			public void onTouch() {
			}
		});

	}

	public void setupMap() {
		// setupMap runs on every onStart, so clearing first stops markers from piling up when the
		// activity returns to the foreground. It needs map to be non-null, which onStart ensures.
		map.clear();

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_map_info_window, null);

				// Setting the title for the marker.
				// This will be displayed on taping the marker
				TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
				txtTitle.setText(marker.getTitle());

				// Displaying the address and distance
				TextView txtSubTitle = (TextView) v.findViewById(R.id.txt_subtitle);
				txtSubTitle.setText(marker.getSnippet());

				// The street view icon shows only for schools whose street coordinates parse and
				// are both above zero.
				if (hasStreetView(marker.getTitle())) {
					v.findViewById(R.id.iv_streetView).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.iv_streetView).setVisibility(View.GONE);
				}

				// Returning the view containing InfoWindow contents
				return v;
			}

		});

		// Orange markers for the exam type equal to R.string.gce_a, green for any other, including
		// the default.
		BitmapDescriptor locationIcon = examType.equals(getString(R.string.gce_a)) ? BitmapDescriptorFactory.fromResource(R.drawable.icon_location_orange) : BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location_green);

		markers = new ArrayList<Marker>();
		LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		for (SeabSchool school : SEABActivity.selectedSchools) {
			// For example, address "X", postal "123" and distance "2.345" give "X, 123 (~2.3"
			// followed by R.string.km and ")". A missing or unparsable distance adds nothing.
			String snippet = school.getAddress() + ", " + school.getPostal() + formatDistance(school.getDistance());
			String lat = school.getLatitude();
			String lng = school.getLongitude();
			// Schools with missing or unparsable coordinates get no marker and do not widen the
			// bounds.
			if (lat != null && lng != null) {
				try {
					LatLng l = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
					markers.add(map.addMarker(new MarkerOptions().title(school.getName()).snippet(snippet).position(l).icon(locationIcon)));
					boundBuilder.include(l);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (markers.size() > 0) {
			// Show the info window of the selected school
			for (Marker m : markers) {
				// If no marker title equals selectedName, including when it is null, no window
				// opens.
				if (m.getTitle().equals(selectedName)) {
					m.showInfoWindow();
					break;
				}
			}

			final LatLngBounds bounds = boundBuilder.build();
			if (bounds != null) {
				// newLatLngBounds with padding needs the map view laid out, so the move waits for
				// the first camera change and then removes its own listener. The fit therefore
				// happens once per setupMap call, with 200 pixels of padding.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition arg0) {
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
						map.setOnCameraChangeListener(null);
					}
				});
			}
		}

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				selectedName = marker.getTitle();

				Intent streetActivity = createStreetIntent(selectedName);
				// Both checks are needed: createStreetIntent only requires the coordinates to
				// parse, while hasStreetView also requires them to be positive.
				if (streetActivity != null && hasStreetView(selectedName)) {
					startActivity(streetActivity);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		SEABMapActivity.super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			NavUtils.navigateUpFromSameTask(this);
			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (map == null) {
			map = mapFragment.getMap();
		}
		setupMap();
	}

	/**
	 * Returns null when no school has this name, when its street coordinates are missing, or when
	 * either fails to parse. Otherwise the intent carries the name, viewType 3 and the parsed lat
	 * and lng.
	 */
	private Intent createStreetIntent(String selectedSchool) {
		Intent streetActivity = null;
		for (SeabSchool school : SEABActivity.selectedSchools) {
			if (school.getName().equals(selectedSchool)) {
				if (school.getStreetLat() != null && school.getStreetLong() != null) {
					try {
						streetActivity = new Intent(SEABMapActivity.this, StreetMapActivity.class);
						streetActivity.putExtra("name", selectedSchool);
						streetActivity.putExtra("viewType", 3);
						streetActivity.putExtra("lat", Double.parseDouble(school.getStreetLat()));
						streetActivity.putExtra("lng", Double.parseDouble(school.getStreetLong()));
					} catch (Exception e) {
						streetActivity = null;
					}
				}
				break;
			}
		}
		return streetActivity;
	}

	private String formatDistance(String distance) {
		if (distance == null) {
			return "";
		}
		try {
			return " (~" + String.format("%.1f", Float.parseFloat(distance)) + getString(R.string.km) + ")";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Only the first school with a matching name is checked, and the loop stops there whether or
	 * not it has coordinates. Returns false for unknown names.
	 */
	private boolean hasStreetView(String selectedSchool) {
		boolean hasStreetView = false;
		for (SeabSchool school : SEABActivity.selectedSchools) {
			if (school.getName().equals(selectedSchool)) {
				if (school.getStreetLat() != null && school.getStreetLong() != null) {
					try {
						if (Double.parseDouble(school.getStreetLat()) > 0 && Double.parseDouble(school.getStreetLong()) > 0) {
							hasStreetView = true;
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
		return hasStreetView;
	}

}
