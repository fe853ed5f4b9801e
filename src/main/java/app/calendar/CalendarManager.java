/*
 * Builds, caches and refreshes six-by-seven month grids of DayCell objects for a calendar view,
 * and offers small date helpers built on java.util.Calendar. getMonthGrid is the entry point: it
 * picks one of two static year-to-month caches by the isHoliday flag, builds a missing grid
 * through createMonthCells from the data source, and on a cache hit only refreshes the today flags
 * and reapplies remarks from ScheduleCache. update and removeMonth evict a month from the ordinary
 * cache and from ScheduleCache, so the next getMonthGrid call for that month rebuilds it. The
 * caches are static, so every caller of the singleton sees and mutates the same DayCell arrays.
 */
package app.calendar;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.model.DayCell;
import app.model.DayRemark;

/**
 * Single shared instance reached through getInstance; the lint suppression covers the
 * Integer-keyed HashMap caches below.
 */
@SuppressLint("UseSparseArrays")
public final class CalendarManager {

    /**
     * Ordinary grids keyed by year, then by month (1 to 12), filled and read by getMonthGrid and
     * emptied per month by removeMonth.
     */
    private static final HashMap<Integer, HashMap<Integer, DayCell[][]>> gridCache = new HashMap<>();
    /**
     * Same shape as gridCache but used when isHoliday is true; removeMonth does not touch it.
     */
    private static final HashMap<Integer, HashMap<Integer, DayCell[][]>> holidayGridCache = new HashMap<>();
    private static final HashMap<String, Set<String>> restDateCache = new HashMap<>();
    private static final HashMap<String, Set<String>> workDateCache = new HashMap<>();
    private static final HashMap<String, Set<String>> festivalDateCache = new HashMap<>();
    private static final HashMap<String, Set<String>> eventDateCache = new HashMap<>();
    private static final HashMap<String, Set<String>> weekendDateCache = new HashMap<>();
    private static final HashMap<String, Set<String>> lunarDateCache = new HashMap<>();
    private static CalendarManager instance;
    /**
     * Supplies the grid strings and the rest, memorial, weekend and event sets; createMonthCells
     * also casts it to LocalDataSource.
     */
    private CalendarBase dataSource;

    /**
     * Starts with a LocalDataSource, the type the cast in createMonthCells requires.
     */
    private CalendarManager() {
        setDataSource(new LocalDataSource());
    }

