/*
 * Lazily loads a day-keyed holiday map from ZhHolidayDao on first lookup and serves each day's
 * bean and type from it; clearMap drops the map so the next lookup reloads it.
 */
package cn.com.fensanix.vxia.cache;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.db.ZhHolidayDao;

import java.util.HashMap;

public enum HolidayCache {
    INSTANCE;
    private HashMap<String, HolidayBean> holidayMap = null;

    public void clearMap() {
        if (holidayMap != null) {
            holidayMap.clear();
            holidayMap=null;
        }
    }

    public HolidayBean getHolidayBeanByDay(String ymd) {
        initData();
        // Covers the case where the DAO returns no map.
        if (holidayMap == null)
            return null;
        return holidayMap.get(ymd);
    }

    /**
     * Returns 0 when the day has no holiday entry.
     */
    public int getHolidayType(String ymd) {
        initData();
        HolidayBean holidayBean = getHolidayBeanByDay(ymd);
        if (holidayBean == null)
            return 0;
        return holidayBean.getType();
    }

    public void initData(){
        if(holidayMap==null)
            holidayMap = new ZhHolidayDao(MyApp.getMyApplicationContext()).getHolidayList();
    }

}
