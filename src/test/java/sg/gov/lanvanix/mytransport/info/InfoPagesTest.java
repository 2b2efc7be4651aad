package sg.gov.lanvanix.mytransport.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.AboutUsFragment;
import sg.gov.lanvanix.mytransport.map.TermsAndConditionsFragment;
import sg.gov.lanvanix.mytransport.map.UsefulLinksFragment;
import sg.gov.lanvanix.mytransport.map.UserGuideFragment;
import sg.gov.lanvanix.mytransport.mrt.FragmentHost;
import sg.gov.lanvanix.mytransport.ui.UserGuideVedioActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyFeedbackActivity;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private Activity show(Fragment fragment) throws Exception {
        FragmentHost.next = fragment;
        Activity host = driver.start(new Intent(driver.app(), FragmentHost.class));
        driver.settle();
        return host;
    }

    private String loaded(Activity host, int webViewId) {
        return shadowOf((WebView) host.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void usefulLinksLoadsItsPageAgainOnRefresh() throws Exception {
        Activity host = show(new UsefulLinksFragment(null, null));
        assertEquals(host.getString(R.string.useful_links_link), loaded(host, R.id.webview));
        ((WebView) host.findViewById(R.id.webview)).loadUrl("about:blank");
        host.findViewById(R.id.refresh_button).performClick();
        assertEquals(host.getString(R.string.useful_links_link), loaded(host, R.id.webview));
    }

    @Test
    public void tutorialPlaysTheChosenVideoWithItsTitleAndGoesBack() throws Exception {
        Activity host = show(new UserGuideFragment());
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
        FragmentHost host = (FragmentHost) show(new AboutUsFragment());
        assertEquals(host.getString(R.string.about_us_link), loaded(host, R.id.aboutUs_web));
        host.findViewById(R.id.tnc_button).performClick();
        assertEquals("TermsAndConditionsFragment", host.requests.get(host.requests.size() - 1)[0]);
        host.findViewById(R.id.imgFeedback).performClick();
        Intent feedback = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ContingencyFeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        Activity terms = show(new TermsAndConditionsFragment(null, null));
        assertEquals(terms.getString(R.string.terms_and_conditions_link), loaded(terms, R.id.webview));
    }
}
