package sg.gov.lanvanix.mytransport.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.infowindow.MarkerInfoWindowAdapter;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.FloodCamera;
import sg.gov.lanvanix.mytransport.webservice.PlaceWeatherInfo;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import sg.gov.lanvanix.mytransport.webservice.ZoneWeatherInfo;

public class WeatherActivity extends Activity {

    /** Default zoom level for the map */
    private static float defaultZoom = 10.5f;

    /**
     * Zoom threshold, for zooming in or zooming out. When zooming out past this
     * level, the weather markers become zone markers. When zooming in past this
     * level, the weather markers become place and flood camera markers.
     */
    private static float zoomThreshold = 10.6f;

    private Context context;

    /** The map component */
    private MapView mapView;
    private GoogleMap googleMap;
    private boolean mapAvailable;
    /**
     * Bus markers drawn from zoom 13 upward; replaced on every camera change by the list
     * filterMarkers returns.
     */
    List<Marker> zoomMarkers = new ArrayList<Marker>();

    /** Markers for zone/place/flood camera items */
    private ArrayList<Marker> zoneMarkers;
    private ArrayList<Marker> placeMarkers;
    private ArrayList<Marker> floodCameraMarkers;

    /** Mapping of marker IDs to weather info objects */
    private static Map<String, Object> markerItems = new HashMap<String, Object>();

    /** Weather information for zones/places (cached) */
    private ZoneWeatherInfo[] zoneWeather;
    private PlaceWeatherInfo[] placeWeather;

    /** Most recently started load tasks */
    private ZoneWeatherTask zoneTask;
    private PlaceWeatherTask placeTask;

    private boolean pendingRefresh = false;

    private boolean introPlayed = false;

    private boolean autoRefresh = true;

    /** Keep track of whether the tutorial window is visible */
    private boolean showcaseVisible = false;

    /** Date/time formatting parser used for night time calculations */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /** The title of the view */
    private TextView bannerText;

    /** The transport client, for fetching weather info */
    private TransportApiClient weatherService;

    boolean enabled = true;

    private Boolean tutorialShown = false;

    private static final byte[] emptyBytes = new byte[0];

    private RelativeLayout showcaseLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageButton refreshButton;

    private View refreshSeparator;

    private ImageButton lbsButton;

    private View lbsSeparator;

    private ImageButton tutorialButton;

    private View tutorialSeparator;

    /**
     * Background task to download the zone weather information and show it on
     * the map
     */
    class ZoneWeatherTask extends AsyncTask<Void, Void, ZoneWeatherInfo[]> {
        /** Whether the zone data should be reloaded from the server */
        private boolean forceRefresh;

        /**
         * Create a background task to load zone weather data
         * 
         * @param forceRefresh
         *            Whether to reload the zone data from the server
         */
        public ZoneWeatherTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected ZoneWeatherInfo[] doInBackground(Void... params) {
            // With forceRefresh false, the array cached by an earlier load is reused and no
            // request is made. The field is written on the worker thread and read back in
            // onPostExecute.
            if (forceRefresh || zoneWeather == null) {
                zoneWeather = weatherService.getIslandZoneWeatherInfo();
            }
            return zoneWeather;
        }

        @Override
        protected void onPreExecute() {
            // Each task opens a progress dialog. showZoneWeather or showPlaceWeather dismisses it
            // on every path, including empty results.
            TransportUtils.showCancellableProgress(context, "", getString(R.string.Loading), this);
        }

        @Override
        protected void onPostExecute(ZoneWeatherInfo[] result) {
            onZoneLoaded(result);
        }

        protected void onZoneLoaded(ZoneWeatherInfo[] zone) {
            // Old zone markers are taken off the map before the new ones are drawn, so a forced
            // refresh does not stack duplicate icons.
            for (int i = 0; i < zoneMarkers.size(); i++) {
                markerItems.remove(zoneMarkers.get(i).getId());
                zoneMarkers.get(i).remove();
            }
            zoneMarkers.clear();
            showZoneWeather(zone);
            // The tutorial opens once, after the first zone load. The pending flag is cleared
            // first so later loads skip it. Without a map the flag stays set.
            if (AppPreferences.getInstance(getApplicationContext()).isWeatherTutorialPending()) {
                if (mapAvailable) {
                    AppPreferences.getInstance(getApplicationContext()).setWeatherTutorialPending(false);
                    openShowcase();
                }
            }
        }
    }

