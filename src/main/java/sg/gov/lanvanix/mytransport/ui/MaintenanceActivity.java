package sg.gov.lanvanix.mytransport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.util.Stats;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Shown while the server reports maintenance: the maintenance page from the general config, until Stats
 * reports that maintenance has ended, which returns to the home screen.
 */
public class MaintenanceActivity extends Activity implements ItemActionCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		WebView page = (WebView) findViewById(R.id.maintenanceWebView);
		if (Stats.status != null && Stats.status.maintenance_page_android != null) {
			page.loadUrl(Stats.status.maintenance_page_android);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TransportUtils.startMaintenanceMode(this, this);
	}

	/** Stats reports the end of maintenance through load(). */
	@Override
	public void load() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent home = new Intent(MaintenanceActivity.this, mtmHomeActivity.class);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				finish();
			}
		});
	}

	@Override
	public void refresh() {
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void clear() {
	}

	@Override
	public void putValue(String key, Object value) {
	}

	@Override
	public void setItemSelected(int position, boolean selected) {
	}

	@Override
	public void showList(String from, String to, int voicePosition, ListView listView) {
	}
}
