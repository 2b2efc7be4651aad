// Stands for NavUtils under the short name the app calls it by; hands on to the served class.
package android.support.v4.app;

import android.app.Activity;

public class o {

    /** navigateUpFromSameTask */
    public static void a(Activity activity) {
        NavUtils.navigateUpFromSameTask(activity);
    }
}
