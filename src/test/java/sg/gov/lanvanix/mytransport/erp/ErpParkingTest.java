package sg.gov.lanvanix.mytransport.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.view.ERPGantriesBarChartView;
import standin.server.Soap;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ErpParkingTest {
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
        // The app makes its MyConcierge tables on a thread of its own at first start: wait for
        // them. Before they exist the saves fail, and the container's onCreate throws on the
        // missing last-view table and restarts itself (restartActivity) again and again.
        driver.awaitDatabase();
    }

    @After
    public void release() {
        DbUtil.releaseHelper();
    }

    /** Opens the container as the home grid's tap handler does, the device being at (lat, lng). */
    public static void open(AppDriver driver, String viewId, double lat, double lng) throws Exception {
        // util.LocationHelper keeps the LocationManager of the first application it saw; each test has its own.
        AppDriver.newProcess();
        LocationManager lm = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, lat, lng));
        driver.openModule(viewId);
        fix(driver, lat, lng);
    }

    /** A fresh fix at (lat, lng) from the fused provider, as the app's location requests get it. */
    public static void fix(AppDriver driver, double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location("fused", lat, lng));
        driver.settle();
    }

    private static Location location(String provider, double lat, double lng) {
        Location here = new Location(provider);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A long press on the shown view (a list row goes to its list's long-press handler) and a tap
     * on the quick-action popup's first entry.
     */
    private void quickAction(View pressed) throws Exception {
        View row = pressed;
        while (!(row.getParent() instanceof AdapterView) && row.getParent() instanceof View && !row.isLongClickable()) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        } else {
            row.performLongClick();
        }
        PopupWindow popup = shadowOf(driver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        driver.settle();
    }

    /** Picks a tab of the container's own strip (the one holding "Home"; a fragment may hold a TabHost too). */
    private void showTab(String tag) throws Exception {
        View tab = driver.find("Home");
        while (!(tab instanceof TabHost)) tab = (View) tab.getParent();
        ((TabHost) tab).setCurrentTabByTag(tag);
        driver.settle();
    }

    private Soap.Args lastCall(String operation) {
        Soap.Args last = null;
        for (Soap.Args a : StandInServer.soapCalls()) if (a.operation.equals(operation)) last = a;
        return last;
    }

    @Test
    public void erpTileListsGantriesNearestFirstAndOneShowsItsRateChart() throws Exception {
        open(driver, "erpGantriesFragment", 1.3405, 103.8485);
        List<String> shown = driver.texts();
        assertEquals("Expressways", lastCall("getOpErpGantriesByRoadType").str(0));
        assertTrue(shown.toString(), shown.indexOf("CTE after Braddell Rd") < shown.indexOf("PIE after Eunos Link"));
        assertTrue(shown.toString(), shown.contains("(0 m)") && !shown.contains("Bencoolen St"));

        driver.tap("CTE after Braddell Rd");
        Soap.Args rates = lastCall("getOpErpGantriesByIds");
        assertEquals("2", rates.str(0));
        assertEquals("Passenger Cars/Light Goods Vehicles/Taxis", rates.str(1));
        assertEquals("Weekdays", rates.str(2));
        ERPGantriesBarChartView chart = find(driver.screen(), ERPGantriesBarChartView.class);
        assertNotNull(driver.texts().toString(), chart);
        // the chart's bars: the gantry's rates, slot by slot, as they step up and down
        org.afree.a.a_2 shownChart = ReflectionHelpers.getField(chart, "chart");
        org.afree.b.a.a_2 bars = shownChart.d().g(0);
        List<Number> charged = new ArrayList<>();
        for (int i = 0; i < bars.b(); i++) charged.add(bars.a(0, i));
        assertEquals(List.of(1.0, 2.0, 3.0, 1.5), charged);
    }

    @Test
    public void theModuleHeaderStaysWhenTheChartTutorialCloses() throws Exception {
        open(driver, "erpGantriesFragment", 1.3405, 103.8485);
        driver.tap("CTE after Braddell Rd");
        driver.tap("OK");
        assertTrue(driver.top().findViewById(R.id.refresh_button).isShown());
        assertTrue(driver.top().findViewById(R.id.tutorial_button).isShown());
    }

    /** The Map tab's markers; the map is the container's fragment tagged "mapFragment". */
    private List<Marker> markers() {
        Fragment map = ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentByTag("mapFragment");
        return ((MapView) map.getView().findViewById(R.id.traffic_map_view)).getMap().getMarkers();
    }

    @Test
    public void erpMapTabShowsAllGantriesThenTheOneChosen() throws Exception {
        open(driver, "erpGantriesFragment", 1.3405, 103.8485);
        showTab("mapFragment");
        assertTrue(driver.texts().contains("[map_info_text] All ERP Gantries"));
        assertEquals(5, markers().size());
        showTab("erpGantriesFragment");
        driver.tap("CTE after Braddell Rd");
        showTab("mapFragment");
        assertEquals(1, markers().size());
        assertEquals("CTE after Braddell Rd", markers().get(0).getTitle());
    }

    @Test
    public void parkingTileListsTheCarParksAndLotsNearTheSetLocation() throws Exception {
        open(driver, "parkingGuideFragment", 1.304, 103.832);
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.containsAll(List.of("[car_parking] ION Orchard", "[car_parking_lot] 212")));
        assertTrue(shown.toString(), !shown.contains("[car_parking] Tampines Mall"));
    }

    @Test
    public void aCarParkSavedAfterARotationShowsInMyConcierge() throws Exception {
        open(driver, "parkingGuideFragment", 1.304, 103.832);
        driver.recreate();
        fix(driver, 1.304, 103.832);
        quickAction(driver.find("ION Orchard"));
        showTab("parkingGuideConciergeFragment");
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.containsAll(List.of("[car_parking] ION Orchard", "[car_parking_lot] 212")));
    }

    /** Opens the ERP tile and saves CTE after Braddell Rd to My Concierge from its rate chart. */
    private void saveTheGantryFromItsChart() throws Exception {
        open(driver, "erpGantriesFragment", 1.3405, 103.8485);
        driver.tap("CTE after Braddell Rd");
        quickAction(driver.find("@id/erpgantrie_setting_chart"));
    }

    @Test
    public void aGantrySavedFromItsChartShowsInMyConcierge() throws Exception {
        saveTheGantryFromItsChart();
        showTab("erpGantriesConciergeFragment");
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.containsAll(List.of("[erp_name] CTE after Braddell Rd",
                "[erp_vccType] Passenger Cars/Light Goods Vehicles/Taxis", "[erp_dayType] Weekdays")));
    }

    @Test
    public void theMyConciergeGuideShowsNoErrorAfterARotation() throws Exception {
        open(driver, "erpGantriesFragment", 1.3405, 103.8485);
        showTab("erpGantriesConciergeFragment");
        assertTrue(driver.texts().contains("[General_Fragment_Header_col_1] How to Use"));
        int toasts = ShadowToast.shownToastCount();
        driver.recreate();
        assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void myConciergeGantriesStillLoadAfterARotation() throws Exception {
        saveTheGantryFromItsChart();
        showTab("erpGantriesConciergeFragment");
        assertTrue(driver.texts().toString(), driver.texts().contains("[erp_name] CTE after Braddell Rd"));
        int toasts = ShadowToast.shownToastCount();
        driver.recreate();
        assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
        assertTrue(driver.texts().toString(), driver.texts().contains("[erp_name] CTE after Braddell Rd"));
    }

    @Test
    public void myConciergeGantriesWhoseRatesDoNotLoadShowTheError() throws Throwable {
        saveTheGantryFromItsChart();
        // the service now sends the rate times without their date
        StandInServer.putDocument(StandInServer.SOAP_HOST, StandInServer.SOAP_PATH, "text/xml; charset=utf-8",
                "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:getOpErpGantriesByIdsResponse xmlns:ns2=\""
                + lastCall("getOpErpGantriesByIds").namespace + "\"><return><gantryId>2</gantryId><name>CTE after Braddell Rd</name>"
                + "<currentRate>1.0</currentRate><erpRates><timeRangeStart>07:00</timeRangeStart><timeRangeEnd>07:30</timeRangeEnd>"
                + "<rate>1.0</rate></erpRates></return></ns2:getOpErpGantriesByIdsResponse></S:Body></S:Envelope>");
        showTab("erpGantriesConciergeFragment");
        assertEquals(TextLibPreferences.getInstance(driver.app()).getText("I_GEN_ERR"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCarParkSavedFromTheListShowsInMyConcierge() throws Exception {
        open(driver, "parkingGuideFragment", 1.304, 103.832);
        quickAction(driver.find("ION Orchard"));
        showTab("parkingGuideConciergeFragment");
        assertEquals("101", lastCall("getParkingGuideCarParksByIds").str(0));
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.containsAll(List.of("[car_parking] ION Orchard", "[car_parking_lot] 212")));
    }
}
