/*
 * Serves as the common base activity that ties the screen lifecycle to app-wide services. onCreate
 * sets context and registers the activity with MyApp's data listeners and AppManager; onDestroy
 * reverses both. Each onResume runs account and HX login, resumes both analytics managers, clears
 * the moveTaskToBack preference, registers a local receiver for the yyhd broadcast and, once only,
 * calls onFirstResume. onPause, onStop and onDestroy unregister the receiver again. When the
 * broadcast arrives, the image at img_link is loaded and the dialog is shown on the main handler.
 * The class also carries permission checks, loading-dialog wrappers, activity-start helpers and
 * text sending through ChatUtils.
 */
package cn.com.fensanix.vxia.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.GuideImageView;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.glide.GlideTarget;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

import org.jetbrains.annotations.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Activity抽象类
 */
public abstract class BaseActivity extends SupportActivity implements Base {
    /**
     * Set to this in init; the startActivity helpers build intents from it, so they need onCreate
     * to have run.
     */
    protected Context context;
    private long resumeTimeMillis = 0;
    /**
     * Zero means not yet assigned; getUniqueRequestId fixes it once for the activity's lifetime.
     */
    private long uniqueRequestId = 0L;
    /**
     * Gate that lets onFirstResume run on the first resume only.
     */
    private boolean isFirst = true;
    /**
     * Null whenever no receiver is registered; unRegisterReceiver resets it, so the next resume
     * builds and registers a fresh one.
     */
    MyReceiveBroadCast receiveBroadCast;
    /**
     * Bound to the looper of the thread constructing the activity, so posted work runs there.
     */
    private Handler mHandler = new Handler();

    public BaseActivity() {
        receiveBroadCast = null;
    }

    /**
     * Returns true when the permission is already granted or a rationale should be shown, and
     * false only after adding a denied permission with no rationale to the list. For example, a
     * denied CAMERA with no rationale is appended and false is returned.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {



            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        }
        return true;
    }

    private void doWidthHuoDong_yyhd(final Intent intent) {
        String url = intent.getStringExtra("img_link");
        // A null or empty img_link skips the load entirely.
        if (StringUtil.isNotNull(url)) {



            GlideManager.Companion.getInstance().loadBitmap(url, new GlideTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap,
                                            @Nullable Transition transition) {
                    super.onResourceReady(bitmap, transition);
                    if (mHandler != null) {
                        // The Glide callback hands off to the handler so the database update,
                        // deletion and dialog run on the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Marks messages of style yyhd as done (value 1), deletes them,
                                // then shows the dialog with the loaded bitmap and the web_link
                                // from the original intent.
                                new SysMsgDao().updateIsDoneByStyle("yyhd", 1);
                                DoMessage.delete_yyhd();
                                DialogUtil.startHuoDongAnimation(MyApp.applicationContext, bitmap, null, null, null, intent.getStringExtra("web_link"));
                            }
                        });
                    }
                }
            });
        }


    }

    /**
     * 申请唯一的请求ID，目前使用时间戳，加类名，确保唯一
     */
    private synchronized long getUniqueRequestId() {
        // First call stores the current millis; later calls return that same value. synchronized
        // so two concurrent first calls cannot store different values.
        if (uniqueRequestId == 0) {
            uniqueRequestId = System.currentTimeMillis();
        }
        return uniqueRequestId;
    }

