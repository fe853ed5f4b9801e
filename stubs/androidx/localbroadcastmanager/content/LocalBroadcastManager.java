// Stand-in for AndroidX LocalBroadcastManager: an in-process broadcaster that delivers intents to receivers whose IntentFilter matches, on the main thread.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each receiver's filters in the order receivers were first registered; sendBroadcast
 * collects the matching receivers at once and posts one main-thread task that calls each receiver
 * still registered when the task runs. Unlike AndroidX, which also offers sendBroadcastSync, this
 * stub delivers only through that posted task.
 */
public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    private final Map<BroadcastReceiver, List<IntentFilter>> mReceivers = new LinkedHashMap<>();

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) sInstance = new LocalBroadcastManager(context.getApplicationContext());
            return sInstance;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            List<IntentFilter> filters = mReceivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                mReceivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    private List<BroadcastReceiver> matching(Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        List<BroadcastReceiver> found = new ArrayList<>();
        synchronized (mReceivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e : mReceivers.entrySet()) {
                for (IntentFilter filter : e.getValue()) {
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        found.add(e.getKey());
                        break;
                    }
                }
            }
        }
        return found;
    }

    private boolean stillRegistered(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            return mReceivers.containsKey(receiver);
        }
    }

    /** Queues the intent for every matching receiver; returns whether any matched. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> receivers = matching(intent);
        if (receivers.isEmpty()) return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver r : receivers) {
                    if (stillRegistered(r)) r.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
