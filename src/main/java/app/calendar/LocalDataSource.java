package app.calendar;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.AnndaysCache;
import cn.com.fensanix.vxia.cache.HolidayCache;
import cn.com.fensanix.vxia.cache.MyPreference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model.DayRemark;

/**
 * The calendar data kept on this device: lunar day names, statutory rest and working days
 * (HolidayCache), anniversaries (AnndaysCache), schedule remarks (ScheduleCache) and the day
 * selected in the app (SELECT_TIME).
 */
public class LocalDataSource extends CalendarBase {

    /**
     * 农历网格, laid out like buildMonthGrid: the lunar day name, the month name plus "月" on the
     * first day of a lunar month, or a traditional festival's name followed by "F".
     */
    @Override
    public String[][] getMonthGrid(int year, int month) {
        String[][] dates = buildMonthGrid(year, month, false);
        String[][] out = new String[dates.length][7];
        for (int i = 0; i < dates.length; i++) {
            for (int j = 0; j < 7; j++) {
                out[i][j] = "";
                if (dates[i][j] == null || dates[i][j].isEmpty()) {
                    continue;
                }
                String[] parts = dates[i][j].split("-");
                int y = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                int d = Integer.parseInt(parts[2]);
                int[] lunar = LunarCalendar.INSTANCE.getLunarDateBySolarDate(y, m, d);
                String festival = getFestival(y, m, d, lunar);
                if (festival != null) {
                    out[i][j] = festival + "F";
                } else if (lunar[2] == 1) {
                    out[i][j] = LunarCalendar.getLunarMonthNumberToString(lunar[1], lunar[3]) + "月";
                } else {
                    out[i][j] = LunarCalendar.getLunarNumberToString(lunar[2]);
                }
            }
        }
        return out;
    }

    /**
     * 农历节日 of a solar date, or null.
     */
    private String getFestival(int year, int month, int day, int[] lunar) {
        if (lunar[3] == 1) {
            return null;
        }
        int lm = lunar[1];
        int ld = lunar[2];
        if (lm == 1 && ld == 1) return "春节";
        if (lm == 1 && ld == 15) return "元宵";
        if (lm == 5 && ld == 5) return "端午";
        if (lm == 7 && ld == 7) return "七夕";
        if (lm == 8 && ld == 15) return "中秋";
        if (lm == 9 && ld == 9) return "重阳";
        if (lm == 12 && ld == 8) return "腊八";
        if (lm == 12) {
            // 除夕: the last day of the twelfth month, the day before the next 春节.
            java.util.Calendar next = java.util.Calendar.getInstance();
            next.clear();
            next.set(year, month - 1, day);
            next.add(java.util.Calendar.DATE, 1);
            int[] n = LunarCalendar.INSTANCE.getLunarDateBySolarDate(next.get(java.util.Calendar.YEAR),
                    next.get(java.util.Calendar.MONTH) + 1, next.get(java.util.Calendar.DAY_OF_MONTH));
            if (n[1] == 1 && n[2] == 1 && n[3] == 0) return "除夕";
        }
        return null;
    }

    /**
     * 纪念日 of the month, as "month-day-念".
     */
    @Override
    public Set<String> getHolidayDates(int year, int month) {
        Set<String> set = new HashSet<>();
        List<SchNewBean> anndays = AnndaysCache.INSTANCE.getAnndayBeansCache(year);
        if (anndays != null) {
            for (SchNewBean bean : anndays) {
                if (bean != null && bean.getMonth() == month) {
                    set.add(month + "-" + bean.getDay() + "-念");
                }
            }
        }
        return set;
    }

    /**
     * 法定节假日 of the month: "year-month-day-休" for rest days (types 1 and 2) and
     * "year-month-day-班" for working days (type 3).
     */
    @Override
    public Set<String> getRestDates(int year, int month) {
        Set<String> set = new HashSet<>();
        for (int day = 1; day <= 31; day++) {
            int type = HolidayCache.INSTANCE.getHolidayType(String.format("%d-%02d-%02d", year, month, day));
            if (type == 1 || type == 2) {
                set.add(year + "-" + month + "-" + day + "-休");
            } else if (type == 3) {
                set.add(year + "-" + month + "-" + day + "-班");
            }
        }
        return set;
    }

    /**
     * 日程备注 of the month from ScheduleCache; filterHoliday takes the extra (holiday) remarks.
     */
    @Override
    public Set<DayRemark> getEvents(int year, int month, boolean filterHoliday) {
        List<DayRemark> list = filterHoliday ? ScheduleCache.getInstance().getExtraItems(year, month)
                : ScheduleCache.getInstance().getItems(year, month);
        return new HashSet<>(list);
    }

    /**
     * 是否是当前选中的日期 (SELECT_TIME, yyyy-MM-dd).
     */
    public boolean isMarkedDay(int year, int month, int day) {
        String selected = MyPreference.getInstance().getStringValue("SELECT_TIME");
        return String.format("%d-%02d-%02d", year, month, day).equals(selected);
    }
}
