/*
 * Shows the usage-guide screen: app name and version, links that open web pages, a manual update
 * check, privacy-consent withdrawal and a hidden switch between test and production connections.
 * onCreate injects the views, fills the title and version label, and starts a version request. The
 * reply to that request arrives in onDataSucess, matched by this activity's unique request name.
 * Each guide link passes a url and title to a web activity and logs an analytics event. Consent
 * withdrawal goes through a yes/no dialog whose answer is handled by mHandler.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.NotReceiveReminderManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

/**
 * aboutActivity
 *
 */
public class AboutActivity extends AbstractWhiteActivity {

    /**
     * Taps on the app icon counted within the current five-second window; set back to 1 when the
     * window expires or after reaching ten.
     */
    private int    clickCount            = 0;
    /**
     * Start time of the current tap window; it is zero at first, so the first tap always opens a
     * new window.
     */
    private long   last_clickCount_time;
    @ViewInject(R.id.about_app_name)
    TextView app_text;
    @ViewInject(R.id.about_version_new)
    TextView new_text;
    /**
     * Receives the answer from the yes/no dialog opened in yinsizhengceOnCabcelClick; only the
     * right-button message is acted on and every other what falls through.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Withdrawing consent resets both stored preference flags to false, then logs out
                // with an intent aimed at SplashActivity.
                case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                    // 取消同意后，并退出应用程序, 退出登录
                    MyPreference.getInstance().setBooleanValue(
                            "showPrivacyPolic", false);
                    MyPreference.getInstance().setBooleanValue(
                            "has_request_persimisson", false);
                    Intent intent = new Intent(AboutActivity.this,
                            SplashActivity.class);
                    LogoutManager.getInstance().logOut(AboutActivity.this,
                            intent, "");
                    break;

                default:
                    break;
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs; it is not overridden here.
            return false;
        }
    });

    @Event(value = R.id.about_ll_gongenjieshao, type = View.OnClickListener.class)
    private void aboutOnclick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://cms.app.example/man/about");
        bundle.putString("title", "功能介绍");
        startActivity(NoticeWebviewActivity.class, bundle);
        MtaManager.getInstance(context).trackCustomEvent(
                                                         context,
                                                         "event97",
                                                         "侧边栏-使用指南-功能介绍");
    }

    @Event(value = R.id.about_app_image, type = View.OnClickListener.class)
    private void appiconOnclick(View v) {
        // A tap more than 5000 ms after the window start begins a new window at count 1; otherwise
        // the count grows. Example: a first tap at t=0 sets the count to 1, later taps up to
        // t=5000 raise it, and the tenth such tap reaches 10; a tap at t=5001 restarts at 1.
        if (System.currentTimeMillis() - last_clickCount_time > 5 * 1000) {
            clickCount = 1;
            last_clickCount_time = System.currentTimeMillis();
        } else {
            clickCount++;
        }
        // Ten taps trigger the switch. The count drops to 1, but the window start is kept, so
        // further quick taps keep counting from there. Leaving test mode needs no password;
        // entering it goes through the password dialog.
        if (clickCount >= 10) {
            clickCount = 1;
            if (HeadUtils.get_ISTEST_status()) {
                changeConnect();
            } else {
                showConnectChangeDialog();
            }
        }
    }

    /**
     * Flips the stored test flag and refreshes the version label so the (内网) suffix matches the
     * new mode. It then logs out and closes this screen, and also closes the main screen when
     * MainActivity.instance is set.
     */
    private void changeConnect() {
        boolean oldStatus = HeadUtils.get_ISTEST_status();
        boolean newStatus = !oldStatus;
        HeadUtils.set_ISTEST_status(newStatus);
        setapp_text();
        if (newStatus) {
            ToastUtil.showLengthLong("你已经进入调试模式,杀死app重新启动即可恢复");
        } else {
            ToastUtil.showLengthLong("你已经进入正式模式");
        }
        // Logout here gets a null intent and this class's name, unlike the consent path, which
        // passes a SplashActivity intent and an empty string.
        LogoutManager.getInstance().logOut(this, null,
                AboutActivity.class.getName());
        finish();
        Activity mainActivity = MainActivity.instance;
        if (mainActivity != null) {
            mainActivity.finish();
        }
    }

    @Event(value = R.id.about_check_new_version, type = View.OnClickListener.class)
    private void checkOnclick(View v) {
        // The current time is stored as the last update-check time before NewVersion runs the
        // check. Any exception thrown while building or running the check is printed and
        // swallowed, so the screen stays open.
        long now = System.currentTimeMillis();
        MyPreference.getInstance().storeUpdateTime(now);
        try {
            new NewVersion(context, "check_ver", null)
                    .checkUpdateVersion(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = R.id.about_prolbom_solve, type = View.OnClickListener.class)
    private void functionOnclick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://cms.app.example/man/qa");
        bundle.putString("title", "常见问题");
        startActivity(NoticeWebviewActivity.class, bundle);
        MtaManager.getInstance(context).trackCustomEvent(
                                                         context,
                                                         "event100",
                                                         "侧边栏-使用指南-常见问题");
    }

    private void setTitleBar() {
        AbsGetTitleTextView().setText("使用指南");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_about);
        // 注册 xUtils
        x.view().inject(this);
        setTitleBar();
        setapp_text();
        // The reply is handled in onDataSucess, which recognizes it by this same unique request
        // name.
        ServerUtil.getNewVersion(getUniqueRequestClassName());
    }

