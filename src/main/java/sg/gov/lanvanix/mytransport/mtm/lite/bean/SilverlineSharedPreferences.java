/*
 * Wraps one private SharedPreferences file named "Silverline_LTA" behind a single lazily created
 * instance. It offers typed get, set and remove calls for a first-run flag, a start time string
 * and two stop names. Each setter or clear method opens its own Editor and commits it
 * synchronously before returning, so the next getter sees the change. String getters return null,
 * and the first-run flag returns true, when the key was never written or has been cleared.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SilverlineSharedPreferences
{
    private static final String SHARED_PREFERENCES_NAME = "Silverline_LTA";

    /**
     * This key holds the boolean read by getIsFirstTime and written by setIsFirstTime.
     */
    private static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";

    private final String TRAIN_ALARM_START_AT = "train_alarm_start_at";

    private final String TRAIN_NOTIFICATION_STOP_NAME = "train_notif_stops_name";

    private final String BUSTRAIN_NOTIFICATION_STOP_NAME = "bustrain_notif_stops_name";

    private SharedPreferences mSharedPreferences;

    private static SilverlineSharedPreferences instance = null;

    private static Context mContext = null;

    /**
     * Only the first call's context is used, and its application context is kept so the singleton
     * does not hold on to an Activity. Later calls ignore the argument.
     */
    public static SilverlineSharedPreferences getInstance(Context context)
    {
        if (instance == null)
        {
            mContext = context.getApplicationContext();
            instance = new SilverlineSharedPreferences(mContext);
        }
        return instance;
    }

    private SilverlineSharedPreferences(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, including the first-run flag, so getIsFirstTime reports true
     * again afterwards.
     */
    public void clearAll()
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * Removes only the bus-train stop name; after this, getBusTrainNotifStopName returns null.
     */
    public void clearBusTrainNotifStopName()
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.remove(this.BUSTRAIN_NOTIFICATION_STOP_NAME);
        mEditor.commit();
    }

    public void clearTrainNotifStopName()
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.remove(this.TRAIN_NOTIFICATION_STOP_NAME);
        mEditor.commit();
    }

    public String getBusTrainNotifStopName()
    {
        return mSharedPreferences.getString(this.BUSTRAIN_NOTIFICATION_STOP_NAME, null);
    }

    /**
     * Defaults to true when nothing has been stored, so the flag reads as first time until
     * setIsFirstTime(false) is committed.
     */
    public boolean getIsFirstTime()
    {
        return mSharedPreferences.getBoolean(KEY_FIRSTNAME, true);
    }

    public String getServiceStartTime()
    {
        return mSharedPreferences.getString(this.TRAIN_ALARM_START_AT, null);
    }

    public String getTrainNotifStopName()
    {
        return mSharedPreferences.getString(this.TRAIN_NOTIFICATION_STOP_NAME, null);
    }

    public void setBusTrainNotifStopName(String stopName)
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.putString(this.BUSTRAIN_NOTIFICATION_STOP_NAME, stopName);
        mEditor.commit();
    }

    public void setIsFirstTime(boolean status)
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.putBoolean(KEY_FIRSTNAME, status);
        mEditor.commit();
    }

    /**
     * The start time is stored as given; no format is checked, and getServiceStartTime returns the
     * same string.
     */
    public void setServiceStartTime(String startTime)
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.putString(this.TRAIN_ALARM_START_AT, startTime);
        mEditor.commit();
    }

    public void setTrainNotifStopName(String stopName)
    {
        Editor mEditor = this.mSharedPreferences.edit();
        mEditor.putString(this.TRAIN_NOTIFICATION_STOP_NAME, stopName);
        mEditor.commit();
    }
}
