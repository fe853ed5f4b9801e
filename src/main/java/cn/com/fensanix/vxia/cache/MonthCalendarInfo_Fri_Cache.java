/*
 * Keeps built month grids in a SparseArray keyed by an int and builds new grids on request.
 * createMonthCalendarInfo lays out one month as leading pad days, the month's own days and
 * trailing pad days under the weekstart_choose preference. Each cell takes its DateBean from
 * DateCache and its holiday from HolidayCache, and copies the holiday and weekday data onto that
 * DateBean. The SparseArray is recreated on demand after clearMap sets it to null.
 */
package cn.com.fensanix.vxia.cache;

import android.util.SparseArray;

import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.util.DateUtil;

import app.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public enum MonthCalendarInfo_Fri_Cache {
    INSTANCE;
    /**
     * Stored lists are kept by reference; addCalendarDateInfo replaces any list already stored
     * under the same key.
     */
    SparseArray<List<ScheduleInfoBean>> calendarDateInfoSparseArray = new SparseArray<>();

    private void initSparseArray() {
        if (calendarDateInfoSparseArray == null)
            calendarDateInfoSparseArray = new SparseArray<>();
    }

    public synchronized void addCalendarDateInfo(int key, List<ScheduleInfoBean> list) {
        initSparseArray();
        calendarDateInfoSparseArray.put(key,list);
    }

    /**
     * After this, getAll and getCalendarDateInfo return a fresh empty array rather than null.
     */
    public void clearMap() {
        if (calendarDateInfoSparseArray != null) {
            calendarDateInfoSparseArray.clear();
            calendarDateInfoSparseArray = null;
        }
    }

    /**
     * Returns a new list and does not store it; callers cache it through addCalendarDateInfo.
     */
    public List<ScheduleInfoBean> createMonthCalendarInfo(int p_flagMonth) {
        // 以月为单位初始化 infoList
        List<ScheduleInfoBean> schInfoList = new ArrayList<ScheduleInfoBean>();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // p_flagMonth is a month index relative to the base value 2000 (current month)
        cal.add(Calendar.MONTH, p_flagMonth - 2000);

        // 当月第一天之前应补充的天数
        int conmonth = DateUtil.getPreviousOffDayByFirstDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1));

        // From day 1, adding a month and going back a day lands on the month's last day, which the
        // next line reads as the month length.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);

        int weeksOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // 最后一周，应补充的天数
        int onmonth = DateUtil.getNextOffDayByLastDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1));

        // The DateBeans come from one map for the target month. Pad days from the neighbouring
        // months are looked up in that same map, so their cells get no weekday data when the map
        // has no entry for them.
        HashMap<String, DateBean> dateBeanList = DateCache.INSTANCE.getDateListByMonth(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1));
        ScheduleInfoBean tempBean;
        String tempKey;
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // ------补充前几天---------
        cal.add(Calendar.DAY_OF_MONTH, -conmonth);
        // Leading pad cells are marked as not contained in the month.
        for (int i = 0; i < conmonth; i++) {
            tempBean = new ScheduleInfoBean();
            tempBean.setContain(false);
            tempKey = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DAY_OF_MONTH));
            tempBean.setDateBean(dateBeanList.get(tempKey));

            // Days without a holiday get type 0 and an empty string, so neither field is left
            // unset.
            HolidayBean holidayBean = HolidayCache.INSTANCE.getHolidayBeanByDay(tempKey);
            if(holidayBean==null){
                tempBean.setHolidayType(0);
                tempBean.setHolidayString("");
            }else{
                tempBean.setHolidayType(holidayBean.getType());
                tempBean.setHolidayString(holidayBean.getDesc());
            }

            // The holiday and the weekday, computed from the DateBean's own year, month and day,
            // are written to both the cell and its DateBean.
            if (tempBean.getDateBean() != null) {
                tempBean.getDateBean().setHolidayType(tempBean.getHolidayType());
                tempBean.getDateBean().setHolidayString(tempBean.getHolidayString());

                int week_num = CalendarUtils.getWeekdayIndex(tempBean.getDateBean().getSunYear(), tempBean.getDateBean().getSunMonth(), tempBean.getDateBean().getSunDay());
                tempBean.setWeek(week_num);
                tempBean.setWeekCHName(CalendarUtils.weekdayNameOf(week_num));

                tempBean.getDateBean().setWeekCHName(tempBean.getWeekCHName());
                tempBean.getDateBean().setWeek(tempBean.getWeek());
            }

            schInfoList.add(tempBean);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // ------补充月中间天---------
        for (int i = 0; i < weeksOfMonth; i++) {

            tempBean = new ScheduleInfoBean();
            // Only cells in this loop are marked as contained in the month.
            tempBean.setContain(true);
            tempKey = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DAY_OF_MONTH));
            tempBean.setDateBean(dateBeanList.get(tempKey));
            HolidayBean holidayBean = HolidayCache.INSTANCE.getHolidayBeanByDay(tempKey);
            if(holidayBean==null){
                tempBean.setHolidayType(0);
                tempBean.setHolidayString("");
            }else{
                tempBean.setHolidayType(holidayBean.getType());
                tempBean.setHolidayString(holidayBean.getDesc());
            }

            if (tempBean.getDateBean() != null) {
                tempBean.getDateBean().setHolidayType(tempBean.getHolidayType());
                tempBean.getDateBean().setHolidayString(tempBean.getHolidayString());

                int week_num = CalendarUtils.getWeekdayIndex(tempBean.getDateBean().getSunYear(), tempBean.getDateBean().getSunMonth(), tempBean.getDateBean().getSunDay());
                tempBean.setWeek(week_num);
                tempBean.setWeekCHName(CalendarUtils.weekdayNameOf(week_num));

                tempBean.getDateBean().setWeekCHName(tempBean.getWeekCHName());
                tempBean.getDateBean().setWeek(tempBean.getWeek());
            }

            schInfoList.add(tempBean);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // --------月末的几天--------
        for (int i = 0; i < onmonth; i++) {
            tempBean = new ScheduleInfoBean();
            // Trailing pad cells fill the last row and are not contained in the month.
            tempBean.setContain(false);
            tempKey = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DAY_OF_MONTH));
            tempBean.setDateBean(dateBeanList.get(tempKey));
            HolidayBean holidayBean = HolidayCache.INSTANCE.getHolidayBeanByDay(tempKey);
            if(holidayBean==null){
                tempBean.setHolidayType(0);
                tempBean.setHolidayString("");
            }else{
                tempBean.setHolidayType(holidayBean.getType());
                tempBean.setHolidayString(holidayBean.getDesc());
            }

            if (tempBean.getDateBean() != null) {
                tempBean.getDateBean().setHolidayType(tempBean.getHolidayType());
                tempBean.getDateBean().setHolidayString(tempBean.getHolidayString());

                int week_num = CalendarUtils.getWeekdayIndex(tempBean.getDateBean().getSunYear(), tempBean.getDateBean().getSunMonth(), tempBean.getDateBean().getSunDay());
                tempBean.setWeek(week_num);
                tempBean.setWeekCHName(CalendarUtils.weekdayNameOf(week_num));

                tempBean.getDateBean().setWeekCHName(tempBean.getWeekCHName());
                tempBean.getDateBean().setWeek(tempBean.getWeek());
            }

            schInfoList.add(tempBean);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return schInfoList;
    }

    /**
     * Returns the live array, so changes to it show up in the cache.
     */
    public SparseArray<List<ScheduleInfoBean>> getAll() {
        initSparseArray();
        return calendarDateInfoSparseArray;
    }

    public List<ScheduleInfoBean> getCalendarDateInfo(int key) {
        initSparseArray();
        return calendarDateInfoSparseArray.get(key);
    }

}
