package cn.com.fensanix.vxia.schedule;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.service.AlarmJobService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reminder jobs the app leaves with the job scheduler, run as the scheduler runs them when they come due. */
final class AlarmJobs {
    private AlarmJobs() {
    }

    /** The pending job of the schedule with this local id, once the app has set it. */
    static JobInfo pending(Application app, String localId) {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Stands.waitFor(() -> jobs.getAllPendingJobs().stream().anyMatch(j -> localId.equals(j.getExtras().getString("id"))));
        return jobs.getAllPendingJobs().stream().filter(j -> localId.equals(j.getExtras().getString("id"))).findFirst().get();
    }

    /** Runs the job in AlarmJobService; the AlarmActivity start it leads to. */
    static Intent run(Application app, JobInfo job) {
        AlarmJobService service = Robolectric.buildService(AlarmJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        Intent fired = null;
        long end = System.currentTimeMillis() + 15000;
        while ((fired == null || !AlarmActivity.class.getName().equals(fired.getComponent().getClassName()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fired = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(AlarmActivity.class.getName(), fired == null ? null : fired.getComponent().getClassName());
        return fired;
    }
}
