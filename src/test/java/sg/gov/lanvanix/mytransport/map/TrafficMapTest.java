/*
 * Checks the traffic map fragment's markers, info windows, polylines and camera for several
 * modules. Tests either open the real module container or launch MapHost with a view id and value.
 * Marker counts and titles come from the server started once for the class, and Conscrypt is off
 * for the whole class. Tests that fill the shared MapInfo singleton do so before opening MapHost,
 * so the items are in place when the fragment starts. The database helper is released after each
 * test.
 */
package sg.gov.lanvanix.mytransport.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.erp.ErpParkingTest;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrafficMapTest {
    final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @After
    public void release() {
        DbUtil.releaseHelper();
    }

    /**
     * Starts MapHost with the two extras it reads, then settles so the fragment's view and map
     * exist before googleMap() is called.
     */
    MapHost open(String viewId, String value) throws Exception {
        MapHost host = (MapHost) driver.start(new Intent(driver.app(), MapHost.class).putExtra("viewid", viewId).putExtra("value", value));
        driver.settle();
        return host;
    }


    /** The home tile: the container opens Traffic Smart on its news tab; then the camera tab, then zoomed in. */
    @Test
    public void trafficSmartLayersLoadForTheCameraAndOpenTheirWindows() throws Exception {
        // Opened through the real container, where the fragment sits in R.id.body.
        FragmentActivity container = (FragmentActivity) driver.openModule("trafficSmartFragment");
        TrafficMapFragment fragment = (TrafficMapFragment) container.getSupportFragmentManager().findFragmentById(R.id.body);
        GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.traffic_map_view)).getMap();
        // Seven markers on the news tab; the camera tab raises this to ten, and zooming in at
        // Orchard raises it to eleven by adding one bus stop.
        assertEquals(7, map.getMarkers().size());
        tap(map, "Accident");
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_snippet] Accident on PIE (towards Tuas) after Eunos Link. Avoid lane 1."));

        ((TabHost) container.findViewById(android.R.id.tabhost)).setCurrentTabByTag("trafficSmartTrafficCamFragment");
        // Switching tab by tag changes the layers shown; the settle lets the camera layer load.
        driver.settle();
        assertEquals(10, map.getMarkers().size());
        tap(map, "AYE near Clementi Ave 6");
        // Opening a camera's window must put its image into the shared image cache under its URL.
        assertNotNull(MTCTrafficImageCache.getMTCImageCache(driver.app()).get("https://cdn.transit.example/trafficcam/4701.png"));

        // Zoomed in at Orchard: the cameras stay, the bus stops around the camera are added.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.3037, 103.8316), 16f));
        driver.settle();
        assertEquals(11, map.getMarkers().size());
        tap(map, "09047 - Orchard Stn");
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_snippet] 7, 36, 54"));
    }

    /**
     * Clicks the first marker whose title equals title exactly, then settles. If none matches, it
     * fails with the list of markers, so a wrong title shows what was there.
     */
    void tap(GoogleMap map, String title) throws Exception {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                map.performMarkerClick(m);
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no marker " + title + " in " + map.getMarkers());
    }

    @Test
    public void placeSearchMovesTheMapThroughOneMap() throws Exception {
        // The value extra is the place searched; the camera target must land within 1e-3 degrees
        // of the expected point.
        MapHost host = open("trafficSmartTrafficNewFragment", "ION Orchard");
        LatLng target = host.googleMap().getCameraPosition().target;
        assertEquals(1.304, target.latitude, 1e-3);
        assertEquals(103.8319, target.longitude, 1e-3);
        assertTrue(driver.texts().contains("[map_info_text] ION Orchard"));
    }

    /** A module's map tab: the items its list put into MapInfo, here the bus stops nearby. */
    @Test
    public void moduleMapTabShowsTheItemsOfItsList() throws Exception {
        TransportApiClient client = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
                "http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);
        // The arguments go longitude first, then latitude, then radius 2.0.
        RegularBusStop2[] stops = client.getBusStopsNearby(103.8456, 1.2994, 2.0);
        // The stops go into MapInfo under the module's view id, with a title, before the host
        // opens.
        MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", stops, "Bus stops nearby");
        MapHost host = open("busServiceBusstopssFragment", null);
        // The server returns four stops, and each gets one marker.
        assertEquals(4, stops.length);
        assertEquals(4, host.googleMap().getMarkers().size());
        assertTrue(driver.texts().contains("[map_info_text] Bus stops nearby"));
        tap(host.googleMap(), "08057 - Dhoby Ghaut Stn");
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_snippet] 7, 36, 54"));
    }

    /** Night Buses: the stops near the device on the Map tab, titled by their own description as the list shows them. */
    @Test
    public void nightStopsOnTheMapTabAreTitledAsTheListShowsThem() throws Exception {
        driver.grantRequestedPermissions();
        ErpParkingTest.open(driver, "NiteBusFragment", 1.3037, 103.8316);
        driver.tap("@id/lbs_button");
        ErpParkingTest.fix(driver, 1.3037, 103.8316); // the nearby list waits for a fresh fix
        FragmentActivity container = (FragmentActivity) driver.top();
        ((TabHost) container.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mapFragment");
        driver.settle();
        // Here the map fragment is found by its tag rather than by R.id.body.
        TrafficMapFragment fragment = (TrafficMapFragment) container.getSupportFragmentManager().findFragmentByTag("mapFragment");
        Marker stop = ((MapView) fragment.getView().findViewById(R.id.traffic_map_view)).getMap().getMarkers().get(0);
        // The first marker carries the stop's description as its title and its road as its
        // snippet.
        assertEquals("Orchard Stn", stop.getTitle());
        assertEquals("Orchard Blvd", stop.getSnippet());
    }

    /** Park and Ride: its map tab shows every car park, a region view only that region's. */
    @Test
    public void parkAndRideMapTabAndRegionViews() throws Exception {
        FragmentActivity container = (FragmentActivity) driver.openModule("ParknRideFragment");
        ((TabHost) container.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mapFragment");
        driver.settle();
        TrafficMapFragment fragment = (TrafficMapFragment) container.getSupportFragmentManager().findFragmentById(R.id.body);
        GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.traffic_map_view)).getMap();
        assertEquals(7, map.getMarkers().size());
        // A region view applied to the same fragment leaves only that region's car park on the
        // map.
        fragment.showView("ParknRideNorthWestFragment");
        driver.settle();
        assertEquals(1, map.getMarkers().size());
        assertEquals("Choa Chu Kang Loop Blk 252", map.getMarkers().get(0).getTitle());
    }

    /** Cycling: the Map tab of a path shown draws that path's lines in its colour and fits the camera to them. */
    @Test
    public void cyclingPathMapTabDrawsThePathsLines() throws Exception {
        FragmentActivity container = (FragmentActivity) driver.openModule("CyclingFragment");
        driver.tap("Tampines");
        driver.tap("Map");
        TrafficMapFragment fragment = (TrafficMapFragment) container.getSupportFragmentManager().findFragmentByTag("mapFragment");
        GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.traffic_map_view)).getMap();
        assertEquals(1, map.getPolylines().size());
        Polyline path = map.getPolylines().get(0);
        // The path is drawn as one line in 0x2E7D32 with three points; the camera target latitude
        // is checked to within 1e-5.
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), path.getColor());
        assertEquals(3, path.getPoints().size());
        assertEquals(new LatLng(1.3529, 103.9446), path.getPoints().get(0));
        assertEquals(1.35425, map.getCameraPosition().target.latitude, 1e-5);
    }

    /** A window closed (tap on the map) before its bus services arrive is not opened again by their arrival. */
    @Test
    public void closedWindowStaysClosedWhenItsContentArrives() throws Exception {
        TransportApiClient client = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
                "http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);
        MapInfo.getMyMapInfo().setInfo("busServiceBusstopssFragment", client.getBusStopsNearby(103.8456, 1.2994, 2.0), null);
        MapHost host = open("busServiceBusstopssFragment", null);
        GoogleMap map = host.googleMap();
        // The second marker's window opens on tap. A map tap then closes it, and the settle lets
        // the bus services arrive; after that, the window must still be closed.
        Marker stop = map.getMarkers().get(1);
        map.performMarkerClick(stop);
        assertEquals(stop, map.getInfoWindowMarker());
        map.performMapClick(new LatLng(1.35, 103.8));
        driver.settle();
        assertEquals(null, map.getInfoWindowMarker());
    }
}
