/*
 * Keeps bus-arrival state in a private SharedPreferences file through a single, lazily created
 * instance. Each setter opens an editor, writes one key and calls commit, which writes
 * synchronously on the calling thread. Getters fall back to defaults for keys never written: an
 * empty string for most text, null for the bus stop and meta timestamps, 1 for the first-launch
 * value and false for the same-time flag. clearAll removes every key, so all getters return those
 * defaults again.
 */
package sg.gov.lanvanix.mytransport.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class BusArrivalPreference {

    /**
     * The methods below repeat these strings as literals, so changing a key here alone does not
     * change what is stored or read.
     */
    private static final String BUSARRIVAL_LASTSEARCH = "busarrival_last_searched";
    private static final String BUSARRIVAL_LASTTAPPED_BUSSTOP = "busarrival_last_tapped_busstop";
    private static final String BUSARRIVAL_LAST_SERVERTIME = "last_server_time";
    private static final String BUSARRIVAL_LAST_USERLOCATION = "busarrival_last_userlocation";
    private static final String BUSARRIVAL_META_TIMESTAMP = "busarrival_meta_timestamp";
    private static final String FIRST_TIME_LAUNCH = "BusArrival_firstTimeLaunch";
    private static final String ISSAME_BUSARRIVAL_TIME = "is_same_busarrival_time";
    private static final String LASTUPDATE_BUSARRIVAL_TIME = "last_updated_busarrival_time";
    private static final String LASTUPDATE_BUSTOP_TIMESTAMP = "last_updated_busstop_timestamp";
    /**
     * Matches the file name passed to getSharedPreferences in the constructor.
     */
    private static final String SHARED_PREFERENCES_NAME = "BusArrival_LTA";
    private static BusArrivalPreference instance;
    /**
     * Holds the application context rather than the caller's, so the long-lived instance does not
     * keep an Activity alive.
     */
    private static Context mContext;
    private SharedPreferences mSharedPreferences;

    private BusArrivalPreference(Context context) {
        mSharedPreferences = context.getSharedPreferences("BusArrival_LTA", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static BusArrivalPreference getInstance(Context context) {
        if (instance == null) {
            mContext = context.getApplicationContext();
            instance = new BusArrivalPreference(mContext);
        }
        return instance;
    }

    public void clearAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        // commit returns whether the write succeeded; this method and every setter discard that
        // result.
        editor.commit();
    }

    public String getLastTappedBusstop() {
        return mSharedPreferences.getString("busarrival_last_tapped_busstop", "");
    }

    public String getLastUpdateBusArrivalTime() {
        return mSharedPreferences.getString("last_updated_busarrival_time", "");
    }

    /**
     * Unlike the empty-string defaults, null here tells a timestamp never saved apart from one
     * saved as empty.
     */
    public String getLastUpdatedBusStopTimestamp() {
        return mSharedPreferences.getString("last_updated_busstop_timestamp", null);
    }

    public String getLastUpdatedServerTime() {
        return mSharedPreferences.getString("last_server_time", "");
    }

    public String getMetaTimestamp() {
        return mSharedPreferences.getString("busarrival_meta_timestamp", null);
    }

    public String getUserLastLocation() {
        return mSharedPreferences.getString("busarrival_last_userlocation", "");
    }

    public String getUserSearchQuery() {
        return mSharedPreferences.getString("busarrival_last_searched", "");
    }

    /**
     * Returns 1 until setFirstTimeLaunch stores another value, and again after clearAll.
     */
    public int isFirstTimeLaunch() {
        return mSharedPreferences.getInt("BusArrival_firstTimeLaunch", 1);
    }

    /**
     * False until setSameBusArrivalTime stores true.
     */
    public boolean isSameBusArrivalTime() {
        return mSharedPreferences.getBoolean("is_same_busarrival_time", false);
    }

    public void setFirstTimeLaunch(int firstTimeLaunch) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BusArrival_firstTimeLaunch", firstTimeLaunch);
        editor.commit();
    }

    public void setLastTappedBusstop(String lastTappedBusstop) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("busarrival_last_tapped_busstop", lastTappedBusstop);
        editor.commit();
    }

    public void setLastUpdateBusArrivalTime(String lastUpdateBusArrivalTime) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("last_updated_busarrival_time", lastUpdateBusArrivalTime);
        editor.commit();
    }

    public void setLastUpdatedBusStopTimestamp(String lastUpdatedBusStopTimestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("last_updated_busstop_timestamp", lastUpdatedBusStopTimestamp);
        editor.commit();
    }

    public void setLastUpdatedServerTime(String lastUpdatedServerTime) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("last_server_time", lastUpdatedServerTime);
        editor.commit();
    }

    public void setMetaTimestamp(String metaTimestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("busarrival_meta_timestamp", metaTimestamp);
        editor.commit();
    }

    public void setSameBusArrivalTime(boolean sameBusArrivalTime) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("is_same_busarrival_time", sameBusArrivalTime);
        editor.commit();
    }

    public void setUserLastLocation(String userLastLocation) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("busarrival_last_userlocation", userLastLocation);
        editor.commit();
    }

    public void setUserSearchQuery(String userSearchQuery) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("busarrival_last_searched", userSearchQuery);
        editor.commit();
    }
}
