// Stand-in for GestureImageView (com.polites.android.GestureImageView) with the URL-loading members this app calls (not served).
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a default image while it loads a picture from a URL on a background
 * thread, then shows the picture. When a newer URL has been set meanwhile, or loading fails,
 * the finished load is ignored (the default image stays).
 */
public class GestureImageView extends ImageView {

    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int defaultImageResource;
    private String url;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setDefaultImageResource(int resId) {
        defaultImageResource = resId;
        if (url == null) {
            setImageResource(resId);
        }
    }

    public void setUrl(final String newUrl) {
        url = newUrl;
        if (defaultImageResource != 0) {
            setImageResource(defaultImageResource);
        }
        if (newUrl == null) {
            return;
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(newUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && newUrl.equals(url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "GestureImageView loader");
        loader.setDaemon(true);
        loader.start();
    }

    private static Bitmap download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
