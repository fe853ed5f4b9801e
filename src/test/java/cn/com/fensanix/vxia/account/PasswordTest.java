/*
 * Covers three ways to a new password: the login screen's forgot-password button leading to
 * RegActivity, the GetsmsActivity and FindpwdActivity pair, and SetPwdActivity from account
 * settings. Each ends by checking the pwd the server holds for the phone; the settings route also
 * checks the locally saved password. SMS codes are read from Stands.api after each code request.
 */
package cn.com.fensanix.vxia.account;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.FindpwdActivity;
import cn.com.fensanix.vxia.activity.GetsmsActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.RegActivity;
import cn.com.fensanix.vxia.activity.SetPwdActivity;
import cn.com.fensanix.vxia.activity.ZhanghuSetActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** Login screen's "forgot password": the SMS code and a new password reset it on the server. */
    @Test
    public void forgotPasswordFromLogin() throws Exception {
        Stands.account("13900000041", "old041", "孙七");
        // The same RegActivity as registration, opened by the forgot-password button; submitting
        // it with a new password makes it a reset.
        RegActivity reg = Accounts.regScreen("13900000041", R.id.login_findpwd_btn);
        Accounts.submitWithCode(reg, "13900000041", "new041");
        Stands.waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new041", Stands.api.store.findUser("13900000041").getString("pwd"));
        // After a successful reset, the screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    /** GetsmsActivity sends the code and opens FindpwdActivity, which refuses an empty code and then resets the password. */
    @Test
    public void findpwdScreenWithSmsCode() throws Exception {
        Stands.account("13900000042", "old042", "周八");
        // The phone and the state "findpwd" extras pick the reset route; pressing the code button
        // sends the SMS and then opens FindpwdActivity.
        GetsmsActivity getsms = Robolectric.buildActivity(GetsmsActivity.class,
                new Intent().putExtra("phone", "13900000042").putExtra("state", "findpwd")).setup().get();
        getsms.findViewById(R.id.reg_getsmscode_btn).performClick();
        Stands.waitFor(() -> shadowOf(getsms).peekNextStartedActivity() != null);
        FindpwdActivity find = (FindpwdActivity) Stands.next(getsms);
        // An empty code is refused on the screen itself, so the toast is checked without waiting.
        find.findViewById(R.id.findpwd_reg_reg).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.findpwd_reg_sms)).setText(Stands.api.lastSmsCode("13900000042"));
        ((EditText) find.findViewById(R.id.findpwd_reg_psw)).setText("new042");
        // The code typed is the last one logged for that phone, and the new password goes with it.
        find.findViewById(R.id.findpwd_reg_reg).performClick();
        Stands.waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new042", Stands.api.store.findUser("13900000042").getString("pwd"));
    }

    /** Account settings -> SetPwdActivity: the same password and a wrong old one are refused, then the change is saved. */
    @Test
    public void changePasswordInSettings() throws Exception {
        Stands.account("13900000043", "old043", "吴九");
        Accounts.signedIn("13900000043", "old043");
        ZhanghuSetActivity account = Robolectric.buildActivity(ZhanghuSetActivity.class).setup().get();
        account.findViewById(R.id.zhanghao_set_pwd_layout).performClick();
        SetPwdActivity set = (SetPwdActivity) Stands.next(account);
        // Both fields are reused over three attempts; each step changes only the field it needs.
        EditText old = set.findViewById(R.id.old_pwd_edit), neu = set.findViewById(R.id.new_pwd_edit);
        old.setText("old043");
        neu.setText("old043");
        // Identical old and new passwords are refused at once, with no request and no wait.
        set.findViewById(R.id.set_pwd_btn).performClick();
        assertEquals("不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        old.setText("bad043");
        neu.setText("new043");
        set.findViewById(R.id.set_pwd_btn).performClick();
        // A wrong old password is refused by the server's reply, so the toast is waited for.
        Stands.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("old043");
        // Only the old field is corrected; the new field still holds new043 from the last attempt.
        set.findViewById(R.id.set_pwd_btn).performClick();
        Stands.waitFor(() -> "新密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new043", Stands.api.store.findUser("13900000043").getString("pwd"));
        assertEquals("new043", MyPreference.getInstance().getPassword());
    }
}
