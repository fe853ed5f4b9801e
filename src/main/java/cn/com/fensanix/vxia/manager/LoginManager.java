/*
 * Keeps the user's server session alive and answers login-state questions from values stored in
 * MyPreference. AccountLogin starts a thread whose AccountLoginImp is serialized on lock and
 * guarded by isAccountLogining; it re-logs in only when forced or when the last successful login
 * is more than three days old. backLogin then picks the password or 'wechat' request by stored
 * login style, and onDataSucess persists a 200 reply. Failed attempts raise loginCount, and past
 * five they reach the main-thread mHandler, which logs the user out; reLoadMySess sends the same
 * requests asynchronously and only refreshes the session token.
 */
package cn.com.fensanix.vxia.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.chat.ChatManager;
import cn.com.fensanix.vxia.activity.ChatActivityNew;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.ConversationActionModel;
import com.melvalor.mqttchat.model.ConversationModel;

public enum LoginManager {
    /**
     * 实例
     */
    INSTANCE;
    /**
     * setActionAfterErrorLogin acts only once loginCount exceeds this value. Failures 1 to 5 are
     * ignored and the 6th consecutive one forces a logout; a successful login resets the count to
     * 0.
     */
    private static final int loginCountMax = 5;
    /**
     * 允许回传的最小的userID
     */
    public final int minUserIdVaild = 0;
    /**
     * Static monitor shared by every caller of AccountLoginImp, so only one thread at a time
     * checks and sets isAccountLogining.
     */
    private static Object lock=new Object();
    /**
     * Set through setForceToLogin; it makes the next AccountLoginImp skip the three-day age check.
     * login and vxLogin clear it after their request, so it applies to one attempt.
     */
    private boolean forceToLogin = false;
    /**
     * Counts consecutive failed re-login attempts: it goes up on a missing or non-200 reply and is
     * reset to 0 on success.
     */
    private int loginCount = 0;

