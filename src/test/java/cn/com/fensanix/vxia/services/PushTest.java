package cn.com.fensanix.vxia.services;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zentevia.message_push_library.manager.RomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NoticeViewActivity;
import cn.com.fensanix.vxia.activity.SplashActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Consent starts push on the platform RomUtils picks; the token it gives reaches the server; a pushed notification's tap opens the notice. */
    @Test
    public void tokenReachesServerAndTappedPushOpensNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stands.start();
        // the user agrees on the launcher's consent dialog, which starts the push SDKs
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.showprivacypilicdialog_rightTextView).performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Stands.waitFor(() -> nm.getNotificationChannel("日程提醒通知渠道ring_1") != null);

        // Robolectric's Build: no getprop (no MIUI/EMUI/OPPO/vivo properties), DISPLAY without "FLYME",
        // MANUFACTURER "robolectric": RomUtils names no vendor ROM, so PushManager picks getui
        assertEquals("robolectric", Build.MANUFACTURER);
        assertFalse(RomUtils.INSTANCE.isMiui() || RomUtils.INSTANCE.isEmui() || RomUtils.INSTANCE.isVivo()
                || RomUtils.INSTANCE.isOppo() || RomUtils.INSTANCE.isFlyme());

        // GeTui, initialised by the app, hands the client id it got to the app's GTIntentService, which keeps it
        Stands.waitFor(() -> MyPreference.getInstance().getStringValue("oldPushToken", "").startsWith("getui&&"));
        String cid = MyPreference.getInstance().getStringValue("oldPushToken", "").substring("getui&&".length());
        long me = SignedIn.as("13900001301", "pw1301", "推送");

        // a meeting invitation pushed through MiPush shows on the app's ring_1 channel
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "meet_join");
        extra.put("id", "n1301");
        extra.put("xid", "x1301");
        extra.put("pu_id", "77");
        extra.put("pu_name", "邀请人");
        extra.put("pu_img", "http://img/77.png");
        PushMessageReceiver.deliverNotification(app, 1301, "日程提醒通知渠道ring_1", "约会邀请", "邀请人邀请你参加", extra);
        Notification shown = shadowOf(nm).getNotification(1301);
        assertEquals("日程提醒通知渠道ring_1", shown.getChannelId());

        // its tap goes to the library's Xiaomi receiver (its manifest entry), then to the app's receiver
        shown.contentIntent.send();
        Stands.waitFor(() -> !started(app, SplashActivity.class).isEmpty());
        Intent launch = started(app, SplashActivity.class).get(0);
        assertEquals("meet_join", launch.getStringExtra("type"));

        // the launcher forwards it to the main screen, which opens the notice it tells of (once)
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Stands.waitFor(() -> !started(app, MainActivity.class).isEmpty());
        Intent toMain = started(app, MainActivity.class).get(0);
        assertEquals("meet_join", toMain.getStringExtra("type"));
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // the main screen sends the kept client id to the server
        Stands.waitFor(() -> cid.equals(Stands.api.store.users.get(me).getString("push_getui_token")));
        Stands.waitFor(() -> !started(app, NoticeViewActivity.class).isEmpty());
        List<Intent> notices = started(app, NoticeViewActivity.class);
        assertEquals(1, notices.size());
        assertEquals("x1301", notices.get(0).getStringExtra("xid"));
        assertEquals("n1301", notices.get(0).getStringExtra("notice_id"));
        assertEquals("77", notices.get(0).getStringExtra("p_id"));
    }

    private final List<Intent> seen = new ArrayList<>();

    /** The activities of this class started so far that carry a push "type". */
    private List<Intent> started(Application app, Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) seen.add(i);
        List<Intent> out = new ArrayList<>();
        for (Intent i : seen) {
            if (cls.getName().equals(i.getComponent().getClassName()) && i.getStringExtra("type") != null) out.add(i);
        }
        return out;
    }
}
