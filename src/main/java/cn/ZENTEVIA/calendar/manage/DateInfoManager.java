/*
 * Builds and caches month grids for a Monday-first calendar view, where each cell is a DayInfo
 * holding its solar date, lunar names, rest/work flags, an anniversary flag and a schedule marker.
 * getDateInfoBean is the entry point: buildDateInfoBean makes sure the requested month and its two
 * neighbours exist, and buildDateInfo assembles each MonthInfo from the day-number grid of
 * buildSunDaysOfMonth plus holiday, anniversary and schedule sets gathered for that month. Months
 * with plain or friend (extra-item) schedules go to separate caches, raw grids to a third, and
 * holiday data is loaded lazily into one shared map. Neighbour months can be built on background
 * threads, so the builders and isExist are synchronized on the enum instance.
 */
package cn.ZENTEVIA.calendar.manage;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.AnndaysCache;
import cn.com.fensanix.vxia.db.ZhHolidayDao;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.ScheduleCache;

import app.model.DayInfo;
import app.model.DayRemark;
import app.model.MonthInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum DateInfoManager {
    INSTANCE;

    /**
     * Cleared by the first buildDateInfoBean call, which therefore builds all three months on the
     * calling thread; every later call hands the neighbours to threads.
     */
    private boolean isFirstLoadData = true;
    /**
     * Months built from the plain schedule items, keyed by year + "-" + month as written in
     * buildDateInfo; isExist reads this map only.
     */
    private ArrayMap<String, MonthInfo> dateInfoBeansCash = new ArrayMap<>();
    /**
     * Months built from the extra schedule items; buildDateInfo writes here, but no lookup in this
     * class reads it.
     */
    private ArrayMap<String, MonthInfo> dateInfoBeansCash_friend = new ArrayMap<>();
    /**
     * Day-number grids keyed by StringUtil.formateString(year, month, "-"); entries are never
     * removed, and the stored array itself is returned, so callers share one instance per month.
     */
    private ArrayMap<String, int[][]> sunDaysInMonth = new ArrayMap<>();
    /**
     * Holiday records keyed by zero-padded "yyyy-MM-dd" strings, matching the lookup keys built in
     * buildMonthHoliday; filled from ZhHolidayDao when null or empty.
     */
    private Map<String, HolidayBean> holidayMap = new ArrayMap<>();

    /**
     * 创建月类
     *
     * @param currentYear
     * @param currentMonth
     * @return
     */
    private synchronized MonthInfo buildDateInfo(final int currentYear, final int currentMonth,boolean isSch) {
        // Synchronized, so the caller's build and the background neighbour builds do not
        // interleave writes to the caches or the shared holiday map.
        MonthInfo monthInfo = new MonthInfo();
        List<DayInfo> dayInfos = new ArrayList();
        //方式一：使用算法构建
        int[][] build = buildSunDaysOfMonth(currentYear, currentMonth);//月份数字数组
        monthInfo.setWeekCount(build.length);//每月的周数
        monthInfo.setYear(currentYear);
        monthInfo.setMonth(currentMonth);
        int year;
        int month;
        Set<String> holiday = buildMonthHoliday(currentYear, currentMonth);//月份节假日集合
        Set<String> annday = buildMonthAnnDay(currentYear, currentMonth);//月份纪念日集合
        Set<DayRemark> sch = buildMonthSchedule(currentYear, currentMonth, isSch);//日程缓存类
        // The grid holds bare day numbers, so each cell's real year and month are derived from its
        // row and value before any lookup.
        for (int x = 0; x < build.length; x++) {//每一周
            for (int y = 0; y < build[x].length; y++) {//每一天
                // In the first row a current-month day is at most 7, so any value above 10 must be
                // a trailing day of the previous month (at least 22); for March 2024 row 0 is
                // 26,27,28,29,1,2,3 and 26 maps to 2024-2.
                if (x == 0 && build[x][y] > 10) {//与前一个月匹配
                    int[] ints = getPreviousYearMonth(currentYear, currentMonth);
                    year = ints[0];
                    month = ints[1];
                } else {
                    // In the last row current-month days are at least 22, so a value below 10 is a
                    // leading day of the next month.
                    if (x == build.length - 1 && build[x][y] < 10) {

                        int[] ints = getNextYearMonth(currentYear, currentMonth);
                        year = ints[0];
                        month = ints[1];
                    } else {
                        year = currentYear;
                        month = currentMonth;
                    }
                }
                DayInfo dayInfo = new DayInfo();
                dayInfo.setYear(year);
                dayInfo.setMonth(month);
                dayInfo.setDay(build[x][y]);
                // Indexes used from the lunar result: 0 year, 1 month, 2 day, and 3 the leap flag
                // passed on when naming the month.
                int[] lunar = LunarCalendar.INSTANCE.getLunarDateBySolarDate(year, month, build[x][y]);
                dayInfo.setLunarYear(lunar[0]);
                dayInfo.setLunarMonth(lunar[1]);
                dayInfo.setLeapMonth(lunar[3]);
                //以下为农历显示
                dayInfo.setLunarYearName(lunar[0] + "");
                dayInfo.setLunarMonthName(LunarCalendar.getLunarMonthNumberToString(lunar[1], lunar[3]));
                // On lunar day 1 the cell shows the month name followed by 月 instead of a day
                // name.
                if (lunar[2] == 1) {//初一
                    dayInfo.setLunarDayName(dayInfo.getLunarMonthName() + "月");
                } else {
                    dayInfo.setLunarDayName(LunarCalendar.getLunarNumberToString(lunar[2]));
                }
                // Keys must match the unpadded form written by buildMonthHoliday, e.g. 2024-2-10-休
                // or 2024-2-18-班.
                if (holiday.contains(year + "-" + month + "-" + build[x][y] + "-休")) {
                    dayInfo.setRest(true);
                } else {
                    dayInfo.setRest(false);
                }
                if (holiday.contains(year + "-" + month + "-" + build[x][y] + "-班")) {
                    dayInfo.setWork(true);
                } else {
                    dayInfo.setWork(false);
                }
                // Anniversary keys carry no year, and the set holds only the displayed month's
                // entries, so cells spilling in from neighbouring months never match.
                if (annday.contains(month + "-" + build[x][y] + "-念")) {
                    dayInfo.setAnniversary(true);
                } else {
                    dayInfo.setAnniversary(false);
                }
                // status[0] is "1" when a DayRemark's date equals this unpadded date string, and
                // status[1] then holds that remark's type; otherwise the schedule text is empty.
                String[] status = getScheduleStatus(sch, year + "-" + month + "-" + build[x][y]);
                dayInfo.setSchedule(status[0].equalsIgnoreCase("1") ? status[1] : "");
                dayInfos.add(dayInfo);
            }
        }
        monthInfo.setDayInfos(dayInfos);
        // The cache is chosen by schedule source, so one year-month can sit in both maps with
        // different schedule markers.
        if (isSch) {
            dateInfoBeansCash_friend.put(currentYear + "-" + currentMonth, monthInfo);
        } else {
            dateInfoBeansCash.put(currentYear + "-" + currentMonth, monthInfo);
        }

        return monthInfo;
    }

    /**
     * 构建年月对应的类
     *  @param month
     * @param year
     * @param isFriend
     */
    private void buildDateInfoBean(final int year, final int month, boolean isFriend) {
        // First call: current, previous and next month are built synchronously, so all three exist
        // before this returns.
        if (isFirstLoadData) {
            isFirstLoadData = false;
            MonthInfo monthInfo = isExist(year, month);
            if (monthInfo == null) {
                buildDateInfo(year, month,isFriend);
            }

            int[] previousYearMonth = getPreviousYearMonth(year, month);
            MonthInfo monthInfoPrevios = isExist(previousYearMonth[0], previousYearMonth[1]);
            if (monthInfoPrevios == null) {
                buildDateInfo(previousYearMonth[0], previousYearMonth[1],isFriend);
            }
            int[] nextYearMonth = getNextYearMonth(year, month);
            MonthInfo monthInfoNext = isExist(nextYearMonth[0], nextYearMonth[1]);
            if (monthInfoNext == null) {
                buildDateInfo(nextYearMonth[0], nextYearMonth[1],isFriend);
            }
        } else {
            // Later calls build only the requested month on the caller's thread; the isExist
            // checks read the plain cache only, so with isFriend the months are rebuilt on each
            // call.
            MonthInfo monthInfo = isExist(year, month);
            if (monthInfo == null) {
                buildDateInfo(year, month,isFriend);//构建并缓存好
            }
            // Each neighbour gets its own short-lived thread; both block on buildDateInfo's lock,
            // so they run one after the other.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int[] previousYearMonth = getPreviousYearMonth(year, month);
                    MonthInfo monthInfoPre = isExist(previousYearMonth[0], previousYearMonth[1]);
                    if (monthInfoPre == null) {
                        buildDateInfo(previousYearMonth[0], previousYearMonth[1],isFriend);
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int[] nextYearMonth = getNextYearMonth(year, month);
                    MonthInfo monthInfoNext = isExist(nextYearMonth[0], nextYearMonth[1]);
                    if (monthInfoNext == null) {
                        buildDateInfo(nextYearMonth[0], nextYearMonth[1],isFriend);
                    }
                }
            }).start();
        }
    }

    /**
     * 构建当前月份的纪念日
     *
     * @param year
     * @param month
     * @return
     */
    private Set<String> buildMonthAnnDay(int year, int month) {
        // Anniversaries are fetched for the whole year and filtered to the requested month; a null
        // or empty list yields an empty set.
        List<SchNewBean> anndayBeansCache = AnndaysCache.INSTANCE.getAnndayBeansCache(year);
        if (anndayBeansCache != null && anndayBeansCache.size() > 0) {
            Set<String> set = new HashSet<>();
            for (SchNewBean bean : anndayBeansCache) {
                if (bean != null && month == bean.getMonth()) {
                    // The key has no year, matching the month-day lookup in buildDateInfo, e.g.
                    // 3-8-念.
                    set.add(month + "-" + bean.getDay() + "-念");
                }
            }
            return set;
        } else {
            return new HashSet<>();
        }
    }

    /**
     * 构建月份节假日
     *
     * @param year
     * @param month
     * @return
     */
    private Set<String> buildMonthHoliday(int year, int month) {
        // If the DAO returns null, holidayMap stays null and the next call tries to load it again.
        if (holidayMap == null || holidayMap.isEmpty()) {
            ZhHolidayDao holidayDao = new ZhHolidayDao(MyApp.getMyApplicationContext());
            holidayMap = holidayDao.getHolidayList();
            if (holidayMap == null) {//加载节假日
                return new HashSet<>();
            }
        }
        Set<String> set = new HashSet<>();
        int date_num = 0;
        //上月末尾的日期
        int[] previousYearMonth = getPreviousYearMonth(year, month);
        // Days 20 to 31 of the previous month cover any trailing cells in the grid's first row;
        // impossible dates such as 02-30 simply find no entry.
        for (date_num = 20; date_num < 32; date_num++) {
            // Lookup keys are zero-padded, e.g. 2024-02-26, while the entries written below are
            // unpadded, e.g. 2024-2-26-休.
            String key = previousYearMonth[0] + "-" + (previousYearMonth[1] < 10 ? ("0" + previousYearMonth[1]) : ("" + previousYearMonth[1])) + "-" + (date_num < 10 ? ("0" + date_num) : ("" + date_num));
            if (holidayMap.get(key) != null) {
                int type = holidayMap.get(key).getType();
                // Types 1 and 2 both mark a rest day and type 3 a working day; any other type adds
                // nothing.
                switch (type) {
                    case 1://公共假
                        set.add(previousYearMonth[0] + "-" + previousYearMonth[1] + "-" + date_num + "-休");
                        break;
                    case 2://休
                        set.add(previousYearMonth[0] + "-" + previousYearMonth[1] + "-" + date_num + "-休");
                        break;
                    case 3://班
                        set.add(previousYearMonth[0] + "-" + previousYearMonth[1] + "-" + date_num + "-班");
                        break;
                }
            }
        }

        //当前月份
        for (date_num = 1; date_num < 32; date_num++) {
            String key = year + "-" + (month < 10 ? ("0" + month) : ("" + month)) + "-" + (date_num < 10 ? ("0" + date_num) : ("" + date_num));
            if (holidayMap.get(key) != null) {
                int type = holidayMap.get(key).getType();
                switch (type) {
                    case 1://公共假
                        set.add(year + "-" + month + "-" + date_num + "-休");
                        break;
                    case 2://休
                        set.add(year + "-" + month + "-" + date_num + "-休");
                        break;
                    case 3://班
                        set.add(year + "-" + month + "-" + date_num + "-班");
                        break;
                }
            }
        }
        //下月开始的日期
        int[] nextYearMonth = getNextYearMonth(year, month);
        // Days 1 to 9 of the next month cover the last row's spill, which holds at most six days.
        for (date_num = 1; date_num < 10; date_num++) {
            String key = nextYearMonth[0] + "-" + (nextYearMonth[1] < 10 ? ("0" + nextYearMonth[1]) : ("" + nextYearMonth[1])) + "-" + (date_num < 10 ? ("0" + date_num) : ("" + date_num));
            if (holidayMap.get(key) != null) {
                int type = holidayMap.get(key).getType();
                switch (type) {
                    case 1://公共假
                        set.add(nextYearMonth[0] + "-" + nextYearMonth[1] + "-" + date_num + "-休");
                        break;
                    case 2://休
                        set.add(nextYearMonth[0] + "-" + nextYearMonth[1] + "-" + date_num + "-休");
                        break;
                    case 3://班
                        set.add(nextYearMonth[0] + "-" + nextYearMonth[1] + "-" + date_num + "-班");
                        break;
                }
            }
        }
        return set;
    }

    /**
     * 获取当前月份天数
     *
     * @param year
     * @param month
     * @return
     */
    private int getDaysInMonth(int year, int month) {
        // Month is 1-based here; a value outside 1 to 12 yields 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // February follows isLeapYear, e.g. 2000 gives 29 and 1900 gives 28.
            case 2:
                return isLeapYear(year) ? 29 : 28;
        }
        return 0;
    }

    /**
     * 获取当前日期日程状态信息
     *
     * @param sch
     * @param date
     * @return
     */
    private String[] getScheduleStatus(Set<DayRemark> sch, String date) {
        // The default pair {"0","B"} means no schedule; if several remarks share a date, the first
        // one found by the set's iteration wins.
        String[] status = {"0", "B"};
        if (sch == null || TextUtils.isEmpty(date)) {
            return status;
        } else {
            // Any exception while scanning, such as a remark with a null date, is swallowed and
            // the default pair is returned.
            try {
                for (DayRemark dayRemark : sch) {
                    if (dayRemark.getDate().equalsIgnoreCase(date)) {//判断日程日期相同,并获取当前日程备注
                        status[0] = "1";
                        status[1] = dayRemark.getType();
                        return status;
                    }
                }
            } catch (Exception e) {
            }
        }
        return new String[]{"0", "B"};
    }

    /**
     * 获取当前月日程信息
     *  @param currentYear
     * @param currentMonth
     * @param isFriend
     */
    public Set<DayRemark> buildMonthSchedule(int currentYear, int currentMonth, boolean isFriend) {
        Set<DayRemark> dayRemarks = new HashSet<>();
        // Exceptions from the cache are swallowed, so the result holds whatever was copied before
        // the failure, possibly nothing.
        try {
            List<DayRemark> monthRemarks;
            // Friend mode reads ScheduleCache's extra items, otherwise its regular items; either
            // list is copied into a HashSet.
            if (isFriend) {
                monthRemarks = ScheduleCache.getInstance().getExtraItems(currentYear, currentMonth);//当前月日程
            } else {
                monthRemarks = ScheduleCache.getInstance().getItems(currentYear, currentMonth);//当前月日程
            }
            if (monthRemarks != null) {
                for (int x = 0; x < monthRemarks.size(); x++) {
                    dayRemarks.add(monthRemarks.get(x));
                }
            }
        } catch (Exception e) {

        }
        return dayRemarks;
    }

    /**
     * 通过公式构建月份日历信息
     *
     * @param currentYear  当前选择年
     * @param currentMonth 当前选择月
     * @return
     */
    public synchronized int[][] buildSunDaysOfMonth(int currentYear, int currentMonth) {
        // A cached grid is returned as is, without being rebuilt.
        if (sunDaysInMonth.get(StringUtil.formateString(currentYear, currentMonth, "-")) != null) {
            return sunDaysInMonth.get(StringUtil.formateString(currentYear, currentMonth, "-"));
        } else {
            //算法一
            int dateNumberInMonth = getDaysInMonth(currentYear, currentMonth);
            Calendar cal = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1; only the weekday of day 1 is read
            // afterwards.
            cal.set(currentYear, currentMonth - 1, 1);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // After remapping Monday is 1 and Sunday 7, so dayOfWeek - 1 is the count of leading
            // previous-month cells in a Monday-first row.
            if (dayOfWeek == 1) {//weekofday 返回的是  1代表周日  2 代表周一 在这里统一： 6周六 7 周日
                dayOfWeek = 7;
            } else {
                dayOfWeek = dayOfWeek - 1;
            }
            int rows = 0;
            // Rows are ceil((leading cells + days in month) / 7); March 2024 starts on a Friday
            // (dayOfWeek 5), so (4 + 31) / 7 gives exactly 5 rows.
            if ((dayOfWeek - 1 + dateNumberInMonth) % 7 == 0) {
                rows = (dayOfWeek - 1 + dateNumberInMonth) / 7;
            } else {
                rows = (dayOfWeek - 1 + dateNumberInMonth) / 7 + 1;
            }
            int[][] sunDay = new int[rows][7];
            int rowTemp = -1;
            //上月的日期
            int[] previousYearMonth = getPreviousYearMonth(currentYear, currentMonth);
            int date_num_previous = getDaysInMonth(previousYearMonth[0], previousYearMonth[1]);
            for (int x = 0; x < (dayOfWeek - 1); x++) {
                // Counts back so the cell just before day 1 holds the previous month's last day;
                // with February 2024 (29 days) and dayOfWeek 5, x = 0..3 gives 26, 27, 28, 29.
                sunDay[0][x] = date_num_previous - dayOfWeek + x + 2;
            }
            for (int x = (dayOfWeek - 1); x < 7 && x >= 0; x++) {//填充第一周中本月的日期

                if (x == (dayOfWeek - 1)) {
                    sunDay[0][x] = 1;
                } else {
                    sunDay[0][x] = sunDay[0][x - 1] + 1;
                }

            }
            //填充其余各周，记下本月最后一天所在的列
            whiltTag:
            for (int x = 1; x < rows; x++) {
                for (int y = 0; y < 7; y++) {
                    if (y == 0) {
                        sunDay[x][y] = sunDay[x - 1][6] + 1;
                    } else {
                        sunDay[x][y] = sunDay[x][y - 1] + 1;
                    }
                    if (sunDay[x][y] == dateNumberInMonth) {
                        rowTemp = y;
                        break whiltTag;
                    }
                }
            }
            // Cells after the last day restart at 1 for the next month; if the month ends on a
            // Sunday, rowTemp is 6 and nothing is added.
            if (rowTemp != -1) {
                for (int y = rowTemp + 1, m = rowTemp + 1; y < 7; y++) {
                    if (y == m) {
                        sunDay[rows - 1][y] = 1;
                    } else {
                        sunDay[rows - 1][y] = sunDay[rows - 1][y - 1] + 1;
                    }
                }
            }
            sunDaysInMonth.put(StringUtil.formateString(currentYear, currentMonth, "-"), sunDay);
            return sunDay;
        }
    }

    /**
     * 获取月份对应日期
     *
     * @param year
     * @param month
     * @return
     */
    public MonthInfo getDateInfoBean(final int year, final int month, boolean isFriend) {
        if (dateInfoBeansCash == null) {
            dateInfoBeansCash = new ArrayMap<>();
        }
        // Ensures the month and its neighbours are built before anything is read.
        buildDateInfoBean(year, month,isFriend);
        // Friend data is always built fresh with buildDateInfo; plain data is read from the cache
        // filled above.
        final MonthInfo monthInfo = isFriend ? buildDateInfo(year, month, true) : isExist(year, month);
        if (monthInfo == null) {
            // On a miss the build runs once more and the second lookup is returned as it is, which
            // can still be null.
            buildDateInfoBean(year, month,isFriend);
            return isExist(year, month);
        } else {
            return monthInfo;
        }
    }

    //获取下一个月
    public int[] getNextYearMonth(int year, int month) {
        int[] ints = null;
        int m = 0;
        // December wraps to January of the next year, e.g. (2024, 12) gives {2025, 1}; other
        // values are not range-checked.
        if (month == 12) {
            m = 1;
            year = year + 1;
        } else {
            m = month + 1;
        }
        ints = new int[]{year, m};
        return ints;
    }

    //获取上一个月
    public int[] getPreviousYearMonth(int year, int month) {
        int[] ints = null;
        int m = 0;
        // January wraps to December of the previous year, e.g. (2024, 1) gives {2023, 12}.
        if (month == 1) {
            year = year - 1;
            m = 12;
        } else {
            m = month - 1;
        }
        ints = new int[]{year, m};
        return ints;
    }

    /**
     * 判断当前月份数据是否存在
     *
     * @param year
     * @param month
     * @return
     */
    public synchronized MonthInfo isExist(int year, int month) {
        // Reads only the plain cache, using the StringUtil.formateString(year, month, "-") key.
        if (dateInfoBeansCash == null) {
            dateInfoBeansCash = new ArrayMap<>();
        }
        return dateInfoBeansCash.get(StringUtil.formateString(year, month, "-"));
    }

    /**
     * 判断当前年是否为闰年
     *
     * @param year
     * @return
     */
    public boolean isLeapYear(int year) {
        // Gregorian rule: a year divisible by 4 but not by 100, or one divisible by 400.
        return ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));
    }

}