    /**
     * Background task to download the place weather information. This task
     * will replace all current place/flood camera markers with the new data.
     */
    class PlaceWeatherTask extends AsyncTask<Void, Void, PlaceWeatherInfo[]> {
        /** Whether the place data should be reloaded from the server */
        private boolean forceRefresh;

        /**
         * Create a background task to load place weather data
         * 
         * @param autoRefresh
         *            Whether to reload the place data from the server
         */
        public PlaceWeatherTask(boolean autoRefresh) {
            // The parameter is the force-refresh flag, the same as in ZoneWeatherTask.
            this.forceRefresh = autoRefresh;
        }

        @Override
        protected PlaceWeatherInfo[] doInBackground(Void... params) {
            if (forceRefresh || placeWeather == null) {
                placeWeather = weatherService.getIslandPlaceWeatherInfo();
            }
            return placeWeather;
        }

        @Override
        protected void onPreExecute() {
            TransportUtils.showCancellableProgress(context, "", getString(R.string.Loading), this);
        }

        @Override
        protected void onPostExecute(PlaceWeatherInfo[] result) {
            onPlaceLoaded(result);
        }

        protected void onPlaceLoaded(PlaceWeatherInfo[] place) {
            // A place load rebuilds both the place and the flood camera markers, so both sets are
            // removed.
            for (int i = 0; i < placeMarkers.size(); i++) {
                markerItems.remove(placeMarkers.get(i).getId());
                placeMarkers.get(i).remove();
            }
            placeMarkers.clear();
            for (int i = 0; i < floodCameraMarkers.size(); i++) {
                markerItems.remove(floodCameraMarkers.get(i).getId());
                floodCameraMarkers.get(i).remove();
            }
            floodCameraMarkers.clear();
            showPlaceWeather(place);
        }

    }

    /**
     * Get an icon ID for a place given a certain named weather type, which is
     * used as an acronym for the weather.
     * 
     * @param weather
     *            Weather acronym, fetched from the server
     * @return An image resource ID, representing the weather condition
     */
    private static int getPlaceIcon(String weather) {
        int id;
        // Matching is case-insensitive and accepts null because the literal is the receiver. Any
        // unknown or null code falls back to the FD icon.
        if ("FD".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_fd;
        } else if ("FN".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_fn;
        } else if ("CD".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_cd;
        } else if ("HS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_hs;
        } else if ("HT".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_ht;
        } else if ("HZ".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_hz;
        } else if ("LR".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_lr;
        } else if ("PC".equalsIgnoreCase(weather)) {
            // At night, PC shows the FN icon instead of its daytime icon.
            id = isNightTime() ? R.drawable.weather_icon_place_fn : R.drawable.weather_icon_place_pc;
        } else if ("PS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_ps;
        } else if ("RA".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_ra;
        } else if ("SH".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_sh;
        } else if ("SU".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_su;
        } else if ("TS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_ts;
        } else if ("TW".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_place_tw;
        } else {
            id = R.drawable.weather_icon_place_fd;
        }
        return id;
    }

    /**
     * Get an icon ID for a zone given a certain named weather type, which is
     * used as an acronym for the weather.
     * 
     * @param weather
     *            Weather acronym, fetched from the server
     * @return An image resource ID, representing the weather condition
     */
    private static int getZoneIcon(String weather) {
        int id;
        if ("FD".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_fd;
        } else if ("FN".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_fn;
        } else if ("CD".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_cd;
        } else if ("HS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_hs;
        } else if ("HT".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_ht;
        } else if ("HZ".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_hz;
        } else if ("LR".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_lr;
        } else if ("PC".equalsIgnoreCase(weather)) {
            id = isNightTime() ? R.drawable.weather_icon_zone_fn : R.drawable.weather_icon_zone_pc;
        } else if ("PS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_ps;
        } else if ("RA".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_ra;
        } else if ("SH".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_sh;
        } else if ("SU".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_su;
        } else if ("TS".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_ts;
        } else if ("TW".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_tw;
        } else if ("WD".equalsIgnoreCase(weather)) {
            id = R.drawable.weather_icon_zone_wd;
        } else {
            id = R.drawable.weather_icon_zone_fd;
        }
        return id;
    }

