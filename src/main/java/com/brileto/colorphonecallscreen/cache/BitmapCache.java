package com.brileto.colorphonecallscreen.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide holder of one LruCache of bitmaps keyed by URL.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private LruCache<String, Bitmap> cache;
    /**
     * maxMemory() is in bytes, so this is the heap limit in KiB, e.g. 256 MiB gives 262144.
     */
    private final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * One eighth of that, e.g. 32768. sizeOf counts each bitmap in KiB, so this caps the bytes
     * the cached bitmaps take.
     */
    private final int cacheSize = maxSize / 8;

    private BitmapCache() {
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        // Created on the first call.
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
