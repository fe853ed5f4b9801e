/*
 * Carries the display data for a single calendar day: holiday and weekday labels, the date, and
 * separate SchNewBean lists for schedules and to-dos. It has no logic of its own. Callers fill it
 * through setters and read it back through getters, and being Serializable lets it be passed along
 * whole.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日程提醒
 *
 */
public class ScheduleInfoBean implements Serializable,Cloneable {


    /**
     * There is no initializer, so a bean that never gets setHolidayType holds 0. The mapping
     * beside this field reads 0 as a holiday, not as -1 for a normal workday.
     */
    private int holidayType;//假日类型： -1：表示正常工作日；0：表示节假日；1：表示调休
    private boolean isContain;//是否含有农历;
    private boolean hasAnnDay;
    private String star;//例如： 摩羯座;
    private String holidayString;//例如： "踢猴节";
    /**
     * Starts at -1 so that an unset weekday can be told apart from any real value given through
     * setWeek.
     */
    private int week = -1;//周几 int
    private String weekCHName;//例如：星期一;
    /**
     * These fields are not transient, so Java serialization of this bean only succeeds if DateBean
     * and SchNewBean are serializable too.
     */
    private DateBean dateBean;
    private ArrayList<SchNewBean> schNewBeanList;
    private ArrayList<SchNewBean> toDoBeanList;

    private String crossSchInDayStrings;//隔日的日程


    public String getCrossSchInDayStrings() {
        return crossSchInDayStrings;
    }

    public DateBean getDateBean() {
        return dateBean;
    }

    public String getHolidayString() {
        return holidayString;
    }

    public int getHolidayType() {
        return holidayType;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this bean;
     * it is null until setSchNewBeanList is called.
     */
    public ArrayList<SchNewBean> getSchNewBeanList() {
        return schNewBeanList;
    }

    public String getStar() {
        return star;
    }

    public ArrayList<SchNewBean> getToDoBeanList() {
        return toDoBeanList;
    }

    public int getWeek() {
        return week;
    }

    public String getWeekCHName() {
        return weekCHName;
    }

    public boolean isContain() {
        return isContain;
    }

    public boolean isHasAnnDay() {
        return hasAnnDay;
    }

    /**
     * The boolean field isContain is exposed as the property contain: isContain() reads it and
     * this setter writes it.
     */
    public void setContain(boolean contain) {
        isContain = contain;
    }

    public void setCrossSchInDayStrings(String crossSchInDayStrings) {
        this.crossSchInDayStrings = crossSchInDayStrings;
    }

    public void setDateBean(DateBean dateBean) {
        this.dateBean = dateBean;
    }

    public void setHasAnnDay(boolean hasAnnDay) {
        this.hasAnnDay = hasAnnDay;
    }

    public void setHolidayString(String holidayString) {
        this.holidayString = holidayString;
    }

    public void setHolidayType(int holidayType) {
        this.holidayType = holidayType;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getSchNewBeanList.
     */
    public void setSchNewBeanList(ArrayList<SchNewBean> schNewBeanList) {
        this.schNewBeanList = schNewBeanList;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setToDoBeanList(ArrayList<SchNewBean> toDoBeanList) {
        this.toDoBeanList = toDoBeanList;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setWeekCHName(String weekCHName) {
        this.weekCHName = weekCHName;
    }



}
