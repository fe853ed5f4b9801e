/*
 * Feeds the capture screen a generated QR bitmap through the CameraManager frame hook and checks
 * what it does with the decoded text. The app's share URL and its download link each open
 * FriendinfoActivity for the encoded user, and other text shows an alert while the screen stays
 * open. scan sets the frame before the activity is built and fires surfaceCreated by hand, and
 * cameraOff clears the static frame after each test so it cannot carry into the next.
 */
package cn.com.fensanix.vxia.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.zxing.android.camera.CameraManager;

import net.glxn.qrgen.android.QRCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.CaptureActivity;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.bean.SerializableMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @After
    public void cameraOff() {
        // The frame is static, so it is reset after every test.
        CameraManager.setFrame(null);
    }

    private static CaptureActivity scan(Bitmap seen) {
        // The frame must be in place before the surface callback starts the camera.
        CameraManager.setFrame(seen);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.surfaceview);
        // Robolectric never creates the surface itself, so the callback is invoked by hand to
        // start preview decoding.
        capture.surfaceCreated(preview.getHolder());
        return capture;
    }

    /** The camera sees another user's card (the app's own share-URL QR code): it decodes and opens that user to add as a friend. */
    @Test
    public void userCodeOpensThatUserToAdd() throws Exception {
        String friend = Stands.account("13800001232", "pw1232", "扫码对象").getString("id");
        Stands.account("13800001231", "pw1231", "扫码者");
        Stands.signIn("13800001231", "pw1231");
        // Encodes the share URL the app itself builds for the friend's id, i.e. what another
        // user's card would show.
        String text = WXManager.INSTANCE.getShareUrl(org.robolectric.RuntimeEnvironment.getApplication(), friend, "");
        CaptureActivity capture = scan(QRCode.from(text).withSize(360, 360).bitmap());

        Intent[] open = new Intent[1];
        // Decoding finishes asynchronously; each poll takes the next started activity, skips any
        // that is not FriendinfoActivity, and stops once one is found.
        Stands.waitFor(() -> {
            Intent next = shadowOf(capture).getNextStartedActivity();
            if (next != null && FriendinfoActivity.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            return open[0] != null;
        });
        // This extra puts the friend screen in its add-friend mode.
        assertEquals("toAddFriend", open[0].getStringExtra("toAddFriend"));
        Map<String, Object> user = ((SerializableMap) open[0].getSerializableExtra("map")).getMap();
        assertEquals(friend, String.valueOf(user.get("id")));
        assertEquals("扫码对象", user.get("name"));
        // A recognised code closes the scanner.
        assertTrue(capture.isFinishing());
    }

    /** A code that is none of the app's: the scan says it cannot be recognised and stays open. */
    @Test
    public void foreignCodeIsNotRecognised() throws Exception {
        Stands.account("13800001233", "pw1233", "扫码者二");
        Stands.signIn("13800001233", "pw1233");
        CaptureActivity capture = scan(QRCode.from("hello-not-ours").withSize(360, 360).bitmap());
        // The alert appears only after decoding, so the test waits for it.
        Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法识别", shadowOf(box).getMessage().toString());
        // An unrecognised code leaves the scanner open for another try.
        assertTrue(!capture.isFinishing());
    }

    /** The app's download link for a user, with an empty parameter after the id: it opens that user to add as a friend. */
    @Test
    public void downloadLinkWithEmptyParameterOpensThatUser() throws Exception {
        String friend = Stands.account("13800001235", "pw1235", "下载对象").getString("id");
        Stands.account("13800001234", "pw1234", "扫码者三");
        Stands.signIn("13800001234", "pw1234");
        // The link ends in an empty from= parameter after the user id; the id must still be read.
        CaptureActivity capture = scan(QRCode.from("http://www.scheduler.example/dl?userid=" + friend + "&from=").withSize(360, 360).bitmap());

        Intent[] open = new Intent[1];
        Stands.waitFor(() -> {
            Intent next = shadowOf(capture).getNextStartedActivity();
            if (next != null && FriendinfoActivity.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            return open[0] != null;
        });
        assertEquals(friend, String.valueOf(((SerializableMap) open[0].getSerializableExtra("map")).getMap().get("id")));
    }
}
