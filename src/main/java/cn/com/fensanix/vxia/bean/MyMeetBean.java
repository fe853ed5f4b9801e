/*
 * Serializable carrier for one record of 31 String fields, each with a getter and a setter and no
 * other logic. Values come out exactly as they were set: nothing converts text to numbers, dates
 * or booleans, checks ranges, or keeps fields consistent with one another. Every field is a
 * reference that starts null, so readers must handle null for each one.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * Description:会议
 */
public class MyMeetBean implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or renaming fields or accessors changes that id, and copies serialized before such a change
     * no longer deserialize.
     */
    private String id;
    private String sysid;
    private String refid;
    /**
     * Fields named like flags, such as isday, isend, ismeet and ispriv, are Strings too. Tests on
     * them must compare text with equals rather than ==, and must treat null as a separate case.
     */
    private String isday;
    private String copyid;
    private String grpid;
    private String title;
    /**
     * st and et are independent Strings; nothing here requires one to come before the other or
     * both to be set.
     */
    private String st;
    private String et;
    private String desc;
    private String redesc;
    private String imglst;
    private String voice;
    private String addr;
    private String alarm;
    private String repeat;
    private String userlst;
    private String owner;
    private String isspan;
    private String refun;
    private String isend;
    private String isre;
    private String c;
    /**
     * hx_grpid and grpid are stored separately, and setting one leaves the other unchanged.
     */
    private String hx_grpid;
    private String tzid;
    private String userid;
    private String rrule;
    private String ismeet;
    private String ispriv;
    private String star;
    /**
     * u_ids and userlst are likewise independent; nothing here keeps their contents in step.
     */
    private String u_ids;

    /**
     * Getters return the stored reference unchanged, so callers still see null and an empty string
     * as distinct.
     */
    public String getAddr() {
        return addr;
    }

    public String getAlarm() {
        return alarm;
    }

    public String getC() {
        return c;
    }

    public String getCopyid() {
        return copyid;
    }

    public String getDesc() {
        return desc;
    }

    public String getEt() {
        return et;
    }

    public String getGrpid() {
        return grpid;
    }

    public String getHx_grpid() {
        return hx_grpid;
    }

    public String getId() {
        return id;
    }

    public String getImglst() {
        return imglst;
    }

    public String getIsday() {
        return isday;
    }

    public String getIsend() {
        return isend;
    }

    public String getIsmeet() {
        return ismeet;
    }

    public String getIspriv() {
        return ispriv;
    }

    public String getIsre() {
        return isre;
    }

    public String getIsspan() {
        return isspan;
    }

    public String getOwner() {
        return owner;
    }

    public String getRedesc() {
        return redesc;
    }

    public String getRefid() {
        return refid;
    }

    public String getRefun() {
        return refun;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getRrule() {
        return rrule;
    }

    public String getSt() {
        return st;
    }

    public String getStar() {
        return star;
    }

    public String getSysid() {
        return sysid;
    }

    public String getTitle() {
        return title;
    }

    public String getTzid() {
        return tzid;
    }

    public String getU_ids() {
        return u_ids;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserlst() {
        return userlst;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * Setters overwrite without checks, and passing null returns a field to its initial state.
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setCopyid(String copyid) {
        this.copyid = copyid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setGrpid(String grpid) {
        this.grpid = grpid;
    }

    public void setHx_grpid(String hx_grpid) {
        this.hx_grpid = hx_grpid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImglst(String imglst) {
        this.imglst = imglst;
    }

    public void setIsday(String isday) {
        this.isday = isday;
    }

    public void setIsend(String isend) {
        this.isend = isend;
    }

    public void setIsmeet(String ismeet) {
        this.ismeet = ismeet;
    }

    public void setIspriv(String ispriv) {
        this.ispriv = ispriv;
    }

    public void setIsre(String isre) {
        this.isre = isre;
    }

    public void setIsspan(String isspan) {
        this.isspan = isspan;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRedesc(String redesc) {
        this.redesc = redesc;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public void setRefun(String refun) {
        this.refun = refun;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTzid(String tzid) {
        this.tzid = tzid;
    }

    public void setU_ids(String u_ids) {
        this.u_ids = u_ids;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserlst(String userlst) {
        this.userlst = userlst;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
