/*
 * Whenever any broadcast arrives, re-arms a wake-up alarm that starts cacheService now and then
 * once a day, ignoring any error.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			Intent i = new Intent(context, cacheService.class);
			PendingIntent pendingCache = PendingIntent.getService(context, 0, i, 0);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingCache);
			// The interval 1000*60*60*24 is 86,400,000 ms, one day, and the first run is
			// immediate.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000*60*60*24, pendingCache);
		} catch(Throwable ex) { }
	}

}
