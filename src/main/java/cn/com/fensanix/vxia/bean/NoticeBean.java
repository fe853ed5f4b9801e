/*
 * Serializable holder for one notice: mostly String fields plus a sender Map and a boolean
 * conflict flag, exposed through plain getters and setters with no logic.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 通知信息的bean
 */
public class NoticeBean implements Serializable {
    private String type; // 类型
    private String id;
    /**
     * t_n, isdo, meet, alarmlist and meet_info are kept as plain text with no parsing here.
     */
    private String t_n;
    private String isdo;
    private String isdel; // 删除标记
    private String pagecode; // h5地址
    private String m; // 内容
    private String title; // 通知的title
    private String xid; // 消息id
    private String ext;
    /**
     * Serializing the bean works only if the Map placed here is itself serializable, such as a
     * HashMap; the field's declared type does not ensure it.
     */
    private Map<String, String> sender; //发送者
    private String meet;
    private String alarmlist;
    private String meet_info;
    /**
     * This field is primitive, so it reads false until setConflictStatus is called, unlike the
     * String fields, which read null.
     */
    private boolean conflictStatus;//日程是否存在日程冲突

    public String getAlarmlist() {
        return alarmlist;
    }

    public boolean getConflictStatus() {
        return conflictStatus;
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getIsdel() {
        return isdel;
    }

    public String getIsdo() {
        return isdo;
    }

    public String getM() {
        return m;
    }

    public String getMeet() {
        return meet;
    }

    public String getMeet_info() {
        return meet_info;
    }

    public String getPagecode() {
        return pagecode;
    }

    /**
     * Returns the stored Map itself, so changes made through the result alter this bean's sender.
     */
    public Map<String, String> getSender() {
        return sender;
    }

    public String getT_n() {
        return t_n;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getXid() {
        return xid;
    }

    public void setAlarmlist(String alarmlist) {
        this.alarmlist = alarmlist;
    }

    public void setConflictStatus(boolean conflictStatus) {
        this.conflictStatus = conflictStatus;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setIsdo(String isdo) {
        this.isdo = isdo;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setMeet(String meet) {
        this.meet = meet;
    }

    public void setMeet_info(String meet_info) {
        this.meet_info = meet_info;
    }

    public void setPagecode(String pagecode) {
        this.pagecode = pagecode;
    }

    /**
     * Keeps the caller's Map instance, not a copy, so later changes to that map show through
     * getSender.
     */
    public void setSender(Map<String, String> sender) {
        this.sender = sender;
    }

    public void setT_n(String t_n) {
        this.t_n = t_n;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
