/*
 * Builds and caches month-view grids of day beans: each grid maps a "year-MM-dd" key to a bean
 * with solar and lunar fields and is stored in dateMap under a "year-MM" key. getDateListByMonth
 * builds a month only on first request, and the String overload parses "year-month" and delegates
 * to it. createDateBean builds a single fuller bean that also carries holiday data from
 * HolidayCache and the weekday, which grid beans lack. clearMap drops every grid, and the map is
 * recreated on the next month lookup.
 */
package cn.com.fensanix.vxia.cache;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 单例使用 枚举，便不会有 创建单例类的那么麻烦
 */
public enum DateCache {
    INSTANCE;
    private HashMap<String, HashMap<String, DateBean>> dateMap = new HashMap<>();

    /**
     * 根据年月创建dateList
     *
     * @param year
     * @param month
     * @return
     */
    private HashMap<String, DateBean> createDateBeanListByMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0, 0);

        // Number of days from the grid's first cell back to the 1st, given the week-start
        // preference (default 1).
        final int firstOffDay = DateUtil.getPreviousOffDayByFirstDay(calendar, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
        // 回退到月视图第一格的日期
        calendar.add(Calendar.DATE, -firstOffDay);

        // nowTime walks the grid from its first cell while calendar goes on to find where the grid
        // ends.
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeInMillis(calendar.getTimeInMillis());

        calendar.add(Calendar.DATE, firstOffDay);//把时间加回来
        calendar.add(Calendar.MONTH, 1);//一个月
        // Adding one month to the 1st and taking off a day lands on the month's last day, whatever
        // its length.
        calendar.add(Calendar.DATE, -1); //减去一天的时间
        int nextOffDay = DateUtil.getNextOffDayByLastDay(calendar, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
        // 月视图最后一格的下一天，作为结束标记
        calendar.add(Calendar.DATE, nextOffDay + 1);
        // Key of the first day after the grid; the loop stops when nowTime reaches it, so the map
        // holds only the whole weeks around the month.
        String oneDay = String.format("%d-%02d-%02d",//字符串拼接 %d 是整形 ，%02d 是两位，不够前面补0
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
        calendar.add(Calendar.DATE, -1); //减去一天的时间

        HashMap<String, DateBean> dateList = new HashMap<>();
        // Caps the walk at six weeks of seven days even if the end key is never met.
        int week_num = 42;//42天表示6行
        for (int i = 0; i < week_num; i++) {
            String dateKey = String.format("%d-%02d-%02d",
                    nowTime.get(Calendar.YEAR),
                    nowTime.get(Calendar.MONTH) + 1,
                    nowTime.get(Calendar.DATE));
            if (dateKey.equals(oneDay)) {//此时刚好到达
                break;
            }
            DateBean dateBean = new DateBean();
            dateBean.setSunDate(dateKey);
            dateBean.setSunDay(nowTime.get(Calendar.DATE));
            dateBean.setSunMonth(nowTime.get(Calendar.MONTH) + 1);
            dateBean.setSunYear(nowTime.get(Calendar.YEAR));
            dateBean.setSunDateLong(nowTime.getTimeInMillis());
            // The lunar array is read as year, month, day and leap flag; a null result leaves the
            // lunar fields unset, and a shorter array throws into the catch, which reports the
            // error and keeps the fields already set.
            int oneDate[] = LunarCalendar.INSTANCE.getLunarDateBySolarDate(dateBean.getSunYear(), dateBean.getSunMonth(), dateBean.getSunDay());
            if (oneDate != null) {
                try {
                    dateBean.setLunarYear(oneDate[0]);
                    dateBean.setLunarMonth(oneDate[1]);
                    dateBean.setLunarDay(oneDate[2]);
                    dateBean.setLeap_month(oneDate[3]);
                    dateBean.setLunarDate(String.format("%d-%02d-%02d", oneDate[0], oneDate[1], oneDate[2]));
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }

            dateList.put(dateKey, dateBean);
            nowTime.add(Calendar.DATE, +1); //加一天的时间
        }
        return dateList;
    }

    private void createMap() {
        if (dateMap == null) {
            dateMap = new HashMap<>();
        }
    }

    public void clearMap() {
        if (dateMap != null) {
            dateMap.clear();
            dateMap = null;
        }
    }

    /**
     * 根据Calendar创建单天的DateBean，含农历、节假日和星期
     */
    public DateBean createDateBean(Calendar calendar) {
        // Year Y, month 3, day 7 gives "Y-03-07", which is also the key HolidayCache is queried
        // with.
        String dateKey = String.format("%d-%02d-%02d",//字符串拼接 %d 是整形 ，%02d 是两位，不够前面补0
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
        DateBean dateBean = new DateBean();
        dateBean.setSunDate(dateKey);
        dateBean.setSunDay(calendar.get(Calendar.DATE));
        dateBean.setSunMonth(calendar.get(Calendar.MONTH) + 1);
        dateBean.setSunYear(calendar.get(Calendar.YEAR));
        dateBean.setSunDateLong(calendar.getTimeInMillis());
        int oneDate[] = LunarCalendar.INSTANCE.getLunarDateBySolarDate(dateBean.getSunYear(), dateBean.getSunMonth(), dateBean.getSunDay());
        if (oneDate != null) {
            try {
                dateBean.setLunarYear(oneDate[0]);
                dateBean.setLunarMonth(oneDate[1]);
                dateBean.setLunarDay(oneDate[2]);
                dateBean.setLunarDate(String.format("%d-%02d-%02d", oneDate[0], oneDate[1], oneDate[2]));
                dateBean.setLeap_month(oneDate[3]);
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        HolidayBean holidayBean = HolidayCache.INSTANCE.getHolidayBeanByDay(dateKey);
        // No holiday entry gives type 0 and an empty description, so the bean's holiday string is
        // never null.
        if (holidayBean == null) {
            dateBean.setHolidayType(0);
            dateBean.setHolidayString("");
        } else {
            dateBean.setHolidayType(holidayBean.getType());
            dateBean.setHolidayString(holidayBean.getDesc());
        }

        int weekIndex = CalendarUtils.getWeekdayIndex(dateBean.getSunYear(), dateBean.getSunMonth(), dateBean.getSunDay());
        dateBean.setWeek(weekIndex);
        String weekCHName = CalendarUtils.weekdayNameOf(weekIndex);
        dateBean.setWeekCHName(weekCHName);
        return dateBean;
    }

    /**
     * Returns the live map, which is null after clearMap until the next getDateListByMonth call.
     */
    public HashMap<String, HashMap<String, DateBean>> getAllDate() {
        return dateMap;
    }

    public HashMap<String, DateBean> getDateListByMonth(int year, int month) {
        createMap();
        // Month 3 becomes "Y-03", so the String overload's "Y-3" reaches the same entry.
        String key = String.format("%d-%02d", year, month);
        HashMap<String, DateBean> dateBeans = dateMap.get(key);
        if (dateBeans == null) {
            dateBeans = createDateBeanListByMonth(year, month);
            dateMap.put(key, dateBeans);
        }
        return dateBeans;
    }

    public HashMap<String, DateBean> getDateListByMonth(String month) {
        // Null or empty input gives null, and so does a missing part or a non-number, after the
        // error is reported.
        if (StringUtil.isNull(month)) {
            return null;
        }
        try {
            String[] dates = month.split("-");
            int year = Integer.parseInt(dates[0]);
            int mMonth = Integer.parseInt(dates[1]);
            return getDateListByMonth(year, mMonth);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return null;

    }
}
