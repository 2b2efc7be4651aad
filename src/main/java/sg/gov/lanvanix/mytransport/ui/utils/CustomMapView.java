/*
 * Subclasses the Maps MapView without adding behaviour, handing each of its three construction
 * forms (attributes, API key, attributes with default style) straight to MapView.
 */
package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

public class CustomMapView extends MapView {
	public CustomMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    public CustomMapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
