package cn.com.fensanix.vxia.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.AlarmUtils;

/**
 * Only Android 5.0 minimum can use Jobs
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AlarmJobService extends JobService {

    /**
     * onStartJob runs on the main looper, so the work is moved to a thread. Only the listed alarm
     * keys are copied from the job extras into a plain Bundle for AlarmUtils.
     */
    private void startJobThread(final JobParameters params) {

        ThreadManager.MyCommonThread mThread = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                BaseBundle pb = params.getExtras();
                if (null != pb) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("mJobId", pb.getInt("mJobId"));
                    bundle.putString("id", pb.getString("id"));
                    bundle.putString("userid", pb.getString("userid"));
                    bundle.putInt("type", pb.getInt("type"));
                    bundle.putString("alarm", pb.getString("alarm"));
                    bundle.putLong("time", pb.getLong("time"));
                    AlarmUtils.receiveAlarmReminder(AlarmJobService.this, bundle);
                }
                // Called whether or not extras exist, so the job is always released. false asks
                // the scheduler not to reschedule it.
                jobFinished(params, false);
            }
        };
        mThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only applies when the service is started with startService. It asks the system to
        // redeliver the last intent if the process is killed.
        return START_REDELIVER_INTENT;
    }

    /**
     * Called when the system has initiated the specified job.
     * <p>
     * <em>Note:</em> onStartJob runs on the main looper and executing long running tasks
     * could result in stalling the app's process or recycling it. Therefore you may want to
     * offload any long-running tasks to asynchronous processing or another thread.
     *
     * @param params
     * @return True if your service needs to process the work (on a separate thread). False if
     * there's no more work to be done for this job.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {

        startJobThread(params);
        // true keeps the job active until jobFinished is called from the worker thread.
        return true;
    }

    /**
     * This method is called if the system has determined that you must stop execution of your job
     * even before you've had a chance to call {@link #jobFinished(JobParameters, boolean)}.
     *
     * @param params
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a job stopped by the system is dropped, not rescheduled.
        return false;
    }
}
