/*
 * Robolectric tests of the traffic news module, run through AppDriver against a StandInServer that
 * is started once for the class. Every test begins in a new process with a fresh install. It opens
 * the module with open(), optionally on its settings tab, then reads the screen texts or taps
 * views. It checks the SOAP calls the server recorded, the subscriptions HomeOps recorded per
 * device id, or the flags stored in AppPreferences. The database helper is released after each
 * test.
 */
package sg.gov.lanvanix.mytransport.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.WeatherActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import standin.server.HomeOps;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class TrafficNewsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own driver.
     */
    final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        // Starting the server once lets every test read its shared soapCalls() log, so tests
        // compare counts or reset it rather than assume an empty log.
        StandInServer.ensureStarted();
    }

    /** A new app process each test: the preferences' singleton holds what a test before stored (an account, a box checked). */
    @Before
    public void device() throws Exception {
        AppDriver.newProcess();
        TrafficCameraTest.freshInstall(driver);
    }

    @After
    public void release() {
        // As an @After method this runs after every test, including failed ones, so the database
        // helper never outlives its test.
        DbUtil.releaseHelper();
    }

    /** Opens the news tile as the home grid's tap handler does; settings are its MyConcierge tab. */
    void open(boolean settings) throws Exception {
        driver.openModule("trafficNewsFragment");
        if (settings) {
            ((TabHost) driver.top().findViewById(android.R.id.tabhost)).setCurrentTab(3);
            // settle() lets the tab switch finish before callers look up views on the settings
            // tab.
            driver.settle();
        }
    }

    /** A view of the screen under any dialog the settings put up. */
    View view(int id) {
        return driver.top().findViewById(id);
    }

    @Test
    public void newsListsTheIncidentsWithTheirIconsAndCounts() throws Exception {
        open(false);
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.contains("[Fragment_Item_Title] Accident on PIE (towards Tuas) after Eunos Link. Avoid lane 1."));
        // The assertion expects seven incident rows, so position 6 below is the last row.
        assertEquals(7, ((ListView) driver.find("@id/Generic_Fragment_listview")).getCount());
        // typeId 5 has no counter of its own: it counts with the other incidents and gets their icon
        assertTrue(shown.contains("[trafficNews_otherIncidents] 1"));
        ListView list = (ListView) driver.find("@id/Generic_Fragment_listview");
        // Asking the adapter for the row directly builds it without scrolling the list, so the
        // last row's icon can be checked even if it is off screen.
        ImageView icon = (ImageView) list.getAdapter().getView(6, null, list).findViewById(R.id.Fragment_Item_Image);
        assertEquals(R.drawable.traffic_news_otherincidents, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutANetworkTheNewsSayItAndShowNoLoadingThatNeverEnds() throws Exception {
        ConnectivityManager network = (ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and marking both WIFI and MOBILE disconnected makes every
        // connectivity query report no network, whichever one the app uses.
        shadowOf(network).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        open(false);
        List<String> shown = driver.texts();
        // Both conditions share one assert so that the failure message prints every shown text.
        assertTrue(shown.toString(), shown.contains("[alertTitle] Network not available") && !shown.contains("[message] Loading…"));

        // again with location on: the list would wait for a fix
        driver.grantRequestedPermissions();
        // A granted permission plus a fixed position is the path where the list waits for a
        // location fix.
        driver.setLocation(1.3040, 103.8405);
        open(false);
        shown = driver.texts();
        assertTrue(shown.toString(), shown.contains("[alertTitle] Network not available") && !shown.contains("[message] Loading…"));
    }

    @Test
    public void theMapTabsRefreshLeavesTheHiddenNewsAloneAfterComingBack() throws Exception {
        open(false);
        ((TabHost) driver.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        driver.settle();
        // the user goes to another screen and comes back to the map
        driver.start(new Intent(driver.app(), WeatherActivity.class));
        driver.settle();
        driver.back();
        // Only the calls made after this count are inspected, because earlier SOAP calls in the
        // log may already include getTrafficIncidents.
        int before = StandInServer.soapCalls().size();
        driver.tap("@id/refresh_button");
        assertTrue(StandInServer.soapCalls().subList(before, StandInServer.soapCalls().size()).stream()
                .noneMatch(c -> c.operation.equals("getTrafficIncidents")));
        // shown again, the news list has the buttons back
        ((TabHost) driver.top().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        driver.settle();
        driver.tap("@id/refresh_button");
        assertTrue(StandInServer.soapCalls().subList(before, StandInServer.soapCalls().size()).stream()
                .anyMatch(c -> c.operation.equals("getTrafficIncidents")));
    }

    @Test
    public void settingsSubscribeTheChosenRoadAndTimeRange() throws Exception {
        driver.grantRequestedPermissions();
        TelephonyManager tm = (TelephonyManager) driver.app().getSystemService(Context.TELEPHONY_SERVICE);
        // HomeOps keys the recorded subscriptions by this device id, and the push token stands for
        // the account that settings need.
        shadowOf(tm).setDeviceId("device-77");
        AppPreferences.getInstance(driver.app()).setPushToken("account-77");
        open(true);
        assertTrue(driver.texts().contains("[morning_setting_desc_1] 6:30 AM - 8:00 AM"));
        // each slot's label stands in the row of its box; each expressway box carries its name
        assertEquals(view(R.id.morning_setting_toggle_1).getParent(), view(R.id.morning_setting_desc_1).getParent());

        assertEquals("Ayer Rajah Expressway (AYE)", ((CheckBox) view(R.id.exp_regBtnAYE)).getText().toString());
        driver.tap(view(R.id.exp_regBtnAYE));
        driver.tap(view(R.id.morning_setting_toggle_1));

        // The subscriptions arrive in tap order: entry 0 is the AYE box and entry 1 is the morning
        // slot.
        List<Map<String, String>> sent = HomeOps.trafficSubscriptions().get("device-77");
        assertEquals("Ayer Rajah Expressway (AYE)", sent.get(0).get("expressway"));
        assertEquals("true", sent.get(0).get("expresswayEnabled"));
        // The label "6:30 AM - 8:00 AM" is sent as 24-hour strings, "06:30" and "08:00".
        assertEquals(List.of("06:30", "08:00", "true"),
                List.of(sent.get(1).get("timeRangeStart"), sent.get(1).get("timeRangeEnd"), sent.get(1).get("timeRangeEnabled")));
        assertTrue(AppPreferences.getInstance(driver.app()).isAyeChecked());
        assertTrue(AppPreferences.getInstance(driver.app()).isMorningOneChecked());
    }

    @Test
    public void settingsStillSubscribeAfterThePhoneTurns() throws Exception {
        driver.grantRequestedPermissions();
        TelephonyManager tm = (TelephonyManager) driver.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("device-78");
        AppPreferences.getInstance(driver.app()).setPushToken("account-78");
        open(true);
        // recreate() turns the phone, which reopens the screen on the news list, so the settings
        // tab is chosen again below.
        driver.recreate();
        // the turned screen opens on the news list again; its settings tab is the one kept
        ((TabHost) driver.top().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        driver.settle();
        driver.tap(view(R.id.exp_regBtnAYE));

        assertTrue(AppPreferences.getInstance(driver.app()).isAyeChecked());
        assertEquals("Ayer Rajah Expressway (AYE)", HomeOps.trafficSubscriptions().get("device-78").get(0).get("expressway"));
    }

    @Test
    public void settingsWithoutAnAccountStayReadOnly() throws Exception {
        // Resetting the server clears the call log, so the noneMatch check below sees only this
        // test's calls.
        StandInServer.reset();
        driver.grantRequestedPermissions();
        // No push token is set here, so the settings open without an account.
        open(true);
        CheckBox aye = (CheckBox) view(R.id.exp_regBtnAYE);
        assertFalse(aye.isEnabled());
        assertTrue(StandInServer.soapCalls().stream().noneMatch(c -> c.operation.equals("setTrafficIncidentsNotificationSubscription")));
    }
}
