package cn.com.fensanix.vxia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.Accounts;
import apistub.ApiServer;
import apistub.Store;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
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

    /** The running services, one a class (for the application they run in), with the last startId each was given. */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<String, Integer> lastStartId = new HashMap<>();
    private static Application runningIn;

    /**
     * Runs the services the app has started, as the device would (Robolectric only records a start): one instance a
     * class, created at its first start and handed each later start with the next startId; a service stopped by
     * stopService, stopSelf() or stopSelf(id) of its last start is destroyed, and a later start creates it anew.
     * True, for waitFor.
     */
    public static boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (runningIn != app) {
            running.clear();
            lastStartId.clear();
            runningIn = app;
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) destroy(stopped.getComponent().getClassName());
        for (String name : new ArrayList<>(running.keySet())) destroyIfStoppedBySelf(name);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            destroyIfStoppedBySelf(name);
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
                lastStartId.put(name, 0);
            }
            service.withIntent(started).startCommand(0, lastStartId.merge(name, 1, Integer::sum));
            destroyIfStoppedBySelf(name);
        }
        return true;
    }

    /** The framework stops a service on stopSelf(), or on stopSelf(id)/stopSelfResult(id) with the id of its last start. */
    private static void destroyIfStoppedBySelf(String name) {
        ServiceController<? extends Service> service = running.get(name);
        if (service == null) return;
        ShadowService shadow = shadowOf(service.get());
        int last = lastStartId.get(name);
        if (shadow.isStoppedBySelf() && ((shadow.getStopSelfId() == 0 && shadow.getStopSelfResultId() == 0)
                || shadow.getStopSelfId() == last || shadow.getStopSelfResultId() == last)) destroy(name);
    }

    private static void destroy(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) service.destroy();
    }

    /** An account on the API stand-in, as registration leaves it. */
    public static JSONObject account(String phone, String password, String name) throws Exception {
        Store store = start().store;
        synchronized (store) {
            JSONObject user = store.findUser(phone);
            if (user == null) {
                user = Accounts.newUser(store, name);
                user.put("phone", phone);
                user.put("pwd", password);
            }
            return user;
        }
    }

    /** A schedule on the API stand-in with the fields the app's save_schedule sends; members make it a meeting. */
    public static JSONObject schedule(long owner, String title, long st, long et, long... members) throws Exception {
        Store store = start().store;
        synchronized (store) {
            JSONObject x = new JSONObject();
            x.put("id", store.newId());
            x.put("_owner", owner);
            x.put("_creator", owner);
            JSONArray m = new JSONArray();
            for (long id : members) m.add(id);
            x.put("_members", m);
            x.put("title", title);
            x.put("st", String.valueOf(st));
            x.put("et", String.valueOf(et));
            x.put("tzid", java.util.TimeZone.getDefault().getID());
            x.put("ismeet", members.length > 0 ? "1" : "0");
            x.put("star", "B");
            x.put("refun", "0");
            x.put("alarm", "-1");
            x.put("alm_lst", "-1");
            x.put("desc", "");
            x.put("addr", "");
            x.put("c", store.stamp());
            x.put("last_ms", store.stamp());
            store.table("schedule").put(x.getString("id"), x);
            return x;
        }
    }

    /** A group on the API stand-in as save_group leaves it: its admin, name, hx_grpid "grp_" + id, and the members. */
    public static JSONObject group(String name, long admin, long... members) throws Exception {
        Store store = start().store;
        synchronized (store) {
            JSONObject g = new JSONObject();
            g.put("id", store.newId());
            g.put("admin", String.valueOf(admin));
            g.put("name", name);
            g.put("img", "");
            g.put("hx_grpid", "grp_" + g.getString("id"));
            JSONArray m = new JSONArray();
            for (long id : members) m.add(id);
            g.put("_members", m);
            store.table("group").put(g.getString("id"), g);
            return g;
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

    /** The main screen that the login hands over to, once started: the app-wide list of started activities may still
     *  hold an earlier start, such as a logout's own login screen. */
    public static MainActivity main(Activity login) {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        return (MainActivity) next(login);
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
