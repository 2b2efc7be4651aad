// Stand-in for Google Play services: com.google.android.gms.gcm.GoogleCloudMessaging (not served).
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * One instance per process. The app only obtains it; no messaging call is made on it.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
