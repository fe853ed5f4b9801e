/*
 * Reads device, app and channel details from the package manager and the Build constants.
 * getHandSetInfo builds a one-line device description from getDeviceInfo, SystemInfoUtils, a
 * stored prefix and the InstallChannel meta-data. It then saves that description in
 * PreferenceManager2, so later calls read the stored value instead of building it again.
 */
package cn.com.melvalor.baselib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import app.AppContext;
import cn.com.melvalor.baselib.cache.PreferenceManager2;

public class AppInfoUtils {

    public static String getHandSetInfo() {

        String handSetInfo = PreferenceManager2.getInstance().getString("handSetInfo");

        // The description is built only when nothing is stored yet; for example, prefix "P", model
        // "M", release "13", system info "S" and channel "c" give "P M; 13; {S} Channel:c".
        if (StringUtils.isBlank(handSetInfo)) {
            AppContext.Companion companion = AppContext.Companion;
            String systemInfo = SystemInfoUtils.getInfo(companion.getApplication());
            String deviceInfo = getDeviceInfo();
            if (StringUtils.isBlank(deviceInfo)) {
                deviceInfo = "un_andriod; 0.0.0";
            }
            String heavyMetalMI = PreferenceManager2.getInstance().getHandSetPrefix();
            String channel = getMetaData(companion.getApplication(), "InstallChannel");
            if (StringUtils.isNotEmpty(heavyMetalMI)) {
                handSetInfo = heavyMetalMI + " " + deviceInfo + "; {" + systemInfo + "}";
            } else {
                handSetInfo = deviceInfo + "; {" + systemInfo + "}";
            }
            if (StringUtils.isNotEmpty(channel)) {
                handSetInfo += (" Channel:" + channel);
            }

            PreferenceManager2.getInstance().putString("handSetInfo", handSetInfo);
        }
        return handSetInfo;
    }

    // 获取应用名称
    public static String getAppName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // The label comes from the resource id in the package's ApplicationInfo; a missing
            // package falls back to the default name further down.
            int labelRes = packageInfo.applicationInfo.labelRes;

            String resultString = context.getResources().getString(labelRes);
            if (resultString == null) {
                resultString = "示例应用";
            }
            return resultString;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "示例应用";
    }

    public static String getMetaData(Context context, String metaKey) {
        try {
            // Any failure is swallowed and yields null, including an app with no meta-data bundle,
            // where metaData is null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString(metaKey);
            return msg;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getDeviceInfo() {
        String deviceInfo = "";
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Returns an empty string when either Build value is blank, and getHandSetInfo then swaps
        // in its own placeholder.
        if (StringUtils.isBlank(model) || StringUtils.isBlank(version)) {
            return deviceInfo;
        }
        deviceInfo = model + "; " + version;
        return deviceInfo;
    }


    public static boolean isMainThread() {
        // True when the calling thread's looper is the main looper; a thread with no looper gets
        // null, and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }


}
