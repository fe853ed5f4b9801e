/*
 * Robolectric tests of the user's own profile: editing the name, e-mail, sex and star sign on the
 * user info screen, then logging out and in again to see the values come back, and decoding the QR
 * code that the my-QR screen draws. Text rows are changed through edit, which opens the row's
 * editor for a result, types, saves, waits for the editor to finish and hands its result back to
 * the info screen. Checks read the server store under Stands.api and the shown views.
 */
package cn.com.fensanix.vxia.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoadUserinfoActivity;
import cn.com.fensanix.vxia.activity.QrcodeMyNewActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.activity.UserinfoStarActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs Accounts.fresh before each test; each test uses its own phone number.
     */
    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** LoadUserinfoActivity: new name, sex, star sign and e-mail are saved on the server, shown, and come back on a new login. */
    @Test
    public void editedProfileSavedAndShownAfterNewLogin() throws Exception {
        Stands.account("13900000061", "pass061", "蒋四");
        Accounts.signedIn("13900000061", "pass061");
        LoadUserinfoActivity info = Robolectric.buildActivity(LoadUserinfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.userinfo_view_name_textview);
        // The name text fills from the server; waiting for the account's name means loading is
        // done before the first edit.
        Stands.waitFor(() -> "蒋四".equals(name.getText().toString()));
        edit(info, R.id.userinfo_view_name, "沈五");
        // edit has already waited for the editor to finish, so the store can be read at once.
        assertEquals("沈五", Stands.api.store.findUser("13900000061").getString("name"));
        assertEquals("沈五", name.getText().toString());
        edit(info, R.id.userinfo_view_mail, "shen5@qq.com");
        info.findViewById(R.id.userinfo_view_sex).performClick();
        // Picks item 1 of the sex dialog's list; the wait below polls the store until it holds
        // "女".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Stands.waitFor(() -> "女".equals(Stands.api.store.findUser("13900000061").getString("sex")));
        info.findViewById(R.id.userinfo_view_star).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        UserinfoStarActivity star = Robolectric.buildActivity(UserinfoStarActivity.class, asked.intent).setup().get();
        // The same star tapped in ProfileEditorsTest; after the new login it must read 天蝎座.
        star.findViewById(R.id.userinfo_star_tianx).performClick();
        Stands.waitFor(star::isFinishing);

        // The settings screen's quit button logs the user out before the second login.
        Robolectric.buildActivity(SetMainActivity.class).setup().get().findViewById(R.id.set_new_quit_button).performClick();
        // Clears the cached name, so the assert after the new login shows the name came back from
        // the server rather than from the preferences.
        MyPreference.getInstance().storeName("");
        Accounts.signedIn("13900000061", "pass061");
        assertEquals("沈五", MyPreference.getInstance().getName());
        LoadUserinfoActivity again = Robolectric.buildActivity(LoadUserinfoActivity.class).setup().get();
        // The new screen's name fills asynchronously; once it matches, the other rows are read
        // without waiting.
        Stands.waitFor(() -> "沈五".equals(((TextView) again.findViewById(R.id.userinfo_view_name_textview)).getText().toString()));
        assertEquals("女", ((TextView) again.findViewById(R.id.userinfo_view_sex_textview)).getText().toString());
        assertEquals("天蝎座", ((TextView) again.findViewById(R.id.userinfo_view_star_textview)).getText().toString());
        assertEquals("shen5@qq.com", ((TextView) again.findViewById(R.id.userinfo_view_mail_textview)).getText().toString());
    }

    /** Taps a row of LoadUserinfoActivity, types the text in the UserinfoEditActivity it opens, saves, and hands the result back. */
    private static void edit(LoadUserinfoActivity info, int row, String text) throws Exception {
        info.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // The editor's class comes from the recorded intent, so the same helper serves every text
        // row.
        Activity edit = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.userinfo_edit_body_text)).setText(text);
        // This editor saves from the title bar's image button.
        edit.findViewById(R.id.base_right_imageview).performClick();
        Stands.waitFor(edit::isFinishing);
        // Handing the result back runs the info screen's handler, which updates the row's text.
        shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** QrcodeMyNewActivity draws a real QR code of the user's card: it decodes back to the share link with the user's id. */
    @Test
    public void myQrCodeDecodes() throws Exception {
        String id = Stands.account("13900000062", "pass062", "韩六").getString("id");
        Accounts.signedIn("13900000062", "pass062");
        QrcodeMyNewActivity qr = Robolectric.buildActivity(QrcodeMyNewActivity.class, new Intent()).setup().get();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_my_new_imageview)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // getPixels fills px row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into luminance, HybridBinarizer makes them
        // black and white, and QRCodeReader throws if it finds no code, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The decoded text is the failure message, so a mismatch shows what the code held.
        assertTrue(text, text.contains("userid=" + id));
    }
}
