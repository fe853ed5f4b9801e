/*
 * Serializable record of one page view: a numeric id, the page name, begin and end times in
 * milliseconds and an end-of-page log, all filled through setters.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * Description:页面统计
 */
public class PageViewBean implements Serializable {
    /**
     * Starts at 0, as the two times start at 0L, so an unset value cannot be told apart from a
     * real zero.
     */
    private int pkid = 0;
    private String page_name = null;//当前界面名称
    private long pb_ms = 0L;//界面开始时间
    private long pe_ms = 0L;//界面结束时间
    private String page_log = null;//界面结束时的日志内容

    public PageViewBean() {
    }

    public String getPage_log() {
        return page_log;
    }

    public String getPage_name() {
        return page_name;
    }

    public long getPb_ms() {
        return pb_ms;
    }

    public long getPe_ms() {
        return pe_ms;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPage_log(String page_log) {
        this.page_log = page_log;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public void setPb_ms(long pb_ms) {
        this.pb_ms = pb_ms;
    }

    public void setPe_ms(long pe_ms) {
        this.pe_ms = pe_ms;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }
}
