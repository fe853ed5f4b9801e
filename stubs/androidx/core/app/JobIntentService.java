// Stand-in for AndroidX JobIntentService: enqueued work is started as a service command and handled one intent at a time by onHandleWork on a worker thread; the service stops when its queue is empty.
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {
    private ExecutorService mWorker;

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        if (work == null) throw new IllegalArgumentException("work must not be null");
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        mWorker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleWork(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWorker.shutdown();
    }
}
