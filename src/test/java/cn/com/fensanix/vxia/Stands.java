package cn.com.fensanix.vxia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.Store;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once per test JVM, points the app at them, and helps tests wait and sign in. */
public final class Stands {
    public static ApiServer api;

    private Stands() {
    }

    public static synchronized ApiServer start() throws Exception {
        if (api == null) {
            api = ApiServer.start(0);
            System.setProperty("vxia.api.base", api.baseUrl());
        }
        return api;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** An account on the API stand-in, as registration leaves it. */
    public static JSONObject account(String phone, String password, String name) throws Exception {
        Store store = start().store;
        synchronized (store) {
            JSONObject user = store.findUser(phone);
            if (user == null) {
                user = new JSONObject();
                long id = store.newUid();
                user.put("id", id);
                user.put("name", name);
                user.put("img", "");
                user.put("motto", "");
                user.put("setting", new JSONObject());
                user.put("regtime", System.currentTimeMillis());
                user.put("pwd_3rd", store.newToken());
                user.put("phone", phone);
                user.put("pwd", password);
                store.users.put(id, user);
            }
            return user;
        }
    }

    /** Consent given, then the phone and password typed into LoginActivity and its login button pressed. */
    public static LoginActivity signIn(String phone, String password) throws Exception {
        start();
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        String id = start().store.findUser(phone).getString("id");
        waitFor(() -> id.equals(MyPreference.getInstance().getLoginUserId())
                && !MyPreference.getInstance().getMysess().isEmpty());
        return login;
    }

    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
