package sg.gov.lanvanix.mytransport.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.config.ModuleConfig;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.MaintenanceActivity;
import sg.gov.lanvanix.mytransport.ui.StartupActivity;
import sg.gov.lanvanix.mytransport.ui.mtmHomeActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.cacheService;
import sg.gov.lanvanix.mytransport.util.initData;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class HomeTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @After
    public void reset() {
        StandInServer.reset();
        DbUtil.releaseHelper();
    }

    private void openHome() throws Exception {
        driver.grantRequestedPermissions();
        driver.start(new Intent(driver.app(), mtmHomeActivity.class));
        driver.settle();
    }

    @Test
    public void introPagesEndInEnterWhichStoresTheVersionAndOpensHome() throws Exception {
        driver.startLauncher();
        driver.settle();
        assertTrue(driver.top() instanceof StartupActivity);
        assertTrue(driver.find("Enter") == null);
        driver.swipe("left");
        driver.swipe("left");
        driver.tap("Enter");
        assertTrue(driver.top() instanceof mtmHomeActivity);
        int versionCode = driver.app().getPackageManager().getPackageInfo(driver.app().getPackageName(), 0).versionCode;
        assertEquals(versionCode, AppPreferences.getInstance(driver.app()).getVersionCode());

        driver.startLauncher();
        driver.settle();
        assertTrue("a stored version skips the intro", driver.top() instanceof mtmHomeActivity);
    }

    @Test
    public void gridShowsEveryModuleAndATapOpensItsScreen() throws Exception {
        openHome();
        List<String> shown = driver.texts();
        for (Module module : ModuleConfig.getInstance().buildLayoutTwoRows()) {
            if (module.getModuleId() > 0) {
                assertTrue(module.getModuleName(), shown.contains("[ico_title] " + module.getModuleName()));
            }
        }
        driver.tap("Taxi-Taxi@SG");
        assertEquals("market://details?id=sg.gov.lanvanix.taxitaxisg", driver.outsideIntents.get(0).getDataString());

        driver.tap("Parking Guide");
        assertTrue(driver.top() instanceof MTCContainerActivity);
        assertEquals("parkingGuideFragment", driver.top().getIntent().getStringExtra("viewid"));
    }

    @Test
    public void tickerAndWeatherComeFromTheServerAndTheTickerOpensTheNotices() throws Exception {
        openHome();
        List<String> shown = driver.texts();
        assertTrue(shown.contains("Lane closure along Orchard Road this Sunday from 7am to 11am."));
        assertTrue(shown.contains("[weatherDegree] Partly cloudy, 25\u00b0C - 32\u00b0C"));

        driver.tap("Lane closure along Orchard Road");
        assertTrue(driver.top() instanceof MTCContainerActivity);
        assertEquals("adhoc", driver.top().getIntent().getStringExtra("viewid"));
    }

    @Test
    public void generalConfigDrivesForceUpdateAndMaintenance() throws Exception {
        StandInServer.putDocument("cdn.transit.example", "/general_v2.9.json", "application/json",
                "{\"status\":1,\"minimum_mtm_support\":{\"android_url\":\"https://cdn.transit.example/pages/update.html\",\"in_operation\":1},"
                + "\"minimum_os_support\":{\"android_version\":\"4.0\",\"in_operation\":0},\"announcement\":{\"android_url\":\"\"}}");
        openHome();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue("force update shows", update != null && update.isShowing());
        assertFalse("and cannot be dismissed", shadowOf(update).isCancelable());

        StandInServer.putDocument("cdn.transit.example", "/general_v2.9.json", "application/json",
                "{\"status\":0,\"maintenance_page_android\":\"https://cdn.transit.example/pages/maintenance.html\"}");
        driver.start(new Intent(driver.app(), mtmHomeActivity.class));
        driver.settle();
        assertTrue(driver.top() instanceof MaintenanceActivity);
    }

    @Test
    public void firstRunFillsSuggestionsAndTextsOnlineOrFromAssetsAndTheDailyCacheRuns() throws Exception {
        openHome();
        assertEquals(5, DbUtil.getHelper(driver.app()).getRegularBusSvcSuggDao().countOf());
        assertTrue(TextLibPreferences.getInstance(driver.app()).contains("A_NO_RESULT"));

        DbUtil.getHelper(driver.app()).getRegularBusSvcSuggDao().deleteBuilder().delete();
        shadowOf((ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int callsBefore = StandInServer.soapCalls().size();
        driver.app().startService(new Intent(driver.app(), initData.class));
        driver.settle();
        assertEquals("offline: from busSvcs.xml", 5, DbUtil.getHelper(driver.app()).getRegularBusSvcSuggDao().countOf());
        assertEquals(callsBefore, StandInServer.soapCalls().size());

        SoapCaching.getSoapCaching(driver.app()).clearCache();
        shadowOf((ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        driver.app().startService(new Intent(driver.app(), cacheService.class));
        driver.settle();
        assertTrue(SoapCaching.getSoapCaching(driver.app()).containsKeyIfNullRemove("WeatherFragment"));
    }

    @Test
    public void aTileDraggedOntoAnotherSwapsThemAndTheOrderStays() throws Exception {
        openHome();
        driver.drag("Taxi-Taxi@SG", "Bus Services");
        assertEquals("Bus Services", DbUtil.getModuleByPageIndexAndOnScreenIndex(DbUtil.getHelper(driver.app()), 0, 0).getModuleName());
        assertEquals("Taxi-Taxi@SG", DbUtil.getModuleByPageIndexAndOnScreenIndex(DbUtil.getHelper(driver.app()), 0, 2).getModuleName());

        driver.start(new Intent(driver.app(), mtmHomeActivity.class));
        driver.settle();
        List<String> shown = driver.texts();
        assertTrue(shown.toString(), shown.indexOf("[ico_title] Bus Services") < shown.indexOf("[ico_title] Bus Arrival Time"));
        assertTrue(shown.indexOf("[ico_title] Bus Arrival Time") < shown.indexOf("[ico_title] Taxi-Taxi@SG"));
    }
}
