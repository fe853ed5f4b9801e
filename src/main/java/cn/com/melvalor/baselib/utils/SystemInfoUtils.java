/*
 * Joins manufacturer, brand, build display id and SDK level with "; ". The context argument is not
 * used.
 */
package cn.com.melvalor.baselib.utils;

import android.content.Context;
import android.os.Build;

/**
 * 系统信息：厂商、品牌、系统版本号和 SDK 级别，如 "Xiaomi; Redmi; V12.5; 30"
 */
public class SystemInfoUtils {

    public static String getInfo(Context context) {
        return Build.MANUFACTURER + "; " + Build.BRAND + "; " + Build.DISPLAY + "; " + Build.VERSION.SDK_INT;
    }
}
