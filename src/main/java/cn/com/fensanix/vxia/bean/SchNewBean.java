/*
 * Holds one schedule entry with its server fields and list-display state, and derives its category
 * and status from a few string codes. The star code picks the category (isSch, isAnnday, isJiShi).
 * isday, ismeet and ispriv use "1", compared ignoring case, for true. An event_id other than "0"
 * marks a system entry, and a mongo_id other than "new" marks one already uploaded. clone makes
 * the field-by-field copies that hasChangedForAppCacheScheduleBean compares, so neither of the two
 * compared beans is modified. hasFinished and getIsEnd derive the ended state from repeat and
 * mark_day and write it back into isend.
 */
package cn.com.fensanix.vxia.bean;

import android.text.TextUtils;

import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 新的日程bean
 */
public class SchNewBean implements Serializable, Cloneable {

    private String id;    //流水号
    private String repeat;    //日程文件唯一id
    private String title;    //日程标题
    private String desc;    //备注
    private String alarm;    //提醒规则
    private String alm_lst;
    private String alarmTime;
    private String st;    //日程开始时间
    private String et;    //日程结束时间
    private String u_ids;    //人员列表，多个人用“，“分隔。
    private String userlst;
    private String hx_grpid;    //群ID
    private String star;    //日程星号
    private long c = 0;
    private long m = 0;
    private String ismeet;
    private String org_id;
    private String ispriv;
    /**
     * sync_flag, userid, span_ref, isend and the year/month/day triple all start at 0, so a fresh
     * bean reads as unsynced data with no date set.
     */
    private int sync_flag = 0;
    private String schpow;
    private int grpid;
    private String sender;
    private int userid = 0;
    private String redesc;
    private String define1;
    private String define2;
    private String ct_json;
    private int span_ref = 0;
    private int isend = 0;
    private String mark_day;
    private String ref;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private String rrule;
    private String isday;   //1：全天 ｜ 0：非全天
    private String ymd;
    private long ymdLong;
    private String actualYMD;
    private String mongo_id;    //mongoid
    /**
     * zss_show starts true while zss_empty_sch_show starts false, so a new bean is shown by
     * default but is not treated as an empty-schedule placeholder.
     */
    private boolean zss_show = true;
    private boolean zss_empty_sch_show = false;
    private int zss_year;
    private int zss_month;
    private int zss_day;
    private String meet_json;
    /**
     * event_id starts as "0", so a freshly built bean is not a system entry for isSysSch or
     * isSystemSch until a real ID is set.
     */
    private String event_id = "0";
    private String sysid = "0";
    private String tzid;
    private int mark_day_flag = 0;
    private String flaglst;

    public String getFlaglst() {
        return flaglst;
    }

