/*
 * Decides at launch whether to send the user to the slide pages, the login screen or the main
 * screen. The decision uses the stored old version code compared with the installed one, the login
 * state and a few preference keys. Each route first records its target in goWhat. The login and
 * slide routes then stop until the privacy dialog has been accepted, and that dialog's buttons
 * re-enter the route named by goWhat. Every route starts a background thread that creates the
 * storage folders and moves data from an older folder, reporting failures back to the main thread
 * through MyHandler as a toast.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.base.BaseNoHXLoginResumeActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.PrepareDataForLoginedUserManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.CommonUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.FileUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import com.mylhyl.acp.Acp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

/**
 * 类描述：启动（加载）页
 */
public class SplashActivity extends BaseNoHXLoginResumeActivity {
    //AlphaAnimation对象：创建渐变/透明度渐变动画，作用于指定对象
    private AlphaAnimation ainmation;

    //Handler 类: 全局定义的Handler类（作用：在主线程中与子线程交互）
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Stays true unless initData finds no stored old version code; it is handed to the slide pages
     * as the "isReLogin" extra.
     */
    private boolean isReLogin = true;
    /**
     * Name of the route last entered. The privacy dialogs and the permission callbacks compare it
     * case-insensitively to resume that same route; an empty value makes the permission callbacks
     * finish the splash instead.
     */
    private String goWhat = "";
    /**
     * Root layout of the splash screen; permissionDialog makes its background transparent while
     * the permission panel is showing.
     */
    private LinearLayout splash_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set and before initData, so the routing below works on freshly
        // reloaded data.
        PrepareDataForLoginedUserManager.INSTANCE.prepareDataForLoginedUser(this);//重新加载一下软件数据

        setContentView(R.layout.activity_splash);
        // Must be assigned before initData runs, because permissionDialog, reached from the
        // routes, changes this layout's background.
        splash_lay = (LinearLayout) findViewById(R.id.splash_start);

        // Set to false while the splash is alive; onDestroy sets it back to true.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", false);
        // Any value that StringUtil.isNotNull accepts is overwritten with "0" on every launch.
        if (StringUtil.isNotNull(MyPreference.getInstance().getStringValue("reSetAlarm_Time"))) {
            MyPreference.getInstance().setStringValue("reSetAlarm_Time", "0");
        }

        // A stored value of 0 means the key was never written, so the first-use time is recorded
        // once and never replaced afterwards.
        if (MyPreference.getInstance().getLongValue("first_use_this_app_time", 0) == 0) {//记录首次使用时间
            MyPreference.getInstance().setLongValue("first_use_this_app_time", System.currentTimeMillis());
        }

