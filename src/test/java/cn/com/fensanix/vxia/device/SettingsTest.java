/*
 * Exercises the settings screens: preferences kept in MyPreference and how DateCache and the
 * server's user settings follow them, the alarm ring saved along with the push token, the feedback
 * form, and the version display. Server state lives in Stands.api.store and in the account objects
 * Stands.account returns, which tests change directly. One test changes them before sign-in so
 * that sign-in picks the change up. The test that alters the shared server version restores it in
 * a finally block so later tests see the default.
 */
package cn.com.fensanix.vxia.device;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.com.fensanix.vxia.BuildConfig;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AboutActivity;
import cn.com.fensanix.vxia.activity.AdviseActivity;
import cn.com.fensanix.vxia.activity.AlarmSoundsActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.MySetActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.activity.SoundsetActivity;
import cn.com.fensanix.vxia.base.Base;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.cache.DateCache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** 设置 → 各项设置: week start, private default and push are stored, used by the calendar and sent to the server. */
    @Test
    public void mySettingsAreStoredUsedAndSent() throws Exception {
        JSONObject user = Stands.account("13800001201", "pw1201", "设置者");
        // Changed on the server record before sign-in, so sign-in copies it into the user's bound
        // preference, checked next.
        user.getJSONObject("setting").put("ps_msg_push", 1);
        Stands.signIn("13800001201", "pw1201");
        assertEquals(1, MyPreference.getInstance().getIntValueBindUserId("ps_msg_push", 0));
        SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        // The "已是最新" suffix means the screen found no newer version.
        assertEquals(main.getString(R.string.app_name) + " V" + BuildConfig.VERSION_NAME + " (已是最新)",
                ((TextView) main.findViewById(R.id.set_new_codename_textview)).getText().toString());
        main.findViewById(R.id.set_new_myset_layout).performClick();
        MySetActivity set = (MySetActivity) Stands.next(main);

        // The click stores 7 for the week start; an unset value reads as 1.
        set.findViewById(R.id.set_first_week_set_ImageView).performClick();
        assertEquals(7, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
        // September 2024 begins on a Sunday: with weeks from Sunday the month grid starts on the 1st.
        HashMap<String, DateBean> grid = DateCache.INSTANCE.getDateListByMonth(2024, 9);
        assertTrue(grid.containsKey("2024-09-01"));
        // The grid has no leading day from August.
        assertFalse(grid.containsKey("2024-08-31"));

        // Turning the private default on stores 1.
        set.findViewById(R.id.set_cal_pri_ImageView).performClick();
        assertEquals(1, MyPreference.getInstance().getIntValue("pri_set_choose", 0));
        // The push switch turns ps_msg_push off.
        set.findViewById(R.id.set_push_ImageView).performClick();
        JSONObject setting = user.getJSONObject("setting");
        // The wait passes only when the server has ps_sch_ispriv "1" and ps_msg_push "0" and the
        // local bound value is 0; its default of 1 keeps an unset value from passing.
        Stands.waitFor(() -> "1".equals(setting.getString("ps_sch_ispriv")) && "0".equals(setting.getString("ps_msg_push"))
                && MyPreference.getInstance().getIntValueBindUserId("ps_msg_push", 1) == 0);
    }

    /** 我的 → 设置 → 各项设置 → 设置提醒 → 提醒铃声: the second ring and 完成 save it, with the token the device's push service gave. */
    @Test
    public void secondRingSavedWithPushToken() throws Exception {
        long me = Stands.account("13800001204", "pw1204", "铃声者").getLongValue("id");
        LoginActivity login = Stands.signIn("13800001204", "pw1204");
        MyApp.getMyApp().delayInit3RLibrary(); // as SplashActivity does once consent is given: push registers
        MainActivity main = Stands.main(login);
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(2).performClick();
        // Runs queued main-thread work, then drains the activities started so far so that
        // Stands.next sees only the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.minefragment_settingRelativeLayout).performClick();
        SetMainActivity set = (SetMainActivity) Stands.next(main);
        set.findViewById(R.id.set_new_myset_layout).performClick();
        MySetActivity mySet = (MySetActivity) Stands.next(set);
        mySet.findViewById(R.id.set_alarm_set_lay).performClick();
        SoundsetActivity sound = (SoundsetActivity) Stands.next(mySet);
        sound.findViewById(R.id.sound_set_tixinglingsheng_linlayout).performClick();
        AlarmSoundsActivity rings = (AlarmSoundsActivity) Stands.next(sound);
        rings.findViewById(R.id.activity_alarmsond_ring_2_LinearLayout).performClick();
        // Waits until push registration has stored a non-empty token.
        Stands.waitFor(() -> !MyPreference.getInstance().getStringValue("oldPushToken", "").isEmpty());
        // The top-right button confirms the choice.
        rings.findViewById(R.id.base_right_imageview).performClick();
        Stands.waitFor(rings::isFinishing);
        // The ring choice is stored under a key prefixed with the user's id.
        assertEquals("ring_2", MyPreference.getInstance().getStringValue(me + "set_tixing_music_choose"));
        // no vendor ROM here, so the app registered with GeTui
        assertTrue(Stands.api.store.users.get(me).getString("music_getui").endsWith("/raw/ring_2"));
    }

    /** 意见与反馈: an empty text is refused with the code's message; a text is sent to the server and the screen closes. */
    @Test
    public void adviseRefusesEmptyAndSendsText() throws Exception {
        Stands.account("13800001202", "pw1202", "反馈者");
        Stands.signIn("13800001202", "pw1202");
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        advise.findViewById(R.id.base_right_imageview).performClick();
        // startsWith allows extra text after the refusal message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入您的问题和意见"));

        ((EditText) advise.findViewById(R.id.advise_edit)).setText("  月视图希望显示农历节气  ");
        advise.findViewById(R.id.base_right_imageview).performClick();
        Stands.waitFor(advise::isFinishing);
        assertEquals("万分感谢，您的反馈对我们灰常宝贵，我们将不断改进！", ShadowToast.getTextOfLatestToast());
        synchronized (Stands.api.store) {
            assertTrue(Stands.api.store.table("advise").values().stream()
                    .anyMatch(a -> "月视图希望显示农历节气".equals(a.getString("cont"))));
        }
    }

    /** 使用指南 shows the app's name and BuildConfig's version; the new-version badge only once the server has a newer version. */
    @Test
    public void aboutShowsVersionAndNewerOne() throws Exception {
        Stands.account("13800001203", "pw1203", "关于者");
        Stands.signIn("13800001203", "pw1203");
        boolean[] answered = {false};
        MyApp.getMyApp().addDataListener(new Base() {
            public void onDataSucess(String tag, String url, JSONObject result) {
                // Records when the check_ver reply arrives; |= keeps it true once set and ignores
                // every other url.
                answered[0] |= "check_ver".equals(url);
            }

            public void onDataError(String tag, String url, JSONObject result) {
            }
        });
        AboutActivity current = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Waiting for the version check first makes the hidden badge a real result, not just a
        // reply that has not arrived yet.
        Stands.waitFor(() -> answered[0]);
        assertFalse(current.findViewById(R.id.about_version_new).isShown());
        synchronized (Stands.api.store) {
            // The server now reports a version code one above the app's own.
            Stands.api.store.version.put("versionCode", BuildConfig.VERSION_CODE + 1);
        }
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals(about.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                    ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
            // Compares with VISIBLE directly instead of using isShown.
            Stands.waitFor(() -> about.findViewById(R.id.about_version_new).getVisibility() == android.view.View.VISIBLE);
        } finally {
            // Removing the override puts the server back on its default version for other tests.
            synchronized (Stands.api.store) {
                Stands.api.store.version.remove("versionCode");
            }
        }
    }
}
