package sg.gov.lanvanix.mytransport.util;

import android.app.IntentService;
import android.content.Intent;

/**
 * Daily refresh of the cached home data (weather and ad hoc notices), started by the alarm that the home
 * screen and AlarmReceiver arm.
 */
public class cacheService extends IntentService {

	public cacheService() {
		super("cacheService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TransportUtils.cacheWeatherData(this);
		TransportUtils.cacheAdhocBuses(this);
	}
}
