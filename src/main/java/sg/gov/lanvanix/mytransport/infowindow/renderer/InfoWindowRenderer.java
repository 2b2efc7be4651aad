package sg.gov.lanvanix.mytransport.infowindow.renderer;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Builds the info window view of one kind of marker.
 */
public interface InfoWindowRenderer {

    View render(Context context, Marker marker);
}
