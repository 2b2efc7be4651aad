/*
 * Decodes images off the main thread, from bundled assets or over HTTP, and reports back through a
 * Callback. loadBitmap submits a DecodeTask to a shared cached thread pool. The task posts START
 * and then SUCCESS or FAILURE to a ResultHandler, which stores each successful bitmap by URL in
 * one of two static caches before calling the callback. The caches, pool, default decode options
 * and asset manager are static and shared by every loader.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import sg.gov.lanvanix.mytransport.bean.MTCImageCache;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;

public class BitmapLoader {

	private static MTCImageCache imageCache;
	private static MTCTrafficImageCache trafficImageCache;
	private static ExecutorService executor;
	/**
	 * Default options used whenever a request passes null: images are treated as 160 dpi and
	 * scaled to the screen density, so on a 320 dpi screen a 100x100 image decodes to 200x200.
	 */
	private static BitmapFactory.Options decodeOptions;
	private static AssetManager assets;
	private static final String TAG = BitmapLoader.class.getSimpleName();
	
	/**
	 * Per instance, so each loader's successes go into the cache chosen when it was built.
	 */
	private boolean useTraffic;

	public BitmapLoader(Context context,boolean isTraffic) {
		useTraffic = isTraffic;
		// Only the cache this loader writes to is created here, and each static field is filled
		// once, by the first loader that needs it.
		if (!useTraffic) {
			if (imageCache == null) {
				imageCache = MTCImageCache.getMTCImageCache(context);
			}
		} else {
			if (trafficImageCache == null) {
				trafficImageCache = MTCTrafficImageCache.getMTCImageCache(context);
			}
		}
		
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inDither = true;
			decodeOptions.inScaled = true;
			decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			decodeOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		}
		
		assets = context.getAssets();
	}

	/**
	 * @param url Can be a file:///android_asset/ path or an http:// address
	 */
	public Future<?> loadBitmap(final String url,
			final Callback response,
			final BitmapFactory.Options options,boolean ignoreCache) {
		
		// The DecodeTask, and with it its ResultHandler, is built here on the caller's thread, so
		// callbacks run on that thread's Looper, and a thread without a Looper cannot call this.
		return executor.submit(new DecodeTask(url, response, options,ignoreCache));
	}

	private class DecodeTask implements Runnable {

		private ResultHandler handler;
		private String url;
		private BitmapFactory.Options options;
		private HttpURLConnection connection;

		public DecodeTask(final String url, final Callback response,
				final BitmapFactory.Options options, boolean ignoreCache) {
			this.url = url;
			this.handler = new ResultHandler(url, response);
			this.options = options;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			Exception ex = null;

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			// START is posted before any I/O, so onStart is delivered before the result, even for
			// an empty URL.
			handler.sendMessage(Message.obtain(handler, Handlers.START));
			InputStream in = null;
			
			try {
				if (TextUtils.isEmpty(url)) {
					throw new Exception("The given URL cannot be null or empty");
				}
				
				if (url.startsWith("file:///android_asset/")) {
					in = assets.open(url.replaceFirst("file:///android_asset/", ""));
				}
				else {
					final URL link = new URL(url);
					this.connection = (HttpURLConnection) link.openConnection();
					in = new BufferedInputStream(this.connection.getInputStream());
				}

				// decodeStream returns null rather than throwing for data it cannot decode, which
				// is why a null bitmap with no exception is handled below.
				bitmap = BitmapFactory.decodeStream(in, null, (options == null) ? decodeOptions : options);
			} catch (Exception e) {
				ex = e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Throwable e) {
				}
				try {
					if (this.connection != null) {
						this.connection.disconnect();
					}
				} catch (Throwable e) {
				}
			}
			
			Message message = null;
			
			if (bitmap == null) {
				message = Message.obtain(handler, Handlers.FAILURE, (ex != null ) ? ex : new Exception("Skia image decoding failed"));
			}
			else {
				message = Message.obtain(handler, Handlers.SUCCESS, bitmap);
			}

			handler.sendMessage(message);
		}
	}

	private class ResultHandler extends Handler {

		private String url;
		private BitmapLoader.Callback callback;

		private ResultHandler(final String url, final BitmapLoader.Callback callback) {
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			case Handlers.START:
				if (this.callback != null) {
					this.callback.onStart(BitmapLoader.this);
				}
				break;

			case Handlers.FAILURE:
				if (this.callback != null) {
					this.callback.onError(BitmapLoader.this, (Throwable) message.obj);
				}
				break;

			case Handlers.SUCCESS:
				Bitmap bitmap = (Bitmap) message.obj;
				
				// The cache is written before onSuccess, so a callback that reads the cache for
				// this URL already finds the new bitmap.
				if (!useTraffic) {
					imageCache.put(url, bitmap);
				} else {
					trafficImageCache.put(url, bitmap);
				}
				
				if (this.callback != null) {
					this.callback.onSuccess(BitmapLoader.this, bitmap);
				}
				break;
			
			default:
				super.handleMessage(message);
				break;
			}
		}
	}

	private static class Handlers {
		static final int FAILURE = 257;
		static final int SUCCESS = 258;
		static final int START = 256;
	}

	public static interface Callback {
		void onError(BitmapLoader sender, Throwable ex);
		void onStart(BitmapLoader sender);
		void onSuccess(BitmapLoader sender, Bitmap result);
	}
}
