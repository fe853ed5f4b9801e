/*
 * Builds and sends the app's backend API requests. Nearly every static method picks an endpoint
 * URL from one of the UrlUtil builders (session or no-session, plain, get or post), fills a
 * ContentValues form and hands it to ConnServer with the value 10000, the caller's tag and the
 * endpoint name. The class keeps no state of its own; it reads only its arguments, MyPreference,
 * the app context and the local DAOs passed or created in a call. uploadFile starts
 * UploadFileUtilService instead. saveSchedule may queue through
 * SyncDataFromLocalToServerByQueunService or delete locally instead of posting. postDelOldNotice,
 * saveSchDefaultStar and send_notice do their work on a new Thread, and send_notice blocks that
 * thread on a synchronous post.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.RawResourceManager;
import cn.com.fensanix.vxia.model.UploadFileModel;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.service.UploadFileUtilService;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 调用后台借口 工具
 */
public class ServerUtil {

    /**
     * @Title: newMobile
     * @Description: 更改手机号
     */
    public static void newMobile(String tag, String mobile, String smsnum) {

        // Sends the new number and its SMS code through the session post path, passing the
        // endpoint name again as the last argument, as most ConnServer calls here do.
        String url = UrlUtil.getMysessUrl("bind_new_mobile");
        ContentValues cv = new ContentValues();
        cv.put("mobile", mobile);
        cv.put("smsnum", smsnum);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "bind_new_mobile");
    }

    /**
     * @Title: newMobile
     * @Description: 更改手机号
     */
    public static void newMobile(String tag, String mobile, String pwd, String smsnum) {

        // Uses the same endpoint, tag and method strings as the three-argument overload; the two
        // differ only in the extra pwd form field.
        String url = UrlUtil.getMysessUrl("bind_new_mobile");
        ContentValues cv = new ContentValues();
        cv.put("mobile", mobile);
        cv.put("smsnum", smsnum);
        cv.put("pwd", pwd);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "bind_new_mobile");
    }

    /**
     * @Title: getNewVersion
     * @Description: 获取新版本信息
     */
    public static void getNewVersion(String tag) {
        // The installed version code is read with the application context from MyApp and sent as
        // text through getAsyncMySess.
        String url = UrlUtil.getMysessUrl("check_ver");
        ContentValues cv = new ContentValues();
        cv.put("v_code", String.valueOf(CurrentVersion.getVersionCode(MyApp.applicationContext)));
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "check_ver");
    }

    /**
     * @Title: login
     * @Description: 用户登录
     */
    public static void login(String tag, String mobile, String pwd, String style, String app_ver, String tempName) {

        // Goes through the no-session URL builder and post path, as do userReg, getSms, findPwd
        // and the visitor methods.
        String url = UrlUtil.getNosessUrl("login");
        ContentValues cv = new ContentValues();
        cv.put("mobile", mobile);
        cv.put("pwd", pwd);
        cv.put("style", style);
        cv.put("app_ver", app_ver);
        // temp_name is left out of the form entirely when tempName is null or empty by
        // StringUtil.isNotNull, rather than being sent as an empty value.
        if (StringUtil.isNotNull(tempName)) {
            cv.put("temp_name", tempName);
        }
        // bi_from comes from AppUtils.getLoginBiFromByMob, while vxLogin sends the value of
        // getLoginBiFromByWX to the same login endpoint.
        cv.put("bi_from", AppUtils.getLoginBiFromByMob());
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "login");
    }

    /**
     * @Title: vxLogin
     * @Description: 微信登陆
     */
    public static void vxLogin(String tag, String style, String openid, String nickname, String headimgurl,
                               String app_ver) {
        // Reuses the "login" endpoint: the openid is sent in the mobile field and pwd as an empty
        // string, with nick and headurl added beside style and app_ver.
        String url = UrlUtil.getNosessUrl("login");
        ContentValues cv = new ContentValues();
        cv.put("mobile", openid);
        cv.put("pwd", "");
        cv.put("style", style);
        cv.put("nick", nickname);
        cv.put("headurl", headimgurl);
        cv.put("app_ver", app_ver);
        cv.put("bi_from", AppUtils.getLoginBiFromByWX());
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "login");
    }

    /**
     * @Title: userReg
     * @Description: 用户注册
     */
    public static void userReg(String tag, String mobile, String pwd, String smsnum) {

        String url = UrlUtil.getNosessUrl("regist");
        ContentValues cv = new ContentValues();
        cv.put("mobile", mobile);
        cv.put("pwd", pwd);
        cv.put("smsnum", smsnum);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "regist");
    }

    /**
     * @Title: getSms
     * @Description: 获取验证码
     */
    public static void getSms(String tag, String mobile, String state, String channelName) {
        String url = UrlUtil.getNosessUrl("getsms");
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("mobile", mobile);
        cv.put("channel", channelName);
        // mta_id starts empty and stays empty if anything in the block throws; the request is
        // still sent with that empty value.
        String mta_id = "";
        try {
            String umOaid = MobclickAgentManager.INSTANCE.getUMOaid();
            // A null or empty id is replaced by "", so the plaintext keeps the form
            // "<id>:<millis>"; with no id it is ":" followed by the current milliseconds.
            if (StringUtil.isNull(umOaid)) {
                umOaid = "";
            }
            // RSACode.encrypt receives the application instance from MyApp.getMyApplication, not a
            // caller context, and its result becomes mta_id.
            mta_id = RSACode.encrypt(umOaid + ":" + System.currentTimeMillis(), MyApp.getMyApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("mta_id", mta_id);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "getsms");
    }

    /**
     * @Title: findPwd
     * @Description: 修改(忘记)密码
     */
    public static void findPwd(String tag, String mobile, String pwd, String smsnum) {

        String url = UrlUtil.getNosessUrl("findpwd");
        ContentValues cv = new ContentValues();
        cv.put("mobile", mobile);
        cv.put("pwd", pwd);
        cv.put("smsnum", smsnum);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "findpwd");
    }

    /**
     * @Title: chgPwd
     * @Description: 登录后修改密码
     */
    public static void chgPwd(String tag, String oldpwd, String pwd) {

        // The current password goes under the key "old" and the new one under "pwd".
        String url = UrlUtil.getMysessUrl("chgpwd");
        ContentValues cv = new ContentValues();
        cv.put("old", oldpwd);
        cv.put("pwd", pwd);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "chgpwd");
    }

    /**
     * @Title: saveUserinfo
     * @Description: 保存用户信息
     */
    public static void saveUserinfo(String tag, String key, String value) {

        // Sends one field whose name the caller chooses; key and value are put as given, with no
        // check.
        String url = UrlUtil.getMysessUrl("save_userinfo");
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_userinfo");
    }

    /**
     * @Title: uploadFile
     * @Description: 文件上传
     */
    public static void uploadFile(Context context, String className, String type, String grpid, String var, String fname) {
        // Makes no ConnServer call: the URL and fields are packed into an UploadFileModel and
        // handed to UploadFileUtilService, which is started on the given context.
        String url = UrlUtil.getMysessUrl("app_upload");
        UploadFileModel ufm = new UploadFileModel();
        ufm.setActionUrl(url);
        ufm.setType(type);
        ufm.setGrpid(grpid);
        ufm.setFname(fname);
        // The var argument becomes the model's local path; type, grpid and fname pass through
        // unchanged, and className and the "app_upload" method name are stored beside them.
        ufm.setLocalPath(var);
        ufm.setClassName(className);
        ufm.setMethod("app_upload");

        Intent intent2 = new Intent(context, UploadFileUtilService.class);
        // The single model is wrapped in an ArrayList, which is Serializable, so the putExtra
        // overload taking Serializable is chosen; delivery then needs each UploadFileModel to be
        // serializable too.
        ArrayList<UploadFileModel> mList = new ArrayList<>();
        mList.add(ufm);
        intent2.putExtra("UploadFileUtilService_UploadFileModel", mList);
        context.startService(intent2);
    }

    /**
     * @Title: saveTodo
     * @Description: 保存代办
     */
    public static void saveTodo(String tag, String id, String title, String desc, String etm, String star) {

        // All five fields are put even when null or empty; etm and star pass through as the caller
        // formatted them.
        String url = UrlUtil.getMysessUrl("save_todo");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("title", title);
        cv.put("desc", desc);
        cv.put("etm", etm);
        cv.put("star", star);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_todo");
    }

    /**
     * @Title: delTodo
     * @Description: 删除代办
     */
    public static void delTodo(String tag, String id) {

        String url = UrlUtil.getMysessUrl("del_todo");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_todo");
    }

    /**
     * @Title: viewTodo
     * @Description: 查看代办
     */
    public static void viewTodo(String tag, String id) {

        // Reads with getAsyncMySess, while delTodo and markTodo post the same id field with
        // postAsyncMySess.
        String url = UrlUtil.getMysessUrl("view_todo");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "view_todo");
    }

    /**
     * @Title: listTodo
     * @Description: 代办列表
     */
    public static void listTodo(String tag, String s, String e, String type) {

        String url = UrlUtil.getMysessUrl("list_todo");
        ContentValues cv = new ContentValues();
        // s, e and type are put even when null or empty, unlike listTodonew, which sends no fields
        // to the same endpoint.
        cv.put("s", s);
        cv.put("e", e);
        cv.put("type", type);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_todo");
    }

    /**
     * @Title: listTodonew
     * @Description: 代办列表
     */
    public static void listTodonew(String tag) {

        // Sends an empty ContentValues, so no s, e or type goes out; the tag and method strings
        // match listTodo's.
        String url = UrlUtil.getMysessUrl("list_todo");
        ContentValues cv = new ContentValues();
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_todo");
    }

    /**
     * @Title: markTodo
     * @Description: 标记代办
     */
    public static void markTodo(String tag, String id, String method) {

        String url = UrlUtil.getMysessUrl("mark_todo");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("method", method);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "mark_todo");
    }

    /**
     * @Title: loadGroupinfo
     * @Description: 载入群组信息
     */
    public static void loadGroupinfo(String tag, String id, String hx_grpid, String style) {
        // The id parameter is sent under the key "grpid", next to hx_grpid and style; all three
        // are put even when empty.
        String url = UrlUtil.getMysessUrl("load_groupinfo");
        ContentValues cv = new ContentValues();
        cv.put("grpid", id);
        cv.put("hx_grpid", hx_grpid);
        cv.put("style", style);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "load_groupinfo");
    }

    /**
     * @Title: loadUserinfo
     * @Description: 载入用户信息
     */
    public static void loadUserinfo(String tag, String userid, String style) {
        // Delegates with withSess true, so the three-argument form keeps the session GET path.
        loadUserinfo(tag, userid, style, true);
    }

    /**
     * When withSess is false the URL is still built by getMysessUrl, but from the prefixed path,
     * and the request goes through postAsyncNoSess. The same prefixed string is also the method
     * name handed to ConnServer, so the two branches differ in verb, session and method name.
     */
    public static void loadUserinfo(String tag, String userid, String style, boolean withSess) {
        // 无登录态时走免会话的接口
        String method;
        if (withSess) {
            method = "load_userinfo";
        } else {
            method = "common_post_no_sess/load_userinfo";
        }
        String url = UrlUtil.getMysessUrl(method);
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("style", style);
        // The session branch uses GET and the no-session branch posts; the userid and style fields
        // are the same in both.
        if (withSess) {
            ConnServer.getAsyncMySess(url, 10000, cv, tag, method);
        } else {
            ConnServer.postAsyncNoSess(url, 10000, cv, tag, method);
        }
    }

    /**
     * @Title: loadUserinfoVisitors
     * @Description: 访客载入用户信息
     */
    public static void loadUserinfoVisitors(String tag, String userid, String style) {
        // Unlike loadUserinfo with withSess false, this builds its URL with getNosessPostUrl and
        // keeps the plain "load_userinfo" method name.
        String url = UrlUtil.getNosessPostUrl("load_userinfo");
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("style", style);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "load_userinfo");
    }

    /**
     * @Title: viewSchedule
     * @Description: 查看日程
     */
    public static void viewSchedule(String tag, String id) {
        // An empty org_id makes the three-argument overload leave org_id out of the form.
        viewSchedule(tag, id, "");
    }

    public static void viewSchedule(String tag, String id, String org_id) {

        // org_id is added only when StringUtil.isNotNull accepts it; delSchedule, delComment,
        // postComment, getCommentList, getMeetEditLock, saveGroup and setTableFieldVal use the
        // same optional rule.
        String url = UrlUtil.getMysessUrl("view_schedule");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "view_schedule");
    }

    /**
     * @Title: viewScheduleVisitiors
     * @Description: 访客查看日程
     */
    public static void viewScheduleVisitiors(String tag, String id) {

        // The schedule id goes to "wx_view_schedule" through the no-session post, with no org_id
        // option.
        String url = UrlUtil.getNosessPostUrl("wx_view_schedule");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "wx_view_schedule");
    }

    public static void postBatchPhone(String tag, String data) {
        // The data string is sent as given; building its contents is left to the caller.
        String url = UrlUtil.getMysessPostUrl("batch_phone");
        ContentValues cv = new ContentValues();
        cv.put("data", data);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "batch_phone");
    }

    public static void postDelNotice(String tag) {
        // Posts "del_notice" with an empty form; postDelOldNotice uses the same endpoint with an
        // ids field.
        String url = UrlUtil.getMysessPostUrl("del_notice");
        ContentValues cv = new ContentValues();
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_notice");
    }

    /**
     * Returns at once: the request is started from a new Thread, and any exception there is caught
     * and dropped, so the caller gets no result or error back.
     */
    public static void postDelOldNotice(String ids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = UrlUtil.getMysessPostUrl("del_notice");
                    ContentValues cv = new ContentValues();
                    cv.put("ids", ids);
                    // No tag or method name is given to ConnServer here, unlike postDelNotice; the
                    // inline HttpCallBack only calls super.onMySuccess.
                    ConnServer.postAsyncMySess(url, 10000, cv, new HttpCallBack() {
                        @Override
                        public void onMySuccess(String t) {
                            super.onMySuccess(t);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * @Title: getListFriendApp
     * @Description: 获取好友申请列表
     */
    public static void getListFriendApp(String tag) {

        // Sends no fields; the request carries only the tag and "list_friend_app".
        String url = UrlUtil.getMysessUrl("list_friend_app");
        ContentValues cv = new ContentValues();
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_friend_app");
    }

    /**
     * @Title: doFriend
     * @Description: 操作好友
     */
    public static void doFriend(String tag, String fri_id, String method, String data) {

        // fri_id, method and data are put as given; the same endpoint takes each friend operation,
        // which is named by method.
        String url = UrlUtil.getMysessUrl("do_friend");
        ContentValues cv = new ContentValues();
        cv.put("fri_id", fri_id);
        cv.put("method", method);
        cv.put("data", data);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "do_friend");
    }

    /**
     * @Title: doFriendApp
     * @Description: 操作好友申请
     */
    public static void doFriendApp(String tag, String userid, String method, String schpow) {

        String url = UrlUtil.getMysessUrl("do_friend_app");
        ContentValues cv = new ContentValues();
        // The userid argument is sent under the key "fri_id"; the five-argument overload below
        // adds fnick and is otherwise identical.
        cv.put("fri_id", userid);
        cv.put("method", method);
        cv.put("schpow", schpow);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "do_friend_app");
    }

    public static void doFriendApp(String tag, String userid, String method, String schpow, String fnick) {

        String url = UrlUtil.getMysessUrl("do_friend_app");
        ContentValues cv = new ContentValues();
        cv.put("fri_id", userid);
        cv.put("method", method);
        cv.put("schpow", schpow);
        cv.put("fnick", fnick);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "do_friend_app");
    }

    /**
     * @Title: friApprove
     * @Description: 好友申请
     */
    public static void friApprove(String tag, String send_name, String fri_id, String sch_pow) {

        String url = UrlUtil.getMysessUrl("friend_approve");
        ContentValues cv = new ContentValues();
        cv.put("send_name", send_name);
        cv.put("fri_id", fri_id);
        cv.put("sch_pow", sch_pow);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "friend_approve");
    }

    /**
     * Same as the four-argument form plus fnick; this endpoint's field is spelled sch_pow, while
     * do_friend_app uses schpow.
     */
    public static void friApprove(String tag, String send_name, String fri_id, String sch_pow, String fnick) {

        String url = UrlUtil.getMysessUrl("friend_approve");
        ContentValues cv = new ContentValues();
        cv.put("send_name", send_name);
        cv.put("fri_id", fri_id);
        cv.put("sch_pow", sch_pow);
        cv.put("fnick", fnick);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "friend_approve");
    }

    /**
     * @Title: doNotice
     * @Description: 处理通知
     */
    public static void doNotice(String tag, String id, String method, String alm_lst, String no_type) {

        // alm_lst is always put, even when empty, while no_type is added only when it is
        // non-empty.
        String url = UrlUtil.getMysessUrl("do_notice");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("method", method);
        cv.put("alm_lst", alm_lst);
        if (StringUtil.isNotNull(no_type)) {
            cv.put("no_type", no_type);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "do_notice");
    }

    /**
     * @Title: saveSchedule
     * @Description: 保存日程；action 为空时直接提交，否则加入同步队列
     */
    public static void saveSchedule(final Context context, String tag, SchNewBean vch, String type, String action) {
        // Passes an empty org_id, which reaches vch.setOrg_id when the save is queued and is left
        // out of the form when it is posted directly.
        saveSchedule(context, tag, vch, type, action, "");
    }

    /**
     * Three outcomes depend on action. Null or empty sends the form now. "syncNewSchToServer" or
     * "saveSchAndServer", in any case, hands the bean to the upload queue. Any other non-empty
     * value returns with nothing sent. A null context or bean returns before any of this.
     */
    public static void saveSchedule(final Context context, String tag, SchNewBean vch, String type, String action, String org_id) {
        if (context == null || vch == null) {
            return;
        }
        try {
            // The DAO is created on each call but is used only for the local delete below.
            CalendarDao calendarDao = new CalendarDao();
            if (StringUtil.isNotNull(action)) {
                if (action.equalsIgnoreCase("syncNewSchToServer")) {
                    // Applies only to the sync action: a record with sync_flag 2 whose mongo id is
                    // "new" is removed from the local table and nothing is queued; a null mongo id
                    // here throws into the catch below.
                    if (vch.getSync_flag() == 2 && vch.getMongo_id().equalsIgnoreCase("new")) {//删除的数据就不传了
                        calendarDao.delSchById(vch.getId());
                        return;
                    }
                }
                // For both queue actions the bean is wrapped in a queue item that also stores the
                // method "save_schedule" and SchNewBean's canonical class name.
                if (action.equalsIgnoreCase("syncNewSchToServer") || "saveSchAndServer".equalsIgnoreCase(action)) {
                    SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
                    syncDataFromLocalToServerByQueunBean.setMethod("save_schedule");
                    // org_id is written into the caller's own bean before queuing, so the object
                    // passed in is changed by this call.
                    vch.setOrg_id(org_id);
                    syncDataFromLocalToServerByQueunBean.setBean(vch);
                    syncDataFromLocalToServerByQueunBean.setClassName(SchNewBean.class.getCanonicalName());
                    SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataFromLocalToServerByQueunBean);//将上传任务加入队列
                }
                // Reached for every non-empty action, so the direct post below runs only when
                // action is null or empty.
                return;
            }
            // Direct path: the form comes from getSaveScheduleRequestParams and is posted under
            // the caller's tag.
            String url = UrlUtil.getMysessPostUrl("save_schedule");
            ContentValues cv = getSaveScheduleRequestParams(vch, type, org_id);
            ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_schedule");
        } catch (Exception e) {
            // Any exception in this method, including one thrown while building the form, is
            // reported through BuglyManager and not rethrown.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Maps a SchNewBean onto the save_schedule form; a null bean gives an empty ContentValues.
     * Most fields are copied straight across, while cli_id, alarm and target are derived below.
     */
    private static ContentValues getSaveScheduleRequestParams(SchNewBean vch, String type, String org_id) {
        ContentValues cv = new ContentValues();
        if (vch == null) {
            return cv;
        }
        cv.put("id", vch.getMongo_id());
        cv.put("title", vch.getTitle());
        cv.put("flaglst", vch.getFlaglst());
        cv.put("star", vch.getStar());
        cv.put("ispriv", vch.getIspriv());
        cv.put("ismeet", vch.getIsmeet());
        cv.put("isday", vch.getIsday());
        cv.put("st", vch.getSt());
        cv.put("et", vch.getEt());
        cv.put("refun", vch.getRefun());
        cv.put("repeat", vch.getRepeat());
        cv.put("redesc", vch.getRedesc());
        cv.put("addr", vch.getAddr());
        cv.put("desc", vch.getDesc());
        cv.put("userlst", vch.getUserlst());
        cv.put("tzid", vch.getTzid());
        cv.put("rrule", vch.getRrule());
        // sch_type, is_cd, grpid, c and m are turned into text with String.valueOf, so a grpid of
        // 0 is sent as "0".
        cv.put("sch_type", String.valueOf(vch.getSch_type()));
        cv.put("todo_id", vch.getTodo_mong_id());
        cv.put("is_cd", String.valueOf(vch.getIs_cd()));
        // cli_id is "0" when the local id is null, empty or "new" in any case, and otherwise the
        // local id itself; an id of "42" gives cli_id "42".
        if (StringUtil.isNull(vch.getId()) || vch.getId().equalsIgnoreCase("new")) {
            cv.put("cli_id", "0");
        } else {
            cv.put("cli_id", vch.getId());
        }
        cv.put("grpid", String.valueOf(vch.getGrpid()));
        cv.put("hx_grpid", vch.getHx_grpid());
        // A fixed vx_ver value goes with each direct save; chgSchUsers sends the same value.
        cv.put("vx_ver", "20160421");
        cv.put("sysid", vch.getEvent_id());
        // ref and ext are added only when non-empty; ext carries the type argument.
        if (StringUtil.isNotNull(vch.getRef())) {
            cv.put("ref", vch.getRef());
        }
        if (StringUtil.isNotNull(type)) {
            cv.put("ext", type);
        }
        cv.put("alm_lst", vch.getAlm_lst());

        //alarm 取提醒列表中的第一个，没有提醒时为 -1
        if (StringUtil.isNotNull(vch.getAlm_lst())) {
            // contains is a substring test, so an alm_lst whose text holds "-1" anywhere sends
            // alarm "-1". Otherwise the first element from StringUtil.strToList is used: if it
            // returns ["15", "30"], alarm is "15". An empty list, like a null or empty alm_lst,
            // gives "-1".
            if (vch.getAlm_lst().contains("-1")) {
                cv.put("alarm", "-1");
            } else {
                List<String> almLsts = StringUtil.strToList(vch.getAlm_lst());
                if (almLsts.size() > 0) {
                    cv.put("alarm", almLsts.get(0));
                } else {
                    cv.put("alarm", "-1");
                }
            }
        } else {
            cv.put("alarm", "-1");
        }
        cv.put("ct_json", vch.getCt_json());
        // target is sent only when the bean's owner and the logged-in user both pass
        // checkUserIdValid and differ, so owner 7 with login user 5 gives target "7", and a user's
        // own schedule has no target. The login id goes through Integer.parseInt, and if parsing
        // fails the exception reaches saveSchedule's catch.
        LoginManager lm = LoginManager.INSTANCE;
        if (lm.checkUserIdValid(vch.getUserid())
                && lm.checkUserIdValid(MyPreference.getInstance().getLoginUserId())
                && vch.getUserid() != Integer.parseInt(MyPreference.getInstance().getLoginUserId())) {
            cv.put("target", "" + vch.getUserid());
        }
        cv.put("c", String.valueOf(vch.getC()));
        cv.put("m", String.valueOf(vch.getM()));
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        // user_org_map is put whether or not org_id was added.
        cv.put("user_org_map", vch.getUser_org_map());
        return cv;
    }

    /**
     * @Title: chgSchUsers
     * @Description: 变更日程参与人
     */
    public static void chgSchUsers(String tag, String id, String add_lst, String del_lst, String user_org_map) {
        // add_lst and del_lst are both sent in one request, together with user_org_map and the
        // same fixed vx_ver as a direct schedule save.
        String url = UrlUtil.getMysessUrl("chg_sch_users");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("vx_ver", "20160421");
        cv.put("add_lst", add_lst);
        cv.put("del_lst", del_lst);
        cv.put("user_org_map", user_org_map);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "chg_sch_users");
    }

    /**
     * @Title: list_userids_schedule
     * @Description: 同步发来的指定群成员日程
     */
    public static void list_userids_schedule(String tag, String ids, String fd, String ed, String tzid, long flag) {
        // Uses getMysessGetUrl and the getAsyncMySess overload that also takes the long flag,
        // which is passed on unchanged.
        String url = UrlUtil.getMysessGetUrl("list_userids_schedule");
        ContentValues cv = new ContentValues();
        cv.put("ids", ids);
        cv.put("fd", fd);
        cv.put("ed", ed);
        cv.put("tzid", tzid);
        ConnServer.getAsyncMySess(url, 10000, cv, flag, tag, "list_userids_schedule");
    }

    public static void list_odd_jobs(String tag, String ids, long flag) {
        String url = UrlUtil.getMysessGetUrl("list_odd_jobs");
        ContentValues cv = new ContentValues();
        // The ids argument is sent under the key "userid".
        cv.put("userid", ids);
        ConnServer.getAsyncMySess(url, 10000, cv, flag, tag, "list_odd_jobs");
    }

    public static void get_users_sch_last_ms(String tag, String ids, long flag) {
        // Posts the ids with the flag passed through, like list_userids_schedule but over the post
        // path.
        String url = UrlUtil.getMysessPostUrl("get_users_sch_last_ms");
        ContentValues cv = new ContentValues();
        cv.put("ids", ids);
        ConnServer.postAsyncMySess(url, 10000, cv, flag, tag, "get_users_sch_last_ms");
    }

    /**
     * @Title: delSchedule
     * @Description: 删除日程
     */
    public static void delSchedule(String tag, String id, String method) {
        // An empty org_id leaves org_id out of the form.
        delSchedule(tag, id, method, "");
    }

    public static void delSchedule(String tag, String id, String method, String org_id) {

        String url = UrlUtil.getMysessUrl("del_schedule");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("method", method);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_schedule");
    }

    public static void delDoc(String tag, String id, String fromOfDel) {

        String url = UrlUtil.getMysessUrl("del_doc");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        // fromOfDel is sent under the key "from".
        cv.put("from", fromOfDel);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_doc");
    }

    /**
     * @Title: listDoc
     * @Description: 文档列表
     */
    public static void listDoc(String tag, String s, String e, String q, String type, String uptype, String roomid) {

        String url = UrlUtil.getMysessUrl("list_doc");
        ContentValues cv = new ContentValues();
        cv.put("s", s);
        cv.put("e", e);
        // q, type and uptype must be non-null, since equalsIgnoreCase is called on each; an empty
        // one is skipped. Filters go out as "name:value" text in numbered flt_ keys, so type "pdf"
        // gives flt_1 "type:pdf".
        if (!q.equalsIgnoreCase("")) {
            cv.put("q", q);
        }
        if (!type.equalsIgnoreCase("")) {
            cv.put("flt_1", String.format("type:%s", type));
        }
        // flt_2 and flt_3 are added together only when uptype is non-empty; roomid is then
        // formatted as given, so an empty roomid gives "roomid:" and a null one gives
        // "roomid:null".
        if (!uptype.equalsIgnoreCase("")) {
            cv.put("flt_2", String.format("uptype:%s", uptype));
            cv.put("flt_3", String.format("roomid:%s", roomid));
        }
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_doc");
    }

    /**
     * @Title: listSchedule
     * @Description: 载入日程
     */
    public static void listSchedule(String tag, String userid, String year, String title, String fd, String ed) {

        String url = UrlUtil.getMysessUrl("list_schedule");
        ContentValues cv = new ContentValues();
        // userid, year, title, fd and ed must all be non-null, and an empty one is left out. Keys
        // differ from the parameter names: year goes as "day", fd as "s", ed as "e" and title as
        // "q".
        if (!userid.equalsIgnoreCase("")) {
            cv.put("userid", userid);
        }
        if (!year.equalsIgnoreCase("")) {
            cv.put("day", year);
        }
        if (!fd.equalsIgnoreCase("")) {
            cv.put("s", fd);
        }
        if (!ed.equalsIgnoreCase("")) {
            cv.put("e", ed);
        }
        if (!title.equalsIgnoreCase("")) {
            cv.put("q", title);
        }

        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_schedule");
    }

    /**
     * @Title: listScheduleVisitors
     * @Description: 访客载入日程
     */
    public static void listScheduleVisitors(String tag, String userid, String fd, String ed, String tzid, long seqnum) {

        // seqnum is sent twice, as a form field holding its decimal text and as the long argument
        // to postAsyncNoSess.
        String url = UrlUtil.getNosessPostUrl("list_schedule");
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("fd", fd);
        cv.put("ed", ed);
        cv.put("vx_ver", "20151107");
        cv.put("tzid", tzid);
        cv.put("seqnum", String.valueOf(seqnum));
        ConnServer.postAsyncNoSess(url, 10000, cv, seqnum, tag, "list_schedule");
    }

    /**
     * @Title: loadMonthSchedule2
     * @Description: 根据月份  载入日程
     */
    public static void loadMonthSchedule2(String tag, String userid, String year, String month) {

        // Sends userid, year and month with its own fixed vx_ver; the overload below shares the
        // endpoint and method name but sends fd, ed and tzid instead.
        String url = UrlUtil.getMysessUrl("load_month_schedule");
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("year", year);
        cv.put("month", month);
        cv.put("vx_ver", "20151008");
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "load_month_schedule");
    }

    /**
     * @Title: loadMonthSchedule2
     * @Description: 根据时间开始到结束环境中 载入日程
     */
    public static void loadMonthSchedule2(String tag, String userid, String fd, String ed, String tzid, long seqnum) {

        // seqnum is not in the form here; it reaches ConnServer only as the long argument.
        String url = UrlUtil.getMysessUrl("load_month_schedule");
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("fd", fd);
        cv.put("ed", ed);
        cv.put("vx_ver", "20151107");
        cv.put("tzid", tzid);
        ConnServer.getAsyncMySess(url, 10000, cv, seqnum, tag, "load_month_schedule");
    }

    /**
     * @Title: saveGroup
     * @Description: 保存群组
     */
    public static void saveGroup(String tag, String id, String hx_grpid, String name, String desc, String userids,
                                 String schid, String yueinfo) {
        // An empty org_id leaves org_id out of the saved group's form.
        saveGroup(tag, id, hx_grpid, name, desc, userids, schid, yueinfo, "");
    }

    public static void saveGroup(String tag, String id, String hx_grpid, String name, String desc, String userids,
                                 String schid, String yueinfo, String org_id) {

        String url = UrlUtil.getMysessUrl("save_group");
        ContentValues cv = new ContentValues();
        cv.put("vx_ver", "20160307");
        cv.put("id", id);
        cv.put("hx_grpid", hx_grpid);
        cv.put("name", name);
        cv.put("desc", desc);
        // max is fixed at "500" on every save and cannot be set by the caller.
        cv.put("max", "500");
        cv.put("userids", userids);
        cv.put("schid", schid);
        cv.put("yueinfo", yueinfo);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_group");
    }

    /**
     * @Title: groupChgUsers
     * @Description: 群组变更用户
     */
    public static void groupChgUsers(String tag, String grpid, String method, String userids) {

        // The five-argument overload below is the same request plus old_owner.
        String url = UrlUtil.getMysessUrl("group_chg_users");
        ContentValues cv = new ContentValues();
        cv.put("grpid", grpid);
        cv.put("method", method);
        cv.put("userids", userids);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "group_chg_users");
    }

    public static void groupChgUsers(String tag, String grpid, String method, String userids, String old_owner) {

        String url = UrlUtil.getMysessUrl("group_chg_users");
        ContentValues cv = new ContentValues();
        cv.put("grpid", grpid);
        cv.put("method", method);
        cv.put("userids", userids);
        cv.put("old_owner", old_owner);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "group_chg_users");
    }

    /**
     * @Title: todayAlarm
     * @Description: 今天的提醒
     */
    public static void todayAlarm(String tag) {

        String url = UrlUtil.getMysessUrl("today_alarm");
        ContentValues cv = new ContentValues();
        // Only a fixed vx_ver is sent; no date or range is given.
        cv.put("vx_ver", "20151026");
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "today_alarm");
    }

    /**
     * @Title: dismissGroup
     * @Description: 解散群聊
     */
    public static void dismissGroup(String tag, String id) {

        String url = UrlUtil.getMysessUrl("dismiss_group");
        ContentValues cv = new ContentValues();
        // The id argument is sent under the key "grpid".
        cv.put("grpid", id);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "dismiss_group");
    }


    /**
     * @Title: sendAdvise
     * @Description: 意见反馈
     */
    public static void sendAdvise(String tag, String cont, String img, String fname) {

        String url = UrlUtil.getMysessUrl("send_advise");
        ContentValues cv = new ContentValues();
        // cont is always sent. img is added only when non-empty, and fname is added under the same
        // test on img, so fname goes out only together with an image.
        cv.put("cont", cont);
        if (StringUtil.isNotNull(img)) {
            cv.put("img", img);
        }
        if (StringUtil.isNotNull(img)) {
            cv.put("fname", fname);
        }

        ConnServer.postAsyncMySess(url, 10000, cv, tag, "send_advise");
    }

    /**
     * @Title: sendHXImg
     * @Description: 上报环信生成的远程图片地址
     */
    public static void sendHXImg(String tag, String msgid, String filename, String remoteurl) {

        String url = UrlUtil.getMysessUrl("send_hx_img_url");
        ContentValues cv = new ContentValues();
        // msgid, filename and remoteurl are all put as given.
        cv.put("msgid", msgid);
        cv.put("filename", filename);
        cv.put("remoteurl", remoteurl);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "send_hx_img_url");
    }

    /**
     * @Title: listNotice
     * @Description: 通知列表
     */
    public static void listNotice(String tag, String fd, String ed, String type) {

        String url = UrlUtil.getMysessUrl("list_notice");
        ContentValues cv = new ContentValues();
        // fd and ed are sent as "s" and "e"; type is optional and vx_ver is fixed.
        cv.put("s", fd);
        cv.put("e", ed);
        cv.put("vx_ver", "20170323");
        if (StringUtil.isNotNull(type)) {
            cv.put("type", type);
        }
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_notice");
    }

    /**
     * @Title: listTask
     * @Description: 获取任务列表
     */
    public static void listTask(String tag, String fd, String ed, String title, String type,
                                String charttype, String to) {

        String url = UrlUtil.getMysessUrl("list_task");
        ContentValues cv = new ContentValues();
        // title, charttype and to must be non-null, since equalsIgnoreCase is called on them; type
        // is always sent. charttype becomes "chattype:<value>" in flt_1 and to becomes
        // "to:<value>" in flt_2, so to "g1" gives "to:g1".
        cv.put("s", fd);
        cv.put("e", ed);
        if (!title.equalsIgnoreCase("")) {
            cv.put("q", title);
        }
        cv.put("type", type);
        if (!charttype.equalsIgnoreCase("")) {
            cv.put("flt_1", String.format("chattype:%s", charttype));
        }
        if (!to.equalsIgnoreCase("")) {
            cv.put("flt_2", String.format("to:%s", to));
        }
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_task");
    }

    /**
     * @Title: saveTask
     * @Description: 保存任务
     */
    public static void saveTask(String tag, String id, String chattype, String to, String title, String desc,
                                String stm, String etm) {

        String url = UrlUtil.getMysessUrl("save_task");
        ContentValues cv = new ContentValues();
        // All seven fields are put unconditionally; stm and etm go as the caller formatted them.
        cv.put("id", id);
        cv.put("chattype", chattype);
        cv.put("to", to);
        cv.put("title", title);
        cv.put("desc", desc);
        cv.put("stm", stm);
        cv.put("etm", etm);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_task");
    }

    /**
     * @Title: viewTask
     * @Description: 查看任务详情
     */
    public static void viewTask(String tag, String taskid) {

        String url = UrlUtil.getMysessUrl("view_task");
        ContentValues cv = new ContentValues();
        cv.put("id", taskid);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "view_task");
    }

    /**
     * @Title: markTask
     * @Description: 标记任务为完成或未完成
     */
    public static void markTask(String tag, String taskid, String method) {

        String url = UrlUtil.getMysessUrl("mark_task");
        ContentValues cv = new ContentValues();
        cv.put("id", taskid);
        // method is sent as given beside the task id.
        cv.put("method", method);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "mark_task");
    }

    /**
     * @Title: saveTodoNew
     * @Description: 编辑或者保存待办事项
     */
    public static void saveTodoNew(String tag, String taskid, String title, String type) {
        // Shares the "save_todo" endpoint and method name with saveTodo but sends id, title and
        // type instead of desc, etm and star.
        String url = UrlUtil.getMysessUrl("save_todo");
        ContentValues cv = new ContentValues();
        cv.put("id", taskid);
        cv.put("title", title);
        cv.put("type", type);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_todo");
    }

    /**
     * @Title: delTask
     * @Description: 删除任务
     */
    public static void delTask(String tag, String taskid) {

        String url = UrlUtil.getMysessUrl("del_task");
        ContentValues cv = new ContentValues();
        cv.put("id", taskid);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_task");

    }

    /**
     * @Title: saveTxtFavorite
     * @Description: 保存文本收藏
     */
    public static void saveTxtFavorite(String tag, String chattype, String from, String to, String msg, String msgid) {

        // The three saveXxxFavorite methods post to one endpoint and differ by the fixed type,
        // "TXT", "IMAGE" or "FILE", and the payload keys that go with it: msg, img or the file
        // fields.
        String url = UrlUtil.getMysessUrl("save_favorite");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("chattype", chattype);
        cv.put("type", "TXT");
        cv.put("from", from);
        cv.put("to", to);
        cv.put("msg", msg);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_favorite");
    }

    /**
     * @Title: saveImageFavorite
     * @Description: 保存图片收藏
     */
    public static void saveImageFavorite(String tag, String chattype, String from, String to, String img, String msgid) {

        String url = UrlUtil.getMysessUrl("save_favorite");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("chattype", chattype);
        cv.put("type", "IMAGE");
        cv.put("from", from);
        cv.put("to", to);
        cv.put("img", img);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_favorite");
    }

    /**
     * @Title: saveFileFavorite
     * @Description: 保存文件收藏
     */
    public static void saveFileFavorite(String tag, String chattype, String from, String to, String fname, String ori, String pdf, String pngs, String doc_type, String msgid) {

        String url = UrlUtil.getMysessUrl("save_favorite");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("chattype", chattype);
        cv.put("type", "FILE");
        cv.put("from", from);
        cv.put("to", to);
        // fname, ori, pdf, pngs and doc_type are sent as given; nothing is checked or derived.
        cv.put("fname", fname);
        cv.put("ori", ori);
        cv.put("pdf", pdf);
        cv.put("pngs", pngs);
        cv.put("doc_type", doc_type);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_favorite");
    }

    /**
     * @Title: listFavorite
     * @Description: 收藏列表
     */
    public static void listFavorite(String tag, String s, String e, String query, String type) {

        String url = UrlUtil.getMysessUrl("list_favorite");
        ContentValues cv = new ContentValues();
        cv.put("s", s);
        cv.put("e", e);
        // query and type must be non-null, and each is omitted when empty; s and e always go.
        if (!query.equalsIgnoreCase("")) {
            cv.put("q", query);
        }
        if (!type.equalsIgnoreCase("")) {
            cv.put("type", type);
        }

        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_favorite");
    }

    /**
     * @Title: delFavorite
     * @Description: 收藏列表删除
     */
    public static void delFavorite(String tag, String id) {

        String url = UrlUtil.getMysessUrl("del_favorite");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_favorite");
    }

    /**
     * @Title: listGrpTop
     * @Description: 群置顶列表
     */
    public static void listGrpTop(String tag, String s, String e, String grpid) {

        String url = UrlUtil.getMysessUrl("list_grp_top");
        ContentValues cv = new ContentValues();
        cv.put("s", s);
        cv.put("e", e);
        // s, e and grpid are all put even when empty.
        cv.put("grpid", grpid);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_grp_top");
    }

    /**
     * @Title: delGrpTop
     * @Description: 删除群置顶
     */
    public static void delGrpTop(String tag, String id) {

        String url = UrlUtil.getMysessUrl("del_grp_top");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_grp_top");
    }

    /**
     * @Title: saveTxtTop
     * @Description: 保存文本群置顶
     */
    public static void saveTxtTop(String tag, String from, String to, String msg, String msgid) {

        // The group-top save methods mirror the favorite ones on "save_grp_top" but send no
        // chattype field.
        String url = UrlUtil.getMysessUrl("save_grp_top");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("type", "TXT");
        cv.put("from", from);
        cv.put("to", to);
        cv.put("msg", msg);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_grp_top");
    }

    /**
     * @Title: saveImageTop
     * @Description: 保存图片群置顶
     */
    public static void saveImageTop(String tag, String from, String to, String img, String msgid) {

        String url = UrlUtil.getMysessUrl("save_grp_top");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("type", "IMAGE");
        cv.put("from", from);
        cv.put("to", to);
        cv.put("img", img);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_grp_top");
    }

    /**
     * @Title: saveFileTop
     * @Description: 保存文件群置顶
     */
    public static void saveFileTop(String tag, String from, String to, String fname, String ori, String pdf, String pngs, String doc_type, String msgid) {

        String url = UrlUtil.getMysessUrl("save_grp_top");
        ContentValues cv = new ContentValues();
        cv.put("msgid", msgid);
        cv.put("type", "FILE");
        cv.put("from", from);
        cv.put("to", to);
        cv.put("fname", fname);
        cv.put("ori", ori);
        cv.put("pdf", pdf);
        cv.put("pngs", pngs);
        cv.put("doc_type", doc_type);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_grp_top");
    }

    public static void list_xw_tips(String tag, String s, String e, long flag) {
        // Goes without a session: s and e with app_mob fixed at "a", and the long flag passed
        // straight to ConnServer.
        String url = UrlUtil.getNosessPostUrl("list_xw_tips");
        ContentValues cv = new ContentValues();
        cv.put("s", s);
        cv.put("e", e);
        cv.put("app_mob", "a");
        ConnServer.postAsyncNoSess(url, 10000, cv, flag, tag, "list_xw_tips");
    }

    public static void getListMyMeet(String tag, String style) {
        String url = UrlUtil.getMysessUrl("list_my_meet");
        ContentValues cv = new ContentValues();
        cv.put("style", style);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_my_meet");

    }

    public static void getMeetLogList(String tag, String id, String style) {
        String url = UrlUtil.getMysessUrl("list_meet_log");
        ContentValues cv = new ContentValues();
        // id and style both go out through getAsyncMySess.
        cv.put("id", id);
        cv.put("style", style);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_meet_log");

    }

    public static void delComment(String tag, String sch_id) {
        delComment(tag, sch_id, "");
    }

    public static void delComment(String tag, String sch_id, String org_id) {
        String url = UrlUtil.getMysessPostUrl("del_comment");
        ContentValues cv = new ContentValues();
        // The sch_id argument is sent under the key "id".
        cv.put("id", sch_id);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_comment");

    }

    public static void postComment(String tag, String sch_id, String ispriv, String text, String at_users, String imgs_url) {
        postComment(tag, sch_id, ispriv, text, at_users, imgs_url, "");
    }

    public static void postComment(String tag, String sch_id, String ispriv, String text, String at_users, String imgs_url, String org_id) {
        String url = UrlUtil.getMysessPostUrl("save_comment");
        ContentValues cv = new ContentValues();
        // All five comment fields are put even when empty; org_id is added only when non-empty.
        cv.put("sch_id", sch_id);
        cv.put("ispriv", ispriv);
        cv.put("text", text);
        cv.put("at_users", at_users);
        cv.put("imgs_url", imgs_url);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_comment");

    }

    public static void getCommentList(String tag, String sch_id) {
        getCommentList(tag, sch_id, "");
    }

    public static void getCommentList(String tag, String sch_id, String org_id) {
        // Uses getMysessGetUrl and sends sch_id under "id".
        String url = UrlUtil.getMysessGetUrl("list_sch_comment");
        ContentValues cv = new ContentValues();
        cv.put("id", sch_id);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "list_sch_comment");

    }

    public static void getMeetEditLock(String tag, String mon_id, String refid) {
        getMeetEditLock(tag, mon_id, refid, "");
    }

    public static void getMeetEditLock(String tag, String mon_id, String refid, String org_id) {
        // This request and delMeetEditLock both send mon_id and ref_id, with refid under "ref_id";
        // only this one accepts org_id.
        String url = UrlUtil.getMysessPostUrl("get_meet_edit_lock");
        ContentValues cv = new ContentValues();
        cv.put("mon_id", mon_id);
        cv.put("ref_id", refid);
        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "get_meet_edit_lock");

    }

    public static void delMeetEditLock(String tag, String mon_id, String refid) {
        String url = UrlUtil.getMysessPostUrl("del_meet_edit_lock");
        ContentValues cv = new ContentValues();
        cv.put("mon_id", mon_id);
        cv.put("ref_id", refid);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_meet_edit_lock");

    }

    public static void saveMeetByJoiner(String tag, SchNewBean bean) {

        // bean must be non-null. The form is narrower than getSaveScheduleRequestParams: the mongo
        // id goes as mon_id and ref as ref_id, with no cli_id, alarm, userlst or target.
        String url = UrlUtil.getMysessPostUrl("save_meet_by_joiner");
        ContentValues cv = new ContentValues();
        cv.put("mon_id", bean.getMongo_id());
        cv.put("ref_id", bean.getRef());
        cv.put("title", bean.getTitle());
        cv.put("ispriv", bean.getIspriv());
        cv.put("isday", bean.getIsday());
        cv.put("st", bean.getSt());
        cv.put("et", bean.getEt());
        cv.put("addr", bean.getAddr());
        cv.put("desc", bean.getDesc());
        cv.put("star", bean.getStar());
        cv.put("flaglst", bean.getFlaglst());
        cv.put("sch_type", String.valueOf(bean.getSch_type()));
        cv.put("todo_id", bean.getTodo_mong_id());

        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_meet_by_joiner");

    }

    public static void getWXPayPreOrder(String tag, String total_fee) {
        // Passes nulls, which the five-argument overload treats as absent fields.
        getWXPayPreOrder(tag, total_fee, null, null, null);
    }

    public static void getWXPayPreOrder(String tag, String total_fee, String vip_edit, String vip_time, String vip_num) {
        String url = UrlUtil.getMysessPostUrl("wechat_pay_pre_order");
        ContentValues cv = new ContentValues();
        cv.put("total_fee", total_fee);
        // vip_edit, vip_time and vip_num are each added only when non-empty; total_fee always
        // goes.
        if (StringUtil.isNotNull(vip_edit)) {
            cv.put("vip_edit", vip_edit);
        }
        if (StringUtil.isNotNull(vip_time)) {
            cv.put("vip_time", vip_time);
        }
        if (StringUtil.isNotNull(vip_num)) {
            cv.put("vip_num", vip_num);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "wechat_pay_pre_order");

    }

    public static void getwechat_pay_is_ok(String tag, String out_trade_no) {
        String url = UrlUtil.getMysessPostUrl("wechat_pay_is_ok");
        ContentValues cv = new ContentValues();
        cv.put("out_trade_no", out_trade_no);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "wechat_pay_is_ok");

    }

    public static void wechat_auth(String tag, String code) {
        // Goes without a session; code is posted as given.
        String url = UrlUtil.getNosessPostUrl("wechat_auth");
        ContentValues cv = new ContentValues();
        cv.put("code", code);
        ConnServer.postAsyncNoSess(url, 10000, cv, tag, "wechat_auth");

    }

    public static void notice_3rd_login(String tag, String ch_code) {
        String url = UrlUtil.getMysessPostUrl("notice_3rd_login");
        ContentValues cv = new ContentValues();
        cv.put("ch_code", ch_code);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "notice_3rd_login");

    }

    public static void saveSchDefaultStar(Context mContext, Map<String, String> data) {
        // Returns with nothing sent when NetWorkUtil reports no network; otherwise the request is
        // made from a new Thread, and exceptions there are dropped.
        if (!NetWorkUtil.netState(mContext)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = UrlUtil.getMysessUrl("set_table_field_val");
                    ContentValues cv = new ContentValues();
                    // Targets the logged-in user's id in the user_extra table, with the map
                    // serialized by fastjson, so a map {star=1} is sent as {"star":"1"}.
                    cv.put("id", MyPreference.getInstance().getLoginUserId());
                    cv.put("tbl", "user_extra");
                    cv.put("data", JSON.toJSONString(data));

                    ConnServer.postAsyncMySess(url, 10000, cv, new HttpCallBack() {
                        @Override
                        public void onMySuccess(String t) {
                            super.onMySuccess(t);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * set_ps_setting
     *
     * @param tag
     * @param ps_name  推送设置key
     * @param ps_value 推送设置value
     */
    public static void set_ps_setting(String tag, String ps_name, String ps_value) {
        String url = UrlUtil.getMysessPostUrl("set_ps_setting");
        ContentValues cv = new ContentValues();
        // ps_name and ps_value are sent as given.
        cv.put("ps_name", ps_name);
        cv.put("ps_value", ps_value);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "set_ps_setting");
    }

    public static void invite(String tag, String phone_list) {
        String url = UrlUtil.getMysessUrl("invite");
        ContentValues cv = new ContentValues();
        // phone_list is sent as one string, built by the caller.
        cv.put("phone_list", phone_list);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "invite");
    }

    public static void bind_wechat(String tag, String uid, String nick, String headurl) {
        String url = UrlUtil.getMysessPostUrl("bind_wechat");
        ContentValues cv = new ContentValues();
        // uid, nick and headurl are put as given.
        cv.put("uid", uid);
        cv.put("nick", nick);
        cv.put("headurl", headurl);

        ConnServer.postAsyncMySess(url, 10000, cv, tag, "bind_wechat");

    }

    public static void saveTeam(String tag, String id, String name, String users) {
        String url = UrlUtil.getMysessPostUrl("save_team");
        ContentValues cv = new ContentValues();
        // id, name and users are sent as given; deleteTeam below posts only the id to del_team.
        cv.put("id", id);
        cv.put("name", name);
        cv.put("users", users);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "save_team");
    }

    public static void deleteTeam(String tag, String id) {
        String url = UrlUtil.getMysessPostUrl("del_team");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "del_team");
    }

    /**
     * Date-range form of the share request, sending style, fd, ed and pow; the overload below
     * sends a sch_json list instead of fd and ed.
     */
    public static void getWXShareCode(String tag, String style, String fd, String ed, String pow) {
        String url = UrlUtil.getMysessPostUrl("wx_share_code");
        ContentValues cv = new ContentValues();
        cv.put("style", style);
        cv.put("fd", fd);
        cv.put("ed", ed);
        cv.put("pow", pow);

        ConnServer.postAsyncMySess(url, 10000, cv, tag, "wx_share_code");

    }

    /**
     * Builds one JSON object per schedule in sendings and posts them together. The DAO reads run
     * on the calling thread. A schedule that calendarDao.getSchOne cannot find is skipped without
     * notice.
     */
    public static void getWXShareCode(String tag, String style, String pow, List<SchNewBean> sendings,
                                      CalendarDao calendarDao, AttDao attDao) {
        List<JSONObject> beans = new ArrayList<>();
        for (SchNewBean bean : sendings) {
            SchNewBean schNewBean = calendarDao.getSchOne(bean.getId());
            if (schNewBean != null) {
                JSONObject itemJSON = new JSONObject();
                // sch_id and most fields come from the stored record, while title, st, et and ymd
                // come from the passed bean, so for those four the caller's values win.
                itemJSON.put("sch_id", schNewBean.getMongo_id());
                itemJSON.put("title", bean.getTitle());
                itemJSON.put("st", bean.getSt());
                itemJSON.put("et", bean.getEt());
                itemJSON.put("ymd", bean.getActualYMD());
                itemJSON.put("addr", schNewBean.getAddr());
                itemJSON.put("desc", schNewBean.getDesc());
                itemJSON.put("ispriv", schNewBean.getIspriv());
                itemJSON.put("isspan", schNewBean.getIsspan());
                itemJSON.put("ismeet", schNewBean.getIsmeet());
                itemJSON.put("star", schNewBean.getStar());
                itemJSON.put("isday", schNewBean.getIsday());
                itemJSON.put("redesc", schNewBean.getRedesc());
                itemJSON.put("alm_lst", schNewBean.getAlm_lst());
                // bean.getId() goes through Integer.parseInt, so each id must be numeric text; a
                // non-numeric id throws out of this method, which has no catch.
                List<AttBean> imgList =
                        attDao.getAttImgaeList(Integer.parseInt(bean.getId()), "schedule");
                List<String> img_url_list = new ArrayList<>();
                // Attachments without an http path are dropped and the rest are joined with
                // StringUtil.join and a comma, so paths "a", "", "b" give imglst "a,b".
                for (AttBean bean2 : imgList) {
                    if (StringUtil.isNotNull(bean2.getHttp_path())) {
                        img_url_list.add(bean2.getHttp_path());
                    }
                }
                itemJSON.put("imglst", StringUtil.join(img_url_list, ","));

                beans.add(itemJSON);
            }
        }
        String url = UrlUtil.getMysessPostUrl("wx_share_code");
        ContentValues cv = new ContentValues();
        cv.put("style", style);
        cv.put("pow", pow);
        // The list is serialized by fastjson into a JSON array; with no records found it is "[]"
        // and the request is still sent.
        cv.put("sch_json", JSON.toJSONString(beans));

        ConnServer.postAsyncMySess(url, 10000, cv, tag, "wx_share_code");

    }


    /**
     * set_table_field_val
     *
     * @param tag
     * @param param 记录id
     * @param table 表名
     * @param data  提交的数据
     */
    public static void setTableFieldVal(String tag, String param, String table, Map<String, String> data) {
        // An empty org_id leaves org_id out of the form.
        setTableFieldVal(tag, param, table, data, "");
    }

    public static void setTableFieldVal(String tag, String param, String table, Map<String, String> data, String org_id) {
        String url = UrlUtil.getMysessUrl("set_table_field_val");
        ContentValues cv = new ContentValues();
        // param is sent as "id" and table as "tbl"; data is serialized with JSON.toJSONString.
        cv.put("id", param);
        cv.put("tbl", table);
        cv.put("data", JSON.toJSONString(data));

        if (StringUtil.isNotNull(org_id)) {
            cv.put("org_id", org_id);
        }
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "set_table_field_val");
    }

    public static void remove_user(String tag, long userid) {
        // Sends an empty form; userid reaches ConnServer only as the long argument, not as a
        // field.
        String url = UrlUtil.getMysessPostUrl("remove_user");
        ContentValues cv = new ContentValues();
        ConnServer.postAsyncMySess(url, 10000, cv, userid, tag, "remove_user");
    }

    public static void list_dt_count(String tag, String last_ms, long flag) {
        String url = UrlUtil.getMysessGetUrl("list_dt_count");
        ContentValues cv = new ContentValues();
        // last_ms is sent as given, and flag is passed on to getAsyncMySess.
        cv.put("last_ms", last_ms);
        ConnServer.getAsyncMySess(url, 10000, cv, flag, tag, "list_dt_count");
    }

    public static void load_org_tree(String tag, String root_org_id, String style, long flag) {
        String url = UrlUtil.getMysessGetUrl("load_org_tree");
        ContentValues cv = new ContentValues();
        // root_org_id and style are sent, and flag is passed on unchanged.
        cv.put("root_org_id", root_org_id);
        cv.put("style", style);
        ConnServer.getAsyncMySess(url, 10000, cv, flag, tag, "load_org_tree");
    }

    public static void esLogPv(String page_name) {
        // Sends a page-view entry with page_name only, and pb_ms, pe_ms and page_log as empty
        // strings; the inline callback only calls super, and any exception is printed, not
        // rethrown.
        try {
            String url = UrlUtil.getMysessUrl("es_log_pv");
            ContentValues cv = new ContentValues();
            cv.put("page_name", page_name);
            cv.put("pb_ms", "");
            cv.put("pe_ms", "");
            cv.put("page_log", "");
            ConnServer.postAsyncMySess(url, 10000, cv, new HttpCallBack() {
                @Override
                public void onMySuccess(String t) {
                    super.onMySuccess(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postLog(String page_name, long pb_ms, long pe_ms, String page_log) {
        // Posts to the same endpoint as esLogPv, but with both times as decimal text, and
        // page_name doubles as the tag.
        String url = UrlUtil.getMysessUrl("es_log_pv");
        ContentValues cv = new ContentValues();
        cv.put("page_name", page_name);
        cv.put("pb_ms", String.valueOf(pb_ms));
        cv.put("pe_ms", String.valueOf(pe_ms));
        cv.put("page_log", page_log);
        ConnServer.postAsyncMySess(url, 10000, cv, page_name, "es_log_pv");
    }

    public static void checkSchedule(String tag, String id, String st, String et) {
        String url = UrlUtil.getMysessUrl("check_schedule");
        ContentValues cv = new ContentValues();
        // id, st and et are sent as given.
        cv.put("id", id);
        cv.put("st", st);
        cv.put("et", et);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "check_schedule");
    }

    public static void viewScheduleWidthConflictSch(String tag, String id, String check) {
        // Same "view_schedule" endpoint and method name as viewSchedule, plus a check field;
        // org_id is never sent here.
        String url = UrlUtil.getMysessUrl("view_schedule");
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("check", check);
        ConnServer.getAsyncMySess(url, 10000, cv, tag, "view_schedule");
    }

    public static void send_notice(Context mContext) {
        // Returns with nothing done when offline; otherwise a new Thread reads the raw resource
        // and posts synchronously, so the wait happens off the caller's thread.
        if (!NetWorkUtil.netState(mContext)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops when no user id is stored, since the notice is addressed by that id.
                if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
                    return;
                }
                // The text of R.raw.set_alarm, read as UTF-8, becomes the xid field; an empty or
                // missing text ends the thread.
                String content = RawResourceManager.INSTANCE.getContentFromRaw(mContext, R.raw.set_alarm, "UTF-8");
                if (StringUtil.isNull(content)) {
                    return;
                }
                // Carriage returns, newlines and tabs are removed, so "a\n\tb" becomes "ab".
                content = content.replace("\r", "").replace("\n", "").replace("\t", "");
                String url = UrlUtil.getNosessPostUrl("send_notice");
                ContentValues cv = new ContentValues();
                // c and m share one timestamp taken once, so both carry the same millisecond
                // value.
                String now_ms = System.currentTimeMillis() + "";
                cv.put("c", now_ms);
                cv.put("m", now_ms);
                cv.put("title", "如何收到日程提醒");
                cv.put("meet", "如何收到日程提醒");
                cv.put("type", "sys_notice");
                cv.put("xid", content);
                cv.put("sender", "100");//官方账号
                cv.put("isdo", "0");
                cv.put("userid", MyPreference.getInstance().getLoginUserId());//用户id
                try {
                    // postSyncNoSess blocks this thread and returns the reply as a JSONObject.
                    // Only a status of "200" sets send_notice_count to 1; any other reply leaves
                    // it as it was, and exceptions from the call or the reply check go to Bugly.
                    JSONObject rj = ConnServer.postSyncNoSess(url, 10000, cv);
                    if (rj != null && rj.getString("status").equalsIgnoreCase("200")) {
                        MyPreference.getInstance().setIntValue("send_notice_count", 1);//标记已发送过通知
                    }
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
        }).start();
    }

    public static void listSchedule(String tag, String userid, String fd, String ed, String tzid, String org_id, long consume_ms) {
        // Unlike the other listSchedule overload, every field is put, including org_id even when
        // empty, and consume_ms goes to ConnServer as the long argument.
        String url = UrlUtil.getMysessUrl("list_schedule");
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("fd", fd);
        cv.put("ed", ed);
        cv.put("vx_ver", "20151107");
        cv.put("tzid", tzid);
        cv.put("org_id", org_id);
        ConnServer.getAsyncMySess(url, 10000, cv, consume_ms, tag, "list_schedule");
    }

    public static void batchUserinfo(String tag, String data) {
        String url = UrlUtil.getMysessUrl("batch_userinfo");
        ContentValues cv = new ContentValues();
        // data is sent as given.
        cv.put("data", data);
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "batch_userinfo");
    }

    public static void textToDateWorker(String tag, String text, long consume_ms) {
        // The endpoint name is used as it stands for both the URL and the method string; from is
        // fixed at "app".
        String url = UrlUtil.getNosessPostUrl("me.melvalor.TextToDateWorker");
        ContentValues cv = new ContentValues();
        cv.put("text", text);
        cv.put("from", "app");
        ConnServer.postAsyncNoSess(url, 10000, cv, consume_ms, tag, "me.melvalor.TextToDateWorker");
    }

    public static void postCalcDateSch(String tag, CalcDateBean bean) {
        // bean must be non-null; its nine fields are copied as the getters return them, plus a
        // fixed vx_ver.
        String url = UrlUtil.getMysessUrl("calc_date_sch");
        ContentValues cv = new ContentValues();
        cv.put("stime", bean.getStime());
        cv.put("etime", bean.getEtime());
        cv.put("sd", bean.getSd());
        cv.put("ed", bean.getEd());
        cv.put("span", bean.getSpan());
        cv.put("ids", bean.getIds());
        cv.put("withme", bean.getWithme());
        cv.put("exclude", bean.getExclude());
        cv.put("tzid", bean.getTzid());
        cv.put("vx_ver", "20160530");
        ConnServer.postAsyncMySess(url, 10000, cv, tag, "calc_date_sch");
    }
}
