package sg.gov.lanvanix.mytransport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.view.MenuInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity shadow inflates menus over the activity itself; the platform's getMenuInflater, which runs
 * instead (named in robolectric.properties), inflates them with the action bar's themed context, so a search view in
 * the dark action bar of a light theme reads light.
 */
@Implements(Activity.class)
public class PlatformActivity extends ShadowActivity {

    @Implementation
    @Override
    protected MenuInflater getMenuInflater() {
        return reflector(Platform.class, realActivity).getMenuInflater();
    }

    @ForType(Activity.class)
    interface Platform {
        @Direct
        MenuInflater getMenuInflater();
    }
}