        initData();//初始化数据

    }

    @Override
    public void initData() {
        try {
            MyApp.getMyApp().setMycurrentTabIndex(0);//记录MainActivity所在的页数
            // Analytics sign-in reports "0" both for an empty user id and for the id "-1000"; any
            // other id is reported as it is.
            if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) {//umeng 信息统计
                MobclickAgentManager.INSTANCE.onProfileSignIn("0");
            } else {
                if (MyPreference.getInstance().getLoginUserId().equalsIgnoreCase("-1000")) {
                    MobclickAgentManager.INSTANCE.onProfileSignIn("0");
                } else {
                    MobclickAgentManager.INSTANCE.onProfileSignIn(MyPreference.getInstance().getLoginUserId());
                }

            }


            //通过存放在sp中的App版本号和通过getPackageInfo获得的版本号进行比较，从而判断App是否是首次安装启动
            if (MyPreference.getInstance().getOldVersionCode() < CurrentVersion.getVersionCode(context)) {
                // Runs only when the installed version code is greater than the stored one (first
                // install or upgrade). It clears the handset info, resets the new-version flag and
                // marks sync as not done, all before routing.
                MyPreference.getInstance().setStringValue("handSetInfo", "");
                NewVersion.setNoHasNewVersion();

                MyPreference.getInstance().storeSyncUserState(false);

                // A stored code of 0 means no version was ever saved. Example: stored 0, installed
                // 30 makes isReLogin false, and with no last-login time for the current id the
                // user goes to the slide pages.
                if (MyPreference.getInstance().getOldVersionCode() == 0) {
                    isReLogin = false;//首次安装启动
                } else {
                    if (LoginManager.INSTANCE.isLogined()) {
                        // On an upgrade with a logged-in user, the per-user counter key
                        // "MainActivityInCount" plus the user id is set to 2.
                        MyPreference.getInstance().setIntValue("MainActivityInCount" + UserUtils.getLoginUserId(), 2);
                    }
                }

                // The last-login time is keyed by the login user id; an empty value means that id
                // has no recorded login on this device.
                if (TextUtils.isEmpty(MyPreference.getInstance().getStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId()))) {
                    goLoadingActivity();//去滑动页
                } else {
                    // A positive session-expired count sends the user to login ahead of every
                    // other check, and the return skips the remaining routing.
                    if (MyPreference.getInstance().getIntValue("STATUS_SESSEXPIRE_COUNT", 0) > 0) {
                        goLoginActivity();
                        return;
                    }
                    // On this one installed version code, a user with a recorded login still goes
                    // to the slide pages instead of the main screen.
                    if (CurrentVersion.getVersionCode(context) == 2215) {// 此版本强制走滑动页
                        goLoadingActivity();//去滑动页
                    } else {// 正常处理
                        String loginUserId = MyPreference.getInstance().getLoginUserId();
                        MobclickAgentManager.INSTANCE.onProfileSignIn(loginUserId);
                        goMainActivity();
                    }
                }
            } else {
                // Same version as stored: a visitor login goes straight to the main screen, before
                // any check of the last-login time.
                if (LoginManager.INSTANCE.isVisitorsLogin()) {//这里添加游客验证
                    goMainActivity();//去app首页
                } else {
                    if (TextUtils.isEmpty(MyPreference.getInstance().getStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId()))) {

                        // No recorded login for the current id, so the user must log in again.
                        goLoginActivity();//去登录页
                    } else {
                        if (MyPreference.getInstance().getIntValue("STATUS_SESSEXPIRE_COUNT", 0) > 0) {
                            goLoginActivity();
                            return;
                        }

                        String loginUserId = MyPreference.getInstance().getLoginUserId();
                        MobclickAgentManager.INSTANCE.onProfileSignIn(loginUserId);

                        goMainActivity();//去app首页
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during routing prints the stack trace and closes the splash without
            // starting another screen.
            e.printStackTrace();
            SplashActivity.this.finish();
        }
    }

    private void goLoadingActivity() {//滑动页面>登录页面
        // The no-argument wrappers pass true, which sends the route through checkPermissions.
        goLoadingActivity(true);
    }

    private void goLoginActivity() {
        goLoginActivity(true);
    }

    private void goMainActivity() {//主页面
        goMainActivity(true);
    }

    private void goLoginActivity(boolean need_request_permission) {
        // goWhat is set before the privacy check, so the privacy dialog buttons know which route
        // to re-enter.
        goWhat = "goLoginActivity";

        // Returns before any side effect while the policy is not yet accepted; accepting it calls
        // this route again.
        if (!showPrivacyPolic()) {
            return;
        }

        // Each initSDK call starts its own folder thread.
        initSDK();
        if (null != ainmation) {
            ainmation.cancel();
            ainmation = null;
        }

        BuglyManager.INSTANCE.leaveBreadcrumb(SplashActivity.class.getName());

        // checkPermissions always returns true, so the true path repeats the folder setup and then
        // opens login. The false path, used after a permission denial, opens login without any
        // check.
        if (need_request_permission) {
            if (checkPermissions()) {
                initSDK();
                if (null != ainmation) {
                    ainmation.cancel();
                    ainmation = null;
                }

                BuglyManager.INSTANCE.leaveBreadcrumb(SplashActivity.class.getName());

                startLoginActivity();
            }
        } else {// 有可能具备这些权限
            initSDK();
            if (null != ainmation) {
                ainmation.cancel();
                ainmation = null;
            }

            BuglyManager.INSTANCE.leaveBreadcrumb(SplashActivity.class.getName());

            startLoginActivity();
        }
    }

    private void goLoadingActivity(boolean need_request_permission) {
        // Same flow as the login route, but it leaves no crash-report breadcrumb and ends on the
        // slide pages.
        goWhat = "goLoadingActivity";

        if (!showPrivacyPolic()) {
            return;
        }

        initSDK();
        if (null != ainmation) {
            ainmation.cancel();
            ainmation = null;
        }

        if (need_request_permission) {
            if (checkPermissions()) {
                initSDK();
                if (null != ainmation) {
                    ainmation.cancel();
                    ainmation = null;
                }

                startLoadingViewpageActivity();
            }
        } else {// 有可能具备这些权限
            initSDK();
            if (null != ainmation) {
                ainmation.cancel();
                ainmation = null;
            }

            startLoadingViewpageActivity();
        }

    }

    private void goMainActivity(boolean need_request_permission) {
        // Unlike the login and slide routes, this one never checks the privacy flag. The privacy
        // dialogs also never re-enter it, since they only test for the other two route names.
        goWhat = "goMainActivity";
        initSDK();
        if (null != ainmation) {
            ainmation.cancel();
            ainmation = null;
        }

        if (need_request_permission) {
            if (checkPermissions()) {
                initSDK();
                if (null != ainmation) {
                    ainmation.cancel();
                    ainmation = null;
                }

                startMainActivity();
            }
        } else {// 有可能具备这些权限
            initSDK();
            if (null != ainmation) {
                ainmation.cancel();
                ainmation = null;
            }

            startMainActivity();
        }

    }


    /**
     * Always reports that permissions are available, so each route starts its target directly and
     * permissionDialog is never reached from here.
     */
    private boolean checkPermissions() {
        return true;
    }


    /**
     * Shows the permission panel from the splash layout. Its Next button builds a message from the
     * permission descriptions stored by the static block and requests the listed permissions
     * through Acp. Both the granted and the denied callbacks resume the route named in goWhat.
     */
    private void permissionDialog(final ArrayList<String> permissionsList) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.permission_layout);
        layout.setVisibility(View.VISIBLE);
        Button permission_next = (Button) findViewById(R.id.permission_next);
        splash_lay.setBackgroundResource(R.color.transparent);
        layout.setVisibility(View.VISIBLE);
        permission_next.setOnClickListener(new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v) {
                // With a null or empty list no request is made, and the panel is simply hidden
                // below.
                if (permissionsList != null && permissionsList.size() > 0) {
                    // Example: for a list holding only CAMERA, the message is the quoted app name,
                    // the "needs permission" line, then the stored camera description followed by
                    // a newline.
                    String needPermission = "\"" + AppUtils.getAppName(SplashActivity.this) + "\"" + "需要权限:\n";
                    for (int i = 0; i < permissionsList.size(); i++) {
                        // Descriptions are read from preferences using the permission constant as
                        // the key, and those keys are written by the static block at class load.
                        needPermission += MyPreference.getInstance().getStringValue(permissionsList.get(i)) + "\n";//权限说明
                    }


                    Acp.getInstance(SplashActivity.this)
                            .request(new AcpOptions.Builder()
                                            .setPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]))
                                            .setDeniedMessage(needPermission)
                                            .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                                            .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                                            .setRationalBtn(getResources().getString(R.string.RationalBtn))
                                            .setRationalMessage(needPermission)
                                            .build()
                                    , new AcpListener() {
                                        @Override
                                        public void onGranted() {

                                            // Both callbacks record that permissions were
                                            // requested and start the local image scan, whatever
                                            // the result was.
                                            MyPreference.getInstance().setBooleanValue("has_request_persimisson", true);
                                            LocalImageHelper.init();
                                            LocalImageHelper.startBackgroundScan();

                                            // After a grant, the route is re-entered through the
                                            // no-argument wrapper, so it passes the privacy check
                                            // and checkPermissions again.
                                            if (!TextUtils.isEmpty(goWhat) && "goMainActivity".equalsIgnoreCase(goWhat)) {//页面逻辑，goMain
                                                goMainActivity();
                                            } else if (!TextUtils.isEmpty(goWhat) && "goLoginActivity".equalsIgnoreCase(goWhat)) {
                                                goLoginActivity();
                                            } else if (!TextUtils.isEmpty(goWhat) && "goLoadingActivity".equalsIgnoreCase(goWhat)) {
                                                goLoadingActivity();
                                            } else {
                                                SplashActivity.this.finish();
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedList) {
                                            MyPreference.getInstance().setBooleanValue("has_request_persimisson", true);
                                            LocalImageHelper.init();
                                            LocalImageHelper.startBackgroundScan();

                                            if (!TextUtils.isEmpty(goWhat) && "goMainActivity".equalsIgnoreCase(goWhat)) {
                                                // After a denial, false is passed so the route skips
                                                // checkPermissions and goes straight to its target.
                                                goMainActivity(false);
                                            } else if (!TextUtils.isEmpty(goWhat) && "goLoginActivity".equalsIgnoreCase(goWhat)) {
                                                goLoginActivity(false);
                                            } else if (!TextUtils.isEmpty(goWhat) && "goLoadingActivity".equalsIgnoreCase(goWhat)) {
                                                goLoadingActivity(false);
                                            } else {
                                                SplashActivity.this.finish();
                                            }
                                        }

                                    }
                            );
                }
                // Runs as soon as the request call returns, whether or not a request was made; the
                // splash background is then reset.
                layout.setVisibility(View.GONE);
                splash_lay.setBackgroundResource(R.color.clear);//颜色设置完全透明

            }
        });
    }

    private void initSDK() {
        // Folder creation is the only setup done here, and it runs on a new thread on each call.
        createSDCardDir();//创建资源文件夹
    }

    private boolean showPrivacyPolic() {

        // Returns true once the policy has been accepted. Otherwise it shows a dialog that cannot
        // be cancelled and returns false so the caller stops; the dialog's buttons later continue
        // the flow.
        if (!MyPreference.getInstance().getBooleanValue("showPrivacyPolic", false)) {
            try {
                final Dialog dialog = new Dialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.showprivacypilicdialog, null);
                final TextView righttextView = view.findViewById(R.id.showprivacypilicdialog_title);

                final TextView showprivacypilicdialog_leftTextView = (TextView) view.findViewById(R.id.showprivacypilicdialog_leftTextView);
                final TextView showprivacypilicdialog_rightTextView = (TextView) view.findViewById(R.id.showprivacypilicdialog_rightTextView);
                TextView showprivacypilicdialog_content = (TextView) view.findViewById(R.id.showprivacypilicdialog_content);

                righttextView.setText("服务协议和隐私政策");

                // The dialog text is built from five parts appended in order: plain text, a
                // clickable service-agreement link, "and", a clickable privacy-policy link, then
                // closing text.
                SpannableString ss1 = new SpannableString("请你务必审慎阅读，充分理解“服务协议”和“隐私政策”条款,包括但不限于:为了向你提供即时通讯，内容分享等服务，我们需要搜集你的设备信息，操作日志等个人信息和存储信息。你可以在“设置”中查看，变更，删除个人信息并管理你的授权。\n你可点击阅读");

                SpannableString ss2 = new SpannableString("《服务协议》");
                ss2.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Each link opens the in-app web page activity with the page address in
                        // the "url" extra.
                        Intent intent = new Intent(SplashActivity.this, MyCustomWebviewActivity.class);
                        intent.putExtra("url", "http://cms.app.example/service_protocol");// 用户协议
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in a blue color without an underline.
                        ds.setColor(Color.parseColor("#32afff"));
                        ds.setUnderlineText(false);
                    }
                }, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString ss3 = new SpannableString("和");

                SpannableString ss4 = new SpannableString("《隐私政策》");
                ss4.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(SplashActivity.this, MyCustomWebviewActivity.class);
                        intent.putExtra("url", "http://cms.app.example/privacy_android");// 隐私政策
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#32afff"));
                        ds.setUnderlineText(false);
                    }
                }, 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString ss5 = new SpannableString("了解详细信息。如你阅后同意,点击“同意并继续”开始接受我们的服务。");

                showprivacypilicdialog_content.append(ss1);
                showprivacypilicdialog_content.append(ss2);
                showprivacypilicdialog_content.append(ss3);
                showprivacypilicdialog_content.append(ss4);
                showprivacypilicdialog_content.append(ss5);

                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                showprivacypilicdialog_content.setMovementMethod(LinkMovementMethod.getInstance());

                // Declining dismisses this dialog and opens the second-chance dialog instead of
                // closing the app at once.
                showprivacypilicdialog_leftTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        showPrivacyPolicNext();
                    }
                });

                showprivacypilicdialog_rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The flag is stored before the route is re-entered, so showPrivacyPolic
                        // returns true on re-entry. Without it, the dialog would simply be shown
                        // again. Third-party libraries are then initialised only after agreement.
                        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
                        MyApp.getMyApp().delayInit3RLibrary();
                        if (StringUtil.equalsIgnoreCase("goLoadingActivity", goWhat)) {
                            goLoadingActivity();
                        } else if (StringUtil.equalsIgnoreCase("goLoginActivity", goWhat)) {
                            goLoginActivity();
                        }
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                // requestWindowFeature must run before setContentView, or Android rejects the
                // feature request.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // Fixed size of 288dp by 288dp, converted to pixels for the device density.
                lp.width = DensityUtil.dip2px(this, 288);// 定义宽度
                lp.height = DensityUtil.dip2px(this, 288);// 定义高度
                dialogWindow.setAttributes(lp);
                // Not cancellable, so Back or an outside tap cannot close the dialog without a
                // choice.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Second-chance dialog after a decline. The left button closes the splash. The right button
     * re-enters the route without storing the accepted flag, so showPrivacyPolic shows the first
     * dialog again.
     */
    private void showPrivacyPolicNext() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.showprivacypilicnextdialog, null);
            final TextView showprivacypilicdialognext_leftTextView = (TextView) view.findViewById(R.id.showprivacypilicdialognext_leftTextView);
            final TextView showprivacypilicdialognext_rightTextView = (TextView) view.findViewById(R.id.showprivacypilicdialognext_rightTextView);

            showprivacypilicdialognext_leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    finish();
                }
            });

            showprivacypilicdialognext_rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (StringUtil.equalsIgnoreCase("goLoadingActivity", goWhat)) {
                        goLoadingActivity();
                    } else if (StringUtil.equalsIgnoreCase("goLoginActivity", goWhat)) {
                        goLoginActivity();
                    }
                }
            });

            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // Only the width is fixed here; the height keeps the value from the window's layout
            // parameters.
            lp.width = DensityUtil.dip2px(this, 288);// 定义宽度
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 跳转到滑动页
     */
    private void startLoadingViewpageActivity() {//滑动页
        Intent intent = new Intent(context, LoadingViewpageActivity.class);
        // Tells the slide pages whether this launch is a first install (false) or not (true).
        intent.putExtra("isReLogin", isReLogin);
        startActivity(intent);
        // The splash finishes after each start, so Back from the next screen does not return here.
        SplashActivity.this.finish();


    }


    private void startLoginActivity() {//登录页
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);

        SplashActivity.this.finish();
    }

    private void startMainActivity() {//主活动

        Intent intent = new Intent(context, MainActivity.class);
        // Extras that started the splash are forwarded unchanged, so that data reaches
        // MainActivity.
        Bundle extras = this.getIntent().getExtras();//接收传递的数据
        if (extras != null) {
            intent.putExtras(extras);
        }
        LogUtils.debug_i("启动时间_startMainActivity", System.currentTimeMillis() + "");
        startActivity(intent);

        SplashActivity.this.finish();

    }

    /**
     * 函数描述
     * 创建sd资源文件夹
     */
    private void createSDCardDir() {
        // Runs off the main thread. Failures are posted as message 1 to mHandler, which was
        // created with this activity and shows the toast on its thread.
        new Thread(new Runnable() {
            //Thead为线程
            @Override
            public void run() {
                if (CommonUtils.isExitsSdcard()) {//sd卡是否存在
                    /**
                     * 创建主文件夹
                     */
                    File dir = new File(Constants.VXIA_PATH);
                    if (!dir.exists()) {
                        // mkdir creates only the last folder of the path; when it fails, a message
                        // asking for storage permission is posted.
                        if (!dir.mkdir()) {
                            if (null != mHandler) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = "请开放应用读写sd卡的权限";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            /// 如果创建了一个新的路径，且旧的路径存在，应该把旧路径下的数据拷贝到新的路径下。
                            copyDataToNewDirectory();
                        }
                    } else {
                        /// 新的路径已存在，且旧的路径存在时，把旧路径下的数据拷贝到新的路径下。
                        copyDataToNewDirectory();
                    }

                    /**
                     * 创建资源文件夹
                     */
                    File imageDir = new File(Constants.IMGAGE_PATH);
                    // mkdirs also creates any missing parent folders of the image path.
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }

                } else {
                    if (null != mHandler) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = getResources().getString(R.string.sd_card_does_not_exist);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }


    /// 如果新的路径和旧的路径都存在，把旧路径下的数据拷贝到新的路径下，然后删除旧路径。
    private synchronized void copyDataToNewDirectory() {
        // Synchronized on the activity because each initSDK call starts its own thread, and the
        // true paths call initSDK twice. A later thread finds the old folder already deleted and
        // skips the copy.
        try {
            /// 老的路径是否存在，如果存在，把所有文件copy到新文件路径中
            File oldPath = new File(Constants.VXIA_PATH_OLD);
            File newPath = new File(Constants.VXIA_PATH);
            // Copies only when both folders exist; if there is no old folder, nothing happens.
            if (oldPath.exists() && newPath.exists()) {
                FileUtil.copyDirectiory(Constants.VXIA_PATH_OLD, Constants.VXIA_PATH);//拷贝操作
                try {
                    // A delete failure is reported on its own, so the copied data stays. A copy
                    // failure goes to the outer catch and skips the delete.
                    FileUtil.deleteFolder(Constants.VXIA_PATH_OLD);//删除旧路径
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the flag that onCreate set to false.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        } else {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        } else {

        }

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages from the folder thread
         * are still pending.
         */
        WeakReference<SplashActivity> mActivity;

        MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity theActivity = mActivity.get();
            // Only message 1 is handled, and its obj must be a String holding the toast text.
            switch (msg.what) {
                case 1:
                    ToastUtil.show(theActivity, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // Runs once when the class loads, before onCreate. It stores a description text for each
        // permission under the permission constant, and permissionDialog reads these texts.
        MyPreference.getInstance().setStringValue(PermissionManager.READ_PHONE_STATE, "访问电话状态");//各权限的说明文字
        MyPreference.getInstance().setStringValue(PermissionManager.READ_CALENDAR, "读出日程日历");
        MyPreference.getInstance().setStringValue(PermissionManager.WRITE_EXTERNAL_STORAGE, "允许程序写入外部存储，如SD卡上写文件");
        MyPreference.getInstance().setStringValue(PermissionManager.READ_EXTERNAL_STORAGE, "允许程序读出外部存储，如SD卡上写文件");
        MyPreference.getInstance().setStringValue(PermissionManager.READ_CONTACTS, "读出联系人");
        MyPreference.getInstance().setStringValue(PermissionManager.RECORD_AUDIO, "录制声音通过手机或耳机的麦克");
        MyPreference.getInstance().setStringValue(PermissionManager.CALL_PHONE, "允许程序从非系统拨号器里输入电话号码");
        MyPreference.getInstance().setStringValue(PermissionManager.CAMERA, "允许访问摄像头进行拍照或扫一扫");
    }

}