    public void setFlaglst(String flaglst) {
        this.flaglst = flaglst;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getMeet_json() {
        return meet_json;
    }

    public void setMeet_json(String meet_json) {
        this.meet_json = meet_json;
    }

    public int getZss_year() {
        return zss_year;
    }

    public void setZss_year(int zss_year) {
        this.zss_year = zss_year;
    }

    public int getZss_month() {
        return zss_month;
    }

    public void setZss_month(int zss_month) {
        this.zss_month = zss_month;
    }

    public int getZss_day() {
        return zss_day;
    }

    public void setZss_day(int zss_day) {
        this.zss_day = zss_day;
    }

    public boolean isZss_show() {
        return zss_show;
    }

    public void setZss_show(boolean zss_show) {
        this.zss_show = zss_show;
    }

    public boolean isZss_empty_sch_show() {
        return zss_empty_sch_show;    //是否显示空日程
    }

    public void setZss_empty_sch_show(boolean zss_empty_sch_show) {
        this.zss_empty_sch_show = zss_empty_sch_show;
    }

    public String getMongo_id() {
        return mongo_id;
    }

    public void setMongo_id(String mongo_id) {
        this.mongo_id = mongo_id;
    }

    public String getActualYMD() {
        return actualYMD;
    }

    public void setActualYMD(String actualYMD) {
        this.actualYMD = actualYMD;
    }

    public String getYmd() {
        return ymd;
    }

    public void setYmd(String ymd) {
        this.ymd = ymd;
    }

    public long getYmdLong() {
        return ymdLong;
    }

    public void setYmdLong(long ymdLong) {
        this.ymdLong = ymdLong;
    }

    /**
     * True only when star is "r" or "R". An entry can be an anniversary or a normal schedule
     * (isSch) but not both, because star holds a single code.
     */
    public boolean isAnnday() {
        return StringUtil.equalsIgnoreCase("r", star);
    }

    /**
     * Can be true only when isspan is non-zero. It compares the years of st and et; if either
     * formatted year is null or empty, the result is false.
     */
    public boolean isCrossYear() {
        // Checking isspan first lets single-day entries return false without parsing st or et.
        if (isCrossDay()) {
            // st and et hold epoch milliseconds as strings. Each is parsed with 0L passed as the
            // fallback, then formatted to its four-digit year. For example, st on the last evening
            // of one year and et on the next morning give two different year strings, so the
            // result is true.
            String firstDay = DateUtil.getStrFromUtcMs(LongUtil.parseLong(st, 0L), "yyyy");
            String lastDay = DateUtil.getStrFromUtcMs(LongUtil.parseLong(et, 0L), "yyyy");
            if (StringUtil.isNull(firstDay) || StringUtil.isNull(lastDay)) {
                return false;
            } else {
                if (!StringUtil.equalsIgnoreCase(firstDay, lastDay)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Based only on the isspan flag, not on st and et. Any non-zero value, negative included,
     * counts as spanning days.
     */
    public boolean isCrossDay() {
        return (isspan != 0);
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public long getC() {
        return c;
    }

    public void setC(long c) {
        this.c = c;
    }

    public long getM() {
        return m;
    }

    public void setM(long m) {
        this.m = m;
    }

    public int getSync_flag() {
        return sync_flag;
    }

    public void setSync_flag(int sync_flag) {
        this.sync_flag = sync_flag;
    }

    /**
     * Never returns null. TextUtils.isEmpty is true for both null and "", so callers can use the
     * result without a null check.
     */
    public String getAddr() {
        if (TextUtils.isEmpty(addr)) {
            return "";
        }
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    private String addr;    //经纬度，位置

    public String getSchpow() {
        return schpow;
    }

    public void setSchpow(String schpow) {
        this.schpow = schpow;
    }

    public int getGrpid() {
        return grpid;
    }

    public void setGrpid(int grpid) {
        this.grpid = grpid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getRedesc() {
        return redesc;
    }

    public void setRedesc(String redesc) {
        this.redesc = redesc;
    }

    public String getDefine1() {
        return define1;
    }

    public void setDefine1(String define1) {
        this.define1 = define1;
    }

    public String getDefine2() {
        return define2;
    }

    public void setDefine2(String define2) {
        this.define2 = define2;
    }

    public int getSpan_ref() {
        return span_ref;
    }

    public void setSpan_ref(int span_ref) {
        this.span_ref = span_ref;
    }

    public int getIsend() {
        return isend;
    }

    public void setIsend(int isend) {
        this.isend = isend;
    }

    public String getMark_day() {
        return mark_day;
    }

    public void setMark_day(String mark_day) {
        this.mark_day = mark_day;
    }

    public int getMark_day_flag() {
        return mark_day_flag;
    }

    public void setMark_day_flag(int mark_day_flag) {
        this.mark_day_flag = mark_day_flag;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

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

    public String getUserlst() {
        return userlst;
    }

    public void setUserlst(String userlst) {
        this.userlst = userlst;
    }

    private String refun;
    private int isspan = 0; //是否跨天，0表示不跨天

    public String getRefun() {
        return refun;
    }

    public void setRefun(String refun) {
        this.refun = refun;
    }

    public int getIsspan() {
        return isspan;
    }

    public void setIsspan(int isspan) {
        this.isspan = isspan;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAlm_lst() {
        return alm_lst;
    }

    public void setAlm_lst(String alm_lst) {
        this.alm_lst = alm_lst;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getU_ids() {
        return u_ids;
    }

    public void setU_ids(String u_ids) {
        this.u_ids = u_ids;
    }

    public String getHx_grpid() {
        return hx_grpid;
    }

    public void setHx_grpid(String hx_grpid) {
        this.hx_grpid = hx_grpid;
    }

    public String getIsmeet() {
        return ismeet;
    }

    public void setIsmeet(String ismeet) {
        this.ismeet = ismeet;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getIspriv() {
        return ispriv;
    }

    public void setIspriv(String ispriv) {
        this.ispriv = ispriv;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCt_json() {
        return ct_json;
    }

    public void setCt_json(String ct_json) {
        this.ct_json = ct_json;
    }

    public String getIsday() {
        return isday;
    }

    public void setIsday(String isday) {
        this.isday = isday;
    }

    public boolean isAllDay() {
        return StringUtil.equalsIgnoreCase("1", isday);
    }

    public String getActual_et() {
        return actual_et;
    }

    public void setActual_et(String actual_et) {
        this.actual_et = actual_et;
    }


    public String getTzid() {
        return tzid;
    }

    public void setTzid(String tzid) {
        this.tzid = tzid;
    }

    private String actual_et; //实际的et

    /**
     * Object.clone copies every field, so Strings and the two AttBean lists are shared between the
     * copy and the original. Setting a field on the copy leaves the original alone, but editing a
     * shared list changes both. Because the class implements Cloneable, super.clone does not throw
     * here. The catch branch would return a default bean with every field lost.
     */
    @Override
    public Object clone() {
        SchNewBean schBean = null;
        try {
            schBean = (SchNewBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            schBean = new SchNewBean();
        }
        return schBean;
    }

    /**
     * Compares this bean, as the cached copy, with editSchBean, as the edited copy, and returns
     * true at the first differing field.
     */
    public boolean hasChangedForAppCacheScheduleBean(SchNewBean editSchBean) {
        // A null edited bean is reported as "not changed" rather than raising an error.
        if (editSchBean == null) {
            return false;
        }

        // Both sides are cloned so that turning nulls into "" below changes neither the caller's
        // edited bean nor this cached one.
        SchNewBean copySchBean = (SchNewBean) editSchBean.clone();
        SchNewBean appcacheSchBean = (SchNewBean) this.clone();

        //检测日程是否被修改
        if (copySchBean.getTitle() == null) {
            copySchBean.setTitle("");
        }
        if (copySchBean.getSt() == null) {
            copySchBean.setSt("");
        }
        if (copySchBean.getEt() == null) {
            copySchBean.setEt("");
        }
        if (copySchBean.getMongo_id() == null) {
            copySchBean.setMongo_id("");
        }
        if (copySchBean.getRrule() == null) {
            copySchBean.setRrule("");
        }
        if (copySchBean.getStar() == null) {
            copySchBean.setStar("");
        }
        if (copySchBean.getIsmeet() == null) {
            copySchBean.setIsmeet("");
        }
        if (copySchBean.getIspriv() == null) {
            copySchBean.setIspriv("");
        }
        if (copySchBean.getEvent_id() == null) {
            copySchBean.setEvent_id("");
        }
        if (copySchBean.getMark_day() == null) {
            copySchBean.setMark_day("");
        }
        if (copySchBean.getIsday() == null) {
            copySchBean.setIsday("");
        }
        if (copySchBean.getRef() == null) {
            copySchBean.setRef("");
        }
        if (copySchBean.getMeet_json() == null) {
            copySchBean.setMeet_json("");
        }


        // The cached side is normalised with the same fields as the edited side, so null on one
        // side and "" on the other compare as equal.
        if (appcacheSchBean.getTitle() == null) {
            appcacheSchBean.setTitle("");
        }
        if (appcacheSchBean.getSt() == null) {
            appcacheSchBean.setSt("");
        }
        if (appcacheSchBean.getEt() == null) {
            appcacheSchBean.setEt("");
        }
        if (appcacheSchBean.getMongo_id() == null) {
            appcacheSchBean.setMongo_id("");
        }
        if (appcacheSchBean.getRrule() == null) {
            appcacheSchBean.setRrule("");
        }
        if (appcacheSchBean.getStar() == null) {
            appcacheSchBean.setStar("");
        }
        if (appcacheSchBean.getIsmeet() == null) {
            appcacheSchBean.setIsmeet("");
        }
        if (appcacheSchBean.getIspriv() == null) {
            appcacheSchBean.setIspriv("");
        }
        if (appcacheSchBean.getEvent_id() == null) {
            appcacheSchBean.setEvent_id("");
        }
        if (appcacheSchBean.getMark_day() == null) {
            appcacheSchBean.setMark_day("");
        }
        if (appcacheSchBean.getIsday() == null) {
            appcacheSchBean.setIsday("");
        }
        if (appcacheSchBean.getRef() == null) {
            appcacheSchBean.setRef("");
        }
        if (appcacheSchBean.getMeet_json() == null) {
            appcacheSchBean.setMeet_json("");
        }

        // user_org_map is normalised on both sides.
        if (copySchBean.getUser_org_map() == null) {
            copySchBean.setUser_org_map("");
        }
        if (appcacheSchBean.getUser_org_map() == null) {
            appcacheSchBean.setUser_org_map("");
        }

        // Each test uses equalsIgnoreCase, so changing only the letter case of a title, or of any
        // other compared string, counts as no change. For example, a cached title "Meet" against
        // an edited "meet" does not return true here.
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getTitle(), copySchBean.getTitle())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getSt(), copySchBean.getSt())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getEt(), copySchBean.getEt())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getMongo_id(), copySchBean.getMongo_id())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getRrule(), copySchBean.getRrule())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getStar(), copySchBean.getStar())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getIsmeet(), copySchBean.getIsmeet())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getIspriv(), copySchBean.getIspriv())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getEvent_id(), copySchBean.getEvent_id())) {
            return true;
        }
        // isre is an int, so the ints are turned into strings for the shared comparison helper. It
        // is read straight from editSchBean because the clone holds the same value.
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getIsre() + "", editSchBean.getIsre() + "")) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getMark_day(), copySchBean.getMark_day())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getIsday(), copySchBean.getIsday())) {
            return true;
        }
        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getRef(), copySchBean.getRef())) {
            return true;
        }

        if (!StringUtil.equalsIgnoreCase(appcacheSchBean.getUser_org_map(), copySchBean.getUser_org_map())) {
            return true;
        }

        // Only the fields tested above count. An edit that touches only desc, alarm, u_ids or addr
        // returns false.
        return false;
    }

    private String user_org_map;

    public String getUser_org_map() {
        return user_org_map;
    }

    public void setUser_org_map(String user_org_map) {
        this.user_org_map = user_org_map;
    }

    /**
     * The sysid accessors read and write event_id, so after setSysid("x") both getSysid and
     * getEvent_id return "x", and isSysSch follows that value.
     */
    public String getSysid() {
        return getEvent_id();
    }

    public void setSysid(String sysid) {
        setEvent_id(sysid);
    }

    public int getInt1() {
        return int1;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public int getInt2() {
        return int2;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    private int int1;
    private int int2;

    public String getNo_type() {
        return no_type;
    }

    public void setNo_type(String no_type) {
        this.no_type = no_type;
    }

    private String no_type;

    public int getIs_cd() {
        return is_cd;
    }

    public void setIs_cd(int is_cd) {
        this.is_cd = is_cd;
    }

    //isre:0表示不是循环日程，1表示是循环日程
    public boolean isRepeatSch() {
        // Only exactly 1 counts here, while getIsEnd treats any non-zero isre as repeating. So
        // isre 2 is not a repeat schedule for this test but is handled as one when computing
        // isend.
        return (isre == 1);
    }

    //判断日程是否结束：【repeat】 循环文件ID
    public boolean hasFinished(String repeat) {
        // For sch_type 4 the stored isend decides, and repeat and mark_day are ignored. The stored
        // value is also left unchanged.
        if (this.sch_type == 4) {
            return (this.isend == 1);
        }
        // For other types, a repeat that StringUtil.isNull accepts reports "not finished" without
        // recomputing or writing isend.
        if (StringUtil.isNull(repeat)) {
            return false;
        }
        // getIsEnd also writes its result into isend, so getIsend reflects the last check made
        // through this path.
        return getIsEnd(repeat) == 1;
    }

    public boolean hasFinished() {
        // Runs the same check with an empty repeat value.
        return hasFinished("");
    }

    //根据repeat和mark_day计算并记录isend
    private int getIsEnd(String repeat) {
        // isEnd starts at 0. A null repeat keeps it 0 and still stores 0 into isend, which clears
        // an earlier 1.
        int isEnd = 0;
        if (repeat != null) {
            if (getIsre() != 0) { //循环日程：mark_day包含repeat时为结束
                if (StringUtil.isNull(getMark_day())) {
                    isEnd = 0;
                } else {
                    // A plain substring test. For example, with mark_day "r1,r2" and repeat "r2",
                    // the result is 1, while repeat "r3" leaves it 0.
                    if (getMark_day().contains(repeat)) {
                        isEnd = 1;
                    }
                }
            } else {    //非循环日程：mark_day不为空即为结束
                // For a non-repeating entry, repeat only needs to be non-null. Any mark_day that
                // StringUtil.isNull rejects marks the entry ended, whatever repeat holds.
                if (StringUtil.isNull(getMark_day())) {
                    isEnd = 0;
                } else {
                    isEnd = 1;
                }
            }
        }
        // Writing the result back is a side effect of a getter-like private method, so calling
        // hasFinished can change isend.
        setIsend(isEnd);
        return isEnd;
    }

    public int getGuide() {
        return guide;
    }

    public void setGuide(int guide) {
        this.guide = guide;
    }

    private int guide = 0;//引导日程标识

    /**
     * True when star is one of a, b, c or d, ignoring case, so "B" counts. Other codes such as "r"
     * or "j" fall to isAnnday or isJiShi instead.
     */
    public boolean isSch() {
        return (StringUtil.equalsIgnoreCase("a", star)
                || StringUtil.equalsIgnoreCase("b", star)
                || StringUtil.equalsIgnoreCase("c", star)
                || StringUtil.equalsIgnoreCase("d", star));
    }

    public boolean isJiShi() {
        return StringUtil.equalsIgnoreCase("j", star);
    }

    /**
     * True only for ismeet "1". Any other value, including "0" and null, gives false.
     */
    public boolean isMeet() {
        boolean temp = false;
        if (StringUtil.equalsIgnoreCase("1", ismeet)) {
            temp = true;
        } else {
            temp = false;
        }
        return temp;
    }

    public boolean isPrivate() {
        return StringUtil.equalsIgnoreCase("1", ispriv);
    }

    /**
     * Needs a non-empty event_id that is not "0". The default "0" therefore keeps new beans out of
     * the system category.
     */
    public boolean isSysSch() {
        return (StringUtil.isNotNull(event_id) && !StringUtil.equalsIgnoreCase(event_id, "0"));
    }

    public boolean isSystemSch() {    //是否为系统日程
        // Runs the same test as isSysSch, but reads event_id through its getter.
        return (StringUtil.isNotNull(getEvent_id()) && !StringUtil.equalsIgnoreCase("0", getEvent_id()));
    }

    public boolean hasUploadToServer() { //是否已经上传到服务器
        // A mongo_id of "new", in any case, counts as not uploaded, as does one
        // StringUtil.isNotNull rejects. Any other value counts as uploaded.
        if (StringUtil.isNotNull(mongo_id) && !StringUtil.equalsIgnoreCase(mongo_id, "new")) {
            return true;
        }
        return false;
    }

    public boolean isSchOrAnnday() {//是否为日程或者周年纪念日
        // True for star codes r, a, b, c or d.
        return (isAnnday() || isSch());
    }

    public int getSch_type() {
        return sch_type;
    }

    public void setSch_type(int sch_type) {
        this.sch_type = sch_type;
    }

    /**
     * Defaults to 1. The value 4 switches hasFinished to reading the stored isend.
     */
    private int sch_type = 1; //日程类型

    private int is_cd = 0; //0:不是倒数；1：是
    private int isre = 0;

    public int getIsre() {
        return isre;
    }

    public void setIsre(int isre) {
        this.isre = isre;
    }

    public int getCrossDayPosition() {
        return crossDayPosition;
    }

    private int crossDayPosition = -1;//默认-1

    public void setCrossDayPosition(int crossDayPosition) {
        this.crossDayPosition = crossDayPosition;
    }

    public boolean getConflictStatus() {
        return conflictStatus;
    }

    public void setConflictStatus(boolean conflictStatus) {
        this.conflictStatus = conflictStatus;
    }

    private boolean conflictStatus; //存在日程冲突，默认：false

    public boolean isSch_expand_list_close() {
        return sch_expand_list_close;
    }

    public void setSch_expand_list_close(boolean sch_expand_list_close) {
        this.sch_expand_list_close = sch_expand_list_close;
    }

    private boolean sch_expand_list_close = false;

    public boolean isTheFirstData() {
        return isTheFirstData;
    }

    public void setTheFirstData(boolean theFirstData) {
        isTheFirstData = theFirstData;
    }

    private boolean isTheFirstData = false; //第一天日程的标志

    private boolean is_cd_tag;

    public boolean isIs_cd_tag() {
        return is_cd_tag;
    }

    public void setIs_cd_tag(boolean is_cd_tag) {
        this.is_cd_tag = is_cd_tag;
    }

    public boolean isJishi_expand_list_close() {
        return jishi_expand_list_close;
    }

    public void setJishi_expand_list_close(boolean jishi_expand_list_close) {
        this.jishi_expand_list_close = jishi_expand_list_close;
    }

    private boolean jishi_expand_list_close = false;

    public String getTodo_id() {
        return todo_id;
    }

    public void setTodo_id(String todo_id) {
        this.todo_id = todo_id;
    }

    private String todo_id;

    public String getTodo_mong_id() {
        return todo_mong_id;
    }

    public void setTodo_mong_id(String todo_mong_id) {
        this.todo_mong_id = todo_mong_id;
    }

    private String todo_mong_id;

    public String getTodo_info() {
        return todo_info;
    }

    public void setTodo_info(String todo_info) {
        this.todo_info = todo_info;
    }

    private String todo_info;

    public boolean isTodo_has_yuyin() {
        return todo_has_yuyin;
    }

    public void setTodo_has_yuyin(boolean todo_has_yuyin) {
        this.todo_has_yuyin = todo_has_yuyin;
    }

    private boolean todo_has_yuyin;

    public boolean isTodo_has_pics() {
        return todo_has_pics;
    }

    public void setTodo_has_pics(boolean todo_has_pics) {
        this.todo_has_pics = todo_has_pics;
    }

    private boolean todo_has_pics;

    public List<AttBean> getAttBean_image_List() {
        return attBean_image_List;
    }

    public void setAttBean_image_List(List<AttBean> attBean_image_List) {
        this.attBean_image_List = attBean_image_List;
    }

    public List<AttBean> getAttBean_voice_List() {
        return attBean_voice_List;
    }

    public void setAttBean_voice_List(List<AttBean> attBean_voice_List) {
        this.attBean_voice_List = attBean_voice_List;
    }

    private List<AttBean> attBean_image_List;

    private List<AttBean> attBean_voice_List;

    public boolean hasJishi() {
        return StringUtil.isNotNull(todo_id);
    }

    public boolean hasToDo() {
        return (StringUtil.isNotNull(todo_id) || StringUtil.isNotNull(todo_mong_id));
    }


    /**
     * 日程标签展开标志字段
     * */
    private String re_expand_earliest_time;
    private int re_expand_finished;
    private String re_expand_last_time;


    /**
     * The three re_expand fields are plain storage. No method in this class reads or sets them
     * except their own accessors.
     */
    public String getRe_expand_earliest_time() {
        return re_expand_earliest_time;
    }

    public void setRe_expand_earliest_time(String re_expand_earliest_time) {
        this.re_expand_earliest_time = re_expand_earliest_time;
    }

    public int getRe_expand_finished() {
        return re_expand_finished;
    }

    public void setRe_expand_finished(int re_expand_finished) {
        this.re_expand_finished = re_expand_finished;
    }

    public String getRe_expand_last_time() {
        return re_expand_last_time;
    }

    public void setRe_expand_last_time(String re_expand_last_time) {
        this.re_expand_last_time = re_expand_last_time;
    }


    /**
     * Delegates to Object.equals, so equality is identity. A clone is never equal to its original,
     * and two beans with identical fields are not equal either.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

}
