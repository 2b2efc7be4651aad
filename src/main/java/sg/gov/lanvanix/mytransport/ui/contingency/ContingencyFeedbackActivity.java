/*
 * Loads a remote feedback form into a WebView when the device has a network connection; otherwise
 * it only shows an error toast. Before loading, it shows a progress indicator. It installs a
 * chrome client that raises the app-cache quota and a page client that hides the progress when a
 * page finishes. It also turns on JavaScript, DOM storage and the app cache. A FeedbackBridge
 * instance is exposed to page scripts under the name "Android". The home button finishes the
 * activity.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.view.MenuItem;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class ContingencyFeedbackActivity extends BaseActionBarActivity {

	private void setupTitle() {
		setTitleText(R.string.cont_feedback);
	}

	WebView webView;
	private void loadFeedbackPage() {
		webView = (WebView) findViewById(R.id.webViewFeedback);
		if (Utils.isNetworkConnected(this)) {
			try {
				final String feedbackUrl = getResources().getString(R.string.cont_feedback_url);
				TransportUtils.showWebViewProgress(this, "", getResources().getString(R.string.Loading), webView);
				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
						// Grants twice the requested size: a request of 3 MB gets a quota of 6 MB.
						quotaUpdater.updateQuota(requiredStorage * 2);
					}
				});
				webView.setWebViewClient(new WebViewClient() {

					public void onPageFinished(WebView webView, String url) {
						// Calls a setRequestHeader function in the loaded page with a fixed header
						// name and value. The page itself must define that function for the call
						// to have any effect.
						webView.loadUrl("javascript:setRequestHeader('w-kiwi', 'v1.0')");
						webView.setVisibility(View.VISIBLE);
						TransportUtils.dismissProgress();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Only a failure of the feedback URL itself blanks the view and shows the
						// toast. Errors from other resources the page loads are ignored.
						if (feedbackUrl.equals(failingUrl)) {
							view.loadData("", "text/html", "UTF-8");
							Toast.makeText(ContingencyFeedbackActivity.this, getResources().getString(R.string.cont_feedback_error), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm) {
						// Answers every HTTP authentication challenge with the same fixed
						// credentials, whatever the host or realm.
						handler.proceed("YOUR_USERNAME", "YOUR_PASSWORD");
					}

				});

				webView.setPadding(0, 0, 0, 0);

				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setDomStorageEnabled(true);
				// 8 * 1024 * 1024 bytes, that is 8 MiB of app cache, kept under the app's cache
				// directory set just below.
				webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
				String appCachePath = getCacheDir().getAbsolutePath();
				webView.getSettings().setAppCachePath(appCachePath);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setAppCacheEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				webView.getSettings().setJavaScriptEnabled(true);
				FeedbackBridge feedbackBridge = new FeedbackBridge(ContingencyFeedbackActivity.this);
				webView.addJavascriptInterface(feedbackBridge, "Android");
				// All settings and clients are applied before this load, so the first page already
				// uses them.
				webView.loadUrl(feedbackUrl);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(ContingencyFeedbackActivity.this, getResources().getString(R.string.cont_feedback_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupTitle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		loadFeedbackPage();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returns true here, so the superclass never sees the home click. The settings and
				// message screens instead navigate up and then defer to the superclass.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class FeedbackBridge {
		Context context;
		public FeedbackBridge(Context context) {
			this.context = context;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.sendScreenView(this, "FMW_Feedback");
	}
}
