/*
 * Runs one reminder scenario end to end under Robolectric. A sound is picked through the settings
 * screens. The main screen's sync then pulls a server schedule that carries a five-minute
 * reminder, and the test checks the job and alarm this produces. After that it runs the job and
 * builds the alarm screen from the job's intent. Media player sources are compared by the bytes
 * they read, so the file-descriptor transform must be installed before any sound plays. The test
 * runs on real wall-clock time and sleeps until the reminder moment before running the job.
 */
package cn.com.fensanix.vxia.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.activity.AlarmSoundsActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SoundsetActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.MediaPlayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** The first bytes of a played file descriptor, so a player's source can be told apart by content. */
    private static String head(InputStream in) throws Exception {
        byte[] b = new byte[4096];
        // readNBytes keeps reading until the buffer is full or the stream ends, so n is below 4096
        // only for shorter content, and copyOf trims the unused tail so that two sources compare
        // equal exactly when their first bytes match.
        int n = in.readNBytes(b, 0, b.length);
        return Arrays.toString(Arrays.copyOf(b, n));
    }

    /** Sound chosen in the settings; a server schedule with a reminder, pulled by MainActivity's sync, gets an alarm and a job; firing shows it, rings and vibrates. */
    @Test
    public void reminderRingsChosenSoundAndVibrates() throws Exception {
        long me = Stands.account("13800030011", "pw3011", "孙七").getLongValue("id");
        // a job needs its reminder more than 10 s ahead (AlarmJobServiceManager's latency), after sign-in and sync
        long st = System.currentTimeMillis() + 5 * 60_000L + 30_000;
        JSONObject sch = Stands.schedule(me, "晨会", st, st + 3600_000L);
        // The reminder is given in minutes; the job's extras are later expected to carry the same
        // "5" under "alarm".
        sch.put("alarm", "5");
        sch.put("alm_lst", "5");
        LoginActivity login = Stands.signIn("13800030011", "pw3011");
        MyApp.getMyApp().delayInit3RLibrary(); // as SplashActivity does once consent is given
        Application app = RuntimeEnvironment.getApplication();
        // Each file-descriptor source is keyed by the first bytes read from its offset, so the raw
        // ring resource can later be matched by content; a read error still yields a key, namely
        // the exception's text.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try (FileInputStream in = new FileInputStream(fd)) {
                ByteBuffer buf = ByteBuffer.allocate(4096);
                // The positional channel read fills up to 4096 bytes without moving the stream,
                // and buf.position() is the count actually read.
                in.getChannel().read(buf, offset);
                return head(new java.io.ByteArrayInputStream(buf.array(), 0, buf.position()));
            } catch (Exception e) {
                return String.valueOf(e);
            }
        });
        // Every source reports a 2000 ms length with zero preparation delay, so the shadow player
        // can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        // the push registration leaves its token, which the sound choice is saved with
        Stands.waitFor(() -> !MyPreference.getInstance().getStringValue("oldPushToken", "").isEmpty());
        SoundsetActivity set = Robolectric.buildActivity(SoundsetActivity.class).setup().get();
        set.findViewById(R.id.sound_set_tixinglingsheng_linlayout).performClick();
        AlarmSoundsActivity sounds = (AlarmSoundsActivity) Stands.next(set);
        sounds.findViewById(R.id.activity_alarmsond_ring_3_LinearLayout).performClick();
        sounds.onRightImageViewClick(null);
        Stands.waitFor(sounds::isFinishing);
        // The choice is stored per user: the key is the account id directly followed by
        // set_tixing_music_choose.
        assertEquals("ring_3", MyPreference.getInstance().getStringValue(me + "set_tixing_music_choose"));
        assertTrue(Stands.api.store.users.get(me).getString("music_getui").endsWith("/raw/ring_3"));

        // the main screen's sync pulls the schedule, refreshes the calendar and sets its alarm
        MainActivity main = Stands.main(login);
        CalendarDao dao = new CalendarDao(app);
        // Polls until the local database maps the server id to a local row; -1 means the row is
        // not there yet.
        Stands.waitFor(() -> dao.getPkidByMongoid(sch.getString("id")) != -1);
        String localId = String.valueOf(dao.getPkidByMongoid(sch.getString("id")));
        // The pending job is looked up by the local primary key, not by the server id.
        JobInfo job = AlarmJobs.pending(app, localId);
        assertEquals("5", job.getExtras().getString("alarm"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm must trigger exactly five minutes before the start; with st = now + 330 000 ms
        // that is now + 30 000 ms.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == st - 5 * 60_000L));

        // the phone is locked when the job comes due
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // Sleeps until 100 ms past the trigger time; max(0, …) keeps the sleep from going negative
        // if sign-in and sync already took longer.
        Thread.sleep(Math.max(0, st - 5 * 60_000L - System.currentTimeMillis() + 100));
        // The job is run directly and returns the intent it fires, which then starts the alarm
        // screen.
        Intent fired = AlarmJobs.run(app, job);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, fired).setup().get();
        assertEquals("晨会", ((TextView) alarm.findViewById(R.id.activity_alarm_title_TextView)).getText().toString());
        // Advancing the main looper one second lets work queued after the screen starts run before
        // the sound and vibration checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The player is read from the MediaPlayManager singleton's private field through
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(MediaPlayManager.INSTANCE, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The expected source is built with the same head() over the raw resource, so it matches
        // the key the transform produced.
        assertEquals(DataSource.toDataSource(head(app.getResources().openRawResource(R.raw.ring_3))), shadowOf(player).getDataSource());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration must have been requested for 10 000 ms.
        assertEquals(10000, shadowOf(vibrator).getMilliseconds());
    }
}