    /**
     * Registration pairs with the unregister in onPause, which nulls the field, so each resume
     * normally starts with a new receiver.
     */
    private void initReceiveBroadCast() {
        if (receiveBroadCast == null) {
            receiveBroadCast = new MyReceiveBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vxia.vxia.INTENT_ACTION_huodong_yyhd");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Adds an overlay only when the view with parentId exists, its parent is a FrameLayout and
     * resId is non-zero; otherwise it returns quietly.
     */
    public void addGuideImage(int parentId, final int resId, final Rect rect) {
        View view = getWindow().getDecorView().findViewById(parentId);
        if (view == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) viewParent;
            if (resId != 0) {
                final GuideImageView imageView = new GuideImageView(this, rect);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(resId);
                // Tapping the overlay removes it from the same FrameLayout it was added to.
                imageView.setImageViewOnClick(new GuideImageView.ImageViewOnClick() {
                    @Override
                    public void onClick(View clickedView) {
                        frameLayout.removeView(imageView);
                    }
                });
                frameLayout.addView(imageView);

            }
        }
    }

    protected void init() {
        context = this;

    }

    public abstract void initData();

    public boolean lackPermissionOfWriteSettings() {
        // Settings.System.canWrite exists from API 23 on.
        if (Settings.System.canWrite(this)) {
            return false;
        } else {
            return true;
        }
    }


    public boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking; any other result is treated as held.
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    // params are permissions


    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before registration so that context is set before any listener callback
        // can use it.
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
        // The loading dialog is closed even when the toast is switched off below.
        endDialog();
        // Defaults to true; storing false under setCallSuperMethod suppresses the toast app-wide.
        boolean setCallSuperMethod = MyPreference.getInstance()
                .getBooleanValue("setCallSuperMethod", true);
        if (!setCallSuperMethod) {
            return;
        }
        // Shows the msg field of the event; if reading it throws, for example on a null event, a
        // generic failure text is shown instead.
        try {
            ToastUtil.show(this, event.getString("msg"), 0);
        } catch (Exception e) {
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
        // The receiver is usually already unregistered by onPause; the null guard makes this call
        // a no-op then.
        unRegisterReceiver();
        MyApp.getMyApp().removeDataListener(this);
        AppManager.getAppManager().finishActivity(this);
    }

    // 子类可重写，默认无任何操作
    protected void onFirstResume() {

    }

    protected void onPause() {
        super.onPause();
        // Analytics pause calls mirror the two resume calls in onResume.
        MtaManager.getInstance(this).onPause(this);
        MobclickAgentManager.INSTANCE.onPause(this);
        unRegisterReceiver();
    }

    protected void onResume() {
        super.onResume();
        // Both logins are triggered on every resume, not just the first.
        LoginManager.INSTANCE.AccountLogin(this);
        LoginManager.INSTANCE.HXLogin(this);
        resumeTimeMillis = System.currentTimeMillis();
        MtaManager.getInstance(this).onResume(this);
        MobclickAgentManager.INSTANCE.onResume(this);

        // Resets the moveTaskToBack flag each time any screen comes to the front.
        MyPreference.getInstance().setBooleanValue("moveTaskToBack", false);

        // Re-registers the receiver that onPause removed, so broadcasts are only handled while the
        // activity is resumed.
        initReceiveBroadCast();
        if (this.isFirst) {
            this.isFirst = false;
            onFirstResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterReceiver();
    }

    public boolean permission_granted(int[] grantResults) {
        // A null array counts as granted, an empty one (a cancelled request) does not.
        if (grantResults == null) {
            return true;
        } else if (grantResults.length == 0) {
            return false;
        } else {
            // For example {0, -1} returns false at index 1, since PERMISSION_GRANTED is 0 and
            // PERMISSION_DENIED is -1.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermissionOfWriteSettings(int permission_result_code) {
        // When writing is already allowed, nothing is launched and no result arrives.
        if (Settings.System.canWrite(this)) {
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // Opens the system write-settings screen for this package; the outcome comes back to
            // onActivityResult with permission_result_code.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, permission_result_code);
        }
    }

    public void requestThePermissions(String requestPermission, String message,
                                      int mRequestCode) {
        // Both branches issue the same single-permission request with mRequestCode; the result
        // arrives in onRequestPermissionsResult, where permission_granted can check it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                requestPermission)) {
            // 是否砍掉了这个权限
            ActivityCompat
                    .requestPermissions(this, new String[] {requestPermission},
                            mRequestCode);

        } else {
            ActivityCompat
                    .requestPermissions(this, new String[] {requestPermission},
                            mRequestCode);
        }
    }

    /**
     * 发送文本消息给9999号用户
     */
    protected void sendHXTxtTo9999(final String txt) {
        sendHXTxtToOther("9999", txt);
    }

    protected void sendHXTxtToOther( final String vxiaId, String txt) {
        // The id is mapped through StringUtil.getHXId first; an empty result means nothing is
        // sent.
        String id = StringUtil.getHXId(vxiaId);
        if (StringUtil.isNotNull(id)) {
            ChatUtils.sendTextChatMsg(id, txt);
        }

    }

    public void showCustomProgressDialog(Context context, String message,
                                         boolean indeterminate, boolean cancelable) {
        // Only indeterminate and cancelable reach DialogUtil; the dialog is closed by endDialog.
        DialogUtil.showLoadingDialog(context, indeterminate, cancelable);
    }

    public void showDialog(Context context) {
        // Shows an indeterminate loading dialog that the user can cancel.
        showCustomProgressDialog(context, "", true, true);
    }

    public void startActivity(Class<?> mClass) {
        // Uses the context field rather than this, so it depends on init having run.
        startActivity(new Intent(context, mClass));
    }

    public void startActivity(Class<?> mClass, Bundle mBundle) {
        Intent intent = new Intent(context, mClass);
        intent.putExtras(mBundle);
        startActivity(intent);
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
        // On every call the configuration is reset to defaults, such as font scale 1.0, so system
        // font-size settings do not scale this app's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected String getUniqueRequestClassName() {
        // Yields the local class name, then the fixed millis id, then an underscore, for example
        // SomeActivity_<millis>_, stable across calls on one instance.
        return this.getLocalClassName() + "_"
                + this.getUniqueRequestId() + "_";
    }

    private void unRegisterReceiver() {
        if (receiveBroadCast != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(receiveBroadCast);

            // Clearing the field lets initReceiveBroadCast create a fresh receiver on the next
            // resume.
            receiveBroadCast = null;
        }
    }

    /**
     * Inner, non-static class, so it can call the activity's private doWidthHuoDong_yyhd.
     */
    public class MyReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions that are null or empty are ignored before the string comparison.
            if (StringUtil.isNotNull(action)) {
                if (action.equals("com.vxia.vxia.INTENT_ACTION_huodong_yyhd")) {

                    doWidthHuoDong_yyhd(intent);
                }

            }
        }
    }

}
