package sg.gov.lanvanix.mytransport;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, counting the pages it is asked to load (named in robolectric.properties), so that AppDriver also
 * finishes a second load of the same address (a refresh), as the phone's browser engine does.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    int loads;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (!url.startsWith("javascript:")) loads++; // a script run in the page loads none
        super.loadUrl(url, headers);
    }
}
