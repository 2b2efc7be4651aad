/*
 * Exercises the traffic camera module. It checks an expressway's cameras with their images and
 * times, the detail screen, and the tutorial and expressway list after the screen is recreated. It
 * also checks the nearby list for a given fix, and saving, reordering and removing cameras in the
 * saved tab. Each test starts on a device with high-accuracy location and the database already
 * created, and releases the database helper afterwards. The shown list is found by walking the top
 * activity's visible views, rows are read from it by position, and quick actions and drags are
 * done through the list's own clicks and touch events.
 */
package sg.gov.lanvanix.mytransport.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.ImageDetailsActivity;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class TrafficCameraTest {
    final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Before
    public void device() throws Exception {
        freshInstall(driver);
    }

    /**
     * The device as the user has it: location on in high accuracy, and the app's first start
     * waited for (its database helper creates the tables on a thread of its own).
     */
    static void freshInstall(AppDriver driver) throws Exception {
        Settings.Secure.putInt(driver.app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Waits before any module opens, so no query runs before the tables exist.
        driver.awaitDatabase();
    }

    @After
    public void release() {
        DbUtil.releaseHelper();
    }

    /** Opens the camera tile as the home grid's tap handler does. */
    void open() throws Exception {
        // cameraMode is static, so it is set before every open rather than left from an earlier
        // test.
        MTCContainerActivity.cameraMode = MTCContainerActivity.CameraMode.ID_TCAMERA_LIST;
        driver.openModule("trafficCameraFragment");
    }

    /**
     * The shown camera list, read from the activity: the list task shows its "Loading" dialog from a
     * post inside a post, which under the paused looper can land after the task has already closed it.
     */
    ListView list() {
        // Returns null when no visible camera list is found.
        return shown(driver.top().getWindow().getDecorView());
    }

    ListView shown(View v) {
        // An invisible or gone view hides its whole subtree, so the search stops there.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == R.id.trafficCameraListView) return (ListView) v;
        // Depth-first over the children in order, and the first visible match wins; for a view
        // that is not a group the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = shown(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    TabHost tabs() {
        return (TabHost) driver.top().findViewById(android.R.id.tabhost);
    }

    String row(int i, int id) {
        // i is a child index, so it counts rows laid out on screen, not adapter positions.
        return ((TextView) list().getChildAt(i).findViewById(id)).getText().toString();
    }

    /** Long-presses a row's image and picks the only quick action the popup offers. */
    void quickAction(int row) throws Exception {
        // The long click on the thumbnail opens the popup, and the shadow hands back the newest
        // popup window.
        list().getChildAt(row).findViewById(R.id.gd_thumbnail).performLongClick();
        PopupWindow popup = shadowOf(driver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        // Lets the action's work and its toast finish before the test goes on.
        driver.settle();
    }

    @Test
    public void expresswayTileOpensItsCamerasWithImagesAndTimes() throws Exception {
        open();
        driver.tap("Ayer");
        // The list must hold 3 cameras, and the first row must show the name and image time as
        // served.
        assertEquals(3, list().getCount());
        assertEquals("AYE near Clementi Ave 6", row(0, R.id.gd_text));
        assertEquals("2024-05-06 08:15:10", row(0, R.id.gd_time));
        // Once the list shows, the first camera's image is in the app's image cache under its URL.
        assertNotNull(MTCTrafficImageCache.getMTCImageCache(driver.app()).get("https://cdn.transit.example/trafficcam/4701.png"));

        // Tapping the thumbnail opens the detail screen on top, headed by the expressway and
        // subtitled by the camera.
        list().getChildAt(0).findViewById(R.id.gd_thumbnail).performClick();
        driver.settle();
        assertTrue(driver.top() instanceof ImageDetailsActivity);
        assertEquals("AYE", ((TextView) driver.top().findViewById(R.id.imageDetailsHeader)).getText().toString());
        assertEquals("AYE near Clementi Ave 6", ((TextView) driver.top().findViewById(R.id.imageDetailsSubTitle)).getText().toString());
    }

    @Test
    public void theTurnedScreenShowsTheTutorialWhenThePhoneTurnsWhileTheExpresswaysLoad() throws Exception {
        // A new process makes the tutorial pending again, which is asserted before anything opens.
        AppDriver.newProcess();
        assertTrue(AppPreferences.getInstance(driver.app()).isTrafficCameraTutorialPending());
        // the expressways' answer is still on its way when the phone turns
        List<Runnable> onTheWay = new ArrayList<>();
        // AsyncTasks started now are held in onTheWay instead of run, so the expressways' answer
        // is still pending while the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(onTheWay::add);
        open();
        driver.recreate();
        // From here each task is posted to the main looper and then run on the serial executor.
        ShadowPausedAsyncTask.overrideExecutor(work -> new Handler(Looper.getMainLooper()).post(() -> AsyncTask.SERIAL_EXECUTOR.execute(work)));
        // Runs the held tasks now, so their answer arrives at the recreated screen.
        onTheWay.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        driver.settle();
        List<String> shown = driver.texts();
        // The recreated screen must show both the Central expressway and the tutorial text.
        assertTrue(shown.toString(), shown.contains("Central") && shown.contains("Tap here to find traffic cameras near you."));
    }

    @Test
    public void theExpresswaysComeBackWithoutAnErrorWhenTheSystemRestoresTheScreen() throws Exception {
        open();
        // the process was ended in the background: what it had cached is gone when the screen is made again
        SoapCaching.getSoapCaching(driver.app()).clearCache();
        // Clears earlier toasts, so the null check below sees only what the recreate shows.
        ShadowToast.reset();
        driver.recreate();
        assertTrue(driver.texts().contains("Central"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyListsTheCamerasAroundTheSetLocation() throws Exception {
        driver.grantRequestedPermissions();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3040);
        here.setLongitude(103.8405);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        // The last known fix lets a read made right after opening get this location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();
        // the device's GPS and fused providers both report the fix
        shadowOf(lm).simulateLocation(here);
        Location fused = new Location(here);
        fused.setProvider("fused");
        shadowOf(lm).simulateLocation(fused);
        driver.settle();
        List<String> names = names();
        // Nearest first: CTE near Cavenagh Road heads the list at 57 m; ECP near Marina Bay is
        // included and AYE near Tuas Checkpoint is not.
        assertEquals("CTE near Cavenagh Road", names.get(0));
        assertTrue(names.toString(), !names.contains("AYE near Tuas Checkpoint") && names.contains("ECP near Marina Bay"));
        assertEquals("(57 m)", row(0, R.id.gd_subtitle));
    }

    @Test
    public void savedCamerasShowInMyConciergeAndKeepTheDraggedOrder() throws Throwable {
        open();
        driver.tap("Central");
        // Saving the first Central camera shows the I_MYCON_UPD text from TextLibPreferences; the
        // next call saves row 1 too.
        quickAction(0);
        assertEquals(TextLibPreferences.getInstance(driver.app()).getText("I_MYCON_UPD"), ShadowToast.getTextOfLatestToast());
        quickAction(1);

        // Tab 3 lists the saved cameras in the order they were saved.
        tabs().setCurrentTab(3);
        driver.settle();
        assertEquals(List.of("CTE near Cavenagh Road", "CTE near Ang Mo Kio Ave 1"), names());

        drag(list(), 0, 1);
        assertEquals(List.of("CTE near Ang Mo Kio Ave 1", "CTE near Cavenagh Road"), names());
        // Leaving for tab 2 and coming back makes the list show again, and it must keep the
        // dragged order.
        tabs().setCurrentTab(2);
        driver.settle();
        tabs().setCurrentTab(3);
        driver.settle();
        assertEquals("the dragged order is kept", List.of("CTE near Ang Mo Kio Ave 1", "CTE near Cavenagh Road"), names());

        // On the saved tab the same quick action removes the first row, leaving only Cavenagh
        // Road.
        quickAction(0);
        assertEquals(List.of("CTE near Cavenagh Road"), names());
    }

    /** The cameras the shown list holds, in order (rows below the screen's edge included). */
    List<String> names() {
        List<String> out = new ArrayList<>();
        // Reads the adapter's items, so rows off screen count too; when no list is shown the
        // result is empty.
        for (int i = 0; list() != null && i < list().getCount(); i++) out.add(((TrafficCamera) list().getItemAtPosition(i)).getName());
        return out;
    }

    /** A finger on the left edge of one row, moved down onto the next one and lifted. */
    void drag(ListView list, int from, int to) throws Exception {
        View a = list.getChildAt(from);
        View b = list.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // The finger lands at x = 20, near the left edge, at the middle of the first row; it ends
        // 1 px below the middle of the target row, so the target is passed.
        float y0 = a.getTop() + a.getHeight() / 2f;
        float y1 = b.getTop() + b.getHeight() / 2f + 1;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y0, 0);
        // The down goes to onInterceptTouchEvent first, as a parent sees it, and then to
        // onTouchEvent.
        list.onInterceptTouchEvent(down);
        list.onTouchEvent(down);
        // Example: rows 100 px tall at tops 0 and 100 give y0 = 50 and y1 = 151, so the step is
        // 25.25 and moves are sent near 50, 75.25, 100.5, 125.75 and 151.
        for (float y = y0; y <= y1; y += (y1 - y0) / 4) list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y1, 0));
        // Lets the list apply the drop before its order is read.
        driver.settle();
    }
}
