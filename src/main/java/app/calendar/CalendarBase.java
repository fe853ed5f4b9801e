/*
 * Builds Monday-first six-by-seven month grids of unpadded "year-month-day" strings and fills the
 * gaps with days from the neighbouring months. It also gives subclasses date arithmetic,
 * bit-extraction and weekend helpers, and leaves the month grid, holiday, rest and event sets to
 * them. buildMonthGrid fills the grid from the month's first weekday, then uses the two private
 * scanners to find the first and last filled cells and back-fills the blanks around them.
 */
package app.calendar;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.model.DayRemark;

public abstract class CalendarBase {
    /**
     * Shared by buildMonthGrid and getWeekendDates; each clears it and sets it to the 1st of the
     * requested month before reading, so no state from an earlier call carries over.
     */
    protected final Calendar calendar;

    public CalendarBase() {
        this.calendar = Calendar.getInstance();
    }

    /**
     * Counts days on a March-based year so a leap day falls at the end of a year: months 1 and 2
     * give a = 10 or 11 and borrow the previous year. For year 2000, month 3, day 1: a = 0, y =
     * 2000, so 730000 + 500 - 20 + 5 + 0 + 0 = 730485; subtracting two results gives the days
     * between them.
     */
    protected long toDayNumber(int year, int month, int day) {
        int a = month + 9;
        a %= 12;
        int y = year - a / 10;
        return 365 * y + y / 4 - y / 100 + y / 400 + (a * 306 + 5) / 10 + (day - 1);
    }

    /**
     * Returns the `position` bits of i that begin at bit `start`: the mask (1 << position) - 1 is
     * moved up by start, applied, then shifted back down. For i = 52 (110100), position 3, start
     * 2: the mask is 28, 52 & 28 = 20, and 20 >> 2 = 5.
     */
    protected int extractBits(int i, int position, int start) {
        return (i & ((1 << position) - 1) << start) >> start;
    }

    public abstract String[][] getMonthGrid(int year, int month);

    public abstract Set<String> getHolidayDates(int year, int month);

    public abstract Set<String> getRestDates(int year, int month);

    public abstract Set<DayRemark> getEvents(int year, int month, boolean filterHoliday);

    /**
     * Gregorian rule: 2000 is a leap year and 1900 is not.
     */
    public boolean isLeapYear(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * Scans rows top to bottom and columns left to right, returning "row-col" of the first
     * non-empty cell, or "-1" for a null or all-empty grid.
     */
    private String findFirstDayPosition(String[][] dateArray) {
        String position = "-1";
        if (dateArray == null) {
            return "-1";
        }
        boolean matched = false;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (!TextUtils.isEmpty(dateArray[i][j])) {
                    position = i + "-" + j;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                break;
            }
        }
        return position;
    }

