/*
 * Holds one schedule flag record through plain getters and setters: a year, month and day, a sync
 * flag, a time-zone string, a mongo_id string, and the schedule's local ID and type. Implementing
 * Serializable lets instances be passed in serialized form. No method checks or converts any
 * value, so callers must supply consistent data.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

public class SchFlagBean implements Serializable {
    /**
     * The int fields start at 0 and the String fields start as null until a setter runs, so an
     * unfilled record reads as day 0 of month 0 of year 0.
     */
    private int pkid;
    private int year;
    private int month;
    private int day;
    private int sync_flag;
    private String time_zone;
    private String mongo_id;
    private int sch_id;   //日程本地ID
    private String style;    //日程类型

    public int getDay() {
        return day;
    }

    public String getMongo_id() {
        return mongo_id;
    }

    public int getMonth() {
        return month;
    }

    public int getPkid() {
        return pkid;
    }

    public int getSch_id() {
        return sch_id;
    }

    public String getStyle() {
        return style;
    }

    public int getSync_flag() {
        return sync_flag;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMongo_id(String mongo_id) {
        this.mongo_id = mongo_id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setSch_id(int sch_id) {
        this.sch_id = sch_id;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSync_flag(int sync_flag) {
        this.sync_flag = sync_flag;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
