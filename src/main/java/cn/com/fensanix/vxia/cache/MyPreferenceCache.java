/*
 * Process-wide key-value cache backed by an androidx LruCache, created on first use.
 */
package cn.com.fensanix.vxia.cache;

import androidx.collection.LruCache;

import cn.com.fensanix.vxia.util.StringUtil;

public enum MyPreferenceCache {
    INSTANCE;
    // 使用LruCache做缓存
    private LruCache<String, Object> lruCache = null;

    // 获取缓存实例
    private LruCache<String, Object> getLruCache() {
        // With the default sizeOf of 1 per entry, the limit is 4,194,304 entries.
        if (lruCache == null)
            lruCache = new LruCache<String, Object>(4 * 1024 * 1024);
        return lruCache;
    }

    public void clear() {
        getLruCache().evictAll();
    }

    public Object get(String key) {
        return getLruCache().get(key);
    }

    public void put(String key, Object value) {
        // Null values and keys that StringUtil.isNotNull rejects are ignored.
        if (StringUtil.isNotNull(key) && value != null)
            getLruCache().put(key, value);
    }

}
