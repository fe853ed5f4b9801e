/*
 * A mutable holder for one month's grid that stores whatever it is given. weekCount and the size
 * of dayInfos are only as consistent as the code that fills them.
 */
package app.model;

import java.util.List;

/**
 * 一个月的月历: year, month, the number of week rows and the days in grid order.
 */
public class MonthInfo {

    private int year;
    private int month;
    private int weekCount;
    private List<DayInfo> dayInfos;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    public List<DayInfo> getDayInfos() {
        return dayInfos;
    }

    /**
     * Keeps the list reference itself, so later changes to that list show through getDayInfos.
     */
    public void setDayInfos(List<DayInfo> dayInfos) {
        this.dayInfos = dayInfos;
    }

}
