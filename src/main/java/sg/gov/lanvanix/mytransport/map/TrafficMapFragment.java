package sg.gov.lanvanix.mytransport.map;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.PolylineOptions;

import org.ksoap2.serialization.SoapObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.i.OneMapSearch;
import sg.gov.lanvanix.mytransport.infowindow.MarkerInfoWindowAdapter;
import sg.gov.lanvanix.mytransport.infowindow.renderer.impl.BusStopInfoWindow;
import sg.gov.lanvanix.mytransport.infowindow.renderer.impl.TrafficCameraInfoWindow;
import sg.gov.lanvanix.mytransport.infowindow.renderer.impl.TrafficNewsInfoWindow;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.webservice.CyclingPath;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.ParkNRideCarPark;
import sg.gov.lanvanix.mytransport.webservice.PolyLine;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncident;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The map of every module. Traffic Smart views (trafficSmart*) show one layer loaded from the
 * server: all cameras, the incidents and car parks around the camera position, or all ERP gantries,
 * plus the bus stops around the camera position once zoomed in; they reload as the camera moves.
 * Park and Ride views (ParknRide*) show the car parks of their region. Any other view id shows the
 * items its module put into MapInfo (or given as an Object[] display data). A String display data
 * is a place searched through OneMap: the map moves to the first result.
 */
public class TrafficMapFragment extends Fragment {

    static final LatLng DEFAULT_CENTRE = new LatLng(1.3521, 103.8198);
    static final float DEFAULT_ZOOM = 11f;
    /** Zoom for a single item or a searched place. */
    static final float ITEM_ZOOM = 15f;
    /** From this zoom on, Traffic Smart also shows the bus stops around the camera position. */
    static final float BUS_STOP_ZOOM = 16f;

    /** The item shown by each marker, by marker id; read by the info window renderers. */
    private static Map<String, Object> markerData = new HashMap<String, Object>();

    private Object displayData;
    private DatabaseHelper dbHelper;
    private String viewId;
    private TransportApiClient soapClient;

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView infoText;

    /** Items of a Traffic Smart layer that does not depend on the camera, once loaded. */
    private Object[] layerCache;
    private String layerCacheView;
    private LayerTask layerTask;
    private boolean reloadPending;

    public TrafficMapFragment(Object displayData, DatabaseHelper dbHelper, String viewId, TransportApiClient soapClient) {
        this.displayData = displayData;
        this.dbHelper = dbHelper;
        this.viewId = viewId;
        this.soapClient = soapClient;
    }

    public static Map<String, Object> getMarkerData() {
        return markerData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traffic_map, container, false);
        infoText = (TextView) view.findViewById(R.id.map_info_text);
        mapView = (MapView) view.findViewById(R.id.traffic_map_view);
        mapView.onCreate(savedInstanceState);
        googleMap = mapView.getMap();
        MapsInitializer.initialize(getActivity());

        MarkerInfoWindowAdapter adapter = new MarkerInfoWindowAdapter(getActivity(), googleMap, false);
        adapter.addRenderer(RegularBusStop2.class, new BusStopInfoWindow(soapClient));
        adapter.addRenderer(TrafficCamera.class, new TrafficCameraInfoWindow());
        adapter.addRenderer(TrafficIncident.class, new TrafficNewsInfoWindow());
        googleMap.setInfoWindowAdapter(adapter);

