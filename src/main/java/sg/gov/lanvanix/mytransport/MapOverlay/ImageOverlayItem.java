/*
 * Marker item that carries an optional image URL and a drawable resource id alongside its point,
 * title and snippet; the balloon shows the URL image first, otherwise the resource when it is
 * positive.
 */
package sg.gov.lanvanix.mytransport.MapOverlay;

import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class ImageOverlayItem extends OverlayItem{

	protected String	url;
	protected int		defaultImageResource;

	
	protected static ImageView defaultImageView = null;

	public ImageOverlayItem(GeoPoint point, String title, String snippet)
	{
		super(point, title, snippet);
	}
	
	public static void setDefaultImageView(ImageView imageView)
	{
		defaultImageView = imageView;
		
	}

	public String getUrl() {
		return url;
	}

	public int getDefaultImageResource() {
		return defaultImageResource;
	}

}
