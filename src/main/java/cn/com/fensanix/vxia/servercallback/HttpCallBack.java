/*
 * Turns OkHttp callbacks into app-level results. The response body or failure is moved onto the
 * main thread and the JSON "status" field is parsed. The result goes to the Flutter
 * MethodChannel.Result when one was supplied; otherwise it goes to MyApp's notifyDataUpdate or
 * notifyDataError, keyed by clsname and methodname. Statuses 200, 411 and 412 are delivered as
 * data, and 604 drives a re-login counter kept in MyPreference. Other statuses open a dialog,
 * start a device-code check or are passed on as errors, depending on login state, while failures
 * and parse errors become a "1001" message through postFailureMessage.
 */
package cn.com.fensanix.vxia.servercallback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.ToShow623_601_632DialogActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallBack implements Callback {

    /**
     * Created lazily by getHandler and bound to the main looper, so posted runnables run on the UI
     * thread; it handles no messages of its own.
     */
    private Handler mHandler;
    private String methodname;
    private String clsname;
    /**
     * When non-null, results go back to Flutter instead of MyApp listeners; postFailureMessage
     * clears it after replying, while the success paths in onMySuccess reply without clearing it.
     */
    private MethodChannel.Result methodChannelResult;

    /**
     * 构造函数
     *
     * @param clsname    clsname
     * @param methodname methodname
     */
    public HttpCallBack(String clsname, String methodname) {
        this.clsname = clsname;
        this.methodname = methodname;
    }

    public HttpCallBack(String clsname, String methodname, MethodChannel.Result methodChannelResult) {
        this.clsname = clsname;
        this.methodname = methodname;
        this.methodChannelResult = methodChannelResult;
    }

    public HttpCallBack() {
    }

    /**
     * Starts the dialog activity from the application context with the status as the "code" extra;
     * FLAG_ACTIVITY_NEW_TASK is required because the context is not an activity.
     */
    private void doWidthCode(int status) {
        Intent intent = new Intent(MyApp.applicationContext, ToShow623_601_632DialogActivity.class);
        intent.putExtra("code", status);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.applicationContext.startActivity(intent);
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }

            };
        }
        return mHandler;
    }

    private void onFailureImp() {
        // Calls directly when already on the main thread and otherwise posts to the main-looper
        // handler, so onMyFailure runs on the UI thread in both cases.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMyFailure("");
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onMyFailure("");
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {// 此处在子线程,需发MSG给主线程
        onFailureImp();
    }

    public void onMyFailure(String errorMsg) {//在主线程
        String msg;
        msg = "网络异常";
        postFailureMessage(msg);
    }

    private void onResponseImp(final String reponstr) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMySuccess(reponstr);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onMySuccess(reponstr);
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {// 此处在子线程,需发MSG给主线程
        // The body is read in full here on OkHttp's callback thread because string() does blocking
        // I/O and consumes the body; only the resulting String crosses to the main thread.
        String reponstr = response.body().string();
        onResponseImp(reponstr);
    }

    public void onMySuccess(String reponstr) {//在主线程
        if (reponstr != null) {
            try {
                // A parse failure, a missing "status" (Integer.valueOf on null throws) or a
                // non-numeric status all land in the catch below and become a network-error
                // failure message.
                JSONObject jsonData = JSON.parseObject(reponstr);
                int status = Integer.valueOf(jsonData.getString("status"));
                if (status == 200 || status == 411 || status == 412) {

                    UserUtils.setVipInfo(jsonData, methodname);
                    if (methodChannelResult != null) {
                        methodChannelResult.success(jsonData.toJSONString());
                    } else {
                        MyApp.getMyApp().notifyDataUpdate(clsname, methodname, jsonData);
                    }

                } else if (status == 604) {//登录态过期,重新登录

                    // The count persists in MyPreference and is not reset in this class; for
                    // example, from a stored 3 this response stores 4 and re-logs in, and the next
                    // one stores 5 and logs out.
                    int statusSessexpireCount = MyPreference.getInstance().getIntValue("STATUS_SESSEXPIRE_COUNT", 0) + 1;
                    Context context = MyApp.getMyApplicationContext();
                    MyPreference.getInstance().setIntValue("STATUS_SESSEXPIRE_COUNT", statusSessexpireCount);
                    if (statusSessexpireCount >= 5) {

                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        LogoutManager.getInstance().logOut(context, null, HttpCallBack.class.getName());
                        ToastUtil.show(context, "发生了点小情况呢~需要重新登录!", 1);

                    } else {
                        // Below the threshold the caller first receives an empty failure message,
                        // then a forced account login is started.
                        postFailureMessage("");
                        LoginManager.INSTANCE.setForceToLogin(true);
                        LoginManager.INSTANCE.AccountLogin(context);
                    }


                } else {
                    // Other statuses get special handling only while logged in; when logged out
                    // they are passed through unchanged as errors.
                    if (LoginManager.INSTANCE.isLogined(MyApp.getMyApplicationContext())) {

                        if (status == 623) {
                            doWidthCode(status);
                            // msg is blanked after the dialog is launched, so callers receive the
                            // status with an empty msg.
                            jsonData.put("msg", "");
                            if (methodChannelResult != null) {
                                methodChannelResult.success(jsonData.toJSONString());
                            } else {
                                MyApp.getMyApp().notifyDataError(clsname, methodname, jsonData);
                            }

                        } else if (status == 601) {
                            // The getsms call from activity.GetsmsActivity is exempt: no dialog
                            // opens for it and the server msg is kept.
                            if (!("activity.GetsmsActivity".equals(clsname) && "getsms".equals(methodname))) {
                                doWidthCode(status);
                                jsonData.put("msg", "");
                            }
                            if (methodChannelResult != null) {
                                methodChannelResult.success(jsonData.toJSONString());
                            } else {
                                MyApp.getMyApp().notifyDataError(clsname, methodname, jsonData);
                            }
                        } else if (status == 501 || status == 632) {

                            // For 501 and 632 only the device-code check runs, carrying the status
                            // as a string; neither the Flutter result nor the MyApp listeners
                            // receive anything here.
                            JSONObject extraData = new JSONObject();
                            extraData.put("status", status + "");
                            ConnServer.check_device_code(extraData);

                        } else {
                            if (methodChannelResult != null) {
                                methodChannelResult.success(jsonData.toJSONString());
                            } else {
                                MyApp.getMyApp().notifyDataError(clsname, methodname, jsonData);
                            }
                        }
                    } else {
                        if (methodChannelResult != null) {
                            methodChannelResult.success(jsonData.toJSONString());
                        } else {
                            MyApp.getMyApp().notifyDataError(clsname, methodname, jsonData);
                        }
                    }
                }

            } catch (Exception e) {
                postFailureMessage("网络异常");
            }
        } else {
            postFailureMessage("网络异常");
        }

    }

    /**
     * Reports status "1001" to the Flutter result when one was given, completing it once.
     * Otherwise it goes through notifyDataError, and nothing is sent when clsname or methodname
     * is empty, as with the no-argument constructor.
     */
    public void postFailureMessage(String msg) {
        JSONObject jsonData = new JSONObject();
        jsonData.put("msg", msg);
        jsonData.put("status", "1001");
        if (methodChannelResult != null) {
            // Copying to a local and nulling the field before success() means a later failure on
            // this callback goes to notifyDataError rather than replying to Flutter again.
            MethodChannel.Result result = methodChannelResult;
            methodChannelResult = null;
            result.success(jsonData.toJSONString());
        } else if (StringUtil.isNotNull(this.clsname) && StringUtil.isNotNull(this.methodname)) {
            MyApp.getMyApp().notifyDataError(this.clsname, this.methodname, jsonData);
        }

    }
}
