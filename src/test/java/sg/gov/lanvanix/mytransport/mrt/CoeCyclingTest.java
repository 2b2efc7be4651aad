/*
 * Opens the COE and Cycling modules through the app container and checks their screens. For COE,
 * that means the web page, the script run on it, and the view switch its page triggers. For
 * cycling, it means the towns, one path's details and the parks. The cycling tests run on a 1200dp
 * tall screen so the lists lay out enough rows to be found.
 */
package sg.gov.lanvanix.mytransport.mrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class CoeCyclingTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private Activity container(String viewId) throws Exception {
        return driver.openModule(viewId);
    }

    @Test
    public void coePageLoadsAndSwitchesToThePqpViewThePagePicked() throws Exception {
        Activity c = container("COEFragment");
        // The COE fragment's view sits in the container's R.id.body.
        View body = ((FragmentActivity) c).getSupportFragmentManager().findFragmentById(R.id.body).getView();
        WebView web = (WebView) body.findViewById(R.id.coe_web);
        assertEquals(c.getString(R.string.coe_link), driver.page(web));
        // After the page loads, the fragment runs show_coe() on it, which is the last URL loaded.
        assertEquals("javascript:show_coe();", shadowOf(web).getLastLoadedUrl());

        // The page's PQP tab calls pqp.performClick(); the reload shows that view.
        driver.bridge("pqp.performClick", java.util.List.of());
        driver.tap("@id/refresh_button");
        assertEquals("javascript:show_pqp();", shadowOf(web).getLastLoadedUrl());
        assertEquals(c.getString(R.string.coePQP), ((TextView) body.findViewById(R.id.coeQP_textview)).getText().toString());
        // The PQP view hides the bids text.
        assertEquals(View.GONE, body.findViewById(R.id.coeBids_textview).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void cyclingTownsThenOnePathsDetails() throws Exception {
        container("CyclingFragment");
        assertNotNull(driver.texts().toString(), driver.find("Pasir Ris"));
        driver.tap("Tampines");
        assertNotNull(driver.texts().toString(), driver.find("Intra-town cycling path: 9.8 km"));
        assertNotNull(driver.find("Tampines Mall: 40 racks"));
        assertNotNull(driver.find("Sun Plaza Park"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void cyclingParksLoadAfterARotation() throws Exception {
        container("CyclingFragment");
        // Recreates the activity as a rotation would; the tabs must then still lead to the parks
        // list.
        driver.recreate();
        // the container shows the list the system rebuilt once the user has gone to the map and back
        driver.tap("Map");
        driver.tap("All");
        driver.tap("Parks");
        assertNotNull(driver.texts().toString(), driver.find("East Coast Park"));
    }
}
