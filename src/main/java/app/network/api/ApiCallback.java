/*
 * Bridges OkHttp's Callback to a JsonCallback listener and delivers every outcome on the main
 * thread. onResponse reads the body on OkHttp's thread. dispatchResponse then runs parseResponse
 * directly when already on the main looper, or posts it to a lazily made main-looper Handler;
 * onFailure takes the same route to reportNetworkError. Parsed replies reach onResult, while null
 * bodies, parse failures and transport errors become an error object passed to onError.
 */
package app.network.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.melvalor.baselib.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ApiCallback implements Callback {

    private String appId;
    private String appSecret;
    /**
     * Receives every result and error; while it is null, parsed replies and error objects are
     * dropped.
     */
    private JsonCallback listener;
    private Handler mainHandler;

    public ApiCallback() {
    }

    public ApiCallback(JsonCallback l) {
        listener = l;
    }

    public ApiCallback(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }

            };
        }
        return mainHandler;
    }

    private void notifyFailure() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reportNetworkError("");
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    reportNetworkError("");
                }

            });
        }
    }

    private void dispatchResponse(final String resp) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            parseResponse(resp);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    parseResponse(resp);
                }

            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        notifyFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, because string() blocks on I/O and consumes
        // the stream; an IOException from it is thrown back to OkHttp rather than turned into a
        // listener error.
        String resp = response.body().string();
        dispatchResponse(resp);
    }

    public void reportNetworkError(String failedUrl) {
        reportError("网络异常");
    }

    public void parseResponse(String strResponse) {
        if (strResponse == null) {
            reportError("网络异常");
            return;
        }
        try {
            JSONObject object = JSON.parseObject(strResponse);
            if (listener != null) {
                // The listener gets the parsed object's re-serialized text rather than the raw
                // body, and an exception thrown by the listener itself is caught below and becomes
                // an onError call.
                listener.onResult(object.toJSONString(), object);
            }
        } catch (Exception ex) {
            reportError("网络异常");
        }
    }

    public void reportError(String description) {

        // Errors reach the listener whenever one is set; without a listener, nothing is reported
        // unless both appId and appSecret are non-empty.
        if (listener == null && (!StringUtils.isNotEmpty(appId) || !StringUtils.isNotEmpty(appSecret))) {
            return;
        }
        // Errors use the same msg/status shape as server replies, with status set to the string
        // 1001, so listeners can read both alike.
        JSONObject error = new JSONObject();
        error.put("msg", description);
        error.put("status", "1001");
        if (listener != null) {
            listener.onError(error.toJSONString(), error);
        }
    }
}
