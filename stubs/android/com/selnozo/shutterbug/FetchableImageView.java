/*
 * Stand-in for the maker's image library (com.selnozo.shutterbug), which can't be had here.
 * It fetches each image with HttpURLConnection off the main thread, so it follows the
 * http.proxyHost setting, and shows it on the main thread; a null or failing URL leaves the
 * placeholder.
 */
package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FetchableImageView extends ImageView {
    private static final ExecutorService sFetcher = Executors.newFixedThreadPool(2);
    private String mUrl;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setImage(url, 0);
    }

    public void setImage(final String url, int placeholderId) {
        mUrl = url;
        if (placeholderId != 0) {
            setImageResource(placeholderId);
        } else {
            setImageDrawable(null);
        }
        if (url == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sFetcher.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled row may show another image by now.
                            if (url.equals(mUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("FetchableImageView", "No image at " + url + ": " + e);
            return null;
        }
    }
}
