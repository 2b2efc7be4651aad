// Stand-in for the maker library's action bar handle (com.ncs.onemobi.actionbar.app.ActionBar).
// It hands each call on to the platform action bar of its activity, looked up at call time.
package com.ncs.onemobi.actionbar.app;

import android.app.Activity;

public class ActionBar {

    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar platformBar = activity.getActionBar();
        if (platformBar != null) {
            platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
