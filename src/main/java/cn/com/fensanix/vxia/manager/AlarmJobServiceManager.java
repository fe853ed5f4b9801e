/*
 * Schedules and cancels one-shot JobScheduler jobs that run AlarmJobService around an alarm time.
 * addAlarmJob turns the absolute alarm time into a delay window, copies the alarm fields from a
 * Bundle into persistable extras, and schedules the job under the caller's id. cancelAlarmJob
 * removes the job with that same id. Both methods report failures through BuglyManager instead of
 * throwing them.
 */
package cn.com.fensanix.vxia.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.service.AlarmJobService;

import java.util.Calendar;

/**
 * 闹钟job管理类
 *
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public enum AlarmJobServiceManager {
    INSTANCE;

    /**
     * 添加闹钟job
     *
     * @param jobId    job id
     * @param bundle   参数
     * @param AlarmTime 闹钟时间
     */
    public void addAlarmJob(int jobId, Bundle bundle, long AlarmTime) {
        if (bundle == null) {
            return;
        }
        try {
            // Delay from now in milliseconds; an alarm time already in the past is dropped without
            // scheduling anything.
            long time = AlarmTime - Calendar.getInstance().getTimeInMillis();
            if (time < 0) {
                return;
            }
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MyApp.getMyApplicationContext().getPackageName(), AlarmJobService.class.getName()));
            //延迟时间 millis
            builder.setMinimumLatency(time - 10000);
            //设置最晚
            builder.setOverrideDeadline(time);
            // The system keeps persisted jobs across device reboots.
            builder.setPersisted(true);
            //设置联网条件
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            PersistableBundle persistableBundle = new PersistableBundle();
            // Job extras must be a PersistableBundle, so each known key is copied across one by
            // one; a key missing from the input Bundle comes through as 0 or null.
            persistableBundle.putInt("mJobId", bundle.getInt("mJobId"));
            persistableBundle.putString("id", bundle.getString("id"));
            persistableBundle.putString("userid", bundle.getString("userid"));
            persistableBundle.putInt("type", bundle.getInt("type"));
            persistableBundle.putString("alarm", bundle.getString("alarm"));
            persistableBundle.putLong("time", bundle.getLong("time"));
            builder.setExtras(persistableBundle);
            JobScheduler jobScheduler = (JobScheduler) MyApp.getMyApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with an id that is already scheduled replaces the earlier job.
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 取消闹钟job
     *
     * @param jobId job id
     */
    public void cancelAlarmJob(int jobId) {
        try {
            JobScheduler jobScheduler = (JobScheduler) MyApp.getMyApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
