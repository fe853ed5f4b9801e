/*
 * Pulls system messages and notices from the server, applies each one to local storage (contacts,
 * schedules, to-dos, groups) and then deletes them on the server. doSysMsg is the entry point: it
 * sets a preference flag as a busy guard and starts a thread that either replays messages already
 * in the local table through doListSysMsg or fetches a fresh list through getListSysMsg.
 * getListSysMsg sorts the list by style: readonly, yyhd and yytc entries are stored and turned
 * into UI events or refresh flags, notices set a count, and the rest go to doListSysMsg, which
 * dispatches cmd and txt messages, marks them done and asks the server to delete them through
 * delSysMsg. A successful delete fetches again, so the cycle repeats until the server returns no
 * actionable messages; that case, a failure or no network clears the busy flag. The DAO fields are
 * static, created lazily and shared by every caller.
 */
package cn.com.fensanix.vxia.dodata;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SysMsgBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.FriendUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DoMessage {
    /**
     * Shared DAO for the local system-message table; several methods create it when it is still
     * null, so whichever runs first initializes it for the rest.
     */
    private static SysMsgDao sysMsgDao;
    /**
     * Created on first use by addFriend and kept for later contact saves.
     */
    private static UserDao userDao;
    /**
     * Only reset to false at the start of doListSysMsg; nothing shown reads it.
     */
    private static Boolean needExpandReSchNotice = false;

    /**
     * Returns the field as it is, so it is null until some method has created the DAO; doSysMsg
     * creates it before starting the thread that calls this.
     */
    static SysMsgDao getSysMsgDao() {
        return sysMsgDao;
    }

    private static void addFriend(String jsonStr) {
        try {
            // Expects a JSON object with fid, fnick, fimg, py, pyall and md5; nick and avatar fall
            // back to an empty string when absent.
            JSONObject json_obj = JSON.parseObject(jsonStr);
            if (json_obj != null) {
                String weichat_id = json_obj.getString("fid");
                // The result of getHXId on fid is both the User id and the key in the in-memory
                // contact list.
                String userId = StringUtil.getHXId(weichat_id);

                User user = new User(userId);
                user.setNick(StringUtil.getDefaultValueFromMap(json_obj, "fnick", "").toString());
                user.setAvatar(StringUtil
                        .getDefaultValueFromMap(json_obj, "fimg", "")
                        .toString());

                String py = StringUtil.getDefaultValueFromMap(json_obj, "py",
                        "").toString();
                // The header comes from the first letter of py, upper-cased, e.g. py "zhang" gives
                // "Z"; an empty py makes substring throw, the catch below swallows it and no
                // contact is added at all.
                String headerName = py.substring(0, 1);
                user.setHeader(StringUtil.getUserHeader(headerName.toUpperCase()));
                user.setPy(py);
                user.setPyall(json_obj.getString("pyall"));
                user.setUserMd5(json_obj.getString("md5"));
                // The in-memory list is updated before the database, so if saveContact throws, the
                // contact stays in memory but is not persisted.
                MyApp.getMyApp().addContactList(userId, user);
                if (userDao == null) {
                    userDao = new UserDao(MyApp.applicationContext);
                }
                userDao.saveContact(user);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Package-visible entry used by the thread in doSysMsg to process locally stored messages.
     */
    static void handleSysMsgList(List<SysMsgBean> sysMsgList) {
        doListSysMsg(sysMsgList);
    }

    /**
     * Package-visible entry used by the thread in doSysMsg when no local messages are waiting.
     */
    static void fetchSysMsgList() {
        getListSysMsg();
    }

    //删除日程
    private static void delSchdule(String idStr) {
        try {
            // Looks the schedule up first by its ref, then by mongo id, because the id in the
            // message may match either column.
            CalendarDao calendarDao = new CalendarDao();
            SchNewBean schNewBean = calendarDao.getSchOneByRef(idStr);//获取本地库的日程
            if (schNewBean != null) {
                // isspan 0 means a single row, deleted by ref; otherwise the rows whose span ref
                // is this schedule's local id are deleted first, then the schedule itself.
                if (schNewBean.getIsspan() == 0) {
                    calendarDao.delSchByRef(idStr);
                } else {
                    calendarDao.delSchBySpanref(schNewBean.getId());
                    calendarDao.delSchByRef(idStr);
                }
            } else {
                // Not found by ref: the id is mapped to a local primary key; -1 means no local
                // copy, so nothing is deleted.
                int pkid = calendarDao.getPkidByMongoid(idStr);
                if (pkid != -1) {
                    calendarDao.delSchBySpanref(String.valueOf(pkid));
                    calendarDao.delSchById(String.valueOf(pkid));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    //delete sys_hd
    public static void delSysHDMsg(String idStr) {
        try {
            // Needs network; the ids go to the server as one comma-separated string, and local
            // rows are deleted only after the server answers status "200", so an offline or failed
            // call leaves them for the next delete_yyhd or delete_yytc pass to retry. Unlike
            // delSysMsg it neither touches the busy flag nor fetches again.
            if (NetWorkUtil.netState(MyApp.applicationContext)) {
                String urlStr = UrlUtil.getMysessPostUrl("del_sys_msg");
                ContentValues valStr = new ContentValues();
                valStr.put("ids", idStr);
                JSONObject jsonArray = ConnServer.postSyncMySess(urlStr, 10 * 1000, valStr);
                // A response without a status field makes equalsIgnoreCase throw on null; the
                // catch reports it and local rows stay.
                if (null != jsonArray && jsonArray.getString("status").equalsIgnoreCase("200")) {
                    if (sysMsgDao == null) {
                        sysMsgDao = new SysMsgDao();
                    }
                    sysMsgDao.delList(idStr);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public static void delSysHDMsgOnThread(final String idStr) {
        // Runs on a new thread because the call blocks on network I/O with a 10-second timeout.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                delSysHDMsg(idStr);
            }
        });
        thread.start();
    }

    public static void delSysMsg(List<SysMsgBean> sysMsgList, String idStr) {
        // One step of the fetch-process-delete cycle: on a "200" reply the given beans are removed
        // locally and getListSysMsg runs again, which is what keeps the cycle going until the
        // server has nothing left.
        try {
            if (NetWorkUtil.netState(MyApp.applicationContext)) {
                String urlStr = UrlUtil.getMysessPostUrl("del_sys_msg");
                ContentValues valStr = new ContentValues();
                valStr.put("ids", idStr);
                JSONObject jsonArray = ConnServer.postSyncMySess(urlStr, 10 * 1000, valStr);
                if (null != jsonArray && jsonArray.getString("status").equalsIgnoreCase("200")) {
                    if (sysMsgDao == null) {
                        sysMsgDao = new SysMsgDao();
                    }
                    // Deletes by the bean list rather than the id string, then fetches again on
                    // the same thread.
                    sysMsgDao.delList(sysMsgList);
                    getListSysMsg();
                } else {
                    // Every non-success branch here clears the busy flag so that the next doSysMsg
                    // call can start a new cycle.
                    MyPreference.getInstance().storeIsDoMsg(false);
                }
            } else {
                MyPreference.getInstance().storeIsDoMsg(false);
            }
        } catch (Exception e) {
            MyPreference.getInstance().storeIsDoMsg(false);
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private static void delTodo2FromLocal(String mongoId) {
        try {
            // Removes a to-do by its server id: the row first, then its attachment rows, then the
            // UI is refreshed; a mongo id with no local row (-1) does nothing.
            Todo2Dao todo2Dao = new Todo2Dao(MyApp.applicationContext);
            int pkid = todo2Dao.getPkidByMongoid(mongoId);
            if (pkid != -1) {
                todo2Dao.delTodoById(pkid);

                AttDao attDao = new AttDao(MyApp.applicationContext);
                List<AttBean> listAtt = attDao.getAttAllList("vx_todo2", pkid);
                // Attachment rows are always deleted, but the file on disk is removed only when
                // the local path contains "vxia"; files elsewhere are left in place.
                for (AttBean mybean : listAtt) {
                    attDao.delAttById(mybean.getPkid());
                    if (StringUtil.isNotNull(mybean.getL_path())) {
                        if (mybean.getL_path().contains("vxia")) {
                            VoiceUtils.deleteVoiceFile(mybean.get_lpath_without_file_header());
                        }
                    }

                }
                // The refresh is skipped when the main activity instance is not set.
                if (MainActivity.instance != null) {
                    MainActivity.instance.RefreshToDo2();
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public static void delete_yyhd() {
        // Collects the yyhd messages already marked done (isdone 1) and deletes them on the server
        // in one background request; e.g. ids "a" and "b" are sent as "a,b". Nothing is sent when
        // there are none.
        SysMsgDao dao = new SysMsgDao();
        List<SysMsgBean> list = dao.getAllMsgListByStyleAndIsDone("yyhd", 1);
        if (list != null && list.size() > 0) {
            List<String> idss = new ArrayList<>();
            for (SysMsgBean obj : list) {
                idss.add(obj.getId());
            }
            delSysHDMsgOnThread(StringUtil.join(idss, ","));
        }
    }

    public static void delete_yytc() {
        // Same as delete_yyhd but for the yytc style.
        SysMsgDao dao = new SysMsgDao();
        List<SysMsgBean> list = dao.getAllMsgListByStyleAndIsDone("yytc", 1);
        if (list != null && list.size() > 0) {
            List<String> idss = new ArrayList<>();
            for (SysMsgBean obj : list) {
                idss.add(obj.getId());
            }
            delSysHDMsgOnThread(StringUtil.join(idss, ","));
        }
    }


    private static void doCmdMsg(SysMsgBean bean) {
        // Dispatches a cmd message on its msg name, compared case-insensitively, with ext parsed
        // as JSON; unknown names are ignored. Every exception, including a null msg, is reported
        // and swallowed here, so the caller still marks the message done.
        try {
            if (bean != null && StringUtil.isNotNull(bean.getExt())) {
                JSONObject jsonObj = JSON.parseObject(bean.getExt());
                if (jsonObj != null) {
                    // del_mygroup removes the group contact and clears that group id from the
                    // meetings that reference it.
                    if (bean.getMsg().equalsIgnoreCase("del_mygroup")) {
                        GroupDao groupDao = new GroupDao(MyApp.applicationContext);
                        CalendarDao calendarDao = new CalendarDao();
                        String grpid = jsonObj.getString("grpid");
                        groupDao.deleteContact(grpid);
                        calendarDao.clearMeetHxGroupId(grpid, true, true);
                    } else if (bean.getMsg().equalsIgnoreCase("chg_meet_grpid")) {
                        // chg_meet_grpid writes the numeric grpid and hx_grpid onto the schedule
                        // whose ref is sch_id.
                        CalendarDao calendarDao = new CalendarDao(MyApp.applicationContext);
                        calendarDao.updateGroupByRef(jsonObj.getString("sch_id"), jsonObj.getIntValue("grpid"), jsonObj.getString("hx_grpid"));
                    } else if (bean.getMsg().equalsIgnoreCase("meet_info_change")) {
                        // meet_info_change rewrites the schedule's title, description,
                        // participants and attachments from sch_info.
                        String schid = jsonObj.getString("sch_id");
                        String schinfo = jsonObj.getString("sch_info");
                        reLoadSch(schid, schinfo);
                    } else if (bean.getMsg().equalsIgnoreCase("wechat_meet_ok")) {
                        String sender = bean.getSender();
                        // Messages without a sender, or sent by the logged-in user, are ignored,
                        // so the user's own acceptance is never added as a participant.
                        if (!StringUtil.isNotNull(sender)) return;
                        if (MyPreference.getInstance().getLoginUserId().equalsIgnoreCase(sender)) {
                            return;
                        }
                        String sender_hxid = StringUtil.getHXId(sender);
                        doWeiXinFris(sender_hxid, jsonObj);
                    } else if (bean.getMsg().equalsIgnoreCase("wechat_add_friend")) {
                        // No sender check here; the new-friend badge is bumped when the sender is
                        // not yet a contact.
                        String sender = bean.getSender();
                        String sender_hxid = StringUtil.getHXId(sender);
                        doWeChatAddFriend(sender_hxid);
                    } else if (bean.getMsg().equalsIgnoreCase("3rd_sch_info")) {
                        // 3rd_sch_info inserts or fully updates the schedule identified by sch_id.
                        String mongoId = jsonObj.getString("sch_id");
                        String scheduleInfo = jsonObj.getString("sch_info");
                        loadSchToLocal(mongoId, scheduleInfo);
                    } else if (bean.getMsg().equalsIgnoreCase("in_all_nothing")) {
                        // in_all_nothing does two independent steps: it updates the recurrence
                        // rule of the original series when both id and rule are present, then
                        // applies sch_info through SchUtils.doRepeatSchExt with 0.
                        String oid = jsonObj.getString("origin_monid");
                        String rr = jsonObj.getString("origin_rrule");
                        String schInfo = jsonObj.getString("sch_info");
                        if (StringUtil.isNotNull(oid) && StringUtil.isNotNull(rr)) {
                            CalendarDao sdao = new CalendarDao(MyApp.applicationContext);
                            sdao.updateRruleByRef(oid, rr);
                        }
                        if (StringUtil.isNotNull(schInfo)) {
                            SchUtils.doRepeatSchExt(schInfo, 0);
                        }
                    } else if (bean.getMsg().equalsIgnoreCase("3rd_todo2_info")) {
                        // 3rd_todo2_info is applied only when both the id and the payload are
                        // present.
                        String todo2_id = jsonObj.getString("todo2_id");
                        String todo2Info = jsonObj.getString("todo2_info");
                        if (StringUtil.isNotNull(todo2_id) && StringUtil.isNotNull(todo2Info)) {
                            saveTodo2ToLocal(todo2_id, todo2Info);
                        }
                    } else if (bean.getMsg().equalsIgnoreCase("3rd_todo2_del")) {
                        String todo2_id = jsonObj.getString("todo2_id");
                        if (StringUtil.isNotNull(todo2_id)) {
                            delTodo2FromLocal(todo2_id);
                        }
                    } else if (bean.getMsg().equalsIgnoreCase("friend_approve")) {
                        // friend_approve stores a flag and posts event 27 as a normal event, while
                        // doListNotice posts the same code sticky.
                        MyPreference.getInstance().setBooleanValue("has_new_friend_invite", true);
                        EventBus.getDefault().post(new EventBusModel(27));
                    } else if (bean.getMsg().equalsIgnoreCase("do_friend_add")) {
                        // do_friend_add passes the nested fri_info JSON string on to addFriend.
                        String friInfo = jsonObj.getString("fri_info");
                        if (StringUtil.isNotNull(friInfo)) {
                            addFriend(friInfo);
                        }
                    } else if (bean.getMsg().equalsIgnoreCase("do_friend_del")) {
                        // do_friend_del deletes the sender through FriendUtils with -1 and false.
                        String sender = bean.getSender();
                        if (StringUtil.isNotNull(sender)) {
                            FriendUtils.INSTANCE.deleteFriend(MyApp.applicationContext, sender, -1, false);
                        }
                    }

                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private static void doListNotice(ArrayList<NoticeBean> noticeArrayList) {
        // Counts the notices that pass the filter below, stores the count under
        // "schcalreceivecount" and posts a sticky EventBusModel(27) in every outcome, including an
        // empty list and an exception, so a subscriber that registers later still receives the
        // latest count. Only the size of the filtered list is used.
        try {
            if (noticeArrayList != null && noticeArrayList.size() > 0) {
                List<NoticeBean> list = new ArrayList<>();
                for (NoticeBean obj : noticeArrayList) {
                    // Deleted notices and those without meet info are skipped; a null isdel
                    // throws, and the catch then stores a count of 0.
                    if (obj.getIsdel().equalsIgnoreCase("1") || !StringUtil.isNotNull(obj.getMeet_info())) {
                        continue;
                    }
                    JSONObject mobj = JSON.parseObject(obj.getMeet_info());
                    if (mobj == null || mobj.size() <= 0) {
                        continue;
                    }
                    // Create and edit notices are counted before the start-time and expiry checks,
                    // so those checks never drop them.
                    if (obj.getType().equalsIgnoreCase("sch_create") || obj.getType().equalsIgnoreCase("sch_edit")) {
                        list.add(obj);
                        continue;
                    }
                    boolean canShow = true;
                    // A re_sch notice is counted only when its ext has vx_type re_meet_change and
                    // person in_all_confirm; every other re_sch notice is dropped.
                    if (obj.getType().equalsIgnoreCase("re_sch")) {
                        boolean canShowRe = false;
                        JSONObject extObj = JSON.parseObject(obj.getExt());
                        if (extObj != null && extObj.size() > 0 && StringUtil.isNotNull(extObj.getString("vx_type")) && extObj.getString("vx_type").equalsIgnoreCase("re_meet_change")) {
                            String person = extObj.getString("person");
                            if (StringUtil.isNotNull(person)) {
                                if (person.equalsIgnoreCase("in_all_confirm")) {
                                    canShowRe = true;
                                }
                            }
                        }
                        if (!canShowRe) {
                            canShow = false;
                        }
                    }
                    // A start time of 0 in the meet info drops the notice.
                    if (!canShow || mobj.getLongValue("st") == 0) {
                        continue;
                    }
                    if (mobj.getIntValue("isre") == 0) {
                        long notice_et = mobj.getLongValue("et");
                        // one_day is 86,400,000 ms and fits in an int. Example: et = now minus 3
                        // days gives et + 2 days < now, so the notice is skipped; et = now minus 1
                        // day is kept. Repeating notices (isre not 0) skip this check.
                        long one_day = 1000 * 60 * 60 * 24;
                        // non-repeating notices expire two days after their end time
                        if ((notice_et + one_day + one_day) < System.currentTimeMillis()) {
                            continue;
                        }
                    }
                    list.add(obj);
                }
                MyPreference.getInstance().setIntValue("schcalreceivecount", list.size());
                EventBus.getDefault().postSticky(new EventBusModel(27));
            } else {
                MyPreference.getInstance().setIntValue("schcalreceivecount", 0);
                EventBus.getDefault().postSticky(new EventBusModel(27));
            }
        } catch (Exception e1) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e1);
            MyPreference.getInstance().setIntValue("schcalreceivecount", 0);
            EventBus.getDefault().postSticky(new EventBusModel(27));
        }
    }

    private static synchronized void doListSysMsg(List<SysMsgBean> sysMsgList) {
        // Synchronized on the class so that two threads cannot process messages at once; Java
        // monitors are reentrant, so the nested call that comes back here on the same thread
        // through delSysMsg and getListSysMsg proceeds. Only rows with isdone 0 are dispatched.
        try {
            if (sysMsgDao == null) {
                sysMsgDao = new SysMsgDao();
            }
            needExpandReSchNotice = false;
            for (SysMsgBean bean : sysMsgList) {
                // Messages with an empty style or a style other than cmd or txt are marked done
                // without any action.
                if (bean.getIsdone() == 0) {
                    if (StringUtil.isNotNull(bean.getStyle())) {
                        if (bean.getStyle().equalsIgnoreCase("cmd")) {
                            doCmdMsg(bean);
                        } else if (bean.getStyle().equalsIgnoreCase("txt")) {
                            doTextMsg(bean);
                        }
                    }
                    // Marked done even when the handler failed, so a later replay of the same rows
                    // skips the dispatch and only retries the server deletion.
                    sysMsgDao.updateIsDoneById(bean.getId(), 1);
                }
            }
            // Builds a comma list of every id in the input, done or not, e.g. ids 7 and 9 give
            // "7,9"; an empty input leaves it empty, and the method then goes straight to a fresh
            // fetch.
            String idsToDel = "";
            for (SysMsgBean bean : sysMsgList) {
                if (idsToDel.equalsIgnoreCase("")) {
                    idsToDel = idsToDel + bean.getId();
                } else {
                    idsToDel = idsToDel + "," + bean.getId();
                }

            }
            if (StringUtil.isNotNull(idsToDel)) {
                delSysMsg(sysMsgList, idsToDel);
            } else {
                getListSysMsg();
            }
        } catch (Exception ee) {
            // A failure anywhere in the pass clears the busy flag, ending the cycle.
            MyPreference.getInstance().storeIsDoMsg(false);
            BuglyManager.INSTANCE.uploadExceptionToBugly(ee);
        }
    }

    private static void doReadOnlyMsg(List<SysMsgBean> list) {
        // Stores readonly messages and lets the first undone one decide whether a banner is shown.
        // The same pattern repeats below: if the preference MainActivityShow is true and tab 0 is
        // current, both refresh flags are cleared and EventBusModel(19, hasBanner) is posted at
        // once; if another tab is current, _Hidden is set; if the activity is not shown, _Onresume
        // is set, so the UI can apply the change when it becomes visible.
        if (sysMsgDao == null) {
            sysMsgDao = new SysMsgDao();
        }
        if (list != null && list.size() > 0) {
            for (SysMsgBean obj : list) {
                if (obj != null) {
                    // Copies isdone from the stored row so the done state survives a new fetch;
                    // messages not stored yet start at 0.
                    SysMsgBean mobj = sysMsgDao.getMsgListById(obj.getId());
                    if (mobj != null) {
                        obj.setIsdone(mobj.getIsdone());
                    } else {
                        obj.setIsdone(0);
                    }
                    sysMsgDao.saveMsgList(list);
                }
            }
            // If no readonly row is undone, nothing is posted and the flags are left as they were.
            List<SysMsgBean> list2 = sysMsgDao.getAllMsgListByStyleAndIsDone("readonly", 0);
            if (list2 != null && list2.size() > 0) {
                SysMsgBean bean = list2.get(0);
                if (StringUtil.isNotNull(bean.getExt())) {
                    JSONObject json = JSON.parseObject(bean.getExt());
                    // true is passed only when both banner_img and banner_link are non-empty; any
                    // other ext content counts as no banner.
                    if (json != null && StringUtil.isNotNull(json.getString("banner_img")) && StringUtil.isNotNull(json.getString("banner_link"))) {
                        if (MyPreference.getInstance().getBooleanValue("MainActivityShow", false)) {
                            if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                                EventBus.getDefault().post(new EventBusModel(19, true));
                            } else {
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", true);
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                            }
                        } else {
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", true);
                        }
                    } else {
                        if (MyPreference.getInstance().getBooleanValue("MainActivityShow", false)) {
                            if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                                EventBus.getDefault().post(new EventBusModel(19, false));
                            } else {
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", true);
                                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                            }
                        } else {
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", true);
                        }
                    }
                } else {
                    // A row without ext is handled as no banner.
                    if (MyPreference.getInstance().getBooleanValue("MainActivityShow", false)) {
                        if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                            EventBus.getDefault().post(new EventBusModel(19, false));
                        } else {
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", true);
                            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                        }
                    } else {
                        MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                        MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", true);
                    }
                }
            }
        } else {
            // An empty readonly list from the server deletes all local readonly rows, clears
            // HODONG_STATE and both the yytc and readonly flags, then applies the visibility rule
            // with false.
            sysMsgDao.delSysMsgListByStyle("readonly");

            MyPreference.getInstance().setStringValue("HODONG_STATE", "");
            MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Hidden", false);
            MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Onresume", false);
            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
            MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);

            if (MyPreference.getInstance().getBooleanValue("MainActivityShow", false)) {
                if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
                    MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                    MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                    EventBus.getDefault().post(new EventBusModel(19, false));
                } else {
                    MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", true);
                    MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", false);
                }
            } else {
                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
                MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", true);
            }
        }
    }

    public static void doSysMsg() {
        // The preference is a busy guard: when it is already true the call returns without doing
        // anything. It is set before the thread starts and cleared by the cycle when it ends or
        // fails.
        if (!MyPreference.getInstance().getIsDoMsg()) {
            MyPreference.getInstance().storeIsDoMsg(true);
            if (sysMsgDao == null) {
                sysMsgDao = new SysMsgDao();
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locally stored messages, apart from those the DAO method excludes, are
                        // processed first, and that path fetches again after deleting them; a
                        // fetch runs directly only when none are waiting.
                        List<SysMsgBean> list = getSysMsgDao().getAllMsgListExceptCanNotDelete();
                        if (list != null && list.size() > 0) {
                            DoMessage.handleSysMsgList(list);
                        } else {
                            DoMessage.fetchSysMsgList();
                        }
                        // After the cycle, done yyhd and yytc rows are deleted on the server, each
                        // on its own thread.
                        delete_yyhd();
                        delete_yytc();
                    } catch (Exception e) {
                        MyPreference.getInstance().storeIsDoMsg(false);
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }
            });
            thread.start();
        }
    }

    private static void doTextMsg(SysMsgBean bean) {
        // Only an ext whose vx_msg is "sys_msg" is handled; a missing vx_type throws on null, and
        // the catch then skips the calendar refresh. The three vx_type checks are separate ifs,
        // but their values differ, so at most one matches.
        try {
            if (bean != null && StringUtil.isNotNull(bean.getExt())) {
                JSONObject jsonObj = JSON.parseObject(bean.getExt());
                if (jsonObj != null) {
                    if (jsonObj.containsKey("vx_msg")) {
                        String vx_msg = jsonObj.getString("vx_msg");
                        if (StringUtil.isNotNull(vx_msg) && vx_msg.equalsIgnoreCase("sys_msg")) {
                            String vx_type = jsonObj.getString("vx_type");
                            if (vx_type.equalsIgnoreCase("del_meet")) {
                                // del_meet removes the local schedule identified by old_id.
                                String oidStr = jsonObj.getString("old_id");
                                delSchdule(oidStr);
                            }
                            if (vx_type.equalsIgnoreCase("re_meet_del")) {
                                // re_meet_del and re_meet_change both rewrite the series'
                                // recurrence rule; they differ only in the keys (monid/rrule
                                // versus origin_monid/origin_rrule).
                                String oid = jsonObj.getString("monid");
                                String rr = jsonObj.getString("rrule");
                                if (StringUtil.isNotNull(oid) && StringUtil.isNotNull(rr)) {
                                    CalendarDao sdao = new CalendarDao();
                                    sdao.updateRruleByRef(oid, rr);
                                }
                            }
                            if (vx_type.equalsIgnoreCase("re_meet_change")) {
                                String oid = jsonObj.getString("origin_monid");
                                String rr = jsonObj.getString("origin_rrule");
                                if (StringUtil.isNotNull(oid) && StringUtil.isNotNull(rr)) {
                                    CalendarDao sdao = new CalendarDao();
                                    sdao.updateRruleByRef(oid, rr);
                                }
                            }
                            // end vx_type
                            if (MainActivity.instance != null) {
                                // Refreshes after every sys_msg, including one with an unknown
                                // vx_type.
                                MainActivity.instance.RefreshCalendar(null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private static void doWeChatAddFriend(String sender) {
        try {
            // Increments the unread count on the contact-list entry keyed "item_new_friends" and
            // posts EventBusModel(18) when the sender is not yet a contact; each repeat from the
            // same non-contact adds one more. If that entry is missing, the null access is caught
            // and nothing is posted.
            if (!MyApp.getMyApp().getContactList().containsKey(sender)) {
                int count = MyApp.getMyApp().getContactList().get("item_new_friends").getUnreadMsgCount();
                MyApp.getMyApp().getContactList().get("item_new_friends").setUnreadMsgCount(count + 1);
                EventBus.getDefault().post(new EventBusModel(18));
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private static void doWeiXinFris(String sender_hxid, JSONObject jsonObj) {
        try {
            // Adds the sender as a participant of the meeting sch_id. A schedule found by ref
            // keeps participants as a UserBean array in meet_json; otherwise one found by mongo id
            // keeps a comma-separated userlst plus a user_org_map JSON. New participants get flag
            // "0", and the sender is also saved as a stranger when not in the contact list.
            String fid = jsonObj.getString("sch_id");
            String fnick = jsonObj.getString("name");
            String fimg = jsonObj.getString("img");
            // getVXId is applied to the sender id before it is compared with the ids stored in
            // participant lists.
            String weichatId = StringUtil.getVXId(sender_hxid);
            if (StringUtil.isNotNull(fid)) {
                CalendarDao dao = new CalendarDao(MyApp.applicationContext);
                SchNewBean myobj = dao.getSchOneByRef(fid);
                if (myobj != null) {
                    if (StringUtil.isNotNull(myobj.getMeet_json())) {
                        JSONObject mj = JSON.parseObject(myobj.getMeet_json());
                        String ownerid = mj.getJSONObject("owner").getString("id");
                        // The sender is never added when it is the owner; a meet_json without an
                        // owner object throws, and the catch drops the update.
                        if (StringUtil.isNotNull(ownerid) && !ownerid.equalsIgnoreCase(weichatId)) {
                            String listjson = mj.getString("userlst");
                            TypeReference<ArrayList<UserBean>> type = new TypeReference<ArrayList<UserBean>>() {
                            };
                            ArrayList<UserBean> listUBeans = JSON.parseObject(listjson, type);
                            boolean findUser = false;
                            // The scan does not stop early; findUser ends true when any entry
                            // matches, ignoring case.
                            for (UserBean obj : listUBeans) {
                                if (obj.getId().equalsIgnoreCase(weichatId)) {
                                    findUser = true;
                                }
                            }
                            if (!findUser) {
                                UserBean ubean = new UserBean();
                                ubean.setId(weichatId);
                                ubean.setImg(fimg);
                                ubean.setName(fnick);
                                ubean.setFlag("0");
                                listUBeans.add(ubean);
                                // The whole modified meet JSON, with the extended userlst, is
                                // written back in one update.
                                mj.put("userlst", listUBeans);
                                dao.updateMeetJson(myobj.getId(), mj.toString());
                                if (MyApp.getMyApp().getContactList() != null) {
                                    if (!MyApp.getMyApp().getContactList().containsKey(sender_hxid)) {
                                        User user = new User(sender_hxid);
                                        user.setNick(fnick);
                                        user.setAvatar(fimg);
                                        StrangerDao sDao = new StrangerDao(MyApp.applicationContext);
                                        sDao.saveContact(user);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No schedule with this ref; fall back to the mongo id and the comma-separated
                    // participant format.
                    SchNewBean mybean = dao.getSchOneByMongoId(fid);
                    if (mybean != null) {
                        String userlist = mybean.getUserlst();
                        JSONObject umap;
                        String uids = "";
                        if (StringUtil.isNotNull(userlist)) {
                            // Example: userlst "a,b" and sender "c" give uids "a,b,c", and "c":"0"
                            // is added to the existing user_org_map keys; a sender already listed
                            // changes nothing.
                            if (!StringUtil.strToList(userlist).contains(weichatId)) {
                                List<String> list = StringUtil.strToList(mybean.getUserlst());
                                list.add(weichatId);
                                for (String obj : list) {
                                    if (uids.equalsIgnoreCase("")) {
                                        uids = uids + obj;
                                    } else {
                                        uids = uids + ("," + obj);
                                    }
                                }
                                String strumap = mybean.getUser_org_map();
                                if (StringUtil.isNull(strumap)) {
                                    umap = new JSONObject();
                                } else {
                                    umap = JSON.parseObject(strumap);
                                }
                                umap.put(weichatId, "0");
                                dao.updateSchUserlist(mybean.getId(), 1, 1, uids, umap.toJSONString());
                            }
                        } else {
                            // An empty userlst makes the sender the only participant: uids "c" and
                            // map {"c":"0"}.
                            umap = new JSONObject();
                            umap.put(weichatId, "0");
                            uids = weichatId;
                            dao.updateSchUserlist(mybean.getId(), 1, 1, uids, umap.toJSONString());
                        }
                        // In this branch the stranger is saved whenever the schedule exists, even
                        // if the sender was already a participant; the ref branch saves only when
                        // it adds the sender.
                        if (MyApp.getMyApp().getContactList() != null) {
                            if (!MyApp.getMyApp().getContactList().containsKey(sender_hxid)) {
                                User user = new User(sender_hxid);
                                user.setNick(fnick);
                                user.setAvatar(fimg);
                                StrangerDao sDao = new StrangerDao(MyApp.applicationContext);
                                sDao.saveContact(user);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private static void doyyhdMsg(List<SysMsgBean> list) {
        // Stores yyhd messages with their local isdone kept, then, when the first undone one has
        // an img_link, sends a local broadcast carrying show=true, img_link and web_link. An empty
        // input list does nothing, not even the lookup of stored rows.
        if (sysMsgDao == null) {
            sysMsgDao = new SysMsgDao();
        }
        if (list != null && list.size() > 0) {
            for (SysMsgBean obj : list) {
                if (obj != null) {
                    SysMsgBean mobj = sysMsgDao.getMsgListById(obj.getId());
                    if (mobj != null) {
                        obj.setIsdone(mobj.getIsdone());
                    } else {
                        obj.setIsdone(0);
                    }
                }
            }
            sysMsgDao.saveMsgList(list);
            // Only the first undone row is used; the others wait until it is marked done
            // elsewhere.
            List<SysMsgBean> list2 = sysMsgDao.getAllMsgListByStyleAndIsDone("yyhd", 0);
            if (list2 != null && list2.size() > 0) {
                SysMsgBean bean = list2.get(0);
                if (bean != null) {
                    String extStr = bean.getExt();
                    if (StringUtil.isNotNull(extStr)) {
                        JSONObject jobj = JSON.parseObject(extStr);
                        if (jobj != null) {
                            String imgSrc = jobj.getString("img_link");
                            if (StringUtil.isNotNull(imgSrc)) {
                                Intent intent = new Intent("com.vxia.vxia.INTENT_ACTION_huodong_yyhd");
                                intent.putExtra("huodong_yyhd_show", true);
                                intent.putExtra("img_link", imgSrc);
                                // web_link is passed as read and may be null.
                                intent.putExtra("web_link", jobj.getString("web_link"));
                                LocalBroadcastManager.getInstance(MyApp.applicationContext).sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void doyytcMsg(List<SysMsgBean> list) {
        // Same storage step as doyyhdMsg, but the lookup of undone yytc rows runs even for an
        // empty input, so a stored popup is still signalled. It requires alert_url, posts
        // EventBusModel(20, true) or sets the refresh flags by the same visibility rule, and never
        // posts a false variant.
        if (sysMsgDao == null) {
            sysMsgDao = new SysMsgDao();
        }
        if (list != null && list.size() > 0) {
            for (SysMsgBean obj : list) {
                if (obj != null) {
                    SysMsgBean mobj = sysMsgDao.getMsgListById(obj.getId());
                    if (mobj != null) {
                        obj.setIsdone(mobj.getIsdone());
                    } else {
                        obj.setIsdone(0);
                    }
                }
            }
            sysMsgDao.saveMsgList(list);
        }
        List<SysMsgBean> list2 = sysMsgDao.getAllMsgListByStyleAndIsDone("yytc", 0);
        if (list2 != null && list2.size() > 0) {
            SysMsgBean bean = list2.get(0);
            if (bean != null) {
                if (StringUtil.isNotNull(bean.getExt())) {
                    JSONObject json = JSON.parseObject(bean.getExt());
                    if (json != null && StringUtil.isNotNull(json.getString("alert_url"))) {
                        if (MyPreference.getInstance().getBooleanValue("MainActivityShow", false)) {
                            if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
                                MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Hidden", false);
                                MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Onresume", false);
                                EventBus.getDefault().post(new EventBusModel(20, true));
                            } else {
                                MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Hidden", true);
                                MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Onresume", false);
                            }
                        } else {
                            MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Hidden", false);
                            MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Onresume", true);
                        }
                    }
                }
            }
        }
    }

    private static void getListSysMsg() {
        // Fetches with a 10-second timeout and no parameters. A non-"200" reply clears the busy
        // flag and posts a notice count of 0, sticky, so the badge does not keep a stale value.
        try {
            if (NetWorkUtil.netState(MyApp.applicationContext)) {
                JSONObject result = ConnServer.getSyncMySess(
                        UrlUtil.getMysessGetUrl("list_sys_msg"),
                        10 * 1000,
                        new ContentValues());
                if (result != null && result.getString("status").equalsIgnoreCase("200")) {
                    Log.i("zss_123", "list_sys_msg:" + JSON.toJSONString(result));
                    TypeReference<ArrayList<SysMsgBean>> type = new TypeReference<ArrayList<SysMsgBean>>() {
                    };
                    List<SysMsgBean> list = JSON.parseObject(result.getString("list"), type);
                    List<SysMsgBean> list2 = new ArrayList<>();
                    List<SysMsgBean> list3 = new ArrayList<>();
                    List<SysMsgBean> list4 = new ArrayList<>();
                    List<SysMsgBean> list5 = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        // Partitions by style; rows with a null or empty style are dropped.
                        // Example: styles readonly, yyhd and cmd go to list2, list3 and list5.
                        for (SysMsgBean bean : list) {
                            if (bean != null && !StringUtil.isNull(bean.getStyle())) {
                                if (bean.getStyle().equalsIgnoreCase("readonly")) {
                                    list2.add(bean);
                                } else if (bean.getStyle().equalsIgnoreCase("yyhd")) {
                                    list3.add(bean);
                                } else if (bean.getStyle().equalsIgnoreCase("yytc")) {
                                    list4.add(bean);
                                } else {
                                    list5.add(bean);
                                }
                            }
                        }
                    }
                    if (sysMsgDao == null) {
                        sysMsgDao = new SysMsgDao();
                    }
                    // Order: readonly, yyhd, yytc, notices, then the actionable list, so UI flags
                    // and the notice count are updated before the slower message handling.
                    doReadOnlyMsg(list2);
                    doyyhdMsg(list3);
                    doyytcMsg(list4);
                    TypeReference<ArrayList<NoticeBean>> type2 = new TypeReference<ArrayList<NoticeBean>>() {
                    };
                    doListNotice(JSON.parseObject(result.getString("notice_list"), type2));
                    // The actionable rows are saved first so doListSysMsg can mark them done by
                    // id; an empty list clears the busy flag and ends the cycle.
                    if (list5.size() > 0) {
                        sysMsgDao.saveMsgList(list5);
                        doListSysMsg(list5);
                    } else {
                        MyPreference.getInstance().storeIsDoMsg(false);
                    }
                } else {
                    MyPreference.getInstance().storeIsDoMsg(false);
                    MyPreference.getInstance().setIntValue("schcalreceivecount", 0);
                    EventBus.getDefault().postSticky(new EventBusModel(27));
                }
            } else {
                MyPreference.getInstance().storeIsDoMsg(false);
            }
        } catch (Exception e) {
            MyPreference.getInstance().storeIsDoMsg(false);
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } catch (Throwable throwable) {
            MyPreference.getInstance().storeIsDoMsg(false);
            BuglyManager.INSTANCE.uploadExceptionToBugly(throwable);
        }
    }

    private static void loadSchToLocal(String mongoId, String schinfo) {
        // Turns the sch_info JSON into a SchNewBean, inserts or updates it by mongoId, replaces
        // attachments, splits it into days and refreshes the calendar. Both strings must be
        // non-empty. The login id must parse as an int, and isend and isre are parsed from
        // strings, so a missing value throws and the whole save is dropped by the catch.
        try {
            if (StringUtil.isNotNull(mongoId) && StringUtil.isNotNull(schinfo)) {
                CalendarDao dao = new CalendarDao(MyApp.applicationContext);
                JSONObject obj = JSON.parseObject(schinfo);
                SchNewBean mybean = new SchNewBean();
                mybean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
                mybean.setTitle(obj.getString("title"));
                mybean.setIspriv(obj.getString("ispriv"));
                mybean.setIsmeet(obj.getString("ismeet"));
                mybean.setIsday(obj.getString("isday"));
                mybean.setStar(obj.getString("star"));
                mybean.setIsend(Integer.valueOf(obj.getString("isend")));
                mybean.setSt(obj.getString("st"));
                mybean.setEt(obj.getString("et"));
                mybean.setTzid(obj.getString("tzid"));
                mybean.setRefun(obj.getString("refun"));
                mybean.setRepeat(obj.getString("repeat"));
                mybean.setRedesc(obj.getString("redesc"));
                mybean.setRrule(obj.getString("rrule"));
                mybean.setIsre(Integer.valueOf(obj.getString("isre")));
                mybean.setIs_cd(obj.getIntValue("is_cd"));
                String todoinfo = obj.getString("todo_info");
                if (StringUtil.isNotNull(todoinfo)) {
                    JSONObject jto = JSON.parseObject(todoinfo);
                    if (jto != null) {
                        String tmongoid = jto.getString("id");
                        if (StringUtil.isNotNull(tmongoid)) {
                            mybean.setTodo_mong_id(tmongoid);
                            mybean.setTodo_info(todoinfo);
                        }
                    }
                }
                int sT = obj.getIntValue("sch_type");
                // A missing or 0 sch_type is stored as 1.
                if (sT == 0) {
                    sT = 1;
                }
                mybean.setSch_type(sT);
                mybean.setCt_json(obj.getString("ct_json"));
                mybean.setUser_org_map(obj.getString("user_org_map"));
                // Only the first flag is kept; with no flags a fixed default label is stored.
                JSONArray flags = obj.getJSONArray("flaglst");
                if (flags != null && flags.size() > 0) {
                    mybean.setFlaglst(flags.getString(0));
                } else {
                    mybean.setFlaglst("工作");
                }
                mybean.setAlarm(obj.getString("alarm"));
                // alm_lst falls back to the alarm value.
                if (StringUtil.isNotNull(obj.getString("alm_lst"))) {
                    mybean.setAlm_lst(obj.getString("alm_lst"));
                } else {
                    mybean.setAlm_lst(obj.getString("alarm"));
                }
                mybean.setAddr(obj.getString("addr"));
                mybean.setDesc(obj.getString("desc"));
                // Year, month and day come from st in the schedule's own time zone; Calendar.MONTH
                // is zero-based, so March gives 2 and is stored as 3.
                Calendar ca = DateUtil.getCalFromUtcMsTzid(
                        StringUtil.parseLong(obj.getString("st")), obj.getString("tzid"));
                int year = ca.get(Calendar.YEAR);
                int month = 1 + ca.get(Calendar.MONTH);
                int day = ca.get(Calendar.DAY_OF_MONTH);
                mybean.setYear(year);
                mybean.setMonth(month);
                mybean.setDay(day);
                // c keeps the server value, m is set to now and sync_flag to 1.
                long cm = System.currentTimeMillis();
                mybean.setC(obj.getLongValue("c"));
                mybean.setM(cm);
                mybean.setSync_flag(1);
                mybean.setMongo_id(obj.getString("id"));
                String sysid = obj.getString("sysid");
                if (StringUtil.isNotNull(sysid)) {
                    mybean.setEvent_id(sysid);
                } else {
                    mybean.setEvent_id("0");
                }
                // Meeting fields are set only when ismeet is "1"; an empty grpid leaves the group
                // unset, a missing grpid or u_ids throws, and the whole object is stored as
                // meet_json.
                if (obj.getString("ismeet").equalsIgnoreCase("1")) {
                    mybean.setRef(obj.getString("refid"));
                    mybean.setHx_grpid(obj.getString("hx_grpid"));
                    String grpid_str = obj.getString("grpid");
                    if (!grpid_str.equalsIgnoreCase("")) {
                        mybean.setGrpid(Integer.valueOf(grpid_str));
                    }
                    List<String> uids = JSON.parseObject(obj.getString("u_ids"), new TypeReference<List<String>>() {
                    });
                    if (uids.size() > 0) {
                        mybean.setUserlst(StringUtil.join(uids, ","));
                    }
                    mybean.setMeet_json(obj.toJSONString());
                }
                // Attachments use flag 11 and table "schedule": at most one voice, plus one image
                // per imglst entry.
                List<AttBean> listAtt = new ArrayList<>();
                if (StringUtil.isNotNull(obj.getString("voice"))) {
                    AttBean bean = new AttBean();
                    bean.setFlag(11);
                    bean.setHttp_path(obj.getString("voice"));
                    bean.setTbl_name("schedule");
                    bean.setFile_type("table_voice");
                    listAtt.add(bean);
                }
                if (StringUtil.isNotNull(obj.getString("imglst"))) {
                    List<String> list = StringUtil.strToList(obj.getString("imglst"));
                    for (String str : list) {
                        AttBean bean = new AttBean();
                        bean.setFlag(11);
                        bean.setHttp_path(str);
                        bean.setTbl_name("schedule");
                        bean.setFile_type("table_img");
                        listAtt.add(bean);
                    }
                }

                JSONObject jsenderJson = obj.getJSONObject("sender");
                // The sender JSON is stored only when its id is non-zero.
                if (jsenderJson != null && jsenderJson.getIntValue("id") != 0) {
                    mybean.setSender(jsenderJson.toJSONString());
                }

                // The lookup uses the mongoId argument, while the stored mongo_id comes from the
                // payload's id.
                int localPkid = dao.getPkidByMongoid(mongoId);
                if (localPkid == -1) {
                    // The row id returned by saveSchedule is set on the bean before splitSchDays,
                    // which needs the local id.
                    int resultId = (int) dao.saveSchedule(mybean);
                    mybean.setId(String.valueOf(resultId));
                    if (listAtt.size() > 0) {
                        AttDao attDao = new AttDao(MyApp.applicationContext);
                        attDao.saveAttList(listAtt, resultId);
                    }
                } else {
                    mybean.setId(String.valueOf(localPkid));
                    dao.updateSchedule(String.valueOf(localPkid), mybean);
                    // On update the span rows are deleted so that splitSchDays can rebuild them;
                    // attachments are replaced only when the payload has some, otherwise the old
                    // ones stay.
                    dao.delSchBySpanref(String.valueOf(localPkid));
                    if (listAtt.size() > 0) {
                        AttDao adao = new AttDao(MyApp.applicationContext);
                        List<AttBean> listAtt1 = adao.getAttAllList("schedule", localPkid);
                        for (AttBean bean1 : listAtt1) {
                            adao.delAttById(bean1.getPkid());
                            if (StringUtil.isNotNull(bean1.getL_path()) && bean1.getL_path().contains("vxia")) {
                                VoiceUtils.deleteVoiceFile(bean1.get_lpath_without_file_header());
                            }
                        }
                        adao.saveAttList(listAtt, localPkid);
                    }
                }
                // Must run after the id is set on both paths.
                SchUtils.splitSchDays(MyApp.applicationContext, mybean);
                if (MainActivity.instance != null) {
                    MainActivity.instance.RefreshCalendar(null);
                }
            }
        } catch (Exception er) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(er);
        }
    }

    private static void reLoadSch(String fid, String schinfo) {
        // The lookups run outside the try, so an exception there reaches the catch in doCmdMsg.
        // The schedule is found by ref first, then by mongo id; an unknown id does nothing.
        CalendarDao dao = new CalendarDao(MyApp.applicationContext);
        SchNewBean myobj = dao.getSchOneByRef(fid);
        if (myobj == null) {
            myobj = dao.getSchOneByMongoId(fid);
        }
        if (myobj != null) {
            try {
                JSONObject obj = JSON.parseObject(schinfo);
                if (obj != null) {
                    myobj.setTitle(obj.getString("title"));
                    myobj.setDesc(obj.getString("desc"));
                    myobj.setStar(obj.getString("star"));
                    myobj.setIspriv(String.valueOf(obj.getIntValue("ispriv")));
                    // u_ids must be present; an empty list leaves userlst unchanged.
                    List<String> uids = JSON.parseObject(obj.getString("u_ids"), new TypeReference<List<String>>() {
                    });
                    if (uids.size() > 0) {
                        myobj.setUserlst(StringUtil.join(uids, ","));
                    }
                    // The raw sch_info string replaces meet_json.
                    myobj.setMeet_json(schinfo);
                    List<AttBean> listAtt = new ArrayList<>();
                    if (StringUtil.isNotNull(obj.getString("voice"))) {
                        AttBean bean = new AttBean();
                        bean.setFlag(11);
                        bean.setHttp_path(obj.getString("voice"));
                        bean.setTbl_name("schedule");
                        bean.setFile_type("table_voice");
                        listAtt.add(bean);
                    }
                    if (StringUtil.isNotNull(obj.getString("imglst"))) {
                        List<String> list = StringUtil.strToList(obj.getString("imglst"));
                        for (String str : list) {
                            AttBean bean = new AttBean();
                            bean.setFlag(11);
                            bean.setHttp_path(str);
                            bean.setTbl_name("schedule");
                            bean.setFile_type("table_img");
                            listAtt.add(bean);
                        }
                    }
                    // Old attachments are always removed, even when the payload has none, so a
                    // change that drops all attachments clears them, unlike loadSchToLocal; the
                    // local id must parse as an int.
                    dao.updateTitleDesc(myobj.getId(), myobj);
                    AttDao adao = new AttDao(MyApp.applicationContext);
                    List<AttBean> listAtt1 = adao.getAttAllList("schedule", Integer.parseInt(myobj.getId()));
                    for (AttBean bean1 : listAtt1) {
                        adao.delAttById(bean1.getPkid());
                        if (StringUtil.isNotNull(bean1.getL_path()) && bean1.getL_path().contains("vxia")) {
                            VoiceUtils.deleteVoiceFile(bean1.get_lpath_without_file_header());
                        }
                    }
                    if (listAtt.size() > 0) {
                        adao.saveAttList(listAtt, Integer.parseInt(myobj.getId()));
                    }
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
    }

    private static void saveTodo2ToLocal(String mongoId, String todo2Info) {
        try {
            Todo2Dao todo2Dao = new Todo2Dao(MyApp.applicationContext);
            JSONObject jo = JSON.parseObject(todo2Info);
            Todo2Bean mbean = new Todo2Bean();
            mbean.setMongo_id(jo.getString("id"));
            mbean.setStar(jo.getString("star"));
            mbean.setTitle(jo.getString("title"));
            mbean.setEtm(jo.getString("etm"));
            mbean.setIsend(jo.getString("isend"));
            mbean.setDesc(jo.getString("desc"));
            if (StringUtil.isNotNull(jo.getString("alm_lst"))) {
                mbean.setAlm_lst(jo.getString("alm_lst"));
            } else {
                mbean.setAlm_lst("-1");
            }
            long cur_time = System.currentTimeMillis();
            mbean.setC(cur_time);
            mbean.setSync_flag(1);

            List<AttBean> listAtt = new ArrayList<>();
            if (StringUtil.isNotNull(jo.getString("imglst"))) {
                List<String> list = StringUtil.strToList(jo.getString("imglst"));
                for (String str : list) {
                    AttBean bean = new AttBean();
                    bean.setFlag(11);
                    bean.setHttp_path(str);
                    bean.setTbl_name("vx_todo2");
                    bean.setFile_type("table_img");
                    listAtt.add(bean);
                }
            }

            // The lookup uses the mongoId argument, while the bean's mongo_id comes from the
            // payload's id.
            int pkid = todo2Dao.getPkidByMongoid(mongoId);
            if (pkid == -1) {
                // m is set to now only on insert; the long returned by saveTodoOne is cast to int
                // for the attachment rows.
                mbean.setM(System.currentTimeMillis());
                long ret = todo2Dao.saveTodoOne(mbean);
                if (listAtt.size() > 0) {
                    AttDao attDao = new AttDao(MyApp.applicationContext);
                    attDao.saveAttList(listAtt, (int) ret);
                }
            } else {
                mbean.setPkid(pkid);
                todo2Dao.updateTodo(pkid, mbean);

                // On update, attachments are replaced only when the payload has images; otherwise
                // the stored ones stay.
                if (listAtt.size() > 0) {
                    AttDao adao = new AttDao(MyApp.applicationContext);
                    List<AttBean> listAtt1 = adao.getAttAllList("vx_todo2", pkid);
                    for (AttBean bean1 : listAtt1) {
                        adao.delAttById(bean1.getPkid());
                        if (StringUtil.isNotNull(bean1.getL_path()) && bean1.getL_path().contains("vxia")) {
                            VoiceUtils.deleteVoiceFile(bean1.get_lpath_without_file_header());
                        }
                    }
                    adao.saveAttList(listAtt, pkid);
                }
            }
            if (MainActivity.instance != null) {
                MainActivity.instance.RefreshToDo2();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

}
