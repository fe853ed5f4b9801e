/*
 * Tracks the live activities in one process-wide list behind a single eagerly created instance, so
 * they can all be closed at once. Every change to the list happens under the instance's lock, and
 * finish() is always called outside it.
 */
package cn.com.fensanix.vxia.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：界面创建时加入，销毁时移出；退出登录等时可一次关闭全部界面
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and duplicate registrations are ignored, so each activity appears in the list at
        // most once.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /** 把界面移出栈，尚未结束的就结束它 */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            activityStack.remove(activity);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 结束栈中全部界面并清空栈 */
    public void finishAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            // Copying and clearing under the lock gives the loop below a private list that
            // concurrent add or remove calls cannot change.
            activities = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
