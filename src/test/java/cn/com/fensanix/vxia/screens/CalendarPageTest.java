/*
 * Signs in through the login screen, builds MainActivity from the intent that login started, and
 * then drives that one instance through a single long scenario. The scenario first puts a medal
 * image into the API stub's store and a cached sidebar profile into preferences. It then opens the
 * sidebar and checks that the medal icons load, taps each sidebar and toolbar entry and checks
 * which activity starts, and finally rotates to landscape. Every step reuses the same `main` and
 * `controller`, so the taps depend on the state the earlier steps left behind.
 */
package cn.com.fensanix.vxia.screens;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.AdviseActivity;
import cn.com.fensanix.vxia.activity.CaptureActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.QrcodeMyNewActivity;
import cn.com.fensanix.vxia.activity.SetActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {

    /**
     * Signed in, on the calendar page: the head picture opens the sidebar, with the loaded profile's medals beside the
     * name, and from it 设置, 意见反馈 and 添加好友 (whose error page answers a tap); the add-friend and scan icons open their
     * screens, and turned to landscape the week view's 新建 opens a new schedule.
     */
    @Test
    public void calendarPageTapsOpenTheirScreens() throws Exception {
        Stands.account("13900009011", "pw123456", "侧栏");
        LoginActivity login = Stands.signIn("13900009011", "pw123456");
        // Login starts the next screen asynchronously, so the test waits until an intent is
        // queued. The next line then consumes that intent, which gives MainActivity the extras
        // that login passed.
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // The profile cache and the medal file are written only after this sync flag is set.
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        // The write holds the store's monitor, as the other stub-store accesses in these tests do.
        synchronized (Stands.api.store) {
            Stands.api.store.files.put("medal.png", new Store.FileEntry("medal.png", "image/png", png()));
        }
        // The URL is the stub's base URL plus /view_image/ and the file name registered just
        // above, so loading it returns the bytes produced by png().
        String medal = Stands.api.baseUrl() + "/view_image/medal.png";
        // Both entries point at the same image, and the count of 2 asserted below comes from this
        // array's length.
        JSONArray two = new JSONArray(List.of(new JSONObject().fluentPut("img", medal), new JSONObject().fluentPut("img", medal)));
        MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json",
                new JSONObject().fluentPut("name", "侧栏").fluentPut("motto", "").fluentPut("medal", two).toJSONString());

        main.findViewById(R.id.calendar_person).performClick();
        Stands.waitFor(() -> main.findViewById(R.id.activity_main_mine_layout).isShown());
        ViewGroup medals = main.findViewById(R.id.drawlistadapter_medalLinearLayout);
        assertEquals(2, medals.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView icon = (ImageView) medals.getChildAt(i);
            // Each medal view carries tag 101. The image itself arrives asynchronously, hence the
            // wait on its drawable.
            assertEquals(101, icon.getTag());
            Stands.waitFor(() -> icon.getDrawable() != null);
        }
        main.findViewById(R.id.main_hide_settingView).performClick();
        // The cast to QrcodeMyNewActivity and the findViewById call below show that Stands.next
        // gives back an activity instance, not an intent.
        assertTrue(Stands.next(main) instanceof SetActivity);
        main.findViewById(R.id.main_hide_adviceFeedView).performClick();
        assertTrue(Stands.next(main) instanceof AdviseActivity);
        main.findViewById(R.id.main_add_fri_view).performClick();
        QrcodeMyNewActivity quick = (QrcodeMyNewActivity) Stands.next(main);
        // performClick returns true only when a click listener is attached, so this asserts that
        // the error view answers a tap.
        assertTrue(quick.findViewById(R.id.page_error_main_id).performClick());

        main.findViewById(R.id.calendar_add_friend).performClick();
        assertTrue(Stands.next(main) instanceof AddContactActivity);
        // Camera permission is granted before the scan icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.calendar_scan).performClick();
        assertTrue(Stands.next(main) instanceof CaptureActivity);

        // "+land" adds the landscape qualifier to the current ones, and configurationChange
        // applies it through the same controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Stands.waitFor(() -> main.findViewById(R.id.mainLayout_land_RelativeLayout).isShown());
        main.findViewById(R.id.mainLayout_land_newSchButton).performClick();
        assertTrue(Stands.next(main) instanceof NewSchTodoAnndaysActivity);
    }

    /**
     * Uses desktop ImageIO to encode a blank 16×16 RGB image, which gives real PNG bytes for the
     * stub to serve.
     */
    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