    /**
     * Scans right to left from the bottom row, but only rows 5 down to 2, because a month of 28 to
     * 31 days always ends in row 3 or later.
     */
    private String findLastDayPosition(String[][] dateArray) {
        String position = "-1";
        if (dateArray == null) {
            return "-1";
        }
        boolean matched = false;
        for (int i = 5; i > 1; i--) {
            for (int j = 6; j >= 0; j--) {
                if (!TextUtils.isEmpty(dateArray[i][j])) {
                    position = i + "-" + j;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                break;
            }
        }
        return position;
    }

    /**
     * Returns 6 rows by 7 columns with Monday in column 0. Cells before the 1st hold the previous
     * month's last days, cells after the last day in its row hold the next month's first days, and
     * any later rows stay empty.
     */
    public String[][] buildMonthGrid(int year, int month, boolean isSetFrom2014) {
        this.calendar.clear();
        String[][] out = new String[6][7];
        this.calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and these two steps remap it to Monday
        // = 0 through Sunday = 6. A month that starts on Wednesday gives 4 - 1 = 3, then 2, so row
        // 0 has two blanks.
        int firstDofW = this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
        firstDofW = firstDofW == 0 ? 6 : firstDofW - 1;
        int num = 0;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            num = 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            num = 30;
        } else if (month == 2) {
            num = this.isLeapYear(year) ? 29 : 28;
        }
        int count = 1;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                // Row 0 starts at the first weekday; each later row fills until count passes the
                // month length and then blanks out.
                if(i==0){
                    if(j<firstDofW){
                        out[i][j] = "";
                    }else{
                        out[i][j] = year + "-" + month + "-" + (count++);
                    }
                }else{
                    if (count > num) {
                        out[i][j] = "";
                    } else {
                        out[i][j] = year + "-" + month + "-" + (count++);
                    }
                }


            }
        }

        //这里如果 pos 等于-1，说明 dateArray 中全是空，不带有任何时间和日期
        String pos = findFirstDayPosition(out);
        //如果包含时间日期 第一行的空位 应该是上个月最后一天
        if (!TextUtils.isEmpty(pos) && !"-1".equals(pos)) {
            //是第几行
            int r = Integer.parseInt(pos.split("-")[0]);
            //0-6代 表 周一到 周日 firstDay表示星期几
            int firstDay = Integer.parseInt(pos.split("-")[1]);
            //得到 本月的第一天是结束日期
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(year, month - 1, 1);

            // Each pass steps back firstDay - i days from the 1st and then resets, because add
            // changes mCalendar in place. With firstDay = 2, column 0 gets the 1st minus 2 days
            // and column 1 the 1st minus 1; Calendar carries the step back across a month or year
            // boundary.
            for (int i = 0; i < firstDay; i++) {
                mCalendar.add(Calendar.DATE, i - firstDay);
                out[0][i] = mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DATE);
                mCalendar.set(year, month - 1, 1);
            }
        }

        //下个月
        int mm = month + 1;
        //如果月份加1 已经是13月了，说明 月份已到过 12月份
        if (mm == 13) {
            mm = 1;
            ++year;
        }
        pos = findLastDayPosition(out);
        //如果包含时间日期 最后一天空位 应该是下个月第一天
        if (!TextUtils.isEmpty(pos) && !"-1".equals(pos)) {
            //是第几行
            int r = Integer.parseInt(pos.split("-")[0]);
            //0-6代 表 周一到 周日 lastDay表示星期几
            int lastDay = Integer.parseInt(pos.split("-")[1]);
            //定义空位置的开始，应该是 最后一个日期的位置+1 从下个月的初始时间开始计时
            int emptyPos = lastDay + 1;

            // Fills the columns from the one after the last day through Sunday with days 1, 2 and
            // on. A 30-day month starting on Monday ends at row 4 column 1, so columns 2 to 6 get
            // days 1 to 5 and row 5 stays blank. Nothing is filled when the last day is in column
            // 6.
            for (int i = 1; emptyPos < 7; i++, emptyPos++) {
                out[r][emptyPos] = year + "-" + mm + "-" + i;
            }
        }
        return out;
    }


    /**
     * Walks day by day from the 1st until the month changes, collecting Saturdays (7) and Sundays
     * (1) as unpadded strings. It leaves the shared calendar on the next month's 1st.
     */
    public Set<String> getWeekendDates(int year, int month) {
        Set<String> weekends = new HashSet<String>();
        this.calendar.clear();
        this.calendar.set(year, month - 1, 1);
        int digit = 1;
        do{
            digit = this.calendar.get(Calendar.DAY_OF_WEEK);
            if(digit == 7 || digit == 1)
                weekends.add(year + "-" + month + "-" + this.calendar.get(Calendar.DAY_OF_MONTH));
            this.calendar.add(Calendar.DAY_OF_YEAR, 1);
        }while(this.calendar.get(Calendar.MONTH) == (month - 1));

        return weekends;
    }

    /**
     * Compares only the year, month and day of month against the current moment, so the time of
     * day is ignored.
     */
    public boolean isSameDay(int year, int month, int day) {
        Calendar input = Calendar.getInstance();
        Calendar current = Calendar.getInstance();

        input.set(year, month - 1, day);
        return input.get(Calendar.YEAR) == current.get(Calendar.YEAR) && input.get(Calendar.MONTH) == current.get(Calendar.MONTH) && input.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH);
    }
}
