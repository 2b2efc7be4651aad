/*
 * Robolectric tests that open each bus tile of the container through a shared AppDriver with the
 * device at fixed Orchard coordinates, then check the SOAP operations the app sent to
 * StandInServer and the rows the screens show. Each test starts from a reset server and a new
 * driver with the requested permissions granted. After each test, the mutable statics of the
 * container, the bus fragments and several app singletons are cleared, so the next test starts as
 * a new process would. Many detail screens only load once a position arrives, so most tests call
 * fix() after a tap.
 */
package sg.gov.lanvanix.mytransport.buses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.map.*;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.util.initTextLib;
import standin.server.Soap;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BusesTest {
    private AppDriver driver;

    @BeforeClass
    public static void server() {
        // The server is started once for the class and shared by all tests, so setUp resets it
        // rather than starting it again.
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Clears the recorded SOAP calls, so operations() and soapCalls().get(0) see only this
        // test's traffic.
        StandInServer.reset();
        driver = new AppDriver();
        // Location screens need the permission to load; the tests that check the no-permission
        // path deny it later, after the list has opened.
        driver.grantRequestedPermissions();
    }

    /** A new process for the next test: the statics of the container, these screens and the app's singletons as at start. */
    @After
    public void newProcess() throws Exception {
        sg.gov.lanvanix.mytransport.database.DbUtil.releaseHelper();
        for (Class<?> c : new Class<?>[] {MTCContainerActivity.class, BusServiceFragment.class, NiteBusFragment.class, NiteBusStopFragment.class,
                PremiumBusesFragment.class, ShuttleBusFragment.class, MapInfo.class, SoapCaching.class, AppPreferences.class,
                TextLibPreferences.class, LocationHelper.class, TransportUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final, non-enum fields are reset; a static final field cannot
                // be written by reflection, and enum-typed fields are left alone.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isEnum()) {
                    f.setAccessible(true);
                    // A one-element array of a primitive type holds that type's zero value, so an
                    // int field gets 0 and a boolean gets false; reference fields get null.
                    f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
                }
            }
        }
        AppDriver.newProcess();
    }

    /**
     * Every test opens from the same position, which the "(0 m)" and "(0.00 km)" distances
     * asserted below depend on.
     */
    private void open(String viewId) throws Exception {
        // Orchard Stn
        sg.gov.lanvanix.mytransport.erp.ErpParkingTest.open(driver, viewId, 1.3037, 103.8316);
    }

    /**
     * Returns the operation names of all SOAP calls since the last reset, in the order the server
     * recorded them; they serve both as a containment check and as the failure message.
     */
    private List<String> operations() {
        List<String> out = new java.util.ArrayList<>();
        for (Soap.Args a : StandInServer.soapCalls()) out.add(a.operation);
        return out;
    }

    @Test
    public void busServicesTileListsTheStopsNearTheSetLocation() throws Exception {
        open("busServiceBusstopssFragment");
        List<String> shown = driver.texts();
        assertTrue(operations().toString(), operations().contains("getBusStopsNearby"));
        // The stop reads 0 m because open() set the device exactly at this stop's coordinates.
        assertTrue(shown.toString(), driver.find("Orchard Stn") != null && driver.find("09047 (0 m)") != null);
        // Tampines Int is served elsewhere in these tests, so its absence shows the list is
        // filtered to stops near the set location.
        assertTrue(shown.toString(), driver.find("Tampines Int") == null);
    }

    @Test
    public void niteBusTileListsTheNightServices() throws Exception {
        open("NiteBusFragment");
        assertTrue(operations().toString(), operations().contains("getNiteBusServices"));
        assertTrue(driver.texts().toString(), driver.texts().contains("3N - Tampines - City Hall (NightRider)"));
    }

    @Test
    public void premiumTileListsThePremiumServices() throws Exception {
        open("PremiumBusesFragment");
        assertTrue(operations().toString(), operations().contains("getPremiumBusServices"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Jurong East - Raffles Quay (Premium)"));
    }

    @Test
    public void shuttleTileListsTheShuttleServices() throws Exception {
        open("ShuttleFragment");
        // The first SOAP call's first string argument must be "ALL", meaning the shuttle list was
        // requested unfiltered.
        assertEquals("ALL", StandInServer.soapCalls().get(0).str(0));
        ListView list = (ListView) driver.top().findViewById(R.id.shuttlebus_tab_contents);
        // Exactly three shuttle rows, and index 2 is the third.
        assertEquals(3, list.getCount());
        assertEquals("Orchard - Sentosa Resorts World", ((TextItem) list.getItemAtPosition(2)).text);
    }

    /** The device reports its position again: the screens that wait for a fix load on it. */
    private void fix() throws Exception {
        // Same coordinates as open(), with the current time, so the screens waiting for a fix get
        // one at Orchard.
        Location here = new Location("fused");
        here.setLatitude(1.3037);
        here.setLongitude(103.8316);
        here.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners registered on the location manager; settle() then runs
        // the work it posts.
        shadowOf((LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        driver.settle();
    }

    /** A list's second loading dialog can outlast a fast answer (see MrtTest); the user closes it. */
    private void closeLoading() throws Exception {
        // Dismisses only the most recent dialog; when none was ever shown this does nothing.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        driver.settle();
    }

    /** The rows of the lists shown, scrolled into view or not: "text subtitle". */
    private List<String> rows() {
        return rows(driver.screen(), new ArrayList<>());
    }

    /**
     * Collects every adapter position of each shown ListView, including rows not scrolled into
     * view, then recurses into all children of any ViewGroup. Items that are not TextItems are
     * skipped. A SubtitleItem adds a space and its subtitle, while a plain TextItem such as the
     * service "7" gives just "7".
     */
    private static List<String> rows(View v, List<String> out) {
        // isShown() leaves out lists on hidden tabs or screens, so only what the user could see is
        // counted.
        if (v instanceof ListView && v.isShown()) {
            for (int i = 0; i < ((ListView) v).getCount(); i++) {
                Object item = ((ListView) v).getItemAtPosition(i);
                if (item instanceof TextItem) out.add(((TextItem) item).text + (item instanceof SubtitleItem ? " " + ((SubtitleItem) item).subtitle : ""));
            }
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void aStopShowsItsServicesAndAServiceItsStopsEachWay() throws Exception {
        open("busServiceBusstopssFragment");
        driver.tap("Orchard Stn");
        assertNotNull(driver.find("09047 - Orchard Stn, Orchard Blvd"));
        // The stop's services, exactly and in this order.
        assertEquals(List.of("7", "36", "54"), rows());
        driver.tap("7");
        assertNotNull(driver.find("From: Orchard Stn"));
        // The fourth row is compared before and after the switch; its stop changes from the far
        // end to Orchard Stn, which shows the direction flipped.
        assertEquals("03011  Lau Pa Sat", rows().get(3));
        driver.tap("@id/busStop_switchImg");
        assertNotNull(driver.find("From: Lau Pa Sat"));
        assertEquals("09047  Orchard Stn", rows().get(3));
    }

    @Test
    public void aNearbyNightStopShowsItsServicesAndAServiceItsRoute() throws Exception {
        open("NiteBusFragment");
        // The nearby button asks for a position, so the fix that follows is what loads the nearby
        // night stops.
        driver.tap("@id/lbs_button");
        fix();
        driver.tap("Orchard Stn, Orchard Blvd");
        assertEquals(List.of("1N - Yishun - Orchard (NightRider)", "6N - Jurong East - Dhoby Ghaut (NightRider)"), rows());
        driver.tap("6N - Jurong East - Dhoby Ghaut (NightRider)");
        // The service screen waits for its own fix, which supplies the "(0.00 km)" distance on the
        // Orchard stop.
        fix();
        assertNotNull(driver.find("Fri, Sat and eve of public holidays: 11:45pm - 2:00am"));
        assertTrue(rows().toString(), rows().containsAll(List.of("28009 Jurong East Int", "09047 Orchard Stn (0.00 km)", "08057 Dhoby Ghaut Stn")));
    }

    @Test
    public void aPremiumServiceShowsItsFareAndStopsTheNearestMarked() throws Exception {
        open("PremiumBusesFragment");
        // Dismisses the lingering loading dialog first, so the tap reaches the list.
        closeLoading();
        driver.tap("Jurong East - Raffles Quay (Premium)");
        fix();
        assertNotNull(driver.find("Mon-Fri: 7:00am - 8:30am"));
        assertTrue(rows().toString(), rows().containsAll(List.of("$3.80", "Jurong East Int", "Orchard Stn (0.00 km)", "Lau Pa Sat")));
    }

    /** The premium tile's City Direct tab. */
    private void cityDirect() throws Exception {
        open("PremiumBusesFragment");
        closeLoading();
        // The tab is found by its label from resources.
        driver.tap(driver.app().getString(R.string.premiumbuses_citydirectbus));
        closeLoading();
    }

    @Test
    public void aCityDirectServiceShowsItsHoursFareAndStops() throws Exception {
        cityDirect();
        driver.tap("Tampines - City Hall City Direct");
        fix();
        assertTrue(rows().toString(), rows().containsAll(List.of("Weekdays: 7:10am - 8:50am", "Sat: 7:40am - 9:00am",
                "Adult: $3.20", "Tampines Int", "City Hall Stn (2.59 km)")));
    }

    @Test
    public void aCityDirectServiceSwitchesToItsWayBackAndAgain() throws Exception {
        cityDirect();
        driver.tap("Tampines - City Hall City Direct");
        fix();
        driver.tap("@id/prem_switch");
        assertNotNull(driver.find("To Tampines"));
        List<String> back = rows();
        // Only the last three rows are compared, so header rows above them do not matter; they run
        // in the opposite order from the outbound list checked at 230.
        assertEquals(back.toString(), List.of("City Hall Stn (2.59 km)", "National Stadium", "Tampines Int"), back.subList(back.size() - 3, back.size()));
        driver.tap("@id/prem_switch");
        assertNotNull(driver.find("To City Hall"));
        List<String> there = rows();
        assertEquals(there.toString(), List.of("Tampines Int", "National Stadium", "City Hall Stn (2.59 km)"), there.subList(there.size() - 3, there.size()));
    }

    @Test
    public void cityDirectNearbyListsTheServicesStoppingInRangeWithTheDistance() throws Exception {
        cityDirect();
        driver.tap("@id/lbs_button");
        fix();
        // Exactly one City Direct service stops within range of Orchard, at 0 m.
        assertEquals(List.of("Yishun - Raffles Quay City Direct (0 m)"), rows());
    }

    @Test
    public void aShuttleServiceShowsItsStops() throws Exception {
        open("ShuttleFragment");
        closeLoading();
        driver.tap("Orchard - Sentosa Resorts World");
        fix();
        assertNotNull(driver.find("Daily: 9:00am - 11:00pm"));
        assertTrue(rows().toString(), rows().containsAll(List.of("HarbourFront Centre", "Sentosa Resorts World")));
    }

    @Test
    public void aStopSearchWithNoMatchSaysNoResults() throws Throwable {
        // the text library the app fetches at start (home starts this service)
        driver.app().startService(new Intent(driver.app(), initTextLib.class));
        open("busServiceBusstopssFragment");
        driver.tap("@id/search_box");
        Bundle appData = new Bundle();
        appData.putString("viewID", "busServiceBusstopssFragment");
        appData.putString("fragmentviewID", "busServiceBusstopssFragment");
        // the search dialog hands the typed query back to the container
        Method onNewIntent = MTCContainerActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        // getDeclaredMethod finds the method only on MTCContainerActivity itself, and
        // setAccessible allows the call whatever its access.
        onNewIntent.setAccessible(true);
        // "Zzyzx Rd" matches no stop; the APP_DATA bundle names the screen the container routes
        // the query to.
        onNewIntent.invoke(driver.top(), new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zzyzx Rd").putExtra(SearchManager.APP_DATA, appData));
        driver.settle();
        assertTrue(operations().toString(), operations().contains("getBusStopsByKeywords"));
        // The expected text comes from the text library loaded by the service started above, so
        // both sides use the same key.
        assertEquals(TextLibPreferences.getInstance(driver.app()).getText("A_NO_RESULT"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNightServiceOpenedWithoutLocationPermissionListsItsStopsWithNoDistance() throws Exception {
        open("NiteBusFragment");
        // Denied after the list has loaded, so only the service's stop list opens without
        // permission, and its rows carry no distance.
        shadowOf(driver.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        driver.tap("3N - Tampines - City Hall (NightRider)");
        assertTrue(rows().toString(), rows().containsAll(List.of("75009 Tampines Int", "04111 City Hall Stn", "03011 Lau Pa Sat")));
    }

    @Test
    public void aShuttleServiceOpenedWithoutLocationPermissionListsItsStopsWithNoDistance() throws Exception {
        open("ShuttleFragment");
        closeLoading();
        shadowOf(driver.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        driver.tap("Orchard - Sentosa Resorts World");
        assertTrue(rows().toString(), rows().containsAll(List.of("Orchard Rd (Orchard Stn)", "HarbourFront Centre", "Sentosa Resorts World")));
    }

    @Test
    public void aNightServiceRecreatedByTheSystemDoesNotCrashAndOpensAgain() throws Exception {
        open("NiteBusFragment");
        driver.tap("3N - Tampines - City Hall (NightRider)");
        // Recreates the activity as the system would; tapping the same service again checks the
        // restored screen still opens it.
        driver.recreate();
        driver.tap("3N - Tampines - City Hall (NightRider)");
        fix();
        assertNotNull(driver.texts().toString(), driver.find("Fri, Sat and eve of public holidays: 11:30pm - 2:30am"));
    }

    @Test
    public void aShuttleServiceRecreatedByTheSystemDoesNotCrashAndOpensAgain() throws Exception {
        open("ShuttleFragment");
        closeLoading();
        driver.tap("Orchard - Sentosa Resorts World");
        fix();
        driver.recreate();
        closeLoading();
        driver.tap("Orchard - Sentosa Resorts World");
        fix();
        assertNotNull(driver.texts().toString(), driver.find("Daily: 9:00am - 11:00pm"));
    }
}
