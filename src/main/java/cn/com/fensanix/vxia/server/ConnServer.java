/*
 * Wraps OkHttp to send form-encoded GET and POST requests and multipart file uploads to the app's
 * API, either queued with an HttpCallBack or run blocking and returned as a parsed fastjson
 * JSONObject. Every request appends an mta_id parameter taken from UniqueCodeUtils. The "MySess"
 * variants also add a Basic Authorization header built from a timestamp and the stored session.
 * Most session variants first pass checkCanHttpGoOn, which looks at network state, the stored
 * session-expiry count and login state. Parsed replies from the blocking calls go through
 * check_device_code, which moves status 501 or 632 handling to the main thread. All calls get
 * their client from getOkHttpClient, which shares one synchronized builder.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import cn.com.fensanix.vxia.activity.ToShow623_601_632DialogActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.CheckDeviceManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.UniqueCodeUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.File;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConnServer {


    /**
     * Gate run before a request is built; false means the caller reports failure or returns null.
     * Checks run in order: the "send_advise" path always passes (case-insensitive), then a stored
     * STATUS_SESSEXPIRE_COUNT of 10 or more blocks, then no network blocks. After that, only
     * requests needing a session look at login state. The tag argument is not read.
     */
    private static boolean checkCanHttpGoOn(String tag, String api_path, boolean needSession) {
        if (StringUtil.equalsIgnoreCase(api_path, "send_advise")) {
            return true;
        }
        if (MyPreference.getInstance().getIntValue("STATUS_SESSEXPIRE_COUNT", 0) >= 10) {//处于会话失效状态
            return false;
        }
        if (!NetWorkUtil.netState(MyApp.getMyApplicationContext())) {//没有网络
            return false;
        }
        // With needSession, a visitor login is refused even when isLogined would also be true,
        // because the visitor check runs first. Without a login at all the result is also false.
        if (needSession) {
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                return false;
            } else if (LoginManager.INSTANCE.isLogined(MyApp.getMyApplicationContext())) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the two status codes that force a UI reaction. A null reply or any other status does
     * nothing. Off the main thread the reply is posted to mHandler with what = 1, so the same
     * action always runs on the main looper.
     */
    public static void check_device_code(JSONObject o) {
        if (o == null) {
            return;
        }
        int status = o.getIntValue("status");
        if (status == 501 || status == 632) {
            if (AppUtils.isOnMainThread()) {
                check_device_code_onMainThreadAction(status, o);
            } else {
                // arg1 carries the status and obj carries the reply. handleMessage casts obj back
                // to JSONObject, so only a JSONObject may be posted with what = 1.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = status;
                msg.obj = o;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Main-looper handler shared by all background callers. It only reacts to what == 1 and
     * ignores other messages.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (m.what == 1) {
                int status = m.arg1;
                JSONObject o = (JSONObject) m.obj;
                check_device_code_onMainThreadAction(status, o);
            }
        }
    };

    /**
     * Status 501 logs the user out through CheckDeviceManager, but only when isLogined() reports a
     * login. Status 632 opens the dialog activity with the status under "code" and the whole reply
     * under "object_result". Any other status is ignored.
     */
    public static void check_device_code_onMainThreadAction(int status, JSONObject o) {
        if (status == 501) {
            if (LoginManager.INSTANCE.isLogined())
                CheckDeviceManager.INSTANCE.logoutDuToKickOff();
        } else if (status == 632) {
            Intent intent = new Intent(MyApp.applicationContext, ToShow623_601_632DialogActivity.class);
            intent.putExtra("code", status);
            intent.putExtra("object_result", o);
            // The activity is started from the application context rather than an Activity, so
            // Android requires FLAG_ACTIVITY_NEW_TASK here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.applicationContext.startActivity(intent);
        }
    }

    /**
     * Despite its name, this media type is form-urlencoded UTF-8. Every non-multipart POST body
     * uses it.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Convenience overloads pass time 0 and, where given a tag and api_path, wrap them in a new
     * HttpCallBack. On the NoSess paths, time is not used when building the request.
     */
    public static void getAsyncNoSess(final String api_url, int version_id, ContentValues post_params, final HttpCallBack callBack) {
        getAsyncNoSess(api_url, version_id, post_params, 0, callBack);
    }

    public static void getAsyncNoSess(final String api_url, int version_id, ContentValues post_params, long time, final String tag, final String api_path) {
        getAsyncNoSess(api_url, version_id, post_params, time, new HttpCallBack(tag, api_path));
    }

    /**
     * Unauthenticated async GET. Parameters go into the query string and the call is queued on
     * OkHttp, so the callback runs later on an OkHttp thread. There is no checkCanHttpGoOn gate on
     * this path.
     */
    public static void getAsyncNoSess(final String api_url, int version_id, ContentValues post_params, long time, final HttpCallBack callBack) {
        try {
            printParams(api_url, post_params);
            StringBuilder builderParams = new StringBuilder();
            if (post_params != null) {
                Set<String> keys = post_params.keySet();
                if (keys != null) {
                    int index = 0;
                    // Keys are written in the order ContentValues.keySet() yields them, with "&"
                    // before every pair except the first. Keys are not URL-encoded; only values
                    // are.
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        // A value rejected by StringUtil.isNotNull, or one whose encoding throws,
                        // is sent as "key=" with nothing after it. URLEncoder turns a space into
                        // "+", so {name: "a b"} becomes "name=a+b".
                        if (StringUtil.isNotNull(post_params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(post_params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            // The separator is added only if some pair was written, so an empty or null parameter
            // set yields just "mta_id=..." with no leading "&".
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            // mta_id is appended last and always present. A parameter also named mta_id would
            // appear twice in the request.
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            String requestURL = String.format("%s?%s", api_url, builderParams.toString());

            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .url(requestURL).build();

            // The version_id argument is handed to getOkHttpClient as the timeout in milliseconds
            // for connect, read and write.
            OkHttpClient client = getOkHttpClient(version_id);
            client.newCall(request)
                    .enqueue(callBack);
        } catch (Exception e) {
            // Any exception while building or queueing is reported with an empty failure message
            // and also sent to the crash reporter.
            callBack.postFailureMessage("");
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    public static void postAsyncNoSess(final String api_url, int version_id, ContentValues post_params, final HttpCallBack callBack) {
        postAsyncNoSess(api_url, version_id, post_params, 0, callBack);
    }


    public static void postAsyncNoSess(final String api_url, int version_id, ContentValues post_params, final String tag, final String api_path) {
        postAsyncNoSess(api_url, version_id, post_params, 0, new HttpCallBack(tag, api_path));
    }

    public static void postAsyncNoSess(final String api_url, int version_id, ContentValues post_params, long time, final String tag, final String api_path) {
        postAsyncNoSess(api_url, version_id, post_params, time, new HttpCallBack(tag, api_path));
    }

    /**
     * Unauthenticated async POST. It encodes the parameters exactly as the GET path does, but
     * sends the resulting string as a form body to the bare api_url.
     */
    public static void postAsyncNoSess(final String api_url, int version_id, ContentValues post_params, long time, final HttpCallBack callBack) {
        try {
            printParams(api_url, post_params);
            StringBuilder builderParams = new StringBuilder();
            if (post_params != null) {
                Set<String> keys = post_params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(post_params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(post_params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            // The whole "k=v&...&mta_id=..." string becomes the request body, with nothing
            // appended to the URL.
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, builderParams.toString());
            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .url(api_url).post(body).build();
            OkHttpClient client = getOkHttpClient(version_id);
            client.newCall(request)
                    .enqueue(callBack);
        } catch (Exception e) {
            callBack.postFailureMessage("");
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Blocking POST without session; like every sync method here, it must run off the main thread
     * because execute() waits for the reply.
     */
    public static JSONObject postSyncNoSess(final String api_url, int version_id, ContentValues post_params) {
        return postSyncNoSess(api_url, version_id, post_params, 0);
    }

    /**
     * The gate is checked here and again inside the four-argument overload, so a state change
     * between the two checks still stops the request.
     */
    public static JSONObject postSyncMySess(final String api_url, int version_id, ContentValues post_params) {
        if (!checkCanHttpGoOn("", "", true))
            return null;
        return postSyncMySess(api_url, version_id, post_params, 0);
    }

    /**
     * Blocking authenticated POST. It returns null if the gate refuses or if anything throws,
     * including a reply that is not JSON. This catch does not report to the crash reporter.
     */
    public static JSONObject postSyncMySess(final String api_url, int version_id, ContentValues post_params, long time) {
        try {
            printParams(api_url, post_params);
            if (!checkCanHttpGoOn("", "", true))
                return null;
            StringBuilder builderParams = new StringBuilder();
            if (post_params != null) {
                Set<String> keys = post_params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(post_params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(post_params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, builderParams.toString());

            // The Authorization header is "Basic " plus getAuthBase64. When time is 0 the current
            // clock time is used, otherwise the given time.
            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .addHeader("Authorization", "Basic " + (time == 0 ? getAuthBase64() : getAuthBase64(time)))
                    .url(api_url).post(body).build();
            OkHttpClient client = getOkHttpClient(version_id);
            // execute() blocks the calling thread until the reply or a timeout set by
            // getOkHttpClient.
            Response response = client.newCall(request).execute();
            // The body is read once as a string and parsed. A non-JSON body throws and leads to a
            // null return.
            JSONObject o = JSON.parseObject(response.body().string());
            // Replies with status 501 or 632 trigger logout or the dialog before the caller sees
            // the object. The object is still returned.
            ConnServer.check_device_code(o);
            return o;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Blocking unauthenticated POST. It has no gate, and a failure is reported to the crash
     * reporter before null is returned.
     */
    public static JSONObject postSyncNoSess(final String api_url, int version_id, ContentValues post_params, long time) {
        try {
            printParams(api_url, post_params);
            StringBuilder builderParams = new StringBuilder();
            if (post_params != null) {
                Set<String> keys = post_params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(post_params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(post_params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            String params = builderParams.toString();
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, params);

            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .url(api_url).post(body).build();
            OkHttpClient client = getOkHttpClient(version_id);
            Response response = client.newCall(request).execute();
            JSONObject o = JSON.parseObject(response.body().string());
            ConnServer.check_device_code(o);
            return o;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return null;
        }

    }

    /**
     * Uses the current time in milliseconds as the timestamp part of the credential.
     */
    public static String getAuthBase64() {
        return getAuthBase64(System.currentTimeMillis());
    }

    /**
     * Builds "time:session" and Base64-encodes it. With time 1000 and a stored session "abc", the
     * text "1000:abc" encodes to "MTAwMDphYmM=".
     */
    public static String getAuthBase64(long time) {
        String my_sess = MyPreference.getInstance().getMysess();
        String authorization = String.format("%d:%s", time, my_sess);
        // NO_WRAP keeps the encoded value on one line, as an HTTP header value must be. getBytes()
        // uses the platform default charset.
        return Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
    }


    /**
     * This overload passes time before params, which is the reverse of the argument order in the
     * other overloads.
     */
    public static JSONObject getSyncNoSess(final String apiurl, int version_id, ContentValues post_params) {
        return getSyncNoSess(apiurl, version_id, 0, post_params);
    }

    /**
     * Blocking unauthenticated GET with the same query building as getAsyncNoSess. It returns null
     * and reports on any exception.
     */
    public static JSONObject getSyncNoSess(final String api_url, int version_id, long time, ContentValues params) {
        try {
            printParams(api_url, params);
            StringBuilder builderParams = new StringBuilder();
            if (params != null) {
                Set<String> keys = params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));

            String requestURL = String.format("%s?%s", api_url, builderParams.toString());

            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .url(requestURL).build();

            OkHttpClient client = getOkHttpClient(version_id);
            Response response = client.newCall(request).execute();
            JSONObject o = JSON.parseObject(response.body().string());
            ConnServer.check_device_code(o);
            return o;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return null;
        }
    }

    public static JSONObject getSyncMySess(final String apiurl, int version_id, ContentValues post_params) {
        if (!checkCanHttpGoOn("", "", true))
            return null;
        return getSyncMySess(apiurl, version_id, post_params, 0);
    }

    /**
     * Blocking authenticated GET. It returns null when the gate refuses, before any request is
     * built.
     */
    public static JSONObject getSyncMySess(final String api_url, int version_id, ContentValues params, long time) {
        try {
            printParams(api_url, params);
            if (!checkCanHttpGoOn("", "", true))
                return null;
            StringBuilder builderParams = new StringBuilder();
            if (params != null) {
                Set<String> keys = params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            String requestURL = String.format("%s?%s", api_url, builderParams.toString());
            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .addHeader("Authorization", "Basic " + (time == 0 ? getAuthBase64() : getAuthBase64(time)))
                    .url(requestURL).build();

            OkHttpClient client = getOkHttpClient(version_id);
            Response response = client.newCall(request).execute();
            JSONObject o = JSON.parseObject(response.body().string());
            ConnServer.check_device_code(o);
            return o;
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return null;
        }
    }

    /**
     * URLs containing "check_ver" are gated without requiring a session, so a version check works
     * before login.
     */
    public static void getAsyncMySess(final String api_url, int version_id, ContentValues params, final HttpCallBack callBack) {
        if (!checkCanHttpGoOn("", "", !api_url.contains("check_ver")))
            callBack.postFailureMessage("");
        else
            getAsyncMySess(api_url, version_id, params, 0, callBack);
    }

    public static void getAsyncMySess(final String api_url, final int version_id, ContentValues params, final String tag, final String api_path) {
        final HttpCallBack callBack = new HttpCallBack(tag, api_path);
        // "needSess" in params decides whether a session is required; null params or a missing key
        // mean true. The key stays in params, so it is also sent as a query parameter.
        if (!checkCanHttpGoOn(tag, api_path, params == null || params.getAsBoolean("needSess") == null ? true : params.getAsBoolean("needSess")))
            callBack.postFailureMessage("");
        else
            getAsyncMySess(api_url, version_id, params, 0, callBack);
    }

    public static void getAsyncMySess(final String api_url, int version_id, ContentValues params, long time, final HttpCallBack callBack) {
        try {
            printParams(api_url, params);
            // Recomputes the session requirement the same way as the tag overload, so this path
            // gates correctly when it is called directly.
            boolean needSession = params == null || params.getAsBoolean("needSess") == null ? true : params.getAsBoolean("needSess");
            boolean flag = false;//是否为版本检查接口
            // A version-check URL always overrides needSess to false.
            if (api_url.contains("check_ver")) {
                flag = true;
                needSession = false;
            }
            //版本检查接口不要求登录会话
            if (!checkCanHttpGoOn("", "", flag ? false : needSession)) {
                callBack.postFailureMessage("");
                return;
            }
            StringBuilder builderParams = new StringBuilder();
            if (params != null) {
                Set<String> keys = params.keySet();
                if (keys != null) {
                    int index = 0;
                    for (String key : keys) {
                        if (index > 0) {
                            builderParams.append("&");
                        }
                        String val = "";
                        if (StringUtil.isNotNull(params.getAsString(key))) {
                            try {
                                val = URLEncoder.encode(params.getAsString(key), "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        builderParams.append(String.format("%s=%s", key, val));
                        index++;
                    }
                }
            }
            if (builderParams.length() > 0) {
                builderParams.append("&");
            }
            String uid = UniqueCodeUtils.getUniqueCode();
            builderParams.append(String.format("%s=%s", "mta_id", uid));
            String requestURL = String.format("%s?%s", api_url, builderParams.toString());
            Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    .addHeader("Authorization", "Basic " + (time == 0 ? getAuthBase64() : getAuthBase64(time)))
                    .url(requestURL).build();
            // Queued on a client whose timeout is version_id milliseconds, like every other
            // request here.
            getOkHttpClient(version_id).newCall(request)
                    .enqueue(callBack);
        } catch (Exception e) {
            callBack.postFailureMessage("");
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Unlike the four-argument tag overload, this one always requires a session and ignores
     * needSess and check_ver. The inner call then checks again with its own rules.
     */
    public static void getAsyncMySess(final String api_url, int version_id, ContentValues params, long time, final String tag, final String api_path) {
        final HttpCallBack callBack = new HttpCallBack(tag, api_path);
        if (!checkCanHttpGoOn(tag, api_path, true))
            callBack.postFailureMessage("");
        else
            getAsyncMySess(api_url, version_id, params, time, callBack);
    }

    /**
     * These overloads check the gate with a session required, then delegate. The callback receives
     * a failure with an empty message when the gate refuses.
     */
    public static void postAsyncMySess(final String api_url, int version_id, ContentValues params, final HttpCallBack callBack) {
        if (!checkCanHttpGoOn("", "", true))
            callBack.postFailureMessage("");
        else
            postAsyncMySess(api_url, version_id, params, 0, callBack);
    }

    public static void postAsyncMySess(final String api_url, final int version_id, ContentValues params, final String tag, final String api_path) {
        final HttpCallBack callBack = new HttpCallBack(tag, api_path);
        if (!checkCanHttpGoOn(tag, api_path, true))
            callBack.postFailureMessage("");
        else
            postAsyncMySess(api_url, version_id, params, 0, callBack);
    }

    /**
     * Authenticated async POST. The gate is checked again here, so direct callers are also
     * covered. The body is built as in postAsyncNoSess, and the Authorization header is added.
     */
    public static void postAsyncMySess(final String api_url, int version_id, ContentValues params, long time, final HttpCallBack callBack) {
        try {
            printParams(api_url, params);
            if (!checkCanHttpGoOn("", "", true))
                callBack.postFailureMessage("");
            else {
                StringBuilder builderParams = new StringBuilder();
                if (params != null) {
                    Set<String> keys = params.keySet();
                    if (keys != null) {
                        int index = 0;
                        for (String key : keys) {
                            if (index > 0) {
                                builderParams.append("&");
                            }
                            String val = "";
                            if (StringUtil.isNotNull(params.getAsString(key))) {
                                try {
                                    val = URLEncoder.encode(params.getAsString(key), "utf-8");
                                } catch (Exception e) {
                                }
                            }
                            builderParams.append(String.format("%s=%s", key, val));
                            index++;
                        }
                    }
                }
                if (builderParams.length() > 0) {
                    builderParams.append("&");
                }
                String uid = UniqueCodeUtils.getUniqueCode();
                builderParams.append(String.format("%s=%s", "mta_id", uid));
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, builderParams.toString());

                Request request = new Request.Builder().addHeader("User-Agent", AppUtils.getAppConfigInfo())
                        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                        .addHeader("Authorization", "Basic " + (time == 0 ? getAuthBase64() : getAuthBase64(time)))
                        .url(api_url).post(body).build();
                OkHttpClient client = getOkHttpClient(version_id);
                client.newCall(request)
                        .enqueue(callBack);
            }
        } catch (Exception e) {
            callBack.postFailureMessage("");
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Same gate-then-delegate flow as above, but with a caller-supplied time for the Authorization
     * timestamp.
     */
    public static void postAsyncMySess(final String api_url, int version_id, ContentValues params, long time, final String tag, final String api_path) {
        final HttpCallBack callBack = new HttpCallBack(tag, api_path);
        if (!checkCanHttpGoOn(tag, api_path, true)) {
            callBack.postFailureMessage("");
            return;
        }
        postAsyncMySess(api_url, version_id, params, time, callBack);
    }

    /**
     * Lazily created builder shared by every call, carrying the Stetho network interceptor.
     * Because it is static and mutable, access goes through the synchronized getOkHttpClient.
     */
    private static OkHttpClient.Builder builder = null;

    /**
     * Sets connect, read and write timeouts on the shared builder, then builds a new client. Each
     * client keeps the timeouts it was built with, so getOkHttpClient(15000) gives 15 seconds for
     * each phase. synchronized stops two threads from building with each other's timeouts.
     */
    public static synchronized OkHttpClient getOkHttpClient(long timeOut) {
        Message msg = new Message();
        boolean flag = msg.isAsynchronous();
        // The interceptor is added only once, when the builder is first created. Adding it on
        // every call would stack duplicates on the shared builder.
        if (builder == null) {
            builder = new OkHttpClient().newBuilder();
            builder.addNetworkInterceptor(new StethoInterceptor());
        }

        // 设置超时
        builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeOut, TimeUnit.MILLISECONDS);

        // Each call builds a new client from the builder rather than caching one.
        OkHttpClient client = builder.build();
        return client;
    }


    private static void printParams(String api_url, ContentValues post_params) {
    }

    /**
     * Authenticated async multipart upload of one file plus text fields. Only the current-time
     * Authorization is used, because there is no time parameter. Exceptions are reported and the
     * callback gets an empty failure message.
     */
    public static void postAsyncMySess(final String api_url, int version_id, ContentValues post_params, String key, File file, final HttpCallBack callBack) {
        try {
            printParams(api_url, post_params);
            if (!checkCanHttpGoOn("", "", true))
                callBack.postFailureMessage("");
            else {
                // 创建Request.Builder对象
                Request.Builder requestBuilder = new Request.Builder().url(api_url);

                // 设置请求头
                Headers.Builder headersBuilder = new Headers.Builder();
                headersBuilder.add("User-Agent", AppUtils.getAppConfigInfo());
                headersBuilder.add("Authorization", "Basic " + getAuthBase64());
                // headers() replaces all headers on the builder. No Content-Type is set here
                // because OkHttp takes it, with its boundary, from the multipart body.
                requestBuilder.headers(headersBuilder.build());

                // 使用MultipartBody.Builder构造请求正文
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // 添加文本字段
                String uid = UniqueCodeUtils.getUniqueCode();
                // mta_id is always the first form part, so it comes before the caller's fields and
                // the file.
                multipartBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"mta_id\""),
                        RequestBody.create(null, uid));

                // 添加文本字段
                if (post_params != null) {
                    Set<String> set = post_params.keySet();
                    if (set != null) {
                        for (String k : set) {
                            // Fields whose key StringUtil.isNotNull rejects are skipped entirely.
                            // Values are sent raw, without URL-encoding.
                            if (StringUtil.isNotNull(k)) {
                                // A null value is sent as an empty part rather than being dropped.
                                String v = post_params.getAsString(k) == null ? "" : post_params.getAsString(k);
                                multipartBodyBuilder.addPart(
                                        Headers.of("Content-Disposition", "form-data; name=\"" + k + "\""),
                                        RequestBody.create(null, v));
                            }
                        }
                    }
                }

                // 添加文件字段
                String fileName = file.getName();
                // The MIME type is guessed from the file name's extension. Names it does not
                // recognise fall back to application/octet-stream.
                String fileSourceContentType = URLConnection.getFileNameMap()
                        .getContentTypeFor(fileName);
                RequestBody fileBody = RequestBody.create(MediaType.parse(fileSourceContentType == null
                                ? "application/octet-stream"
                                : fileSourceContentType),
                        file);
                // The file part comes last, under the caller's key, with the file's own name as
                // filename.
                multipartBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);

                // 设置请求正文
                requestBuilder.post(multipartBodyBuilder.build());

                // 构建请求对象
                Request request = requestBuilder.build();

                // 异步发送POST请求
                getOkHttpClient(version_id).newCall(request)
                        .enqueue(callBack);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            callBack.postFailureMessage("");
        }
    }

    /**
     * Blocking form of the multipart upload. It returns the parsed reply after check_device_code,
     * or null when the gate refuses or anything throws.
     */
    public static JSONObject postSyncMySess(final String api_url, int version_id, ContentValues post_params, String key, File file) {
        try {
            printParams(api_url, post_params);
            if (!checkCanHttpGoOn("", "", true))
                return null;
            else {
                // 创建Request.Builder对象
                Request.Builder requestBuilder = new Request.Builder().url(api_url);

                // 设置请求头
                Headers.Builder headersBuilder = new Headers.Builder();
                headersBuilder.add("User-Agent", AppUtils.getAppConfigInfo());
                headersBuilder.add("Authorization", "Basic " + getAuthBase64());
                requestBuilder.headers(headersBuilder.build());

                // 使用MultipartBody.Builder构造请求正文
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // 添加文本字段
                String uid = UniqueCodeUtils.getUniqueCode();
                multipartBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"mta_id\""),
                        RequestBody.create(null, uid));

                // 添加文本字段
                if (post_params != null) {
                    Set<String> set = post_params.keySet();
                    if (set != null) {
                        for (String k : set) {
                            if (StringUtil.isNotNull(k)) {
                                String v = post_params.getAsString(k) == null ? "" : post_params.getAsString(k);
                                multipartBodyBuilder.addPart(
                                        Headers.of("Content-Disposition", "form-data; name=\"" + k + "\""),
                                        RequestBody.create(null, v));
                            }
                        }
                    }
                }

                // 添加文件字段
                String fileName = file.getName();
                String fileSourceContentType = URLConnection.getFileNameMap()
                        .getContentTypeFor(fileName);
                RequestBody fileBody = RequestBody.create(MediaType.parse(fileSourceContentType == null
                                ? "application/octet-stream"
                                : fileSourceContentType),
                        file);
                multipartBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);

                // 设置请求正文
                requestBuilder.post(multipartBodyBuilder.build());

                // 构建请求对象
                Request request = requestBuilder.build();

                // 发送POST请求并获取响应
                Response response = getOkHttpClient(version_id).newCall(request).execute();

                // Parsed exactly as in the other sync calls, so a non-JSON body leads to null.
                JSONObject o = JSON.parseObject(response.body().string());
                ConnServer.check_device_code(o);
                return o;
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return null;
        }

    }

    /**
     * 设置主机名校验
     */
    public static void setCertificates(OkHttpClient.Builder builder) {
        // Installs a hostname verifier on the given builder that accepts a host only if it passes
        // both hostnameVerifier and the platform's default HTTPS verifier.
        try {
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    //return true 为信任该域名
                    //return false 为屏蔽该域名
                    return hostnameVerifier(s)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
        } catch (Exception e) {
            // If installation throws, the error is printed and its message shown in a long toast;
            // the builder keeps its previous verifier.
            e.printStackTrace();
            ToastUtil.showLengthLong(e.getMessage());
        }
    }

    /**
     * Host check used by setCertificates. A null or empty host fails.
     */
    public static boolean hostnameVerifier(String s) {
        // Any host containing this domain substring passes at once, including all of its
        // subdomains.
        if (StringUtil.isNotNull(s) && s.contains("easemob.com")) {
            return true;
        }
        String[] ALL_HOST_NAMES = {
                "dev-api.app.example",
                "api2.app.example",
                "10.0.0.251", "chat.app.example",
                "www.app.example", "wx.app.example", "cms.app.example", "errlog.umeng.com", "errnewlog.umeng.com", "android.bugly.qq.com"
        };
        // All other hosts must match a list entry exactly and case-sensitively, so a subdomain of
        // a listed host does not pass.
        return StringUtil.isNotNull(s) && Arrays.asList(ALL_HOST_NAMES).contains(s);
    }
}
