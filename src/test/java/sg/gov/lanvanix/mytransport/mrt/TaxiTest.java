/*
 * Checks the taxi module through AppDriver. It covers the company tab with its booking call and
 * fare details, the stand list filtered by a search and then cleared, and a stand's detail and
 * camera image. It also checks a stand whose imageWaitTime has been removed from the server data.
 * Searches reuse MrtTest.search to hand the query to the container, and body reads the view of the
 * fragment placed in R.id.body.
 */
package sg.gov.lanvanix.mytransport.mrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import standin.server.Data;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class TaxiTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private Activity taxi() throws Exception {
        // Each test opens its own container on the TaxiFragment view.
        return driver.openModule("TaxiFragment");
    }

    private static View body(Activity c) {
        // The taxi views, including the tab host, belong to the fragment in R.id.body, not to the
        // container's own layout.
        return ((FragmentActivity) c).getSupportFragmentManager().findFragmentById(R.id.body).getView();
    }

    @Test
    public void companiesWithTheirFaresAndACallToTheBookingNumber() throws Exception {
        Activity c = taxi();
        ((TabHost) body(c).findViewById(android.R.id.tabhost)).setCurrentTab(1);
        driver.settle();
        driver.tap("6555 1188");
        // Reads the last entry of outsideIntents, which is the intent the tap on the number
        // produced.
        Intent call = driver.outsideIntents.get(driver.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number keeps its space in the tel: URI, exactly as it is shown on screen.
        assertEquals("tel:6555 1188", call.getData().toString());

        // Child 1 is the second row laid out on screen; the logo and the fare link are read from
        // that row's own views.
        View lionCity = ((ListView) body(c).findViewById(R.id.taxi_companyList)).getChildAt(1);
        assertNotNull("the operator's logo", ((ImageView) lionCity.findViewById(R.id.taxi_logo)).getDrawable());
        // performClick goes straight to the row's fare view, and settling lets the fare details
        // appear.
        lionCity.findViewById(R.id.fairInfo).performClick();
        driver.settle();
        assertNotNull(driver.texts().toString(), driver.find("$0.25 every 400 m up to 10 km"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void standsFilteredByTheSearchThenAStandsDetail() throws Exception {
        Activity c = taxi();
        // Before any search Raffles City is listed, which gives the baseline the search must
        // narrow.
        assertNotNull(driver.texts().toString(), driver.find("Raffles City, North Bridge Road"));
        driver.tap("@id/search_box");
        Bundle appData = new Bundle();
        appData.putString("viewID", "TaxiFragment");
        appData.putString("fragmentviewID", "TaxiFragment");
        appData.putInt("fragmentcurrenttab", -1);
        // The uppercase query ORCHARD must still match ION Orchard and Plaza Singapura, and
        // Raffles City must drop out.
        MrtTest.search(c, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ORCHARD").putExtra(SearchManager.APP_DATA, appData));
        driver.settle();
        assertNotNull(driver.texts().toString(), driver.find("ION Orchard, Orchard Turn"));
        assertNotNull(driver.find("Plaza Singapura, Orchard Road"));
        assertNull(driver.find("Raffles City, North Bridge Road"));

        // Cancelling the search brings the full list back, so Raffles City can be tapped.
        driver.tap("@id/search_cancel_image");
        driver.tap("Raffles City, North Bridge Road");
        assertNotNull(driver.texts().toString(), driver.find("Image taken at 09:15"));
        assertNotNull(driver.texts().toString(), driver.find("5 - 10 mins"));
        assertNotNull(driver.find("8 Lots"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aStandWithACameraImageOpensItFromTheCameraButton() throws Exception {
        Activity c = taxi();
        driver.tap("Raffles City, North Bridge Road");
        View camera = c.findViewById(R.id.camera_button);
        // The camera button must be visible on the opened stand before it is tapped.
        assertEquals(View.VISIBLE, camera.getVisibility());
        driver.tap("@id/camera_button");
        assertEquals(View.VISIBLE, body(c).findViewById(R.id.taxiStand_image).getVisibility());
    }

    @Test
    public void aStandWithoutAnImageWaitTimeStillShows() throws Exception {
        // The entry at index 1 is changed in place and restored in finally, so later tests see the
        // stand unchanged even if this test fails.
        Map<String, Object> plaza = Data.list("taxi_stands").get(1);
        Object waitTime = plaza.remove("imageWaitTime");
        try {
            taxi();
            assertNotNull(driver.texts().toString(), driver.find("Plaza Singapura, Orchard Road"));
        } finally {
            plaza.put("imageWaitTime", waitTime);
        }
    }
}
