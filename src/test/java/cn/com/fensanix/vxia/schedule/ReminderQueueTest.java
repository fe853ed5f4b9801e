package cn.com.fensanix.vxia.schedule;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reminders that come due together on one alarm screen; a class of its own, since the app's singletons keep a sign-in's sync for the JVM. */
@RunWith(RobolectricTestRunner.class)
public class ReminderQueueTest {

    /** A schedule reminded a day ahead and an anniversary reminded on its day come due at the same minute: the alarm screen keeps the schedule's own "1天后开始！" once the anniversary joins it. */
    @Test
    public void headKeepsItsLeadWhenAnAnniversaryJoins() throws Exception {
        long me = Stands.account("13800030014", "pw3014", "吴九").getLongValue("id");
        long due = (System.currentTimeMillis() + 30_000L) / 60_000L * 60_000L + 60_000L;
        Stands.api.store.users.get(me).getJSONObject("setting").put("ps_todo2_alarm", new SimpleDateFormat("HH:mm").format(new Date(due)));
        JSONObject sch = Stands.schedule(me, "出差", due + 24 * 3600_000L, due + 25 * 3600_000L);
        sch.put("alarm", "1440");
        sch.put("alm_lst", "1440");
        Calendar day = Calendar.getInstance();
        synchronized (Stands.api.store) {
            String id = Stands.api.store.newId();
            Stands.api.store.table("anndays").put(id, new JSONObject().fluentPut("id", id).fluentPut("_owner", me)
                    .fluentPut("title", "结婚纪念日").fluentPut("alarm", "0").fluentPut("year", 2015).fluentPut("month", day.get(Calendar.MONTH) + 1)
                    .fluentPut("day", day.get(Calendar.DAY_OF_MONTH)).fluentPut("islunar", 0).fluentPut("last_ms", Stands.api.store.stamp()));
        }
        Stands.main(Stands.signIn("13800030014", "pw3014"));
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false)
                && job(jobs, 0) != null && job(jobs, 2) != null);

        // the phone is locked when both jobs come due
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        while (System.currentTimeMillis() < due + 100) { // the app runs on until the reminder minute
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        JobInfo schJob = job(jobs, 0), dayJob = job(jobs, 2);
        Intent first = AlarmJobs.run(app, schJob), second = AlarmJobs.run(app, dayJob);
        ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class, first).setup();
        TextView tip = alarm.get().findViewById(R.id.activity_alarm_tip_TextView);
        assertEquals("1天后开始！", tip.getText().toString());
        alarm.newIntent(second);
        assertEquals("你还有1个纪念日提醒", ((TextView) alarm.get().findViewById(R.id.alarm_another_textview)).getText().toString());
        assertEquals("1天后开始！", tip.getText().toString());
    }

    /** The pending reminder job of this type (0 schedule, 2 anniversary). */
    private static JobInfo job(JobScheduler jobs, int type) {
        return jobs.getAllPendingJobs().stream().filter(j -> j.getExtras().getInt("type") == type).findFirst().orElse(null);
    }
}
