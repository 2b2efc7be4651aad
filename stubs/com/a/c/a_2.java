// Stands for a view helper under the short name the app calls it by (map/TrafficCameraListFragment).
// Hands on to the framework View.setAlpha.
package com.a.c;

import android.view.View;

public class a_2 {

    /** setAlpha */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