    /**
     * Get the mapping of marker IDs to weather info objects
     * 
     * @return The marker mapping
     */
    public static Map<String, Object> getMarkerItems() {
        return markerItems;
    }

    /**
     * Setup the map component
     * 
     * @param savedState
     *            The saved instance state
     */
    private void setupMapAndViews(Bundle savedState) {
        // Check if Google Play Services is available
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Without Play Services, mapAvailable stays false, googleMap stays null, and the marker
        // lists and load tasks are never created. The Play Services error dialog is shown instead.
        if (status != ConnectionResult.SUCCESS) {
            mapAvailable = false;
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        } else {
            mapAvailable = true;
        }

        bannerText = (TextView) findViewById(R.id.banner);

        showcaseLayout = (RelativeLayout) findViewById(R.id.showcase);
        leftArrow = (ImageView) findViewById(R.id.left);
        rightArrow = (ImageView) findViewById(R.id.right);

        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshSeparator = findViewById(R.id.refresh_button_separator);

        lbsButton = (ImageButton) findViewById(R.id.lbs_button);
        lbsSeparator = findViewById(R.id.lbs_button_separator);
        // The LBS button starts hidden and the tutorial button starts shown.
        this.setLbsButtonVisible(false);

        tutorialButton = (ImageButton) findViewById(R.id.tutorial_button);
        tutorialSeparator = findViewById(R.id.tutorial_button_separator);
        this.setTutorialButtonVisible(true);

        if (mapAvailable) {
            mapView.onCreate(savedState);
            googleMap = mapView.getMap();

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMyLocationEnabled(true);

            // Must run before CameraUpdateFactory and BitmapDescriptorFactory are used; both are
            // used right below and in the load tasks.
            MapsInitializer.initialize(this);

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(1.26440, 103.82), defaultZoom);
            googleMap.moveCamera(cu);

            // Set map UI settings and enable location (blue dot)
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.setMyLocationEnabled(true);

            googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {
                    if (position.zoom >= zoomThreshold) {
                        show3HourView();
                    } else {
                        show12HourView();
                    }

                    float zoom = position.zoom;
                    // From zoom 13 the bus markers are built once and later only made visible
                    // again. filterMarkers runs on every camera change, and the list it returns
                    // replaces zoomMarkers.
                    if (zoom >= 13.0f) {
                        if (zoomMarkers.isEmpty()) {
                            zoomMarkers = BusArrivalUi.createMarkerList(googleMap);
                        } else {
                            for (Marker e : zoomMarkers) {
                                e.setVisible(true);
                            }
                        }
                    }
                    zoomMarkers = BusArrivalUi.filterMarkers(zoom, googleMap, zoomMarkers);
                }
            });

            // Create the list of zone markers
            zoneMarkers = new ArrayList<Marker>();

            // Create the list of place/flood camera markers
            placeMarkers = new ArrayList<Marker>();
            floodCameraMarkers = new ArrayList<Marker>();

            // Clear the map marker to zone mapping
            markerItems.clear();

            // Start loading zone/place weather data
            zoneTask = new ZoneWeatherTask(false);
            zoneTask.execute();
            // The two loads run independently and may finish in either order; each removes and
            // rebuilds only its own marker lists.
            placeTask = new PlaceWeatherTask(false);
            placeTask.execute();
        }

        if (googleMap != null) {
            // Set the map window adapter for custom window
            googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getBaseContext(), googleMap, true));
            googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the click, so the map neither recentres nor opens
                    // its default info window. Only markers outside zoomMarkers get the custom
                    // window; clicks on bus markers are swallowed.
                    if (zoomMarkers == null || zoomMarkers.isEmpty()) {
                        MarkerInfoWindowAdapter.setSelectedMarker(marker);
                        marker.showInfoWindow();
                        return true;
                    }
                    if (!zoomMarkers.contains(marker)) {
                        MarkerInfoWindowAdapter.setSelectedMarker(marker);
                        marker.showInfoWindow();
                        return true;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Show the 12-hour weather information and 24-hour PSI for each weather
     * zone
     * 
     * @param zones
     *            An array of weather forecast information for each zone
     */
    private void showZoneWeather(ZoneWeatherInfo[] zones) {
        // Null or empty means nothing usable came back. A toast keyed A_NO_INET_MSG is shown and
        // the progress is dismissed. No zone markers remain, because onZoneLoaded already removed
        // them.
        if (zones == null || zones.length == 0) {
            TransportUtils.showToastText(context, "A_NO_INET_MSG", Toast.LENGTH_SHORT);
            TransportUtils.dismissProgress();
            return;
        }
        // One layout instance is inflated and rendered again for every zone. Each pass rebinds the
        // icon and PSI text, then snapshots the view into a bitmap.
        View weatherView = LayoutInflater.from(context).inflate(R.layout.item_weather_regional, null);
        ImageView iconView = (ImageView) weatherView.findViewById(R.id.regional_icon);
        TextView psiView = (TextView) weatherView.findViewById(R.id.regional_psi);
        for (ZoneWeatherInfo zone : zones) {
            iconView.setImageDrawable(context.getResources().getDrawable(getZoneIcon(zone.getWeather12Hour())));
            psiView.setText(String.format(context.getString(R.string.weather_psi), zone.getPsi24Hour()));
            weatherView.setDrawingCacheEnabled(true);
            weatherView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // UNSPECIFIED lets the view take its content size. Measure and layout must run before
            // buildDrawingCache, because a view with zero size yields no cache.
            weatherView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            weatherView.layout(0, 0, weatherView.getMeasuredWidth(), weatherView.getMeasuredHeight());
            weatherView.buildDrawingCache();
            Bitmap bitmap = weatherView.getDrawingCache();
            // The drawing cache belongs to the reused view and is dropped when caching is turned
            // off below, so each marker gets its own mutable ARGB_8888 copy.
            Bitmap view = bitmap.copy(Config.ARGB_8888, true);
            Drawable gen = new BitmapDrawable(context.getResources(), view);
            gen.setBounds(0, 0, weatherView.getMeasuredWidth(), weatherView.getMeasuredHeight());
            weatherView.setDrawingCacheEnabled(false);
            // Markers start hidden; show12HourView or show3HourView below decides which set is
            // visible.
            MarkerOptions options = new MarkerOptions().position(new LatLng(zone.getLatitude(), zone.getLongitude())).title(
                    zone.getZoneName()).visible(false).snippet(
                    String.format(context.getString(R.string.weather_psi), zone.getPsi24Hour())).icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) gen).getBitmap()));
            Marker marker = googleMap.addMarker(options);
            zoneMarkers.add(marker);
            markerItems.put(marker.getId(), zone);
        }

        TransportUtils.dismissProgress();

        final float zoom = googleMap.getCameraPosition().zoom;
        // Uses the camera zoom at load time, so data that arrives after the user has zoomed still
        // lands in the matching view.
        if (zoom <= zoomThreshold) {
            show12HourView();
        } else {
            show3HourView();
        }
    }

    /**
     * Show the 3-hour weather information for individual places, along with
     * their flood cameras
     * 
     * @param places
     *            An array of weather forecast information for each place
     */
    private void showPlaceWeather(PlaceWeatherInfo[] places) {
        List<FloodCamera> floodCameras = new ArrayList<FloodCamera>();
        if (places == null || places.length == 0) {
            TransportUtils.showToastText(context, "A_NO_INET_MSG", Toast.LENGTH_SHORT);
            TransportUtils.dismissProgress();
            return;
        }

        for (PlaceWeatherInfo place : places) {
            // A null camera array would throw in the loop below; an empty one adds nothing.
            FloodCamera[] cams = place.getMtmFloodCameras();
            for (FloodCamera cam : cams) {
                floodCameras.add(cam);
            }
            // The long description goes into the snippet; the short code only picks the icon.
            MarkerOptions options = (new MarkerOptions()).position(new LatLng(place.getLatitude(), place.getLongitude())).title(place.getName()).snippet(
                            place.getWeather3Hour()).visible(false)
                    .icon(BitmapDescriptorFactory.fromResource(getPlaceIcon(place.getWeather3HourShort())));
            Marker marker = googleMap.addMarker(options);
            placeMarkers.add(marker);
            markerItems.put(marker.getId(), place);
        }
        if (floodCameras != null && floodCameras.size() != 0) {
            for (FloodCamera camera : floodCameras) {
                // Flood camera markers carry no title; their data is reached through markerItems.
                MarkerOptions options = (new MarkerOptions()).position(new LatLng(camera.getLatitude(), camera.getLongitude())).visible(false).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.pin_flood_camera));
                Marker marker = googleMap.addMarker(options);
                floodCameraMarkers.add(marker);
                markerItems.put(marker.getId(), camera);
            }
        }
        
        final float zoom = googleMap.getCameraPosition().zoom;
        if (zoom <= zoomThreshold) {
            show12HourView();
        } else {
            show3HourView();
        }

        TransportUtils.dismissProgress();
    }

    /**
     * Convert a date/time string in HH:mm format into a date object
     * 
     * @param time
     *            Time, in the format HH:mm
     * @return Corresponding date object
     */
    private static Date parseTime(String time) {
        Date date;
        try {
            date = timeFormat.parse(time);
        } catch (ParseException e) {
            // Unparseable input falls back to the epoch instead of throwing, so the night check
            // never fails outright.
            date = new Date(0);
        }
        return date;
    }

    /**
     * Calculate whether night time is currently underway
     * 
     * @return True if after 7pm or before 6am, false otherwise
     */
    private static boolean isNightTime() {
        Calendar today = Calendar.getInstance();
        // Hour and minute are joined without zero padding, so 7:05 becomes "7:5"; the HH:mm parse
        // still reads it as 07:05. All three dates fall on the same default day, so only the time
        // of day is compared.
        Date now = parseTime(today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE));
        Date start = parseTime("06:00");
        Date end = parseTime("19:00");
        // Both bounds are strict: 06:00 and 19:00 count as day, while 05:59 and 19:01 count as
        // night.
        return now.before(start) || now.after(end);
    }

    /**
     * Disable the refresh button so it no longer has any listener attached
     */
    private void disableRefresh() {
        // onPause detaches the refresh listener and onResume binds it again, so refreshes can only
        // start while the screen is in the foreground.
        refreshButton.setOnClickListener(null);
    }

    /**
     * Set up listeners for various buttons on this screen
     */
    private void bindListeners() {
        // Tapping anywhere on the tutorial overlay stops both arrows and hides the overlay.
        showcaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                leftArrow.clearAnimation();
                rightArrow.clearAnimation();
                showcaseLayout.setVisibility(View.GONE);
                showcaseVisible = false;
            }
        });

        if (mapAvailable) {
            refreshButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh both places and zones -- to force reload from
                    // server, bypass the caching check
                    placeTask = new PlaceWeatherTask(true);
                    placeTask.execute();
                    zoneTask = new ZoneWeatherTask(true);
                    zoneTask.execute();
                }
            });

            tutorialButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// The visibility flag keeps a second tap from restarting the arrow
						// animations while the tutorial is already open.
						if(!showcaseVisible){
							openShowcase();
						}
					} catch (Throwable t) {
						
					}
				}
            	
            });
        }
    }

    /**
     * Show the 12-hour view of weather zones (condition and PSI level)
     */
    private void show12HourView() {
        // Hide the place markers

    	for (int i = 0; i < placeMarkers.size(); i++) {
    		placeMarkers.get(i).setVisible(false);
    	}
    	
    	for (int i = 0; i < floodCameraMarkers.size(); i++) {
    		floodCameraMarkers.get(i).setVisible(false);
    	}
    	
    	// Show the zone markers
    	for (int i = 0; i < zoneMarkers.size(); i++) {
    		zoneMarkers.get(i).setVisible(true);
    	}
    	
        // Change to title text to 12-hour style
        bannerText.setText(R.string.weather_12hour);
    }

    /**
     * Show the 3-hour view of places (condition and flood camera information)
     */
    private void show3HourView() {
        // Show the place markers

    	for (int i = 0; i < placeMarkers.size(); i++) {
    		placeMarkers.get(i).setVisible(true);
    	}
    	
    	for (int i = 0; i < floodCameraMarkers.size(); i++) {
    		floodCameraMarkers.get(i).setVisible(true);
    	}

    	// Hide the zone markers
    	for (int i = 0; i < zoneMarkers.size(); i++) {
    		zoneMarkers.get(i).setVisible(false);
    	}

        // Change to title text to 3-hour style
        bannerText.setText(R.string.weather_3hour);
    }

    /**
     * Shows the tutorial showcase and starts the arrow animations
     */
    private void openShowcase() {
    	showcaseVisible = true;
    	showcaseLayout.setVisibility(View.VISIBLE);
        if (leftArrow != null && leftSlideOut != null) {
            leftArrow.startAnimation(leftSlideOut);
        }
        if (rightArrow != null && rightSlideOut != null) {
            rightArrow.startAnimation(rightSlideOut);
        }
    }

    /** Animated swipe indicators for the introduction */
    private Animation leftSlideOut = new TranslateAnimation(0, -100, 0, 100);
    private Animation leftSlideBack = new TranslateAnimation(-100, 0, 100, 0);
    private Animation rightSlideOut = new TranslateAnimation(0, 100, 0, -100);
    private Animation rightSlideBack = new TranslateAnimation(100, 0, -100, 0);

    /**
     * Set up the animation listeners for the introductory animations, which
     * move each arrow out and back in a loop
     */
    private void setupAnimations() {
        // Set up the animations for the left arrow
        leftSlideOut.setDuration(1000);
        leftSlideOut.setFillAfter(true);
        leftSlideOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (leftArrow != null && leftSlideBack != null) {
                    leftArrow.startAnimation(leftSlideBack);
                }
            }
        });

        leftSlideBack.setDuration(1000);
        leftSlideBack.setFillAfter(true);
        leftSlideBack.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (leftArrow != null && leftSlideOut != null) {
                    leftArrow.startAnimation(leftSlideOut);
                }
            }
        });

        // Set up the animations for the right arrow
        rightSlideOut.setDuration(1000);
        rightSlideOut.setFillAfter(true);
        rightSlideOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rightArrow != null && rightSlideBack != null) {
                    rightArrow.startAnimation(rightSlideBack);
                }
            }
        });

        rightSlideBack.setDuration(1000);
        rightSlideBack.setFillAfter(true);
        rightSlideBack.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rightArrow != null && rightSlideOut != null) {
                    rightArrow.startAnimation(rightSlideOut);
                }
            }
        });
    }
    
	public void setLbsButtonVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		}
		else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}

	public void setTutorialButtonVisible(boolean visible) {
		if (visible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		}
		else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_weather_map);
        // context and weatherService must be set before setupMapAndViews, which starts the load
        // tasks that use them.
        this.context = this;
        this.weatherService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl",
                443, 10000, 20000,
                "http://ws.mobile.transitapp.example/", "W-Kiwi", "v2.0", true);

        // mapView must be found first, because setupMapAndViews forwards onCreate to it.
        this.mapView = (MapView) findViewById(R.id.mapview);

        setupMapAndViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (zoneTask != null) {
            zoneTask.cancel(true);
        }
        if (placeTask != null) {
            placeTask.cancel(true);
        }
        TransportUtils.dismissProgress();

        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
        // MapView needs its host to forward lifecycle calls such as onDestroy and onLowMemory.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableRefresh();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        AnalyticsTracker.trackScreenView(this.getBaseContext(), "Weather_all_weather_item");

        bindListeners();
        setupAnimations();
    }

}
