/*
 * Exercises the journey planner as MainActivity starts it. Before each test, device() grants
 * permissions, turns on high-accuracy GPS and places the device by Orchard. Tests then pick a
 * destination through the search screen and check the driver's collected texts, toasts,
 * notifications and the database. pick hands the search screen's result code and intent back to
 * the activity that asked for them, so it must follow a search. After each test the database
 * helper is released and the process reset, so favourites inserted by one test do not reach the
 * next.
 */
package sg.gov.lanvanix.mytransport.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import standin.server.StandInServer;

/** The journey planner as the home tile opens it, against the stand-in server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the phone ./start plays: the ride's stops have room below the trip
public class JourneyPlannerTest {

    /**
     * Label of the destination field; tapping it opens the search or favourites screen.
     */
    private static final String WHERE_TO = "Where to go?";

    private final AppDriver driver = new AppDriver();
    /**
     * Set in device() before each test, then used by at() and by the test that inspects registered
     * location listeners.
     */
    private LocationManager locationManager;

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Before
    public void device() throws Exception {
        driver.grantRequestedPermissions();
        Settings.Secure.putInt(driver.app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        locationManager = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clears the stops and stations held on the process-wide SilverlineBase singleton, so the
        // nearest stop is worked out afresh from the fix given next.
        SilverlineBase base = SilverlineBase.getInstance();
        base.setUserLocationBusStop(null);
        base.setRegularBusStop(null);
        base.setUserLocationTrainStation(null);
        base.setOpTrainStation(null);
        // Gives a fix before any screen starts, so the planner's first lookup finds the Orchard
        // stop that planBusTrip expects.
        at(1.3037, 103.8318); // by Orchard Stn
        // the platform hands a new CONNECTIVITY_ACTION receiver the last (sticky) network state
        driver.app().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Each test is a new process: the app's process-wide database helper and singletons start again. */
    @After
    public void newProcess() throws Exception {
        // Released before the process reset; the favourites test inserts rows through this helper.
        DbUtil.releaseHelper();
        AppDriver.newProcess();
    }

    /**
     * Feeds one GPS fix to the shadow location manager. The fix has 10 m accuracy and the current
     * time, so code that checks a fix's age or precision accepts it. Needs locationManager set by
     * device().
     */
    private void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(l);
    }

    /** The planner as the home grid's tile starts it. */
    private void openPlanner() throws Exception {
        driver.start(new Intent(driver.app(), MainActivity.class));
        // Settling lets queued work, such as loading the nearest stop, finish before the test
        // reads the screen.
        driver.settle();
    }

    /** Types into the search screen's search field, first tapping its search icon when the field is collapsed. */
    private void search(String query) throws Exception {
        // The search item lives in the top activity's options menu, so this only works while the
        // search screen is on top.
        android.view.MenuItem icon = shadowOf(driver.top()).getOptionsMenu().findItem(sg.gov.lanvanix.mytransport.R.id.menuSearch);
        if (!icon.isActionViewExpanded()) {
            icon.expandActionView();
            driver.settle();
        }
        ((SearchView) icon.getActionView()).setQuery(query, true);
        driver.settle();
    }

    /** Taps a search result; the search screen's result goes back to the screen that asked for it. */
    private void pick(String row) throws Exception {
        // Kept so that, after the tap, the test can check that the search screen is finishing and
        // a different activity is on top.
        android.app.Activity search = driver.top();
        driver.tap(row);
        android.app.Activity host = driver.top();
        assertTrue(search.isFinishing() && host != search);
        // The shadow does not deliver the result itself, so it is handed over here: the host's
        // pending request intent, with the search screen's result code and data.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        driver.settle();
    }

    /**
     * Depth-first search from root, which is checked first, for the first view of the given type;
     * returns null when no view in the tree matches.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Bus tab: nearest stop from the device, a searched destination, Go, then the ride's stops. */
    private void planBusTrip() throws Exception {
        openPlanner();
        // The nearest stop for the Orchard fix set in device() must be shown before any
        // destination is picked.
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("Orchard Stn (09047)"));
        driver.tap(WHERE_TO);
        search("Lau Pa Sat");
        pick("Lau Pa Sat");
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("Bus towards"));
        driver.tap("Bus towards");
    }

    @Test
    public void busTripShowsTheRideAndItsStopsFromTheServer() throws Exception {
        planBusTrip();
        String shown = driver.texts().toString();
        assertTrue(shown, shown.contains("Lau Pa Sat"));
        assertTrue(shown, shown.contains("stops to go (3)"));
    }

    @Test
    public void nearingTheLastStopRaisesTheTripAlert() throws Exception {
        planBusTrip();
        // Moving the fix to the trip's last stop should make the trip screen show its arrived
        // panel and post exactly one notification.
        at(1.2807, 103.8508); // at Lau Pa Sat
        driver.settle();
        View arrived = driver.top().findViewById(sg.gov.lanvanix.mytransport.R.id.rdLinearArrivedDetails);
        assertEquals(View.VISIBLE, arrived.getVisibility());
        assertEquals(1, shadowOf((android.app.NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void trainTripToAStationNearASearchedPlaceShowsTheRoute() throws Exception {
        openPlanner();
        driver.tap("Train");
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("ORCHARD"));
        driver.tap(WHERE_TO);
        search("Raffles City");
        pick("City Hall");
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("AFTER 2 STOPS AT"));
        driver.tap("AFTER 2 STOPS AT");
        String shown = driver.texts().toString();
        assertTrue(shown, shown.contains("City Hall") && shown.contains("Raffles City"));
    }

    @Test
    public void leavingTheTrainTabBeforeItsFixArrivesWithdrawsItsLocationRequest() throws Exception {
        openPlanner();
        // Clearing every provider's last fix forces the train tab to register for updates rather
        // than use a cached location.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, null); // no fix yet: the tab asks for one
        }
        driver.tap("Train");
        driver.tap("Bus");
        // After switching back to the Bus tab, none of the remaining registered listeners may be
        // the train list fragment.
        for (android.location.LocationListener listener : shadowOf(locationManager).getLocationUpdateListeners()) {
            assertTrue(String.valueOf(listener), !(listener instanceof sg.gov.lanvanix.mytransport.mtm.lite.fragment.TrainListFragment));
        }
    }

    @Test
    public void favouriteRowsScrolledIntoViewWhileDeletingShowOnlyTheirOwnMarks() throws Exception {
        // Inserts twenty favourites, Lunch 10 to Lunch 29, so the list needs scrolling on the
        // 640dp screen.
        for (int i = 10; i < 30; i++) {
            DbUtil.insertBus(new sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses("Lunch " + i, "Stop " + i, "010" + i, "0",
                    1.3, 103.8, "Street " + i, ""), DbUtil.getHelper(driver.app()));
        }
        openPlanner();
        driver.tap(WHERE_TO);
        // A long press on a favourite puts the list into delete mode.
        driver.longPress("Lunch 29");
        driver.tap(driver.find("@id/deletefavorite")); // marks the first row for deletion
        android.widget.ListView list = find(driver.screen(), android.widget.ListView.class);
        // Scrolls by one pixel less than the list height, so nearly a full screen of new rows
        // arrives in reused views.
        list.scrollListBy(list.getHeight() - 1); // the finger moves the list up: rows leaving at the top are reused for those coming in below
        driver.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sg.gov.lanvanix.mytransport.mtm.lite.items.FavouriteItem item =
                    (sg.gov.lanvanix.mytransport.mtm.lite.items.FavouriteItem) list.getItemAtPosition(list.getPositionForView(row));
            android.widget.CheckBox mark = (android.widget.CheckBox) row.findViewById(sg.gov.lanvanix.mytransport.R.id.deletefavorite);
            // Each visible row's checkbox must match its own item's visible flag, so a reused view
            // cannot keep the mark of the row it showed before; the person name serves as the
            // failure message.
            assertEquals(item.getBuses().getPersonName(), item.isVisible(), mark.isChecked());
        }
    }

    @Test
    public void goWithoutADestinationAsksForTheEndStop() throws Exception {
        openPlanner();
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("SELECT A DESTINATION BUS STOP"));
        driver.tap("Go");
        // Go with no destination must toast the select-end-stop string from resources.
        assertEquals(driver.app().getString(sg.gov.lanvanix.mytransport.R.string.str_sel_end_bstop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressWithNoMatchShowsTheMessage() throws Exception {
        openPlanner();
        driver.tap(WHERE_TO);
        search("Nowhere Lane");
        assertEquals(driver.app().getString(sg.gov.lanvanix.mytransport.R.string.str_no_matching_busstops), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busStopSavedAsFavouriteWithACroppedPictureReopensFromTheMainPage() throws Exception {
        openPlanner();
        driver.tap(WHERE_TO);
        search("Lau Pa Sat");
        driver.tap(driver.find("@id/slImageAddFav"));
        driver.tap("Add to Favourites");
        driver.tap(driver.find("@id/addfavImgUser"));
        driver.tap("Choose from gallery");
        // the gallery app hands back a 40x20 picture; the crop screen squares it
        java.io.File picked = new java.io.File(driver.app().getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The last intent the app sent outside is the gallery request; answering it with RESULT_OK
        // and the file URI plays the gallery's reply.
        shadowOf(driver.top()).receiveResult(driver.outsideIntents.get(driver.outsideIntents.size() - 1),
                android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        driver.settle();
        // Confirms the crop dialog with the platform's OK label.
        driver.tap(driver.app().getString(android.R.string.ok));
        driver.type("@id/addfavEtSearch", "Lunch");
        driver.tap(driver.find("@id/addfavBtnAdd"));
        // Reads the image path from the first saved favourite, which is the one just added.
        String saved = DbUtil.GetBuses(DbUtil.getHelper(driver.app())).get(0).getImagePath();
        android.graphics.Bitmap cropped = android.graphics.BitmapFactory.decodeFile(saved);
        // Squaring the 40x20 picture keeps the shorter side, so 20 by 20.
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // Back to the main page; the saved favourite, named Lunch, must then reopen the trip
        // choice.
        driver.back();
        driver.tap(WHERE_TO);
        driver.tap("Lunch");
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("Bus towards"));
    }
}
