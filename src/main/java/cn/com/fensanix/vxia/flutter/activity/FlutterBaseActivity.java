/*
 * Hosts a Flutter screen on a new engine and bridges it to native code: Dart calls arrive on a
 * method channel, and native events go back on an event channel. The static startActivity
 * overloads pack route, index and exchange code into a JSON string that becomes the initial route.
 * methodCall dispatches by method name, answering most calls at once and forwarding the names in
 * http_call_method to FlutterUtils.httpCall. openWxpay leaves its Result pending, and
 * onMessageEvent answers it later from an EventBus event with code 26, so the activity registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package cn.com.fensanix.vxia.flutter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.flutter.utils.FlutterUtils;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSONObject;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlutterBaseActivity extends FlutterActivity implements EventChannel.StreamHandler {

    /**
     * Set while Dart listens on the event channel and null after cancel, so pushes are skipped
     * when nobody listens.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Pending reply for the last openWxpay call; answered and then cleared by onMessageEvent.
     */
    private MethodChannel.Result methodChannelResult;
    public static final String METHOD_CHANNEL_NAME = "com.flutter.melvalor/MethodChannel";
    public static final String EVENT_CHANNEL_NAME = "com.flutter.melvalor/EventChannel";
    /**
     * Names that methodCall hands to FlutterUtils.httpCall instead of handling them itself.
     */
    private String[] http_call_method = {"load_userinfo","get_vip_info","use_vip_code","wechat_pay_pre_order","get_exp_setting","set_table_field_val","export_sch_file"};
    public static void startActivity(Context context, String fRouter) {
        startActivity(context, fRouter, 0);
    }

    /**
     * Scans the list with StringUtil.equalsIgnoreCase and stops at the first match; returns false
     * when no entry matches.
     */
    private boolean is_in_http_call(String method_name)
    {
        boolean b_ret = false;
        for (int ii=0;ii<http_call_method.length;ii++)
        {
            if (StringUtil.equalsIgnoreCase(method_name,http_call_method[ii]))
            {
                b_ret = true;
                break;
            }
        }
        return b_ret;
    }

    public static void startActivity(Context context, String fRouter, int Index) {
        startActivity(context, fRouter, Index, "");
    }

    /**
     * A null context returns without starting anything. The Dart side receives a JSON object with
     * route, index and exchange_code as its initial route, not a bare route, so it must parse that
     * string.
     */
    public static void startActivity(Context context, String fRouter, int Index, String a_route) {
        if (context == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("route", fRouter);
        json.put("index", Index);
        json.put("exchange_code", a_route);

        Intent intent;
        intent = withNewEngine(FlutterBaseActivity.class)
                .initialRoute(json.toJSONString())
                .build(context);
        // An Application context has no task of its own, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static NewMyEngineIntentBuilder withNewEngine(Class<? extends FlutterActivity> activityClass) {
        return new NewMyEngineIntentBuilder(activityClass);
    }

    /**
     * Adds nothing to the Flutter builder; it only lets withNewEngine construct one for this
     * activity class.
     */
    public static class NewMyEngineIntentBuilder extends FlutterActivity.NewEngineIntentBuilder {
        protected NewMyEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            super(activityClass);
        }
    }

    /**
     * Both channels share the engine's binary messenger, and their names must match the ones the
     * Dart code opens.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        (new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL_NAME))
                .setMethodCallHandler((call, result) -> methodCall(call, result));
        (new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENT_CHANNEL_NAME))
                .setStreamHandler(this);
    }

    /**
     * Exact names are tested first, then the http list, then the share_preferences_ prefix, so a
     * name caught by an earlier test never reaches a later one. For preferences the key is the
     * method name without its prefix: share_preferences_get_str_token reads the string under
     * token, and the set form stores the String argument under that key.
     */
    private void methodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("wxshare_text_type")) {
            // The argument must be a String, or the cast throws ClassCastException.
            WXManager.INSTANCE.WXShare_TEXTTYPE(this, (String) call.arguments);
            result.success("");
        } else if (call.method.equals("get_user_id")) {
            result.success(MyPreference.getInstance().getLoginUserId());
        } else if (call.method.equals("pop_current_page")) {
            finish();
            result.success("");
        } else if (is_in_http_call(call.method)) {
            // The Result is handed over, so the reply is left to FlutterUtils.httpCall.
            FlutterUtils.httpCall(this, call.method, call.arguments,result);
        } else if (call.method.equals("Toast")) {
            ToastUtil.showLengthLong((String) call.arguments);
            result.success("");
        } else if (call.method.equals("isWXPaySupported")) {
            // Booleans reach Dart as 1 or 0, here and for isVip.
            result.success(WXManager.INSTANCE.isWXPaySupported() ? 1 : 0);
        } else if (call.method.equals("openWxpay")) {
            openWxpay(call,result);
        } else if (call.method.equals("isVip")) {
            result.success(UserUtils.isVip() ? 1 : 0);
        } else if (call.method.startsWith("share_preferences_")) {
            if (call.method.startsWith("share_preferences_get_str")) {
                String keywords = call.method.replace("share_preferences_get_str_","");
                result.success(MyPreference.getInstance().getStringValue(keywords));
            } else if (call.method.startsWith("share_preferences_set_str")) {
                String keywords = call.method.replace("share_preferences_set_str_","");
                MyPreference.getInstance().setStringValue(keywords,(String) call.arguments);
                result.success("ok");
            }
        } else {
            // Unknown names show a toast and answer notImplemented.
            ToastUtil.showLengthLong("没有实现该方法");
            result.notImplemented();
        }
    }

    /**
     * Keeps the Result instead of replying, and onMessageEvent answers it once the payment outcome
     * arrives. The arguments must be a map, which the standard codec decodes as a HashMap. The
     * partnerid value is passed as requestWXPay's first argument, and the trade number and type go
     * into static Constants fields before the request is sent.
     */
    private void  openWxpay(MethodCall call, MethodChannel.Result _result)
    {
        methodChannelResult = _result;

        HashMap<String, String> map = (HashMap<String, String>) call.arguments;

        String appid =  map.get("partnerid");
        String prepayid =  map.get("prepayid");
        String packageValue =  map.get("package");
        String noncestr =  map.get("noncestr");
        String timestamp =  map.get("timestamp");
        String sign =    map.get("sign");
        Constants.last_out_trade_no = map.get("out_trade_no");
        Constants.last_out_type = "2";

        WXManager.INSTANCE.requestWXPay(appid,prepayid,packageValue,noncestr,timestamp,sign);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
    }

    @Override
    public void onBackPressed() {
        // When the engine and its navigation channel are present, back goes to popRoute() instead of the default
        // handling. The default runs only when either one is missing.
        FlutterEngine flutterEngine = getFlutterEngine();
        if (flutterEngine != null && flutterEngine.getNavigationChannel() != null) {
            flutterEngine.getNavigationChannel().popRoute();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onMessageEvent receives events; onDestroy undoes it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        Drawable drawable = null;
        try {
            ActivityInfo activitryInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);

            // Stays 0 when there is no meta-data or no splash key, since Bundle.getInt returns 0
            // for a missing key, and then no drawable is loaded.
            int resource = 0;
            if (activitryInfo.metaData != null) {
                resource = activitryInfo.metaData.getInt("io.flutter.embedding.android.SplashScreenDrawable");
            }

            if (resource != 0) {
                drawable = getResources().getDrawable(resource, getTheme());
            }
            LogUtils.debug_i("FlutterBaseActivity", (drawable != null) + "");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug_i("FlutterBaseActivity", "null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, where Flutter channel replies and sink calls are made. Only code 26
     * is handled: the object goes to the pending Result and to the sink if either is present. The
     * Result is cleared after its one reply, because a Result may be answered only once, so later
     * code 26 events reach only the sink.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusModel eventBusModel) {
        if (eventBusModel != null
                && eventBusModel.getCode() == 26) {
            if (methodChannelResult != null) methodChannelResult.success(eventBusModel.getObject());
            if (eventSink != null) eventSink.success(eventBusModel.getObject());
            methodChannelResult = null;
        }
    }
}
