/*
 * Runs the sign-in screen. It offers phone-number/password login, WeChat login and a visitor mode,
 * and turns a successful server reply into stored preferences before handing off to post-login
 * data preparation. Phone login encrypts the password and calls ServerUtil.login, tagged with
 * getUniqueRequestClassName(). WeChat login sends an auth request, picks up the returned code in
 * onResume from the "wx_login_request_code" preference, exchanges it through wechat_auth, then
 * calls vxLogin tagged "wechat_login". Every server reply lands in onDataSucess and is routed by
 * its tag, while the loginModel field picks both the visible layout and the path reLogin takes.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.base.AppManager;
import cn.com.fensanix.vxia.base.BaseNoHXLoginResumeActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.DbOpenHelper;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;
import cn.com.fensanix.vxia.manager.PrepareDataForLoginedUserManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.WidgetUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseNoHXLoginResumeActivity
        implements Handler.Callback {
    @ViewInject(R.id.loginactivity_background)
    ImageView loginactivity_background_imageview;
    @ViewInject(R.id.activity_login_wechat)
    View activity_login_wechat_view;
    @ViewInject(R.id.activity_login_phone)
    View activity_login_phone_view;
    @ViewInject(R.id.login_username)
    EditText username_text;//用户名文本框
    @ViewInject(R.id.login_password)
    EditText psw_text;// 密码文本框
    @ViewInject(R.id.login_look_textview)
    TextView look_text;// 先看看文本

    /**
     * Built once in onCreate with the activity context and reused by showdialog for the back-key
     * exit prompt.
     */
    private android.app.AlertDialog.Builder dialog;
    /**
     * MSG_USERID_FOUND is posted from onCreate to run reLogin; the auth codes are matched in
     * handleMessage to pick a toast.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    /**
     * Request code compared in onActivityResult to choose between the two battery-setting toasts.
     */
    private static final int REQUEST_IGNORE_BATTERY_CODE = 6;
    /**
     * Filled from the reply's "admin_grp_lst" and mirrored into the preference of the same name.
     */
    private String admin_grp_lst = "";
    /**
     * nick, unionid and headUrl hold the WeChat profile between the "wechat_auth" reply and the
     * "wechat_login" reply, where they are saved as the WeChat info; reLogin reloads them from
     * that saved JSON.
     */
    String nick = "";
    String unionid = "";
    String headUrl = "";
    /**
     * "in" selects phone login and "wechat" selects WeChat login; onCreate replaces this default
     * and comparisons ignore case.
     */
    private String loginModel = "wechat";//wechat 或者in分别是微信登陆和手机号登陆
    /**
     * Posting MSG_USERID_FOUND defers reLogin until after onCreate returns, so the views are
     * injected and initData has already filled in the saved credentials.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_USERID_FOUND) {
                triggerReLogin(LoginActivity.this);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 登录
     *
     * @param view
     */
    @Event(value = R.id.login_btn, type = View.OnClickListener.class)
    private void Login(View view) {
        MtaManager.getInstance(context).trackCustomEvent(context, "event88", "启动App-手机号登录/注册-登录");
        // Trimmed input must be non-empty; each empty field stops the click with its own toast,
        // and no request is sent.
        if (!StringUtil.isNotNull(username_text.getText().toString().trim())) {
            ToastUtil.show(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (!StringUtil.isNotNull(psw_text.getText().toString().trim())) {
            ToastUtil.show(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT);
            return;
        }
        // Hides the keyboard using the clicked button's window token before the login request
        // starts.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    view.getApplicationWindowToken(), 0);
        }
        login();
    }

    /**
     * Calls reLogin on the given activity; the handler passes LoginActivity.this.
     */
    static void triggerReLogin(LoginActivity loginActivity) {
        loginActivity.reLogin();
    }

    /**
     * 注册
     *
     * @param view
     */
    @Event(value = R.id.login_reg_btn, type = View.OnClickListener.class)
    private void Reg(View view) {
        MtaManager.getInstance(context).trackCustomEvent(context, "event89", "启动App-手机号登录/注册-注册账号");
        // RegActivity gets the same bundle shape from Reg and findPwd: the typed phone or an empty
        // string, plus a "state" value that is the only difference between the two.
        Bundle bundle = new Bundle();
        if (!username_text.getText().toString().trim().equalsIgnoreCase("")) {
            bundle.putString("phone", username_text.getText().toString().trim());
        } else {
            bundle.putString("phone", "");
        }
        bundle.putString("state", "regist");
        startActivity(RegActivity.class, bundle);
    }

    /**
     * 忘记密码
     *
     * @param view
     */
    @Event(value = R.id.login_findpwd_btn, type = View.OnClickListener.class)
    private void findPwd(View view) {
        Bundle bundle = new Bundle();
        if (!username_text.getText().toString().trim().equalsIgnoreCase("")) {
            bundle.putString("phone", username_text.getText().toString().trim());
        } else {
            bundle.putString("phone", "");
        }
        bundle.putString("state", "findpwd");
        startActivity(RegActivity.class, bundle);
    }

    /**
     * 随便看看
     *
     * @param view
     */
    @Event(value = R.id.login_look_textview, type = View.OnClickListener.class)
    private void lookLogin(View view) {
        // The previous user id is captured before it is overwritten with the visitor id "-1000",
        // so prepareDataForLoginedUser receives both the old and the new id.
        String uid = MyPreference.getInstance().getLoginUserId();
        MyPreference.getInstance().storeLoginUserId("-1000");
        MtaManager.getInstance(context).trackCustomEvent(context, "event64", "先看看");
        MyPreference.getInstance().storeLoginStyle("visitors");
        MtaManager.getInstance(this).setMTAUin(this);
        // A visitor gets registration and login timestamps of now and a reset session-expiry
        // counter, and the stored username and password are blanked.
        MyPreference.getInstance().setLongValue("regtime",
                Calendar.getInstance().getTimeInMillis());
        MyPreference.getInstance().setLongValue("logintime",
                Calendar.getInstance().getTimeInMillis());

        MyPreference.getInstance().setIntValue(
                "STATUS_SESSEXPIRE_COUNT", 0);

        MyPreference.getInstance().storeAutoState(true);
        MyPreference.getInstance().storeOldVersionCode(
                CurrentVersion.getVersionCode(context));
        MyPreference.getInstance().storeUserName("");
        MyPreference.getInstance().storePassword("");
        // The database is closed before data preparation runs for the new id, as
        // doAfterServerLogin also does.
        DbOpenHelper.getInstance().closeDB();

        MtaManager.getInstance(this).setMTAUin(this);
        // When launched with isVisition set to true, the activity only stores the visitor state
        // and finishes; otherwise, including with no intent, data is prepared for the switch from
        // uid to the visitor id.
        if (getIntent() != null) {
            if (!getIntent().getBooleanExtra("isVisition", false)) {
                PrepareDataForLoginedUserManager.INSTANCE.prepareDataForLoginedUser(this, uid, MyPreference.getInstance().getLoginUserId());
            }else {
                finish();
            }
        }else {
            PrepareDataForLoginedUserManager.INSTANCE.prepareDataForLoginedUser(this, uid, MyPreference.getInstance().getLoginUserId());
        }
    }

    /**
     * In phone mode, login is retried only when both fields are non-empty, which in practice means
     * initData's saved credentials; otherwise the last saved WeChat info is replayed through
     * vxLogin, so the reply lands in the "wechat_login" branch.
     */
    private void reLogin() {
        if (loginModel.equalsIgnoreCase("in")) {
            if (StringUtil.isNotNull(username_text.getText().toString()
                    .trim())
                    && StringUtil.isNotNull(psw_text.getText()
                    .toString().trim())) {
                login();
            }
        } else {
            //微信登陆逻辑
            String last_info = MyPreference.getInstance().getWeChatInfo();
            // The fields are reset first so that a missing saved record leaves them empty and
            // skips the server call.
            unionid = ""; nick = ""; headUrl = "";
            if (last_info != null) {
                JSONObject last_info_obj = JSON.parseObject(last_info);
                unionid = last_info_obj.getString("unionid");
                nick = last_info_obj.getString("nickname");
                headUrl = last_info_obj.getString("headimgurl");
            }
            if (StringUtil.isNotNull(unionid)) {
                showDialog(context);
                String version = AppUtils.getVersionForSpecialFormate(LoginActivity.this);
                ServerUtil.vxLogin("wechat_login", "wechat", unionid, nick,
                        headUrl, version);
            }
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The progress dialog stays open until onDataSucess calls endDialog on the reply.
        showCustomProgressDialog(this, "先飞一会儿...", true, false);
        String password = null;
        // If RSA encryption throws, the exception is only printed, and password stays null when it
        // is passed to ServerUtil.login.
        try {
            password = RSACode.encrypt(psw_text.getText().toString(), LoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String versionName = AppUtils.getVersionForSpecialFormate(LoginActivity.this);
        // Reads the per-phone "REG_SET_NAME" plus phone value, defaulting to empty;
        // doAfterServerLogin later clears the same key.
        String openid3rd = MyPreference.getInstance().getStringValue("REG_SET_NAME" + username_text.getText().toString().trim(), "");
        // The unique class tag makes onDataSucess route the reply to the phone branch; "in" marks
        // the phone login style.
        ServerUtil.login(getUniqueRequestClassName(), username_text.getText()
                .toString().trim(), password, "in",
                versionName, openid3rd);
    }

    /**
     * 登录后的动作
     *
     * @param hxName 环信用户名
     * @param hxPw   环信密码
     */
    private void doAfterServerLogin(String hxName, String hxPw) {
        // 清空已保存的推送token
        MyPreference.getInstance().setStringValueBindUserId(
                "userPushToken", "");
        // 清空已保存的设备信息
        MyPreference.getInstance().setStringValue("handSetInfo",
                "");
        // Clears the per-phone key that login read, using the phone text still in the field; on a
        // WeChat login, the key is built from whatever the field holds.
        MyPreference.getInstance().setStringValue("REG_SET_NAME" + username_text.getText().toString().trim(),
                "");
        // 清空已保存的访客标记
        MyPreference.getInstance().setStringValue("VISTTIORS_LOGIN_DATE",
                null);
        // Resetting both visitor keys drops any visitor-session state once a real account signs
        // in.
        MyPreference.getInstance().setIntValue(
                "VISITIORS_LOGIN_DAYS", 0);

        // Finishes any running MainActivity held in its static field before data is prepared for
        // the new account.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }

        // Closes the database before the user id changes hands, matching the visitor path.
        DbOpenHelper.getInstance().closeDB();

        MtaManager.getInstance(this).setMTAUin(this);

        MyPreference.getInstance().setIntValue(
                "STATUS_SESSEXPIRE_COUNT", 0);

        // Turns on the auto-login flag and records the current version code, as lookLogin also
        // does.
        MyPreference.getInstance().storeAutoState(true);
        MyPreference.getInstance().storeOldVersionCode(
                CurrentVersion.getVersionCode(context));

        // 更新widget
        WidgetUtils.updateWidget(this, 1);
    }

    /**
     * 从Intent中读取登录方式
     *
     * @return
     */
    private String getIntentLoginStyle() {
        // Returns an empty string when there is no intent, and null when the intent lacks the
        // extra; onCreate checks the result with StringUtil.isNull before falling back.
        if (getIntent() == null) {
            return "";
        }
        return getIntent().getStringExtra("LoginStyle");
    }

    /**
     * This local loginModel shadows the field. The chosen mode goes to startLoginActivity, which
     * restarts this screen with that LoginStyle instead of changing the field or the views in
     * place.
     */
    private void showLayout(boolean isWeChat) {
        String loginModel = "in";
        if (isWeChat) {
            loginModel = "wechat";
        }
        // Records this class name as a crash-report breadcrumb before the restart.
        BuglyManager.INSTANCE.leaveBreadcrumb(LoginActivity.class.getName());
        startLoginActivity(loginModel);
    }


    @Event(value = R.id.activity_login_phone, type = View.OnClickListener.class)
    private void activity_login_phonelogin(View view) {
        MtaManager.getInstance(context).trackCustomEvent(context, "event87", "启动App-手机号登录/注册");
        showLayout(false);
    }

    @Event(value = R.id.activity_login_wechat, type = View.OnClickListener.class)
    private void activity_login_weixinlogin(View view) {
        showLayout(true);
    }
    /**
     * Set to 1 when WeChat is launched, so that onStop, which runs as WeChat covers this screen,
     * dismisses the progress dialog and resets the flag to 0.
     */
    private int actionWX = 0;
    //触发微信操作
    @Event(value = R.id.activity_login_weixin, type = View.OnClickListener.class)
    private void weixinLogin(View view) {
        MtaManager.getInstance(context).trackCustomEvent(context, "event86", "启动App-使用微信登录");
        // Stops with a long toast if there is no network or WeChat is missing or too old; in
        // either case no dialog is shown and actionWX stays 0.
        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        // Clears any old code first, so onResume acts only on a code stored after this request.
        MyPreference.getInstance().setStringValue("wx_login_request_code", "");
        // Uses the parent activity as the dialog context when this activity is embedded, and
        // itself otherwise.
        Context context = this.getParent() == null ? this : getParent();
        showCustomProgressDialog(context, "正在启动微信中...", true, false);
        actionWX = 1;
        // The request state is the current time in milliseconds followed by the fixed suffix
        // "_weixia_wxlogin".
        WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxlogin");
    }

    /**
     * 退出dialog
     */
    private void showdialog() {
        // Cancel does nothing and confirm finishes every activity tracked by AppManager; the only
        // caller in this class is the back-key handler.
        dialog.setTitle("提示");
        dialog.setMessage("确定退出程序");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                                int paramInt) {

            }
        });
        dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                                int paramInt) {
                AppManager.getAppManager().finishAllActivity();
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Maps message codes to short toasts and returns false, so the message is not reported as
        // handled.
        switch (msg.what) {
            case MSG_USERID_FOUND:
                Toast.makeText(this, "用户信息已存在，正在跳转登录操作…",
                        Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_CANCEL:
                Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(this, "授权失败,请先检查微信是登录", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void initData() {
        // When a username is stored, fills in the phone and password with the cursor after the
        // last character; the background bitmap is set in every case.
        String username = MyPreference.getInstance().getUserName();
        if (StringUtil.isNotNull(username)) {
            // 指定光标在文本最后一个字符
            username_text.setText(username);
            username_text.setSelection(username_text.length());
            String password = MyPreference.getInstance().getPassword();
            psw_text.setText(password);
        }
        Bitmap bmp = PagesBackGroundManager.INSTANCE.getPageBackGroundBitmap();
        loginactivity_background_imageview.setImageBitmap(bmp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result first and the request code second; only
        // REQUEST_IGNORE_BATTERY_CODE produces a toast, and other codes and results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_IGNORE_BATTERY_CODE:
                        ToastUtil.showLengthLong(context,"已开启");
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case REQUEST_IGNORE_BATTERY_CODE:
                        ToastUtil.showLengthLong(context,"开启该权限可让日程提醒更加准确");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        org.xutils.x.view().inject(this);
        // The visitor link is hidden when the VISITIORS_IS_SHOW_LOOK flag is set; INVISIBLE keeps
        // its space in the layout.
        if (MyPreference.getInstance().getBooleanValue(
                "VISITIORS_IS_SHOW_LOOK", false)) {
            look_text.setVisibility(View.INVISIBLE);
        } else {
            look_text.setVisibility(View.VISIBLE);
        }
        // Precedence is the intent extra, then the stored login style, then "wechat"; for example,
        // a stored "in" with no extra shows the phone layout.
        loginModel = getIntentLoginStyle();
        if (StringUtil.isNull(loginModel)) {
            loginModel = MyPreference.getInstance().getLoginStyle();
        }
        if (StringUtil.isNull(loginModel)) {
            loginModel = "wechat";
        }
        // Any value other than "in" shows the WeChat layout, including the "visitors" style that
        // lookLogin stores.
        if (loginModel.equalsIgnoreCase("in")) {
            activity_login_wechat_view.setVisibility(View.GONE);
            activity_login_phone_view.setVisibility(View.VISIBLE);
        } else if (loginModel.equalsIgnoreCase("wechat")) {
            activity_login_wechat_view.setVisibility(View.VISIBLE);
            activity_login_phone_view.setVisibility(View.GONE);
        } else {
            activity_login_wechat_view.setVisibility(View.VISIBLE);
            activity_login_phone_view.setVisibility(View.GONE);
        }
        dialog = new android.app.AlertDialog.Builder(context);
        // When the isReLogin extra is set, initData runs first to fill in the saved credentials,
        // and after a one-second pause MSG_USERID_FOUND is posted so reLogin runs from the
        // handler.
        boolean isReLogin = getIntent().getBooleanExtra("isReLogin", false);// 是否需要重新登录
        initData();
        if (isReLogin) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = MSG_USERID_FOUND;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDataSucess(String tag, String msg, JSONObject resultJson) {
        // Closes the progress dialog before any branch runs; the WeChat auth branch opens a new
        // one for its follow-up call.
        endDialog();
        // The tag routes the reply: the unique class tag means phone login, "wechat_login" means
        // WeChat account login, and "wechat_auth" is the code exchange that leads into
        // "wechat_login".
        if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
            // The old id is read before storeLoginUserId overwrites it, so
            // prepareDataForLoginedUser can compare the previous and new accounts.
            String olduid = MyPreference.getInstance().getLoginUserId();
            // Saves the typed, trimmed credentials that initData fills in on the next start.
            MyPreference.getInstance().storeUserName(
                    username_text.getText().toString().trim());
            MyPreference.getInstance().storePassword(
                    psw_text.getText().toString().trim());
            String pwd_3rd = resultJson.getString("pwd_3rd");
            JSONObject user = resultJson.getJSONObject("user");
            // The name is "hx_" plus the user id, so id 42 gives hx_42; it and pwd_3rd are stored
            // under HX_LOGIN_USERNAME and HX_LOGIN_PASSWORD.
            String hxName = "hx_" + user.getString("id");
            MyPreference.getInstance().storeLoginUserId(user.getString("id"));

            MyPreference.getInstance().storeName(user.getString("name"));
            MyPreference.getInstance().storeUserImg(user.getString("img"));
            MyPreference.getInstance().storeMySess(
                    resultJson.getString("mysess"));
            MobclickAgentManager.INSTANCE.onProfileSignIn(null, user.getString("id"));

            MyPreference.getInstance().storeLoginStyle("in");
            JSONObject set = resultJson.getJSONObject("setting");
            int ps_show_yue = set.getIntValue("ps_show_yue");
            MyPreference.getInstance().storeShowYue(ps_show_yue);
            int ps_msg_push = set.getIntValue("ps_msg_push");
            MyPreference.getInstance().setIntValueBindUserId(
                    "ps_msg_push", ps_msg_push);
            UserUtils.setVipInfo(resultJson, msg);

            int ps_bind_wechat = set.getIntValue("ps_bind_wechat");
            // Optional settings overwrite their preferences only when the key is present, so
            // missing keys keep earlier values; ps_show_super_pow and ps_use_push are always
            // written, as 0 when absent under fastjson getIntValue.
            if (set.containsKey("ps_sch_star")) {
                MyPreference.getInstance().storeScheduleStar(
                        set.getString("ps_sch_star"));
            }
            if (set.containsKey("ps_sch_alarm")) {
                MyPreference.getInstance().storeDefaultSchAlarm(
                        set.getString("ps_sch_alarm"));
            }
            if (set.containsKey("ps_todo2_alarm")) {
                MyPreference.getInstance().storeDefaultTodoAlarm(
                        set.getString("ps_todo2_alarm"));
            }
            MyPreference.getInstance().storeShowSuperPow(
                    set.getIntValue("ps_show_super_pow"));

            if (set.containsKey("ps_sch_ispriv")) {
                MyPreference.getInstance().setIntValue(
                        "pri_set_choose",
                        set.getIntValue("ps_sch_ispriv"));
            }
            if (set.containsKey("ps_sch_autodelay")) {
                MyPreference.getInstance().setStringValue(
                        "yanqi_set_choose",
                        set.getString("ps_sch_autodelay"));
            }
            if (set.containsKey("ps_subscribe")) {
                MyPreference.getInstance().setIntValueBindUserId(
                        "ps_subscribe",
                        set.getIntValue("ps_subscribe"));
            }

            // Phone login stores the server's ps_bind_wechat flag, while the WeChat branch always
            // writes "1".
            MyPreference.getInstance().setStringValue("wx_login_state", "" + ps_bind_wechat);
            // The last-login key is suffixed with the user id stored a few lines earlier.
            MyPreference.getInstance().setStringValue(
                    "my_last_loginin_time"
                            + MyPreference.getInstance().getLoginUserId(),
                    System.currentTimeMillis() + "");
            MyPreference.getInstance().setStringValue(
                    "HX_LOGIN_USERNAME", hxName);
            MyPreference.getInstance().setStringValue(
                    "HX_LOGIN_PASSWORD", pwd_3rd);

            // Missing or non-positive timestamps fall back to now; for example, a regtime of 0
            // becomes the current milliseconds.
            long regtime = resultJson.getLongValue("regtime");
            if (regtime <= 0) {
                regtime = Calendar.getInstance().getTimeInMillis();
            }
            MyPreference.getInstance().setLongValue(
                    "regtime", regtime);

            long logintime = resultJson.getLongValue("login_ms");
            if (logintime <= 0) {
                logintime = Calendar.getInstance().getTimeInMillis();
            }
            MyPreference.getInstance().setLongValue(
                    "logintime", logintime);
            int PS_USE_PUSH = set.getIntValue("ps_use_push");
            MyPreference.getInstance().setIntValue(
                    "PS_USE_PUSH", PS_USE_PUSH);
            admin_grp_lst = resultJson.getString("admin_grp_lst");
            MyPreference.getInstance().setStringValue(
                    "admin_grp_lst", admin_grp_lst);
            // Each image limit falls back to 3 when it is absent or non-positive; 0 gives 3 and 5
            // stays 5.
            int sch_max_image = set.getIntValue("sch_max_image_num");
            int todo_max_image = set.getIntValue("todo_max_image_num");
            MyPreference.getInstance().setIntValueBindUserId(
                    "sch_max_image_num", sch_max_image > 0 ? sch_max_image : 3);
            MyPreference.getInstance().setIntValueBindUserId(
                    "todo_max_image_num", todo_max_image > 0 ? todo_max_image : 3);
            // Cleanup runs after all preferences are written and before data preparation switches
            // from olduid to the new id.
            doAfterServerLogin(hxName, pwd_3rd);
            PrepareDataForLoginedUserManager.INSTANCE.prepareDataForLoginedUser(this, olduid, MyPreference.getInstance().getLoginUserId());
        } else if (tag.equalsIgnoreCase("wechat_login")) {
            String olduid = MyPreference.getInstance().getLoginUserId();
            // Persists the profile from the auth step so reLogin can repeat this login without a
            // new WeChat authorization.
            JSONObject last_info = new JSONObject();
            last_info.put("nickname", nick);
            last_info.put("unionid", unionid);
            last_info.put("headimgurl", headUrl);
            MyPreference.getInstance().storeWeChatInfo(last_info.toJSONString());
            String pwd_3rd = resultJson.getString("pwd_3rd");
            JSONObject user = resultJson.getJSONObject("user");
            String hxName = "hx_" + user.getString("id");
            // The stored password is blanked only when a different non-empty user id was logged
            // in, so one account's phone password is never filled in for another.
            String oldUID = MyPreference.getInstance().getLoginUserId();
            if (!StringUtil.isNotNull(oldUID)
                    || oldUID.equals(user.getString("id"))) {
            } else {
                MyPreference.getInstance().storePassword("");
            }
            // The username becomes the phone number from the reply, which may differ from the text
            // in the field.
            MyPreference.getInstance().storeUserName(
                    resultJson.getString("phone"));
            MyPreference.getInstance().storeLoginUserId(user.getString("id"));

            MyPreference.getInstance().storeName(user.getString("name"));
            MyPreference.getInstance().storeUserImg(user.getString("img"));
            MyPreference.getInstance().storeMySess(
                    resultJson.getString("mysess"));
            MobclickAgentManager.INSTANCE.onProfileSignIn(null, user.getString("id"));

            MyPreference.getInstance().storeLoginStyle("wechat");
            JSONObject set = resultJson.getJSONObject("setting");
            int ps_show_yue = set.getIntValue("ps_show_yue");
            MyPreference.getInstance().storeShowYue(ps_show_yue);
            int ps_msg_push = set.getIntValue("ps_msg_push");
            MyPreference.getInstance().setIntValueBindUserId(
                    "ps_msg_push", ps_msg_push);
            UserUtils.setVipInfo(resultJson, msg);
            // Marks WeChat as bound unconditionally, since this account signed in through WeChat.
            MyPreference.getInstance().setStringValue("wx_login_state", "1");
            MyPreference.getInstance().setStringValue(
                    "my_last_loginin_time"
                            + MyPreference.getInstance().getLoginUserId(),
                    System.currentTimeMillis() + "");
            MyPreference.getInstance().setStringValue(
                    "HX_LOGIN_USERNAME", hxName);
            MyPreference.getInstance().setStringValue(
                    "HX_LOGIN_PASSWORD", pwd_3rd);

            long regtime = resultJson.getLongValue("regtime");
            if (regtime <= 0) {
                regtime = Calendar.getInstance().getTimeInMillis();
            }
            MyPreference.getInstance().setLongValue(
                    "regtime", regtime);

            long logintime = resultJson.getLongValue("login_ms");
            if (logintime <= 0) {
                logintime = Calendar.getInstance().getTimeInMillis();
            }
            MyPreference.getInstance().setLongValue(
                    "logintime", logintime);
            int PS_USE_PUSH = set.getIntValue("ps_use_push");
            MyPreference.getInstance().setIntValue(
                    "PS_USE_PUSH", PS_USE_PUSH);
            if (set.containsKey("ps_sch_star")) {
                MyPreference.getInstance().storeScheduleStar(
                        set.getString("ps_sch_star"));
            }
            if (set.containsKey("ps_sch_alarm")) {
                MyPreference.getInstance().storeDefaultSchAlarm(
                        set.getString("ps_sch_alarm"));
            }
            if (set.containsKey("ps_todo2_alarm")) {
                MyPreference.getInstance().storeDefaultTodoAlarm(
                        set.getString("ps_todo2_alarm"));
            }

            if (set.containsKey("ps_sch_ispriv")) {
                MyPreference.getInstance().setIntValue(
                        "pri_set_choose",
                        set.getIntValue("ps_sch_ispriv"));
            }
            if (set.containsKey("ps_sch_autodelay")) {
                MyPreference.getInstance().setStringValue(
                        "yanqi_set_choose",
                        set.getString("ps_sch_autodelay"));
            }
            if (set.containsKey("ps_subscribe")) {
                MyPreference.getInstance().setIntValueBindUserId(
                        "ps_subscribe",
                        set.getIntValue("ps_subscribe"));
            }
            MyPreference.getInstance().storeShowSuperPow(
                    set.getIntValue("ps_show_super_pow"));
            admin_grp_lst = resultJson.getString("admin_grp_lst");
            MyPreference.getInstance().setStringValue(
                    "admin_grp_lst", admin_grp_lst);
            int sch_max_image = set.getIntValue("sch_max_image_num");
            int todo_max_image = set.getIntValue("todo_max_image_num");
            MyPreference.getInstance().setIntValueBindUserId(
                    "sch_max_image_num", sch_max_image > 0 ? sch_max_image : 3);
            MyPreference.getInstance().setIntValueBindUserId(
                    "todo_max_image_num", todo_max_image > 0 ? todo_max_image : 3);
            doAfterServerLogin(hxName, pwd_3rd);
            PrepareDataForLoginedUserManager.INSTANCE.prepareDataForLoginedUser(this, olduid, MyPreference.getInstance().getLoginUserId());
        } else if (tag.equalsIgnoreCase("wechat_auth")) {
            // A null result ends with no further call. Otherwise the profile goes into nick,
            // unionid and headUrl for the "wechat_login" branch, and an empty unionid shows a
            // failure toast instead of calling vxLogin.
            if (resultJson != null) {
                showDialog(context);
                unionid = resultJson.getString("unionid");
                nick = resultJson.getString("nickname");
                headUrl = resultJson.getString("headimgurl");
                if (StringUtil.isNull(unionid)) {
                    Toast.makeText(this, "微信授权失败,请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    String version = AppUtils.getVersionForSpecialFormate(LoginActivity.this);
                    ServerUtil.vxLogin("wechat_login", "wechat", unionid, nick,
                            headUrl, version);
                }
            }
        }
    }

    /**
     * Forwards widgetFrom to MainActivity and, only alongside it, a non-empty id extra, then
     * finishes this screen.
     */
    public void startMainActivity() {
        Intent localIntent = new Intent(context,
                MainActivity.class);
        Bundle intentdata = new Bundle();
        String widgetFrom = getIntent().getStringExtra("widgetFrom");
        if (StringUtil.isNotNull(widgetFrom)) {
            intentdata.putString("widgetFrom", widgetFrom);
            String currentID = getIntent().getStringExtra("id");
            if (StringUtil.isNotNull(currentID)) {
                intentdata.putString("id", currentID);
            }
        }
        localIntent.putExtras(intentdata);

        startActivity(localIntent);
        finish();
    }


    /**
     * Starts a fresh LoginActivity with the chosen LoginStyle and finishes this one, so the new
     * onCreate reads the mode from the extra.
     */
    private void startLoginActivity(String loginModel) {
        Intent localIntent = new Intent(context, LoginActivity.class);
        localIntent.putExtra("LoginStyle", loginModel);
        startActivity(localIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always opens the exit prompt and consumes the event instead of closing this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showdialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;

    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        // On return from WeChat, a stored code is used once, being cleared before the wechat_auth
        // exchange; with no code, any progress dialog is closed, for example after the user backs
        // out of WeChat.
        String result = MyPreference.getInstance().getStringValue(
                "wx_login_request_code");
        if (StringUtil.isNotNull(result)) {
            MyPreference.getInstance().setStringValue(
                    "wx_login_request_code", "");
            showDialog(context);
            ServerUtil.wechat_auth("wechat_auth", result);
        } else {
            endDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a WeChat launch sets actionWX, so other stops leave any dialog alone.
        if(actionWX == 1){
            actionWX = 0;
            endDialog();
        }
    }
}