    @Override
    public void onDataSucess(String methodName, String responseString,
            JSONObject result) {
        super.onDataSucess(methodName, responseString, result);
        // The base class sees every response first; only the version reply is handled here.
        if (methodName.equalsIgnoreCase(getUniqueRequestClassName())) {
            // 检查更新接口
            int newver = result.getIntValue("versionCode");
            int currentVer = CurrentVersion.getVersionCode(context);
            if (newver > currentVer) {
                new_text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
    }

    /**
     * Builds the label as app name, a space, the version name, and the (内网) suffix while test mode
     * is on; it is called at creation and after every mode switch.
     */
    private void setapp_text() {
        String str = getResources().getText(R.string.app_name).toString();
        String versinName = CurrentVersion.getVersinName(this, false);
        // 更改应用提示文件说明
        app_text.setText(str + " " + versinName
                                 + (HeadUtils.get_ISTEST_status() ? "(内网)"
                                    : ""));
    }

    @Event(value = R.id.shoubudaotixing, type = View.OnClickListener.class)
    private void shoubudaotixingOnclick(View v) {
        NotReceiveReminderManager.INSTANCE.NotReceiveReminder(this);
    }

    /**
     * 弹出改变连接改变的对话框
     */
    private void showConnectChangeDialog() {
        // The password prompt can only be left through its buttons, since setCancelable(false)
        // ignores back presses and outside taps.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        dialog.setTitle("请输入密码");
        dialog.setView(editText);
        // Button roles run against their labels: the positive button carries 取消 and only closes
        // the dialog, while the negative one carries 确定 and runs the check.
        dialog.setPositiveButton("取消", null);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String msg = editText.getText().toString();
                // Spaces anywhere in the input are removed before an exact, case-sensitive
                // comparison. A wrong entry only shows a toast through showDebugLengthLong and
                // leaves the mode unchanged.
                if (StringUtil.isNotNull(msg)
                        && msg.replace(" ", "").equals("DEBUG_MODE_PASSWORD")) {
                    changeConnect();
                } else {
                    ToastUtil.showDebugLengthLong("请输入正确的密码");
                }
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    @Event(value = R.id.tianjiadaozhuomian, type = View.OnClickListener.class)
    private void tianjiadaozhuomianOnclick(View v) {
        Intent intent = new Intent(AboutActivity.this,
                NoticeWebviewActivity.class);
        // This link builds the Intent directly instead of using the Bundle helper, but it carries
        // the same url and title extras as the other guide links.
        intent.putExtra("url", "http://cms.app.example/node/desktop");
        intent.putExtra("title", "添加到桌面");
        startActivity(intent);
        MtaManager.getInstance(context).trackCustomEvent(
                                                         context,
                                                         "event99",
                                                         "侧边栏-使用指南-添加到桌面");
    }

    @Event(value = R.id.yinsizhengcecancel, type = View.OnClickListener.class)
    private void yinsizhengceOnCabcelClick(View v) {
        // The answer comes back through mHandler, which acts only on the right-button message.
        DialogUtil.showYesOrNoDialog(AboutActivity.this, "你确定要取消同意？", "否",
                                     "是", mHandler);
    }

    @Event(value = R.id.yinsizhengce, type = View.OnClickListener.class)
    private void yinsizhengceOnClick(View v) {
        // The privacy and agreement pages pass only a url, with no title, to
        // MyCustomWebviewActivity.
        Intent intent = new Intent(AboutActivity.this,
                MyCustomWebviewActivity.class);
        intent.putExtra("url", "http://cms.app.example/privacy_android");
        startActivity(intent);
    }

    @Event(value = R.id.yonghuxieyi, type = View.OnClickListener.class)
    private void yonghuxieyiOnClick(View v) {
        Intent intent = new Intent(AboutActivity.this,
                MyCustomWebviewActivity.class);
        intent.putExtra("url", "http://cms.app.example/service_protocol");
        startActivity(intent);
    }

    @Event(value = R.id.about_ll_guide, type = View.OnClickListener.class)
    private void zhinanOnclick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://cms.app.example/man/help");
        bundle.putString("title", "使用指南");
        startActivity(NoticeWebviewActivity.class, bundle);
        MtaManager.getInstance(context).trackCustomEvent(
                                                         context,
                                                         "event98",
                                                         "侧边栏-使用指南-使用指南");
    }
}
