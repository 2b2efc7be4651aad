/*
 * Covers push notifications. It checks registering from the home screen and the subscriptions the
 * server then holds, and the notification each push type posts along with the screen it opens. It
 * also checks that a refused subscription is retried through an alarm and that the daily cache
 * alarm is set again after boot. Pushes go in through the driver as bundles of svctype and
 * message, and results are read from Robolectric's notification and alarm shadows and from
 * HomeOps. After each test the server, the database helper and the process are reset, so no
 * registration, subscription or preference reaches the next test.
 */
package sg.gov.lanvanix.mytransport.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.mtmHomeActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.C2DMUpdateReceiver;
import sg.gov.lanvanix.mytransport.util.cacheService;
import standin.server.HomeOps;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class PushTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Each test is a new process: the preferences and other singletons start again. */
    @After
    public void reset() throws Exception {
        StandInServer.reset();
        DbUtil.releaseHelper();
        AppDriver.newProcess();
    }

    private NotificationManager notifications() {
        return (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * svctype selects which notification is posted, and message is the text it carries.
     */
    private static Bundle push(String type, String message) {
        Bundle extras = new Bundle();
        extras.putString("svctype", type);
        extras.putString("message", message);
        return extras;
    }

    private Intent opened(Notification notification) {
        // contentIntent is a PendingIntent; its shadow gives back the intent it wraps, so tests
        // can see which screen a tap on the notification opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void homeRegistersForPushAndTheDeviceIsSubscribed() throws Exception {
        driver.grantRequestedPermissions();
        // Starting the home screen is what triggers the registration checked below.
        driver.start(new Intent(driver.app(), mtmHomeActivity.class));
        driver.settle();
        AppPreferences prefs = AppPreferences.getInstance(driver.app());
        assertTrue(prefs.getRegistrationId().startsWith("device-token-"));
        // Reads the first disruption subscription's registrationId, so this fails if there is
        // none; it must equal the device's own token.
        assertEquals(prefs.getRegistrationId(), HomeOps.disruptionSubscriptions().values().iterator().next().get("registrationId"));
        assertFalse(HomeOps.trafficSubscriptions().isEmpty());
        // Either the overall push flag, or both subscription flags together, counts as registered.
        assertTrue(prefs.isPushRegistered() || prefs.isDisruptionsSubscribed() && prefs.isTrafficSubscribed());
    }

    @Test
    public void eachPushTypePostsItsNotificationOpeningItsScreen() throws Exception {
        driver.push(push("dis", "Train fault on the North-South line"));
        // A disruption push posts with no tag under id 115 and opens the container on
        // adhocNotification.
        Notification disruption = shadowOf(notifications()).getNotification(null, 115);
        assertNotNull(disruption);
        assertEquals("adhocNotification", opened(disruption).getStringExtra("viewid"));
        assertEquals(MTCContainerActivity.class.getName(), opened(disruption).getComponent().getClassName());

        // contingencyActive is a static flag; it is set only for the contingency push and cleared
        // right after, so the traffic push sees it off.
        Utils.contingencyActive = true;
        driver.push(push("con", "Free bridging buses between Bishan and Ang Mo Kio"));
        // The contingency notification is posted under the tag findmywaynotify with id 116 and
        // opens ContingencyActivity.
        Notification contingency = shadowOf(notifications()).getNotification("findmywaynotify", 116);
        assertEquals(ContingencyActivity.class.getName(), opened(contingency).getComponent().getClassName());
        Utils.contingencyActive = false;

        driver.push(push("inc", "Accident on PIE"));
        // A traffic push posts with no tag under id 114 and opens the container on
        // trafficNewsNotification.
        Notification traffic = shadowOf(notifications()).getNotification(null, 114);
        assertEquals("trafficNewsNotification", opened(traffic).getStringExtra("viewid"));
    }

    @Test
    public void aRefusedSubscriptionIsRetriedWhenItsAlarmFires() throws Exception {
        driver.grantRequestedPermissions();
        // The server refuses every subscription until this is switched off again below.
        HomeOps.refuseSubscriptions(true);
        // Taken before the registration, so the retry time can be checked against it.
        long registered = System.currentTimeMillis();
        driver.deliverPush(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-token-9"));
        driver.settle();
        assertTrue(HomeOps.disruptionSubscriptions().isEmpty());
        AlarmManager alarms = (AlarmManager) driver.app().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(C2DMUpdateReceiver.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
        // With registration at time t, the retry must fire at t + 3,600,000 ms or later.
        assertTrue(retry.triggerAtTime >= registered + java.util.concurrent.TimeUnit.MINUTES.toMillis(60));

        HomeOps.refuseSubscriptions(false);
        // Sending the alarm's PendingIntent by hand runs the retry now instead of waiting the
        // hour.
        retry.operation.send();
        driver.settle();
        // The disruption subscription is stored under that key and now carries the token from the
        // registration broadcast.
        assertEquals("device-token-9", HomeOps.disruptionSubscriptions().get("356938035643809").get("registrationId"));
        assertFalse(HomeOps.trafficSubscriptions().isEmpty());
        assertTrue(AppPreferences.getInstance(driver.app()).isNotificationsRegistered());
    }

    @Test
    public void afterBootTheDailyCacheIsArmedAgain() throws Exception {
        // setPackage limits the boot broadcast to this app's receivers.
        driver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(driver.app().getPackageName()));
        // Runs the main looper, so the boot receiver has set its alarm before the alarms are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) driver.app().getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm must start cacheService and repeat every INTERVAL_DAY.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(cacheService.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
    }
}
