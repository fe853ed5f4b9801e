/*
 * Serves as a base activity that hooks screens into app-wide services, much as BaseActivity does.
 * onCreate sets context and registers with MyApp's data listeners and AppManager; onDestroy undoes
 * both. onResume runs account and HX login, resumes analytics, clears the moveTaskToBack
 * preference and installs a new local receiver for the yyhd broadcast. That receiver stays
 * registered through onPause and is only removed in onStop or at the next resume. On that
 * broadcast it loads img_link and shows the dialog via the main handler without updating
 * SysMsgDao. Permission helpers, dialog wrappers, activity starts and text sending through
 * ChatUtils round it out.
 */
package cn.com.fensanix.vxia.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.glide.GlideTarget;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.jetbrains.annotations.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * FragmentActivity抽象类<br>
 * <p>
 */
public abstract class BaseAnyActivity extends SupportActivity implements Base {
    /**
     * Set to this in init; startActivity helpers depend on it.
     */
    protected Context context;
    /**
     * Holds the most recently registered receiver; unRegisterReceiver leaves it set, and
     * initReceiveBroadCast replaces it on each resume.
     */
    MyReceiveBroadCast receiveBroadCast;
    /**
     * Bound to the constructing thread's looper; the Glide callback posts onto it.
     */
    private Handler mHandler = new Handler();

    public BaseAnyActivity() {
        receiveBroadCast = null;
    }

    private void doWidthHuoDong_yyhd(final Intent intent) {
        String url = intent.getStringExtra("img_link");

        // Nothing happens when img_link is missing or empty.
        if (StringUtil.isNotNull(url)) {



            GlideManager.Companion.getInstance().loadBitmap(url, new GlideTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap,
                                            @Nullable Transition transition) {
                    super.onResourceReady(bitmap, transition);
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes the yyhd messages and shows the dialog with the bitmap
                                // and web_link; unlike BaseActivity, no done flag is written
                                // first.
                                DoMessage.delete_yyhd();
                                DialogUtil.startHuoDongAnimation(MyApp.applicationContext, bitmap, null, null, null, intent.getStringExtra("web_link"));
                            }
                        });
                    }
                }
            });
        }


    }

    private void initReceiveBroadCast() {
        // A new receiver is made on every resume; any one already held is unregistered first.
        unRegisterReceiver();
        receiveBroadCast = new MyReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vxia.vxia.INTENT_ACTION_huodong_yyhd");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiveBroadCast, filter);
    }

    private boolean lacksPermission(String permission) {
        // Only an explicit PERMISSION_DENIED counts as missing.
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    protected void init() {
        context = this;
    }

    public abstract void initData();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before registration so context is ready for listener callbacks.
        init(); // 初始化对象
        MyApp.getMyApp().addDataListener(this);
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * 获取数据错误，建议：出个广播
     */
    @Override
    @Deprecated
    public void onDataError(String reqtype, String messageType, JSONObject event) {
        // The dialog is closed before the preference is checked, so it closes even when no toast
        // follows.
        endDialog();
        // Defaults to true; false under setCallSuperMethod turns the toast off.
        boolean setCallSuperMethod = MyPreference.getInstance().getBooleanValue("setCallSuperMethod", true);
        if (!setCallSuperMethod) {
            return;
        }
        // A throwing read of msg, such as on a null event, falls back to a generic failure text.
        try
        {
            ToastUtil.show(this, event.getString("msg"), 0);
        }
        catch (Exception e)
        {
            ToastUtil.show(this, "操作失败，请重试", 0);
        }
    }

    /**
     * 获取数据成功，建议：出个广播
     */

    @Override
    @Deprecated
    public void onDataSucess(String reqtype, String messageType, JSONObject event) {
    }

    protected void onDestroy() {
        super.onDestroy();
        // The receiver is not touched here; it was removed in onStop, which precedes onDestroy in
        // the normal lifecycle.
        MyApp.getMyApp().removeDataListener(this);
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * The receiver is kept registered while paused, so broadcasts still reach a paused but visible
     * screen.
     */
    protected void onPause() {
        super.onPause();
        MtaManager.getInstance(this).onPause(this);
        MobclickAgentManager.INSTANCE.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        // Both logins run on every resume.
        LoginManager.INSTANCE.AccountLogin(this);
        LoginManager.INSTANCE.HXLogin(this);

        MtaManager.getInstance(this).onResume(this);
        MobclickAgentManager.INSTANCE.onResume(this);
        MyPreference.getInstance().setBooleanValue("moveTaskToBack",
                false);
        // Swaps in a new receiver each resume; the previous one is unregistered inside the call.
        initReceiveBroadCast();
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The main point where the receiver stops getting broadcasts.
        unRegisterReceiver();
    }

    public boolean permission_granted(int[] grantResults) {
        // A null result array counts as granted, an empty one (a cancelled request) does not.
        if (grantResults == null) {
            return true;
        } else if (grantResults.length == 0) {
            return false;
        } else {
            // For example {0, 0} returns true, while {0, -1} returns false at the second entry.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds any permission that is not granted to the list, and returns true only when a rationale
     * should be shown for it. For example, a denied permission with rationale is added and true is
     * returned; a granted one returns false and is not added.
     */
    protected boolean addPermission(List<String> permissionsList,
                                 String permission) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            permissionsList.add(permission);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 子类可重写
     */
    public void back(View v) {
        finish();
    }

    public void endDialog() {
        DialogUtil.endLoadingDialog();
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults such as font scale 1.0, so system font
        // size does not scale the app's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public boolean lacksPermissions(String... permissions) {
        // Returns on the first missing permission; no arguments yields false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private void unRegisterReceiver() {
        if (receiveBroadCast != null) {
            // The field is not cleared afterwards, so the same receiver object may be passed here
            // again by initReceiveBroadCast.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(receiveBroadCast);
        }

    }

    public void showCustomProgressDialog(Context context, String message,
                                         boolean indeterminate, boolean cancelable) {
        // The message argument is not forwarded; only indeterminate and cancelable reach
        // DialogUtil.
        DialogUtil.showLoadingDialog(context, indeterminate, cancelable);
    }

    public void showDialog(Context context) {
        showCustomProgressDialog(context, "", true, true);
    }

    public void startActivity(Class<?> mClass) {
        // Builds the intent from the context field, so this relies on init having run.
        startActivity(new Intent(context, mClass));
    }

    public void startActivity(Class<?> mClass, Bundle mBundle) {
        Intent intent = new Intent(context, mClass);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * 发送文本消息给9999号用户
     */
    protected void sendHXTxtTo9999(String txt) {
        sendHXTxtToOther("9999", txt);
    }

    protected void sendHXTxtToOther(final String vxiaId, final String txt) {
        // Maps vxiaId through StringUtil.getHXId and sends only when the result is non-empty.
        String id = StringUtil.getHXId(vxiaId);
        if (StringUtil.isNotNull(id)) {
            ChatUtils.sendTextChatMsg(id, txt);
        }

    }



    /**
     * Non-static inner class so it can call the activity's private doWidthHuoDong_yyhd.
     */
    public class MyReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Null or empty actions are skipped before the comparison.
            if (StringUtil.isNotNull(action)) {
                if (action.equals("com.vxia.vxia.INTENT_ACTION_huodong_yyhd")) {





                    doWidthHuoDong_yyhd(intent);
                }
            }
        }
    }
}
