/*
 * Downloads the text library and, if that fails, keeps retrying on a timer until a download
 * succeeds. onHandleIntent does nothing when TextLibPreferences already reports the texts as
 * enabled. Otherwise scheduleTimer tries at once and, on failure, schedules the task after 500 ms
 * and then every intervalMs. A successful load saves the texts, marks them enabled and stores the
 * refresh interval, and the running task then cancels itself and its Timer.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import sg.gov.lanvanix.mytransport.home.HomeApi;
import sg.gov.lanvanix.mytransport.home.HomeApiFactory;
import sg.gov.lanvanix.mytransport.webservice.TextLib;

public class initTextLib extends IntentService {
    private Context context;
    private Timer timer;
    /**
     * 10 * 1000 ms, so a retry runs every 10 seconds.
     */
    private int intervalMs = 10 * 1000;
    // Retries loading until it succeeds, then stops itself
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                boolean success = loadTextLib();

                if(success) {
                    // Stop this task's later runs and the Timer thread.
                    this.cancel();
                    initTextLib.this.timer.cancel();
                }
            }
            catch(Throwable t) {}
        }
    };

    public initTextLib() {
        super("initTextLib");
    }

    private void scheduleTimer() {
        try {
            boolean success = loadTextLib();

            if(success) {
                return;
            }
        }
        catch(Throwable t) {}

        // The Timer runs on its own thread, so retries go on after onHandleIntent returns and the
        // IntentService finishes.
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 500, intervalMs);
    }

    private boolean loadTextLib() {
        boolean status = false;

        if(NetworkUtils.isNetworkAvailable(context)) {
            HomeApi service = HomeApiFactory.create();
            TextLib[] textLibs = service.getTextLibs();

            // Only a non-empty array counts as success; an empty response or no network leaves
            // status false, and the timer keeps retrying.
            if (textLibs.length > 0) {
                TextLibPreferences.getInstance(context).saveTexts(textLibs);
                TextLibPreferences.getInstance(context).setEnabled(true);
                TextLibPreferences.getInstance(context).setRefreshTimer(service.getAutoRefreshInterval());

                status = true;
            }
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            boolean enabled = TextLibPreferences.getInstance(context).isEnabled();

            if(!enabled) {
                scheduleTimer();
            }
        }
        catch (Throwable t) {}
    }

}
