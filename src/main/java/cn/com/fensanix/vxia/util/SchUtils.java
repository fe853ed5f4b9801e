/*
 * Supports a calendar's schedule (event) records: it decides whether an event is over, finds time
 * clashes, splits events that cross midnight into one row per day, and expands recurring events
 * from their RRULE into single occurrences. Server JSON for an event enters through
 * doRepeatSchExt, is saved by CalendarDao and then split by day by splitSchDays. Expansion runs
 * from toExpandReSch into the synchronized toExpandReSchActionForReSch, which calls getReListByYMD
 * or getReListByYMDForRepeatCountSch and stores the results in the cache table through
 * AppCacheScheduleBeanDao. A day view is built by getSchByUseridDateTzid, which merges stored
 * rows, rows that cross in from the neighbouring days and recurring occurrences found by
 * dealWithRepeatData and getReCalendar, and then sorts them by start time. Most methods read the
 * logged-in user id from MyPreference, and a per-user preference entry makes the bulk expansion
 * run at most once a day.
 */
package cn.com.fensanix.vxia.util;

import android.content.ContentValues;
import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import net.fortuna.ical4j.model.Recur;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import com.google.ical.values.RRule;
import com.google.ical.values.DateValue;

/**
 * Holds no fields, and every method except updateSchVal is static. Persistence goes through the
 * DAO classes, the current user comes from MyPreference, and most failures are handed to
 * BuglyManager instead of being thrown to the caller.
 */
public class SchUtils {
    /**
     * 日程是否已经结束
     */
    public static boolean checkIsOver(String isday, String actualYMD) {

        // isday "0" marks a timed event, whose own start minute decides whether it is over; any
        // other isday is treated as all-day. In both branches a parsed value of 0 counts as not
        // over.
        if (StringUtil.equalsIgnoreCase("0", isday)) {//非全天的直接比较start_time即可

            // For a timed event, actualYMD must carry the time as "yyyy-MM-dd HH:mm". The result
            // is true as soon as the start minute is in the past, even if the event is still
            // running.
            long startTime = DateUtil.StringToLong(actualYMD, "yyyy-MM-dd HH:mm");
            return startTime == 0 ? false : startTime < System.currentTimeMillis();

        } else {//全天的则和23:59去比较了
            // An all-day event's actualYMD holds only the date, so " 23:59" is appended. The event
            // then stays not over until the last minute of its day: an event for day D becomes
            // over once the clock passes D 23:59.
            long endTime = DateUtil.StringToLong(actualYMD + " 23:59", "yyyy-MM-dd HH:mm");
            return endTime == 0 ? false : endTime < System.currentTimeMillis();
        }
    }

