package cn.ZENTEVIA.calendar.bizs.calendars;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 农历: converts between solar (Gregorian) and lunar dates and names lunar months and days in
 * Chinese. The lunar months, their lengths and the leap months come from the Android framework's
 * ChineseCalendar (astronomical new moons and solar terms at Beijing time). Lunar years are
 * numbered like the solar year in which they begin, months 1..12, with leap 1 for a leap month.
 * Conversions run at noon UTC on both sides, so the device time zone does not shift the day.
 */
public enum LunarCalendar {
    INSTANCE;

    /** The Chinese calendar's extended year 4661 began in solar 2024. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private final ChineseCalendar chinese = new ChineseCalendar(TimeZone.getTimeZone("UTC"));
    private final GregorianCalendar solar = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));

    /**
     * 公历转农历
     *
     * @return {lunar year, lunar month (1..12), lunar day, 1 if in a leap month else 0}
     */
    public synchronized int[] getLunarDateBySolarDate(int year, int month, int day) {
        solar.clear();
        solar.set(year, month - 1, day, 12, 0, 0);
        chinese.setTimeInMillis(solar.getTimeInMillis());
        return new int[]{chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
                chinese.get(ChineseCalendar.MONTH) + 1,
                chinese.get(ChineseCalendar.DAY_OF_MONTH),
                chinese.get(ChineseCalendar.IS_LEAP_MONTH)};
    }

    /**
     * 农历转公历. A leap month the year does not have gives the ordinary month, and a day past the
     * month's end (30 in a 29-day month) gives its last day.
     *
     * @param leapMonth 1 for the leap month of that number
     * @return {year, month (1..12), day}
     */
    public synchronized int[] getSolarDateByLunarDate(int year, int month, int day, int leapMonth) {
        if (leapMonth == 1 && !setLunar(year, month, 1, 1)) {
            leapMonth = 0;
        }
        setLunar(year, month, 1, leapMonth);
        int max = chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
        setLunar(year, month, Math.max(1, Math.min(day, max)), leapMonth);
        solar.setTimeInMillis(chinese.getTimeInMillis());
        return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Sets the lunar date; false when the calendar lands on another month (no such leap month).
     */
    private boolean setLunar(int year, int month, int day, int leapMonth) {
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, month - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, leapMonth);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, day);
        chinese.set(ChineseCalendar.HOUR_OF_DAY, 12);
        chinese.getTimeInMillis();
        return chinese.get(ChineseCalendar.MONTH) == month - 1
                && chinese.get(ChineseCalendar.IS_LEAP_MONTH) == leapMonth;
    }

    /**
     * 公历日期("yyyy-MM-dd")的农历描述, e.g. "2024-03-07" gives "甲辰年正月廿七".
     */
    public String getLunarDescBySolarDate(String solarDate) {
        int[] d = parseDate(solarDate);
        if (d == null) {
            return "";
        }
        int[] lunar = getLunarDateBySolarDate(d[0], d[1], d[2]);
        return getLunarDesc(lunar[0], lunar[1], lunar[2], lunar[3]);
    }

    /**
     * 公历日期("yyyy-MM-dd")的农历月日, e.g. "2024-03-07" gives "正月廿七".
     */
    public String getShortLunarDescBySolarDate(String solarDate) {
        int[] d = parseDate(solarDate);
        if (d == null) {
            return "";
        }
        int[] lunar = getLunarDateBySolarDate(d[0], d[1], d[2]);
        return getLunarMonthNumberToString(lunar[1], lunar[3]) + "月" + getLunarNumberToString(lunar[2]);
    }

    /**
     * 农历日期(year-month-day in lunar numbers)的描述, e.g. "2023-02-01" with leap 1 gives
     * "癸卯年闰二月初一".
     */
    public String getLunarDescByLunarDate(String lunarDate, int leapMonth) {
        int[] d = parseDate(lunarDate);
        if (d == null) {
            return "";
        }
        return getLunarDesc(d[0], d[1], d[2], leapMonth);
    }

    private String getLunarDesc(int lunarYear, int lunarMonth, int lunarDay, int leapMonth) {
        int cycle = ((lunarYear - 4) % 60 + 60) % 60;
        return GAN[cycle % 10] + ZHI[cycle % 12] + "年" + getLunarMonthNumberToString(lunarMonth, leapMonth) + "月"
                + getLunarNumberToString(lunarDay);
    }

    /**
     * The year, month and day numbers of a date written with any separators, or null.
     */
    private static int[] parseDate(String date) {
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("\\D+");
        if (parts.length < 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 农历月名, without "月": 1 gives "正", 11 "冬", 12 "腊"; leap 1 puts "闰" before it.
     */
    public static String getLunarMonthNumberToString(int month, int leapMonth) {
        if (month < 1 || month > 12) {
            return "";
        }
        return (leapMonth == 1 ? "闰" : "") + MONTH_NAMES[month - 1];
    }

    /**
     * 农历日名: 1 gives "初一", 10 "初十", 20 "二十", 21 "廿一", 30 "三十".
     */
    public static String getLunarNumberToString(int day) {
        if (day < 1 || day > 30) {
            return "";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[(day - 1) / 10] + DIGITS[(day - 1) % 10];
    }
}
