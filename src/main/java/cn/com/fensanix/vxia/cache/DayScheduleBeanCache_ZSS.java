/*
 * Keeps schedule info beans in one process-wide concurrent map keyed by string, created on first
 * use and also exposed directly through getArrayMap. put skips null beans and keys StringUtil
 * rejects, and get turns any exception, such as the one ConcurrentHashMap throws for a null key,
 * into null.
 */
package cn.com.fensanix.vxia.cache;

import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public enum DayScheduleBeanCache_ZSS {
    // 定义一个枚举的元素，它就代表了DayScheduleBeanCache的一个实例。
    INSTANCE;
    private ConcurrentHashMap<String, ScheduleInfoBean> arrayMap;


    public ConcurrentHashMap<String, ScheduleInfoBean> getArrayMap() {
        if (arrayMap == null) {
            arrayMap = new ConcurrentHashMap<>();

        }
        return arrayMap;
    }

    public void clear() {
        getArrayMap().clear();
    }

    public ScheduleInfoBean get(String key) {
        try {
            return getArrayMap().get(key);
        } catch (Exception e) {
            return null;
        }

    }

    public synchronized void put(String key, ScheduleInfoBean infoBean) {
        if (StringUtil.isNotNull(key) && infoBean != null) {
            getArrayMap().put(key, infoBean);
        }
    }
}
