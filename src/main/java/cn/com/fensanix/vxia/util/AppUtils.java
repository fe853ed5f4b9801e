/*
 * Static helpers that read this app's own package data (label, version, manifest meta-data,
 * install channel), build the User-Agent and login-source strings, and wrap window, soft-keyboard,
 * system-service and install-intent calls. Version lookups go through getPackageInfo. When the
 * Context is null or the lookup throws, they fall back to BuildConfig, so a version is available
 * even before MyApp has an application context. The channel behind both login sources is the
 * "InstallChannel" meta-data, read through MyApp's application context. protectServiceInit keeps a
 * date in MyPreference so that the alarms are rebuilt only on the first call of each day.
 */
package cn.com.fensanix.vxia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import cn.com.fensanix.vxia.BuildConfig;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;

/**
 * 应用信息、输入法、窗口等常用方法
 */
public class AppUtils {

    /** 应用名称 */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * Any failure, including the package not being found, gives null, and the version getters take
     * null as the signal to use BuildConfig.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the installed package's versionCode; a null context or a failed lookup returns the
     * compile-time BuildConfig.VERSION_CODE instead.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    private static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        // Unlike the version code, this also falls back to BuildConfig when the package reports a
        // null versionName.
        return info == null || info.versionName == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    /**
     * 上报给服务器的版本号：versionName 去掉 "-" 之后的构建号，如 "6.0.17-1" 为 "6.0.17"
     */
    public static String getVersionForSpecialFormate(Context context) {
        String name = getVersionName(context);
        // The test is i > 0, not i >= 0, so a name with no "-" (i is -1) or one starting with "-"
        // comes back whole. For "6.0.17-1" the index is 6, which leaves "6.0.17".
        int i = name.indexOf('-');
        return i > 0 ? name.substring(0, i) : name;
    }

    public static String getVersionForSpecialFormate() {
        // When MyApp has no context yet, getVersionName uses BuildConfig, so this still returns a
        // version.
        return getVersionForSpecialFormate(MyApp.getMyApplicationContext());
    }

