/*
 * Keeps decoded bitmaps in one process-wide, in-memory LRU cache keyed by string. It is created
 * lazily on first getInstance. Its budget is one eighth of the maximum heap, counted in bytes.
 */
package cn.com.fensanix.vxia.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * 图片缓存
 */
public class ImageCache {
    private static ImageCache imageCache;
    private LruCache<String, Bitmap> cache = null;

    private ImageCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // With a 256 MB heap limit, the cache budget is 32 MB, or 33554432 bytes.
        int cacheSize = (int) (maxMemory / 8L);
        // sizeOf reports bytes, matching the byte budget. Once the total exceeds the budget, the
        // least recently used bitmaps are evicted.
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                //在每次存入缓存的时候调用
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * 获取instance 单例
     *
     * @return 返回结果
     */
    public static synchronized ImageCache getInstance() {
        // The method is synchronized, so concurrent first calls still create only one cache.
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /**
     * 取对象
     *
     * @param key key
     * @return 返回结果
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * 放入对象
     *
     * @param key    key
     * @param bitmap b
     * @return 返回结果
     */
    public Bitmap put(String key, Bitmap bitmap) {
        // This returns the bitmap that was stored under the key before, or null if there was none.
        // The androidx LruCache throws a NullPointerException for a null key or a null bitmap.
        return cache.put(key, bitmap);
    }
}
