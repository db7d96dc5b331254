// Stand-in for the app's modified Volley ImageLoader: memory cache, then the file hooks, then HTTP; answers on the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.Map;

public class ImageLoader {
    private final ImageCache cache;

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        private Bitmap bitmap;
        private volatile boolean canceled;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Only drops the answer and the fetch still runs, unlike Volley, which cancels the request
         * once no container waits on it.
         */
        public void cancelRequest() {
            canceled = true;
        }
    }

    /**
     * This stub ignores the queue and fetches on ImageFetch.POOL, unlike Volley, whose loader
     * sends image requests through it.
     */
    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.cache = imageCache;
    }

    /** The stand-in keeps no cache of its own (the ImageCache belongs to the caller), so there is nothing to clear. */
    public void clearCache() {
    }

    public ImageContainer get(final String url, final Map<String, String> headers, final ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        final ImageContainer container = new ImageContainer(cached);
        if (cached != null) {
            listener.onResponse(container, true);
            return container;
        }
        // Each miss fetches alone, unlike Volley, which shares one request per cache key.
        ImageFetch.POOL.execute(() -> {
            Bitmap b = null;
            Exception error = null;
            try {
                if (isImageFileExist(url)) {
                    b = getImageFromFile(url, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
                }
                if (b == null) {
                    b = ImageFetch.load(null, Uri.parse(url), headers);
                    saveImageToFile(url, b);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap bitmap = b;
            final VolleyError volleyError = new VolleyError(error);
            ImageFetch.onMain(() -> {
                if (container.canceled) {
                    return;
                }
                if (bitmap == null) {
                    listener.onErrorResponse(volleyError);
                    return;
                }
                cache.putBitmap(url, bitmap);
                container.bitmap = bitmap;
                listener.onResponse(container, false);
            });
        });
        return container;
    }

    protected boolean isImageFileExist(String requestUrl) {
        return false;
    }

    protected Bitmap getImageFromFile(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return null;
    }

    protected void saveImageToFile(String url, Bitmap bitmap) {
    }
}
