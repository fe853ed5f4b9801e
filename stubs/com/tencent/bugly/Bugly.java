// Stand-in for Tencent Bugly: reports nothing anywhere; init puts the strategy's crash callback in front of the app's uncaught-exception handler.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug, CrashReport.UserStrategy strategy) {
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void setUserId(Context context, String userId) {
        CrashReport.setUserId(userId);
    }

    public static void putUserData(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }
}
