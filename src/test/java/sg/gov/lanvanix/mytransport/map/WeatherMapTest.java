/*
 * Checks the weather screen's map: zone markers at first, then extra place and flood camera
 * markers once zoomed in, the banner text at each level, and the first-run tutorial overlay.
 * visible() counts only the markers shown, so markers that exist but are hidden at a zoom level do
 * not count. The tutorial flag lives in AppPreferences; the first test clears it before starting
 * the activity.
 */
package sg.gov.lanvanix.mytransport.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.ui.WeatherActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeatherMapTest {
    final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /**
     * Keeps only visible markers, in the map's own order; tests pick markers by index in this
     * list.
     */
    static List<Marker> visible(GoogleMap map) {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.isVisible()) out.add(m);
        }
        return out;
    }

    /** As from the home weather widget: zones first, places and flood cameras once zoomed in. */
    @Test
    public void weatherScreenShowsZonesThenPlacesAndFloodCameras() throws Exception {
        // A returning user: the first-run tutorial (arrows that move until tapped) was seen.
        AppPreferences.getInstance(driver.app()).setWeatherTutorialPending(false);
        WeatherActivity weather = (WeatherActivity) driver.start(new Intent(driver.app(), WeatherActivity.class));
        driver.settle();
        GoogleMap map = ((MapView) weather.findViewById(R.id.mapview)).getMap();
        List<Marker> zones = visible(map);
        assertEquals(5, zones.size());
        assertTrue(driver.texts().contains("[banner] " + weather.getString(R.string.weather_12hour)));
        // Index 3 of the visible list is the West zone, which the title assertion then confirms.
        Marker west = zones.get(3);
        map.performMarkerClick(west);
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_title] West"));
        assertTrue(driver.texts().contains("[balloon_item_snippet] PSI 104"));

        // At zoom 13 by Orchard the five zones stay and three more markers show, and the banner
        // switches to the 3-hour text.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.3040, 103.8320), 13f));
        driver.settle();
        List<Marker> shown = visible(map);
        assertEquals(5 + 3, shown.size());
        assertTrue(driver.texts().contains("[banner] " + weather.getString(R.string.weather_3hour)));
        // Index 5 is the first marker after the five zones.
        Marker floodCamera = shown.get(5);
        map.performMarkerClick(floodCamera);
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_title] Orchard Rd / Scotts Rd"));
        assertNotNull(MTCTrafficImageCache.getMTCImageCache(driver.app()).get("https://cdn.transit.example/floodcam/FC01.png"));
    }

    /** A new user: the tutorial's arrows move until the overlay is tapped away; it comes once. */
    @Test
    public void aNewUserSeesTheTutorialOnceAndTapsItAwayToTheMap() throws Exception {
        driver.start(new Intent(driver.app(), WeatherActivity.class));
        driver.settle();
        assertNotNull(driver.find("@id/showcase"));
        // The pending flag is already false while the overlay is still showing, which is why the
        // tutorial appears only once.
        assertFalse(AppPreferences.getInstance(driver.app()).isWeatherTutorialPending());
        driver.tap("@id/showcase");
        assertNull(driver.find("@id/showcase"));
        // With the overlay gone, a marker tap reaches the map.
        driver.tapMarker("West");
        assertTrue(driver.texts().toString(), driver.texts().contains("[balloon_item_title] West"));
    }
}
