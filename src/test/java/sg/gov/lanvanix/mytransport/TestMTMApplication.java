package sg.gov.lanvanix.mytransport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric runs this in place of MTMApplication (the Test prefix is its convention): it gives the emulated
 * device the hardware a phone has (camera, location, telephony, a mounted storage card) and its identity before the app starts, as a device reports it.
 */
public class TestMTMApplication extends MTMApplication {

    @Override
    public void onCreate() {
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_LOCATION,
                PackageManager.FEATURE_LOCATION_GPS, PackageManager.FEATURE_LOCATION_NETWORK, PackageManager.FEATURE_TELEPHONY}) {
            FeatureInfo info = new FeatureInfo();
            info.name = feature;
            shadowOf(getPackageManager()).addSystemAvailableFeature(info);
        }
        // and the phone's identity (IMEI), which the push subscriptions send
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // and its storage card, mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
