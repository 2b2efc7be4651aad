package sg.gov.lanvanix.mytransport;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * The phone's search manager (named in robolectric.properties): an activity's searchable configuration is read from
 * its manifest meta-data, and a startSearch (onSearchRequested) is kept for AppDriver, which shows the search dialog
 * (Robolectric's SearchManager answers null and shows none).
 */
@Implements(SearchManager.class)
public class PhoneSearchManager extends ShadowSearchManager {

    /** The last search the app asked for, until the driver's search dialog takes it: activity, query, app data. */
    static ComponentName activity;
    static String initialQuery;
    static Bundle appData;

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName component) {
        try {
            return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(),
                    RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Implementation
    protected void startSearch(String query, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData,
            boolean globalSearch, Rect sourceBounds) {
        activity = launchActivity;
        initialQuery = query;
        appData = appSearchData;
    }

    @Resetter
    public static void reset() {
        activity = null;
        initialQuery = null;
        appData = null;
    }
}
