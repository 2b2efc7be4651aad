/*
 * Keeps four boolean flags in a private SharedPreferences file. One instance is created on the
 * first getInstance call and reused after that. Each setter writes its key synchronously with
 * commit. Readers return false for a key that was never written.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FeatureFlags {
    private final String camAvailableKey = "camAvailable";
    private final String callAvailableKey = "callAvailable";
    private final String lbsAvailableKey = "lbsAvailable";
    private final String featuresCheckedKey = "featuresChecked";
    private static FeatureFlags instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private FeatureFlags(Context c) {
        context = c;
        preferences = context.getSharedPreferences("FearurePref", Context.MODE_PRIVATE);
    }

    /**
     * The Context passed on the first call is the one kept; later calls return that instance and
     * ignore their argument.
     */
    public static FeatureFlags getInstance(Context c) {
        if(instance == null)
        {
            instance = new FeatureFlags(c);
        }
        return instance;
    }

    public boolean isCallAvailable() {
        boolean flag = preferences.getBoolean(callAvailableKey, false);
        return flag;
    }

    public void setCallAvailable(boolean flag) {
        // A fresh editor is taken for each write; the editor field only holds the latest one.
        editor = preferences.edit();
        editor.putBoolean(callAvailableKey, flag);
        editor.commit();
    }

    public boolean isFeaturesChecked() {
        boolean flag = preferences.getBoolean(featuresCheckedKey, false);
        return flag;
    }

    public void setCamAvailable(boolean flag) {
        editor = preferences.edit();
        editor.putBoolean(camAvailableKey, flag);
        editor.commit();
    }

    public void setLbsAvailable(boolean flag) {
        editor = preferences.edit();
        editor.putBoolean(lbsAvailableKey, flag);
        editor.commit();
    }

    public void setFeaturesChecked(boolean flag) {
        editor = preferences.edit();
        editor.putBoolean(featuresCheckedKey, flag);
        editor.commit();
    }
}