        // The click is consumed so the camera stays put and the layer is not reloaded under the
        // open window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MarkerInfoWindowAdapter.setSelectedMarker(marker);
                marker.showInfoWindow();
                return true;
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                MarkerInfoWindowAdapter.setSelectedMarker(null);
            }
        });
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (isTrafficSmart(viewId)) {
                    loadLayer();
                }
            }
        });

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_CENTRE, DEFAULT_ZOOM));
        showView(viewId);
        if (displayData instanceof String && !TextUtils.isEmpty((String) displayData)) {
            new PlaceSearchTask((String) displayData).execute();
        }
        return view;
    }

    /** Switches the map to another view (a Traffic Smart layer or a Park and Ride region). */
    public void showView(String newViewId) {
        viewId = newViewId;
        clearMarkers();
        if (googleMap == null) {
            return;
        }
        if (isTrafficSmart(viewId)) {
            setInfo(null);
            loadLayer();
        } else if (viewId != null && viewId.startsWith("ParknRide")) {
            setInfo(null);
            new ParkNRideTask(viewId).execute();
        } else {
            Object[] items = displayData instanceof Object[] ? (Object[]) displayData : MapInfo.getMyMapInfo().getObjectList();
            setInfo(MapInfo.getMyMapInfo().getInfo());
            if (items != null && items.length > 0 && items[0] instanceof ErpGantry[]) {
                // a gantry's rate settings: {gantries, {vehicle type, day type}}
                items = (Object[]) items[0];
            }
            if (items == null && MapInfo.getMyMapInfo().getViewid().contains("erpGantries")) {
                // the ERP list's "All ERP Gantries" stores no items: every gantry
                new ErpGantriesTask().execute();
            } else {
                showItems(items, true);
            }
        }
    }

    static boolean isTrafficSmart(String id) {
        return id != null && id.startsWith("trafficSmart");
    }

    private void setInfo(String text) {
        infoText.setText(text);
        infoText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void clearMarkers() {
        MarkerInfoWindowAdapter.setSelectedMarker(null);
        markerData.clear();
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * Adds a marker per item with a position and a cycling path's lines; optionally moves the
     * camera to show them all.
     */
    private void showItems(Object[] items, boolean fitCamera) {
        if (items == null) {
            return;
        }
        final List<LatLng> points = new ArrayList<LatLng>();
        for (Object item : items) {
            if (item instanceof CyclingPath) {
                CyclingPath path = (CyclingPath) item;
                addLines(path.getPathOverlays(), path.getPathOverlayColor(), points);
                addLines(path.getParkConnectorOverlays(), path.getParkConnectorOverlayColor(), points);
                continue;
            }
            LatLng position = positionOf(item);
            if (position == null) {
                continue;
            }
            MarkerOptions options = new MarkerOptions().position(position).title(titleOf(item)).snippet(snippetOf(item));
            int icon = iconOf(item);
            if (icon != 0) {
                options.icon(BitmapDescriptorFactory.fromResource(icon));
            }
            Marker marker = googleMap.addMarker(options);
            markerData.put(marker.getId(), item);
            points.add(position);
        }
        if (fitCamera && !points.isEmpty()) {
            // Bounds need the map's size, so the camera moves once the map is laid out.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    fitCamera(points);
                }
            });
        }
    }

    /** Draws each encoded line in the colour ("#RRGGBB") and adds its points to the given list. */
    private void addLines(PolyLine[] lines, String color, List<LatLng> points) {
        float width = 4 * getResources().getDisplayMetrics().density;
        for (PolyLine line : lines) {
            List<LatLng> linePoints = decode(line.getEncoding());
            googleMap.addPolyline(new PolylineOptions().addAll(linePoints).color(ColorUtils.parseHexColor(color)).width(width));
            points.addAll(linePoints);
        }
    }

    /** The points of an encoded polyline (1e5 degrees, zig-zag deltas in 5-bit chunks plus 63). */
    private static List<LatLng> decode(String encoding) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int[] latLng = new int[2];
        while (index < encoding.length()) {
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = encoding.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                latLng[i] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            points.add(new LatLng(latLng[0] / 1e5, latLng[1] / 1e5));
        }
        return points;
    }

    private void fitCamera(List<LatLng> points) {
        if (points.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), ITEM_ZOOM));
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        int padding = (int) (48 * getResources().getDisplayMetrics().density);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
    }

    /** Starts loading the Traffic Smart layer for the camera position, or queues one more load. */
    private void loadLayer() {
        if (layerTask != null) {
            reloadPending = true;
            return;
        }
        CameraPosition camera = googleMap.getCameraPosition();
        layerTask = new LayerTask(viewId, camera.target, camera.zoom);
        layerTask.execute();
    }

    /** Half the width, in metres, of a 1024-pixel view at this zoom and latitude. */
    static double radiusFor(LatLng target, float zoom) {
        return 156543.03 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom) * 512;
    }

    class LayerTask extends AsyncTask<Void, Void, Object[]> {
        private final String layerView;
        private final LatLng target;
        private final float zoom;

        LayerTask(String layerView, LatLng target, float zoom) {
            this.layerView = layerView;
            this.target = target;
            this.zoom = zoom;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // As the app's other nearby lookups do: longitude first, then latitude, radius in km.
            double km = radiusFor(target, zoom) / 1000;
            Object[] layer;
            if (layerView.equals(layerCacheView)) {
                layer = layerCache;
            } else if (layerView.equals("trafficSmartTrafficCamFragment")) {
                layer = soapClient.getTrafficCameras();
            } else if (layerView.equals("trafficSmartERPFragment")) {
                layer = soapClient.getOpErpGantries();
            } else if (layerView.equals("trafficSmartParkingGuideFragment")) {
                layer = soapClient.getParkingGuideCarParksNearby(target.longitude, target.latitude, km);
            } else {
                layer = soapClient.getTrafficIncidentsNearby(target.longitude, target.latitude, km);
            }
            List<Object> items = new ArrayList<Object>(Arrays.asList(layer));
            if (zoom >= BUS_STOP_ZOOM) {
                items.addAll(Arrays.asList(soapClient.getBusStopsNearby(target.longitude, target.latitude, km)));
            }
            return new Object[] {layer, items.toArray()};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            layerTask = null;
            if (googleMap == null || !layerView.equals(viewId)) {
                // The view changed while loading: load the one now shown.
                if (googleMap != null && isTrafficSmart(viewId)) {
                    loadLayer();
                }
                return;
            }
            if (layerView.equals("trafficSmartTrafficCamFragment") || layerView.equals("trafficSmartERPFragment")) {
                layerCacheView = layerView;
                layerCache = (Object[]) result[0];
            }
            clearMarkers();
            showItems((Object[]) result[1], false);
            if (reloadPending) {
                reloadPending = false;
                loadLayer();
            }
        }
    }

    class ParkNRideTask extends AsyncTask<Void, Void, ParkNRideCarPark[]> {
        private final String regionView;

        ParkNRideTask(String regionView) {
            this.regionView = regionView;
        }

        @Override
        protected ParkNRideCarPark[] doInBackground(Void... params) {
            // "ParknRideNorthWestFragment" asks for region "NorthWest"; "ParknRideFragment" for all.
            String region = regionView.substring("ParknRide".length()).replace("Fragment", "");
            return soapClient.getParkNRideCarParksByRegion(region);
        }

        @Override
        protected void onPostExecute(ParkNRideCarPark[] result) {
            if (googleMap != null && regionView.equals(viewId)) {
                clearMarkers();
                showItems(result, true);
            }
        }
    }

    class ErpGantriesTask extends AsyncTask<Void, Void, ErpGantry[]> {
        private final String erpView = viewId;

        @Override
        protected ErpGantry[] doInBackground(Void... params) {
            return soapClient.getOpErpGantries();
        }

        @Override
        protected void onPostExecute(ErpGantry[] result) {
            if (googleMap != null && TextUtils.equals(erpView, viewId)) {
                showItems(result, true);
            }
        }
    }

    class PlaceSearchTask extends AsyncTask<Void, Void, Address> {
        private final String keyword;

        PlaceSearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected Address doInBackground(Void... params) {
            OneMapSearch search = new OneMapSearch(getActivity());
            List<Map<String, Object>> found = search.parseSearchResults(search.search(keyword));
            return found.isEmpty() ? null : (Address) found.get(0).get("geoPoint");
        }

        @Override
        protected void onPostExecute(Address place) {
            if (googleMap != null && place != null) {
                setInfo(keyword);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(), place.getLongitude()), ITEM_ZOOM));
            }
        }
    }

    // ---- how an item is shown ----

    private String titleOf(Object item) {
        if (item instanceof RegularBusStop2) {
            RegularBusStop2 stop = (RegularBusStop2) item;
            return stop.getBusStopId() + " - " + stop.getDescription();
        }
        if (item instanceof TrafficIncident) {
            return ((TrafficIncident) item).getType();
        }
        String name = text(item, "getName");
        return name != null ? name : text(item, "getDescription");
    }

    private String snippetOf(Object item) {
        if (item instanceof RegularBusStop2) {
            return ((RegularBusStop2) item).getStreetName();
        }
        if (item instanceof TrafficIncident) {
            return ((TrafficIncident) item).getDescription();
        }
        if (item instanceof TrafficCamera) {
            return ((TrafficCamera) item).getExpresswayName();
        }
        if (item instanceof ErpGantry) {
            Double rate = ((ErpGantry) item).getCurrentRate();
            return rate == null ? null : getString(R.string.map_erp_rate, rate);
        }
        if (item instanceof ParkNRideCarPark) {
            return ((ParkNRideCarPark) item).getOwner();
        }
        Object slots = value(item, "getAvailableSlots");
        if (slots instanceof Integer) {
            return getString(R.string.map_carpark_lots, slots);
        }
        return text(item, "getStreetName");
    }

    private int iconOf(Object item) {
        if (item instanceof RegularBusStop2) {
            return R.drawable.pin_bus_arrival_time;
        }
        if (item instanceof TrafficCamera) {
            return R.drawable.tab_trafficcamera;
        }
        if (item instanceof TrafficIncident) {
            Integer type = ((TrafficIncident) item).getTypeId();
            return new TrafficIncidentIconMapper().getIconForIncidentType(type == null ? -1 : type);
        }
        if (item instanceof ErpGantry) {
            return R.drawable.tab_erpratesgantries;
        }
        return 0;
    }

    /** The item's latitude and longitude (any numeric getters), or null if it has none. */
    private static LatLng positionOf(Object item) {
        Object lat = value(item, "getLatitude");
        Object lng = value(item, "getLongitude");
        if (!(lat instanceof Number) || !(lng instanceof Number)) {
            return null;
        }
        return new LatLng(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    private static String text(Object item, String getter) {
        Object v = value(item, getter);
        return v == null ? null : String.valueOf(v);
    }

    /** The result of the item's public no-argument getter, or null when it has none. */
    private static Object value(Object item, String getter) {
        if (item == null) {
            return null;
        }
        try {
            Method method = item.getClass().getMethod(getter);
            // Only the item's own getters: the SOAP base class answers getName() with the type name.
            return method.getDeclaringClass().isAssignableFrom(SoapObject.class) ? null : method.invoke(item);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- map lifecycle ----

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The marker data is left alone: a map that replaces this one may already have filled it.
        mapView.onDestroy();
        googleMap = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
