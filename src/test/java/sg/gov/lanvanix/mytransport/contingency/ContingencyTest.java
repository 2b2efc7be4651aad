package sg.gov.lanvanix.mytransport.contingency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.telephony.TelephonyManager;
import android.widget.SearchView;
import android.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyDisruptActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.SEABMapActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.SearchStationActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchedule;
import sg.gov.lanvanix.mytransport.ui.contingency.service.AlarmReceiver;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import standin.server.ContingencyOps;
import standin.server.Soap;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class ContingencyTest {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private AppDriver driver;

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        driver = new AppDriver();
        driver.grantRequestedPermissions();
        // at Orchard station
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3040);
        here.setLongitude(103.8321);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the guide as the home tile does; the first start imports the shipped static data. */
    private Activity openGuide() throws Exception {
        Activity guide = driver.start(new Intent(driver.app(), ContingencyActivity.class));
        driver.settle();
        return guide;
    }

    private String screen() {
        return String.join("\n", driver.texts());
    }

    /** Changes the station as a user does: search icon, a few letters, a tap on the station. */
    private void pickStation(String query, String name) throws Exception {
        driver.tap("Change station");
        assertTrue(driver.top() instanceof SearchStationActivity);
        android.view.MenuItem icon = shadowOf(driver.top()).getOptionsMenu().findItem(R.id.menuSearch);
        icon.expandActionView();
        ((SearchView) icon.getActionView()).setQuery(query, false);
        driver.settle();
        driver.tap(name);
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Puts a disruption into the stand-in server's data; returns its expiry as the wire time gives it. */
    private static long addDisruption(String from, String to, long startOffset, long expiryOffset) throws Exception {
        long now = System.currentTimeMillis();
        Map<String, Object> d = new HashMap<>();
        d.put("id", "P1");
        d.put("line", "NSL");
        d.put("from", from);
        d.put("to", to);
        d.put("direction", "BOTH");
        d.put("start", TIME.format(new Date(now + startOffset)));
        d.put("expiry", TIME.format(new Date(now + expiryOffset)));
        d.put("free_bus", true);
        d.put("messages", List.of(
                Map.of("content", "No train service between Novena and Orchard.", "created_date", TIME.format(new Date(now - 600000))),
                Map.of("content", "Free bus services are available.", "created_date", TIME.format(new Date(now - 60000)))));
        ContingencyOps.addDisruption(d);
        return TIME.parse((String) d.get("expiry")).getTime();
    }

    @Test
    public void stationGuideForTheNearestStationThenAPickedOne() throws Exception {
        openGuide();
        String shown = screen();
        assertTrue(shown, shown.contains("Orchard") && shown.contains("Train services are running normally."));
        assertTrue(shown, shown.contains("Bus services from Orchard to:") && shown.contains("Newton") && shown.contains("Dhoby Ghaut"));

        driver.tap("Exits");
        shown = screen();
        assertTrue(shown, shown.contains("Exit A") && shown.contains("ION Orchard") && shown.contains("Paterson Road"));

        driver.tap("System Map");
        WebView map = findView(driver.screen(), WebView.class);
        assertEquals("https://cdn.transit.example/cont_web_map.html", driver.page(map));

        pickStation("city", "City Hall");
        driver.tap("Exits");
        shown = screen();
        assertTrue(shown, shown.contains("City Hall") && shown.contains("NS25 / EW13") && shown.contains("Raffles City"));
    }

    @Test
    public void activeDisruptionShowsUntilItsExpiry() throws Exception {
        long expected = addDisruption("NS20", "NS22", -3600000, 3600000);
        Activity guide = openGuide();
        String shown = screen();
        assertTrue(shown, shown.contains("Free bus services are available.") && shown.contains("Affected: North South Line"));
        assertTrue(shown, shown.contains("Orchard is affected.") && shown.contains("(Exit A): 124, 171"));
        assertTrue(Utils.contingencyActive);
        assertEquals("P1", AppPreferences.getInstance(guide).getContingencyPeriodId());

        driver.tap("All updates");
        assertTrue(driver.top() instanceof ContingencyDisruptActivity);
        assertTrue(screen().indexOf("Free bus services") < screen().indexOf("No train service between"));
        driver.back();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) guide.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm expiry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                expiry = alarm;
            }
        }
        assertEquals(expected, expiry.triggerAtTime);
        expiry.operation.send();
        driver.settle();
        shown = screen();
        assertTrue(shown, shown.contains("Train services are running normally.") && !shown.contains("Orchard is affected."));
        assertFalse(Utils.contingencyActive);
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone's pixels: the school map keeps 200 px around the schools
    public void schoolsNearTheStationOnAnExamDay() throws Exception {
        openGuide();
        SeabSchedule exam = new SeabSchedule();
        exam.setSchoolType("S");
        exam.setExamType("O");
        exam.setExamDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        DbUtil.insertSeabSchedule(Arrays.asList(exam), DbUtil.getHelper(driver.app()));
        pickStation("nov", "Novena");

        driver.tap("Exams today: schools near Novena");
        String shown = screen();
        assertTrue(shown, shown.contains("GCE O-Level") && shown.contains("Thomson Secondary School"));
        assertTrue(shown, shown.indexOf("Thomson Secondary") < shown.indexOf("Balestier Secondary") && !shown.contains("Junior College"));
        driver.tap("Balestier Secondary School");
        assertTrue(driver.top() instanceof SEABMapActivity);
    }

    @Test
    public void settingsSwitchAlertsOnAndOffAndFeedbackLoads() throws Exception {
        shadowOf(driver.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) driver.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000000000001");
        // the start-up push registration subscribes the device; the switch then turns the alerts off and on
        driver.deliverPush(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-token-1"));
        driver.settle();
        AppPreferences prefs = AppPreferences.getInstance(driver.app());
        openGuide();
        driver.tap("Settings");
        Switch alerts = findView(driver.screen(), Switch.class);
        assertTrue(alerts.isChecked());
        alerts.setChecked(false);
        driver.settle();
        assertFalse(prefs.isSubscribed());
        alerts.setChecked(true);
        driver.settle();
        assertTrue(prefs.isSubscribed());
        StringBuilder ops = new StringBuilder();
        for (Soap.Args call : StandInServer.soapCalls()) {
            if (call.operation.startsWith("setDisruptions")) ops.append(call.operation).append(" ");
        }
        assertEquals("setDisruptionsNotificationSubscription setDisruptionsNotificationUnsubscription setDisruptionsNotificationSubscription ", ops.toString());
        driver.back();

        driver.tap("Feedback");
        // the page's progress dialog shows over it until the page has loaded
        WebView page = findView(driver.top().getWindow().getDecorView(), WebView.class);
        assertEquals("https://cdn.transit.example/cont_feedback.html", driver.page(page));
    }
}
