/*
 * A process-wide key-value cache held by the single enum constant and backed by an LruCache that
 * is created on first use; put ignores empty keys and null values, and clear evicts every entry.
 */
package cn.com.melvalor.baselib.cache;

import androidx.collection.LruCache;

import cn.com.melvalor.baselib.utils.StringUtils;

public enum MyPreferenceCache {
    INSTANCE;

    private LruCache lruCache;

    private LruCache getLruCache() {
        if (lruCache == null) {
            //4M的缓存
            lruCache = new LruCache(4*1024*1024);
        }
        return lruCache;
    }

    public void clear(){
        getLruCache().evictAll();
    }

    public Object get(String key){
        return getLruCache().get(key);
    }

    public void put(String key,Object value){
        if(StringUtils.isNotEmpty(key) && value !=null){
            getLruCache().put(key, value);
        }
    }
}
