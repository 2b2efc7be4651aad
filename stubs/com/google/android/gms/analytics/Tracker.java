// Stand-in for Google Play services analytics: com.google.android.gms.analytics.Tracker (not served).
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Keeps the screen name; hits are accepted and dropped.
 */
public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // No analytics back end: the hit is dropped.
    }
}