    /**
     * 组装月网格数据.
     *
     * @param year      年
     * @param month     月
     * @param showLunar 显示农历
     * @return DayCell[][]
     */
    private DayCell[][] createMonthCells(int year, int month, boolean showLunar, boolean isHoliday) {
        // The grid is always six rows of seven, so both string grids from the data source must be
        // at least 6x7.
        DayCell[][] dayCells = new DayCell[6][7];
        // Each non-empty entry is split on "-" into year, month and day in that order, so it needs
        // at least three parts.
        String[][] dayStr = dataSource.buildMonthGrid(year, month, showLunar);
        // Lunar labels for the same cells; a trailing "F" marks a cell for hasLunarMark.
        String[][] dayHebrewStr = dataSource.getMonthGrid(year, month);
        // 休
        Set<String> rest = dataSource.getRestDates(year, month);
        // 节假日
        Set<String> holiday;
        // In holiday mode the memorial sets stay null, so isMemorial is never set on holiday
        // grids.
        if (!isHoliday)
            holiday = dataSource.getHolidayDates(year, month);
        else holiday = null;
        // 事件
        Set<DayRemark> exchangeDate = dataSource.getEvents(year, month, isHoliday);
        // 周末
        Set<String> weekend = dataSource.getWeekendDates(year, month);

        // 上个月
        int prevMonthIndex = month - 1;
        int prevYear = year;
        // Month 1 wraps to December of the previous year, e.g. 2024/1 gives 2023/12.
        if (prevMonthIndex == 0) {
            prevYear = year - 1;
            prevMonthIndex = 12;
        }
        Set<String> rest1 = dataSource.getRestDates(prevYear, prevMonthIndex);
        Set<String> holiday1;
        if (!isHoliday)
            holiday1 = dataSource.getHolidayDates(prevYear, prevMonthIndex);
        else holiday1 = null;
        Set<String> weekend1 = dataSource.getWeekendDates(prevYear, prevMonthIndex);

        // 下个月
        int nextMonthIndex = month + 1;
        int nextYear = year;
        // Month 12 wraps to January of the next year, e.g. 2024/12 gives 2025/1.
        if (nextMonthIndex == 13) {
            nextYear = year + 1;
            nextMonthIndex = 1;
        }
        Set<String> rest2 = dataSource.getRestDates(nextYear, nextMonthIndex);
        Set<String> holiday2;
        if (!isHoliday)
            holiday2 = dataSource.getHolidayDates(nextYear, nextMonthIndex);
        else holiday2 = null;
        Set<String> weekend2 = dataSource.getWeekendDates(nextYear, nextMonthIndex);

        DayCell temp;
        // Flags start false on each new DayCell and are only ever set to true, checked against the
        // current, previous and next month's sets because leading and trailing cells belong to
        // neighbouring months.
        for (int i = 0; i < dayCells.length; i++) {
            for (int j = 0; j < dayCells[i].length; j++) {
                temp = new DayCell();
                // An empty cell gets day "" and keeps DayCell's default year and month; every
                // check below that tests day skips it.
                if (TextUtils.isEmpty(dayStr[i][j])) {
                    temp.day = "";
                } else {
                    String[] dayParts = dayStr[i][j].split("-");
                    temp.day = dayParts[2];
                    temp.year = dayParts[0];
                    temp.month = dayParts[1];
                }
                temp.lunar = dayHebrewStr[i][j].replace("F", "");
                if (!TextUtils.isEmpty(temp.day) && rest != null) {//休息日置为1
                    // Rest keys have the form year-month-day-休 and working-day keys
                    // year-month-day-班, built from the same strings as the cell.
                    if (rest.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "休")) {
                        temp.isRest = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && rest != null) {//补班日置为1
                    if (rest.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "班")) {
                        temp.isWork = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && holiday != null) {//节假日置为1
                    // Memorial keys carry no year, only month-day-念.
                    if (holiday.contains(temp.month + "-" + temp.day + "-" + "念"))
                        temp.isMemorial = true;
                }
                if (!TextUtils.isEmpty(temp.day)) {
                    // findRemark returns {"1", type} on a match, otherwise {"0", "B"}, and the
                    // cell's remark type is cleared.
                    String[] event = findRemark(exchangeDate, temp.year + "-" + temp.month + "-" + temp.day);
                    if (event[0].equalsIgnoreCase("1")) {
                        temp.hasRemark = true;
                        temp.remarkType = event[1];
                    } else {
                        temp.hasRemark = false;
                        temp.remarkType = "";
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && weekend != null) {//周末置为1
                    if (weekend.contains(temp.year + "-" + temp.month + "-" + temp.day)) {
                        temp.isWeekend = true;
                    }
                }
                //上个月数据链接
                if (!TextUtils.isEmpty(temp.day) && rest1 != null) {//休息日置为1
                    if (rest1.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "休")) {
                        temp.isRest = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && rest1 != null) {//补班日置为1
                    if (rest1.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "班")) {
                        temp.isWork = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && holiday1 != null) {//节假日置为1
                    if (holiday1.contains(temp.month + "-" + temp.day + "-" + "念"))
                        temp.isMemorial = true;
                }
                if (!TextUtils.isEmpty(temp.day) && weekend1 != null) {//周末置为1
                    if (weekend1.contains(temp.year + "-" + temp.month + "-" + temp.day)) {
                        temp.isWeekend = true;
                    }
                }
                //下个月数据链接
                if (!TextUtils.isEmpty(temp.day) && rest2 != null) {//休息日置为1
                    if (rest2.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "休")) {
                        temp.isRest = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && rest2 != null) {//补班日置为1
                    if (rest2.contains(temp.year + "-" + temp.month + "-" + temp.day + "-" + "班")) {
                        temp.isWork = true;
                    }
                }
                if (!TextUtils.isEmpty(temp.day) && holiday2 != null) {//节假日置为1
                    if (holiday2.contains(temp.month + "-" + temp.day + "-" + "念"))
                        temp.isMemorial = true;
                }
                if (!TextUtils.isEmpty(temp.day) && weekend2 != null) {//周末置为1
                    if (weekend2.contains(temp.year + "-" + temp.month + "-" + temp.day)) {
                        temp.isWeekend = true;
                    }
                }

                if (!TextUtils.isEmpty(temp.day)) {
                    // Year, month and day pass through IntegerUtil.valueOf with -1 as the second
                    // argument before isSameDay compares them.
                    temp.isToday = dataSource.isSameDay(IntegerUtil.valueOf(temp.year, -1), IntegerUtil.valueOf(temp.month, -1), IntegerUtil.valueOf(temp.day, -1));
                }
                if (!TextUtils.isEmpty(temp.day)) {
                    // The cast works only while dataSource is a LocalDataSource; any other
                    // CalendarBase set through setDataSource throws ClassCastException here.
                    temp.isMarked = ((LocalDataSource) dataSource).isMarkedDay(IntegerUtil.valueOf(temp.year, -1), IntegerUtil.valueOf(temp.month, -1), IntegerUtil.valueOf(temp.day, -1));
                }
                if (!TextUtils.isEmpty(dayHebrewStr[i][j]) && dayHebrewStr[i][j].endsWith("F")) {
                    temp.hasLunarMark = true;
                }
                dayCells[i][j] = temp;
            }
        }

        return dayCells;

    }

    public static CalendarManager getInstance() {
        if (instance == null) {
            instance = new CalendarManager();
        }

        return instance;
    }

    private String[] findRemark(Set<DayRemark> data, String date) {
        // Default {"0", "B"} means no remark; the first DayRemark whose date equals the key
        // ignoring case wins, so with duplicate dates the set's iteration order decides.
        String[] result = new String[]{"0", "B"};
        if (data == null || TextUtils.isEmpty(date)) return result;
        // Any exception during the scan, such as a null date in a DayRemark, discards a partial
        // result and returns the default.
        try {
            for (DayRemark dr : data) {
                if (dr.getDate().equalsIgnoreCase(date)) {
                    result[0] = "1";
                    result[1] = dr.getType();
                    break;
                }
            }
        } catch (Exception e) {
            result = new String[]{"0", "B"};
        }

        return result;
    }

    /**
     * 在事件列表中查找日期
     *
     * @param dateString 字串型式的日期
     * @param data       事件
     * @param format     是否先规范日期格式
     * @return 是否匹配及事件类型
     */
    private String[] matchRemark(String dateString, List<DayRemark> data, boolean format) {
        // Unlike findRemark, the no-match type here is "0".
        if (TextUtils.isEmpty(dateString)) return new String[]{"0", "0"};
        // Normalises dots to dashes and pads month and day to two digits, e.g. "2024.3.5" becomes
        // "2024-03-05".
        if (format) {//转换一下日期格式
            dateString = dateString.replace(".", "-");
            String[] dateStringArr = dateString.split("-");
            int y = 0, m = 0, d = 0;
            try {
                // Parts that are missing or not numeric stay 0, e.g. "2024-3" gives "2024-03-00",
                // which then matches nothing real.
                y = Integer.parseInt(dateStringArr[0]);
                m = Integer.parseInt(dateStringArr[1]);
                d = Integer.parseInt(dateStringArr[2]);
            } catch (Exception ignored) {

            }

            StringBuilder sb = new StringBuilder();
            sb.append(y).append("-").
                    append(m < 10 ? "0" + m : "" + m).
                    append("-").
                    append(d < 10 ? "0" + d : "" + d);

            dateString = sb.toString();
        }

        // Exact, case-sensitive comparison against each DayRemark date in list order; the first
        // match returns.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDate().equals(dateString)) {
                return new String[]{"1", data.get(i).getType()};
            }
        }