    /**
     * 日程间时间有冲突吗
     *
     * @return 返回冲突时间的data，没有冲突返回null
     */
    public static SchNewBean checkTimeConflict(Context ctx, String newSchId, long newSchTsStart, long newScnTsEnd) {
        // Stays null, so the final return yields null when no stored event clashes. A clash
        // returns the matching bean at once.
        SchNewBean ret = null;
        CalendarDao db = new CalendarDao(ctx);
        // The new event's date is taken in the device's default time zone, and only events that
        // appear on that single day are checked.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(newSchTsStart);
        // Passes every stored recurring event (isre "1") as the repeat list, so the day's list
        // holds both ordinary rows and that day's generated occurrences.
        List<SchNewBean> calList = getSchByUseridDateTzid(ctx, db.getSchListByIsre("1"), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        //重复日程，如果今天已经结束了则不处理
        for (SchNewBean bean : calList) {
            // Events that hasFinished reports as done for the new event's date are skipped. The
            // date is rebuilt as "yyyy-MM-dd" from the same Calendar fields.
            if (!bean.hasFinished(DateUtil.formatToString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd"))) {
                long begin = LongUtil.parseLong(bean.getSt(), 0);
                long end = LongUtil.parseLong(bean.getEt(), 0);
                // A start or end that fails to parse becomes 0, and such events are left out of
                // the comparison.
                if (begin != 0 && end != 0) {
                    // Only timed events (isday "0") that do not cross midnight (isspan 0) are
                    // compared, so all-day and overnight events never count as clashes.
                    if (bean.getIsday().equalsIgnoreCase("0") && bean.getIsspan() == 0) {
                        // The event being edited is skipped by id so it cannot clash with itself.
                        // The three tests treat times as half-open ranges. For a new event
                        // 09:00–10:00, an existing 10:00–11:00 event fails all three and does not
                        // clash, an existing 09:30–10:30 event clashes by the first test, and an
                        // existing 08:00–12:00 event clashes by the third.
                        if (!newSchId.equalsIgnoreCase(bean.getId())) {
                            //与非全天的日程比较是否有时间冲突
                            if (newSchTsStart <= begin && begin < newScnTsEnd) {//1、现有日程的开始时间在新日程时间之内
                                return bean;
                            } else if (newSchTsStart < end && end <= newScnTsEnd) {//2、现有日程的结束时间在新日程时间之内
                                return bean;
                            } else if (begin <= newSchTsStart && end >= newScnTsEnd) {//3、新日程被某日程包含了
                                return bean;
                            }

                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 同步一个新日程到服务器
     */
    public static void syncNewSchToServer(Context ctx, SchNewBean sb) {
        // Same as the three-argument form with an empty op.
        syncNewSchToServer(ctx, sb, "");
    }

    /**
     * 同步一个新日程到服务器
     */
    public static void syncNewSchToServer(Context ctx, SchNewBean sb, String op) {
        // The save request is sent through ServerUtil with an empty first argument, no callback
        // object and the caller tag "syncNewSchToServer", so the server response is handled there.
        ServerUtil.saveSchedule(ctx, "", sb, null, "syncNewSchToServer", op);
    }

    /**
     * 通过同步队列通知服务器删除日程
     */
    public static void syncDelSchToServer(Context ctx, String loginDesId, String mongoId, String isMeet, boolean isGrp, boolean isUserId) {
        // Builds the delete request body: the server-side id, the login id, method "all" and, only
        // when isMeet is non-empty, the no_type field. isGrp and isUserId do not change the body.
        JSONObject jo = new JSONObject();
        jo.put("mongoid", mongoId);
        jo.put("id", loginDesId);
        jo.put("method", "all");
        if (StringUtil.isNotNull(isMeet)) {
            jo.put("no_type", isMeet);
        }
        //发数据
        SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
        // The request is not sent here. It is wrapped in a queue bean whose method name selects
        // the delete call and whose class name records the type of the JSON payload.
        bean.setMethod("del_schedule");
        bean.setBean(jo);
        bean.setClassName(JSONObject.class.getCanonicalName());
        // Hands the bean to the sync queue service, which sends it later. This method therefore
        // returns before the server has seen the delete.
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(ctx, bean);
    }

    //拆分多连续天的日程为多个日程
    public static void splitSchDays(Context ctx, SchNewBean sb) {
        // Saves the extra day rows with both notify2Mongo and doExpand set to true.
        splitSchDays(ctx, sb, true, true);
    }

    /**
     * Handles an event whose end date, read in the event's own tzid, is later than its start date.
     * The original row is flagged, and one extra row is saved for each later day up to and
     * including the end day. Each extra row points back to the original through span_ref. Events
     * that end on their start day are left untouched.
     */
    public static void splitSchDays(Context ctx, SchNewBean sb, boolean notify2Mongo, boolean doExpand) {
        CalendarDao db = new CalendarDao(ctx);
        long start = StringUtil.parseLong(sb.getSt());
        long end = StringUtil.parseLong(sb.getEt());
        String tzid = sb.getTzid();

        // Both dates are formatted as "yyyy-MM-dd" in the event zone, so the plain string
        // comparison below follows calendar order.
        String ymd1 = DateUtil.getCalFromUtcMsTzid(start, tzid, "yyyy-MM-dd");
        String ymd2 = DateUtil.getCalFromUtcMsTzid(end, tzid, "yyyy-MM-dd");

        if (ymd2.compareTo(ymd1) > 0) {//结束日期晚于开始日期，日程跨天
            // More than 24 hours of difference updates the original through updateScheduleRepeat.
            // Anything shorter, such as 23:00 to 02:00 the next day (3 hours), only sets isspan to
            // 1. Exactly 24 hours also takes the isspan branch.
            if (end - start > 24 * 3600 * 1000)
                //跨度超过一天
                db.updateScheduleRepeat(sb.getId());
            else
                //跨度不超过一天的换天日程（如23:00 - 02:00）
                db.updateSchIsspan(sb.getId(), 1);

            // The walk starts on the day after the start day, because the original row already
            // covers the start day.
            Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(tzid));
            startCal.setTimeInMillis(start);
            startCal.add(Calendar.DATE, 1);
            Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(tzid));
            endCal.setTimeInMillis(end);

            // One bean is reused for every extra row, and only year, month and day are changed
            // before each save. The login user id and the original id must both parse as integers,
            // or parseInt throws before anything is saved.
            SchNewBean hold = new SchNewBean();
            hold.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
            hold.setStar(sb.getStar());
            hold.setSpan_ref(Integer.parseInt(sb.getId()));
            hold.setTzid(sb.getTzid());
            hold.setRef(sb.getRef());
            hold.setSync_flag(1);
            // Every extra row is non-recurring (isre 0), is marked as spanning (isspan 1) and has
            // sync_flag 1.
            hold.setIsre(0);
            hold.setIsspan(1);
            // Compares year, month and day, not milliseconds, so the time of day does not affect
            // when the loop stops. For a start on Monday 10:00 and an end on Thursday 09:00, the
            // loop saves Tuesday and Wednesday and stops with startCal on Thursday.
            while (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH) || startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH)) {
                int year = startCal.get(Calendar.YEAR);
                int month = startCal.get(Calendar.MONTH) + 1;
                int day = startCal.get(Calendar.DAY_OF_MONTH);
                hold.setYear(year);
                hold.setMonth(month);
                hold.setDay(day);
                db.saveScheduleOne(hold, notify2Mongo, doExpand);
                startCal.add(Calendar.DATE, 1);
            }

            // After the loop, startCal sits on the end day, and that day is saved once more as the
            // last extra row.
            int year = startCal.get(Calendar.YEAR);
            int month = startCal.get(Calendar.MONTH) + 1;
            int day = startCal.get(Calendar.DAY_OF_MONTH);
            hold.setYear(year);
            hold.setMonth(month);
            hold.setDay(day);
            db.saveScheduleOne(hold, notify2Mongo, doExpand);
        }
    }

    /**
     * Same as the four-argument form with action -1 and notify true. The action value is used only
     * by sources 3 and 4.
     */
    public static void toExpandReSch(int source, List<SchNewBean> schlist) {
        toExpandReSch(source, schlist, -1, true);
    }

    /**
     * Wraps one event in a list. A null event gives an empty list, which the action method
     * ignores.
     */
    public static void toExpandReSch(int source, SchNewBean schList, int action, boolean notify) {
        List<SchNewBean> schlist = new ArrayList<>();
        if (schList != null) {
            schlist.add(schList);
        }
        toExpandReSch(source, schlist, action, notify);
    }

    /**
     * The source selects the expansion mode. Source 1 ignores schlist and expands whatever the DAO
     * lists as still needing expansion, at most once per day per user. Sources 2 and 5 run action
     * 6 on the given list. Sources 3 and 4 run the caller's action. Any other source does nothing.
     */
    public static void toExpandReSch(int source, List<SchNewBean> schlist, int action, boolean notify) {
        if (source == 1) {
            String myid = MyPreference.getInstance().getLoginUserId();
            //对没有拓展过的事项进行拓展，每天一次
            String updateVersion = MyPreference.getInstance().getStringValue(myid + "re_sch_expand_oldVersionUpdate_for_re_sch_tag");
            // The preference key combines the user id with a fixed tag and stores today's date.
            // When the stored value already equals today, the bulk expansion is skipped, and it is
            // written only after the expansion has run.
            if (!StringUtil.equalsIgnoreCase(updateVersion, DateUtil.getTodayDate())) {
                //对没有拓展过的事项进行拓展
                SchUtils.toExpandReSchActionForReSch(6, new CalendarDao().getReSchListToExpand(myid), false, true);
                MyPreference.getInstance().setStringValue(myid + "re_sch_expand_oldVersionUpdate_for_re_sch_tag", DateUtil.getTodayDate());
            }
        } else if (source == 2) {
            // The list size is captured before the call, so the EventBus event is posted only when
            // notify is true and the list was non-empty. An empty list posts nothing.
            int beforeSize = 0;
            if (notify && (schlist != null)) {
                beforeSize = schlist.size();
            }
            SchUtils.toExpandReSchActionForReSch(6, schlist, false, false);
            if (beforeSize > 0) {
                EventBus.getDefault().post(new EventBusModel(13));
            }
        } else if (source == 3 || source == 4) {
            int beforeSize = 0;
            if (notify && (schlist != null)) {
                beforeSize = schlist.size();
            }
            SchUtils.toExpandReSchActionForReSch(action, schlist, true, false);
            if (beforeSize > 0) {
                EventBus.getDefault().post(new EventBusModel(13));
            }
        } else if (source == 5) {
            int beforeSize = 0;
            if (notify && (schlist != null)) {
                beforeSize = schlist.size();
            }
            SchUtils.toExpandReSchActionForReSch(6, schlist, true, false);
            if (beforeSize > 0) {
                EventBus.getDefault().post(new EventBusModel(13));
            }
        }
    }

    /**
     * 处理重复事项的数据
     */
    public static List<SchNewBean> dealWithRepeatData(List<SchNewBean> schList, int year, int month, int day,
                                                      TimeZone calendar) {
        // For each event, finds the occurrence that belongs to the requested day and returns a
        // clone whose st, et and actualYMD describe that occurrence. Events with no occurrence
        // touching the day are left out, and null or empty input returns an empty list.
        List<SchNewBean> tempList = new ArrayList<>();
        if (schList != null && schList.size() > 0) {
            List<SchNewBean> schListTemp = new ArrayList<>();
            //深拷贝，防止调用该方法的地方出现问题
            try {
                // The list is copied so that changing st and et below cannot alter the caller's
                // beans. If the copy throws, the original list is used instead, and each element
                // is still cloned again before it is changed.
                schListTemp = deepCopy(schList);
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                schListTemp = schList;
            }
            if (schListTemp == null) {
                return tempList;
            }
            for (SchNewBean bean : schListTemp) {
                Calendar cal = null;
                SchNewBean mp = (SchNewBean) bean.clone();
                // A non-empty rrule is used as it is. Older events carry only the refun code,
                // which is turned into an equivalent ical4j Recur rule below.
                if (StringUtil.isNotNull(mp.getRrule())) {    //新的从rrule中取得重复数据

                    cal = getReCalendar(mp, year, month, day, mp.getRrule());

                } else {    //获取老事件的重复数据
                    // For legacy events, weekday, day of month and month are read from the start
                    // time in the Asia/Shanghai zone, and these fields build the rule.
                    cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                    cal.setTimeInMillis(StringUtil.parseLong(mp.getSt()));
                    int mon = cal.get(Calendar.MONTH) + 1;
                    int da = cal.get(Calendar.DATE);
                    int wek = cal.get(Calendar.DAY_OF_WEEK);
                    // refun 1 repeats daily, 2 weekly on the start weekday, 3 monthly on the start
                    // day of the month, and 4 yearly on the start month and day. Any other value
                    // leaves cal null, and the event is dropped.
                    if (mp.getRefun().equalsIgnoreCase("1")) {//每天
                        cal = getReCalendar(mp, year, month, day,
                                new Recur(Recur.DAILY, -1).toString());
                    } else if (mp.getRefun().equalsIgnoreCase("2")) {//每周
                        Recur recur = new Recur(Recur.WEEKLY, -1);
                        // The Calendar weekday number is converted by DateUtil into the weekday
                        // value that Recur's day list takes.
                        recur.getDayList().add(DateUtil.calendarDayToDay(wek));
                        cal = getReCalendar(mp, year, month, day, recur.toString());
                    } else if (mp.getRefun().equalsIgnoreCase("3")) {//每月
                        Recur recur = new Recur(Recur.MONTHLY, -1);
                        recur.getMonthDayList().add(Integer.valueOf(da));
                        cal = getReCalendar(mp, year, month, day, recur.toString());
                    } else if (mp.getRefun().equalsIgnoreCase("4")) {//每年
                        Recur recur = new Recur(Recur.YEARLY, -1);
                        recur.getMonthList().add(Integer.valueOf(mon));
                        recur.getMonthDayList().add(Integer.valueOf(da));
                        cal = getReCalendar(mp, year, month, day, recur.toString());
                    }
                }

                // A null cal means no occurrence starts or ends inside the requested day, so the
                // event is skipped.
                if (cal != null) {

                    //处理跨天的日程，如果其中一天在，另外一天也在
                    String locYmd = DateUtil.getDayStrbyYMD(year, month, day);
                    //先得到重复日程中的一天的开始时间
                    String locRepeatYmd = DateUtil.getCalFromUtcMsTzid(cal.getTimeInMillis(), calendar.getID(), "yyyy-MM-dd");
                    //计算出该次重复日程的结束时间
                    long repeateEndTime = StringUtil.parseLong(mp.getEt()) - StringUtil.parseLong(mp.getSt()) + cal.getTimeInMillis();
                    // The occurrence's end is its start plus the series duration (et − st). For a
                    // 23:00–01:00 event, an occurrence starting at 23:00 the day before ends at
                    // 01:00 on the requested day, so its end date matches and it is kept.
                    String repeateEndYmd = DateUtil.getCalFromUtcMsTzid(repeateEndTime, calendar.getID(), "yyyy-MM-dd");

                    // The occurrence is kept if either its start date or its end date, formatted
                    // in the given zone, equals the requested day.
                    if (!locRepeatYmd.equalsIgnoreCase(locYmd) && !repeateEndYmd.equalsIgnoreCase(locYmd)) {
                        continue;
                    } else {
                        // st and et are replaced by the occurrence's times while the original
                        // duration is kept. actualYMD is formatted from cal, which uses the
                        // device's default zone.
                        mp.setSt(String.valueOf(cal.getTimeInMillis()));
                        mp.setEt(String.valueOf(repeateEndTime));
                        mp.setActualYMD(String.format("%d-%02d-%02d",
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
                        tempList.add(mp);
                    }
                }
            }

        }
        return tempList;
    }

    /**
     * Builds a new list of clone() copies of each element. Null elements are skipped, and an
     * element whose clone throws is reported and left out, so the result can be shorter than src.
     * A null or empty src yields an empty list.
     */
    public static List<SchNewBean> deepCopy(List<SchNewBean> src) throws IOException, ClassNotFoundException {
        List<SchNewBean> dest = new ArrayList<SchNewBean>();
        if (src != null && src.size() > 0) {
            for (SchNewBean temp : src) {
                if (temp != null) {
                    try {
                        SchNewBean tp = (SchNewBean) temp.clone();
                        dest.add(tp);
                    } catch (Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }
            }
        }
        return dest;
    }

    /**
     * 保存服务器返回的重复事项到本地数据库
     *
     * @param schString 服务器返回的事项json
     */
    public static void doRepeatSchExt(final String schString, int source) {
        // Builds a local event from one server JSON object and saves it only when no local row has
        // a ref equal to the server id. Any exception during parsing or saving is caught at the
        // bottom and reported, and whatever had already been saved stays in place.
        try {
            if (StringUtil.isNotNull(schString)) {
                JSONObject jj = JSON.parseObject(schString);

                if (jj != null) {

                    if (StringUtil.isNotNull(jj.getString("id"))) {
                        CalendarDao mc = new CalendarDao(MyApp.applicationContext);

                        // getPkidByRef returns -1 when no local row has this ref. Only then is the
                        // event created, so importing the same server event twice adds it once.
                        int id = mc.getPkidByRef(jj.getString("id"));
                        if (id == -1) { //先判断该事项是否已经存在，不存在则继续。
                            SchNewBean scb = new SchNewBean();
                            scb.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
                            scb.setTitle(jj.getString("title"));
                            scb.setIspriv(jj.getString("ispriv"));
                            scb.setIsmeet(jj.getString("ismeet"));
                            scb.setIsday(jj.getString("isday"));
                            scb.setStar(jj.getString("star"));
                            // Imported rows start as not ended, with sync_flag 0 and mongo_id
                            // "new".
                            scb.setIsend(0);
                            scb.setSt(jj.getString("st"));
                            scb.setEt(jj.getString("et"));
                            scb.setTzid(jj.getString("tzid"));
                            scb.setRefun(jj.getString("refun"));
                            scb.setRepeat(jj.getString("repeat"));
                            scb.setRedesc(jj.getString("redesc"));
                            scb.setRrule(jj.getString("rrule"));
                            // isre must be present and numeric. Otherwise Integer.valueOf throws,
                            // and the import of this event ends at the outer catch.
                            scb.setIsre(Integer.valueOf(jj.getString("isre")));

                            scb.setAlarm(jj.getString("alarm"));
                            scb.setAddr(jj.getString("addr"));
                            scb.setDesc(jj.getString("desc"));
                            scb.setIs_cd(jj.getIntValue("is_cd"));

                            // 服务器返回的sch_type为0时，设为1
                            int sch_type = jj.getIntValue("sch_type");
                            // A server sch_type of 0 is stored as 1, and any other value is kept,
                            // so 3 stays 3.
                            scb.setSch_type(sch_type == 0 ? 1 : sch_type);

                            //直接存文本
                            scb.setCt_json(jj.getString("ct_json"));
                            scb.setUser_org_map(jj.getString("user_org_map"));

                            final String todoInfo = jj.getString("todo_info");
                            if (StringUtil.isNotNull(todoInfo)) {
                                JSONObject todoJson = JSON.parseObject(todoInfo);
                                if (todoJson != null) {
                                    String id2 = todoJson.getString("id");
                                    if (StringUtil.isNotNull(id2)) {
                                        scb.setTodo_mong_id(id2);
                                        scb.setTodo_info(todoInfo);
                                    }
                                }
                            }

                            // Only the first entry of flaglst is kept. An absent or empty array
                            // stores the fixed default label.
                            JSONArray ja = jj.getJSONArray("flaglst");
                            if (ja != null && ja.size() > 0) {
                                scb.setFlaglst(ja.getString(0));
                            } else {
                                scb.setFlaglst("工作");
                            }

                            // Year, month and day come from the start time read in the event's own
                            // tzid, so they match the dates that splitSchDays compares later.
                            Calendar cal = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(jj.getString("st")), jj.getString("tzid"));
                            scb.setYear(cal.get(Calendar.YEAR));
                            scb.setMonth(cal.get(Calendar.MONTH) + 1);
                            scb.setDay(cal.get(Calendar.DAY_OF_MONTH));

                            long cur = System.currentTimeMillis();
                            scb.setC(cur);
                            scb.setM(cur);

                            scb.setSync_flag(0);
                            scb.setMongo_id("new");
                            // sysid becomes event_id, and "0" is stored when sysid is absent.
                            String schluxid = jj.getString("sysid");
                            if (StringUtil.isNotNull(schluxid)) {
                                scb.setEvent_id(schluxid);
                            } else {
                                scb.setEvent_id("0");
                            }
                            scb.setRef(jj.getString("id"));
                            scb.setHx_grpid(jj.getString("hx_grpid"));
                            String grpid = jj.getString("grpid");
                            // An empty grpid leaves the group id unset, and a non-empty one must
                            // be numeric.
                            if (!grpid.equalsIgnoreCase("")) {
                                scb.setGrpid(Integer.valueOf(grpid));
                            }
                            String current = jj.getString("u_ids");
                            // u_ids is read as a JSON array of strings and stored comma-joined.
                            // ["3","7"] becomes "3,7", and an empty array leaves userlst unset.
                            List<String> lxs = JSON.parseObject(current, new TypeReference<List<String>>() {
                            });
                            List<String> u_ids = lxs;
                            if (u_ids.size() > 0) {
                                String userIds = StringUtil.join(u_ids, ",");
                                scb.setUserlst(userIds);
                            }


                            //保存sender json
                            JSONObject sender = jj.getJSONObject("sender");
                            if (sender != null) {
                                String senderJson = sender.toJSONString();
                                // The sender object is stored only when its id is non-zero.
                                if (sender.getIntValue("id") != 0) {
                                    scb.setSender(senderJson);
                                }
                            }

                            //保存meet_json
                            String meetJsonString = jj.toJSONString();
                            // The whole server object is kept as meet_json, so fields that are not
                            // mapped above are still on the row.
                            scb.setMeet_json(meetJsonString);

                            // saveSchedule returns the new primary key, or -1 on failure. Only
                            // after a successful save does the row get its id, and the row must
                            // have its id before splitSchDays runs, because the extra day rows
                            // point back to it.
                            int petID = mc.saveSchedule(scb);
                            if (petID != -1) {
                                scb.setId(String.valueOf(petID));
                                splitSchDays(MyApp.applicationContext, scb);

                                //音频，图片
                                List<AttBean> attList = new ArrayList<>();
                                // One attachment entry is created for the voice URL, and one for
                                // each image in imglst. All carry flag 11 and are linked to the
                                // new row id when saved.
                                if (StringUtil.isNotNull(jj.getString("voice"))) {
                                    AttBean bean = new AttBean();
                                    bean.setFlag(11);
                                    bean.setHttp_path(jj.getString("voice"));
                                    bean.setTbl_name("schedule");
                                    bean.setFile_type("table_voice");
                                    attList.add(bean);
                                }
                                //图片数组
                                if (StringUtil.isNotNull(jj.getString("imglst"))) {
                                    List<String> iList = StringUtil.strToList(jj.getString("imglst"));
                                    for (String s : iList) {
                                        AttBean bean = new AttBean();
                                        bean.setFlag(11);
                                        bean.setHttp_path(s);
                                        bean.setTbl_name("schedule");
                                        bean.setFile_type("table_img");
                                        attList.add(bean);
                                    }
                                }

                                if (attList.size() > 0) {
                                    AttDao op = new AttDao(MyApp.applicationContext);
                                    op.saveAttList(attList, petID);
                                }

                                // Only source 0 triggers a calendar refresh, and only when the
                                // main activity instance exists.
                                if (source == 0) {
                                    if (MainActivity.instance != null) MainActivity.instance.RefreshCalendar(null);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * 根据周期事项找到指定日期当天是否有具体事项
     *
     * @param refSch 事项
     * @return 当天该事项的开始时间，没有返回null
     */
    private static Calendar getReCalendar(SchNewBean refSch, int year, int month, int day, String rule) {
        // The series start is read in the default zone, and d1 and d2 bound the requested day from
        // 00:00:00.000 to 23:59:59.999 in that zone.
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(Long.valueOf(refSch.getSt()));
        Calendar d1 = Calendar.getInstance();
        d1.set(year, month - 1, day, 0, 0, 0);
        d1.set(Calendar.MILLISECOND, 0);
        Calendar d2 = Calendar.getInstance();
        d2.set(year, month - 1, day, 23, 59, 59);
        d2.set(Calendar.MILLISECOND, 999);//只取天为结束时间
        //判断当前查看时间是否大于循环事项和开始时间，大于了直接返回null
        if (cal2.getTimeInMillis() > d2.getTimeInMillis()) {
            return null;
        }
        //在d1、d2之间是否有重复事项，有返回该日程结果，没返回null

        Calendar mDate = Calendar.getInstance();
        mDate.setTimeInMillis(cal2.getTimeInMillis());
        // mDate is the series start's time of day placed on the requested date.
        mDate.set(year, month - 1, day);


        try {
            rule = "RRULE:" + rule;
            MutableDateTime start = new MutableDateTime(Long.valueOf(refSch.getSt()));
            DateTimeZone tz;
            try {
                // A tzid that DateTimeZone.forID rejects falls back to Asia/Shanghai.
                tz = DateTimeZone.forID(refSch.getTzid());
            } catch (Exception e) {
                tz = DateTimeZone.forID("Asia/Shanghai");
            }

            long duration = StringUtil.parseLong(refSch.getEt()) - StringUtil.parseLong(refSch.getSt());
            DateTimeIterator it = DateTimeIteratorFactory.createDateTimeIterable(rule, start, tz, true).iterator();
            // Iteration begins at the earlier of mDate and the day's start minus the event
            // duration, so an occurrence that began before midnight but runs into the day is still
            // visited. For a 3-hour event, iteration starts no later than 21:00 the previous
            // evening. A negative duration is treated as 0.
            MutableDateTime dt = new MutableDateTime(Math.min(mDate.getTimeInMillis(), d1.getTimeInMillis() - Math.max(duration, 0)));
            it.advanceTo(dt);
            Calendar spanCal = null;
            while (it.hasNext()) {
                DateTime next = (DateTime) it.next();
                // The first occurrence that starts inside the day is returned. Failing that, an
                // earlier occurrence that ends inside the day is returned. The loop stops once
                // occurrences pass the day's end.
                if ((next.getMillis() >= d1.getTimeInMillis()) && (next.getMillis() <= d2.getTimeInMillis())) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(next.getMillis());
                    return cal;
                } else if (next.getMillis() > d2.getTimeInMillis()) {
                    break;
                } else if (next.getMillis() + duration > d1.getTimeInMillis() && next.getMillis() + duration <= d2.getTimeInMillis()) {
                    spanCal = Calendar.getInstance();
                    spanCal.setTimeInMillis(next.getMillis());
                }
            }
            return spanCal;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The only instance method. It does its work on a new thread, and the caller gets no result.
     * Nothing is sent without a network or when the event has no server id (empty or "new"). The
     * map is sent as JSON together with the server id and table name.
     */
    public void updateSchVal(final Context ctx, final SchNewBean schNewBean, final String tbl, final Map<String, String> val) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (!NetWorkUtil.netState(ctx))
                    return;

                if (StringUtil.isNull(schNewBean.getMongo_id()) || "new".equalsIgnoreCase(schNewBean.getMongo_id()))
                    return;

                try {
                    String createUrl = UrlUtil.getMysessUrl("set_table_field_val");

                    ContentValues cv = new ContentValues();
                    cv.put("id", schNewBean.getMongo_id());
                    cv.put("tbl", tbl);
                    //表的键值
                    String jsonVal = JSON.toJSONString(val);

                    cv.put("data", jsonVal);
                    ConnServer.postAsyncMySess(createUrl, 10000, cv, new HttpCallBack() {
                        @Override
                        public void onMySuccess(String result) {
                            super.onMySuccess(result);
                            try {
                                JSONObject jo = JSON.parseObject(result);
                                // Only a "200" status updates the local row. A map that contains
                                // "star" updates the star column, and any other map is taken to
                                // hold alm_lst. A failure is reported and leaves the local row
                                // unchanged.
                                if (jo.getString("status").equalsIgnoreCase("200")) {
                                    if (val.get("star") != null) {//星标
                                        new CalendarDao(ctx).updateSchVal(schNewBean.getId(), 1, "star", val.get("star"));
                                    } else {//闹钟
                                        new CalendarDao(ctx).updateSchVal(schNewBean.getId(), 1, "alm_lst", val.get("alm_lst"));
                                    }
                                }
                            } catch (Exception e) {
                                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }


        });
        t.start();
    }

    /**
     * Synchronized on the class, so expansion, cache deletion and cache clearing never overlap
     * across threads. A null or empty list returns at once, even for action 8, which does not read
     * the list.
     */
    public static synchronized void toExpandReSchActionForReSch(int action, final List<SchNewBean> schlist, final boolean doGet, final boolean expandNow) {
        if (schlist == null || schlist.size() <= 0) return;


        // Action 6 expands and caches occurrences, 7 removes them for the listed events, 8 clears
        // all cached schedule occurrences. Any other action does nothing.
        switch (action) {
            case 6://对重复order中的事项，进行拓展
            {
                CalendarDao db = new CalendarDao();
                AppCacheScheduleBeanDao schdb = new AppCacheScheduleBeanDao();

                for (SchNewBean s : schlist) {
                    String rrule = null;
                    DateValue rule2 = null;
                    int rCount = -1;//大于0时才有次数
                    try {
                        rrule = s.getRrule();
                        if (StringUtil.isNotNull(rrule)) {
                            // When the stored rule has EXDATE lines after CRLF, only the first
                            // line, the RRULE itself, is parsed.
                            if (rrule.toUpperCase().contains("EXDATE")) {
                                rrule = rrule.split("\\r\\n")[0];
                            }
                            // Reads the UNTIL date and COUNT from the rule. A rule that fails to
                            // parse is reported, and that event is skipped without changing its
                            // cache or status.
                            RRule rlParser = new RRule("RRule:" + rrule);
                            rule2 = rlParser.getUntil();
                            rCount = rlParser.getCount();//大于0时才有次数
                        }
                    } catch (Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                        continue;
                    }
                    SimpleArrayMap reList;


                    // A positive COUNT means a finite series, so every occurrence is generated.
                    // Otherwise a window from one year back to one year ahead of today is used,
                    // because ymd is empty.
                    if (rCount > 0) {
                        reList = SchUtils.getReListByYMDForRepeatCountSch(IntegerUtil.parseInt(s.getId(), 0));
                    } else {
                        reList = SchUtils.getReListByYMD(IntegerUtil.parseInt(s.getId(), 0), "");
                    }
                    List<SchNewBean> list = null;
                    if (reList != null) {
                        list = (List<SchNewBean>) reList.get("list");
                    }
                    try {

                        //把该事项拓展出的事项插入缓存表
                        schdb.batchInsert(s.getId(), "TYPE_SCHEDULE", list, true);

                        //最后一个事件的时间
                        long endMills = (Long) reList.get("computer_EndTime");//拿到拓展的最后一个事件的时间
                        Calendar lastDateCal = Calendar.getInstance();
                        lastDateCal.setTimeInMillis(endMills);
                        String lastActual = DateUtil.formatToYYMMDD(lastDateCal.get(Calendar.YEAR), lastDateCal.get(Calendar.MONTH) + 1, lastDateCal.get(Calendar.DAY_OF_MONTH));

                        // isExpand 1 marks the series as fully cached, so the daily pass can skip
                        // it. This happens when UNTIL is on or before the last expanded day, or
                        // when the series is count-bounded. A series with no end keeps 0 and is
                        // expanded again on later days.
                        int isExpand = 0;
                        if (rule2 != null) {
                            //有rrule截止日期时判断截止日期是否已被拓展到
                            Calendar rruleUntilCal = Calendar.getInstance();
                            // DateValue months start at 1 and Calendar months at 0, hence the −1.
                            // Both calendars keep the current time of day, and only their date
                            // fields are set.
                            rruleUntilCal.set(rule2.year(), rule2.month() - 1, rule2.day());

                            Calendar actualCal = Calendar.getInstance();
                            actualCal.set(lastDateCal.get(Calendar.YEAR), lastDateCal.get(Calendar.MONTH), lastDateCal.get(Calendar.DAY_OF_MONTH));
                            if (rruleUntilCal.equals(actualCal) || rruleUntilCal.before(actualCal)) {
                                isExpand = 1;//截止日期不晚于拓展的最后时间时，循环结束，无须每天检测拓展
                            }
                        } else if (rCount > 0) {
                            isExpand = 1;//有次数的循环已全部拓展，无须每天检测拓展
                        }

                        //首个事件的时间
                        long startMills = (Long) reList.get("computer_startTime");//拿到拓展的第一个事件的时间
                        Calendar firstDateCal = Calendar.getInstance();
                        firstDateCal.setTimeInMillis(startMills);
                        String firstActual = DateUtil.formatToYYMMDD(firstDateCal.get(Calendar.YEAR), firstDateCal.get(Calendar.MONTH) + 1, firstDateCal.get(Calendar.DAY_OF_MONTH));

                        // Stores the flag together with the first and last expanded dates, as
                        // produced by formatToYYMMDD.
                        db.updateReSchExpandStatus(s.getId(), isExpand, lastActual, firstActual);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            break;
            case 7://删除缓存事项
            {
                CalendarDao db = new CalendarDao();
                AppCacheScheduleBeanDao schdb = new AppCacheScheduleBeanDao();

                for (SchNewBean s : schlist) {
                    // Removes this event's cached occurrences and resets its status to not
                    // expanded with empty dates, so a later action 6 rebuilds them.
                    schdb.delete("TYPE_SCHEDULE", s.getId());
                    db.updateReSchExpandStatus(s.getId(), 0, "", "");
                }
            }

            break;
            case 8://清空缓存中日程类型的记录
            {
                AppCacheScheduleBeanDao schdb = new AppCacheScheduleBeanDao();
                schdb.deleteAllByType("TYPE_SCHEDULE");
            }
            break;
        }
    }

    /**
     * @param ymd yyyy-MM-dd
     *            根据id和日期获取重复日程列表
     */

    public static ArrayMap<String, Object> getReListByYMD(int id, String ymd) {
        // Same as the three-argument form with no end date.
        return getReListByYMD(id, ymd, null);
    }

    /**
     * Returns a map with "list" (the occurrence beans), "computer_startTime" and
     * "computer_EndTime". It returns null when the id is unknown, the event has no rrule, the
     * window is empty or invalid, or expansion throws.
     */
    public static ArrayMap<String, Object> getReListByYMD(int id, String ymd,
                                                          String endDate) {
        CalendarDao calDao = new CalendarDao();
        SchNewBean ref = calDao.getSchOne(String.valueOf(id));
        if (ref == null) return null;

        if (StringUtil.isNotNull(ref.getRrule())) {//有rrule字段的才做拓展
            List<SchNewBean> list = new ArrayList<SchNewBean>();

            ArrayMap<String, Object> nn = new ArrayMap<>();


            String rrule;

            long starttime, endtime;

            // With no ymd, the window runs from the later of the series start and one year ago to
            // one year from now. cal is moved +1 year to set the end, then −2 years to reach one
            // year ago.
            if (StringUtil.isNull(ymd)) {//没有传值，默认最早从去年的今天起至明年的今天
                starttime = LongUtil.parseLong(ref.getSt(), 0);
                if (starttime == 0)
                    return null;

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, 1);

                endtime = cal.getTimeInMillis();

                // A series that starts after the window end has nothing to list.
                if (starttime > endtime)
                    return null;

                cal.add(Calendar.YEAR, -2);
                if (starttime <= cal.getTimeInMillis()) {
                    starttime = cal.getTimeInMillis();
                }

            } else {//从指定日期起至结束日期，没有结束日期则至明年的今天

                // With ymd, the window starts at ymd and ends at endDate, or one year from now
                // when endDate is empty.
                if (StringUtil.isNotNull(endDate)) {
                    endtime = DateUtil.StringToLong(endDate);
                    starttime = DateUtil.StringToLong(ymd);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, 1);

                    endtime = cal.getTimeInMillis();
                    starttime = DateUtil.StringToLong(ymd);
                }

                if (starttime > endtime)
                    return null;

            }
            // A 0 here means the window bounds failed to parse.
            if (starttime == 0 || endtime == 0) {
                return null;
            }

            rrule = "RRULE:" + ref.getRrule();
            try {
                //原始事项的时间
                Calendar refCal = Calendar.getInstance();
                refCal.setTimeInMillis(LongUtil.parseLong(ref.getSt(), 0));

                MutableDateTime start = new MutableDateTime(refCal.getTimeInMillis());

                //计算机时间
                Calendar computerCal = Calendar.getInstance();
                computerCal.setTimeInMillis(starttime);

                // Moves the series start time of day onto the window's start date. roll is where
                // the iterator begins: a series at 09:00 with a window starting on day D begins at
                // D 09:00.
                refCal.set(Calendar.YEAR, computerCal.get(Calendar.YEAR));
                refCal.set(Calendar.MONTH, computerCal.get(Calendar.MONTH));
                refCal.set(Calendar.DATE, computerCal.get(Calendar.DATE));

                long roll = refCal.getTimeInMillis();

                DateTimeZone tz;
                try {
                    tz = DateTimeZone.forID(ref.getTzid());
                } catch (Exception e) {
                    tz = DateTimeZone.forID("Asia/Shanghai");
                }

                DateTimeIterator it = DateTimeIteratorFactory.createDateTimeIterable(rrule, start, tz, true).iterator();//日期重复迭代器
                MutableDateTime dt = new MutableDateTime(roll);
                it.advanceTo(dt);//设置迭代器的开始迭代时间

                // long1 is the duration added to each occurrence start to give its end.
                long long1 = StringUtil.parseLong(ref.getEt()) - StringUtil.parseLong(ref.getSt());


                while (it.hasNext()) {

                    DateTime next = (DateTime) it.next();

                    // Stops at the first occurrence that starts after the window end. Every
                    // generated bean keeps the series id, so all occurrences share one id.
                    if (next.getMillis() > endtime)
                        break;
                    SchNewBean temp = new SchNewBean();
                    temp.setSt(String.valueOf(next.getMillis()));
                    temp.setEt(String.valueOf(long1 + next.getMillis()));
                    temp.setActualYMD(DateUtil.longToString(String.valueOf(next.getMillis())));
                    temp.setId(ref.getId());
                    temp.setRrule(ref.getRrule());
                    temp.setStar(ref.getStar());
                    temp.setIsmeet(ref.getIsmeet());
                    temp.setTitle(ref.getTitle());
                    temp.setIspriv(ref.getIspriv());
                    temp.setEvent_id(ref.getEvent_id());
                    temp.setIsre(ref.getIsre());
                    temp.setYmd(ref.getActualYMD());
                    temp.setMark_day(ref.getMark_day());
                    temp.setIsday(ref.getIsday());
                    temp.setRef(ref.getRef());
                    temp.setMeet_json(ref.getMeet_json());
                    temp.setMongo_id(ref.getMongo_id());
                    temp.setSch_type(ref.getSch_type());
                    temp.setRefun(ref.getRefun());
                    temp.setAddr(ref.getAddr());

                    list.add(temp);
                }
                nn.put("list", list);
                // The reported start is roll, the first possible occurrence time, not the raw
                // window start. The reported end is the window end.
                nn.put("computer_startTime", roll);
                nn.put("computer_EndTime", endtime);
                return nn;

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * @param id 根据id获取重复次数的日程列表
     */
    public static ArrayMap<String, Object> getReListByYMDForRepeatCountSch(int id) {
        // Expands every occurrence of a COUNT-bounded series from its first start. No upper time
        // bound is applied, so the COUNT ends the loop. It returns null if the id is unknown, the
        // rule lacks "COUNT" or "count", the start is missing, or expansion throws.
        CalendarDao calDao = new CalendarDao();
        SchNewBean ref = calDao.getSchOne(String.valueOf(id));
        if (ref == null) return null;

        if (StringUtil.isNotNull(ref.getRrule())) {//有rrule字段的才做拓展
            if (ref.getRrule().contains("COUNT") || ref.getRrule().contains("count")) {
                List<SchNewBean> list = new ArrayList<SchNewBean>();

                ArrayMap<String, Object> nn = new ArrayMap<String, Object>();
                String rrule;

                rrule = "RRULE:" + ref.getRrule();
                try {
                    // -1 is the default, so a negative value means the start is missing or failed
                    // to parse.
                    long startTime = LongUtil.parseLong(ref.getSt(), -1);
                    if (startTime < 0) return null;
                    MutableDateTime start = new MutableDateTime(startTime);

                    DateTimeZone tz;
                    try {
                        tz = DateTimeZone.forID(ref.getTzid());
                    } catch (Exception e) {
                        tz = DateTimeZone.forID("Asia/Shanghai");
                    }
                    Iterator it = DateTimeIteratorFactory.createDateTimeIterable(rrule, start, tz, true).iterator();
                    long long1 = StringUtil.parseLong(ref.getEt()) - StringUtil.parseLong(ref.getSt());
                    // After the loop, endTs holds the end of the last occurrence, or 0 if the rule
                    // produced none.
                    long endTs = 0;
                    while (it.hasNext()) {
                        DateTime next = (DateTime) it.next();
                        SchNewBean temp = new SchNewBean();
                        temp.setSt(String.valueOf(next.getMillis()));
                        endTs = long1 + next.getMillis();//拿到拓展的最后一个事件的时间
                        temp.setEt(String.valueOf(endTs));
                        temp.setActualYMD(DateUtil.longToString(String.valueOf(next.getMillis())));//事项开始日期生成所在月视图标记数据
                        temp.setId(ref.getId());
                        temp.setRrule(ref.getRrule());
                        temp.setStar(ref.getStar());
                        temp.setIsmeet(ref.getIsmeet());
                        temp.setTitle(ref.getTitle());
                        temp.setIspriv(ref.getIspriv());
                        temp.setEvent_id(ref.getEvent_id());
                        temp.setIsre(ref.getIsre());
                        temp.setYmd(ref.getActualYMD());
                        temp.setMark_day(ref.getMark_day());
                        temp.setIsday(ref.getIsday());
                        temp.setRef(ref.getRef());
                        temp.setMeet_json(ref.getMeet_json());
                        temp.setMongo_id(ref.getMongo_id());
                        temp.setSch_type(ref.getSch_type());
                        temp.setRefun(ref.getRefun());
                        temp.setAddr(ref.getAddr());
                        list.add(temp);
                    }
                    nn.put("list", list);
                    // The reported start is the series start, and the reported end is the last
                    // occurrence's end, which toExpandReSchActionForReSch records as the last
                    // expanded day.
                    nn.put("computer_startTime", startTime);
                    nn.put("computer_EndTime", endTs);
                    return nn;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty list when no user is logged in. Otherwise the range query for that user
     * runs with the "0" argument.
     */
    public static List<SchNewBean> getSchByUseridDateTzid(Context ctx, String startTime, String endTime) {
        String uid = MyPreference.getInstance().getLoginUserId();
        if (StringUtil.isNull(uid))
            return new ArrayList<SchNewBean>();

        int userid = Integer.parseInt(uid);

        CalendarDao db = new CalendarDao(ctx);
        List<SchNewBean> calList = db.getSchByUserid_StartTime_EndTime(userid, startTime, endTime, "0");
        return calList;
    }

    /**
     * 根据具体日期取得当天所有日程
     */
    public static List<SchNewBean> getSchByUseridDateTzid(Context ctx, List<SchNewBean> schList, int year, int month, int day) {

        // day == -1 requests a whole month, and any other value requests one day. The repeat list
        // adds generated occurrences only in day mode. Results from every query are merged and
        // then sorted by start time in the device zone.
        String uid = MyPreference.getInstance().getLoginUserId();
        if (StringUtil.isNull(uid))
            return new ArrayList<SchNewBean>();

        int userid = Integer.parseInt(uid);
        // Only the device's default zone is used, both for the database queries and for comparing
        // dates.
        Calendar c = Calendar.getInstance();
        TimeZone calendar = c.getTimeZone();
        //获取固定时区 ----
        CalendarDao db = new CalendarDao(ctx);
        List<SchNewBean> calList = new ArrayList<SchNewBean>();

        List<SchNewBean> calListTemp = db.getSchByUserid_Date_TZID(userid, year,
                month, day, calendar.getID(),
                String.valueOf("0"));
        // Rows returned by the zone-aware query are taken as they are.
        calList.addAll(calListTemp);

        // Rows from this query are kept only when their start or end, read in the device zone,
        // falls in the requested month (and on the requested day in day mode).
        List<SchNewBean> mylst = db.getSchByUserid_Date_NOTZID(userid, year, month, day, calendar.getID(), String.valueOf("0"));

        // The continue after a start match keeps an event whose start and end are both on the day
        // from being added twice.
        if (mylst.size() > 0) {
            for (SchNewBean bean : mylst) {
                String s = bean.getSt();
                String e = bean.getEt();

                if (!StringUtil.isNull(s) && !StringUtil.isNull(e)) {
                    Calendar sc = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(s), calendar.getID());
                    Calendar ec = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(e), calendar.getID());
                    if (sc.get(Calendar.YEAR) == year && (sc.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                            continue;
                        } else {//年和月和日
                            if (sc.get(Calendar.DATE) == day) {
                                calList.add(bean);
                                continue;
                            }
                        }
                    }
                    if (ec.get(Calendar.YEAR) == year && (ec.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                        } else {//年和月和日
                            if (ec.get(Calendar.DATE) == day) {
                                calList.add(bean);
                            }
                        }
                    }
                }
            }
        }
//		无法识别时区的跨天
        if (day == -1) {
            // Month mode steps back to the first day of the previous month, day mode to the
            // previous day, so that events which began there and cross into the requested period
            // are caught.
            c.set(year, month - 1, 1);
            c.add(Calendar.MONTH, -1);

        } else {
            c.set(year, month - 1, day);
            c.add(Calendar.DATE, -1);
        }
        int calDay = c.get(Calendar.DATE);
        // In month mode, -1 is passed on so the neighbour query covers a whole month.
        calDay = day == -1 ? -1 : calDay;
        List<SchNewBean> list1 = db.getSchByUserid_Date_NOTZID(userid, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, calDay, calendar.getID(), String.valueOf("0"));
        //前一天（月）中跨到所查日期的日程
        if (list1.size() > 0) {
            for (SchNewBean bean : list1) {
                String s = bean.getSt();
                String e = bean.getEt();

                if (!StringUtil.isNull(s) && !StringUtil.isNull(e)) {
                    Calendar sc = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(s), calendar.getID());
                    Calendar ec = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(e), calendar.getID());
                    // Uses the same start-or-end test as above: a neighbour row is added only when
                    // it actually reaches into the requested day or month.
                    if (sc.get(Calendar.YEAR) == year && (sc.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                            continue;
                        } else {//年和月和日
                            if (sc.get(Calendar.DATE) == day) {
                                calList.add(bean);
                                continue;
                            }
                        }
                    }
                    if (ec.get(Calendar.YEAR) == year && (ec.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                        } else {//年和月和日
                            if (ec.get(Calendar.DATE) == day) {
                                calList.add(bean);
                            }
                        }
                    }
                }
            }
        }

        if (day == -1) {//获取月数据时
            // Moving +2 from the previous period reaches the next one. For day mode on March 1 in
            // a non-leap year, c goes to February 28 and then to March 2.
            c.add(Calendar.MONTH, 2);
            calDay = -1;
        } else {//获取天数据时
            c.add(Calendar.DATE, 2);
            calDay = c.get(Calendar.DATE);
        }
        List<SchNewBean> list2 = db.getSchByUserid_Date_NOTZID(userid, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, calDay, calendar.getID(), String.valueOf("0"));
        //后一天（月）中跨到所查日期的日程
        if (list2.size() > 0) {
            for (SchNewBean bean : list2) {
                String s = bean.getSt();
                String e = bean.getEt();

                if (!StringUtil.isNull(s) && !StringUtil.isNull(e)) {
                    Calendar sc = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(s), calendar.getID());
                    Calendar ec = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(e), calendar.getID());
                    // Uses the same test again, here for rows from the following day or month
                    // whose start or end falls in the requested period.
                    if (sc.get(Calendar.YEAR) == year && (sc.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                            continue;
                        } else {//年和月和日
                            if (sc.get(Calendar.DATE) == day) {
                                calList.add(bean);
                                continue;
                            }
                        }
                    }
                    if (ec.get(Calendar.YEAR) == year && (ec.get(Calendar.MONTH) + 1) == month) {
                        if (day == -1) {//只比较年和月
                            calList.add(bean);
                        } else {//年和月和日
                            if (ec.get(Calendar.DATE) == day) {
                                calList.add(bean);
                            }
                        }
                    }
                }
            }
        }
//假设没有历史事项的情况下计算各种重复事项的并集放入具体日期当中
        if (day != -1) {
            // Recurring occurrences are added only for a single day. Month views get only stored
            // rows.
            List<SchNewBean> tempList = dealWithRepeatData(schList, year, month, day, calendar);
            calList.addAll(tempList);
        }
        return comparator_sch_list(calList, calendar);
    }

    public static List<SchNewBean> comparator_sch_list(List<SchNewBean> lst, final TimeZone calendar) {
        // Sorts a copy by start time of day ("HH:mm" in the given zone), ignoring the date. A
        // 23:00 event that began the previous day therefore sorts after a 09:00 event today.
        // Collections.sort is stable, so equal times keep their order.
        List<SchNewBean> tempList = new ArrayList<>();
        if (lst != null) {
            tempList.addAll(lst);
        }
        Collections.sort(tempList, new Comparator<SchNewBean>() {
            @Override
            public int compare(SchNewBean arg0, SchNewBean arg1) {
                String hour0 = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(arg0.getSt()), calendar.getID(), "HH:mm");
                String hour1 = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(arg1.getSt()), calendar.getID(), "HH:mm");
                if (hour0 != null && hour1 != null) {
                    return hour0.compareTo(hour1);
                }
                return 0;
            }
        });
        // The sorted items are written back into the caller's list, which is cleared first, and
        // that same list is returned. A null input returns a new empty list.
        if (lst == null) {
            lst = new ArrayList<>();
        } else {
            lst.clear();
        }
        lst.addAll(tempList);
        return lst;
    }

    /**
     * Reads both instants in the default zone and reports true when the day, month or year differ.
     * 23:00 to 01:00 the next morning gives true, and 09:00 to 17:00 on the same date gives false.
     */
    public static boolean isSpanSch(long st, long et) {
        Calendar stc = Calendar.getInstance();
        stc.setTimeInMillis(st);
        Calendar ec = Calendar.getInstance();
        ec.setTimeInMillis(et);

        if (stc.get(Calendar.DATE) != ec.get(Calendar.DATE)) {
            //天不一致则一定是跨天
            return true;
        }
        if (stc.get(Calendar.MONTH) != ec.get(Calendar.MONTH)) {
            return true;
        }
        if (stc.get(Calendar.YEAR) != ec.get(Calendar.YEAR)) {
            return true;
        }

        return false;
    }
}
