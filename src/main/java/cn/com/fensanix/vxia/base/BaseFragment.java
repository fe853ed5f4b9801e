/*
 * Abstract base for the app's SupportFragment pages. It registers the fragment as a data listener
 * with MyApp and routes server callbacks by a per-instance request-name prefix. Whenever
 * CalenderFragment, DynamicFragment or MineFragment becomes visible, it runs a chain of popup
 * checks (storage-full notice, version update, 5.0 feature notice, visitor login) and stops at the
 * first that reports a popup; otherwise it falls through to the operations popup, the
 * notification-permission prompt and the follow dialog. Throttling state lives in MyPreference
 * keys, some bound to the logged-in user. The follow dialog, the visibility callbacks and
 * onDataSucess share actionWX and toConcernButton to carry a WX binding across the trip to the
 * external auth screen.
 */
package cn.com.fensanix.vxia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.WebActivity;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.bean.SysMsgBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.fragment.CalenderFragment;
import cn.com.fensanix.vxia.fragment.DynamicFragment;
import cn.com.fensanix.vxia.fragment.MineFragment;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * desc:fragment 基类
 */
public abstract class BaseFragment extends SupportFragment implements Base {
    private boolean hasInitOnceStart = false;//是否已经初始化层级方法,防止重复调用

    /**
     * Set lazily to the current millisecond time by getUniqueRequestId and then kept for the
     * fragment's life, so every request name built by one instance shares the same prefix; 0 means
     * not yet assigned.
     */
    private long uniqueRequestId = 0;

