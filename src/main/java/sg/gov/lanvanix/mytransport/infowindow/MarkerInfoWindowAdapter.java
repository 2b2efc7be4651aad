package sg.gov.lanvanix.mytransport.infowindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.infowindow.renderer.InfoWindowRenderer;
import sg.gov.lanvanix.mytransport.infowindow.renderer.impl.DefaultInfoWindow;
import sg.gov.lanvanix.mytransport.infowindow.renderer.impl.WeatherInfoWindow;
import sg.gov.lanvanix.mytransport.map.TrafficMapFragment;
import sg.gov.lanvanix.mytransport.ui.WeatherActivity;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.webservice.FloodCamera;

/**
 * Picks the info window of a marker by the item stored for it. On the weather map the items are
 * WeatherActivity's marker items: zones and places get the weather window, flood cameras their
 * picture. Elsewhere they are TrafficMapFragment's marker data, rendered by the renderer added
 * for the item's class, or by the default window.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /** The marker whose window the user opened last; null once it is closed. */
    private static Marker selectedMarker;

    private final Context context;
    private final boolean weather;
    private final Map<Class<?>, InfoWindowRenderer> renderers = new HashMap<Class<?>, InfoWindowRenderer>();
    private final InfoWindowRenderer weatherRenderer = new WeatherInfoWindow();

    public MarkerInfoWindowAdapter(Context context, GoogleMap map, boolean weather) {
        this.context = context;
        this.weather = weather;
    }

    public void addRenderer(Class<?> itemClass, InfoWindowRenderer renderer) {
        renderers.put(itemClass, renderer);
    }

    public static void setSelectedMarker(Marker marker) {
        selectedMarker = marker;
    }

    /**
     * Renders the window again, for a renderer whose content finished loading; only while that
     * marker is still the selected one.
     */
    public static void showSelectedInfoWindow(Marker marker) {
        if (marker != null && marker == selectedMarker) {
            marker.showInfoWindow();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (weather) {
            Object item = WeatherActivity.getMarkerItems().get(marker.getId());
            if (item instanceof FloodCamera) {
                return floodCameraView((FloodCamera) item);
            }
            return weatherRenderer.render(context, marker);
        }
        Object item = TrafficMapFragment.getMarkerData().get(marker.getId());
        InfoWindowRenderer renderer = item == null ? null : renderers.get(item.getClass());
        if (renderer != null) {
            return renderer.render(context, marker);
        }
        return DefaultInfoWindow.buildView(context, marker.getTitle(), marker.getSnippet(), -1);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private View floodCameraView(FloodCamera camera) {
        View view = LayoutInflater.from(context).inflate(R.layout.infowindow_load_image, null);
        TextView title = (TextView) view.findViewById(R.id.balloon_item_title);
        view.findViewById(R.id.balloon_item_snippet).setVisibility(View.GONE);
        mtcAsyncImageView image = (mtcAsyncImageView) view.findViewById(R.id.balloon_item_image);
        title.setText(camera.getName());
        if (TextUtils.isEmpty(camera.getImageUrl())) {
            image.setVisibility(View.GONE);
        } else {
            image.setIsTrafficCam(true);
            image.setDefaultImageResource(R.drawable.loading);
            image.setUrl(camera.getImageUrl());
        }
        return view;
    }
}
