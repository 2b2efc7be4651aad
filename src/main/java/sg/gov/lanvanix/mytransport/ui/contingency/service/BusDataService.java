package sg.gov.lanvanix.mytransport.ui.contingency.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils;
import sg.gov.lanvanix.mytransport.util.C2DMUpdateReceiver;
import sg.gov.lanvanix.mytransport.util.NetworkStatusMonitorService;

/**
 * Background Service that will load Bus Stop data into database when none is stored.
 */
public class BusDataService extends IntentService {
    private Intent receiverIntent;
    private PendingIntent alarmPendingIntent;
    private AlarmManager alarmManager;
    /**
     * Milliseconds: 5 * 1000 = 5000, a 5 second wait before the retry alarm.
     */
    private int retryDelay = 5 * 1000;

    public BusDataService() {
        super("BusDataService");
    }

    /**
     * Refresh Bus Stops when the database holds none. A retry is scheduled when the refresh fails; when offline, the network monitoring
     * service is started instead.
     */
    private void refreshBusStopsIfEmpty() {
        boolean status = false;

        // When any bus stop is already stored, the method does nothing and makes no network call.
        boolean busStopsEmpty = DbUtil.isBusStopsEmpty(DbUtil.getHelper(this));
        if (busStopsEmpty) {
            // Check for internet connectivity. Refresh if connected; Start monitoring service if offline.
            if (Utils.isNetworkConnected(this)) {
                status = BusArrivalUtils.getInstance(this).refreshBusStops();

                // Fall-back option when API call failed.
                if (!status) {
                    scheduleRetry();
                }
            } else {
                // The offline path schedules no alarm and leaves any retry to the monitoring
                // service.
                Intent monitorIntent = new Intent(this, NetworkStatusMonitorService.class);
                startService(monitorIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.receiverIntent = null;
        this.alarmPendingIntent = null;
        this.alarmManager = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            refreshBusStopsIfEmpty();
        } catch (Throwable tr) {
            scheduleRetry();
        }
    }

    private void scheduleRetry() {
        receiverIntent = new Intent(this, C2DMUpdateReceiver.class);
        // The fixed request code with FLAG_UPDATE_CURRENT returns the same
        // PendingIntent each time. Repeated failures therefore replace one pending
        // alarm instead of adding more.
        alarmPendingIntent = PendingIntent.getBroadcast(this,
            112534, receiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps, sending C2DMUpdateReceiver 5
        // s after the failed refresh.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelay, alarmPendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int quant, int startId) {
        super.onStartCommand(intent, startId, startId);

        // START_STICKY replaces IntentService's own return value, so the system may recreate the
        // service after its process is killed.
        return START_STICKY;
    }

}
