/*
 * Builds a weather marker's info window from a static layout. The title and snippet are shown only
 * when they are non-empty, and an optional drawable appears with a top margin. render always
 * passes -1, so markers drawn through it get text only. buildWeatherView is public and static for
 * callers that supply an icon.
 */
package sg.gov.lanvanix.mytransport.infowindow.renderer.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.infowindow.renderer.InfoWindowRenderer;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;

public class WeatherInfoWindow implements InfoWindowRenderer {

	public static View buildWeatherView(Context context, String title, String snippet, int drawableResId) {
	
		View view = LayoutInflater.from(context).inflate(R.layout.infowindow_weather_static, null);

		final TextView titleUi = ((TextView)view.findViewById(R.id.balloon_item_title));
		final TextView snippetUi = ((TextView)view.findViewById(R.id.balloon_item_snippet));
		final mtcAsyncImageView staticImageView = ((mtcAsyncImageView)view.findViewById(R.id.balloon_item_image));
		staticImageView.setIsTrafficCam(true);
        
        if (TextUtils.isEmpty(title)) {
            titleUi.setVisibility(View.GONE);
        } else {
            titleUi.setVisibility(View.VISIBLE);
            titleUi.setText(title);
        }
        
        if (TextUtils.isEmpty(snippet)) {
        	snippetUi.setVisibility(View.GONE);
        } else {
        	snippetUi.setVisibility(View.VISIBLE);
        	snippetUi.setText(snippet);
        }
        
        // -1 means no image; any other value is used as a drawable resource id.
        if (drawableResId != -1) {
        	staticImageView.setDefaultImageResource(drawableResId);
        	// Wrap-content sizing lets the drawable keep its own dimensions instead of the
        	// layout's fixed size.
        	staticImageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        	staticImageView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The params are copied into margin params so that a top margin can be set, then
			// wrapped back as RelativeLayout params.
			ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(staticImageView.getLayoutParams());
			final float scale = context.getResources().getDisplayMetrics().density;
			// Converts 10 dp to pixels, rounded to the nearest pixel: density 2.0 gives 20.5,
			// truncated to 20; density 1.5 gives 15.5, truncated to 15.
			mlp.setMargins(0, (int) (10 * scale + 0.5f), 0, 0);
			staticImageView.setLayoutParams(new RelativeLayout.LayoutParams( mlp ));
			staticImageView.setVisibility(View.VISIBLE);
		}
		else {
			staticImageView.setVisibility(View.GONE);
		}
        
        return view;
	}
	
	@Override
	public View render(Context context, Marker marker) {
		return buildWeatherView(context, marker.getTitle(), marker.getSnippet(), -1);
	}
}
