/*
 * Robolectric tests of sign-up: a full registration through the SMS code and name screens ending
 * in a login, and the refusals of an empty or malformed phone number and of a wrong SMS code.
 * Accounts.register and Accounts.regScreen drive the first screens, and results are read from
 * toasts, MyPreference and the server store.
 */
package cn.com.fensanix.vxia.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.RegActivity;
import cn.com.fensanix.vxia.activity.RegNameActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** Login screen -> RegActivity, SMS code from the stand-in's log -> RegNameActivity -> login with that name. */
    @Test
    public void registerWithSmsCodeAndName() throws Exception {
        // Accounts.register goes through the number, code and password steps and returns the name
        // screen.
        Activity name = Accounts.register("13900000011", "pass011");
        ((EditText) name.findViewById(R.id.reg_name)).setText("李四");
        name.findViewById(R.id.regaddname_button).performClick();
        // Stands.next gives the activity the name screen started, which must be the login screen.
        LoginActivity login = (LoginActivity) Stands.next(name);
        // The login screen comes up with the registered number already filled in.
        assertEquals("13900000011", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        login.findViewById(R.id.login_btn).performClick();
        // A non-empty session in MyPreference marks the login as done.
        Stands.waitFor(() -> !MyPreference.getInstance().getMysess().isEmpty());

        assertEquals("李四", Stands.api.store.findUser("13900000011").getString("name"));
        assertEquals("李四", MyPreference.getInstance().getName());
        assertEquals(Stands.api.store.findUser("13900000011").getString("id"), MyPreference.getInstance().getLoginUserId());
    }

    /** An empty or malformed number is refused before any code is sent; a wrong code is refused by the server. */
    @Test
    public void badPhoneOrCodeRefused() throws Exception {
        // Opens the registration screen with an empty phone field.
        RegActivity reg = Accounts.regScreen("");
        reg.findViewById(R.id.reg_sms_textview).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.reg_phone)).setText("2390000001");
        reg.findViewById(R.id.reg_sms_textview).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No SMS code was recorded for the refused number.
        assertNull(Stands.api.lastSmsCode("2390000001"));

        ((EditText) reg.findViewById(R.id.reg_phone)).setText("13900000012");
        reg.findViewById(R.id.reg_sms_textview).performClick();
        // The countdown text on the send button shows the code request went through.
        Stands.waitFor(() -> ((TextView) reg.findViewById(R.id.reg_sms_textview)).getText().toString().endsWith("秒后可重发"));
        ((EditText) reg.findViewById(R.id.reg_sms)).setText("000000".equals(Stands.api.lastSmsCode("13900000012")) ? "111111" : "000000");
        ((EditText) reg.findViewById(R.id.reg_psw)).setText("pass012");
        reg.findViewById(R.id.reg_button).performClick();
        Stands.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code the server store holds no user for the number, and no next screen
        // was started.
        assertNull(Stands.api.store.findUser("13900000012"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }
}
