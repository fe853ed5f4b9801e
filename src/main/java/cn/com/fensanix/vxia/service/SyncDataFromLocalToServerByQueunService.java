package cn.com.fensanix.vxia.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.SyncDataFromLocalToServerByQueunDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 处理数据
 */

public class SyncDataFromLocalToServerByQueunService extends JobIntentService {

    /**
     * 启动附件队列服务
     */
    private static final int startSyncFileToServerByQueunService = 1;
    /**
     * 添加消息
     */
    private static final int addObjectToQueunServiceCommon = 2;

    /**
     * handler startServiceWithNull
     */
    private static final int startServiceWithNull = 3;

    /**
     * handler addObjectToQueunServiceCommonBatch
     */
    private static final int addObjectToQueunServiceCommonBatch = 4;
    /**
     * Fixed job id passed to every enqueueWork call, so all work for this service goes to one
     * JobIntentService queue.
     */
    private static final int JOB_ID = Integer.MAX_VALUE;
    /**
     * Per-instance DAOs, created lazily by the getters below and used only by the work handlers on
     * the service's worker thread.
     */
    private AnndaysDao anndaysDao;
    private AttDao attDao;
    private CalendarDao calendarDao;
    private Todo2Dao todo2Dao;
    private TodoDao todoDao;
    private TodoTypeDao todoTypeDao;

    /**
     * Static, so rows saved by the static add paths are read through the same DAO object by
     * onHandleWork.
     */
    private static SyncDataFromLocalToServerByQueunDao syncDataFromLocalToServerByQueunDao;
    /**
     * Set in onCreate and cleared in onDestroy; the Handler passes it as the Context when starting
     * the file queue service, so it is null when no service instance is alive.
     */
    private static SyncDataFromLocalToServerByQueunService instance;

    static  SyncDataFromLocalToServerByQueunService getInstance(){
        return instance;
    }


    public SyncDataFromLocalToServerByQueunService() {

    }


    /**
     * Saves the entry without switching threads and never enqueues work, so context is not used
     * and the row waits for a later run of the service. Returns the id from saveData, or -1 when
     * nobody is logged in or the login is a visitor login.
     */
    public static int addObjectToDB(Context context, String method, Object t, String className) {
        int rv = -1;
        if (LoginManager.INSTANCE.isLogined() && !LoginManager.INSTANCE.isVisitorsLogin()) {
            SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
            syncDataFromLocalToServerByQueunBean.setMethod(method);
            syncDataFromLocalToServerByQueunBean.setBean(t);
            syncDataFromLocalToServerByQueunBean.setClassName(className);
            int nid = getSyncDataFromLocalToServerByQueunDao().saveData(syncDataFromLocalToServerByQueunBean);
            rv = nid;

        }

        return rv;

    }

    /**
     * @param context 当context为null时，只保存数据，不处理队列
     * @param method  方法名
     * @param t       数据对象
     */
    public static void addObjectToQueunServiceCommon(Context context, String method, Object t, String className) {
        // Wraps the method name, data object and class name into a queue bean, then goes through
        // the common path.
        SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataFromLocalToServerByQueunBean.setMethod(method);
        syncDataFromLocalToServerByQueunBean.setBean(t);
        syncDataFromLocalToServerByQueunBean.setClassName(className);
        addObjectToQueunServiceCommon(context, syncDataFromLocalToServerByQueunBean);
    }

    public static void addObjectToQueunServiceCommon(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        if (syncDataFromLocalToServerByQueunBean == null) {
            return;
        }

        // The save itself always runs on the main thread. Off-main callers post a message whose
        // Object[] holds the Context at index 0 and the bean at index 1, and the Handler unpacks
        // it in that same order.
        if (AppUtils.isOnMainThread()) {
            addObjectToQueunServiceCommonAction(context, syncDataFromLocalToServerByQueunBean);
        } else {
            Message message = Message.obtain();
            message.what = addObjectToQueunServiceCommon;
            message.obj = new Object[]{context, syncDataFromLocalToServerByQueunBean};
            mHandler.sendMessage(message);
        }

    }

