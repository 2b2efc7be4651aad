// Stand-in for Google Play services analytics: com.google.android.gms.analytics.GoogleAnalytics (not served).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process. Trackers made here accept hits and send them nowhere.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The configuration resource is not read: nothing is sent, so nothing needs configuring. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
