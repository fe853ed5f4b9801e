/*
 * Downloads schedule records from the server page by page into the local calendar store, then
 * imports events from the device's system calendars and queues them for upload. syncSchedule
 * starts postSchData on a background thread. Each response is handled on a worker thread, where
 * new records are saved with their attachments and day splits, and postSchData then calls itself
 * with the returned last_ms until the run ends. A "sch_must" run hands over to "sch_batch" when it
 * ends, while "schedule" and "sch_batch" end by calling syncSysSchCheck. The fields total, current
 * and isFirst carry state across pages.
 */
package cn.com.fensanix.vxia.server;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleTableVxia;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.SysCalendarController;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance keeps its own counters, latch, progress dialog and DAOs built from the
 * constructor's context. All recursive page requests made by one run share that state, so two runs
 * on the same instance would mix their counters.
 */
public class SyncData {

    /**
     * Static, so it is shared by every instance. syncSysSchCheck holds it so the throttle test and
     * the timestamp write that follows happen together.
     */
    private static Object lock = new Object(); // 锁对象

    private Context context;
    /**
     * Created lazily by showProgressDialog and set back to null for "sch_batch" runs, which show
     * no dialog.
     */
    private ProgressDialog progress;

    private CalendarDao calendarDao;

    /**
     * total is overwritten from each response's "total". current counts records handled across all
     * pages of a run, whether saved or skipped as already present, and is reset to 0 before a
     * "sch_batch" run is chained.
     */
    private int total = 0;
    private int current = 0;
    /**
     * Reused for every downloaded record: it is cleared before each record's voice and image
     * attachments are collected.
     */
    private List<AttBean> attBeanList;

    private VersionControlDao versionControlDao;
    private AttDao attDao;

    /**
     * Set by syncSchedule. It is counted down through finishLoaded when a run cannot start, or by
     * updateDataAfterSynData when a non-batch type finishes, so a waiting caller can continue.
     */
    private CountDownLatch countDownLatch;

    /**
     * Only builds the DAOs and the attachment list. Network work starts in syncSchedule or
     * syncSysSchCheck, not here.
     */
    public SyncData(Context context) {
        this.context = context;
        calendarDao = new CalendarDao(context);

        versionControlDao = new VersionControlDao(context);
        attDao = new AttDao(context);
        attBeanList = new ArrayList<AttBean>();
    }