    /**
     * Synchronized on the class, so a save and the pid assignment that follows it are not
     * interleaved with another add or batch add.
     */
    private synchronized static void addObjectToQueunServiceCommonAction(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        // Logged-out and visitor sessions queue nothing, so none of their edits are ever sent.
        if (!LoginManager.INSTANCE.isLogined() || LoginManager.INSTANCE.isVisitorsLogin()) {
            return;
        }
        // saveData returns the new row id, which becomes the entry's pid.
        int nid = getSyncDataFromLocalToServerByQueunDao().saveData(syncDataFromLocalToServerByQueunBean);
        // A null context means save-only: the row is sent on a later run started by any other
        // caller.
        if (context == null) {
            return;
        }
        // Stored as a string, for example row id 17 gives pid "17". doWidthData uses it to re-find
        // the row and the handlers use it to delete the row after the server accepts it.
        syncDataFromLocalToServerByQueunBean.setPid(nid + "");
        Intent intent = new Intent();
        // onHandleWork only checks that the intent is non-null and then reloads all rows from the
        // database, so this intent acts as a trigger.
        intent.putExtra("bean", syncDataFromLocalToServerByQueunBean);
        enqueueWorkImp(context, intent);
    }

    private static void enqueueWorkImp(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, SyncDataFromLocalToServerByQueunService.class, JOB_ID, intent);
    }

    /**
     * Batch form of the action: it saves through batchInsertData and sets no pid on the bean, then
     * enqueues work the same way.
     */
    private synchronized static void addObjectToQueunServiceCommonActionBatch(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        if (!LoginManager.INSTANCE.isLogined() || LoginManager.INSTANCE.isVisitorsLogin()) {
            return;
        }
        getSyncDataFromLocalToServerByQueunDao().batchInsertData(syncDataFromLocalToServerByQueunBean);
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bean", syncDataFromLocalToServerByQueunBean);
        enqueueWorkImp(context, intent);
    }

    /**
     * Same thread rule as the single add: it runs directly on the main thread and otherwise posts
     * an Object[] holding the Context and the bean.
     */
    public static void addObjectToQueunServiceCommonBatch(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        if (syncDataFromLocalToServerByQueunBean == null) {
            return;
        }
        if (AppUtils.isOnMainThread()) {
            addObjectToQueunServiceCommonActionBatch(context, syncDataFromLocalToServerByQueunBean);
        } else {
            Message message = Message.obtain();
            message.what = addObjectToQueunServiceCommonBatch;
            message.obj = new Object[]{context, syncDataFromLocalToServerByQueunBean};
            mHandler.sendMessage(message);
        }

    }

    /**
     * Called by the Handler after the hop to the main thread.
     */
    static void addObjectToQueunServiceCommonFromHandler(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        addObjectToQueunServiceCommonAction(context, syncDataFromLocalToServerByQueunBean);
    }

    /**
     * Handler-side entry for the batch path, also called on the main thread.
     */
    static void addObjectToQueunServiceCommonBatchFromHandler(Context context, SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        addObjectToQueunServiceCommonActionBatch(context, syncDataFromLocalToServerByQueunBean);
    }



    /**
     * Processes one queued row. It skips the row when the user is logged out, or when the pid no
     * longer matches a stored row, for example because an earlier call already sent it and deleted
     * it. The method name and data come from the row passed in, not from the database lookup.
     * Unknown method names fall through and leave the row in place.
     */
    private void doWidthData(final SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean) {
        if (syncDataFromLocalToServerByQueunBean == null || !LoginManager.INSTANCE.isLogined()) {
            return;
        }
        String pid = syncDataFromLocalToServerByQueunBean.getPid();

        SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBeanDb = getSyncDataFromLocalToServerByQueunDao().getOneByPid(pid);
        if (syncDataFromLocalToServerByQueunBeanDb == null) {
            return;
        }
        String method = syncDataFromLocalToServerByQueunBean.getMethod();
        Object object = syncDataFromLocalToServerByQueunBean.getBean();
        // Needs a non-empty method name and a data object. Login is checked again because the
        // earlier rows in the same run each made a blocking network call.
        if (!StringUtil.isNotNull(method) || object == null || !LoginManager.INSTANCE.isLogined()) {
            return;
        }

        // Method names are compared case-insensitively, and each one is cast to a single bean
        // type; only del_schedule accepts two shapes.
        if (StringUtil.equalsIgnoreCase("mark_schedule", method)) {
            doWidthMethod_mark_schedule((SchNewBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("save_schedule", method)) {
            doWidthMethod_save_schedule((SchNewBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("del_schedule", method)) {
            doWidthMethod_del_schedule(object, pid);
        } else if (StringUtil.equalsIgnoreCase("save_todo_type", method)) {
            doWidthMethod_save_todo_type((TodoTypeBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("del_todo_type", method)) {
            doWidthMethod_del_todo_type((TodoTypeBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("save_todo", method)) {
            doWidthMethod_save_todo((TodoBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("del_todo", method)) {
            doWidthMethod_del_todo((TodoBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("save_anndays", method)) {
            doWidthMethod_save_anndays((AnndayBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("del_anndays", method)) {
            doWidthMethod_del_anndays((AnndayBean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("save_todo2", method)) {
            doWidthMethod_save_todo2((Todo2Bean) object, pid);
        } else if (StringUtil.equalsIgnoreCase("del_todo2", method)) {
            doWidthMethod_del_todo2((Todo2Bean) object, pid);
        }
    }

    /**
     * Reloads the schedule by its local id so that the current mark_day is sent, rather than the
     * value saved when the entry was queued.
     */
    private void doWidthMethod_mark_schedule(SchNewBean SchNewBean, String pid) {
        try {
            SchNewBean schNewBeanDb = getCalendarDao().getSchOne(SchNewBean.getId());
            // 本地已不存在该日程，直接删除队列数据
            if (schNewBeanDb == null) {
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                return;
            }
            String mongoid = schNewBeanDb.getMongo_id();
            // A schedule with no server id, or with "new", has not reached the server yet. The
            // entry is kept so a later run can retry once save_schedule has stored the server id.
            if (StringUtil.isNull(mongoid) || StringUtil.equalsIgnoreCase("new", mongoid)) {
                return;
            }

            String url = UrlUtil.getMysessPostUrl("mark_schedule");
            ContentValues params = new ContentValues();
            params.put("id", schNewBeanDb.getMongo_id());
            params.put("days", schNewBeanDb.getMark_day());
            JSONObject object2 = ConnServer.postSyncMySess(url, 10000, params);
            // On status "200" the local mark-day flag is cleared and the entry removed. Any other
            // status, or an exception reported to Bugly, keeps the entry for retry.
            if (object2 != null && object2.getString("status").equalsIgnoreCase("200")) {
                getCalendarDao().updateMarkDayFlag(schNewBeanDb.getId(), 0, false, false);
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }


    }

    /**
     * Sends the schedule as it was when queued; unlike mark_schedule it does not reread the
     * database.
     */
    private void doWidthMethod_save_schedule(SchNewBean SchNewBean, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("save_schedule");
            ContentValues params = new ContentValues();
            params.put("id", SchNewBean.getMongo_id());
            params.put("title", SchNewBean.getTitle());
            params.put("flaglst", SchNewBean.getFlaglst());
            params.put("star", SchNewBean.getStar());
            params.put("ispriv", SchNewBean.getIspriv());
            params.put("ismeet", SchNewBean.getIsmeet());
            params.put("isday", SchNewBean.getIsday());
            params.put("st", SchNewBean.getSt());
            params.put("et", SchNewBean.getEt());
            params.put("refun", SchNewBean.getRefun());
            params.put("repeat", SchNewBean.getRepeat());
            params.put("redesc", SchNewBean.getRedesc());
            params.put("addr", SchNewBean.getAddr());
            params.put("desc", SchNewBean.getDesc());
            params.put("userlst", SchNewBean.getUserlst());
            params.put("tzid", SchNewBean.getTzid());
            params.put("sch_type", String.valueOf(SchNewBean.getSch_type()));
            params.put("todo_id", SchNewBean.getTodo_mong_id());
            params.put("is_cd", String.valueOf(SchNewBean.getIs_cd()));
            params.put("rrule", SchNewBean.getRrule());
            // The local id goes out as cli_id, and "0" is sent when the schedule has no local id
            // or its id is "new".
            if (StringUtil.isNull(SchNewBean.getId()) || SchNewBean.getId().equalsIgnoreCase("new")) {
                params.put("cli_id", "0");
            } else {
                params.put("cli_id", SchNewBean.getId());
            }

            params.put("grpid", String.valueOf(SchNewBean.getGrpid()));
            params.put("hx_grpid", SchNewBean.getHx_grpid());
            params.put("vx_ver", "20160421");
            params.put("sysid", SchNewBean.getEvent_id());

            if (StringUtil.isNotNull(SchNewBean.getRef())) {
                params.put("ref", SchNewBean.getRef());
            }
            // Derives the single alarm value from alm_lst. If the string contains the substring
            // "-1" anywhere, alarm is "-1". Otherwise alarm is the first item from strToList, for
            // example "15" when the list parses to ["15","30"]. An empty string or an empty list
            // gives "-1".
            params.put("alm_lst", SchNewBean.getAlm_lst());
            if (StringUtil.isNotNull(SchNewBean.getAlm_lst())) {
                if (SchNewBean.getAlm_lst().contains("-1")) {
                    params.put("alarm", "-1");
                } else {
                    List<String> stringList = StringUtil.strToList(SchNewBean.getAlm_lst());
                    if (stringList.size() > 0) {
                        params.put("alarm", stringList.get(0));
                    } else {
                        params.put("alarm", "-1");
                    }

                }

            } else {
                params.put("alarm", "-1");
            }
            params.put("ct_json", SchNewBean.getCt_json());

            // target is sent only when both the schedule owner and the logged-in user have valid
            // ids and the two differ, for example owner 42 and login "7" sends target "42".
            if (LoginManager.INSTANCE.checkUserIdValid(SchNewBean.getUserid()) && LoginManager.INSTANCE.checkUserIdValid(MyPreference.getInstance().getLoginUserId()) && SchNewBean.getUserid() != Integer.parseInt(MyPreference.getInstance().getLoginUserId())) {
                params.put("target", SchNewBean.getUserid() + "");
            }

            params.put("c", String.valueOf(SchNewBean.getC()));
            params.put("m", String.valueOf(SchNewBean.getM()));
            if (StringUtil.isNotNull(SchNewBean.getOrg_id())) {
                params.put("org_id", SchNewBean.getOrg_id());
            }
            params.put("user_org_map", SchNewBean.getUser_org_map());
            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null) {
                // Here status is read as an int, while the other handlers compare it as the string
                // "200".
                int result = resultJSONObject.getIntValue("status");
                if (result == 200) {
                    String id = resultJSONObject.getString("id");
                    String last_ms = resultJSONObject.getString("last_ms");
                    // Stores the server id and last_ms on the local schedule before the queue row
                    // is deleted, so later mark and delete entries can find the server id.
                    getCalendarDao().updateSchSyncFlag(SchNewBean.getId(), id, 1, last_ms, true, true);
                    getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                    // 参与人不是自己时，发送聊天消息通知对方
                    if (SchNewBean.getUserid() != 0 && SchNewBean.getUserid() != IntegerUtil.valueOf(MyPreference.getInstance().getLoginUserId(), 0)) {
                        String targetuserid = StringUtil.getHXId(String.valueOf(SchNewBean.getUserid()));
                        if (StringUtil.isNotNull(targetuserid)) {
                            String to_uid = targetuserid;
                            String imMsg = SchNewBean.getMongo_id().equalsIgnoreCase("new") ? "我给你创建了日程，请及时查看！" : "我给你调整了日程，请及时查看！";
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wd_message_type", "wd_message_type_schedule_fri");
                            jsonObject.put("wd_schedule_title", SchNewBean.getTitle());
                            jsonObject.put("txt_msgType", "");
                            jsonObject.put("wd_schedule_mongoid", id);
                            String msgExt = jsonObject.toJSONString();
                            ChatUtils.sendTextChatMsg(to_uid, imMsg, msgExt);
                        }


                    }
                } else if (result == 500 || result == 412) {
                    //非法数据 ==>也删除queun 数据,删除日程,
                    getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                    // On status 500 or 412 both the queue row and the local schedule are deleted.
                    // Any other non-200 status leaves both in place for retry.
                    getCalendarDao().delSchById(SchNewBean.getId());
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }


    }

    /**
     * Accepts either a SchNewBean, which always deletes with method "all", or a JSONObject that
     * supplies mongoid, id, method and optional no_type. Both shapes send the same request and, on
     * "200", delete the local schedule and then the queue row.
     */
    private void doWidthMethod_del_schedule(Object object, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("del_schedule");
            ContentValues params = new ContentValues();
            String mongoid;
            String id;
            String method;
            String no_type;
            if (object instanceof SchNewBean) {
                SchNewBean schNewBean = (SchNewBean) object;
                mongoid = schNewBean.getMongo_id();
                id = schNewBean.getId();
                params.put("id", mongoid);
                method = "all";
                params.put("method", method);
                no_type = schNewBean.getNo_type();
                if (StringUtil.isNotNull(no_type)) {
                    params.put("no_type", no_type);
                }
                JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
                if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                    getCalendarDao().delSchById(id, false, false);
                    getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                }
            } else {
                JSONObject schNewBean = (JSONObject) object;
                mongoid = schNewBean.getString("mongoid");
                id = schNewBean.getString("id");
                params.put("id", mongoid);
                method = schNewBean.getString("method");
                params.put("method", method);
                no_type = schNewBean.getString("no_type");
                if (StringUtil.isNotNull(no_type)) {
                    params.put("no_type", no_type);
                }
                JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
                if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                    getCalendarDao().delSchById(id, false, false);
                    getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                }
            }

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }


    }

    /**
     * On "200" it stores the server id and the parsed last_ms on the local type and marks it
     * synced. Exceptions here are only printed and not reported to Bugly; the entry stays either
     * way.
     */
    private void doWidthMethod_save_todo_type(TodoTypeBean TodoTypeBean, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("save_todo_type");
            ContentValues params = new ContentValues();
            params.put("id", TodoTypeBean.getMongo_id());
            params.put("typeid", String.valueOf(TodoTypeBean.getTypeid()));
            params.put("typename", TodoTypeBean.getTypename());
            params.put("ord_fld", String.valueOf(TodoTypeBean.getOrd_fld()));
            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                long last_ms = StringUtil.parseLong(resultJSONObject.getString("last_ms"));
                String mongoId = resultJSONObject.getString("id");
                getTodoTypeDao().updateSflagAndMongoid(TodoTypeBean.getPkid(), last_ms, 1, mongoId);
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The local type is deleted only after the server confirms, so a failed request keeps both the
     * type and the entry.
     */
    private void doWidthMethod_del_todo_type(TodoTypeBean TodoTypeBean, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("del_todo_type");
            ContentValues params = new ContentValues();
            params.put("id", TodoTypeBean.getMongo_id());

            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                getTodoTypeDao().delTodoTypeById(TodoTypeBean.getPkid());
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doWidthMethod_save_todo(TodoBean TodoBean, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("save_todo");
            ContentValues params = new ContentValues();
            params.put("id", TodoBean.getMongo_id());
            params.put("title", TodoBean.getTitle());
            params.put("type", String.valueOf(TodoBean.getType()));
            params.put("m_ms", String.valueOf(TodoBean.getM()));
            params.put("biaoti", String.valueOf(TodoBean.getBiaoti()));
            params.put("cli_id", String.valueOf(TodoBean.getPkid()));
            params.put("ver", TodoBean.getVer());

            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                String mongoId = resultJSONObject.getString("id");
                getTodoDao().updateSycnAndMid(TodoBean.getPkid(), 1, mongoId);
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doWidthMethod_del_todo(TodoBean TodoBean, String pid) {
        try {
            String url = UrlUtil.getMysessUrl("del_todo");
            ContentValues params = new ContentValues();
            params.put("id", TodoBean.getMongo_id());

            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                getTodoDao().delTodoById(TodoBean.getPkid());
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sync_flag 2 together with mongo id "new" marks an anniversary day deleted locally before it
     * ever reached the server. The local row and the entry are then removed without any request.
     */
    private void doWidthMethod_save_anndays(AnndayBean anndayBean, String pid) {
        try {
            if (anndayBean.getSync_flag() == 2 && anndayBean.getMongo_id().equalsIgnoreCase("new")) {
                //更新数据==> 该数据以被删除==删除queun
                getAnndaysDao().delById(anndayBean.getPkid());
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
                return;
            }
            String url = UrlUtil.getMysessPostUrl("save_anndays");
            ContentValues params = new ContentValues();
            params.put("id", anndayBean.getMongo_id());
            params.put("title", anndayBean.getTitle());
            params.put("memo", anndayBean.getMemo());
            params.put("year", anndayBean.getYear() + "");
            params.put("month", anndayBean.getMonth() + "");
            params.put("day", anndayBean.getDay() + "");
            params.put("alarm", anndayBean.getAlarm());

            params.put("islunar", anndayBean.getIslunar() + "");
            params.put("desc", anndayBean.getLunardesc());
            params.put("cli_id", anndayBean.getPkid());
            params.put("leap_month", anndayBean.getLeap_month());
            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                String mongoId = resultJSONObject.getString("id");
                getAnndaysDao().updateSyncFlag(anndayBean.getPkid(), mongoId, 1);
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the server id, then removes the local row and the entry on "200".
     */
    private void doWidthMethod_del_anndays(AnndayBean anndayBean, String pid) {
        try {
            String url = UrlUtil.getMysessPostUrl("del_anndays");
            ContentValues params = new ContentValues();
            params.put("id", anndayBean.getMongo_id());
            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                //delete
                getAnndaysDao().delById(anndayBean.getPkid());
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doWidthMethod_save_todo2(Todo2Bean todo2Bean, String pid) {
        try {
            String url = UrlUtil.getMysessPostUrl("save_todo2");
            ContentValues params = new ContentValues();
            params.put("id", todo2Bean.getMongo_id());
            params.put("title", todo2Bean.getTitle());
            params.put("star", todo2Bean.getStar());
            params.put("etm", todo2Bean.getEtm());
            params.put("isend", todo2Bean.getIsend());
            params.put("alm_lst", todo2Bean.getAlm_lst());
            params.put("cli_id", String.valueOf(todo2Bean.getPkid()));
            params.put("desc", todo2Bean.getDesc());

            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                String mongoId = resultJSONObject.getString("id");
                getTodo2Dao().updateSycnAndMid(todo2Bean.getPkid(), 1, mongoId);
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doWidthMethod_del_todo2(Todo2Bean todo2Bean, String pid) {
        try {
            String url = UrlUtil.getMysessPostUrl("del_todo2");
            ContentValues params = new ContentValues();
            params.put("id", todo2Bean.getMongo_id());

            JSONObject resultJSONObject = ConnServer.postSyncMySess(url, 10000, params);
            if (resultJSONObject != null && resultJSONObject.getString("status").equalsIgnoreCase("200")) {
                getTodo2Dao().delTodoById(todo2Bean.getPkid());
                getSyncDataFromLocalToServerByQueunDao().delDataByPid(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lazy getters with no locking; they are reached only from onHandleWork's worker thread.
     */
    private AnndaysDao getAnndaysDao() {
        if (anndaysDao == null) {
            anndaysDao = new AnndaysDao();
        }
        return anndaysDao;
    }

    private AttDao getAttDao() {
        if (attDao == null) {
            attDao = new AttDao();
        }

        return attDao;
    }

    private CalendarDao getCalendarDao() {
        if (calendarDao == null) {
            calendarDao = new CalendarDao();
        }

        return calendarDao;
    }

    /**
     * Reached both from the main-thread add paths and from the worker thread, so the first use
     * from either one creates the shared DAO.
     */
    private static SyncDataFromLocalToServerByQueunDao getSyncDataFromLocalToServerByQueunDao() {
        if (syncDataFromLocalToServerByQueunDao == null) {
            syncDataFromLocalToServerByQueunDao = new SyncDataFromLocalToServerByQueunDao();
        }

        return syncDataFromLocalToServerByQueunDao;
    }

    private Todo2Dao getTodo2Dao() {
        if (todo2Dao == null) {
            todo2Dao = new Todo2Dao();
        }

        return todo2Dao;
    }

    private TodoDao getTodoDao() {
        if (todoDao == null) {
            todoDao = new TodoDao();
        }

        return todoDao;
    }

    private TodoTypeDao getTodoTypeDao() {
        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao();
        }

        return todoTypeDao;
    }

    /**
     * Main-looper Handler; every add and every start of work that arrives off the main thread is
     * replayed here on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startSyncFileToServerByQueunService:
                    // Passes the current service instance as the Context. After onDestroy that
                    // value is null.
                    SyncFileToServerByQueunService.startServiceWithNull(SyncDataFromLocalToServerByQueunService.getInstance());
                    break;
                case addObjectToQueunServiceCommon:
                    Object[] objs_addObjectToQueunServiceCommon = (Object[]) msg.obj;
                    if (objs_addObjectToQueunServiceCommon != null) {
                        addObjectToQueunServiceCommonFromHandler((Context) objs_addObjectToQueunServiceCommon[0], (SyncDataFromLocalToServerByQueunBean) objs_addObjectToQueunServiceCommon[1]);
                    }
                    break;
                case startServiceWithNull:
                    // For this message obj is the Context itself, not an Object[].
                    Context context_startServiceWithNull = (Context) msg.obj;

                    if (context_startServiceWithNull != null) {
                        startServiceWithNullAction(context_startServiceWithNull);
                    }
                    break;
                case addObjectToQueunServiceCommonBatch:
                    Object[] objs_addObjectToQueunServiceCommonBatch = (Object[]) msg.obj;
                    if (objs_addObjectToQueunServiceCommonBatch != null) {
                        addObjectToQueunServiceCommonBatchFromHandler((Context) objs_addObjectToQueunServiceCommonBatch[0], (SyncDataFromLocalToServerByQueunBean) objs_addObjectToQueunServiceCommonBatch[1]);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Starts a run with an empty trigger intent so the service sends whatever rows are already
     * queued. Like the add paths, it hops to the main thread when needed.
     */
    public static void startServiceWithNull(Context context) {
        if (null == context) {
            return;
        }
        if (AppUtils.isOnMainThread()) {
            startServiceWithNullAction(context);
        } else {
            Message message = Message.obtain();
            message.what = startServiceWithNull;
            message.obj = context;
            mHandler.sendMessage(message);
        }
    }

    public static void startServiceWithNullAction(Context context) {
        if (null == context) {
            return;
        }
        if (!LoginManager.INSTANCE.isLogined() || LoginManager.INSTANCE.isVisitorsLogin()) {
            return;
        }
        // new Intent() is non-null, so onHandleWork gets past its null check.
        enqueueWorkImp(context, new Intent());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Published for the Handler's file-service start.
        instance=this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the Handler no longer passes a destroyed service as the Context.
        instance=null;
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        LogUtils.debug_i("onHandleWork", "onHandleWork");
        if (intent == null) {
            return;
        }
        boolean isNetworkConnected = NetWorkUtil.netState(this);
        if (!isNetworkConnected) {
            return;
        }
        if (!LoginManager.INSTANCE.isLogined()) {
            return;
        }
        // Every stored row is processed in the order getAllData returns it. Each handler blocks on
        // its own request, so one run sends the rows one after another.
        List<SyncDataFromLocalToServerByQueunBean> syncDataFromLocalToServerByQueunBeanListForSend = getSyncDataFromLocalToServerByQueunDao().getAllData();
        if (syncDataFromLocalToServerByQueunBeanListForSend == null || syncDataFromLocalToServerByQueunBeanListForSend.size() <= 0) {
        } else {
            for (SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean : syncDataFromLocalToServerByQueunBeanListForSend) {
                doWidthData(syncDataFromLocalToServerByQueunBean);
            }
        }


        //再处理文件
        List<AttBean> attBeans = getAttDao().getAttListWithFlag();
        // Attachment upload is delegated to the file queue service, and only when
        // getAttListWithFlag returns at least one attachment.
        if (attBeans == null || attBeans.size() <= 0) {
        } else {
            // Posted to the main thread, where the Handler starts the file service using this
            // instance as the Context.
            mHandler.sendEmptyMessage(startSyncFileToServerByQueunService);
        }
    }

}
