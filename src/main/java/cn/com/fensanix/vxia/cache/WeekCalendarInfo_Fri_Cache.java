/*
 * Builds and caches seven-day lists of ScheduleInfoBean for a week view, keyed by a page position
 * where 2000 is the current week. createWeekCalendarInfo works out the days of one week and
 * attaches holiday data from HolidayCache and date data from DateCache. Callers store results with
 * addCalendarDateInfo and read them with getCalendarDateInfo or getAll. clearMap drops the
 * SparseArray, and each accessor rebuilds it lazily through initSparseArray, so the cache can be
 * reused after clearing.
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

public enum WeekCalendarInfo_Fri_Cache {
    INSTANCE;

    SparseArray<List<ScheduleInfoBean>> calendarDateInfoSparseArray = new SparseArray();

    private void initSparseArray() {
        if (this.calendarDateInfoSparseArray == null) {
            this.calendarDateInfoSparseArray = new SparseArray();
        }
    }

    /**
     * Synchronized because SparseArray is not thread-safe; storing at an existing position
     * replaces that week's list.
     */
    public synchronized void addCalendarDateInfo(int pos, List<ScheduleInfoBean> newCalendarDateInfo) {
        initSparseArray();
        this.calendarDateInfoSparseArray.put(pos, newCalendarDateInfo);
    }

    /**
     * Nulls the field after clearing; the next accessor call creates a fresh, empty array through
     * initSparseArray.
     */
    public void clearMap() {
        if (calendarDateInfoSparseArray != null) {
            calendarDateInfoSparseArray.clear();
            calendarDateInfoSparseArray = null;
        }
    }

    public List<ScheduleInfoBean> createWeekCalendarInfo(int pos) {
        List<ScheduleInfoBean> cdInfoList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // 计算偏移天数
        int weekstart_choose = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
        // off_day comes from DateUtil using today and the preferred first weekday (default 1);
        // stepping back by it puts the calendar on the first day of the current week.
        int off_day = DateUtil.getPreviousOffDayByFirstDay(calendar, weekstart_choose);

        calendar.add(Calendar.DATE, -off_day);
        // Shifts by whole weeks from position 2000; for example, pos 2003 moves 21 days ahead and
        // pos 1999 moves 7 days back.
        calendar.add(Calendar.DATE, (pos - 2000) * 7);

        // The date map is fetched once, for the month of the week's first day; any day without an
        // entry in it gets a null DateBean and no week fields.
        HashMap<String, DateBean> dateBeanHashMap = DateCache.INSTANCE.getDateListByMonth(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

        for (int i = 0; i < 7; i++) {
            ScheduleInfoBean calendarDateInfo = new ScheduleInfoBean();
            calendarDateInfo.setContain(true);
            // Zero-padded month and day give the key used for both the holiday lookup and the date
            // map.
            String day = String.format("%d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            HolidayBean holidayBean = HolidayCache.INSTANCE.getHolidayBeanByDay(day);

            // A day with no holiday gets type 0 and an empty label.
            if (holidayBean == null) {
                calendarDateInfo.setHolidayType(0);
                calendarDateInfo.setHolidayString("");
            } else {
                calendarDateInfo.setHolidayType(holidayBean.getType());
                calendarDateInfo.setHolidayString(holidayBean.getDesc());
            }
            calendarDateInfo.setDateBean(dateBeanHashMap.get(day));

            if (calendarDateInfo.getDateBean() != null) {
                int week = CalendarUtils.getWeekdayIndex(calendarDateInfo.getDateBean().getSunYear(),
                        calendarDateInfo.getDateBean().getSunMonth(), calendarDateInfo.getDateBean().getSunDay());
                calendarDateInfo.setWeek(week);
                calendarDateInfo.setWeekCHName(CalendarUtils.weekdayNameOf(week));
            }
            cdInfoList.add(calendarDateInfo);

            // Calendar carries the step over month and year ends.
            calendar.add(Calendar.DATE, 1);
        }

        return cdInfoList;
    }

    /**
     * Returns the live array, which is recreated empty if it was cleared.
     */
    public SparseArray<List<ScheduleInfoBean>> getAll() {
        initSparseArray();
        return this.calendarDateInfoSparseArray;
    }

    public List<ScheduleInfoBean> getCalendarDateInfo(int pos) {
        initSparseArray();
        return this.calendarDateInfoSparseArray.get(pos);
    }

}
