/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the string Volley passes in,
 * with one shared instance that evicts the least recently used entries.
 */
package com.valvozo.wentianji.cache.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存：an LRU cache holding at most maxSize bytes of bitmaps.
 */
public class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static MemoryCache mInstance;

    private MemoryCache(int maxSize) {
        super(maxSize);
    }

    /**
     * maxSize takes effect only on the first call; later calls return the existing cache whatever
     * size they pass.
     */
    public static synchronized MemoryCache getInstance(int maxSize) {
        if (mInstance == null) {
            mInstance = new MemoryCache(maxSize);
        }
        return mInstance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weighs a bitmap by its pixel bytes, e.g. 100 rows of 400 bytes count 40000 toward
        // maxSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