    /**
     * Does nothing when no dialog exists, as in "sch_batch" runs.
     */
    private void setProgressDialogCurrentValue(int value) {
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    /**
     * Any exception thrown while dismissing is swallowed, so callers need no error handling around
     * it.
     */
    private void dismiss(ProgressDialog progress) {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Tolerates a null latch, so callers that passed none are unaffected.
     */
    private void finishLoaded(CountDownLatch countDownLatchN) {
        if (countDownLatchN != null) {
            countDownLatchN.countDown();
        }
    }

    /**
     * Returns false when there is no active network at all. Otherwise it returns the active
     * network's availability flag.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) return false;

        return info.isAvailable();
    }

    /**
     * Requests one page of the given sync type, starting at the cursor last_ms. When the user is
     * not logged in, no request is sent: the latch is released and system-calendar sync is
     * re-enabled so later checks are not blocked. Every path after the response either requests
     * the next page by calling itself, chains to "sch_batch", or finishes through
     * updateDataAfterSynData.
     */
    private void postSchData(String last_ms, String type) {
        if (!LoginManager.INSTANCE.isLogined(context)) {
            finishLoaded(countDownLatch);
            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
            return;
        }
        // The body carries the sync type and the page cursor. The 10000 passed below is the
        // request timeout.
        String murl = UrlUtil.getMysessUrl("sync_data");
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("last_ms", last_ms);

        // Both callbacks hand their work to a new ThreadManager.MyCommonThread, so parsing and
        // database writes run on that thread.
        ConnServer.postAsyncMySess(murl, 10000, values, new HttpCallBack() {
            @Override
            public void onMySuccess(final String responseInfo) {
                super.onMySuccess(responseInfo);
                new ThreadManager.MyCommonThread() {
                    @Override
                    public void onMySynchronousTask() {
                        super.onMySynchronousTask();
                        try {
                            // A null response or a non-200 status is thrown as
                            // IllegalStateException. That sends it to the catch block below, which
                            // ends the run the same way a parse error does. A missing status
                            // throws a NullPointerException, which is caught the same way.
                            JSONObject returnObj = JSON.parseObject(responseInfo);
                            if (returnObj == null)
                                throw new IllegalStateException("empty response");

                            String status = returnObj.getString("status");
                            if (!status.equalsIgnoreCase("200"))
                                throw new IllegalStateException("status " + status);

                            // A total of 0 means the server has nothing for this type. "schedule"
                            // and "sch_batch" write 0 to the schedule version row and finish.
                            // "sch_must" marks the per-user success flag and then starts
                            // "sch_batch" from an empty cursor with current reset.
                            total = returnObj.getIntValue("total");
                            if (total == 0) {
                                isFirst = true;
                                if (type
                                        .equalsIgnoreCase("schedule")) {
                                    versionControlDao.updateTable("schedule", 0, 1);
                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();
                                    updateDataAfterSynData(type);
                                } else if (type.equalsIgnoreCase("sch_must")) {
                                    MyPreference.getInstance()
                                            .setBooleanValue(MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED", true);
                                    versionControlDao.updateTable("schedule", 0, 1);

                                    updateDataAfterSynData(type);

                                    current = 0;
                                    postSchData("", "sch_batch");
                                } else if (type.equalsIgnoreCase("sch_batch")) {
                                    versionControlDao.updateTable("schedule", 0, 1);

                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();

                                    updateDataAfterSynData(type);
                                }
                                return;
                            }

                            // Reports the run's total to mHandler, with the sync type as obj.
                            Message msgTotal = Message.obtain();
                            msgTotal.what = HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_1_WHAT;
                            msgTotal.arg1 = returnObj.getIntValue("total");
                            msgTotal.obj = type;
                            mHandler.sendMessage(msgTotal);

                            // A missing "list" is treated as an empty page.
                            JSONArray list = returnObj.getJSONArray("list");
                            if (list == null)
                                list = new JSONArray();


                            // An empty page with a nonzero total ends the run. isFirst is true
                            // here when no non-empty page has been handled since the last finish;
                            // then the version row is reset to 0. Otherwise it takes the server's
                            // last_ms, except for "sch_must", which always writes 0. For
                            // "schedule", updateDataAfterSynData runs only in the non-first case.
                            if (list.size() == 0) {
                                if (type
                                        .equalsIgnoreCase("schedule")) {
                                    if (isFirst) {
                                        isFirst = false;
                                        versionControlDao.updateTable("schedule", 0, 1);
                                    } else {
                                        versionControlDao.updateTable("schedule", returnObj.getLongValue("last_ms"), 1);
                                        updateDataAfterSynData(type);
                                    }

                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();

                                    mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                                    isFirst = true;
                                    return;
                                } else if (type.equalsIgnoreCase("sch_must")) {
                                    MyPreference.getInstance()
                                            .setBooleanValue(MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED", true);

                                    if (isFirst) {
                                        isFirst = false;
                                        versionControlDao.updateTable("schedule", 0, 1);
                                    } else {
                                        versionControlDao.updateTable("schedule", 0, 1);
                                        updateDataAfterSynData(type);
                                    }

                                    mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                                    isFirst = true;

                                    current = 0;
                                    postSchData("", "sch_batch");
                                    return;
                                } else if (type
                                        .equalsIgnoreCase("sch_batch")) {
                                    if (isFirst) {
                                        isFirst = false;
                                        versionControlDao.updateTable("schedule", 0, 1);
                                    } else {
                                        versionControlDao.updateTable("schedule", returnObj.getLongValue("last_ms"), 1);
                                    }

                                    mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                                    isFirst = true;

                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();

                                    updateDataAfterSynData(type);
                                    return;
                                }
                            }
                            // Marks that a non-empty page was seen, so a following empty page
                            // stores the server cursor instead of resetting it.
                            isFirst = false;

                            if ((type.equalsIgnoreCase("schedule") || type
                                    .equalsIgnoreCase("sch_must")) && list.size() > 0) {
                                MyPreference.getInstance()
                                        .getBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                            }

                            // Collects the repeating records (isre 1) of this page, which are
                            // expanded together after the loop.
                            List<SchNewBean> reList = new ArrayList<SchNewBean>();

                            for (int i = 0, len = list.size(); i < len; i++) {
                                // A login id of 0, or one that cannot be parsed, skips the record
                                // without advancing current.
                                int userid = IntegerUtil.parseInt(MyPreference.getInstance().getLoginUserId(), 0);
                                if (userid == 0) continue;

                                JSONObject sch = list.getJSONObject(i);
                                // A result other than -1 means the record is already stored under
                                // this server id. It still counts as handled for progress, but it
                                // is not saved again.
                                if (calendarDao.getPkidByMongoid(sch
                                        .getString("id")) != -1) {
                                    current++;
                                    Message msgcurrent = Message.obtain();
                                    msgcurrent.what = HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_2_WHAT;
                                    msgcurrent.arg1 = current;
                                    mHandler.sendMessage(msgcurrent);
                                    continue;
                                }
                                SchNewBean schBean = new SchNewBean();
                                schBean.setUserid(userid);
                                schBean.setTitle(sch.getString("title"));
                                schBean.setIspriv(sch.getString("ispriv"));
                                schBean.setIsmeet(sch.getString("ismeet"));
                                schBean.setIsday(sch.getString("isday"));
                                schBean.setStar(sch.getString("star"));
                                // Integer.valueOf throws on a missing or non-numeric "isend" or
                                // "isre". The exception leaves the loop for the catch block, and
                                // the remaining records and pages of this run are abandoned.
                                schBean.setIsend(Integer.valueOf(sch
                                        .getString("isend")));
                                schBean.setSt(sch.getString("st"));
                                schBean.setEt(sch.getString("et"));
                                schBean.setTzid(sch.getString("tzid"));
                                schBean.setRefun(sch.getString("refun"));
                                schBean.setRepeat(sch.getString("repeat"));
                                schBean.setRedesc(sch.getString("redesc"));
                                schBean.setRrule(sch.getString("rrule"));
                                schBean.setIsre(Integer.valueOf(sch
                                        .getString("isre")));
                                schBean.setAddr(sch.getString("addr"));
                                schBean.setDesc(sch.getString("desc"));
                                schBean.setIs_cd(sch.getIntValue("is_cd"));

                                //增加日程设置字段
                                schBean.setCt_json(sch.getString("ct_json"));

                                //日程的组信息
                                schBean.setUser_org_map(sch.getString("user_org_map"));

                                //日程与任务关联

                                String strTodoInfo = sch.getString("todo_info");
                                if (StringUtil.isNotNull(strTodoInfo)) {
                                    JSONObject todoObj = JSON.parseObject(strTodoInfo);
                                    if (todoObj != null) {
                                        String todoId = todoObj.getString("id");
                                        if (StringUtil.isNotNull(todoId)) {
                                            schBean.setTodo_mong_id(todoId);
                                            schBean.setTodo_info(strTodoInfo);
                                        }
                                    }
                                }

                                // Only the first flag in "flaglst" is kept. A missing or empty
                                // array gets the default label "工作".
                                JSONArray flags = sch.getJSONArray("flaglst");

                                if (flags != null && flags.size() > 0)
                                    schBean.setFlaglst(flags.getString(0));
                                else schBean.setFlaglst("工作");

                                //此参数默认为1
                                schBean.setSch_type(IntegerUtil.parseInt(sch.getString("sch_type"), 1));
                                // The mark-day flag is always cleared, whatever the server sends.
                                // The mark_day text is copied as given.
                                schBean.setMark_day_flag(0);
                                schBean.setMark_day(sch.getString("mark_day"));
                                schBean.setAlarm(sch.getString("alarm"));
                                // An empty "alm_lst" falls back to the single "alarm" value, so
                                // the alarm list is filled whenever an alarm is.
                                if (StringUtil.isNull(sch.getString("alm_lst")))
                                    schBean.setAlm_lst(sch.getString("alarm"));
                                else
                                    schBean.setAlm_lst(sch.getString("alm_lst"));

                                // "st" is read as UTC milliseconds and placed in the record's own
                                // tzid. The calendar day is taken in that zone. Calendar.MONTH is
                                // zero-based, so a MONTH of 0 is stored as month 1.
                                Calendar utc_cal = DateUtil
                                        .getCalFromUtcMsTzid(StringUtil.parseLong(sch.getString("st")), sch.getString("tzid"));

                                schBean.setYear(utc_cal.get(Calendar.YEAR));
                                schBean.setMonth(utc_cal.get(Calendar.MONTH) + 1);
                                schBean.setDay(utc_cal.get(Calendar.DAY_OF_MONTH));
                                //test
                                if (schBean.getYear() == 2017 && schBean.getMonth() == 1 && schBean.getDay() == 14) {
                                    LogUtils.debug_i("", "");
                                }

                                long times = System.currentTimeMillis();
                                // c keeps the server's creation time, while m is stamped with the
                                // device's current time. sync_flag is 1 here, unlike the 0 used
                                // for system-calendar imports below.
                                schBean.setC(sch.getLongValue("c"));
                                schBean.setM(times);
                                schBean.setSync_flag(1);
                                if (StringUtil
                                        .equalsIgnoreCase(schBean.getTitle(), "清酒KIA"))
                                    LogUtils.debug_i("", "");
                                schBean.setMongo_id(sch.getString("id"));

                                // A non-empty sysid other than "0" that already belongs to a local
                                // schedule means the event exists locally: the record is counted
                                // as handled and skipped. An unused sysid becomes the event_id. If
                                // the lookup throws, or no usable sysid is given, the event_id is
                                // "0".
                                String sysid = sch.getString("sysid");
                                if (StringUtil.isNotNull(sysid)
                                        && !StringUtil.equalsIgnoreCase(sysid, "0")) {
                                    try {
                                        SchNewBean schDbId = calendarDao.getSchOneBySysid(sysid);
                                        if (schDbId != null) {
                                            current++;
                                            Message msgcurrent = Message
                                                    .obtain();
                                            msgcurrent.what = HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_2_WHAT;
                                            msgcurrent.arg1 = current;
                                            mHandler.sendMessage(msgcurrent);
                                            continue;
                                        } else {
                                            schBean.setEvent_id(sysid);
                                        }
                                    } catch (Exception e) {
                                        schBean.setEvent_id("0");
                                    }
                                } else {
                                    schBean.setEvent_id("0");
                                }

                                // The sender is stored as a JSON string only when its id is
                                // nonzero.
                                JSONObject senderObj = sch.getJSONObject("sender");
                                if (senderObj != null
                                        && senderObj.getIntValue("id") != 0)
                                    schBean.setSender(senderObj.toJSONString());

                                // Meeting records need "ismeet", "grpid" and "u_ids" to be
                                // present, because a null in any of them throws and ends the run
                                // through the catch block. An empty grpid leaves the group id
                                // unset. The u_ids JSON list is joined with commas, so ["7","9"]
                                // becomes "7,9". The whole record is kept as meet_json.
                                if (sch.getString("ismeet").equalsIgnoreCase(
                                        "1")) {
                                    schBean.setRef(sch.getString("refid"));
                                    schBean.setHx_grpid(sch.getString("hx_grpid"));
                                    String grpid = sch.getString("grpid");
                                    if (!grpid.equalsIgnoreCase(""))
                                        schBean.setGrpid(Integer.valueOf(grpid));

                                    List<String> userlst = JSON
                                            .parseObject(
                                                    sch.getString("u_ids"),
                                                    new TypeReference<List<String>>() {
                                                    });
                                    if (userlst.size() > 0)
                                        schBean.setUserlst(StringUtil.join(
                                                userlst, ","));
                                    schBean.setMeet_json(sch.toJSONString());
                                }
                                // Progress is counted and reported before the save, so a failing
                                // save still advances current.
                                current++;
                                Message msgcurrent = Message.obtain();
                                msgcurrent.what = HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_2_WHAT;
                                msgcurrent.arg1 = current;
                                mHandler.sendMessage(msgcurrent);
                                // The local primary key is written back as the bean's id. This
                                // lets splitSchDays, the repeat expansion and the attachment rows
                                // refer to the local row.
                                int pkid = calendarDao.saveSchedule(schBean,
                                        false, false);
                                schBean.setId(String.valueOf(pkid));
                                if (schBean.getIsre() == 1)
                                    reList.add(schBean);

                                SchUtils.splitSchDays(context, schBean,
                                        false, false);

                                // The shared list is emptied so that attachments from the previous
                                // record are not saved again under this pkid.
                                if (attBeanList != null) {
                                    attBeanList.clear();
                                } else {
                                    attBeanList = new ArrayList<AttBean>();
                                }

                                // One voice attachment and one image attachment per entry that
                                // StringUtil.strToList yields from "imglst". All are tagged for
                                // the "schedule" table with flag 11.
                                if (StringUtil.isNotNull(sch.getString("voice"))) {
                                    AttBean attBean = new AttBean();
                                    attBean.setFlag(11);
                                    attBean.setHttp_path(sch.getString("voice"));
                                    attBean.setTbl_name("schedule");
                                    attBean.setFile_type("table_voice");
                                    attBeanList.add(attBean);
                                }
                                if (StringUtil.isNotNull(sch.getString("imglst"))) {
                                    List<String> list1 = StringUtil
                                            .strToList(sch.getString("imglst"));
                                    for (String imgstr : list1) {
                                        AttBean attBean = new AttBean();
                                        attBean.setFlag(11);
                                        attBean.setHttp_path(imgstr);
                                        attBean.setTbl_name("schedule");
                                        attBean.setFile_type("table_img");
                                        attBeanList.add(attBean);
                                    }
                                }
                                if (attBeanList.size() > 0)
                                    // 如果有附件保存附件
                                    attDao.saveAttList(attBeanList, pkid);
                            }

                            // Repeating records are expanded once per page, after all of them have
                            // local ids.
                            if (reList.size() > 0)
                                SchUtils.toExpandReSch(2, reList);

                            // A "count" of 0 marks the last page. The run finishes like a zero
                            // total, but "schedule" and "sch_batch" store the server's last_ms
                            // instead of 0, and the mHandler finish message is sent.
                            int count = returnObj.getIntValue("count");
                            if (count == 0) {
                                mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                                isFirst = true;
                                if (type.equalsIgnoreCase("schedule")) {
                                    versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 1);
                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();

                                    updateDataAfterSynData(type);
                                } else if (type.equalsIgnoreCase("sch_must")) {
                                    MyPreference.getInstance()
                                            .setBooleanValue(MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED", true);
                                    versionControlDao.updateTable("schedule", 0, 1);

                                    updateDataAfterSynData(type);

                                    current = 0;
                                    postSchData("", "sch_batch");
                                } else if (type.equalsIgnoreCase("sch_batch")) {
                                    versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 1);
                                    MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                    syncSysSchCheck();

                                    updateDataAfterSynData(type);
                                }
                                return;
                            } else {
                                // This branch ends the run even while count is nonzero, once every
                                // reported record has been handled. For example, with total 120
                                // and pages of 50, 50 and 20, current reaches 120 after the third
                                // page and the run finishes here.
                                if (current >= total) {
                                    mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                                    isFirst = true;
                                    if (type.equalsIgnoreCase("schedule")) {
                                        versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 1);
                                        MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                        syncSysSchCheck();

                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                        updateDataAfterSynData(type);
                                    } else if (type.equalsIgnoreCase("sch_must")) {
                                        MyPreference.getInstance()
                                                .setBooleanValue(MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED", true);
                                        versionControlDao.updateTable("schedule", 0, 1);

                                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                        updateDataAfterSynData(type);

                                        current = 0;
                                        postSchData("", "sch_batch");
                                    } else if (type.equalsIgnoreCase("sch_batch")) {
                                        versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 1);

                                        MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                        syncSysSchCheck();

                                        updateDataAfterSynData(type);
                                    }
                                    return;
                                }
                            }

                            // More pages remain. The cursor is stored with flag 0 and the next
                            // page is requested with the server's last_ms. "sch_must" stores 0 as
                            // its cursor but still passes last_ms on. Each page runs as a new
                            // request from the current worker thread.
                            if (type.equalsIgnoreCase("schedule")) {
                                versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 0);
                                MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                postSchData(
                                        returnObj.getString("last_ms"), type);
                            } else if (type.equalsIgnoreCase("sch_must")) {
                                MyPreference.getInstance()
                                        .setBooleanValue(MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED", true);
                                versionControlDao.updateTable("schedule", 0, 0);
                                MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                postSchData(returnObj.getString("last_ms"), type);
                            } else if (type.equalsIgnoreCase("sch_batch")) {
                                versionControlDao.updateTable("schedule", StringUtil.parseLong(returnObj.getString("last_ms")), 0);
                                postSchData(returnObj.getString("last_ms"), type);
                            }
                        } catch (Exception e) {
                            if (type.equalsIgnoreCase("schedule")) {
                                MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                BuglyManager.INSTANCE.uploadExceptionToBugly(e);

                                isFirst = true;

                                MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                syncSysSchCheck();

                                updateDataAfterSynData(type);
                            } else if (type.equalsIgnoreCase("sch_must")) {
                                MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                                BuglyManager.INSTANCE.uploadExceptionToBugly(e);

                                isFirst = true;

                                updateDataAfterSynData(type);

                                current = 0;
                                postSchData("", "sch_batch");
                            } else if (type.equalsIgnoreCase("sch_batch")) {
                                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                                isFirst = true;

                                updateDataAfterSynData(type);

                                MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                                syncSysSchCheck();
                            }
                        }
                    }
                }.start();
            }

            // A request failure ends the run the same way as the success path's final branch: it
            // sends the finish message to mHandler, resets isFirst and, for "sch_must", chains
            // "sch_batch" from an empty cursor.
            @Override
            public void onMyFailure(String info) {
                super.onMyFailure(info);
                new ThreadManager.MyCommonThread() {
                    @Override
                    public void onMySynchronousTask() {
                        super.onMySynchronousTask();
                        if (type.equalsIgnoreCase("schedule")) {
                            mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                            isFirst = true;

                            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                            syncSysSchCheck();

                            updateDataAfterSynData(type);
                        } else if (type.equalsIgnoreCase("sch_must")) {
                            mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                            isFirst = true;

                            updateDataAfterSynData(type);

                            current = 0;
                            postSchData("", "sch_batch");
                        } else if (type.equalsIgnoreCase("sch_batch")) {
                            mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_sync_schedule_progress_dialog_3_WHAT);
                            isFirst = true;

                            updateDataAfterSynData(type);

                            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
                            syncSysSchCheck();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * updateDataAfterSynData(更新表数据后执行的操作)<br>
     *
     * @param type 同步类型
     */
    private void updateDataAfterSynData(String type) {
        // "sch_batch" is the last stage, so it refreshes the main calendar view when MainActivity
        // exists and leaves the latch alone. Every other type releases the latch instead.
        if (type.equalsIgnoreCase("sch_batch")) {
            if (MainActivity.instance != null)
                MainActivity.instance.RefreshCalendar(null);
        } else
            finishLoaded(countDownLatch);

        // For every type, "0" is stored under reSetAlarm_Time before AlarmUtils.setAllTypeAlarm
        // re-arms all alarms against the newly written schedules.
        MyPreference.getInstance().setStringValue("reSetAlarm_Time", "0");
        AlarmUtils.setAllTypeAlarm();
    }

    /**
     * Bound to the main looper explicitly, so an instance can be built on any thread while
     * handleMessage still runs on the main thread. Only the open and private codes have a case;
     * other what values sent here are ignored. Each case stores the new setting, rewrites the open
     * or private flag of all schedules, and resyncs only if some row changed.
     */
    private Handler mHandler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 切换系统日程的私密设置后重新同步系统日程
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_SCHEDULEOPEN_WHAT:
                    MyPreference.getInstance().setIntValue("set_system_private_open", 0);
                    if (new CalendarDao(context)
                            .updateSchedule_Open_Private_all(0) > 0) {
                        syncSysSchCheck_Thread(true);
                    }
                    break;
                case HandlerWhatsManage.HANDLER_SCHEDULEPRIVATE_WHAT:
                    MyPreference.getInstance().setIntValue("set_system_private_open", 1);
                    if (new CalendarDao(context)
                            .updateSchedule_Open_Private_all(1) > 0) {
                        syncSysSchCheck_Thread(true);
                    }
                    break;
            }
        }
    };
    /**
     * True when no non-empty page has been handled since the last finish or zero total. It decides
     * whether an empty page resets the stored cursor or keeps the server's.
     */
    private boolean isFirst = false;

    /**
     * The dialog is created once, with its maximum set to the first total. Later calls only show
     * it again when hidden, so the maximum is not updated. The "%1d/%2d" format shows current over
     * maximum.
     */
    private void showProgressDialog(int total, String type) {
        if (StringUtil.equalsIgnoreCase(type, "sch_batch")) {
            progress = null;
            return;
        }

        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setTitle("日历同步中...");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(false);
            progress.setProgress(0);
            progress.setCancelable(false);
            progress.setProgressNumberFormat("%1d/%2d");
            progress.setMax(total);
            progress.show();
        } else {
            if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    /**
     * Returns true only for PERMISSION_DENIED.
     */
    public boolean lacksPermission(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        return permissionState == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 检查是否缺少权限
     * 有权限 返回 false
     * 没有权限 返回 true;
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * syncSchedule(同步日历)<br>
     */
    public void syncSchedule(final String last_ms, final String type, CountDownLatch countDownLatchN) {
        // The latch is stored before the thread starts so that postSchData and its callbacks
        // release it. It replaces any latch from an earlier run on this instance. The offline
        // branch shows a Toast on the caller's thread, so that thread needs a Looper.
        countDownLatch = countDownLatchN;
        if (isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postSchData(last_ms, type);
                }
            }).start();
        } else {
            finishLoaded(countDownLatch);
            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
            Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static synchronized, so it locks on the class and only one system-calendar import runs at a
     * time across all instances. For each id in SYNC_SYS_CAL_IDS it reads events changed since
     * that calendar's last sync and saves the non-duplicate ones. It stops early when the system
     * calendar is flagged as deleted or the user logs out.
     */
    private static synchronized void syncSysSch(final Context context, boolean isPrivate_system, boolean needRefreshCaldar) {
        try {
            // Counts events actually saved. It is incremented for each event and decremented on
            // every skip, so it ends as the number of saves.
            int addNum = 0;
            List<String> idlst = StringUtil.strToList(MyPreference.getInstance().getStringValue("SYNC_SYS_CAL_IDS", null));
            SysCalendarController calendar = new SysCalendarController(context);
            for (String calid : idlst) {
                if (MyPreference.getInstance().getBooleanValue("IS_DEL_SYSTEM_CALENDAR", false))
                    break;
                if (!LoginManager.INSTANCE.isLogined(context))
                    break;

                long last_ms = MyPreference.getInstance()
                        .getLongValue("SYNC_SYS_LAST_MILLITIME" + calid, 0);

                // Moves the start of the read back 15 days to catch late edits. A stored
                // 1,700,000,000,000 becomes 1,698,704,000,000 (15 × 86,400,000 ms earlier). A
                // stored 0 is passed through unchanged.
                if (last_ms != 0)
                    last_ms = last_ms - (long) 1000 * 60 * 60 * 24 * 15;
                List<ScheduleTableVxia> getScheList = calendar
                        .readAllEventByTime(last_ms, calid);

                if (getScheList.size() > 0) {
                    CalendarDao localDao_system = new CalendarDao(context);

                    Calendar cal = Calendar.getInstance();
                    for (ScheduleTableVxia vxia : getScheList) {
                        if (MyPreference.getInstance().getBooleanValue("IS_DEL_SYSTEM_CALENDAR", false))
                            break;
                        addNum++;

                        // Events with no title, titles found in Constants.ALL_LOCAL_HOLIDAY, and
                        // recurring events (non-empty RRULE) are not imported.
                        if (StringUtil.isNull(vxia.getTITLE())
                                || Constants.ALL_LOCAL_HOLIDAY.indexOf(vxia
                                .getTITLE()) >= 0) {
                            addNum--;
                            continue;
                        }
                        if (StringUtil.isNotNull(vxia.getRRULE())) {
                            addNum--;
                            continue;
                        }

                        SchNewBean schBean = new SchNewBean();
                        schBean.setTitle(vxia.getTITLE());
                        // "new" marks a schedule that has no server id yet.
                        schBean.setId("new");
                        schBean.setMongo_id("new");

                        schBean.setStar("B");
                        schBean.setIspriv(isPrivate_system ? "1" : "0");
                        String isAllDay = String.valueOf(vxia.getALL_DAY());
                        if (StringUtil.isNull(isAllDay)) isAllDay = "0";
                        schBean.setIsday(isAllDay);
                        schBean.setIs_cd(0);
                        schBean.setSch_type(1);

                        // No alarm stores "-1". A reminder whose minute value is not a key of
                        // Constants.alarmMap becomes "10". For example, a 7-minute reminder is
                        // stored as "10" unless "7" is a key.
                        if (vxia.getHasAlarm() == 0) {
                            schBean.setAlarm("-1");
                            schBean.setAlm_lst("-1");
                        } else {
                            String ala = String
                                    .valueOf(vxia.getMINUTES());
                            if (Constants.alarmMap.get(ala) == null) {
                                schBean.setAlarm("10");
                                schBean.setAlm_lst("10");
                            } else {
                                schBean.setAlarm(ala);
                                schBean.setAlm_lst(ala);
                            }
                        }
                        schBean.setAddr(vxia.getEVENT_LOCATION());
                        schBean.setDesc(vxia.getDESCRIPTION());

                        // A negative start time is skipped before anything is saved, even though
                        // the fields above were already filled.
                        if (vxia.getDTSTART() < 0) {
                            addNum--;
                            continue;
                        }

                        // Seconds and milliseconds are dropped so times compare at minute
                        // precision; for example, 09:30:45.500 becomes 09:30:00.000. The same
                        // rounded values feed the duplicate check, the stored times and the
                        // event_id hash.
                        cal.setTimeInMillis(vxia.getDTSTART());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        long time_local = cal.getTimeInMillis();

                        cal.setTimeInMillis(vxia.getDTEND());
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        long endTime_local = cal.getTimeInMillis();

                        // A local schedule for this user with the same title, start and end is
                        // treated as already imported. This stops the 15-day overlap from
                        // inserting events twice.
                        int count = localDao_system.getCalSame(MyPreference.getInstance().getLoginUserId(),
                                vxia.getTITLE(), String.valueOf(time_local), String.valueOf(endTime_local));
                        if (count > 0) {
                            addNum--;
                            continue;
                        }

                        schBean.setSt(String.valueOf(time_local));
                        schBean.setEt(String.valueOf(endTime_local));

                        // The event_id is an MD5 of title, start and end, so the same event hashes
                        // the same on every import. An empty hash falls back to the current time
                        // in milliseconds.
                        String eventId = StringUtil.getMD5(schBean.getTitle() + schBean.getSt() + schBean.getEt());
                        if (!StringUtil.isNotNull(eventId))
                            eventId = System.currentTimeMillis() + "";

                        schBean.setEvent_id(eventId);

                        // Imported events take the device's default time zone, and their year,
                        // month and day come from DTSTART in that zone.
                        Calendar cal_tzid = Calendar.getInstance();
                        schBean.setTzid(cal_tzid.getTimeZone().getID());
                        schBean.setIsre(0);
                        schBean.setRefun("0");
                        schBean.setRedesc("不重复");
                        schBean.setRrule("");
                        schBean.setRepeat("");
                        long times = System.currentTimeMillis();
                        schBean.setC(times);
                        schBean.setM(times);
                        schBean.setSync_flag(0);
                        // Integer.parseInt throws on a login id that is not numeric. The outer
                        // catch then abandons all remaining events and calendars.
                        schBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
                        schBean.setIsend(0);
                        cal_tzid.setTimeInMillis(vxia.getDTSTART());
                        schBean.setYear(cal_tzid.get(Calendar.YEAR));
                        schBean.setMonth(cal_tzid.get(Calendar.MONTH) + 1);
                        schBean.setDay(cal_tzid.get(Calendar.DAY_OF_MONTH));
                        // The event is saved locally first, then queued for upload under the
                        // "save_schedule" method along with the bean's canonical class name.
                        int pkid = localDao_system.saveSchedule(schBean);
                        schBean.setId(String.valueOf(pkid));

                        SyncDataFromLocalToServerByQueunBean b = new SyncDataFromLocalToServerByQueunBean();
                        b.setMethod("save_schedule");
                        b.setBean(schBean);
                        b.setClassName(SchNewBean.class.getCanonicalName());
                        SyncDataFromLocalToServerByQueunService
                                .addObjectToQueunServiceCommon(context, b);

                        SchUtils.splitSchDays(context, schBean);
                    }
                }
                // The per-calendar sync time is updated even when nothing was read. It is skipped
                // when the loop for this calendar was broken out of early.
                MyPreference.getInstance().setLongValue("SYNC_SYS_LAST_MILLITIME" + calid, System.currentTimeMillis());
            }

            // Without needRefreshCaldar, the calendar view is refreshed here, before alarms are
            // re-armed. With it, the refresh comes at the end. Both need at least one saved event.
            if (!needRefreshCaldar && addNum > 0 && MainActivity.instance != null)
                MainActivity.instance.RefreshCalendar(null);

            if (addNum > 0) {
                MyPreference.getInstance().storeAlarmTime(DateUtil.getTodayDate());
                AlarmUtils.setAllTypeAlarm();
            }

            MyPreference.getInstance().setLongValue("syn_schedule_to_server", 0);

            // For visitor logins the counter moves from 0 to 1, and the test requires 0, so the
            // login prompt is shown only on the first import.
            if (LoginManager.INSTANCE.isVisitorsLogin()
                    && MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0) == 0) {
                MyPreference.getInstance().setIntValue("VISITIORS_SYNC_SYS_SCH_c",
                        MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0) + 1);

                if (MainActivity.instance != null)
                    MainActivity.instance.showGoLoginDialog(5000);
            }

            if (needRefreshCaldar && addNum > 0 && MainActivity.instance != null)
                MainActivity.instance.RefreshCalendar(null);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Returns without work when calendar read permission is missing. The new thread calls
     * Looper.prepare so code that builds a Handler on it does not throw, but it never calls
     * Looper.loop. set_system_private_open defaults to 1, so imports are private unless the
     * setting is 0.
     */
    private void syncSysSchCheck_Thread(final boolean needRefreshCaldar) {
        if (lacksPermission(PermissionManager.READ_CALENDAR)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                syncSysSch(context, MyPreference.getInstance().getIntValue("set_system_private_open", 1) == 1, needRefreshCaldar);
            }
        }).start();
    }

    /**
     * Returns early unless system-calendar sync is enabled, read permission is granted and
     * calendar ids are stored. It also returns when can_syncSysSch_Time_boolean is false or the
     * last start was at most 60 s away. For example, a call 45,000 ms after the last start
     * returns. The new time is stored inside the lock before the thread starts, so two concurrent
     * callers cannot both pass.
     */
    public void syncSysSchCheck() {
        synchronized (lock) {
            try {
                if (!MyPreference.getInstance().getBooleanValue("IS_OPEND_SYNC_SYS_CALENDAR", false)
                        || lacksPermissions(PermissionManager.READ_CALENDAR)
                        || !StringUtil.isNotNull(MyPreference.getInstance()
                        .getStringValue("SYNC_SYS_CAL_IDS", null)))
                    return;

                long lastSyncSysSchTime = MyPreference.getInstance().getLongValue("syncSysSch_Time", 0);
                boolean can_syncSysSch_Time_boolean = MyPreference.getInstance().getBooleanValue("can_syncSysSch_Time_boolean", true);

                if (!can_syncSysSch_Time_boolean || Math.abs(System.currentTimeMillis() - lastSyncSysSchTime) <= 60000L) return;

                MyPreference.getInstance().setLongValue("syncSysSch_Time", System.currentTimeMillis());

                syncSysSchCheck_Thread(true);
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
    }
}
