/*
 * Static date helpers built on java.util.Calendar in the default time zone: they read today's
 * year, month and day, count days and months between timestamps, parse "year-month-day" strings
 * into day counts and weekday names, and test whether a date is today. Weekday names sit in a
 * static SparseArray keyed by getWeekdayIndex's Sunday-based 0 to 6 index, and getWeekdayName
 * looks them up through weekdayNameOf. Failed parses come back as sentinels: Integer.MIN_VALUE +
 * 1, -1 or an empty string.
 */
package app.calendar;

import android.util.SparseArray;

import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.Calendar;

public class CalendarUtils {
    /**
     * Key 0 holds Sunday and keys 1 to 6 hold Monday to Saturday, matching DAY_OF_WEEK - 1.
     */
    private static SparseArray weekdayNames = new SparseArray();

    static {
        weekdayNames.append(1, "一");
        weekdayNames.append(2, "二");
        weekdayNames.append(3, "三");
        weekdayNames.append(4, "四");
        weekdayNames.append(5, "五");
        weekdayNames.append(6, "六");
        weekdayNames.append(0, "日");
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Returned 1-based, unlike Calendar.MONTH.
     */
    public static int getMonthOfYear() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getYearOfToday() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getDayOf(Calendar calendar) {
        return calendar.get(Calendar.DATE);
    }

    /**
     * 计算两个时间之间相差的天数
     * 传入的是时间戳
     *
     * @param date        起始时间戳
     * @param anotherDate 结束时间戳
     * @return anotherDate 与 date 相差的天数
     */
    public static int daysBetween(long date, long anotherDate) {

        // Both timestamps are cut to local midnight so partial days don't count, and the rounding
        // then absorbs 23- or 25-hour days around daylight-saving changes. From 23:00 on one day
        // to 01:00 two days later gives 2; an earlier anotherDate gives a negative count.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        date = cal.getTime().getTime();
        cal = Calendar.getInstance();
        cal.setTimeInMillis(anotherDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        anotherDate = cal.getTime().getTime();

        return (int) Math.round((anotherDate - date) / (1000.0 * 3600 * 24));
    }

    public static int monthsBetween(long smonth, long emonth) {

        // Uses only the year and month fields, ignoring the day, and drops the sign. From December
        // of one year to January of the next: m = 0 - 11 = -11 and y = 1, so |12 - 11| = 1.
        Calendar scal = Calendar.getInstance();
        Calendar ecal = Calendar.getInstance();
        scal.setTimeInMillis(smonth);
        ecal.setTimeInMillis(emonth);
        int m = ecal.get(Calendar.MONTH) - scal.get(Calendar.MONTH);
        int y = ecal.get(Calendar.YEAR) - scal.get(Calendar.YEAR);
        return Math.abs(12 * y + m);
    }

    public static int getMonthOf(Calendar calendar) {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Expects "year-month-day" and returns the days from now to that date, negative once it has
     * passed. Input flagged by StringUtil.isNull, a part for which IntegerUtil.valueOf returns its
     * -1 default, or an exception such as fewer than three parts all give Integer.MIN_VALUE + 1.
     */
    public static int daysUntil(String endDate) {
        if (StringUtil.isNull(endDate)) {
            return Integer.MIN_VALUE + 1;
        }

        try {
            long mTime = System.currentTimeMillis();
            Calendar endCal = Calendar.getInstance();
            String[] endParts = endDate.split("-");
            int ey = IntegerUtil.valueOf(endParts[0], -1);
            int em = IntegerUtil.valueOf(endParts[1], -1);
            int ed = IntegerUtil.valueOf(endParts[2], -1);
            if (ey != -1 && em != -1 && ed != -1) {
                endCal.set(ey, em - 1, ed);
                return CalendarUtils.daysBetween(mTime, endCal.getTimeInMillis());
            }
        } catch (Exception e) {

        }

        return Integer.MIN_VALUE + 1;
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday, the keys of weekdayNames; an exception is
     * reported through BuglyManager and gives -1.
     */
    public static int getWeekdayIndex(int year, int month, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day);
            return calendar.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return -1;
        }
    }

    /**
     * Splits "year-month-day" and puts 周 before the weekday name; flagged, unparseable or short
     * input gives an empty string.
     */
    public static String getWeekdayName(String dateString) {
        if (StringUtil.isNull(dateString))
            return "";

        try {
            String[] parts = dateString.split("-");
            int y = IntegerUtil.valueOf(parts[0], -1);
            int m = IntegerUtil.valueOf(parts[1], -1);
            int d = IntegerUtil.valueOf(parts[2], -1);
            if (y != -1 && m != -1 && d != -1)
                return "周" + weekdayNameOf(getWeekdayIndex(y, m, d));
        } catch (Exception e) {

        }
        return "";
    }

    public static String weekdayNameOf(int index) {
        return (String) weekdayNames.get(index);
    }

    public static int getYearOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Compares against fresh readings of today's year, 1-based month and day.
     */
    public static boolean isToday(int year, int month, int day) {
        return year == getYearOfToday() && month == getMonthOfYear() && day == getDayOfMonth();
    }

    /**
     * Non-positive timestamps always count as not today.
     */
    public static boolean isTodayMillis(long specifyDate) {
        boolean isToday = false;
        if (specifyDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(specifyDate);
            isToday = CalendarUtils.isTodayCalendar(calendar);
        }
        return isToday;
    }

    /**
     * Null gives false; otherwise the year, 1-based month and day are matched against today's.
     */
    public static boolean isTodayCalendar(Calendar specifyDate) {
        if (null == specifyDate) {
            return false;
        }

        boolean isToday = false;
        if (specifyDate.get(Calendar.YEAR) == getYearOfToday() &&
                (specifyDate.get(Calendar.MONTH) + 1) == getMonthOfYear() &&
                specifyDate.get(Calendar.DATE) == getDayOfMonth()) {
            isToday = true;
        }

        return isToday;
    }

}
