/*
 * Builds and sends form-encoded or multipart POST requests through OkHttp. Each request carries a
 * User-Agent from AppInfoUtils.getHandSetInfo(), a Basic Authorization token built from a
 * timestamp and the stored auth key, and an mta_id field from UniqueCodeUtils.getUniqueCode().
 * Asynchronous senders enqueue the request with an ApiCallback, which then parses and delivers the
 * reply, and they send setup exceptions to that callback's reportError. Synchronous senders block,
 * parse the reply into a JSONObject, pass it to dispatchStatusError and return it, or return null
 * on any exception. All senders share one OkHttpClient.Builder whose timeouts each buildClient
 * call resets.
 */
package app.network.api;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import cn.com.melvalor.baselib.utils.AppInfoUtils;
import cn.com.melvalor.baselib.utils.StringUtils;
import cn.com.melvalor.baselib.utils.UniqueCodeUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import cn.com.melvalor.baselib.cache.PreferenceManager2;

public class ApiClient {

    /**
     * Main-looper handler for the what=1 messages posted by dispatchStatusError, which carry the
     * status in arg1 and the reply in obj.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                default:
                    return;
            }
        }
    };

    private static void prepareRequest(String uri, ContentValues initialValues) {
    }

    /**
     * Shared by both urlencoded senders; the same type string is also sent as an explicit
     * Content-Type header.
     */
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Created on the first buildClient call and then reused, so the timeouts each call sets stay
     * on it for the next caller; it is only touched inside synchronized buildClient.
     */
    private static OkHttpClient.Builder clientBuilder = null;

    /**
     * Returns true for every input, so each guard that calls it lets the request through.
     */
    private static boolean isRequestAllowed(String apiName, String prefixKey, boolean defaultVal) {
        StringUtils.equals(prefixKey, "send_advise");
        return true;
    }

