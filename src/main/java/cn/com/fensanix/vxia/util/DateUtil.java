/*
 * Converts between Date, Calendar, epoch milliseconds and the app's day and time strings, and
 * computes day boundaries, week offsets and the days left until a yearly date. Formatting funnels
 * into formatToString(Date, String), and parsing goes through the two private parse methods, which
 * turn failure into null. Public wrappers then map null to "", 0, null or a ParseException. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads. Week arithmetic
 * uses ISO numbering through isoDayOfWeek, and getOffDaysFromNow uses LunarCalendar for lunar
 * dates and daysFrom for the day count.
 */
package cn.com.fensanix.vxia.util;

import net.fortuna.ical4j.model.WeekDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;

/**
 * <p>日期工具类</p>
 * Dates travel through the app as epoch milliseconds ("utc ms") or as local strings: a day is
 * "yyyy-MM-dd" (zero-padded, so it compares as text) and a time is "yyyy-MM-dd HH:mm".
 * The week-start setting "weekstart_choose" is 1 for Monday and 7 for Sunday.
 */
public class DateUtil {

    private static final String YMD = "yyyy-MM-dd";
    private static final String YMDHM = "yyyy-MM-dd HH:mm";

    // ---------- formatting ----------

    public static String formatToString(Date date, String format) {
        // A null date gives "" rather than an exception; an invalid pattern still throws from
        // SimpleDateFormat.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd" 的字符串转成另一种格式，无法解析时返回 ""
     */
    public static String formatToString(String time, String format) {
        Date date = parse(time);
        return date == null ? "" : formatToString(date, format);
    }

    /** month 从 1 开始 */
    public static String formatToString(int year, int month, int day, String format) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight. The month is shifted to
        // Calendar's zero-based months, and lenient rollover turns month 2, day 30 into a day in
        // March.
        cal.clear();
        cal.set(year, month - 1, day);
        return formatToString(cal.getTime(), format);
    }

