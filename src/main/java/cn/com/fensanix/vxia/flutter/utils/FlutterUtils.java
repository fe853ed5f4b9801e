/*
 * Turns a Flutter MethodChannel call into a session-based HTTP POST and answers the channel with a
 * JSON string. httpCall checks the argument type, the activity and the login state on the calling
 * thread. It then shows a loading dialog on the UI thread, and converts the parameters and makes
 * the blocking post on a new background thread. Failures found before that thread starts are
 * answered at once on the calling thread. Later failures and the server reply are answered on the
 * UI thread. Every error carries status 110 and a message.
 */
package cn.com.fensanix.vxia.flutter.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterUtils {


    /**
     * values must be null (no parameters) or a HashMap; method picks the server URL and is also
     * passed on with the reply.
     */
    public static void httpCall(final Activity activity, final String method, final Object values, final MethodChannel.Result result){

       // The type check comes before the activity check, so a wrong type is reported even when
       // activity is null.
       if (values != null && !(values instanceof HashMap)) {
           JSONObject item = new JSONObject();
           item.put("status", 110);
           item.put("msg", "参数类型不对,只支持HashMap！");
           result.success(item.toJSONString());
           return;
       }

        if(activity == null){
            JSONObject item = new JSONObject();
            item.put("status", 110);
            item.put("msg", "异常错误！");
            result.success(item.toJSONString());
            return;
        }


        // The check above leaves values as either null or a HashMap here, so params may be null.
        HashMap<String, Object> params = (HashMap<String, Object>)values;
        int no_mysess = 0;

        if (params != null) {

            // Only an Integer counts: a Long 1 or the string "1" leaves no_mysess at 0, so login
            // is still required.
            if(params.get("no_mysess") != null && params.get("no_mysess") instanceof Integer){
                no_mysess = (Integer)params.get("no_mysess");
            }

        }

        // no_mysess == 1 lets the call go through without a logged-in user
        if(no_mysess != 1 && !(LoginManager.INSTANCE.isUserNameLogined())){
            JSONObject item = new JSONObject();
            item.put("status", 110);
            item.put("msg", "请先注册登陆！");
            result.success(item.toJSONString());
            return;
        }


        // The dialog is created on the UI thread because httpCall may run on another thread.
        activity.runOnUiThread(new Runnable(){

            public void run(){

                showCustomProgressDialog(activity, "正在请求中...", true,true);

            }
        });

        // The post blocks, so it runs off the UI thread; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String serviceMethod = UrlUtil.getMysessPostUrl(method);
                final int timeout = 10000;
                ContentValues insert_values = new ContentValues();

                if (values != null) {
                    HashMap<String, Object> hashmap = (HashMap<String, Object>)values;

                    for (Map.Entry<String, Object> entry : hashmap.entrySet()) {

                        String key = entry.getKey();

                        if(entry.getValue() == null){

                            // A null value is sent as an empty string, so its key is still present
                            // in the request.
                            insert_values.put(key, "");

                        }
                        else if (entry.getValue() instanceof String) {

                            insert_values.put(key, (String)entry.getValue());

                        } else if (entry.getValue() instanceof Number) {

                            // Number subtypes other than these four, such as Short or Byte, match
                            // no branch and are not added.
                            if (entry.getValue() instanceof Integer) {

                                insert_values.put(key, (Integer)entry.getValue());

                            } else if (entry.getValue() instanceof Long) {

                                insert_values.put(key, (Long)entry.getValue());

                            } else if (entry.getValue() instanceof Double) {

                                insert_values.put(key, (Double)entry.getValue());

                            } else if (entry.getValue() instanceof Float) {

                                insert_values.put(key, (Float)entry.getValue());

                            }
                        } else {
                            // Booleans are sent; any other type is answered with status 110 and no request is made.
                            if (!(entry.getValue() instanceof Boolean)) {

                                final String errMsg = (new StringBuilder()).append("Could not convert object with key: ").append(entry.getValue()).append(".").toString();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        JSONObject item = new JSONObject();
                                        item.put("status", 110);
                                        item.put("msg", errMsg);
                                        result.success(item.toJSONString());
                                        dismissCustomProgressDialog();
                                    }
                                });
                                // This leaves only run, ending the thread before any request; the
                                // result and dialog are handled by the runnable just posted.
                                return;

                            }

                            insert_values.put(key, (Boolean)entry.getValue());

                        }

                    }
                }

                // Blocks this thread until the server answers or the timeout passes.
                final JSONObject jsonBack =  ConnServer.postSyncMySess(serviceMethod, timeout, insert_values);

                if(activity != null) {

                    activity.runOnUiThread(new Runnable() {
                        public void run() {



                            // A null reply is reported to Flutter as a network timeout.
                            if (jsonBack == null) {
                                JSONObject item = new JSONObject();
                                item.put("status", 110);
                                item.put("msg", "网络超时！");
                                result.success(item.toJSONString());
                            } else {

                                // A non-null reply goes, as a JSON string, to HttpCallBack's
                                // onMySuccess together with method and result.
                                HttpCallBack httpCallBack = new HttpCallBack("", method, result);
                                httpCallBack.onMySuccess(jsonBack.toJSONString());

                            }

                            // The dialog is dismissed after both outcomes, closing the one shown
                            // before the thread started.
                            dismissCustomProgressDialog();

                        }
                    });

                }

            }
        }).start();

    }

    /**
     * content and the context's role beyond DialogUtil are not used here; only the two cancel
     * flags are passed on.
     */
    public static void showCustomProgressDialog(Context context,String content,boolean cancelable,boolean canceledOnTouchOutside) {
        DialogUtil.showLoadingDialog(context,cancelable,canceledOnTouchOutside);
    }

    /**
     * Takes no context, so it closes whatever loading dialog DialogUtil is currently holding.
     */
    public static void dismissCustomProgressDialog() {

        DialogUtil.endLoadingDialog();

    }


}
