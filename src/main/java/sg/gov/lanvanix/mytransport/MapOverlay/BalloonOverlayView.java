package sg.gov.lanvanix.mytransport.MapOverlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * Balloon shown over a map overlay item. Subclasses fill it in populateBalloon. It is made with
 * no arguments, so it runs on the application context.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

    public BalloonOverlayView() {
        super(applicationContext());
    }

    /** Shows the item's title and snippet in the parent, each only when it is not empty. */
    protected void populateBalloon(Item item, ViewGroup parent) {
        parent.removeAllViews();
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            parent.addView(title);
        }
        if (!TextUtils.isEmpty(item.getSnippet())) {
            TextView snippet = new TextView(getContext());
            snippet.setText(item.getSnippet());
            parent.addView(snippet);
        }
    }

    /** The running application, from the platform's ActivityThread (read by reflection). */
    private static Context applicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("no application is running");
            }
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("application context not reachable", e);
        }
    }
}
