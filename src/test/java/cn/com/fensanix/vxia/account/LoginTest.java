/*
 * Drives LoginActivity through password login and logout, a refused password, visitor login and
 * the WeChat path, checking MyPreference, LoginManager and which activity each screen starts. The
 * @Before step clears the cached preference and database singletons, so one test's user does not
 * carry into the next. Tests that build LoginActivity directly set showPrivacyPolic first so the
 * screen is used without the consent step.
 */
package cn.com.fensanix.vxia.account;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** Phone and password log in and open the main screen; logging out from the settings clears the user and returns to login. */
    @Test
    public void phoneAndPasswordLogInThenLogOut() throws Exception {
        // The id is kept as a string because it is compared with getLoginUserId and also forms the
        // per-user key, "my_last_loginin_time" followed by the id.
        String id = Stands.account("13800000001", "secret1", "张三").getString("id");
        LoginActivity login = Stands.signIn("13800000001", "secret1");
        assertEquals(id, MyPreference.getInstance().getLoginUserId());
        assertEquals("张三", MyPreference.getInstance().getName());
        // The main screen starts only after the login reply, so peek until a start exists;
        // getNextStartedActivity then removes it from the list.
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        SetMainActivity set = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        // Logging out leaves the login user id and the per-user last-login time as empty strings,
        // not null, and starts LoginActivity.
        set.findViewById(R.id.set_new_quit_button).performClick();
        assertEquals("", MyPreference.getInstance().getLoginUserId());
        assertFalse(LoginManager.INSTANCE.isLogined());
        assertEquals("", MyPreference.getInstance().getStringValue("my_last_loginin_time" + id));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong password is refused with the server's message and leaves no session. */
    @Test
    public void wrongPasswordRefused() throws Exception {
        Stands.account("13800000002", "secret2", "钱二");
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no phone typed, the click is refused before any request, so the toast is asserted
        // at once.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret3");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password is refused by the server's reply, which comes later, so the test waits
        // for that toast.
        Stands.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A missing session may read as null or as empty; both count as no session.
        assertTrue(MyPreference.getInstance().getMysess() == null || MyPreference.getInstance().getMysess().isEmpty());
        assertFalse(LoginManager.INSTANCE.isLogined());
    }

    /** "Look first" logs in as the visitor and opens the main screen. */
    @Test
    public void visitorLogin() throws Exception {
        Stands.start();
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_look_textview).performClick();
        // The click sets the visitor flag at once, but the main screen's start is still waited
        // for.
        assertTrue(LoginManager.INSTANCE.isVisitorsLogin());
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** WeChat login: without WeChat on the device the code says so; an auth code (as WXEntryActivity stores it) is refused by the server. */
    @Test
    public void weChatLoginCannotSucceed() throws Exception {
        Stands.start();
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test device has no WeChat installed, so the click only shows the toast.
        login.findViewById(R.id.activity_login_weixin).performClick();
        assertEquals("未安装微信或是微信版本过低, 请下载/更新微信", ShadowToast.getTextOfLatestToast());

        // A code stored under wx_login_request_code and a newly built LoginActivity make the
        // screen send that code; the server refuses it, and no user is logged in.
        MyPreference.getInstance().setStringValue("wx_login_request_code", "code1");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Stands.waitFor(() -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.INSTANCE.isLogined());
    }
}