    /**
     * 执行帐号登录工作
     *
     * @param mContext
     */
    public void AccountLogin(final Context mContext) {
        // Visitors get no re-login, so no thread is started for them.
        if (isVisitorsLogin() == false) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountLoginImp(mContext);
                }
            }).start();
        }
    }

    /**
     * True while a re-login is running, so a second AccountLoginImp returns at once instead of
     * sending another request. AccountLoginImp reads and sets it under lock, and backLogin, login
     * and vxLogin clear it when they finish or fail.
     */
    private boolean isAccountLogining = false;

    private void AccountLoginImp(Context context) {
        synchronized (lock) {
            if (isAccountLogining) {
                return;
            }

            isAccountLogining = true;
            if (NetWorkUtil.netState(context) == true) {
                // The key ends with the stored user id and holds the millis of the last successful
                // login, as written by onDataSucess. An empty value means no server login is
                // recorded for this id, so nothing is resent.
                String LastLoginTime = MyPreference.getInstance().getStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId());
                if (TextUtils.isEmpty(LastLoginTime)) {
                    isAccountLogining = false;
                    return;
                }
                if (forceToLogin) {
                    backLogin(context);
                } else {
                    // Math.abs makes a clock set backwards count like one set forwards. Three days
                    // is 259,200,000 ms: a login 4 days ago gives 345,600,000 and triggers
                    // backLogin, while one 2 days ago only signs the profile in again locally.
                    long timediff = Math.abs(System.currentTimeMillis() - Long.parseLong(LastLoginTime));
                    if (timediff > 3 * 24 * 60 * 60 * 1000) {
                        backLogin(context);
                    } else {
                        // The last login is recent enough, so no request is sent; the flag is
                        // cleared here because backLogin, which would clear it, is not called.
                        isAccountLogining = false;
                        String userId = MyPreference.getInstance().getLoginUserId();
                        MobclickAgentManager.INSTANCE.onProfileSignIn(userId);
                    }
                }
            } else {
                isAccountLogining = false;
            }
        }
    }

    /**
     * Chooses the request by stored login style. A null style or 'in' uses the password login and
     * any other style uses the 'wechat' one, matching the two styles onDataSucess stores.
     */
    private void backLogin(Context context) {//重新接口登录
        try {
            MyPreference np = MyPreference.getInstance();
            if (np.getLoginStyle() != null) {
                if (np.getLoginStyle().equalsIgnoreCase("in")) {
                    login(context, np);
                } else {
                    vxLogin(context, np);
                }
            } else {
                login(context, np);
            }
        } catch (Exception e) {

            // Clearing the flag here keeps an exception from the preference reads from blocking
            // every later AccountLoginImp.
            isAccountLogining = false;
        }
    }

    /**
     * 常规登录
     *
     * @param context
     * @param np
     */
    private void login(Context context, MyPreference np) {
        try {
            // The stored password is encrypted with RSACode before it is sent, and the mobile
            // field carries the stored user name.
            String enpwd = RSACode.encrypt(np.getPassword(), context);
            String url = UrlUtil.getNosessUrl("login");
            ContentValues values = new ContentValues();
            values.put("mobile", MyPreference.getInstance().getUserName());
            values.put("pwd", enpwd);
            values.put("style", "in");
            values.put("bi_from", AppUtils.getLoginBiFromByMob());
            values.put("app_ver", AppUtils.getVersionForSpecialFormate(context));

            // Blocking call with a 5000 ms timeout, which is why AccountLogin runs it on its own
            // thread. A null reply counts as a failure just like a non-200 status.
            final JSONObject result = ConnServer.postSyncNoSess(url, 5000, values);
            if (result != null) {
                int status = result.getIntValue("status");
                if (status == 200) {//服务器登录成功
                    // onDataSucess runs before the counter reset, so if it throws on a malformed
                    // reply the exception is swallowed below and loginCount keeps its old value.
                    onDataSucess(context, "login", result);
                    loginCount = 0;
                } else {//服务器登录失败
                    loginCount++;
                    setActionAfterErrorLogin();
                }
            } else {
                loginCount++;
                setActionAfterErrorLogin();
            }
        } catch (Exception ex) {

        }

        // Reached after the try whether or not an exception was caught, so a failed attempt still
        // lets the next AccountLoginImp proceed and ends a forced login.
        isAccountLogining = false;
        forceToLogin = false;
    }

    /**
     * vx登录
     *
     * @param context
     * @param np
     */
    private void vxLogin(Context context, MyPreference np) {
        try {
            // The stored info is a JSON string. Its unionid is sent in the mobile field with an
            // empty password, and the nickname and head image URL are sent with it.
            String weChatInfo = np.getWeChatInfo();
            String openId = "";
            String nick = "";
            String headUrl = "";
            if (weChatInfo != null) {
                JSONObject options = JSON.parseObject(weChatInfo);
                openId = options.getString("unionid");
                nick = options.getString("nickname");
                headUrl = options.getString("headimgurl");
            }
            // Without a stored unionid there is nothing to log in with, so no request is sent.
            if (StringUtil.isNull(openId)) {
                return;
            }
            String url = UrlUtil.getNosessUrl("login");
            ContentValues values = new ContentValues();
            values.put("mobile", openId);
            values.put("pwd", "");
            values.put("style", "wechat");
            values.put("nick", nick);
            values.put("headurl", headUrl);
            values.put("bi_from", AppUtils.getLoginBiFromByWX());
            values.put("app_ver", AppUtils.getVersionForSpecialFormate(context));
            // Same blocking request and status handling as login. A 200 reply is passed on as
            // 'wechat_login', so onDataSucess stores the style 'wechat'.
            final JSONObject result = ConnServer.postSyncNoSess(url, 5000, values);
            if (result != null) {
                int status = result.getIntValue("status");
                if (status == 200) {//服务器登录成功
                    onDataSucess(context, "wechat_login", result);
                    loginCount = 0;
                } else {
                    loginCount++;
                    setActionAfterErrorLogin();
                }
            } else {
                loginCount++;
                setActionAfterErrorLogin();
            }
        } catch (Exception ex) {

        }
        isAccountLogining = false;
        forceToLogin = false;
    }

    /**
     * 当账号登录（网络请求登录）出错之后的操作
     */
    private void setActionAfterErrorLogin() {
        // Example: after the 5th failure loginCount is 5, and 5 <= 5, so nothing happens. The 6th
        // failure makes it 6 and the logout message is sent, and each later failure sends it again
        // until a success resets the count.
        if (loginCount <= loginCountMax) {
            return;
        }
        try {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SetActionAfterErrorLogin_WHAT);
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
    }

    /**
     * Bound to the main looper, so the toast, logout and activity finishing in
     * setActionAfterErrorLoginAction run on the UI thread even though failures are counted on a
     * worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HandlerWhatsManage.HANDLER_SetActionAfterErrorLogin_WHAT) {
                setActionAfterErrorLoginAction();
            }
        }
    };

    /**
     * 当登录出错之后，跳转到登录页面
     */
    public void setActionAfterErrorLoginAction() {
        String str = "网络异常, 请重新登录";
        setActionAfterErrorLoginAction(str);
    }

    /**
     * Shows the message, sets LoginActivity_tag on LogoutManager, logs out with this class and
     * method as the caller label, and finishes MainActivity if its static instance is set. Both
     * callers in this code reach it on the main thread, and CheckDeviceManager passes its own
     * message.
     */
    public void setActionAfterErrorLoginAction(String str) {
        try {
            Context context = MyApp.getMyApplicationContext();
            ToastUtil.show(context, str, Toast.LENGTH_LONG);
            LogoutManager.getInstance().setLoginActivity_tag(true);
            LogoutManager.getInstance().logOut(context, null, LoginManager.class + ":setActionAfterErrorLoginAction");
            if (MainActivity.instance != null) {
                MainActivity.instance.finish();
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
    }

    /**
     * 当返回数据成功之后执行什么操作
     *
     * @param context Context
     * @param type    登录类型
     * @param result  返回数据
     */
    public void onDataSucess(Context context, String type, JSONObject result) {
        // Expects result to hold 'user' and 'setting' objects plus the 'mysess', 'pwd_3rd' and
        // 'admin_grp_lst' values. A missing object comes back null, and the next read on it
        // throws, which login and vxLogin catch.
        JSONObject user = result.getJSONObject("user");

        // The user id is stored first because later steps read it back from MyPreference, such as
        // the last-login-time key below.
        MyPreference.getInstance().storeLoginUserId(user.getString("id"));
        MyPreference.getInstance().storeName(user.getString("name"));
        MyPreference.getInstance().storeUserImg(user.getString("img"));
        MyPreference.getInstance().storeMySess(result.getString("mysess"));

        MobclickAgentManager.INSTANCE.onProfileSignIn(user.getString("id"));

        JSONObject setting = result.getJSONObject("setting");
        int showZhiFu = setting.getIntValue("ps_show_yue");
        MyPreference.getInstance().storeShowYue(showZhiFu);

        int ps_show_super_pow = setting.getIntValue("ps_show_super_pow");
        MyPreference.getInstance().storeShowSuperPow(ps_show_super_pow);

        // AccountLoginImp compares this value against its three-day limit. The key embeds the id
        // just stored: id 42 uses 'my_last_loginin_time42'.
        MyPreference.getInstance().setStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId(), "" + System.currentTimeMillis());

        // 保存聊天账号信息
        String pwd = result.getString("pwd_3rd");
        // The chat account name is the user id with an 'hx_' prefix, so id 42 gives 'hx_42'; the
        // password is the server's pwd_3rd value.
        String HXId = "hx_" + user.getString("id");
        MyPreference.getInstance().setStringValue("HX_LOGIN_USERNAME", HXId);
        MyPreference.getInstance().setStringValue("HX_LOGIN_PASSWORD", pwd);

        int toBeKnown = setting.getIntValue("ps_use_push");
        MyPreference.getInstance().setIntValue("PS_USE_PUSH", toBeKnown);

        // Stores the style that backLogin and reLoadMySess branch on: 'in' selects the password
        // login and 'wechat' the other path. A type matching neither leaves the previous style in
        // place.
        if (type.equalsIgnoreCase("login")) {
            MyPreference.getInstance().storeLoginStyle("in");
        } else if (type.equalsIgnoreCase("wechat_login")) {
            MyPreference.getInstance().storeLoginStyle("wechat");
        }
        MyPreference.getInstance().setIntValue("STATUS_SESSEXPIRE_COUNT", 0);

        //mta设置uid
        MtaManager.getInstance(context).setMTAUin(context);

        String admin_grp_lst = result.getString("admin_grp_lst");
        MyPreference.getInstance().setStringValue("admin_grp_lst", admin_grp_lst);

        UserUtils.setVipInfo(result, type);
        doAfterServerLogin(context);
    }

    /**
     * 判断是否为游客登录
     *
     * @return
     */
    public boolean isVisitorsLogin() {
        try {
            if (StringUtil.isNull(MyPreference.getInstance().getLoginStyle())) {
                return false;
            }
            // Both conditions are required: the style must be 'visitors' and the user id must be
            // exactly '-1000', compared case-insensitively.
            if (("visitors".equalsIgnoreCase(MyPreference.getInstance().getLoginStyle())) && "-1000".equalsIgnoreCase
                    (MyPreference.getInstance().getLoginUserId())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
            return false;
        }
    }

    /**
     * 纯粹的判定，是否登录
     *
     * @return
     */
    public boolean isLogined() {
        return isLogined(MyApp.getMyApplicationContext());
    }

    /**
     * 判断是否登录，账号登录和游客登录都认为是登录了的
     *
     * @param context
     * @return
     */
    public boolean isLogined(Context context) {
        try {
            if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
                return false;
            }
            // An id parsed as 0 or more is an account login and '-1000' is the visitor id, so both
            // count as logged in; other negative ids, such as '-5', do not.
            if (IntegerUtil.parseInt(MyPreference.getInstance().getLoginUserId(), 0) >= 0 || "-1000".equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
            return false;
        }
    }

    /**
     * 通过ContentProvider查询登录状态
     *
     * @param context
     * @return
     */
    public boolean isLoginedForRemote(Context context) {
        if (null == context) {
            return false;
        }
        Cursor cr = null;
        boolean remoteLogined = false;
        try {
            // The answer is read from the cursor's extras bundle under 'isLogined', not from rows.
            // A null cursor, missing extras, a missing key or any exception all give false.
            Uri uri = Uri.parse("content://cn.com.fensanix.vxia.MyContentProvider/isLogined");
            cr = context.getContentResolver().query(uri, null, null, null, null);
            if (null != cr) {
                BaseBundle bundle = cr.getExtras();
                if (null != bundle) {
                    remoteLogined = bundle.getBoolean("isLogined", false);
                }
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        } finally {
            // Closing the cursor in finally releases it even when reading the extras throws.
            if (null != cr) {
                cr.close();
            }
        }
        return remoteLogined;
    }

    /**
     * 仅仅判断是否账号登录(不包括游客)
     *
     * @return
     */
    public boolean isUserNameLogined() {
        try {
            if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {
                return false;
            }
            // Unlike isLogined, this check turns down the visitor id '-1000' because it parses
            // below 0.
            if (IntegerUtil.parseInt(MyPreference.getInstance().getLoginUserId(), 0) >= 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
            return false;
        }
    }

    /**
     * 表示是否是有效的UserId
     *
     * @param userId
     * @return
     */
    public boolean checkUserIdValid(int userId) {
        // Example: 0 and 42 are valid, while -1 and -1000 are not.
        if (userId < minUserIdVaild) {
            return false;
        }
        return true;
    }

    /**
     * 表示是否是有效的UserId
     *
     * @param userId
     * @return
     */
    public boolean checkUserIdValid(String userId) {
        // Parses the string with 0 as the fallback argument to IntegerUtil.parseInt, then applies
        // the integer rule.
        return checkUserIdValid(IntegerUtil.parseInt(userId, 0));
    }

    /**
     * Background version of login, used by reLoadMySess. It sends the same request, but the reply
     * only refreshes the stored session token on status 200; loginCount, the flags and the other
     * stored user data are left alone.
     */
    private void asynLogin(Context context, MyPreference np) {
        try {
            String enpwd = RSACode.encrypt(np.getPassword(), context);
            String url = UrlUtil.getNosessUrl("login");
            ContentValues values = new ContentValues();
            values.put("mobile", MyPreference.getInstance().getUserName());
            values.put("pwd", enpwd);
            values.put("style", "in");
            values.put("bi_from", AppUtils.getLoginBiFromByMob());
            values.put("app_ver", AppUtils.getVersionForSpecialFormate(context));
            ConnServer.postAsyncNoSess(url, 5000, values, new HttpCallBack() {
                @Override
                public void onMySuccess(String result) {
                    super.onMySuccess(result);
                    if (result != null) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            // The status is parsed from its string form; a non-numeric or missing
                            // status throws, and the exception is only printed.
                            int status = Integer.valueOf(obj.getString("status"));
                            if (status == 200) {//服务器登录成功
                                MyPreference.getInstance().storeMySess(obj.getString("mysess"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Asynchronous version of vxLogin with a 10000 ms timeout; like asynLogin, it only stores the
     * new session token on a 200 reply.
     */
    private void asynVxLogin(Context context, MyPreference np) {
        try {
            String weChatInfo = np.getWeChatInfo();
            String openId = "";
            String nick = "";
            String headUrl = "";
            if (weChatInfo != null) {
                JSONObject options = JSON.parseObject(weChatInfo);
                openId = options.getString("unionid");
                nick = options.getString("nickname");
                headUrl = options.getString("headimgurl");
            }
            if (StringUtil.isNull(openId)) {
                return;
            }
            String url = UrlUtil.getNosessUrl("login");
            ContentValues values = new ContentValues();
            values.put("mobile", openId);
            values.put("pwd", "");
            values.put("style", "wechat");
            values.put("nick", nick);
            values.put("headurl", headUrl);
            values.put("bi_from", AppUtils.getLoginBiFromByWX());
            values.put("app_ver", AppUtils.getVersionForSpecialFormate(context));
            ConnServer.postAsyncNoSess(url, 10000, values, new HttpCallBack() {
                @Override
                public void onMySuccess(String result) {
                    super.onMySuccess(result);
                    if (result != null) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int status = Integer.valueOf(obj.getString("status"));
                            if (status == 200) {//服务器登录成功
                                MyPreference.getInstance().storeMySess(obj.getString("mysess"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Refreshes the session token in the background, choosing the request by login style just as
     * backLogin does; visitors are skipped.
     */
    public void reLoadMySess(Context context) {
        try {
            if (isVisitorsLogin() == true) {
                return;
            }
            MyPreference np = MyPreference.getInstance();
            if (np.getLoginStyle() != null) {
                if (MyPreference.getInstance().getLoginStyle().equalsIgnoreCase("in")) {
                    asynLogin(context, np);
                } else {
                    asynVxLogin(context, np);
                }
            } else {
                asynLogin(context, np);
            }

        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
    }


    /**
     * 服务器登录成功后的后续处理，当前无操作
     *
     * @param context
     */
    private void doAfterServerLogin(Context context) {
    }

    /**
     * Takes effect on the next AccountLoginImp, which then re-logs in whatever the last login time
     * is.
     */
    public void setForceToLogin(boolean forceToLogin) {
        this.forceToLogin = forceToLogin;
    }

    public void HXLogin(Context context) {
        if (isVisitorsLogin() == true) {
            return;
        }
    }

    /**
     * 启动客服聊天
     */
    public void chatWithCustomerService(final Activity activity) {
        // Visitors count as logged in for isLogined, so they are turned away by a separate check.
        if (!LoginManager.INSTANCE.isLogined() || LoginManager.INSTANCE.isVisitorsLogin()) {
            ToastUtil.showLengthLong("请先登录");
            return;
        }
        if (activity != null) {
            // The conversation is opened on a new thread, and only the activity start is posted
            // back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userID = MyPreference.getInstance().getLoginUserId();
                    // The service account id comes from StringUtil.getVXId applied to a fixed id.
                    // A user whose own id matches it is stopped before a conversation with
                    // themselves is opened.
                    String targetID = StringUtil.getVXId("1111");
                    if (userID.equalsIgnoreCase(targetID)) {
                        ToastUtil.showLengthLong("不要自己给自己聊天呀");
                        return;
                    }
                    // Participants are passed as the two ids joined by a comma, the current user
                    // first.
                    final ConversationModel model = ChatManager.getInstance().openConversation("", "星桥客服", "head_dw.jpg", userID + "," + targetID, 1);
                    final ConversationActionModel dataChat = new ConversationActionModel();
                    dataChat.setReceiverId(targetID);

                    // The contact list is keyed by the getHXId form of the id; when no contact is
                    // found, the receiver name and image stay unset.
                    User user = MyApp.getMyApp().getContactList().get(StringUtil.getHXId(targetID));
                    if (user != null) {
                        dataChat.setReceiverName(user.getNick());
                        dataChat.setReceiverImageUrl(user.getAvatar());
                    }
                    dataChat.setConversationName(model.getName());
                    dataChat.setSenderID(userID);
                    dataChat.setSenderName(MyPreference.getInstance().getName());
                    dataChat.setSenderImageUrl(MyPreference.getInstance().getUserImg());
                    dataChat.setConversationId(model.get_id());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intents1 = new Intent(activity, ChatActivityNew.class);
                            intents1.putExtra("ConversationModel", dataChat);
                            activity.startActivity(intents1);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 判断请求的用户ID是否为当前登录状态下的，
     * 当前登录不对，后续逻辑不执行
     */
    public boolean isCurrentUser(String userId) {
        // The requested id is normalized with getVXId and then compared to the stored id ignoring
        // case, so a request for another user's id returns false.
        String curId = MyPreference.getInstance().getLoginUserId();
        String userIdTemp = StringUtil.getVXId(userId);
        return StringUtil.equalsIgnoreCase(curId, userIdTemp);
    }

    public void goToLogin(Context context1) {
        // Logs out through LogoutManager, passing it an intent for LoginActivity with isVisition
        // set to true.
        Intent intent = new Intent(context1, LoginActivity.class);
        intent.putExtra("isVisition", true);
        LogoutManager.getInstance().logOut(context1, intent, null, true);
    }
}
