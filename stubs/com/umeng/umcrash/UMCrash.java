// Stand-in for Umeng UMCrash: custom logs go to the local log only.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {
    public static void generateCustomLog(String message, String type) {
        Log.w(type, String.valueOf(message));
    }

    public static void generateCustomLog(Throwable e, String type) {
        Log.w(type, "custom log", e);
    }
}
