/*
 * Settings hub: each row on the screen either opens another screen or runs an action such as
 * update check, logout or cache clearing, all dispatched by view id in onClick. initView wires
 * every row to this activity and builds the version line, adding an update tag when NewVersion
 * reports a newer build, and shows the VIP tip only to non-VIP users. A manual update check shows
 * a progress dialog, and mHandler closes it when the message with the check-update code arrives.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.flutter.activity.FlutterBaseActivity;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

// 设置界面
public class SetMainActivity extends AbstractWhiteActivity implements View.OnClickListener {

    View code_layout;
    TextView codeNameText;

    /**
     * Only the manual update message closes the progress dialog; every message, whatever its code,
     * is reported as handled.
     */
    private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 更新检测结束后关闭进度框
            if (msg.what == HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT) {
                endDialog();
            }
            return true;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_set_new);
        AbsGetTitleTextView().setText("设置");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        initView();
    }


    private void initView() {
        // 1 设置布局
        findViewById(R.id.set_new_syscal_layout).setOnClickListener(this);
        findViewById(R.id.set_new_exportsch_layout).setOnClickListener(this);
        findViewById(R.id.set_new_myset_layout).setOnClickListener(this);
        findViewById(R.id.set_new_zhanghao_layout).setOnClickListener(this);
        findViewById(R.id.set_new_quanxian_layout).setOnClickListener(this);
        // 2 关于布局
        findViewById(R.id.set_new_checkupdate_layout).setOnClickListener(this);
        findViewById(R.id.set_new_help_layout).setOnClickListener(this);
        findViewById(R.id.set_new_fankui_layout).setOnClickListener(this);
        findViewById(R.id.set_new_gongzhonghao_layout).setOnClickListener(this);
        findViewById(R.id.set_new_clear_layout).setOnClickListener(this);
        findViewById(R.id.set_new_quit_button).setOnClickListener(this);
        // 当前版本及更新检测
        code_layout = findViewById(R.id.set_new_codename_layout);
        codeNameText = (TextView) findViewById(R.id.set_new_codename_textview);
        code_layout.setOnClickListener(this);
        String appName = getResources().getText(R.string.app_name).toString();
        String appVersion = CurrentVersion.getVersinName(this, false);
        // With a newer version, the text is built in pieces so that only the trailing 更新 word gets
        // the blue colour span; otherwise the whole line is plain text ending in (已是最新).
        if (NewVersion.checkHasNewVersion()) {
            codeNameText.setText("");
            codeNameText.append(appName + " V" + appVersion + " ");
            SpannableString updateText = new SpannableString("更新");
            updateText.setSpan(new ForegroundColorSpan(Color.parseColor("#32afff")), 0,
                    updateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeNameText.append(updateText);
        } else {
            codeNameText.setText(appName + " V" + appVersion + " (已是最新)");
        }
        // The VIP tip is hidden for VIP users and shown for everyone else; it is evaluated once
        // per onCreate.
        if (UserUtils.isVip()) {
            findViewById(R.id.activity_set_new_layout_viptipview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_set_new_layout_viptipview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检测本程序的最新版本。
     *
     */
    public void checkUpdate() {
        // The check time is stored before the check starts, so it is recorded even if the check
        // throws.
        long currentTime = System.currentTimeMillis();
        MyPreference.getInstance().storeUpdateTime(currentTime);
        try {
            // The dialog opened here is closed either by mHandler when the check reports back or
            // by the catch block below, so it is not left open on a failure inside this block.
            showCustomProgressDialog(context, "", true, true);
            NewVersion newVersion = new NewVersion(context, "check_ver", this.mHandler);
            newVersion.checkUpdateVersion(1);
        } catch (Exception e) {
            endDialog();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout clears the database cache, logs out with this class name as the source, and
            // then closes both this screen and, if one is registered, the main activity.
            case R.id.set_new_quit_button:// 注销
                LogoutManager.getInstance();
                LogoutManager.cleardbcache(null);
                LogoutManager.getInstance().logOut(context, null,SetMainActivity.class.getName());
                this.finish();
                Activity mainActivity=MainActivity.instance;
                if(null!=mainActivity){
                    mainActivity.finish();
                }
                break;
            case R.id.set_new_syscal_layout:// 同步系统日历
                startActivity(new Intent(context, SysCalendarActivity.class));
                MtaManager.getInstance(context)
                        .trackCustomEvent(context, "event21", "同步系统日历");
                break;
            case R.id.set_new_exportsch_layout:// 日程周报和导出备份
                // VIP users open the weekly report and export screen through the Flutter route
                // name; other users are sent to the professional edition introduction instead.
                if (UserUtils.isVip()) {
                    FlutterBaseActivity.startActivity(this,"weekly_and_export");
                } else {
                    VipUtils.goToPersonalProfessionalEditionIntroduce();
                }
                break;
            case R.id.set_new_myset_layout:// 各项设置
                startActivity(MySetActivity.class);
                break;
            case R.id.set_new_zhanghao_layout:// 账号信息
                startActivity(ZhanghuSetActivity.class);
                break;
            case R.id.set_new_quanxian_layout:
                startActivity(PrivacySettingActivity.class);
                break;
            case R.id.set_new_checkupdate_layout:
            case R.id.set_new_codename_layout:// 检测新版本
                checkUpdate();
                break;
            case R.id.set_new_help_layout:// 使用指南
                startActivity(AboutActivity.class);
                MtaManager.getInstance(context).trackCustomEvent(context, "event23", "使用指南");
                break;
            case R.id.set_new_fankui_layout:// 意见反馈
                LoginManager.INSTANCE.chatWithCustomerService(this);
                break;
            case R.id.set_new_gongzhonghao_layout:
                //公众号
                Intent fetchIntent = new Intent(context, MyCustomWebviewActivity.class);
                fetchIntent.putExtra("url", "http://cms.example/app/gzh");
                fetchIntent.putExtra("title", "网页版以及公众号");
                startActivity(fetchIntent);
                break;
            case R.id.set_new_clear_layout://清理缓存
                // Unlike logout, the clicked view is passed in here instead of null.
                LogoutManager.getInstance();
                LogoutManager.cleardbcache(v);
                break;

            default:
                break;
        }
    }

}
