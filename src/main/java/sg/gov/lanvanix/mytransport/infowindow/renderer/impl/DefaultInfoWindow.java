package sg.gov.lanvanix.mytransport.infowindow.renderer.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;

/**
 * The plain info window: a title, a snippet and an optional icon.
 */
public class DefaultInfoWindow {

    private DefaultInfoWindow() {
    }

    /**
     * A null or empty title or snippet hides that line; -1 as drawableResId hides the icon.
     */
    public static View buildView(Context context, String title, String snippet, int drawableResId) {
        View view = LayoutInflater.from(context).inflate(R.layout.infowindow_default, null);
        TextView titleUi = (TextView) view.findViewById(R.id.balloon_item_title);
        TextView snippetUi = (TextView) view.findViewById(R.id.balloon_item_snippet);
        ImageView imageUi = (ImageView) view.findViewById(R.id.balloon_item_image);

        if (TextUtils.isEmpty(title)) {
            titleUi.setVisibility(View.GONE);
        } else {
            titleUi.setText(title);
        }
        if (TextUtils.isEmpty(snippet)) {
            snippetUi.setVisibility(View.GONE);
        } else {
            snippetUi.setText(snippet);
        }
        if (drawableResId != -1) {
            imageUi.setImageResource(drawableResId);
        } else {
            imageUi.setVisibility(View.GONE);
        }
        return view;
    }
}
