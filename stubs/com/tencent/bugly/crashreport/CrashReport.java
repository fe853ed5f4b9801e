// Stand-in for Tencent Bugly CrashReport: keeps user data and logs caught exceptions locally; an uncaught crash goes through the strategy's CrashHandleCallback and then to the previous handler.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final Map<String, String> userData = new ConcurrentHashMap<>();
    private static volatile String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        final CrashHandleCallback callback = strategy == null ? null : strategy.crashHandleCallback;
        // Without a crash callback no handler is installed at all, whereas Bugly catches crashes
        // either way.
        if (callback == null) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, e.getClass().getName(),
                        String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            } catch (Throwable ignored) {
            }
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    public static void postCatchedException(Throwable e) {
        if (e != null) Log.w(TAG, "caught exception", e);
    }

    /**
     * Always false here, so no JavaScript errors in the WebView are watched.
     */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void putUserData(Context context, String key, String value) {
        if (key != null && value != null) userData.put(key, value);
    }

    public static String getUserData(Context context, String key) {
        return userData.get(key);
    }

    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;
        private String deviceID;
        private String appChannel;

        public UserStrategy(Context context) {
        }

        /**
         * The constructor and these three setters ignore their arguments; deviceID and appChannel
         * are stored but nothing reads them.
         */
        public void setBuglyLogUpload(boolean upload) {
        }

        public void setEnableUserInfo(boolean enable) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