    public static void dispatchStatusError(JSONObject data) {
        if (data != null) {
            int retCode = data.getIntValue("status");
            // Only statuses 501 and 632 are forwarded, and only when AppInfoUtils.isMainThread()
            // is false; getIntValue reads a missing status as 0, so such replies are skipped.
            // Example: {"status":632} parsed in postSyncWithToken off the main thread becomes a
            // message with arg1 632.
            if ((retCode == 501 || retCode == 632) && !AppInfoUtils.isMainThread()) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = retCode;
                msg.obj = data;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 为请求创建授权头
     */
    public static String createAuthToken() {
        long timestamp = System.currentTimeMillis();
        return createTimedAuthToken(timestamp);
    }

    /**
     * The token is the text "<timestamp>:<authKey>" in Base64, e.g. timestamp 1000 and key k
     * encode "1000:k"; the key is read from PreferenceManager2 on every call, so a changed key
     * applies to the next request.
     */
    public static String createTimedAuthToken(long timestamp) {
        String authKey = PreferenceManager2.getInstance().getAuthKey();
        String str = String.format("%d:%s", Long.valueOf(timestamp), authKey);
        return Base64.encodeToString(str.getBytes(), 2);
    }

    /**
     * Synchronized because the builder is static and shared: the lock keeps one caller's timeouts
     * from being overwritten between setting them and build(). The returned client uses timeoutMs
     * for connect, read and write.
     */
    public synchronized static OkHttpClient buildClient(long timeoutMs) {
        Message m = new Message();
        m.isAsynchronous();
        if (clientBuilder == null) {
            clientBuilder = new OkHttpClient().newBuilder();
        }
        clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        return clientBuilder.build();
    }

    public static void postFormAsync(String serverUrl, int timeoutMs,
                                     ContentValues params,
                                     ApiCallback callback) {
        // Timestamp 0 tells postFormAsyncWithToken to sign with the current time.
        postFormAsyncWithToken(serverUrl, timeoutMs, params, 0, callback);
    }

    /**
     * Sends a multipart/form-data POST with mta_id first, then each parameter with a non-empty key
     * as a text part, then the file under paramKey. Parameter values are sent as given, not
     * URL-encoded, and any exception while building or enqueueing goes to callback.reportError
     * with an empty description.
     */
    public static void uploadFile(String serverUrl, int timeoutMs, ContentValues params, String paramKey, File file, ApiCallback callback) {
        try {
            prepareRequest(serverUrl, params);
            if (!isRequestAllowed("", "", true)) {
                callback.reportError("");
                return;
            }
            Request.Builder builder = new Request.Builder().url(serverUrl);
            Headers.Builder h = new Headers.Builder();
            h.add("User-Agent", AppInfoUtils.getHandSetInfo());
            String token = createAuthToken();
            h.add("Authorization", "Basic " + token);
            builder.headers(h.build());
            RequestBody body = null;

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            bodyBuilder.addPart(
                    Headers.of(
                            "Content-Disposition",
                            "form-data; name=\"" + "mta_id" + "\""),
                    RequestBody.create(null, UniqueCodeUtils.getUniqueCode())
            );

            if (params != null) {
                Set<String> keySet = params.keySet();
                if (keySet != null) {
                    for (String s : keySet) {
                        // Empty keys are skipped; a null value makes RequestBody.create throw, so
                        // the whole upload ends in the catch.
                        if (StringUtils.isNotEmpty(s)) {
                            String content = params.getAsString(s);
                            bodyBuilder.addPart(
                                    Headers.of(
                                            "Content-Disposition",
                                            "form-data; name=\"" + s + "\""),
                                    RequestBody.create(null, content)
                            );
                        }
                    }
                }
            }

            String fileName = file.getName();
            String fileType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
            // The JDK file-name map guesses the type from the extension; an unknown one falls back
            // to application/octet-stream.
            if (fileType == null) {
                fileType = "application/octet-stream";
            }

            // The file is not read here; OkHttp streams it when the request is written, so a file
            // missing by then fails inside the call rather than in this method.
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(fileType),
                    file);
            bodyBuilder.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"" + paramKey + "\"; filename=\"" + fileName + "\""),
                    fileBody
            );
            body = bodyBuilder.build();

            RequestBody requestBody = body;
            builder.post(requestBody);
            Request request = builder.build();
            Call call = buildClient(timeoutMs).newCall(request);
            // enqueue returns at once; the reply or failure reaches the callback on an OkHttp
            // thread.
            call.enqueue(callback);
        } catch (Exception ex) {
            callback.reportError("");
        }
    }

    /**
     * A timestamp of 0 signs the token with the current time; any other value is used as the
     * token's timestamp as given.
     */
    public static void postFormAsyncWithToken(String serverUrl,
                                              int timeoutMs,
                                              ContentValues params,
                                              long timestamp,
                                              ApiCallback callback) {
        try {
            prepareRequest(serverUrl, params);
            // Joins key=value pairs with & in the map's iteration order; keys go in unencoded,
            // values are URL-encoded as UTF-8, and a null or empty value becomes empty. Example:
            // {name:"a b", x:""} gives "name=a+b&x=" before mta_id.
            StringBuilder builder = new StringBuilder();
            if (params != null) {
                Set<String> keySet = params.keySet();
                if (keySet != null) {
                    int n = 0;
                    Iterator<String> iter = keySet.iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // n counts pairs already written, so & goes before every pair except the
                        // first.
                        if (n > 0) {
                            builder.append("&");
                        }
                        String value = "";
                        if (StringUtils.isNotEmpty(params.getAsString(key))) {
                            try {
                                value = URLEncoder.encode(params.getAsString(key), "utf-8");
                            } catch (Exception ex) {
                            }
                        }
                        builder.append(String.format("%s=%s", key, value));
                        n++;
                    }
                }
            }
            // The separator is added only after written pairs, so null or empty params produce
            // just mta_id=<code>.
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(String.format("%s=%s", "mta_id", UniqueCodeUtils.getUniqueCode()));
            String log = builder.toString();

            RequestBody body = RequestBody.create(formMediaType, log);
            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("User-Agent", AppInfoUtils.getHandSetInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .addHeader("Authorization", "Basic " + (timestamp == 0 ? createAuthToken() : createTimedAuthToken(timestamp)));

            Request request = requestBuilder
                    .url(serverUrl).post(body).build();
            Call call = buildClient(timeoutMs).newCall(request);
            call.enqueue(callback);
        } catch (Exception ex) {
            // Failures before enqueueing, such as a URL that Request.Builder rejects, reach
            // reportError with an empty description.
            callback.reportError("");
        }
    }

    /**
     * 同步发送HTTP请求，同时将服务器返回的结果解析为JSONObject
     *
     * @param serverUrl 服务URL
     * @param timeoutMs 超时时间
     * @param params    请求参数
     */
    public static JSONObject postSync(String serverUrl,
                                      int timeoutMs,
                                      ContentValues params) {

        if (!isRequestAllowed("", "", true)) {
            return null;
        }
        return postSyncWithToken(serverUrl, timeoutMs, params, 0);
    }

    /**
     * Blocking twin of postFormAsyncWithToken with the same body and headers. On the main thread,
     * Android's network check throws inside execute(), and the catch turns that into null.
     */
    public static JSONObject postSyncWithToken(String serverUrl,
                                               int timeoutMs,
                                               ContentValues params,
                                               long timestamp) {
        try {
            prepareRequest(serverUrl, params);

            if (!isRequestAllowed("", "", true)) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            if (params != null) {
                Set<String> keySet = params.keySet();
                if (keySet != null) {
                    int n = 0;
                    Iterator<String> iter = keySet.iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (n > 0) {
                            builder.append("&");
                        }
                        String value = "";
                        if (StringUtils.isNotEmpty(params.getAsString(key))) {
                            try {
                                value = URLEncoder.encode(params.getAsString(key), "utf-8");
                            } catch (Exception ex) {
                            }
                        }
                        builder.append(String.format("%s=%s", key, value));
                        n++;
                    }
                }
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(String.format("%s=%s", "mta_id", UniqueCodeUtils.getUniqueCode()));
            String log = builder.toString();

            RequestBody body = RequestBody.create(formMediaType, log);
            Request request = new Request.Builder()
                    .addHeader("User-Agent", AppInfoUtils.getHandSetInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .addHeader("Authorization", "Basic " + (timestamp == 0 ? createAuthToken() : createTimedAuthToken(timestamp)))
                    .url(serverUrl).post(body).build();
            Call call = buildClient(timeoutMs).newCall(request);
            String resp = call.execute().body().string();

            // A body fastjson cannot parse throws here and the method returns null; a parsed reply
            // is returned after dispatchStatusError, whatever its status.
            JSONObject result = JSON.parseObject(resp);
            dispatchStatusError(result);

            return result;
        } catch (Exception ex) {
            // null stands for every failure here: network errors, unreadable bodies and parse
            // errors alike.
            return null;
        }
    }
}
