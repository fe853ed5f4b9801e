/*
 * Runs the share-the-app flow under Robolectric. The test signs in, registers a package under QQ's
 * name so the QQ option can act, and clicks that option in the share dialog. It then reads the
 * intent started for a result, hands a failure result back to the activity, and checks the toast.
 */
package cn.com.fensanix.vxia.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ShareAppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    /** Sharing the app to QQ: the card is drawn to an image file, the share request goes to QQ, and QQ's failure answer comes back as a toast. */
    @Test
    public void appCardSharedToQqAndAnswerComesBack() throws Exception {
        // SignedIn.as returns only once this account is the logged-in one and the login screen is
        // finishing, so the share screen starts from a settled session.
        SignedIn.as("13800008701", "sh8701", "分享者");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Adding the package to the shadow package manager is what makes the device report QQ as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, new Intent()).setup().visible().get();
        // The right title-bar action opens the share dialog, which is then the latest dialog that
        // the next line reads.
        share.onRightTextClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_qq_friend_LinearLayout).performClick();
        // Runs any work the click posted to the main thread before the started intent is read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        assertEquals(5, request.intent.getIntExtra("req_type", 0));
        // A non-empty file at imageLocalUrl shows that the card image was written before the
        // request went out.
        assertTrue(new File(request.intent.getStringExtra("imageLocalUrl")).length() > 0);

        Intent failed = new Intent().putExtra("errorMessage", "分享失败,网络不给力");
        // RESULT_FIRST_USER + 1 is neither OK nor cancelled; the toast is expected to carry the
        // errorMessage extra word for word.
        shadowOf(share).receiveResult(request.intent, Activity.RESULT_FIRST_USER + 1, failed);
        assertEquals("分享失败,网络不给力", ShadowToast.getTextOfLatestToast());
    }
}
