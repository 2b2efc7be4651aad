/*
 * Drives the MRT module end to end through AppDriver against StandInServer. The tests open the
 * container on the MrtFragment view and switch its tab host, and they feed search queries to the
 * container through its onNewIntent. They imitate the web map's station picks through its
 * JavaScript bridge and imitate GPS fixes through Robolectric's LocationManager shadow. Each test
 * starts in a new app process, so static flags and singletons from one test do not carry into the
 * next. Assertions read the texts the driver finds on screen and whether the map, the fare list
 * and the place-of-interest views are shown.
 */
package sg.gov.lanvanix.mytransport.mrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.MRTFareDisplayActivity;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class MrtTest {

    /**
     * JUnit 4 builds a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so every request the app makes here has a server
        // to answer it.
        StandInServer.ensureStarted();
    }

    /** A fresh app process: the container's static back flag (a tutorial overlay clears it) and the app's singletons start again. */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /**
     * Returns the container opened on the given view id; every use in this class passes
     * MrtFragment.
     */
    private Activity container(String viewId) throws Exception {
        return driver.openModule(viewId);
    }

    /** The search dialog's answer, delivered as the system does to the single-top container. */
    /** The MRT guide tab's fare button opens the fare screen, which is then on top. */
    private Activity fareScreenFromTheGuide() throws Exception {
        Activity c = container("MrtFragment");
        ((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Settling after the switch to tab 2 lets the guide's views be laid out before guide_view
        // is tapped.
        driver.settle();
        driver.tap(c.findViewById(R.id.guide_view));
        // The tap starts another activity, so the fare screen is read from the top of the driver's
        // stack rather than from c.
        return driver.top();
    }

    static void search(Activity container, Intent intent) throws Exception {
        // getDeclaredMethod finds onNewIntent only because MTCContainerActivity declares it.
        // setAccessible lets the test call it directly, so the intent reaches the running
        // container instead of starting a new one.
        java.lang.reflect.Method onNewIntent = MTCContainerActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(container, intent);
    }

    /** What the map page does when two stations are picked: calls the "Android" bridge. */
    static void pickOnMap(AppDriver driver, WebView web, int from, int to, int stops, int minutes) throws Exception {
        // Fails early unless the WebView holds the page named by mrt_web_map, so the bridge call
        // goes to the map page.
        assertEquals(web.getContext().getString(R.string.mrt_web_map), driver.page(web));
        // The bridge is found under the name it was registered with, and its method is found by
        // signature, so the test needs no compile-time type for it.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Example: from 1 and to 3 with 2 stops and 5 minutes give the summary "From City Hall to
        // Orchard, 2 stations, estimated 5 mins". With 0 stops and 0 minutes, the summary for
        // stations 6 and 7 leaves both parts out. The last argument is an empty string.
        bridge.getClass().getMethod("showMRTFareInfo", int.class, int.class, int.class, int.class, String.class)
                .invoke(bridge, from, to, stops, minutes, "");
    }

    /**
     * The list's load shows its loading dialog twice (before and during the call), each through a
     * posted Runnable, so a fast answer can leave the second one showing; the user closes it.
     */
    private void closeLoading() throws Exception {
        // getLatestDialog returns null when no dialog has been shown, and a dialog that is already
        // closed is not cancelled again; hence both checks.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (loading != null && loading.isShowing()) {
            loading.cancel();
        }
        driver.settle();
    }

    @Test
    public void webMapShowsTheFareOfTwoPickedStations() throws Exception {
        Activity c = container("MrtFragment");
        // The map's fragment sits in R.id.body, and its root view holds the WebView, the fare
        // summary and the fare list.
        View map = ((FragmentActivity) c).getSupportFragmentManager().findFragmentById(R.id.body).getView();
        pickOnMap(driver, (WebView) map.findViewById(R.id.webview), 1, 3, 2, 5);
        // Lets any work the bridge call queued finish before the summary text is read.
        driver.settle();
        assertEquals("From City Hall to Orchard, 2 stations, estimated 5 mins, $1.09",
                ((TextView) map.findViewById(R.id.text_fare_detail)).getText().toString());
        // the summary opens the fare list in place of the map
        driver.tap(map.findViewById(R.id.Generic_Fragment_fare_info));
        assertTrue(map.findViewById(R.id.mrtStn_fareDetail).isShown());
        assertFalse(map.findViewById(R.id.webview).isShown());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void stationListByKeywordAndNearbyThenAStationsExitsAndTimes() throws Exception {
        // Granted before the container opens, so the location button below can get fixes.
        driver.grantRequestedPermissions();
        Activity c = container("MrtFragment");
        ((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        driver.settle();
        // City Hall is listed before any search, which gives the baseline the search must narrow;
        // on failure the message is every text on screen.
        assertTrue(driver.texts().toString(), driver.find("City Hall") != null);

        // The search dialog hands its query back to the container.
        Bundle appData = new Bundle();
        // These keys name the view and the fragment the query is for, and the tab is passed as -1;
        // the whole bundle travels under SearchManager.APP_DATA.
        appData.putString("viewID", "MrtFragment");
        appData.putString("fragmentviewID", "MrtFragment");
        appData.putInt("fragmentcurrenttab", -1);
        driver.tap("@id/search_box");
        // "orch" is a partial, lowercase query: it must match Orchard, while City Hall and Orchard
        // Boulevard must drop out.
        search(c, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "orch").putExtra(SearchManager.APP_DATA, appData));
        driver.settle();
        closeLoading();
        assertTrue(driver.texts().toString(), driver.find("Orchard") != null);
        assertTrue(driver.find("City Hall") == null);
        assertTrue(driver.find("Orchard Boulevard") == null);

        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Both the high-accuracy location mode and the enabled GPS provider are set, so a check of
        // either finds location on.
        android.provider.Settings.Secure.putInt(c.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.2985);
        here.setLongitude(103.8500);
        here.setTime(System.currentTimeMillis());
        // The fix is given as the last known location, for a read right after the tap, and again
        // as a live update after the tap.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        driver.tap("@id/lbs_button");
        shadowOf(lm).simulateLocation(here);
        driver.settle();
        closeLoading();
        // Around 1.2985, 103.8500 the nearby list holds Dhoby Ghaut but not Orchard, so the search
        // results have been replaced, not added to.
        assertTrue(driver.texts().toString(), driver.find("Dhoby Ghaut") != null);
        assertTrue(driver.texts().toString(), driver.find("Orchard") == null);

        // Opens City Hall's detail; Exit A leads to its places, and the Towards Jurong East row
        // leads to the times.
        driver.tap("City Hall");
        assertTrue(driver.texts().toString(), driver.find("Exit A") != null);
        driver.tap("Exit A");
        assertTrue(driver.texts().toString(), driver.find("Raffles City") != null);
        driver.back();
        driver.tap("Towards Jurong East");
        assertTrue(driver.texts().toString(), driver.find("Weekdays: 23:40") != null);
        driver.back();
        // After the second back the times are gone and the exits are shown again.
        assertTrue(driver.texts().toString(), driver.find("Weekdays: 23:40") == null);
        assertTrue(driver.find("Exit A").isShown());
    }

    @Test
    public void fareScreenFromTheGuideGivesTheFare() throws Exception {
        Activity fares = fareScreenFromTheGuide();
        // The fare screen opens hidden behind no other screen, and its place-of-interest view
        // starts out hidden.
        assertTrue(fares instanceof MRTFareDisplayActivity);
        assertFalse(fares.findViewById(R.id.mrtStn_POIDetail).isShown());
        pickOnMap(driver, (WebView) fares.findViewById(R.id.webview), 6, 7, 0, 0);
        driver.settle();
        String summary = ((TextView) fares.findViewById(R.id.text_fare_detail)).getText().toString();
        assertEquals("From Tampines to Jurong East, $2.19", summary);
        // Picking stations must leave the fare screen running, not finish it.
        assertFalse(fares.isFinishing());

        // The summary opens the fare list in place of the map; back brings the map again.
        driver.tap(fares.findViewById(R.id.Generic_Fragment_fare_info));
        assertTrue(fares.findViewById(R.id.mrtStn_fareDetail).isShown());
        assertFalse(fares.findViewById(R.id.webview).isShown());
        driver.back();
        assertTrue(fares.findViewById(R.id.webview).isShown());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void fareListExitRowOpensItsPlacesOfInterest() throws Exception {
        Activity fares = fareScreenFromTheGuide();
        // The same pair as the web-map test, with 0 stops and 0 minutes.
        pickOnMap(driver, (WebView) fares.findViewById(R.id.webview), 1, 3, 0, 0);
        driver.settle();
        driver.tap(fares.findViewById(R.id.Generic_Fragment_fare_info));
        // A phone's list passes a tap on to its item listener only for an enabled row.
        ListView fareList = (ListView) fares.findViewById(R.id.mrtStn_fareDetail);
        assertTrue(fareList.getAdapter().isEnabled(fareList.getPositionForView(driver.find("Exit A"))));
        driver.tap("Exit A");
        // The place-of-interest view, hidden when the fare screen opens, is shown after the exit
        // row is tapped.
        assertTrue(fares.findViewById(R.id.mrtStn_POIDetail).isShown());
    }
}
