/*
 * Reports a screen view to the app-wide analytics tracker; the screen name is set on the shared
 * tracker first, so the hit sent afterwards is attributed to that screen.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import sg.gov.lanvanix.mytransport.MTMApplication;

public class AnalyticsTracker {
    public static void trackScreenView(Context context, String screenName) {
        Tracker tracker = MTMApplication.getInstance().getTracker(context, MTMApplication.TrackerId.APP_TRACKER);

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
