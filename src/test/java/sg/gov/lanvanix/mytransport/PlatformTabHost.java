package sg.gov.lanvanix.mytransport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow hangs the tab indicators on the TabHost and leaves the TabWidget
 * empty; the app reads its tabs from the TabWidget (getChildTabViewAt), so the platform's TabHost and
 * TabSpec code runs instead (named in robolectric.properties, for the tests and ./start).
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
