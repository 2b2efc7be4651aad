/*
 * Drives the app's module container screen end to end under Robolectric, against a StandInServer
 * that is started once per class and reset before each test. Each test opens a module by its view
 * id through ErpParkingTest.open with the device placed at fixed coordinates. It then waits out
 * the shared loading dialog held in TransportUtils.progressDialog before checking what the
 * container shows. The helpers cover the common steps: tabs locates the container's TabHost, fix
 * replays the device's position so location-driven screens load, and page checks which link a web
 * view loaded and returns the body the server sent. The tests cover the tab strip, search
 * suggestions, My Concierge tab memory and shake, modules reached only by view id, and a screen
 * rebuilt by the system.
 */
package sg.gov.lanvanix.mytransport.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MyConciergeLastView;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.provider.MTCQueryProvider;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import standin.server.ContainerOps;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContainerTest {
    /**
     * Built fresh in setUp, so no test sees another test's screens or recorded intents.
     */
    private AppDriver driver;

    @BeforeClass
    public static void server() {
        // Started once for the class; setUp resets it so each test begins from the state reset
        // defines.
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // A new application, as after a fresh start: no loading dialog left from the last test's screens.
        AppDriver.newProcess();
        driver = new AppDriver();
        // Permissions are granted before the database wait so screens opened later need no
        // permission dialog; tests such as the concierge one read DbUtil directly, so the database
        // must be ready first.
        driver.grantRequestedPermissions();
        driver.awaitDatabase();
    }

    /** Opens the container as the home grid's tap handler does, the device at Orchard. */
    private MTCContainerActivity open(String viewId) throws Exception {
        // Uses the same opener as the ERP parking tests so the container starts as it does there;
        // the cast assumes the container is the top activity once the server's answer has been
        // waited out.
        sg.gov.lanvanix.mytransport.erp.ErpParkingTest.open(driver, viewId, 1.3037, 103.8316);
        loaded();
        return (MTCContainerActivity) driver.top();
    }

    /** The container's own tab strip (a module's fragment may hold a TabHost of its own). */
    private TabHost tabs() {
        ArrayList<View> home = new ArrayList<>();
        // Collects every view in the window whose text matches the home tab's label and takes the
        // first, so the label must be on screen or get(0) throws.
        driver.top().getWindow().getDecorView().findViewsWithText(home, text(R.string.tab_home), View.FIND_VIEWS_WITH_TEXT);
        ViewParent v = home.get(0).getParent();
        while (!(v instanceof TabHost)) v = v.getParent();
        return (TabHost) v;
    }

    /** The device reports its position again, as a fresh fix. */
    private void fix() throws Exception {
        LocationManager lm = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        // Copies the last GPS fix so the new fix has the same coordinates, then relabels it as
        // fused before simulating it.
        Location here = new Location(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        here.setProvider("fused");
        shadowOf(lm).simulateLocation(here);
        driver.settle();
        // A new fix can make a screen ask the server again, so the dialog is waited out here as
        // well.
        loaded();
    }

    /**
     * Waits while the app's loading dialog is up (a server answer may take longer than one settle).
     */
    private void loaded() throws Exception {
        // Settles at most 20 times and stops as soon as the dialog is null or hidden; after 20
        // settles it returns without failing and leaves the failure to the caller's assertions.
        for (int i = 0; i < 20 && TransportUtils.progressDialog != null && TransportUtils.progressDialog.isShowing(); i++) {
            driver.settle();
        }
    }

    private String text(int res) {
        return driver.app().getString(res);
    }

    @Test
    public void moduleShowsItsListUnderTheTabStripAndTheHomeTabLeaves() throws Exception {
        open("busServiceBusstopssFragment");
        List<String> shown = driver.texts();
        // driver.texts prefixes tab labels with "[tabText] ", so these confirm the strip holds
        // both the home tab and the map tab.
        assertTrue(shown.toString(), shown.contains("[tabText] " + text(R.string.tab_home)));
        assertTrue(shown.toString(), shown.contains("[tabText] " + text(R.string.tab_map)));
        // The module opens on tab index 2; index 0 is home, and selecting it must finish the
        // container with RESULT_OK.
        assertEquals(2, tabs().getCurrentTab());
        assertNotNull(driver.find("@id/search_box"));
        Activity container = driver.top();
        tabs().setCurrentTab(0);
        assertTrue(container.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
    }

    @Test
    public void suggestionsComeByQueryModeAndAPickedOneIsShown() throws Exception {
        MTCContainerActivity container = open("busServiceBusstopssFragment");
        driver.tap("@id/search_box");
        // Tapping the search box puts the provider into query mode 1, which decides which
        // suggestions the query below returns.
        assertEquals(1, MTCQueryProvider.queryMode);
        Uri uri = Uri.parse("content://sg.gov.lanvanix.mytransport.provider.MTCQueryProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        String data;
        // Queries the suggestion provider directly with the selection " ?" and the word "orchard";
        // the first row's intent data is what the search UI would hand back on a pick.
        try (Cursor c = driver.app().getContentResolver().query(uri, null, " ?", new String[] {"orchard"}, null)) {
            assertTrue(c.moveToFirst());
            data = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        }
        // The intent data joins fields with "::", and parts[1] is the text that must appear once
        // the pick is shown.
        String[] parts = data.split("::");
        Bundle appData = new Bundle();
        appData.putString("viewID", "busServiceBusstopssFragment");
        appData.putString("fragmentviewID", "busServiceBusstopssFragment");
        appData.putInt("fragmentcurrenttab", 2);
        // The bundle mirrors the app data the search UI attaches: the view id, the fragment id and
        // tab 2, so the container can return to the same module and tab.
        Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).putExtra(SearchManager.APP_DATA, appData);
        container.onNewIntent(picked);
        driver.settle();
        assertNotNull(driver.texts().toString(), driver.find(parts[1]));
    }

    @Test
    public void myConciergeRemembersItsTabAndAShakeMovesOn() throws Exception {
        SensorManager sensors = (SensorManager) driver.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer must exist before the container opens, because the shake listener can
        // register only with a sensor that is already there.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open("myconciergeFragment");
        tabs().setCurrentTab(2);
        driver.settle();
        fix();
        // After switching to tab 2 and sending a fix, the concierge shows the traffic camera tab
        // together with its how-to-use text.
        assertEquals("trafficCameraConciergeFragment", tabs().getCurrentTabTag());
        assertTrue(driver.texts().toString(), driver.find(text(R.string.how2Use)) != null);
        // A still reading, then a jolt a tenth of a second later.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 0f}).build());
        // Advances both the main looper's clock and the wall clock by 100 ms, so the shake check
        // sees a 100 ms gap between the two readings whichever clock it reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 30f, 30f}).build());
        driver.settle();
        // The jolt moves the concierge on to the next tab, trafficNewsSettingFragment.
        assertEquals("trafficNewsSettingFragment", tabs().getCurrentTabTag());

        driver.back();
        open("myconciergeFragment");
        assertEquals("trafficNewsSettingFragment", tabs().getCurrentTabTag());
        // Leaving and reopening must restore the last tab, and the first saved MyConciergeLastView
        // row must hold the same id.
        assertEquals("trafficNewsSettingFragment", ((MyConciergeLastView) DbUtil.getMyConciergeLastView(DbUtil.getHelper(driver.app())).get(0)).getLastViewId());
    }

    @Test
    public void myConciergeTabsWithNothingSavedShowTheirGuides() throws Exception {
        open("myconciergeFragment");
        // tab, its web view, the guide it shows
        Object[][] guides = {{1, "@id/lvBusArrivalFavWebView", R.string.education_page_bus_arrival},
                {2, "@id/guideimage", R.string.education_page_traffic_camera}, {4, "@id/guideimage", R.string.education_page_parking_guide},
                {5, "@id/guideimage", R.string.education_page_erp}};
        for (Object[] g : guides) {
            tabs().setCurrentTab((Integer) g[0]);
            // Each tab loads its content only after a fix arrives, so a fix follows every tab
            // change before its guide page is read.
            fix();
            assertTrue(page((WebView) driver.find((String) g[1]), (Integer) g[2]).contains("My Concierge"));
        }
    }

    @Test
    public void dormantViewIdsShowTheirContent() throws Throwable {
        // The first App Zone tab posts its loading dialog from its worker in two hops; its answer closes it.
        sg.gov.lanvanix.mytransport.erp.ErpParkingTest.open(driver, "AppZoneFragment", 1.3037, 103.8316);
        // The first open does not go through loaded(), so this checks that the tab's own answer
        // has already closed the dialog its worker posted.
        assertFalse(driver.texts().toString(), TransportUtils.progressDialog.isShowing());
        driver.tap("Parking Finder");
        loaded();
        assertNotNull(driver.texts().toString(), driver.find("Find car parks and lots near you."));

        open("happeningsEventFragment");
        assertNotNull(driver.texts().toString(), driver.find("Car-free Sunday"));
        // the phone's location is on: the nearby list, with the distance to each
        assertNotNull(driver.texts().toString(), driver.find("(2.56 km)"));

        open("FeedbackFragment");
        driver.tap("@id/feedback_preview");
        // Preview with the fields still empty must show the no-name message, which is read from
        // TextLibPreferences rather than from string resources.
        assertEquals(TextLibPreferences.getInstance(driver.app()).getText("I_USER_FEEDBACK_NO_NAME"), ShadowToast.getTextOfLatestToast());
        driver.type("@id/feedback_name", "Tan Ah Kow");
        driver.type("@id/feedback_email", "ahkow@mail.example");
        driver.type("@id/feedback_comments", "The bus stop sign is missing");
        driver.tap("@id/feedback_preview");
        driver.tap("@id/feedback_submit");
        loaded();
        // The server records each feedback it receives; the first entry's comments must match what
        // was typed.
        assertEquals("The bus stop sign is missing", ContainerOps.feedbackReceived().get(0).get("comments"));
        assertEquals(TextLibPreferences.getInstance(driver.app()).getText("I_USER_FEEDBACK_UPLOAD_OK"), ShadowToast.getTextOfLatestToast());

        open("TrafficSpeed");
        assertTrue(page((WebView) driver.find("@id/traffic_speed_web"), R.string.traffic_speed_link).contains("PIE (towards Tuas)"));
        open("ExpresswayAssistFragment");
        assertTrue(page((WebView) driver.find("@id/ea_web"), R.string.expressway_assist_link).contains("recovery vehicle"));
        // The weather module's fragment view in R.id.body is itself the WebView, so it is taken
        // from the fragment manager instead of by id.
        WebView weather = (WebView) open("WeatherFragment").getSupportFragmentManager().findFragmentById(R.id.body).getView();
        assertTrue(page(weather, R.string.neaWeatherLink).contains("Thundery Showers"));
        open("JourneyPlannerFragment");
        assertNotNull(driver.find(text(R.string.journey_planner_subheader)));
        assertTrue(page((WebView) driver.find("@id/webview"), R.string.journey_planner_link).contains("bus and MRT routes"));
    }

    @Test
    public void happeningsStillLoadWhenTheSystemRestoresTheScreen() throws Exception {
        open("happeningsEventFragment");
        // the process was ended in the background: what it had cached is gone when the screen is made again
        SoapCaching.getSoapCaching(driver.app()).clearCache();
        ShadowToast.reset();
        driver.recreate();
        // the container shows the list the system rebuilt once the user has gone to the map and back
        driver.tap("Map");
        driver.tap("All");
        fix();
        assertNotNull(driver.texts().toString(), driver.find("Car-free Sunday"));
        // ShadowToast was reset before recreate, so a null here means the rebuilt screen showed no
        // toast at all while it loaded.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The page a web view loaded (the given link, its loading dialog closed), as the server serves it to the device. */
    private String page(WebView web, int link) throws Exception {
        // Checks that the loaded URL is exactly the given link resource and that no loading dialog
        // is still showing, then returns the body the server sent for that page.
        assertEquals(text(link), driver.page(web));
        assertTrue(TransportUtils.progressDialog == null || !TransportUtils.progressDialog.isShowing());
        return driver.served(web);
    }
}
