/*
 * Imports static data on an AsyncTask each time the service is started, then broadcasts
 * STATIC_DATA_DOWNLOAD_INTENT and stops itself once the last outstanding import finishes.
 * pendingTasks counts started imports; onStartCommand increments it and onPostExecute decrements
 * it, both on the main thread, so overlapping starts yield a single broadcast. downloadInProgress
 * is a static flag other code can read while imports run.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

/**
 * Background Service that imports static data and broadcasts when the import is done.
 */
public class StaticDataService extends Service {
    public static boolean downloadInProgress = false;

    private final IBinder binder = new LocalBinder();

    private StaticDataTask downloadTask;

    private int pendingTasks = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, startId, startId);

        downloadTask = new StaticDataTask();
        pendingTasks++;
        downloadTask.execute();

        downloadInProgress = true;

        return START_STICKY;
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
    }

    class StaticDataTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Called from doInBackground, so the import runs off the main thread.
         */
        protected Void loadStaticData(Void... params) {
            ContingencyUtils.importStaticData(StaticDataService.this);

            return null;
        }

        protected void onDownloadComplete(Void result) {
            super.onPostExecute(result);

            // With two starts, the first completion takes pendingTasks from 2 to 1 and returns;
            // the second takes it to 0 and sends the broadcast.
            if (--pendingTasks > 0) {
                return;
            }

            downloadInProgress = false;

            Intent downloadIntent = new Intent();
            downloadIntent.setAction("STATIC_DATA_DOWNLOAD_INTENT");
            sendBroadcast(downloadIntent);

            stopSelf();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadStaticData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDownloadComplete(result);
        }

    }
}
