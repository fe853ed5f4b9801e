/*
 * Carries one schedule item as it is synchronized between the device and the server. Besides its
 * text, reminder and end times and attachments, it holds both a local auto-increment key and a
 * server id, plus a flag saying whether it has been synced.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 同步日程model
 */
public class Todo2Bean implements Serializable {

    /**
     * guide is set to 0 explicitly, and the other int fields reach 0 by default. A fresh bean is
     * therefore not a guide item, has pkid 0, and has sync_flag 0, meaning unsynced, until the
     * setters change them.
     */
    private int guide = 0;//是否是引导 0：不是；1：是；

    private String actionTag;//行动代号

    /**
     * alm_lst and etm are Strings while c and m are longs, so the times arrive in different forms
     * and callers must convert them before comparing.
     */
    private String alm_lst;//提醒时间

    private long c;//创建时间

    private String desc;//描述

    private String etm;//结束时间

    /**
     * This value is only stored; nothing here recomputes it, so it goes stale unless the caller
     * sets it again.
     */
    private int fromNowCountDays;//距离现在 剩余天数

    /**
     * The list is kept by reference, and serializing this bean needs AttBean to be serializable.
     */
    private List<AttBean> imageList;//附件列表

    private String isend;//是否结束 是否完成的标记

    private long m;//修改时间

    private String mongo_id;//mongo 主键

    private int pkid;//mysql 自增主键

    /**
     * This is a String holding 0 or 1 rather than an int, so compare it as text.
     */
    private String star;//星标 0:不带星 1：带星标

    private int sync_flag;//同步标记 0:未同步到mongo 服务器 1:同步过

    private String title;//标题

    public String getActionTag() {
        return actionTag;
    }

    public String getAlm_lst() {
        return alm_lst;
    }

    public long getC() {
        return c;
    }

    public String getDesc() {
        return desc;
    }

    public String getEtm() {
        return etm;
    }

    public int getFromNowCountDays() {
        return fromNowCountDays;
    }

    public int getGuide() {
        return guide;
    }

    public List<AttBean> getImageList() {
        return imageList;
    }

    public String getIsend() {
        return isend;
    }

    public long getM() {
        return m;
    }

    public String getMongo_id() {
        return mongo_id;
    }

    public int getPkid() {
        return pkid;
    }

    public String getStar() {
        return star;
    }

    public int getSync_flag() {
        return sync_flag;
    }

    public String getTitle() {
        return title;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public void setAlm_lst(String alm_lst) {
        this.alm_lst = alm_lst;
    }

    public void setC(long c) {
        this.c = c;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEtm(String etm) {
        this.etm = etm;
    }

    public void setFromNowCountDays(int fromNowCountDays) {
        this.fromNowCountDays = fromNowCountDays;
    }

    public void setGuide(int guide) {
        this.guide = guide;
    }

    public void setImageList(List<AttBean> imageList) {
        this.imageList = imageList;
    }

    public void setIsend(String isend) {
        this.isend = isend;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setMongo_id(String mongo_id) {
        this.mongo_id = mongo_id;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setSync_flag(int sync_flag) {
        this.sync_flag = sync_flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
