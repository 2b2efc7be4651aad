// Stand-in for the maker library's image view (com.ncs.onemobi.listview.widget.AsyncImageView):
// an ImageView that loads its picture from a URL or a file off the main thread and shows its default
// image until the picture arrives or when loading fails.
package com.ncs.onemobi.listview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AsyncImageView extends ImageView {

    /**
     * Told about each load, on the main thread.
     */
    public interface OnImageViewLoadListener {
        void onLoadStart(AsyncImageView view);

        void onLoadComplete(AsyncImageView view, Bitmap bitmap);

        void onLoadFailed(AsyncImageView view, Throwable throwable);
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncImageView loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int defaultImageResId;
    private OnImageViewLoadListener loadListener;
    private Bitmap loadedBitmap;
    /** Counts the loads started; a finished load is shown only if no later one was started. */
    private int loadGeneration;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Sets the image shown while nothing is loaded. It is shown at once unless a loaded picture is
     * on show.
     */
    public void setDefaultImageResource(int resId) {
        defaultImageResId = resId;
        if (loadedBitmap == null) {
            showDefaultImage();
        }
    }

    /**
     * Loads the picture at the given URL. A null or empty URL only shows the default image.
     */
    public void setUrl(String url) {
        load(url, false);
    }

    /**
     * Loads the picture stored in the given file. A null or empty path only shows the default image.
     */
    public void setFileLocation(String path) {
        load(path, true);
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
    }

    private void load(final String newSource, final boolean isFile) {
        final int generation = ++loadGeneration;
        loadedBitmap = null;
        showDefaultImage();
        if (TextUtils.isEmpty(newSource)) {
            return;
        }

        if (loadListener != null) {
            loadListener.onLoadStart(this);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable failure = null;
                try {
                    bitmap = isFile ? loadBitmapFromFile(newSource) : loadBitmapFromUrl(newSource);
                    if (bitmap == null) {
                        failure = new IOException("Cannot decode image: " + newSource);
                    }
                } catch (Throwable t) {
                    failure = t;
                }
                final Bitmap result = bitmap;
                final Throwable error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(generation, result, error);
                    }
                });
            }
        });
    }

    private void onLoadFinished(int generation, Bitmap bitmap, Throwable error) {
        if (generation != loadGeneration) {
            // A newer load has replaced this one.
            return;
        }
        if (error == null) {
            loadedBitmap = bitmap;
            setImageBitmap(bitmap);
            if (loadListener != null) {
                loadListener.onLoadComplete(this, bitmap);
            }
        } else {
            showDefaultImage();
            if (loadListener != null) {
                loadListener.onLoadFailed(this, error);
            }
        }
    }

    /**
     * Runs off the main thread. Returns null when the data is not a picture.
     */
    protected Bitmap loadBitmapFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs off the main thread. Returns null when the file is missing or not a picture.
     */
    protected Bitmap loadBitmapFromFile(String path) throws IOException {
        return BitmapFactory.decodeFile(path);
    }
}
