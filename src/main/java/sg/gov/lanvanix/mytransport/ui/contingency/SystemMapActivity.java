/*
 * Loads the page at R.string.cont_web_map into a full-screen WebView. When a page from the same
 * host finishes loading, it calls that page's trainDisruption function with the "disruptionString"
 * extra. onCreate reads the extra before calling loadWebMap, so the string is set before any page
 * can finish. A progress dialog is shown until the WebView reports full progress.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class SystemMapActivity extends BaseActionBarActivity {

	WebView webView;
	String disruptionString;

	/**
	 * Holds a context and is registered with the page under the name "Android".
	 */
	private class JsBridge {

		Context context;

		public JsBridge(Context context) {
			this.context = context;
		}
	}

	private void loadWebMap() {
		webView = (WebView) findViewById(R.id.webViewStations);

		// setLayerType exists only from Honeycomb on, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(1, null);
		}

		try {
			JsBridge jsBridge = new JsBridge(this);
			String webMapUrl = getResources().getString(R.string.cont_web_map);
			// Host of the configured map URL; pages that load from any other host do not receive
			// the disruption call.
			final String srcHost = new URL(webMapUrl).getHost();

			TransportUtils.showProgressDialog(this, "", getResources().getString(
					R.string.Loading));
			webView.setPadding(0, 0, 0, 0);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						TransportUtils.dismissProgress();
					}
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						String pageHost = new URL(url).getHost();
						if (pageHost.equalsIgnoreCase(srcHost)) {
							super.onPageFinished(view, url);
							// The extra is inserted as raw script text, so it must already be a
							// JavaScript expression. When it is null the call becomes
							// trainDisruption(null).
							view.loadUrl("javascript:trainDisruption("
									+ disruptionString + ")");
						}
					} catch (Exception e1) {
					}
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Together with the disabled app cache, every load is fetched from the network rather
			// than from a stored copy.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setUseWideViewPort(true);
			webView.addJavascriptInterface(jsBridge, "Android");

			webView.loadUrl(webMapUrl);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle instance) {

		super.onCreate(instance);
		getActionBar().hide();
		setContentView(R.layout.activity_system_map);
		if (getIntent() != null && getIntent().getExtras() != null) {
			disruptionString = getIntent().getStringExtra("disruptionString");
		}
		loadWebMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on each resume, so coming back to the screen counts as another view.
		Utils.sendScreenView(this, "FMW_MRTSystemMap_FullScreen");
	}
}
