/*
 * Exercises the ways a signed-in user's phone number changes: from account settings through
 * ChgPhoneActivity and RegActivity, through the ChgphoneSendActivity and ChgPhoneSmsActivity pair,
 * and by binding with BindPhoneActivity and BindValidateActivity. The tests check the user record
 * in Stands.api, looked up by the logged-in id, and the number saved locally. texts() flattens a
 * view tree so a dialog's message can be searched.
 */
package cn.com.fensanix.vxia.account;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.BindPhoneActivity;
import cn.com.fensanix.vxia.activity.BindValidateActivity;
import cn.com.fensanix.vxia.activity.ChgPhoneActivity;
import cn.com.fensanix.vxia.activity.ChgPhoneSmsActivity;
import cn.com.fensanix.vxia.activity.ChgphoneSendActivity;
import cn.com.fensanix.vxia.activity.RegActivity;
import cn.com.fensanix.vxia.activity.ZhanghuSetActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** Account settings -> ChgPhoneActivity -> RegActivity: the new number, with its SMS code, replaces the old one. */
    @Test
    public void changePhoneFromSettings() throws Exception {
        Stands.account("13900000051", "pass051", "郑十");
        Accounts.signedIn("13900000051", "pass051");
        ZhanghuSetActivity account = Robolectric.buildActivity(ZhanghuSetActivity.class).setup().get();
        account.findViewById(R.id.zhanghao_set_phone_layout).performClick();
        ChgPhoneActivity chg = (ChgPhoneActivity) Stands.next(account);
        // The change screen shows the number of the account that is logged in.
        assertEquals("13900000051", ((TextView) chg.findViewById(R.id.chg_phone_num)).getText().toString());
        chg.findViewById(R.id.btn_chg_phone).performClick();
        RegActivity reg = (RegActivity) Stands.next(chg);
        // A null password leaves the password field untouched; the code is requested for the new
        // number, not the old one.
        Accounts.submitWithCode(reg, "13900000052", null);
        Stands.waitFor(() -> "手机号更换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The lookup uses the logged-in id, not a phone, because the phone has just changed; this
        // file calls findUser with both ids and phones.
        assertEquals("13900000052", Stands.api.store.findUser(MyPreference.getInstance().getLoginUserId()).getString("phone"));
        assertEquals("13900000052", MyPreference.getInstance().getUserName());
    }

    /** ChgphoneSendActivity sends the code to the new number; ChgPhoneSmsActivity binds it with that code. */
    @Test
    public void changePhoneOnSmsScreens() throws Exception {
        Stands.account("13900000053", "pass053", "冯一");
        Accounts.signedIn("13900000053", "pass053");
        ChgphoneSendActivity send = Robolectric.buildActivity(ChgphoneSendActivity.class).setup().get();
        // An empty number is refused on the screen before any code is sent.
        send.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.chg_phone_send_num)).setText("13900000054");
        send.findViewById(R.id.btn_send).performClick();
        Stands.waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        ChgPhoneSmsActivity sms = (ChgPhoneSmsActivity) Stands.next(send);
        ((EditText) sms.findViewById(R.id.chg_phone_sms_num)).setText(Stands.api.lastSmsCode("13900000054"));
        sms.findViewById(R.id.btn_chg_phone_ok).performClick();
        // The bind reply comes later, so the test waits for the local user name to change before
        // checking the server.
        Stands.waitFor(() -> "13900000054".equals(MyPreference.getInstance().getUserName()));
        assertEquals("13900000054", Stands.api.store.findUser(MyPreference.getInstance().getLoginUserId()).getString("phone"));
    }

    /** BindPhoneActivity refuses a number that is already an account; a free one goes on to BindValidateActivity and is bound with a password. */
    @Test
    public void bindPhoneWithCodeAndPassword() throws Exception {
        Stands.account("13900000055", "pass055", "陈二");
        // This second account makes 13900000056 a number that is already taken.
        Stands.account("13900000056", "pass056", "褚三");
        Accounts.signedIn("13900000055", "pass055");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText number = bind.findViewById(R.id.bind_phone_edittext);
        number.setText("13900000056");
        bind.findViewById(R.id.bind_phone_btn).performClick();
        // The refusal shows as a dialog, not a toast, so the test waits for a latest dialog whose
        // flattened text contains the message.
        Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号已为微约日历账号"));
        // The dialog is dismissed before the free number is tried in the same field.
        ShadowDialog.getLatestDialog().dismiss();

        number.setText("13900000057");
        bind.findViewById(R.id.bind_phone_btn).performClick();
        Stands.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        BindValidateActivity validate = (BindValidateActivity) Stands.next(bind);
        ((EditText) validate.findViewById(R.id.bind_validate_edit)).setText(Stands.api.lastSmsCode("13900000057"));
        ((EditText) validate.findViewById(R.id.bind_validate_psw)).setText("bind057");
        validate.findViewById(R.id.bind_btn).performClick();
        Stands.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000057", Stands.api.store.findUser(MyPreference.getInstance().getLoginUserId()).getString("phone"));
        // Looking up by the new phone finds the same account, now holding the password typed
        // during binding.
        assertEquals("bind057", Stands.api.store.findUser("13900000057").getString("pwd"));
    }

    /**
     * Depth first: a TextView adds its own text, then each child's text is added in index order,
     * and other views add nothing. A title "A" followed by a message "B" gives "AB", so a contains
     * check can match across two views.
     */
    static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
