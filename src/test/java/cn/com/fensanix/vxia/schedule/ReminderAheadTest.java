package cn.com.fensanix.vxia.schedule;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.ScheduleAlarmActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reminders of schedules made on the new-schedule screen; a class of its own, since the app's singletons keep a sign-in's sync for the JVM. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAheadTest {

    /** + → 日程 twice, one 准点提醒 and one 提前10分钟, both reminding at the same minute: the jobs, run as they come due, show each title. */
    @Test
    public void onTimeAndTenMinutesAheadBothShow() throws Exception {
        Stands.account("13800030012", "pw3012", "周八");
        LoginActivity login = Stands.signIn("13800030012", "pw3012");
        MainActivity main = Stands.main(login);
        Application app = RuntimeEnvironment.getApplication();
        // the first whole minute at least 30 s out: the jobs are set more than their 10 s of latency ahead
        long due = (System.currentTimeMillis() + 30_000L) / 60_000L * 60_000L + 60_000L;
        String onTime = schedule(main, "准点会", due);
        String ahead = schedule(main, "提前会", due + 10 * 60_000L, 1, 2); // 准点提醒 off, 提前10分钟 on

        // the phone is locked when both jobs come due; the scheduler runs both
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Stands.waitFor(() -> jobs.getAllPendingJobs().stream().filter(j -> onTime.equals(j.getExtras().getString("id"))
                || ahead.equals(j.getExtras().getString("id"))).count() == 2);
        while (System.currentTimeMillis() < due + 100) { // the app runs on until the reminder minute
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Intent first = fire(app, onTime), second = fire(app, ahead);
        assertEquals("准点会", title(first));
        assertEquals("提前会", title(second));
    }

    /** A schedule made on the new-schedule screen: title, start (turned on the time wheels) and the reminder list's rows tapped; its local id. */
    private static String schedule(MainActivity main, String title, long st, int... alarmRows) throws Exception {
        main.onMiddleClick();
        main.findViewById(R.id.showmaincreatedialog_include_sch).performClick();
        NewSchTodoAnndaysActivity edit = (NewSchTodoAnndaysActivity) Stands.next(main);
        ((EditText) edit.findViewById(R.id.new_edit_input)).setText(title);
        edit.findViewById(R.id.new_sch_stime_layout).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(st);
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 1901);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        ((WheelView) wheels.findViewById(R.id.min)).setCurrentItem(c.get(Calendar.MINUTE));
        wheels.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_save).performClick();
        if (alarmRows.length > 0) {
            edit.findViewById(R.id.melvalor_new_alarm_layout).performClick();
            ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
            Activity alarm = Robolectric.buildActivity(ScheduleAlarmActivity.class, ask.intent).setup().get();
            ListView rows = alarm.findViewById(R.id.alarm_listview);
            for (int row : alarmRows) rows.performItemClick(null, row, row);
            alarm.findViewById(R.id.base_right_imageview).performClick();
            shadowOf(edit).receiveResult(ask.intent, shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
        }
        edit.findViewById(R.id.melvalor_new_bottom_save).performClick();
        CalendarDao dao = new CalendarDao();
        String uid = MyPreference.getInstance().getLoginUserId();
        Stands.waitFor(() -> dao.getScheduleByFilterName(uid, title, 1, 10).getTotalCount() == 1);
        return dao.getScheduleByFilterName(uid, title, 1, 10).getList().get(0).getId();
    }

    /** Runs the pending job of this schedule as the job scheduler does when it comes due; the alarm screen it opens. */
    private static Intent fire(Application app, String localId) {
        JobInfo job = AlarmJobs.pending(app, localId);
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(job.getId()); // a job that has run leaves the scheduler's queue
        return AlarmJobs.run(app, job);
    }

    private static String title(Intent fired) {
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, fired).setup().get();
        return ((TextView) alarm.findViewById(R.id.activity_alarm_title_TextView)).getText().toString();
    }
}
