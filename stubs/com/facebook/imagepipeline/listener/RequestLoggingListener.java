// Stand-in for Fresco's RequestLoggingListener: logs image requests when FLog allows verbose logging.
package com.facebook.imagepipeline.listener;

import android.util.Log;

import com.facebook.common.logging.FLog;

/**
 * Logs only the request id, without the elapsed time that Fresco's own listener also reports.
 */
public class RequestLoggingListener implements RequestListener {
    private static final String TAG = "RequestLoggingListener";

    @Override
    public void onRequestStart(String requestId, Object callerContext) {
        if (FLog.isLoggable(FLog.VERBOSE)) Log.v(TAG, "start " + requestId);
    }

    @Override
    public void onRequestSuccess(String requestId) {
        if (FLog.isLoggable(FLog.VERBOSE)) Log.v(TAG, "success " + requestId);
    }

    @Override
    public void onRequestFailure(String requestId, Throwable throwable) {
        if (FLog.isLoggable(FLog.WARN)) Log.w(TAG, "failure " + requestId, throwable);
    }
}
