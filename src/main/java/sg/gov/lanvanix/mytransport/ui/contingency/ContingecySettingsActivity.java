/*
 * Shows one switch that turns disruption notifications on or off. onCreate loads the shared
 * preferences before it binds the views, so the switch starts from the stored setting. Only after
 * that does it attach the listener. Each toggle stores the new value, starts registering or
 * unregistering for disruptions through TransportUtils, and sends a matching screen-view event.
 * onResume sends its own screen-view event each time the screen comes back.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ncs.onemobi.actionbar.view.MenuItem;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class ContingecySettingsActivity extends BaseActionBarActivity {

	private Switch notificationSwitch;
	private TextView notificationText;
	private AppPreferences settings;
	private Typeface regularTypeface;
	
	private void setupTitle() {
		setTitleText(R.string.cont_settings);
	}
	
	private void bindViews() {
		notificationText = (TextView) findViewById(R.id.txtNotification);
		notificationSwitch = (Switch) findViewById(R.id.notSwitch);
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Helvetica Neue.ttf");
		notificationText.setTypeface(regularTypeface);
		// This runs before setupListeners attaches the listener, so setting the starting state
		// here triggers no register or unregister call. It needs settings to be assigned first.
		notificationSwitch.setChecked(settings.isNotificationEnabled());
	}
	
	private void setupListeners() {
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches do the same three steps in the same order: persist the flag, start
				// the matching disruption registration change, then log the event.
				if (isChecked) {
					settings.setNotificationEnabled(true);
					TransportUtils.startDisruptionRegister(ContingecySettingsActivity.this);
					Utils.sendScreenView(ContingecySettingsActivity.this, "FMW_Setting_enableNotification");
				} else {
					settings.setNotificationEnabled(false);
					TransportUtils.startDisruptionUnregister(ContingecySettingsActivity.this);
					Utils.sendScreenView(ContingecySettingsActivity.this, "FMW_Setting_disableNotification");
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cont_settings);
		setupTitle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must stay before bindViews, which reads the notification flag from this instance.
		settings = AppPreferences.getInstance(this);
		bindViews();
		setupListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// After navigating up, the code falls through to the superclass result instead of
				// returning true itself.
				NavUtils.navigateUpFromSameTask(this);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.sendScreenView(this, "FMW_Setting");
	}
}
