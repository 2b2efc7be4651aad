/*
 * Checks stored contingency data against a freshly fetched message on the IntentService worker
 * thread and refreshes it when the two disagree. onCreate prepares the credentials provider,
 * client and database helper before any intent is handled, and syncContingencyData reads the
 * helper set there. onDestroy clears those fields, so a sync must not run after it. onStartCommand
 * returns START_STICKY, so the system may restart the service after killing it.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

/**
 * Background data download service that use JSON parser for incoming stream response.
 */
public class DataDownloadService extends IntentService {
    private AmazonDynamoDBClient dynamoClient;
    private CognitoCachingCredentialsProvider credentialsProvider;
    private DatabaseHelper databaseHelper;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public DataDownloadService() {
        super("DataDownloadService");
    }

    /**
     * Checks the downloaded contingency data and refreshes it when the stored state no longer matches the source.
     */
    private boolean syncContingencyData() {

        // Stays false unless the database is empty or a refresh runs and reports success.
        boolean status = false;

        try {

            // Only a database that already holds contingency data is checked; an empty one ends
            // the sync with status true and nothing fetched.
            if (!DbUtil.isContingencyEmpty(databaseHelper)) {

                // Check for internet connectivity before invoking refresh service.
                if (Utils.isNetworkConnected(this)) {
                    String contingencyDownloadedData = ContingencyUtils.fetchDynamicMessage(this);

                    // A null or empty response skips parsing and leaves status false.
                    if ((null != contingencyDownloadedData) && (!contingencyDownloadedData.isEmpty())) {
                        JSONObject jsonResult = new JSONObject(contingencyDownloadedData);

                        // getJSONObject and getJSONArray throw if contingency_mode or segments is
                        // missing; the Throwable catch below logs that and status stays false.
                        JSONArray jsonArray = jsonResult.getJSONObject("contingency_mode").getJSONArray(
                            "segments");

                        // Refresh when a contingency is still stored in preferences but the data source has no segments.
                        if ((!AppPreferences.getInstance(this).getContingencyPeriodId().isEmpty()) && (jsonArray.length() == 0)) {
                            // For example, a stored period id of any non-empty value with a
                            // segments array of length 0 triggers the refresh, and status takes
                            // its result.
                            status = ContingencyUtils.refreshContingencyData(this);
                        }
                    }
                }

            } else {
                status = true;
            }
        } catch (final AmazonServiceException ase) {
            // AmazonServiceException is caught on its own only to log it; both catches leave
            // status false.
            Log.e("DataDownloadService", "Contingency sync failed", ase);
        } catch (Throwable tr) {
            Log.e("DataDownloadService", "Contingency sync failed", tr);
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        credentialsProvider = ContingencyUtils.getCredentialsProvider(this);
        dynamoClient = new AmazonDynamoDBClient(credentialsProvider);
        databaseHelper = DbUtil.getHelper(getBaseContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.databaseHelper = null;
        this.credentialsProvider = null;
        this.dynamoClient = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // The returned status is not used here, and any throwable that escapes is discarded.
            syncContingencyData();

        } catch (Throwable tr) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, startId, startId);
        return START_STICKY;
    }

}
