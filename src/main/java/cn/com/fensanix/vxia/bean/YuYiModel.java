/*
 * Holds one result for a schedule request. It gives the start and end times both as longs and as
 * text, along with a schedule type, a success flag, and the engine and title that went with it.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

public class YuYiModel implements Serializable {

    /**
     * et : 1483084800000
     * et_str : 2016-12-30 18:40:00
     * ip : 192.168.20.13
     * sch_type : sch3
     * st : 1480507200000
     * st_str : 2016-11-30 18:40:00
     * success : true
     */
    /**
     * "engine":"yy",
     * "title":"retifi",
     * "success":"false",
     "st_str":"",
     "st":"",
     "et":"",
     "et_str":"",
     "sch_type":"sch_wrong"
     */
    private long et;
    private String et_str;
    private String ip;
    private String sch_type;
    /**
     * st and et are primitive longs, while the second sample sends them as empty strings, so when
     * they are not set they stay 0. st_str and et_str carry the same times as text.
     */
    private long st;
    private String st_str;
    /**
     * success is a boolean, though the second sample writes it as the string false. It stays false
     * unless set, so a bean that was never filled reads as a failure.
     */
    private boolean success;
    private String engine;
    private String title;

    public String getEngine() {
        return engine;
    }

    public long getEt() {
        return et;
    }

    public String getEt_str() {
        return et_str;
    }

    public String getIp() {
        return ip;
    }

    public String getSch_type() {
        return sch_type;
    }

    public long getSt() {
        return st;
    }

    public String getSt_str() {
        return st_str;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public void setEt_str(String et_str) {
        this.et_str = et_str;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSch_type(String sch_type) {
        this.sch_type = sch_type;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setSt_str(String st_str) {
        this.st_str = st_str;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
