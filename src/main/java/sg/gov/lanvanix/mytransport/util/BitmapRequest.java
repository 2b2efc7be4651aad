/*
 * Runs one image load through a BitmapLoader shared by all requests, passes start, success and
 * error on to a RequestListener, and keeps the Future so the load can be cancelled. A result is
 * passed on only while the request is not cancelled. The Future is then cleared so start can run
 * again.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Future;

public class BitmapRequest {

	private static BitmapLoader loader;

	private Future<?> future;
	private RequestListener listener;
	private String url;
	private BitmapFactory.Options options;

	public BitmapRequest(final String url, final RequestListener listener,
			final BitmapFactory.Options options) {
		this.url = url;
		this.listener = listener;
		this.options = options;
	}

	/**
	 * Has effect only while future is set, meaning after start() and before a result arrives. Passing
	 * false does not interrupt a decode already running. Its result is then suppressed by the
	 * isCancelled checks.
	 */
	public void cancel() {

		if (this.future != null && !this.isCancelled()) {
			this.future.cancel(false);

			if (this.listener != null) {
				this.listener.onCancel(this);
			}
		}
	}

	public void start(final Context context,boolean ignoreCache) {
		if (this.future == null) {
			// The shared loader is built only once, so the flag given to the first start decides,
			// for all later requests, which cache receives results.
			if (BitmapRequest.loader == null) {
				BitmapRequest.loader = new BitmapLoader(context,ignoreCache);
			}
			this.future = BitmapRequest.loader.loadBitmap(this.url,
					new RequestCallback(), this.options,ignoreCache);
		}
	}

	public final boolean isCancelled() {
		return this.future.isCancelled();
	}

	private class RequestCallback implements BitmapLoader.Callback {

		public void onError(BitmapLoader sender, Throwable ex) {
			if (listener != null && !isCancelled()) {
				listener.onError(BitmapRequest.this, ex);
			}

			// Clearing the Future lets a later start issue a new load; until a result arrives, a
			// repeated start does nothing.
			future = null;
		}

		public void onStart(BitmapLoader sender) {
			if (listener != null) {
				listener.onStart(BitmapRequest.this);
			}
		}

		public void onSuccess(BitmapLoader sender, Bitmap result) {
			if (listener != null && !isCancelled()) {
				listener.onSuccess(BitmapRequest.this, result);
			}

			future = null;
		}
	}

	public static interface RequestListener {

		void onError(BitmapRequest request, Throwable ex);

		void onCancel(BitmapRequest request);

		void onStart(BitmapRequest request);

		void onSuccess(BitmapRequest request, Bitmap result);
	}
}
