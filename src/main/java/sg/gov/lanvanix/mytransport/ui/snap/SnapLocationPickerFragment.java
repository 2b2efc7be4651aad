/*
 * Lets the user pick a location on a map and resolves it to an address. newInstance stores the
 * starting Location in the arguments; onCreateView reads it, creates the MapView, binds the views
 * and calls setupMap, which drops the first marker there without animation. Each map or marker tap
 * moves the single selected marker, recentres the camera, records the coordinates and starts a
 * background reverse geocode whose result fills the address. Done copies the address and
 * coordinates into the activity's snapState and pops the back stack. Lifecycle callbacks are
 * forwarded to the MapView.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ncs.onemobi.app.fragment.RoboOneMobiFragment;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.i.ReverseGeocoder;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;

public class SnapLocationPickerFragment extends RoboOneMobiFragment
	{
	SnapActivity activity;
	
	/**
	 * Argument key for the starting Location; setupMap reads its latitude and longitude, so the
	 * arguments must carry one.
	 */
	public static String KEY_LOCATION = "SnapLocationPickerFragment_LatLng";
	
	private MapView mapView;
	private GoogleMap map;
	private Marker selectedMarker;
	
	/**
	 * Markers from BusArrivalUi shown at zoom 13 and closer; every camera change replaces this
	 * list with the result of filterMarkers.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	
	private TextView addressView;
	private Button doneButton;
	
	/**
	 * Pixel sizes read in onCreate, which runs before onCreateView, and applied as map padding in
	 * setupMap.
	 */
	int topPadding;
	int bottomPadding;
	
	private Location currentLocation;
	
	/**
	 * The last picked coordinates; they change at once on each pick, while the address follows
	 * only when the geocode finishes.
	 */
	private double selectedLatitude;
	private double selectedLongitude;
	private String address;
	
	public static SnapLocationPickerFragment newInstance(Location location)
		{
		SnapLocationPickerFragment instance = new SnapLocationPickerFragment();
		Bundle arg = new Bundle();
		arg.putParcelable(KEY_LOCATION, location);
		instance.setArguments(arg);
		return instance;
		}
	
	private void bindViews(View root)
		{
		addressView = (TextView) root.findViewById(R.id.snapLPTxtAddress);
		doneButton = (Button) root.findViewById(R.id.snapLPBtnDone);
		doneButton.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View view)
				{
				// Copies the current field values; address holds the last completed geocode
				// result, or null if none has completed yet.
				activity.snapState.setAddress(address);
				activity.snapState.setLatitude(selectedLatitude);
				activity.snapState.setLongitude(selectedLongitude);
				getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}
	
	public void setupMap()
		{
		try
			{
			// Initialisation errors are ignored; if no map is obtained, the whole setup, including
			// the first marker, is skipped.
			MapsInitializer.initialize(getActivity().getApplicationContext());
			}
		catch (Exception ex)
			{}
		
		if (mapView != null)
			{
			map = mapView.getMap();
			}
		
		if (map != null)
			{
			map.setPadding(0, topPadding, 0, bottomPadding);
			map.setMyLocationEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
				{
				@Override
				public void onCameraChange(CameraPosition position)
					{
					// The marker list is built the first time the zoom reaches 13 and is only made
					// visible again on later changes at that zoom or closer.
					float zoom = position.zoom;
					if (zoom >= 13)
						{
						if (markers.isEmpty())
							{
							markers = BusArrivalUi.createMarkerList(map);
							}
						else
							{
							for (Marker m : markers)
								{
								m.setVisible(true);
								}
							}
						}
					markers = BusArrivalUi.filterMarkers(zoom, map, markers);
					}
				});
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
				@Override
				public boolean onMarkerClick(final Marker marker)
					{
					placeMarker(marker.getPosition(), false);
					// Returning true consumes the tap, so the map's default marker behaviour is
					// replaced by moving the selection onto that marker's position.
					return true;
					}
				});
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
				{
				@Override
				public void onMapClick(LatLng point)
					{
					placeMarker(point, false);
					}
				});
			LatLng origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			placeMarker(origin, true);
			}
		}
	
	public void placeMarker(LatLng position, boolean skipAnimation)
		{
		// Only one selected marker exists at a time; the previous one is removed before the new
		// one is added.
		if (selectedMarker != null)
			selectedMarker.remove();
		
		MarkerOptions options = new MarkerOptions().position(position);
		selectedMarker = map.addMarker(options);
		
		// The camera zooms to at least 14 but never zooms out: from zoom 12 it goes to 14, from 16
		// it stays at 16.
		float zoom = 14f;
		
		CameraPosition camPos = map.getCameraPosition();
		
		if (camPos.zoom > zoom)
			zoom = camPos.zoom;
		
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
		
		selectedLatitude = position.latitude;
		selectedLongitude = position.longitude;
		// Each pick starts its own task, and the address field is only replaced when a task
		// completes.
		ReverseGeocodeTask task = new ReverseGeocodeTask(position);
		task.execute();
		
		if (!skipAnimation)
			animateMarkerDrop();
		}
	
	public void animateMarkerDrop()
		{
		final Handler handler = new Handler();
		final long startTime = SystemClock.uptimeMillis();
		final Projection proj = map.getProjection();
		final LatLng markerLatLng = selectedMarker.getPosition();
		// The start point is 100 pixels above the marker on screen, converted back to map
		// coordinates so the marker falls onto its real position.
		Point startPoint = proj.toScreenLocation(markerLatLng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 800;
		
		final Interpolator interpolator = new BounceInterpolator();
		
		handler.post(new Runnable()
			{
			@Override
			public void run()
				{
				long elapsed = SystemClock.uptimeMillis() - startTime;
				// Elapsed time over 800 ms feeds a bounce curve whose output t blends start and
				// end, e.g. t = 0 gives the start point and t = 1 the final position; frames
				// repeat every 16 ms until t reaches 1, which the curve does at the 800 ms mark.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
				selectedMarker.setPosition(new LatLng(lat, lng));
				if (t < 1.0)
					{
					// Post again 16ms later.
					handler.postDelayed(this, 16);
					}
				}
			});
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		activity = (SnapActivity) getActivity();
		
		Resources res = getActivity().getResources();
		
		topPadding = res.getDimensionPixelSize(R.dimen.height_emement_lower);
		bottomPadding = res.getDimensionPixelSize(R.dimen.height_emement_normal);
		
		Utils.sendScreenView(getActivity(), "SnapSend_LocationPicker");
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		View view = inflater.inflate(R.layout.frag_snap_locpicker, null);
		
		currentLocation = (Location) getArguments().getParcelable(KEY_LOCATION);
		
		mapView = (MapView) view.findViewById(R.id.snapLPMapView);
		// The MapView must receive onCreate before setupMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		bindViews(view);
		
		setupMap();
		
		return view;
		}
	
	@Override
	public void onDestroy()
		{
		super.onDestroy();
		
		try
			{
			// Forwarding errors are swallowed here and likewise in onPause and onResume.
			mapView.onDestroy();
			}
		catch (Exception ex)
			{}
		}
	
	@Override
	public void onPause()
		{
		super.onPause();
		
		try
			{
			mapView.onPause();
			}
		catch (Exception ex)
			{}
		}
	
	@Override
	public void onResume()
		{
		super.onResume();
		
		try
			{
			mapView.onResume();
			}
		catch (Exception ex)
			{}
		}
	
	class ReverseGeocodeTask extends AsyncTask<Void, Void, String>
		{
		LatLng latLng;
		
		public ReverseGeocodeTask(LatLng latLng)
			{
			super();
			this.latLng = latLng;
			}
		
		/**
		 * Any failure cancels the task, so onCancelled runs instead of onPostExecute; the address
		 * text keeps the loading hint and the address field keeps its previous value.
		 */
		protected String doInBackground(Void... params)
			{
			String address = null;
			try
				{
				address = ReverseGeocoder.reverseGeocode(activity, latLng.latitude, latLng.longitude);
				}
			catch (Throwable ex)
				{
				cancel(true);
				}
			return address;
			}
		
		protected void showAddress(String address)
			{
			try
				{
				// A null or empty result stores an empty address and shows a not-available hint
				// instead.
				if (!TextUtils.isEmpty(address))
					{
					SnapLocationPickerFragment.this.address = address;
					addressView.setText(SnapLocationPickerFragment.this.address);
					}
				else
					{
					SnapLocationPickerFragment.this.address = "";
					addressView.setText(SnapLocationPickerFragment.this.address);
					addressView.setHint("Location not available");
					}
				}
			catch (Throwable t)
				{
				Log.i("Error", "" + t.toString());
				}
			}
		
		protected void onPreExecute ()
			{
			// Runs on the UI thread before the lookup, clearing the old text so the loading hint
			// shows.
			addressView.setHint("Loading address...");
			addressView.setText("");
			}
		
		protected void onCancelled()
			{
			super.onCancelled();
			}
		
		protected void onPostExecute(String address)
			{
			showAddress(address);
			}
		
		}
	
	}
