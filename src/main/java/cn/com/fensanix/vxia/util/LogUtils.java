package cn.com.fensanix.vxia.util;

import android.util.Log;

import cn.com.fensanix.vxia.BuildConfig;

/**
 * 调试日志，只在 debug 包中输出
 */
public class LogUtils {

    public static void debug_i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg == null ? "null" : msg);
        }
    }
}
