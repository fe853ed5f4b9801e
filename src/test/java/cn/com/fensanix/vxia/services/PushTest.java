package cn.com.fensanix.vxia.services;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zentevia.message_push_library.manager.RomUtils;
import com.zentevia.message_push_library.receiver.GeTuiIntentService;
import com.zentevia.message_push_library.receiver.XiaoMiMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NoticeViewActivity;
import cn.com.fensanix.vxia.activity.SplashActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Consent starts push on the platform RomUtils picks; its token reaches the server; a pushed notification's tap opens the notice. */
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

        // Robolectric's Build: no MIUI/EMUI/OPPO/vivo properties, MANUFACTURER "unknown", so getui is chosen
        System.out.println("Build.MANUFACTURER=" + Build.MANUFACTURER + " DISPLAY=" + Build.DISPLAY);
        assertFalse(RomUtils.INSTANCE.isMiui() || RomUtils.INSTANCE.isEmui() || RomUtils.INSTANCE.isVivo()
                || RomUtils.INSTANCE.isOppo() || RomUtils.INSTANCE.isFlyme());

        long me = SignedIn.as("13900001301", "pw1301", "推送");
        // GeTui, initialised by the app, hands its client id to the app's GTIntentService
        com.igexin.sdk.PushManager.getInstance().deliverClientId(
                Robolectric.buildService(GeTuiIntentService.class).create().get(), "gt-cid-1301");
        Stands.waitFor(() -> "gt-cid-1301".equals(Stands.api.store.users.get(me).getString("push_getui_token")));
        assertEquals("getui&&gt-cid-1301", MyPreference.getInstance().getStringValue("oldPushToken", ""));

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

        // its tap goes to the library's Xiaomi receiver (as its manifest entry would), then to the app's receiver
        app.registerReceiver(new XiaoMiMessageReceiver(), new IntentFilter(PushMessageReceiver.ACTION_RECEIVE_MESSAGE));
        while (shadowOf(app).getNextStartedActivity() != null) ; // screens the sign-in opened
        shown.contentIntent.send();
        Stands.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        System.out.println("LAUNCH " + launch + " " + launch.getExtras());
        assertEquals("meet_join", launch.getStringExtra("type"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Stands.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Stands.next(splash);
        System.out.println("MAINI " + main.getIntent() + " " + main.getIntent().getExtras());
        Stands.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent notice = shadowOf(main).getNextStartedActivity();
        for (Intent i = notice; i != null; i = shadowOf(main).getNextStartedActivity()) System.out.println("STARTED " + i + " " + i.getExtras());
        assertEquals(NoticeViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("x1301", notice.getStringExtra("xid"));
        assertEquals("n1301", notice.getStringExtra("notice_id"));
        assertNotNull(notice.getStringExtra("nitification_opened_action"));
    }
}
