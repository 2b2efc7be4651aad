package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sg.gov.lanvanix.mytransport.bean.MTCImageCache;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;

/**
 * Image view that keeps what it downloads in the app's image caches: traffic camera pictures in
 * MTCTrafficImageCache, all others in MTCImageCache. A cached picture is shown without a new
 * download. While paused, only cached pictures are shown; a picture not in the cache counts as a
 * failed load.
 */
public class mtcAsyncImageView extends AsyncImageView {

	private volatile boolean isTrafficCam;
	private volatile boolean paused;
	private volatile BitmapFactory.Options options;

	public mtcAsyncImageView(Context context) {
		super(context);
	}

	public mtcAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsTrafficCam(boolean isTrafficCam) {
		this.isTrafficCam = isTrafficCam;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Decode options for later downloads; null decodes with the platform defaults.
	 */
	public void setOptions(BitmapFactory.Options options) {
		this.options = options;
	}

	/**
	 * Shows the given picture at once, with no download.
	 */
	public void setDefaultImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	private Bitmap getCached(String url) {
		if (isTrafficCam) {
			return MTCTrafficImageCache.getMTCImageCache(getContext()).get(url);
		}
		return MTCImageCache.getMTCImageCache(getContext()).get(url);
	}

	private void putCached(String url, Bitmap bitmap) {
		if (isTrafficCam) {
			MTCTrafficImageCache.getMTCImageCache(getContext()).put(url, bitmap);
		} else {
			MTCImageCache.getMTCImageCache(getContext()).put(url, bitmap);
		}
	}

	/**
	 * Runs off the main thread.
	 */
	@Override
	protected Bitmap loadBitmapFromUrl(String url) throws IOException {
		Bitmap cached = getCached(url);
		if (cached != null && !cached.isRecycled()) {
			return cached;
		}
		if (paused) {
			throw new IOException("Paused, and not cached: " + url);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap != null) {
				putCached(url, bitmap);
			}
			return bitmap;
		} finally {
			connection.disconnect();
		}
	}
}
