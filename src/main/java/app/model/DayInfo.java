/*
 * A plain mutable bean for one calendar day: each setter stores its value as given, with no checks
 * and no link between fields. The int fields read 0, the booleans false and the Strings null until
 * their setters run. So a DayInfo only holds a consistent solar and lunar date if the code that
 * fills it keeps them so.
 */
package app.model;

/**
 * 月历中的一天: the solar date, its lunar date and names, and whether it is a rest day, a working day or an anniversary, with the day's schedule remark.
 */
public class DayInfo {

    private int year;
    private int month;
    private int day;
    private int lunarYear;
    private int lunarMonth;
    /**
     * Plain int with no range check; nothing here ties it to lunarMonth or to the lunar year.
     */
    private int leapMonth;
    private String lunarYearName;
    private String lunarMonthName;
    private String lunarDayName;
    /**
     * rest, work and anniversary are independent flags, so any combination, including rest and
     * work together, can be stored.
     */
    private boolean rest;
    private boolean work;
    private boolean anniversary;
    /**
     * Stays null when no setter call gives it a remark, so readers of getSchedule must allow for
     * null.
     */
    private String schedule;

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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLunarYear() {
        return lunarYear;
    }

    public void setLunarYear(int lunarYear) {
        this.lunarYear = lunarYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public void setLunarMonth(int lunarMonth) {
        this.lunarMonth = lunarMonth;
    }

    public int getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(int leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getLunarYearName() {
        return lunarYearName;
    }

    public void setLunarYearName(String lunarYearName) {
        this.lunarYearName = lunarYearName;
    }

    public String getLunarMonthName() {
        return lunarMonthName;
    }

    public void setLunarMonthName(String lunarMonthName) {
        this.lunarMonthName = lunarMonthName;
    }

    public String getLunarDayName() {
        return lunarDayName;
    }

    public void setLunarDayName(String lunarDayName) {
        this.lunarDayName = lunarDayName;
    }

    public boolean isRest() {
        return rest;
    }

    public void setRest(boolean rest) {
        this.rest = rest;
    }

    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public boolean isAnniversary() {
        return anniversary;
    }

    public void setAnniversary(boolean anniversary) {
        this.anniversary = anniversary;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

}