    /** 请求头 User-Agent：包名/版本 (Android 系统版本; 厂商 型号) */
    public static String getAppConfigInfo() {
        Context context = MyApp.getMyApplicationContext();
        // Without an application context, the package comes from BuildConfig.APPLICATION_ID and
        // the version from BuildConfig, so the header can still be built early in startup.
        String pkg = context == null ? BuildConfig.APPLICATION_ID : context.getPackageName();
        return String.format("%s/%s (Android %s; %s %s)", pkg, getVersionName(context),
                Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }

    /** AndroidManifest 中 application 的 meta-data，没有时返回 "" */
    public static String getApplicationInfo_Meta_Data(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing Bundle or key gives "". A non-string value, such as an integer entry,
            // becomes text through String.valueOf. Errors, including a null context, are printed
            // and also give "", so callers never get an exception.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 手机号登录的来源：mob_渠道 */
    public static String getLoginBiFromByMob() {
        // With no channel configured the result is just "mob_".
        return "mob_" + getChannel();
    }

    /** 微信登录的来源：wx_渠道 */
    public static String getLoginBiFromByWX() {
        return "wx_" + getChannel();
    }

    private static String getChannel() {
        Context context = MyApp.getMyApplicationContext();
        // Empty when there is no application context or no "InstallChannel" entry; the login
        // sources are then "mob_" and "wx_" alone.
        return context == null ? "" : getApplicationInfo_Meta_Data(context, "InstallChannel");
    }

    /** dp 转像素 */
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /** dp 转像素，按系统的屏幕密度 */
    public static int dip2px(float dpValue) {
        // Uses the system resources rather than an app Context, so it works without a Context.
        return DensityUtil.dip2px(dpValue);
    }

    public static boolean isOnMainThread() {
        // A worker thread without a Looper gets null from myLooper and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 按设置的字体大小（TEXTSIZE_IS_LARGE）使用普通或大号字，单位 sp
     */
    public static void setTextSize(TextView textView, float normalSize, float largeSize) {
        if (textView == null) {
            return;
        }
        // The flag is read on every call, so a changed setting reaches views sized afterwards;
        // views already sized keep their size until this is called again.
        boolean isLarge = MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLarge ? largeSize : normalSize);
    }

    /** 设置窗口背景透明度，弹窗显示时变暗，关闭时恢复为 1 */
    public static void backgroundAlpha(float bgAlpha, Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        // Exactly 1 clears the dim flag; any other value, including one above 1, adds it. The new
        // attributes take effect only through setAttributes below.
        if (bgAlpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    public static void hideInputMode(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view only needs to be in the window whose
            // keyboard should close.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInputMode(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first because showSoftInput targets the focused view; SHOW_IMPLICIT makes
        // the request one the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 未显示的 View 也可测量出的高度 */
    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // An UNSPECIFIED spec of size 0 in both directions lets the view take its natural size, so
        // a view never laid out still reports a height. A view whose height depends on its
        // parent's width may measure differently than it does on screen.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /** 本应用是否有任务（界面）在运行 */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Checks up to 100 tasks and matches either the top or the base activity. A task whose
        // visible activity belongs to another app still counts if its root activity is this app's.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningTaskInfo info : tasks) {
            if ((info.topActivity != null && pkg.equals(info.topActivity.getPackageName()))
                    || (info.baseActivity != null && pkg.equals(info.baseActivity.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    /** 是否正在通话（响铃、通话中或网络通话） */
    public static boolean phoneIsInUse(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        // MODE_RINGTONE, MODE_IN_CALL and MODE_IN_COMMUNICATION count as in use; MODE_NORMAL and
        // any other mode give false.
        int mode = am.getMode();
        return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL
                || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * 保证提醒在运行：每天第一次调用时重建全部闹钟，重建的日期记在 alarmTime
     */
    public static void protectServiceInit(Context context) {
        String today = DateUtil.getTodayDate();
        // The stored date is compared with today's yyyy-MM-dd, ignoring case. Today's date is
        // stored before the alarms are rebuilt, so a second call on the same day does nothing.
        if (!StringUtil.equalsIgnoreCase(today, MyPreference.getInstance().getAlarmTime())) {
            MyPreference.getInstance().storeAlarmTime(today);
            AlarmUtils.setAllTypeAlarm();
        }
    }

    /** 打开下载好的安装包 */
    public static void installNewApk(Context context, String apkPath) {
        if (context == null || StringUtil.isNull(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the file through the Uri that UriUtils builds. startActivity throws if no
        // app handles the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = UriUtils.fromFile(context, new File(apkPath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 用浏览器打开下载地址 */
    public static void installNewApkInBrower(Context context, String url) {
        if (context == null || StringUtil.isNull(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Hands the URL to whatever app handles its scheme. NEW_TASK allows a non-Activity context
        // here too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * UFile 上传的 Authorization："UCloud 公钥:签名"，签名取 HTTP 方法、Content-MD5、Content-Type、
     * Date 和 /bucket/key 拼成的待签串。公私钥不在本应用中，这里只给出无密钥的摘要（UFile 上传由替身处理）。
     */
    public static String getAuthorization(String httpMethod, String contentMd5, String contentType,
                                          String date, String bucket, String key) {
        // The fields are joined with "\n" in this fixed order, and the resource is "/bucket/key".
        // A null argument becomes the text "null" through string concatenation.
        String stringToSign = httpMethod + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n"
                + "/" + bucket + "/" + key;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] sign = digest.digest(stringToSign.getBytes("UTF-8"));
            // The result is "UCloud :" followed by the SHA-1 digest of the UTF-8 bytes,
            // Base64-encoded on one line with NO_WRAP; any exception gives "".
            return "UCloud :" + Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
