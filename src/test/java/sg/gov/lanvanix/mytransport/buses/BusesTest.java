package sg.gov.lanvanix.mytransport.buses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import standin.server.Soap;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BusesTest {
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
    }

    private void open(String viewId) throws Exception {
        // Orchard Stn
        sg.gov.lanvanix.mytransport.erp.ErpParkingTest.open(driver, viewId, 1.3037, 103.8316);
    }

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
        assertTrue(shown.toString(), driver.find("Orchard Stn") != null && driver.find("09047 (0 m)") != null);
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
        assertEquals("ALL", StandInServer.soapCalls().get(0).str(0));
        ListView list = (ListView) driver.top().findViewById(R.id.shuttlebus_tab_contents);
        assertEquals(3, list.getCount());
        assertEquals("Orchard - Sentosa Resorts World", ((TextItem) list.getItemAtPosition(2)).text);
    }
}