    /**
     * Main-thread callback handed to NewVersion and to the notification prompt. The update-check
     * message closes the progress dialog, and the notification message opens the system
     * notification settings. Returning true marks every message as consumed.
     */
    private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT:
                    endDialog();
                    break;
                case HandlerWhatsManage.HANDLER_App_Notification_Open:
                    openAppNotificationSet(BaseFragment.this);
                    break;
            }

            return true;
        }
    });

    /**
     * Holds the to_concern button of the most recently built follow dialog, so the binding
     * callbacks can relabel it after its click handler has returned; null until
     * show_gzh_subscribe_Dialog runs.
     */
    private Button toConcernButton;

    /**
     * 设置页面唯一ID返回
     *
     * @return 唯一ID
     */
    private synchronized long getUniqueRequestId() {
        // The zero check means the timestamp is taken once; later calls return the stored value
        // unchanged.
        if (uniqueRequestId == 0) {
            uniqueRequestId = System.currentTimeMillis();
        }

        return uniqueRequestId;
    }

    /**
     * 获取回调用的方法名称前缀
     *
     * @return 唯一回调前缀
     */
    protected String getUniqueRequestClassName() {

        // Example: local class name MainActivity and ID 1234 give MainActivity_1234_. Callers
        // append a suffix such as wechat_auth_in_basefragment, and onDataSucess compares against
        // the same string, so replies meant for another page or instance don't match.
        // getActivity() must be non-null here.
        return getActivity().getLocalClassName() + "_" + getUniqueRequestId() + "_";
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false reports the back press as not consumed, leaving it to the library's
        // default handling; subclasses override this to intercept it.
        return false;
    }

    /**
     * 回调数据错误处理
     */
    @Override
    public void onDataError(String status, String flag, JSONObject response) {
        // The progress dialog is closed first so it is gone even when the toast below is
        // suppressed.
        endDialog();
        // When the setCallSuperMethod preference is false (default true), the error toast is
        // skipped.
        if (!MyPreference.getInstance().getBooleanValue("setCallSuperMethod", true))
            return;
        // A null response throws here and falls through to the generic failure toast.
        try {
            ToastUtil.show(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ToastUtil.show(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 回调成功数据处理
     */
    @Override
    public void onDataSucess(String requestName, String flag, JSONObject response) {
        // First stage of the binding chain. The auth reply carries unionid, nickname and
        // headimgurl, which are forwarded to bind_wechat under a second request name, so that
        // reply comes back into the branch below.
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth_in_basefragment")) {
            if (response != null) {
                //这个是要绑定的功能
                showCustomProgressDialog(true, false);
                String unionid = response.getString("unionid");
                String nickname = response.getString("nickname");
                String headimgurl = response.getString("headimgurl");

                ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat_in_basefragment", unionid, nickname, headimgurl);
            }
        } else if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat_in_basefragment")) {
            // Second stage: after a successful bind, WXManager is notified and the follow dialog's
            // button switches to 知道了, so its next tap just closes the dialog.
            WXManager.INSTANCE.OnWXBindSuccessedBack(getActivity());

            if (toConcernButton != null) {
                toConcernButton.setText("知道了");
            }

        }
    }

    /**
     * 只执行一次的初始化
     */
    private void initOnceStartAction() {
        // The flag makes initOnceStart run at most once per fragment instance, however often this
        // is called.
        if (!hasInitOnceStart) {
            hasInitOnceStart = true;
            initOnceStart();
        }
    }

    /**
     * 加载视图后执行操作.
     */
    protected void initOnceStart() {
        // Subclasses that override this should call super to keep the listener registration.
        MyApp.getMyApp().addDataListener(this);
    }

    /**
     * 在view销毁的时候移除数据监听
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is the counterpart of the addDataListener calls, so a fragment whose view is
        // destroyed stops getting data callbacks.
        MyApp.getMyApp().removeDataListener(this);
    }

    /**
     * 懒加载视图时注册数据监听
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Registration happens when the fragment's view is lazily initialised.
        MyApp.getMyApp().addDataListener(this);
    }

    /**
     * 设置微信绑定动作标识
     */
    static void setActionWX(BaseFragment baseFragment, int actionWX) {
        // Static accessor that lets the follow dialog's anonymous click listener set the private
        // flag on the outer instance.
        baseFragment.actionWX = actionWX;
    }

    /**
     * 微信绑定动作标识, 1 为正在绑定
     */
    private int actionWX = 0;

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        //页面不可见时, 微信绑定未完成则恢复按钮.
        if (this.actionWX == 1) {
            // Leaving the page mid-binding resets the flag, closes the progress dialog and
            // restores the 绑定微信 label, so the dialog's binding branch can be tapped again.
            this.actionWX = 0;
            endDialog();

            if (toConcernButton != null) {
                toConcernButton.setText("绑定微信");
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Home-page popups are checked on every visibility, before the pending-binding handling
        // below.
        doWorkForHomePage();

        //是否有需要绑定微信
        String wx_bind_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        // A code stored under wx_bind_request_code means the auth round trip produced a result.
        // The key is overwritten before sending, so the same code is not resent on the next
        // visibility; wechat_auth then starts the chain handled in onDataSucess.
        if (StringUtil.isNotNull(wx_bind_request_code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");

            showCustomProgressDialog(true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth_in_basefragment", wx_bind_request_code);
        } else if (this.actionWX == 1) {
            //如果信息为空, 绑定失败直接显示取消即可.
            this.actionWX = 0;
            // Returning with binding in progress but no code means the auth produced no result, so
            // the same reset as in onSupportInvisible is applied.
            endDialog();

            if (toConcernButton != null) {
                toConcernButton.setText("绑定微信");
            }
        }
    }

    /**
     * 首页的fragment显示时, 弹出操作窗口
     */
    private void doWorkForHomePage() {
        // Only these three subclasses trigger the popup chain; the chain itself is the same for
        // all three.
        if (this instanceof CalenderFragment) {
            popActivityWindow();
        } else if (this instanceof DynamicFragment) {
            popActivityWindow();
        } else if (this instanceof MineFragment) {
            popActivityWindow();
        }
    }

    /**
     * 每次显示操作弹窗的时候, 避免底层层层嵌套, 从基类构建
     * 内部判断, 使用if else if,最终只弹一个窗
     */
    private void popActivityWindow() {
        //按照页面层级
        if (popCatchSQLiteFullExceptionWindow()) {

        } else if (popVersionUpdateWindow()) {

        } else if (pop_5_0_new_onLine()) {

        } else if (showLoginDialog()) {

        } else {
            //广告窗口
            doWidthHuoDong();

            //是否打开通知栏
            if (checkInAppNotification()) {

            }

            //关注公众号弹窗提醒
            else if (!checkGzhSubscrible()) {

            }
        }
    }

    /**
     * 如果是游客登录, 则提醒登录
     */
    private boolean showLoginDialog() {
        FragmentActivity activity = getActivity();
        // Without an attached activity no dialog can be shown, so the check reports no popup.
        if (activity == null) {
            return false;
        }

        boolean popVisitorsLoginTips = false;
        // Visitor reminder. The first check on each new calendar day increments
        // VISITIORS_LOGIN_DAYS and shows goLoginDialog, passing true while the count is below 4.
        // On a repeat check the same day, the dialog appears only once the count has reached 4,
        // and then with false.
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            //今天日期
            String today = DateUtil.formatToString(new Date(), "yyyy-MM-dd");

            //之前的日期
            if (null != MyPreference.getInstance().getStringValue("VISTTIORS_LOGIN_DATE") && MyPreference.getInstance().getStringValue("VISTTIORS_LOGIN_DATE").equalsIgnoreCase(today)) {
                //同1天
                int days = MyPreference.getInstance().getIntValue("VISITIORS_LOGIN_DAYS", 0);

                // Example: on the second day, a second visit sees 2 and returns false with no
                // dialog; from the fourth day on, every visit shows the dialog with false.
                if (days < 4) {
                    return popVisitorsLoginTips;
                } else {
                    //弹出
                    DialogUtil.goLoginDialog(activity, 1, false);
                    popVisitorsLoginTips = true;
                }
            } else {
                //不同1天
                MyPreference.getInstance().setStringValue("VISTTIORS_LOGIN_DATE", today);
                int days = MyPreference.getInstance().getIntValue("VISITIORS_LOGIN_DAYS", 0);
                days++;
                MyPreference.getInstance().setIntValue("VISITIORS_LOGIN_DAYS", days);

                if (days < 4) {
                    DialogUtil.goLoginDialog(activity, 1, true);
                } else {
                    DialogUtil.goLoginDialog(activity, 1, false);
                }

                //弹出
                popVisitorsLoginTips = true;
            }
        }

        return popVisitorsLoginTips;
    }

    /**
     * 如果出现了数据库存储空间已满的问题, 弹出提醒
     */
    private boolean popCatchSQLiteFullExceptionWindow() {
        boolean catchSQLiteFullExceptionWindow = false;

        // Clearing the flag before showing the dialog makes the notice one-shot until the flag is
        // set true again.
        Boolean isCaught = MyPreference.getInstance().getBooleanValue("CatchSQLiteFullException", false);
        if (isCaught) {
            catchSQLiteFullExceptionWindow = true;
            MyPreference.getInstance().setBooleanValue("CatchSQLiteFullException", false);

            // Uses the application context rather than the activity, so this check does not depend
            // on the fragment being attached.
            DialogUtil.showCrashHandlerDialog(MyApp.applicationContext, "微约日历提醒您", "您的手机快存满了，请删除部分照片及视频，以保证程序正常运行。", null);
        }

        return catchSQLiteFullExceptionWindow;
    }

    /**
     * 检测更新所需行为的定时设定: 1. 强制升级, 则立即出现 2.不是强制升级, 则按照每周一次.
     */
    private boolean popVersionUpdateWindow() {
        // A one-element array lets the inner Runnable assign to it, since captured locals must be
        // effectively final.
        boolean[] hasPopVip = new boolean[]{false};
        //更新版本检测
        final Activity context = getActivity();
        if (context == null) {
            return hasPopVip[0];
        }
        // With a newer version known, a forced update opens right away. Otherwise the prompt opens
        // at most once per 604800000 ms (7 × 24 × 3600 × 1000, one week) after
        // checkUpdateVersionTime.
        if (NewVersion.checkHasNewVersion()) {
            boolean mustOpen = false;
            if (!NewVersion.getAPKMustUpdate()) {
                long currentTimeMillis = System.currentTimeMillis();
                // 上次检查更新的时间
                long checkUpdateVersionTime = MyPreference.getInstance().getLongValue("checkUpdateVersionTime", 0L);
                // When no timestamp exists, only the current time is stored, so the first optional
                // prompt comes a week later.
                if (checkUpdateVersionTime == 0) {
                    MyPreference.getInstance().setLongValue("checkUpdateVersionTime", currentTimeMillis);
                } else {
                    long diff = currentTimeMillis - checkUpdateVersionTime;
                    // Example: a stored time 604800000 ms or more ago resets the timestamp and
                    // opens the prompt; after six days nothing happens.
                    if (diff >= 604800000L) {
                        MyPreference.getInstance().setLongValue("checkUpdateVersionTime", currentTimeMillis);
                        mustOpen = true;
                    }
                }
            } else {
                mustOpen = true;
            }

            if (mustOpen) {
                final NewVersion newVersion = new NewVersion(context, "check_ver", mHandler);
                // When is_brower_install is true, showUpdateDialogNew is used and hasPopVip stays
                // false, so popActivityWindow goes on to the later checks.
                if (NewVersion.is_brower_install()) {
                    newVersion.showUpdateDialogNew();
                } else {
                    // Otherwise an APK already downloaded at VXIA_PATH + new version name +
                    // NEW_APKNAME_SUFFIX is offered directly, and this counts as a popup.
                    File apkMarketFile = new File(Constants.VXIA_PATH + NewVersion.getNewVersionName()
                            + Constants.NEW_APKNAME_SUFFIX);
                    if (apkMarketFile.exists()) {
                        newVersion.setApkPath(apkMarketFile.getPath());
                        newVersion.showUpdateDialog();
                        hasPopVip[0] = true;
                    } else {
                        // With no local file, a background thread looks up the DownloadManager
                        // entry whose ID is stored under DownloadManager_downloadId. The default
                        // is -1, so only positive IDs are queried. Only a STATUS_FAILED entry
                        // makes the update dialog show again on the UI thread.
                        new ThreadManager.MyCommonThread() {
                            @Override
                            public void onMySynchronousTask() {
                                super.onMySynchronousTask();
                                long downloadId = MyPreference.getInstance().getLongValue("DownloadManager_downloadId", -1L);
                                if (downloadId > 0) {
                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    Cursor cursor = downloadManager.query(query);
                                    // 下载失败时再次弹出更新窗口
                                    if (cursor != null && cursor.moveToFirst()
                                            && DownloadManager.STATUS_FAILED == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hasPopVip[0] = true;
                                                newVersion.showUpdateDialogNew();
                                            }
                                        });
                                    }
                                }

                            }
                        }.start();
                    }
                }
            }
        } else {
            // With no newer version known, checkUpdateVersion(0) runs at most once per calendar
            // day, judged by comparing the day, month and year of now with the stored time; a
            // stored 0 triggers an immediate check. Exceptions are printed and ignored.
            long currentTimeMillis = System.currentTimeMillis();
            // 上次检查更新的时间
            long checkUpdateVersionTime = MyPreference.getInstance().getLongValue("checkUpdateVersionTime", 0L);

            if (checkUpdateVersionTime == 0) {
                MyPreference.getInstance().setLongValue("checkUpdateVersionTime", currentTimeMillis);
                try {
                    NewVersion update = new NewVersion(context, "check_ver", mHandler);
                    update.checkUpdateVersion(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.setTimeInMillis(currentTimeMillis);

                Calendar thisCalendar = Calendar.getInstance();
                thisCalendar.setTimeInMillis(checkUpdateVersionTime);
                // Example: a stored time late one evening and a check early the next morning
                // differ in DAY_OF_MONTH, so the check runs even though fewer than 24 hours have
                // passed.
                if (lastCalendar.get(Calendar.DAY_OF_MONTH) != thisCalendar.get(Calendar.DAY_OF_MONTH)
                        || lastCalendar.get(Calendar.MONTH) != thisCalendar.get(Calendar.MONTH)
                        || lastCalendar.get(Calendar.YEAR) != thisCalendar.get(Calendar.YEAR)) {
                    MyPreference.getInstance().setLongValue("checkUpdateVersionTime", currentTimeMillis);
                    try {
                        NewVersion update = new NewVersion(context, "check_ver", mHandler);
                        update.checkUpdateVersion(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return hasPopVip[0];
    }

    /**
     * 5.0新功能上线, 只提醒一次即可.仅仅在登录之后,游客都不需要
     */
    private boolean pop_5_0_new_onLine() {
        boolean pop_in_this = false;

        // The key includes the login user ID, so each logged-in user sees the 5.0 notice once;
        // visitors never see it, and the key is not written for them.
        String pop_BeiWangLu_onLine_key = "pop_5_0_new_onLine" + MyPreference.getInstance().getLoginUserId();
        boolean pop_BeiWangLu_onLine_already = MyPreference.getInstance().getBooleanValue(pop_BeiWangLu_onLine_key, false);
        if (!pop_BeiWangLu_onLine_already && !LoginManager.INSTANCE.isVisitorsLogin()) {
            pop_in_this = true;
            DialogUtil.show_5_0_new_onLine_Dialog(getActivity());
            MyPreference.getInstance().setBooleanValue(pop_BeiWangLu_onLine_key, true);
        }

        return pop_in_this;
    }

    /**
     * 通知权限是否打开,提醒窗
     */
    private boolean checkInAppNotification() {
        boolean checkInAppNotification = false;

        //检测 应用通知栏 是否打开
        if (!isAppNotificationEnabled()) {
            final long youHuaDownTime = MyPreference.getInstance().getLongValue("AppNotificationOpenRemid", 0L);
            // 避免显示太过频繁，用户会很烦
            if (youHuaDownTime == 0) {
                MyPreference.getInstance().setLongValue("AppNotificationOpenRemid", System.currentTimeMillis());
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                long diff = currentTimeMillis - youHuaDownTime;
                if (diff >= 86400000L) {
                    //设置当前的更新时间，按次计算方式
                    MyPreference.getInstance().setLongValue("AppNotificationOpenRemid", currentTimeMillis);

                    // mHandler is handed to the dialog; its HANDLER_App_Notification_Open case is
                    // what opens the settings page through goToAppNotificationSet.
                    DialogUtil.showYesOrNoDialog(getActivity(),
                            "是否打开通知,以接受消息推送", "取消", "去设置", mHandler, 0,
                            2035);
                    checkInAppNotification = true;
                }

            }
        }

        return checkInAppNotification;
    }

    /**
     * 每隔7天弹框, 引导关注公众号.
     * 之前都关注了,就不再弹
     */
    private boolean checkGzhSubscrible() {
        boolean checkGzhSubscrible = false;

        boolean isVisitorsLogin = LoginManager.INSTANCE.isVisitorsLogin();

        // Only logged-in users are considered; the result is true only on a call that actually
        // shows the dialog.
        if (!isVisitorsLogin) {
            //高级判断, 普通用户点击不要永远不在提醒
            boolean checkGzhSubscrible_No_Ask_again = MyPreference.getInstance().getBooleanValueBindUserId("checkGzhSubscrible_No_Ask_again", false);

            //极高级判断, 永远不用弹窗
            boolean HANDLER_checkGzhSubscrible_already_concern = MyPreference.getInstance().getBooleanValueBindUserId("HANDLER_checkGzhSubscrible_already_concern", false);

            //基本判断
            int ps_subscribe = MyPreference.getInstance().getIntValueBindUserId("ps_subscribe", 0);

            // Any of three user-bound conditions suppresses the prompt for good: a no_again tap,
            // an already_concern tap, or a non-zero ps_subscribe value.
            if (!(checkGzhSubscrible_No_Ask_again || HANDLER_checkGzhSubscrible_already_concern) && 0 == ps_subscribe) {

                long checkGzhSubscribleTime = MyPreference.getInstance().getLongValueBindUserId("checkGzhSubscrible_already_concern_time", 0L);
                // 避免显示太过频繁，用户会很烦
                if (checkGzhSubscribleTime == 0) {
                    MyPreference.getInstance().setLongValueBindUserId("checkGzhSubscrible_already_concern_time", System.currentTimeMillis());
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    long diff = currentTimeMillis - checkGzhSubscribleTime;
                    if (diff >= 604800000L) {
                        checkGzhSubscrible = true;
                        //设置当前的更新时间，按次计算方式
                        MyPreference.getInstance().setLongValueBindUserId("checkGzhSubscrible_already_concern_time", currentTimeMillis);

                        //在这里， 出现了选择, 其他都是二分选择,但是在这里是3个按钮，所以使用创建dialog的方式而不用DioalogUtil的方式
                        show_gzh_subscribe_Dialog(getActivity());

                    }

                }

            }
        }

        return checkGzhSubscrible;
    }

    /**
     * 显示 关注公众号 对话框
     *
     * @param mContext 上下文
     */
    @SuppressLint("SetTextI18n")
    private void show_gzh_subscribe_Dialog(Context mContext) {

        // Returns quietly when the fragment had no activity, since the caller passes
        // getActivity().
        if (mContext == null) {
            return;
        }

        try {
            // Content width is the screen width minus 20 dp on each side; if dip2px(20) returns
            // 60, a 1080 px screen gives 1080 - 120 = 960 px.
            int screenW = ScreenUtil.getScreenWidth();
            int BAO_MARGIN = screenW - DensityUtil.dip2px(20) * 2; // 左右各留20dp
            final Dialog updateAppDialog = new Dialog(mContext);
            final View dialogView = LayoutInflater.from(mContext).inflate(
                    R.layout.show_gzh_subscrible_dialog, null);

            LinearLayout main = (LinearLayout) dialogView.findViewById(R.id.show_gzh_subscrible_dialog_main);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) main.getLayoutParams();
            params1.width = BAO_MARGIN;
            main.setLayoutParams(params1);

            final TextView descTextView = (TextView) dialogView.findViewById(R.id.descTextView);

            final Button cancel = (Button) dialogView.findViewById(R.id.cancel);

            final Button no_again = (Button) dialogView.findViewById(R.id.no_again);

            final Button already_concern = (Button) dialogView.findViewById(R.id.already_concern);

            final Button to_concern = (Button) dialogView.findViewById(R.id.to_concern);
            // Stored in the field so the binding callbacks elsewhere in the class can relabel this
            // button after the auth round trip.
            toConcernButton = to_concern;

            // Cancel only closes the dialog and saves nothing, so the prompt can come back after
            // the next 7-day interval.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (updateAppDialog != null && updateAppDialog.isShowing()) {
                        updateAppDialog.dismiss();
                    }
                }
            });

            // Sets the user-bound no-ask flag that checkGzhSubscrible reads, ending future prompts
            // for this user.
            no_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //1. 不再显示即可.
                    MyPreference.getInstance().setBooleanValueBindUserId("checkGzhSubscrible_No_Ask_again", true);

                    // 确定
                    if (updateAppDialog != null && updateAppDialog.isShowing()) {
                        updateAppDialog.dismiss();
                    }
                }
            });

            // Sets the other user-bound stop flag; either flag alone ends the prompt.
            already_concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //1. 不再显示即可.
                    MyPreference.getInstance().setBooleanValueBindUserId("HANDLER_checkGzhSubscrible_already_concern", true);

                    //2、退出
                    // 确定
                    if (updateAppDialog != null && updateAppDialog.isShowing()) {
                        updateAppDialog.dismiss();
                    }
                }
            });

            // to_concern works as a small state machine keyed on its own label. 现在关注 shows
            // instructions and moves to 知道了 when wx_login_state is 1, or to 绑定微信 otherwise; 绑定微信
            // starts a binding; 知道了 closes the dialog. Any other label does nothing.
            to_concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // After any tap on this button, the two opt-out buttons are hidden, leaving
                    // only cancel and to_concern.
                    no_again.setVisibility(View.GONE);
                    already_concern.setVisibility(View.GONE);


                    String wx_login_state = MyPreference.getInstance().getStringValue("wx_login_state");

                    //1、绑定微信
                    if ("绑定微信".equals(to_concern.getText().toString())) {

                        // While the label reads 绑定中..., further taps match no branch.
                        to_concern.setText("绑定中...");

                        //1).需要判断网络
                        if (!NetWorkUtil.netState(mContext)) {
                            ToastUtil.showLengthLong("网络异常，请稍后再试");
                            return;
                        }

                        //2).看微信是否安装后
                        if (WXManager.INSTANCE.getWX_AppInstallStatus_boolean() == false) {
                            //使用toast告知用户，比较方便
                            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");

                            return;
                        }

                        //3)  执行绑定
                        showCustomProgressDialog(true, false);
                        // Flag 1 lets onSupportInvisible and onSupportVisible restore the button
                        // when the user comes back. The auth request's state string joins the
                        // current time with _weixia_wxbind.
                        setActionWX(BaseFragment.this, 1);

                        WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");

                    }
                    //2、现在关注
                    else if ("现在关注".equals(to_concern.getText().toString())) {
                        //切换到公众号
                        if(StringUtil.isNotNull(wx_login_state) && "1".equalsIgnoreCase(wx_login_state) ) {
                            // A wx_login_state of 1 is treated as already bound, so only the
                            // follow steps are shown.
                            descTextView.setText("操作为:\n" + "打开微信客户端-点击通讯录-点击公众号-点击右上角+号-输入“微约日历”-点击关注.");
                            to_concern.setText("知道了");
                        }else{
                            descTextView.setText("分为两个步骤:\n" + "1.绑定微信\n" +
                                    "2.打开微信客户端-点击通讯录-点击公众号-点击右上角+号-输入“微约日历”-点击关注.");
                            to_concern.setText("绑定微信");
                        }

                    }
                    //3、知道了
                    else if ("知道了".equals(to_concern.getText().toString())) {
                        //2、退出
                        // 确定
                        if (updateAppDialog != null && updateAppDialog.isShowing()) {
                            updateAppDialog.dismiss();
                        }
                    }

                }
            });

            // If the new Dialog has no window, it is never configured or shown.
            if (updateAppDialog.getWindow() == null) {
                return;
            }
            // requestWindowFeature has to run before setContentView, which is why it comes first.
            updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            updateAppDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // An empty BitmapDrawable with zero decor padding leaves the inflated layout's own
            // background and the computed width to define the visible box.
            updateAppDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            updateAppDialog.setContentView(dialogView);
            WindowManager.LayoutParams lp = updateAppDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;// 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
            // Not cancelable, so back presses and outside taps don't close it; only the buttons
            // dismiss it.
            updateAppDialog.setCancelable(false);
            updateAppDialog.getWindow().setAttributes(lp);

            updateAppDialog.show();

        } catch (Exception e) {
            // Any failure while building the dialog is reported through BuglyManager instead of
            // crashing the page.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 执行活动相关的弹窗检测
     */
    private void doWidthHuoDong(){
        // CalenderFragment first runs its own read-only activity check; every home fragment then
        // tries the operations popup.
        if(this instanceof CalenderFragment) {
            ((CalenderFragment)this).initHuoDong_readonly();
        }

        //运营弹窗
        initHuoDong_yytc();
    }

    /**
     * 运营弹窗
     */
    private void initHuoDong_yytc() {
        // The huodong_yytc_show extra is the switch that doWidthHuoDong_yytc_Action checks;
        // without it, that method does nothing.
        Intent intent = new Intent();
        intent.putExtra("huodong_yytc_show", true);
        doWidthHuoDong_yytc(intent);
    }

    /**
     * 行为执行, 主线程中则切换到子线程
     */
    public void doWidthHuoDong_yytc(final Intent intent) {
        // The DAO work is kept off the main thread: from the main looper a new thread is started,
        // and from any other thread the work runs directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchYytcAction(BaseFragment.this,intent);
                }
            }).start();
        } else {
            doWidthHuoDong_yytc_Action(intent);
        }

    }

    /**
     * 抽离运营弹框供其他外部调用
     */
    private synchronized void doWidthHuoDong_yytc_Action(Intent intent) {
        // synchronized so concurrent triggers are handled one at a time; with no activity, the
        // message stays pending for a later call.
        final Activity context = getActivity();
        if (context == null) {
            return;
        }
        if (intent.getBooleanExtra("huodong_yytc_show", false)) {

            SysMsgDao sysMsgDao = new SysMsgDao();
            // Only the first not-done (0) yytc message in the list is examined per call.
            List<SysMsgBean> notDonemMsgList = sysMsgDao.getAllMsgListByStyleAndIsDone("yytc", 0);
            if (notDonemMsgList != null && notDonemMsgList.size() > 0) {
                SysMsgBean sysMsgBean = notDonemMsgList.get(0);
                if (sysMsgBean != null) {
                    if (StringUtil.isNotNull(sysMsgBean.getExt())) {
                        JSONObject parseObject = JSON.parseObject(sysMsgBean.getExt());
                        if (parseObject != null) {
                            //跳转URL
                            if (StringUtil.isNotNull(parseObject.getString("alert_url"))) {
                                //验证时间规则
                                String end_date = parseObject.getString("end_date");
                                if (StringUtil.isNotNull(end_date)) {
                                    String todayDate = DateUtil.getTodayDate();
                                    // Marking done and calling DoMessage.delete_yytc happen before
                                    // the date test, so the message is consumed even when it has
                                    // expired and opens at most once.
                                    sysMsgDao.updateIsDoneByStyle("yytc", 1);//将本条设置为已完成
                                    DoMessage.delete_yytc();
                                    // This is a lexicographic String comparison, which follows
                                    // date order only when both strings use the same zero-padded,
                                    // year-first format; an end_date equal to today gives 0 and
                                    // still opens the page.
                                    if (end_date.compareTo(todayDate) >= 0) {
                                        final JSONObject finalParseObject = parseObject;
                                        // The activity start is posted to the UI thread because
                                        // this method runs on a worker thread; WebActivity
                                        // receives alert_url and web_link as extras.
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("alert_url", finalParseObject.getString("alert_url"));
                                                bundle.putString("web_link", finalParseObject.getString("web_link"));

                                                Intent webIntent = new Intent(context, WebActivity.class);
                                                webIntent.putExtras(bundle);
                                                startActivity(webIntent);
                                            }
                                        });
                                    }
                                }else{  // 没有结束日期, 直接设置为已完成
                                    // With an alert_url but no end_date, the message is consumed
                                    // without opening anything.
                                    sysMsgDao.updateIsDoneByStyle("yytc", 1);//将本条设置为已完成
                                    DoMessage.delete_yytc();
                                }
                            } else {
                                //没有跳转地址, 直接设置为已完成
                                sysMsgDao.updateIsDoneByStyle("yytc", 1);//将本条设置为已完成
                                // Without an alert_url, the message is likewise consumed and
                                // nothing opens.
                                DoMessage.delete_yytc();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the host's endDialog when the host is a BaseActivity or BaseAnyActivity; any
     * other host, or a detached fragment, makes this a no-op.
     */
    public void endDialog() {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).endDialog();
            } else if (getActivity() instanceof BaseAnyActivity) {
                ((BaseAnyActivity) getActivity()).endDialog();
            }
        }
    }

    /**
     * Shows the host's progress dialog with an empty message, passing both flags through
     * unchanged, using the same host-type dispatch as endDialog.
     */
    public void showCustomProgressDialog(boolean shCownwanyin2,
                                         boolean shangchuantupian2) {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showCustomProgressDialog(getActivity(), "", shCownwanyin2, shangchuantupian2);
            } else if (getActivity() instanceof BaseAnyActivity) {
                ((BaseAnyActivity) getActivity()).showCustomProgressDialog(getActivity(), "", shCownwanyin2, shangchuantupian2);
            }
        }
    }

    /**
     * 在子线程中执行运营弹框的处理
     * @param baseFragment
     * @param intent
     */
    static void dispatchYytcAction(BaseFragment baseFragment,Intent intent){
        // Static bridge used by the anonymous thread in doWidthHuoDong_yytc to reach the private
        // synchronized method.
        baseFragment.doWidthHuoDong_yytc_Action(intent);
    }

    /**
     * Static bridge called from mHandler's notification-settings case.
     */
    static void openAppNotificationSet(BaseFragment baseFragment){
        //开启消息通知的
        baseFragment.goToAppNotificationSet();
    }

    /**
     * 检测应用通知是否打开
     *
     */
    private boolean isAppNotificationEnabled() {

        // Defaults to true, so a null NotificationManagerCompat counts as enabled and no prompt is
        // shown; the application context keeps this independent of attachment.
        boolean isOpened = true;
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(MyApp.getMyApplicationContext());
        if (notificationCompat != null) {
            isOpened = notificationCompat.areNotificationsEnabled();
        }

        return isOpened;
    }

    /**
     * 跳转到应用通知设置页
     *
     */
    private void goToAppNotificationSet() {

        final Activity context = getActivity();
        if (context == null) {
            return;
        }

        // 跳转到设置页面，去打开App通知权限
        Intent mIntent = new Intent();
        // From API 26 the platform's EXTRA_APP_PACKAGE extra is used; below that, the same action
        // is sent with app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= 26) {
            mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            mIntent.putExtra("app_package", context.getPackageName());
            mIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // The intent is started through the fragment itself, which is why the detached-context
        // check above returns early.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);

    }
}
