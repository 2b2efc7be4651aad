package sg.gov.lanvanix.mytransport.busarrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.bean.MyBusArrivalBusStop;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.busarrival.BaseBusArrivalActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusArrivalTimeActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusSelectedStopActivity;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.ZipExtractor;
import sg.gov.lanvanix.mytransport.util.initTextLib;
import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BusArrivalTest {
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any test's activity asks the server for data.
        StandInServer.ensureStarted();
    }

    /** The device stands at North Bridge Rd, by City Hall Stn (stop 04111). */
    @Before
    public void device() throws Exception {
        driver.grantRequestedPermissions();
        driver.awaitDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // Sets high-accuracy mode and enables both the GPS and network providers, so location is
        // on before openNearby simulates its GPS fix.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This field is static, so it is cleared here to keep a fix from an earlier test in the
        // same JVM from being reused.
        BaseBusArrivalActivity.lastLocation = null;
        // the platform hands a new CONNECTIVITY_ACTION receiver the last (sticky) network state
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Each test is a new process: the app's process-wide helpers start again. */
    @After
    public void newProcess() throws Exception {
        driver.settle(); // the app's tasks wait on the main looper: let them end before it is reset
        // Releases the database helper only after the settle above has let the tasks that may
        // still use it finish.
        DbUtil.releaseHelper();
        AppDriver.newProcess();
    }

    private Activity openNearby() throws Exception {
        Activity a = driver.start(new Intent(RuntimeEnvironment.getApplication(), BusArrivalTimeActivity.class));
        driver.settle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.2931);
        here.setLongitude(103.8522);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        driver.settle();
        // Settles up to ten more times until the stop's name is shown. If it never appears, the
        // method returns anyway and the test's own assertions fail.
        for (int i = 0; i < 10 && driver.find("City Hall Stn") == null; i++) driver.settle();
        return a;
    }

    /** The search tab with this query submitted; returns its search field. */
    private SearchView search(String query) throws Exception {
        openNearby();
        driver.tap("@id/busArrivalTabSearch");
        // Takes the first SearchView found in a depth-first walk of the window's views; passing
        // true to setQuery submits the query.
        SearchView search = find(driver.top().getWindow().getDecorView(), SearchView.class);
        search.setQuery(query, true);
        driver.settle();
        return search;
    }

    @Test
    public void nearbyStopsShowTheServerArrivalMinutes() throws Exception {
        BusArrivalTimeActivity a = (BusArrivalTimeActivity) openNearby();
        List<String> stops = new ArrayList<>();
        for (NearbyBusStop s : a.nearbyBusStops) stops.add(s.stopId);
        assertEquals(List.of("04111", "08057", "03011"), stops);
        // Tapping the stop brings its service rows into the list, whose texts the assertions below
        // read.
        driver.tap("City Hall Stn");
        String shown = String.join("\n", driver.texts());
        BusArrivalInfo seven = a.nearbyBusStops.get(0).aryBusArrivalTime.get(0);
        assertEquals("7", seven.busNumber);
        // Arrival minutes depend on when the server's data is read, so only a range is checked: 2
        // to 13 minutes, with the next bus later. The screen text serves as the failure message.
        assertTrue(shown, seven.arrivalTime >= 2 && seven.arrivalTime <= 13 && seven.nextBusTime > seven.arrivalTime);
        assertTrue(shown, shown.contains(seven.arrivalTime + "") && shown.contains("North Bridge Rd"));
    }

    @Test
    public void mapMarkerOpensTheChosenStopWithItsArrivals() throws Exception {
        openNearby();
        driver.tap("@id/busArrivalTabMap");
        GoogleMap map = ((MapView) driver.find("@id/mapview")).getMap();
        assertEquals(3, map.getMarkers().size());
        // Clicks the second marker, which belongs to stop 08057, then its info window, which opens
        // the chosen-stop screen.
        map.performMarkerClick(map.getMarkers().get(1));
        map.performInfoWindowClick();
        driver.settle();
        assertTrue(driver.top() instanceof BusSelectedStopActivity);
        // The chosen stop is handed over as the first entry of the static nearbyStops list.
        assertEquals("08057", BaseBusArrivalActivity.nearbyStops.get(0).stopId);
        assertTrue(String.join("\n", driver.texts()).contains("Dhoby Ghaut Stn"));
    }

    @Test
    public void searchByStopCodeServiceNumberAndNoMatch() throws Exception {
        SearchView search = search("50038");
        assertTrue(String.join("\n", driver.texts()).contains("Novena Stn"));

        // A query matching nothing shows the no-result line with the query in quotes.
        search.setQuery("zzqx", true);
        driver.settle();
        assertTrue(String.join("\n", driver.texts()).contains("No result found for \"zzqx\""));

        // Sets an empty query without submitting it, then taps service 171 in what the list then
        // shows.
        search.setQuery("", false);
        driver.settle();
        driver.tap("171");
        assertTrue(driver.top() instanceof BusStopRouteActivity);
        String route = String.join("\n", driver.texts());
        assertTrue(route, route.contains("No.171") && route.contains("Yishun Int") && route.contains("Newton Stn"));
    }

    @Test
    public void aPlacePickedInSearchOpensTheStopsNearIt() throws Exception {
        search("Lau Pa Sat");
        driver.tap("Lau Pa Sat");
        assertTrue(driver.top() instanceof BusStopRouteActivity);
        String stops = String.join("\n", driver.texts());
        assertTrue(stops, stops.contains("[busArrivalSearchStopTextStopTitle] Lau Pa Sat") && stops.contains("03011"));
    }

    @Test
    public void favouriteAddedFromTheListIsShownAndDeleted() throws Exception {
        openNearby();
        driver.tap("City Hall Stn");
        ExpandableListView list = (ExpandableListView) driver.find("@id/busArrivalExpListView");
        // Long-presses visible row 1, just under the stop row at 0, to open its popup menu; the
        // database check after it shows that the menu's first item stores the service.
        list.getChildAt(1).performLongClick();
        chooseFirstMenuItem();
        List<MyBusArrivalBusStop> saved = DbUtil.getListOfBusServices(DbUtil.getHelper(driver.top()), "04111");
        assertEquals(1, saved.size());
        assertEquals("7", saved.get(0).getBusSvcId());

        // MyConcierge opens on its bus arrival tab, with the saved stop
        driver.openModule("myconciergeFragment");
        assertTrue(String.join("\n", driver.texts()).contains("City Hall Stn"));
        driver.back();

        driver.tap("@id/busArrivalTabFavourites");
        ExpandableListView favs = (ExpandableListView) driver.find("@id/lvBusArrivalFavList");
        assertEquals(1, favs.getExpandableListAdapter().getGroupCount());
        assertTrue(String.join("\n", driver.texts()).contains("City Hall Stn"));
        // On a favourite, the same menu's first item removes it, leaving no stop ids in the
        // database.
        favs.getChildAt(1).performLongClick();
        chooseFirstMenuItem();
        assertEquals(0, DbUtil.getDistinctStopId(DbUtil.getHelper(driver.top())).size());
    }

    /** The list reloads when the text library's interval (bat_auto_refresh, minutes) runs out, and on a pull. */
    @Test
    public void arrivalsReloadWhenTheRefreshIntervalRunsOutAndOnAPull() throws Exception {
        // Starts the text library service first, because the refresh interval is read from it.
        driver.app().startService(new Intent(driver.app(), initTextLib.class));
        driver.settle();
        BusArrivalTimeActivity a = (BusArrivalTimeActivity) openNearby();
        List<NearbyBusStop> loaded = a.nearbyBusStops;
        // Advances time on the main looper only. After one minute the same list object is kept,
        // and after two a new one has replaced it, so the interval served lies above one minute
        // and at most two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        driver.settle();
        assertSame(loaded, a.nearbyBusStops);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        driver.settle();
        assertNotSame(loaded, a.nearbyBusStops);

        loaded = a.nearbyBusStops;
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh on it takes
        // the place of the pull gesture.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(driver.find("@id/busArrivalSwipeContainer"))).onRefresh();
        driver.settle();
        assertNotSame(loaded, a.nearbyBusStops);
    }

    /** Arrival entries: a past bus is skipped for the next one, more than 45 minutes is no estimate. */
    @Test
    public void arrivalTimesSkipPastBusesAndCapAt45Minutes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BusArrivalUtils2 utils = BusArrivalUtils2.getInstance(app);
        utils.loadBusArrivalDetails();
        long now = utils.serverTime.getTimeInMillis();
        BusArrivalInfo info = new BusArrivalInfo();
        info.arrivalTime = -1;
        info.nextBusTime = -1;
        // Builds three entries, each a six-character time code followed by four characters,
        // relative to the server time loaded above: 5 minutes past, 4 minutes 30 seconds ahead and
        // 50 minutes ahead.
        info.timeData = code(now - 5 * 60000L) + "1121" + code(now + 4 * 60000L + 30000L) + "0210" + code(now + 50 * 60000L) + "0030";
        utils.parseArrivalTimes(info);
        // The past bus is skipped. The bus 4 min 30 s ahead reads as 4, so the part minute is
        // dropped. The entry 50 minutes ahead exceeds 45 and leaves nextBusTime at -1.
        assertEquals(4, info.arrivalTime);
        assertEquals(-1, info.nextBusTime);
        assertEquals(2, info.busOccupancy);
    }

    /** A download that is no zip (an error page) is reported as a failed extraction, which the readers take as no data. */
    @Test(expected = java.io.IOException.class)
    public void extractingADownloadThatIsNoZipFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.io.File download = new java.io.File(app.getFilesDir(), "busstop.zip");
        java.nio.file.Files.write(download.toPath(), "<html>Service unavailable</html>".getBytes("UTF-8"));
        // The test passes on any IOException from extraction and fails if extraction returns
        // normally.
        new ZipExtractor(app, download.getAbsolutePath(), app.getFilesDir().getAbsolutePath(), "bus_arrival_time_stops.json").extractArchive();
    }

    /**
     * Encodes a time in the default time zone as six characters, one per field: year minus 2000,
     * month, day, hour, minute and second. Each field's value is used as an index into a
     * 60-character alphabet, so 14:37:05 gives E, b and 5 for its last three characters. Every
     * field must stay below 60 for charAt to find a character.
     */
    private static String code(long wallClockMillis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(wallClockMillis);
        String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwx";
        int[] f = {c.get(java.util.Calendar.YEAR) - 2000, c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE),
                c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND)};
        StringBuilder b = new StringBuilder();
        for (int v : f) b.append(digits.charAt(v));
        return b.toString();
    }

    private void chooseFirstMenuItem() throws Exception {
        // Takes the application's most recent popup as the menu the long press opened, and clicks
        // its first child view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        driver.settle();
    }

    /**
     * Searches depth-first, a parent before its children; the first match wins, and the result is
     * null when no view of the type exists.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void longPressOnAServiceShowsItsMenuWithoutOpeningTheRoute() throws Exception {
        Activity a = openNearby();
        driver.tap("City Hall Stn");
        // The long press on a service number must show the popup menu while the nearby activity
        // stays on top, without opening the route screen.
        driver.longPress("@id/txtBusNumber");
        assertSame(a, driver.top());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
