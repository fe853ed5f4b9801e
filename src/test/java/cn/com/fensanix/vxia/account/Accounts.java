package cn.com.fensanix.vxia.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.RegActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the account screens. */
final class Accounts {
    private Accounts() {
    }

    /** Each test has a new app, but the app's singletons still hold the last test's preferences and database: drop them. */
    static void fresh() throws Exception {
        for (String[] f : new String[][]{{"cn.com.fensanix.vxia.cache.MyPreference", "prefer"}, {"cn.com.fensanix.vxia.db.DbOpenHelper", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Stands.signIn, then waits for the main screen it opens and takes that start off the (app-wide) list of started activities. */
    static void signedIn(String phone, String password) throws Exception {
        LoginActivity login = Stands.signIn(phone, password);
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    /** Consent given, LoginActivity with the phone typed, its register button pressed: the RegActivity it opens. */
    static RegActivity regScreen(String phone) throws Exception {
        return regScreen(phone, R.id.login_reg_btn);
    }

    /** The RegActivity that the login screen's register or forgot-password button opens. */
    static RegActivity regScreen(String phone, int button) throws Exception {
        Stands.start();
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        login.findViewById(button).performClick();
        return (RegActivity) Stands.next(login);
    }

    /** Registers through RegActivity with the SMS code from the stand-in's log; returns the RegNameActivity it opens. */
    static Activity register(String phone, String password) throws Exception {
        RegActivity reg = regScreen(phone);
        submitWithCode(reg, phone, password);
        Stands.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return Stands.next(reg);
    }

    /** On RegActivity: asks for the SMS code, types the one the stand-in logged (and the password, if given), submits. */
    static void submitWithCode(RegActivity reg, String phone, String password) {
        ((EditText) reg.findViewById(R.id.reg_phone)).setText(phone);
        Stands.api.store.lastSms.remove(phone);
        reg.findViewById(R.id.reg_sms_textview).performClick();
        Stands.waitFor(() -> Stands.api.lastSmsCode(phone) != null
                && ((TextView) reg.findViewById(R.id.reg_sms_textview)).getText().toString().endsWith("秒后可重发"));
        ((EditText) reg.findViewById(R.id.reg_sms)).setText(Stands.api.lastSmsCode(phone));
        if (password != null) ((EditText) reg.findViewById(R.id.reg_psw)).setText(password);
        reg.findViewById(R.id.reg_button).performClick();
    }
}
