/*
 * Renders a traffic camera marker's info window with a title, a snippet and the camera image. The
 * first render for a marker hands the camera's image URL to an async image view, together with a
 * listener. When the image arrives, the listener stores the bitmap and the marker id in static
 * fields and shows the window again. The second render then builds the view from the cached bitmap
 * instead of the URL. Only one camera image is cached at a time.
 */
package sg.gov.lanvanix.mytransport.infowindow.renderer.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ncs.onemobi.listview.widget.AsyncImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.TrafficMapFragment;
import sg.gov.lanvanix.mytransport.infowindow.MarkerInfoWindowAdapter;
import sg.gov.lanvanix.mytransport.infowindow.renderer.InfoWindowRenderer;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;

public class TrafficCameraInfoWindow implements InfoWindowRenderer {

	/**
	 * Id of the marker whose image is in cachedBitmap; compared case-insensitively in render.
	 */
	private static String trafficCamMarkerId = null;
	private static Bitmap cachedBitmap = null;
	
	/**
	 * Set by render before buildView runs; buildView reads its id for the listener, and the
	 * listener re-shows it.
	 */
	private Marker marker;
	
	/**
	 * The image source is chosen in this order: a given bitmap, then a non-empty URL, and
	 * otherwise the image view is hidden.
	 */
	private View buildView(Context context, String title, String snippet, String imageUrl, Bitmap imageBmp) {
	
		View view = LayoutInflater.from(context).inflate(R.layout.infowindow_load_image, null);

		final TextView titleUi = ((TextView)view.findViewById(R.id.balloon_item_title));
		final TextView snippetUi = ((TextView)view.findViewById(R.id.balloon_item_snippet));
		final mtcAsyncImageView asyncImageView = ((mtcAsyncImageView)view.findViewById(R.id.balloon_item_image));
		asyncImageView.setIsTrafficCam(true);
		
        // An empty or null title hides the TextView rather than leaving a blank line; the snippet
        // below follows the same rule.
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

        if (imageBmp != null) {
			asyncImageView.setVisibility(View.VISIBLE);
        	asyncImageView.setDefaultImageBitmap(imageBmp);
        }
        else if (!TextUtils.isEmpty(imageUrl)) {
			asyncImageView.setVisibility(View.VISIBLE);
			asyncImageView.setDefaultImageResource(R.drawable.loading);
			asyncImageView.setUrl(imageUrl);
			// The listener captures the marker id at build time, so the cache entry names the
			// marker that asked for the image.
			asyncImageView.setOnImageViewLoadListener(new MarkerImageListener(marker.getId()));
		}
		else {
			asyncImageView.setVisibility(View.GONE);
		}
        
        return view;
	}

	/**
	 * Bridges image-load callbacks back to the static cache.
	 */
	class MarkerImageListener implements sg.gov.lanvanix.mytransport.util.ImageLoadListener {
		
		private String imageMarkerId;
		
		public MarkerImageListener(String imageMarkerId) {
			this.imageMarkerId = imageMarkerId;
		}

		@Override
		public void onLoadStart(AsyncImageView view) {
		}
		
		@Override
		public void onLoadComplete(AsyncImageView view, Bitmap bitmap) {
			// cache image
			trafficCamMarkerId = imageMarkerId;
			// Replaces any previously cached camera image.
			cachedBitmap = bitmap;

			// force borrow the info window adapter
			MarkerInfoWindowAdapter.showSelectedInfoWindow(marker);
		}

		/**
		 * Nothing is cached on failure, so the next render of this marker starts the URL load
		 * again.
		 */
		@Override
		public void onLoadFailed(AsyncImageView view, Throwable th) {
			// could not load image, just sit idle waiting for user to close iw
		}

	}
	
	@Override
	public View render(Context context, Marker marker) {

		this.marker = marker;
		
		// Looked up from the map fragment's shared marker data; it is dereferenced only on the URL
		// path below.
		TrafficCamera trafficCamera = (TrafficCamera) TrafficMapFragment.getMarkerData().get(marker.getId());
    	
		if (marker.getId().equalsIgnoreCase(trafficCamMarkerId))  // there own cache
			// load from cache
			return buildView(context, marker.getTitle(), marker.getSnippet(), null, cachedBitmap);
		else 
			// load from url directly
			return buildView(context, marker.getTitle(), marker.getSnippet(), trafficCamera.getImageUrl(), null);
	}
}
