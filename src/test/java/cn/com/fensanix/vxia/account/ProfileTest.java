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

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoadUserinfoActivity;
import cn.com.fensanix.vxia.activity.QrcodeMyNewActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** LoadUserinfoActivity -> UserinfoEditActivity: the new name is saved on the server, shown, and comes back on a new login. */
    @Test
    public void editedNameSavedAndShownAfterNewLogin() throws Exception {
        Stands.account("13900000061", "pass061", "蒋四");
        Accounts.signedIn("13900000061", "pass061");
        LoadUserinfoActivity info = Robolectric.buildActivity(LoadUserinfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.userinfo_view_name_textview);
        Stands.waitFor(() -> "蒋四".equals(name.getText().toString()));
        info.findViewById(R.id.userinfo_view_name).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.userinfo_edit_body_text)).setText("沈五");
        edit.findViewById(R.id.base_right_imageview).performClick();
        Stands.waitFor(edit::isFinishing);
        assertEquals("沈五", Stands.api.store.findUser("13900000061").getString("name"));
        shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("沈五", name.getText().toString());

        Robolectric.buildActivity(SetMainActivity.class).setup().get().findViewById(R.id.set_new_quit_button).performClick();
        MyPreference.getInstance().storeName("");
        Accounts.signedIn("13900000061", "pass061");
        assertEquals("沈五", MyPreference.getInstance().getName());
    }

    /** QrcodeMyNewActivity draws a real QR code of the user's card: it decodes back to the share link with the user's id. */
    @Test
    public void myQrCodeDecodes() throws Exception {
        String id = Stands.account("13900000062", "pass062", "韩六").getString("id");
        Accounts.signedIn("13900000062", "pass062");
        QrcodeMyNewActivity qr = Robolectric.buildActivity(QrcodeMyNewActivity.class, new Intent()).setup().get();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_my_new_imageview)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertTrue(text, text.contains("userid=" + id));
    }
}