    /** yyyy-MM-dd */
    public static String formatToYYMMDD(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the + 1.
        return formatToYYMMDD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** yyyy-MM-dd，month 从 1 开始 */
    public static String formatToYYMMDD(int year, int month, int day) {
        return formatToYYMMDD(year, month, day, "-");
    }

    /** 以 separator 连接的 年月日，月和日补足两位 */
    public static String formatToYYMMDD(int year, int month, int day, String separator) {
        // The zero padding turns month 3 and day 7 into "03" and "07", so equal-length strings
        // sort in date order.
        return String.format("%04d%s%02d%s%02d", year, separator, month, separator, day);
    }

    /** yyyy-MM-dd，month 从 1 开始 */
    public static String getDayStrbyYMD(int year, int month, int day) {
        return formatToYYMMDD(year, month, day);
    }

    public static String getStrFromUtcMs(long utcMs, String format) {
        return formatToString(new Date(utcMs), format);
    }

    public static String longToString(long time, String format) {
        return formatToString(new Date(time), format);
    }

    public static String longToString(String time, String format) {
        // The text is read as epoch milliseconds through StringUtil.parseLong, and whatever that
        // returns is formatted.
        return longToString(StringUtil.parseLong(time), format);
    }

    /** 毫秒字符串转 yyyy-MM-dd */
    public static String longToString(String time) {
        return longToString(time, YMD);
    }

    /** 按日历的时间格式化，格式中可带中文文字，如 "每周，E H:mm" */
    public static String getNewString(Calendar calendar, String format) {
        return formatToString(calendar.getTime(), format);
    }

    /** 今天 yyyy-MM-dd */
    public static String getTodayDate() {
        return formatToString(new Date(), YMD);
    }

    /** 拍照文件名 */
    public static String getPhotoFileName() {
        // The quoted 'IMG' is literal text in the pattern; names made within the same second are
        // identical.
        return formatToString(new Date(), "'IMG'_yyyyMMdd_HHmmss") + ".jpg";
    }

    /**
     * 消息、评论的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String getTimestampString(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Anything at or after today's local midnight, including future times, counts as today.
        // Midnight then moves back one day for the "yesterday" test. Only older dates reach the
        // year check, which compares them with the current year.
        Calendar today = getCalendarStartForADay(Calendar.getInstance());
        if (!cal.before(today)) {
            return formatToString(date, "HH:mm");
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (!cal.before(today)) {
            return formatToString(date, "昨天 HH:mm");
        }
        if (isSameYear(date.getTime(), System.currentTimeMillis())) {
            return formatToString(date, "MM-dd HH:mm");
        }
        return formatToString(date, YMDHM);
    }

    // ---------- parsing ----------

    private static Date parse(String time) {
        if (StringUtil.isNull(time)) {
            return null;
        }
        try {
            // The longer pattern is tried first. parse(String) stops after the part it matches, so
            // "yyyy-MM-dd" alone would accept a date-time and drop its time; for the same reason
            // trailing seconds are ignored here.
            return new SimpleDateFormat(YMDHM).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(YMD).parse(time);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    private static Date parse(String time, String format) {
        // Unlike parse(String), an empty text is not pre-checked; it simply fails to parse and
        // gives null.
        if (time == null || format == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm"（也接受带秒的）或 "yyyy-MM-dd"，都无法解析时抛出 ParseException */
    public static Date parseStringToDate(String time) throws ParseException {
        Date date = parse(time);
        if (date == null) {
            // The error offset is always reported as 0, wherever parsing actually failed.
            throw new ParseException("Unparseable date: " + time, 0);
        }
        return date;
    }

    /** 按格式解析成毫秒，无法解析时返回 0 */
    public static long StringToLong(String time, String format) {
        Date date = parse(time, format);
        // 0 doubles as the failure value, so a text that parses exactly to the epoch looks the
        // same as a failure.
        return date == null ? 0 : date.getTime();
    }

    /** yyyy-MM-dd 解析成毫秒，无法解析时返回 0 */
    public static long StringToLong(String time) {
        return StringToLong(time, YMD);
    }

    /** 按格式解析成毫秒，无法解析时返回 0 */
    public static long getUtcMs(String time, String format) {
        return StringToLong(time, format);
    }

    /** 按格式解析，无法解析时返回 null */
    public static Calendar StringToDate(String time, String format) {
        Date date = parse(time, format);
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /** yyyy-MM-dd，无法解析时返回 null */
    public static Calendar StringToDate(String time) {
        return StringToDate(time, YMD);
    }

    /** yyyy-MM-dd，无法解析时返回 null */
    public static Calendar StringToCalendar(String time) {
        return StringToDate(time, YMD);
    }

    // ---------- time zones ----------

    /** 毫秒时间在 tzid 时区（null 为本地时区）的日历 */
    public static Calendar getCalFromUtcMsTzid(long utcMs, String tzid) {
        // TimeZone.getTimeZone gives GMT for an unknown id, so a misspelled tzid yields GMT rather
        // than local time; the same holds for the formatting overload below.
        Calendar cal = tzid == null ? Calendar.getInstance()
                : Calendar.getInstance(TimeZone.getTimeZone(tzid));
        cal.setTimeInMillis(utcMs);
        return cal;
    }

    /** 毫秒时间在 tzid 时区（null 为本地时区）按格式输出 */
    public static String getCalFromUtcMsTzid(long utcMs, String tzid, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        if (tzid != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(tzid));
        }
        return sdf.format(new Date(utcMs));
    }

    // ---------- days and weeks ----------

    /** 1 为周一 … 7 为周日 */
    private static int isoDayOfWeek(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives Monday 1
        // through Saturday 6 and Sunday 0, and Sunday is then mapped to 7.
        int d = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    /**
     * 从该日往前退到本周第一天的天数，weekStart 1 为周一、7 为周日
     */
    public static int getPreviousOffDayByFirstDay(Calendar calendar, int weekStart) {
        // Adding 7 before % 7 keeps the result in 0..6. Example: a Wednesday (3) with weekStart 7
        // gives (3 - 7 + 7) % 7 = 3 days back to Sunday; with weekStart 1 it gives 2 days back to
        // Monday.
        return (isoDayOfWeek(calendar) - weekStart + 7) % 7;
    }

    /**
     * 从该日往后到本周最后一天的天数，weekStart 1 为周一、7 为周日
     */
    public static int getNextOffDayByLastDay(Calendar calendar, int weekStart) {
        // A week spans 7 days, so the days back and the days ahead always add up to 6. A Wednesday
        // with weekStart 1 has 4 days ahead to Sunday.
        return 6 - getPreviousOffDayByFirstDay(calendar, weekStart);
    }

    /** Calendar.SUNDAY … Calendar.SATURDAY 转 iCalendar 的星期 */
    public static WeekDay calendarDayToDay(int calendarDay) {
        return WeekDay.getDay(calendarDay);
    }

    public static boolean isSameYear(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /** 该日 00:00:00.000（新对象） */
    public static Calendar getCalendarStartForADay(Calendar calendar) {
        // Works on a clone, so the caller's Calendar is untouched and its time zone carries over.
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** 该日 23:59:59.999（新对象） */
    public static Calendar getCalendarEndForADay(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal;
    }

    private static Date dayStart(int addDays) {
        Calendar cal = getCalendarStartForADay(Calendar.getInstance());
        // add moves by calendar days, so the result stays at local midnight across daylight-saving
        // changes.
        cal.add(Calendar.DAY_OF_MONTH, addDays);
        return cal.getTime();
    }

    /** 今天 0 点 */
    public static Date getTimesmorning() {
        return dayStart(0);
    }

    /** 明天 0 点 */
    public static Date getTimetomorrow() {
        return dayStart(1);
    }

    /** 后天 0 点 */
    public static Date getTimehou() {
        return dayStart(2);
    }

    /** 本周一 0 点 */
    public static Date getTimesWeekmorning() {
        // The Monday start is fixed here and does not read weekstart_choose. On a Sunday the
        // offset is 6, which gives the Monday six days earlier.
        return dayStart(-getPreviousOffDayByFirstDay(Calendar.getInstance(), 1));
    }

    /** 下周一 0 点 */
    public static Date getTimesWeeknext() {
        // This is 7 minus the days since Monday, so on a Monday it is 7 and gives the following
        // Monday, never today.
        return dayStart(7 - getPreviousOffDayByFirstDay(Calendar.getInstance(), 1));
    }

    /** 本月最后一天 23:59:59 */
    public static Date getTimesMonthnight() {
        Calendar cal = getCalendarEndForADay(Calendar.getInstance());
        cal.set(Calendar.MILLISECOND, 0);
        // Starts from today's end of day with the milliseconds dropped, then jumps to the month's
        // last day, whose number getActualMaximum gives (28 to 31).
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * 纪念日（每年的 month 月 day 日，month 从 1 开始；islunar 为 1 时是农历月日）距今天的天数，
     * 今天为 0；今年已过则算到明年
     */
    public static int getOffDaysFromNow(int month, int day, int islunar, int leapMonth) {
        Calendar today = getCalendarStartForADay(Calendar.getInstance());
        int year = today.get(Calendar.YEAR);
        if (islunar == 1) {
            // Today is converted to a lunar date to get the lunar year, because one lunar year
            // straddles two solar years. If the conversion fails, the solar year is used instead.
            int[] lunarToday = LunarCalendar.INSTANCE.getLunarDateBySolarDate(year,
                    today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            int lunarYear = lunarToday != null ? lunarToday[0] : year;
            // The lunar year of today first, then the next one, then the one after, in case the
            // entry's lunar day falls outside one lunar year (a leap month).
            for (int y = lunarYear; y <= lunarYear + 2; y++) {
                int[] solar = LunarCalendar.INSTANCE.getSolarDateByLunarDate(y, month, day, leapMonth);
                if (solar == null) {
                    continue;
                }
                // solar[1] is used as a 1-based month here, since daysFrom subtracts 1. The first
                // candidate that is today or later wins.
                int off = daysFrom(today, solar[0], solar[1], solar[2]);
                if (off >= 0) {
                    return off;
                }
            }
            // Reached when no candidate converts or every candidate lies in the past; the result
            // is then the same as for a date that falls today.
            return 0;
        }
        int off = daysFrom(today, year, month, day);
        if (off < 0) {
            // A date earlier this year is counted to next year instead. Month 2, day 29 with a
            // non-leap next year rolls to March 1 through Calendar leniency.
            off = daysFrom(today, year + 1, month, day);
        }
        return off;
    }

    private static int daysFrom(Calendar from, int year, int month, int day) {
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(year, month - 1, day);
        Calendar f = Calendar.getInstance();
        f.clear();
        // f rebuilds the date of from with its time fields cleared, so the hour of from is
        // ignored. A one-day gap with a 23-hour day gives 0.958, which rounds to 1.
        f.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        // Both at local midnight; rounding absorbs a daylight-saving hour.
        return (int) Math.round((to.getTimeInMillis() - f.getTimeInMillis()) / 86400000.0);
    }
}
