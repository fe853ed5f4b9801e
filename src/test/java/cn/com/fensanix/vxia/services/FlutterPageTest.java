/*
 * Drives FlutterBaseActivity's platform channels without running Dart. open() launches the page
 * through its static starter, builds it from the started intent and returns the engine's
 * DartExecutor. invokeMethod and listen on that executor then reach the handlers the activity
 * registered. Answers records each reply or event in order, so tests wait on, or index into, `got`
 * by position.
 */
package cn.com.fensanix.vxia.services;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.flutter.activity.FlutterBaseActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlutterPageTest {

    /** Collects what the platform side answers on a channel. */
    static class Answers implements MethodChannel.Result, EventChannel.EventSink {
        final List<Object> got = new ArrayList<>();

        public void success(Object result) {
            got.add(result);
        }

        public void error(String code, String msg, Object details) {
            got.add("error " + code);
        }

        public void notImplemented() {
            got.add("notImplemented");
        }

        public void endOfStream() {
        }
    }

    private static DartExecutor open() {
        FlutterBaseActivity.startActivity(RuntimeEnvironment.getApplication(), "vip", 0);
        // Under Robolectric, startActivity only records the intent, so the intent is taken from
        // the started queue and the activity is built from it.
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FlutterBaseActivity activity = Robolectric.buildActivity(FlutterBaseActivity.class, intent).setup().get();
        // The initial route is JSON text whose "route" field carries the route name passed in.
        assertEquals("vip", JSON.parseObject(activity.getInitialRoute()).getString("route"));
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** set_table_field_val and load_userinfo go to the server through httpCall; the answers come back on the channel; a pay event goes out on the event channel. */
    @Test
    public void methodCallsReachServerAndEventsGoOut() throws Exception {
        String uid = String.valueOf(SignedIn.as("13800008201", "fl8201", "飞鸟"));
        DartExecutor dart = open();

        Answers answers = new Answers();
        HashMap<String, Object> args = new HashMap<>();
        args.put("tbl", "user");
        args.put("id", uid);
        args.put("data", "{\"theme\":\"dark\"}");
        dart.invokeMethod(FlutterBaseActivity.METHOD_CHANNEL_NAME, "set_table_field_val", args, answers);
        // The reply comes after a server round trip, so the test waits for the first entry.
        Stands.waitFor(() -> answers.got.size() == 1);
        assertEquals(200, JSON.parseObject((String) answers.got.get(0)).getIntValue("status"));
        synchronized (Stands.api.store) {
            // The "data" JSON ends up inside the user's "setting" object on the server.
            assertEquals("dark", Stands.api.store.findUser("13800008201").getJSONObject("setting").getString("theme"));
        }

        // `answers` is reused, so the reply to this call is the second entry.
        dart.invokeMethod(FlutterBaseActivity.METHOD_CHANNEL_NAME, "load_userinfo", new HashMap<String, Object>(), answers);
        Stands.waitFor(() -> answers.got.size() == 2);
        JSONObject info = JSON.parseObject((String) answers.got.get(1));
        assertEquals("13800008201", info.getString("phone"));

        Answers events = new Answers();
        assertTrue(dart.listen(FlutterBaseActivity.EVENT_CHANNEL_NAME, null, events));
        // The sink is registered before the post. idleMainLooper runs main-thread delivery before
        // the event is read.
        EventBus.getDefault().post(new EventBusModel(26, "{\"status\":200}"));
        ShadowLooper.idleMainLooper();
        assertEquals("{\"status\":200}", events.got.get(0));
    }

    /** Arguments that are not a HashMap are refused with status 110; an unknown method is not implemented. */
    @Test
    public void wrongArgumentsAndUnknownMethodRefused() throws Exception {
        Stands.start();
        DartExecutor dart = open();
        Answers answers = new Answers();
        dart.invokeMethod(FlutterBaseActivity.METHOD_CHANNEL_NAME, "get_vip_info", java.util.Collections.singletonMap("a", "b"), answers);
        // No wait is needed here: this reply is read straight after the call, so it has already
        // arrived.
        JSONObject refused = JSON.parseObject((String) answers.got.get(0));
        assertEquals(110, refused.getIntValue("status"));
        assertEquals("参数类型不对,只支持HashMap！", refused.getString("msg"));
        // Null arguments to an unknown name add "notImplemented" as the second entry.
        dart.invokeMethod(FlutterBaseActivity.METHOD_CHANNEL_NAME, "no_such_call", null, answers);
        assertEquals("notImplemented", answers.got.get(1));
    }

    /** A copied text with four dollar signs in a row is no exchange code: pages still open, and no code page starts. */
    @Test
    public void fourDollarsOnClipboardOpenNoCodePage() throws Exception {
        SignedIn.as("13800008202", "fl8202", "美元");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is set before the page opens.
        cm.setPrimaryClip(ClipData.newPlainText("", "只要$$$$"));
        open();
        // open() has already consumed its own intent, so any FlutterBaseActivity intent still
        // queued would be an extra page.
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertTrue(!FlutterBaseActivity.class.getName().equals(i.getComponent().getClassName()));
    }
}
