/*
 * Drives the info modules (useful links, user guide videos, about us) through AppDriver. Each test
 * opens a module by its view id, then checks which URL a WebView loaded or which activity is on
 * top. The server is started once for the class. Each test then begins in a fresh app process, so
 * static state left by an earlier test cannot carry over.
 */
package sg.gov.lanvanix.mytransport.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.UserGuideVedioActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyFeedbackActivity;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class InfoPagesTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** A fresh app process: the container's static back flag (a tutorial overlay clears it) and the app's singletons start again. */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /**
     * Opens the module registered under viewId and returns the activity that hosts it. Tests later
     * compare this host with the top activity to prove that back navigation returns to it.
     */
    private Activity show(String viewId) throws Exception {
        return driver.openModule(viewId);
    }

    /**
     * Asks the driver for the page loaded in the WebView with this id inside host; the cast fails
     * if the id names another kind of view.
     */
    private String loaded(Activity host, int webViewId) {
        return driver.page((WebView) host.findViewById(webViewId));
    }

    @Test
    public void usefulLinksLoadsItsPageAgainOnRefresh() throws Exception {
        Activity host = show("UsefulLinkFragment");
        assertEquals(host.getString(R.string.useful_links_link), loaded(host, R.id.webview));
        ((WebView) host.findViewById(R.id.webview)).loadUrl("about:blank");
        host.findViewById(R.id.refresh_button).performClick();
        assertEquals(host.getString(R.string.useful_links_link), loaded(host, R.id.webview));
    }

    @Test
    public void tutorialPlaysTheChosenVideoWithItsTitleAndGoesBack() throws Exception {
        Activity host = show("UserGuideFragment");
        // Checks list order: City Direct Buses must come before COE in the texts the driver
        // collects, and the collected texts serve as the failure message.
        assertTrue(driver.texts().toString(), driver.texts().indexOf("City Direct Buses") < driver.texts().indexOf("COE"));
        driver.tap("COE");
        Activity player = driver.top();
        assertTrue(player instanceof UserGuideVedioActivity);
        assertEquals("COE", ((TextView) player.findViewById(R.id.user_guide_video_title)).getText().toString());
        assertEquals("https://media.example/android-tutorial/coe_tutorial.mp4",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.user_guide_video)).getVideoURIString());
        driver.tap("@id/user_guide_video_back");
        assertEquals(host, driver.top());
    }

    @Test
    public void aboutUsLeadsToTermsAndFeedback() throws Exception {
        Activity host = show("AboutUsFragment");
        assertEquals(host.getString(R.string.about_us_link), loaded(host, R.id.aboutUs_web));
        driver.tap("@id/tnc_button");
        assertEquals(host.getString(R.string.terms_and_conditions_link), loaded(host, R.id.webview));

        // Back from the terms page must return to the about screen with its own WebView still on
        // the about URL.
        driver.back();
        assertEquals(host.getString(R.string.about_us_link), loaded(host, R.id.aboutUs_web));
        driver.tap("@id/imgFeedback");
        Activity feedback = driver.top();
        assertTrue(feedback instanceof ContingencyFeedbackActivity);
        // The feedback URL is read from the new activity's WebView, not from the host's.
        assertEquals(host.getString(R.string.cont_feedback_url), loaded(feedback, R.id.webViewFeedback));
    }
}