        return new String[]{"0", "0"};
    }

    /**
     * 应用本月的事件.
     *
     * @param year 年
     * @param month 月
     * @param isHoliday 是否节假日
     */
    public void applyDayRemarks(int year, int month, boolean isHoliday) {
        // Only grids already in the cache are updated; nothing is built here.
        if (!isHoliday) {
            HashMap<Integer, DayCell[][]> monthRemarks = gridCache.get(year);
            // With no cached year, no events or no cached month, the method returns and every
            // earlier hasRemark flag stays as it was.
            if (monthRemarks == null || monthRemarks.size() == 0) {
                return;
            }
            List<DayRemark> eventData = ScheduleCache.getInstance().getItems(year, month);
            if (eventData == null || eventData.size() <= 0) {
                return;
            }
            DayCell[][] dayCells = monthRemarks.get(month);
            if (dayCells == null) {
                return;
            }
            for (int i = 0; i < dayCells.length; i++) {
                for (int j = 0; j < dayCells[i].length; j++) {
                    String dateString = dayCells[i][j].year + "-" + dayCells[i][j].month + "-" + dayCells[i][j].day;
                    // The ordinary branch compares the raw "year-month-day" string, so event dates
                    // must be written exactly as the cell's fields are.
                    String[] result = matchRemark(dateString, eventData, false);
                    if (result[0].equalsIgnoreCase("1")) {
                        dayCells[i][j].hasRemark = true;
                        dayCells[i][j].remarkType = result[1];
                    } else {
                        // On a miss only hasRemark is cleared; remarkType keeps its previous
                        // value.
                        dayCells[i][j].hasRemark = false;
                    }
                }
            }

        } else {
            HashMap<Integer, DayCell[][]> monthRemarks = holidayGridCache.get(year);
            if (monthRemarks == null || monthRemarks.size() == 0) {
                return;
            }
            List<DayRemark> eventData = ScheduleCache.getInstance().getExtraItems(year, month);
            if (eventData == null || eventData.size() <= 0) {
                return;
            }
            DayCell[][] dayCells = monthRemarks.get(month);
            if (dayCells == null) {
                return;
            }
            for (int i = 0; i < dayCells.length; i++) {
                for (int j = 0; j < dayCells[i].length; j++) {
                    String dateString = dayCells[i][j].year + "-" + dayCells[i][j].month + "-" + dayCells[i][j].day;
                    // The holiday branch normalises the cell date to zero-padded form first, so it
                    // matches extra items stored as "2024-03-05".
                    String[] result = matchRemark(dateString, eventData, true);
                    if (result[0].equalsIgnoreCase("1")) {
                        dayCells[i][j].hasRemark = true;
                        dayCells[i][j].remarkType = result[1];
                    } else {
                        dayCells[i][j].hasRemark = false;
                    }
                }
            }
        }

    }

    /**
     * 确定是否当天.
     *
     * @param dayCells 月网格的单元数据
     */
    public void updateTodayFlags(DayCell[][] dayCells) {
        if (dayCells == null) {
            return;
        }
        for (int i = 0; i < dayCells.length; i++) {
            for (int j = 0; j < dayCells[i].length; j++) {
                if (TextUtils.isEmpty(dayCells[i][j].day)) {
                    dayCells[i][j].isToday = false;
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                // Today is built without padding, e.g. 5 March 2024 gives "2024-3-5", so a cell
                // matches only if its month and day strings are unpadded too.
                String td = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                String tbd = dayCells[i][j].year + "-" + dayCells[i][j].month + "-" + dayCells[i][j].day;
                dayCells[i][j].isToday = td.equalsIgnoreCase(tbd);
            }
        }
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param smdate 较小的时间
     * @param bdate  较大的时间
     * @return 相差天数
     * @throws ParseException ParseException
     */
    public int daysBetween(String smdate, String bdate) throws ParseException {
        // Returns 0 when StringUtil.isNull reports either string.
        if (StringUtil.isNull(smdate) || StringUtil.isNull(bdate)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // Difference in whole days truncated toward zero, e.g. "2024-03-01" to "2024-03-05"
            // gives 4; an earlier bdate gives a negative count.
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            return Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {
            // Parse errors and an int overflow in parseInt are reported to Bugly and turn into 0,
            // so the declared ParseException never reaches the caller.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return 0;
    }

    /**
     * Drops the cached month so that its next getMonthGrid rebuilds it with current data.
     */
    public void update(int year, int month) {
        removeMonth(year, month);
    }

    /**
     * 移除某一个月.
     *
     * @param year  年
     * @param month 月
     */
    public void removeMonth(int year, int month) {
        // Only the ordinary cache is evicted; a cached holiday grid for the same month survives.
        HashMap<Integer, DayCell[][]> monthRemarks = gridCache.get(year);
        if (monthRemarks != null && monthRemarks.size() != 0) {
            DayCell[][] dayCells = monthRemarks.get(month);
            if (dayCells != null) {
                monthRemarks.remove(month);
            }
        }

        // Schedule items go too, so the rebuilt grid and later remark passes read fresh events.
        ScheduleCache.getInstance().removeItems(year, month);
    }

    /**
     * 获取今天的日期.
     *
     * @return 今天的日期
     */
    public String getTodayDate() {
        int year = this.getYear();
        int month = this.getMonth();
        int day = this.getDay();
        // Zero-padded, e.g. 2024, 3, 5 gives "2024-03-05".
        return String.format("%d-%02d-%02d", year, month, day);
    }

    /**
     * 返回今天是当月的多少号.
     *
     * @return 当月的号数
     */
    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回当前月份.
     *
     * @return 当前月份
     */
    public int getMonth() {
        // Calendar.MONTH counts from 0, so 1 is added for 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 返回本年是多少年.
     *
     * @return 当前年份
     */
    public int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 返回月网格信息
     *
     * @param year      年
     * @param month     月
     * @param showLunar 显示农历
     * @param isHoliday 是否为节假日
     * @return 返回某一个月的网格数据
     */
    public DayCell[][] getMonthGrid(int year, int month, boolean showLunar, boolean isHoliday) {
        HashMap<Integer, DayCell[][]> monthRemarks;

        // The isHoliday flag selects which cache is read and filled.
        if (!isHoliday)
            monthRemarks = gridCache.get(year);
        else monthRemarks = holidayGridCache.get(year);

        // A missing or empty year map is created or reused, the month is built, and the map is
        // stored under the year.
        if (monthRemarks == null || monthRemarks.size() == 0) {
            if (monthRemarks == null) {
                monthRemarks = new HashMap<>();
            }
            DayCell[][] dayCells = createMonthCells(year, month, showLunar, isHoliday);
            monthRemarks.put(month, dayCells);
            if (!isHoliday) {
                gridCache.put(year, monthRemarks);
            } else {
                holidayGridCache.put(year, monthRemarks);
            }
            return dayCells;
        } else {

            DayCell[][] dayCells = monthRemarks.get(month);
            if (dayCells == null) {
                // The year map is already in its cache, so adding the month to it is enough.
                dayCells = createMonthCells(year, month, showLunar, isHoliday);
                monthRemarks.put(month, dayCells);
                return dayCells;
            } else {
                // A cached grid keeps the showLunar choice it was built with; only today flags and
                // remarks are refreshed.
                updateTodayFlags(dayCells);
                applyDayRemarks(year, month, isHoliday);
                return dayCells;
            }

        }

    }

    /**
     * 设置日历数据源.
     *
     * @param dataSource 日历数据源
     */
    public void setDataSource(CalendarBase dataSource) {
        // Takes effect for grids built afterwards; cached grids keep the data they were built
        // from.
        this.dataSource = dataSource;
    }

    /**
     * 返回 dateTime 比 mStartTime 大了多少分钟
     *
     * @param mStartTime 上一次获取消息时间
     * @return 相差的分钟数
     */
    public long minutesBetween(long mStartTime, long dateTime) {
        try {
            long between_minutes;
            Calendar cal = Calendar.getInstance();
            // The Calendar round trip returns each input unchanged, so the result is (dateTime -
            // mStartTime) / 60000.
            cal.setTimeInMillis(mStartTime);
            long time1 = cal.getTimeInMillis();
            // 传过来的时间
            cal.setTimeInMillis(dateTime);
            long time2 = cal.getTimeInMillis();
            // Truncates toward zero, e.g. a difference of 150000 ms gives 2 minutes; an earlier
            // dateTime gives a negative value.
            between_minutes = (time2 - time1) / 1000 / 60;
            return between_minutes;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            // On any exception the failure goes to Bugly and Integer.MAX_VALUE, widened to long,
            // is returned.
            return Integer.MAX_VALUE;
        }
    }
}
