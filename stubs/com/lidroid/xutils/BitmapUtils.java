/*
 * Replacement for xUtils 2's com.lidroid.xutils.BitmapUtils (the library is served by no package
 * registry): shows an image from a URL in an ImageView, downloading and decoding it off the main
 * thread over HttpURLConnection.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * No memory or disk cache here, so every display call downloads again, unlike xUtils, which caches
 * loaded bitmaps.
 */
public class BitmapUtils {

    private static final int TIMEOUT = 15000;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The URL each view was last asked to show, so a late download does not overwrite a newer one
     * in a recycled row.
     */
    private static final Map<ImageView, String> REQUESTED =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Handler mainHandler;

    public BitmapUtils(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Sets the image on the main thread once loaded; the view is left as it is when the URL is
     * empty or the image cannot be loaded.
     */
    public void display(final ImageView imageView, final String url) {
        REQUESTED.put(imageView, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(REQUESTED.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
