/*
 * Holds day beans in a process-wide LRU cache keyed by string and created on first use. Because
 * sizeOf is not overridden, the 4*1024*1024 limit counts entries, not bytes. put ignores a null
 * bean or a key StringUtil rejects.
 */
package cn.com.fensanix.vxia.cache;

import androidx.collection.LruCache;

import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.util.StringUtil;

public enum DateBeanCache_ZSS {
    // 定义一个枚举的元素，它就代表了DateBeanCache的一个实例。
    INSTANCE;
    private LruCache<String, DateBean> lruCache;


    private LruCache<String, DateBean> getLruCache() {
        if (lruCache == null) {
            lruCache = new LruCache<String, DateBean>(1024 * 1024 * 4);
        }
        return lruCache;
    }

    public void clear() {
        getLruCache().evictAll();
    }

    public DateBean get(String key) {
        return (DateBean) getLruCache().get(key);
    }

    public void put(String key, DateBean dateBean) {
        if (StringUtil.isNotNull(key)&&dateBean!=null) {
            getLruCache().put(key, dateBean);
        }
    }
}
