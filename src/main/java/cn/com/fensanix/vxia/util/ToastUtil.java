/*
 * Shows text toasts through one shared Toast that is created once and then reused by changing its
 * text. Each public show method checks its context and text, then calls toast, which reposts the
 * work to the main looper through handler1 when called from another thread. toastOnMainThread then
 * sets or creates the toast, shows it and schedules run on handler to cancel it after the mapped
 * time. Because run is removed before each new schedule, a quick second toast restarts the hide
 * timer instead of being cut off by the first toast's timer.
 */
package cn.com.fensanix.vxia.util;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.manager.BuglyManager;

/**
 * 自定义Toast
 */
public abstract class ToastUtil {
    /**
     * Durations below LENGTH_SHORT are raised to it; values other than the two constants are
     * treated as milliseconds.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * 主线程Handler，用于显示和定时隐藏Toast
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Target for posts from threads other than main; its handleMessage adds nothing to the
     * default.
     */
    private static Handler handler1 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    static Handler getMainHandler() {
        return handler;
    }

    static Runnable getHideRunnable() {
        return run;
    }

    static Toast getToast() {
        return toast;
    }

    static void setToast(Toast toast) {
        ToastUtil.toast = toast;
    }

    /**
     * 隐藏的任务，移除了Toast
     */
    private static Runnable run = new Runnable() {
        @Override
        public void run() {
            getToast().cancel();
        }
    };


    static void showToastOnMainThread(Context context, CharSequence text, int duration) {
        toastOnMainThread(context, text, duration);
    }

    /**
     * 用于发送Toast的变量
     */
    private static Toast toast;

    /**
     * Unlike the text overload, a Service context or a blank string is not rejected here.
     */
    public static void show(Context context, int stringResId, int duration) {
        if (context == null) {
            return;
        }
        if (duration < LENGTH_SHORT) {
            duration = LENGTH_SHORT;
        }
        toast(context, context.getResources().getString(stringResId), duration);
    }

    /**
     * Nothing is shown unless openLog is positive.
     */
    public static void show(Context context, CharSequence text, int duration, int openLog) {
        if (context == null) {
            return;
        }
        if (duration < LENGTH_SHORT) {
            duration = LENGTH_SHORT;
        }
        if (openLog > 0) {
            toast(context, text, duration);
        }
    }

    public static void show(Context context, CharSequence text, int duration) throws NullPointerException {
        if (context == null) {
            return;
        }
        // Toasts requested with a Service context are dropped.
        if (context instanceof Service) {
            return;
        }

        if (duration < LENGTH_SHORT) {
            duration = LENGTH_SHORT;
        }
        if (text == null) {
            return;
        }
        if (StringUtil.isNull(text.toString())) {
            return;
        }
        toast(context, text, duration);
    }

    @SuppressWarnings("unused")
    public static void showDebugLengthShort(CharSequence text) {
    }

    @SuppressWarnings("unused")
    public static void showDebugLengthLong(CharSequence text) {
    }

    /**
     * Uses the application context from MyApp, so no Activity is needed.
     */
    public static void showLengthShort(CharSequence text) {
        if (MyApp.getMyApplicationContext() == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (StringUtil.isNull(text.toString())) {
            return;
        }
        toast(MyApp.getMyApplicationContext(), text, LENGTH_SHORT);
    }

    public static void showLengthLong(CharSequence text) {
        if (MyApp.getMyApplicationContext() == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (StringUtil.isNull(text.toString())) {
            return;
        }
        toast(MyApp.getMyApplicationContext(), text, LENGTH_LONG);
    }

    public static void showLengthLong(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (StringUtil.isNull(text.toString())) {
            return;
        }
        toast(context, text, LENGTH_LONG);
    }

    public static void showLengthShort(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (StringUtil.isNull(text.toString())) {
            return;
        }
        toast(context, text, LENGTH_SHORT);
    }

    private static void toast(final Context ctx, final CharSequence msg,
                              final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler1.post(() -> showToastOnMainThread(ctx, msg, duration));
        } else {
            toastOnMainThread(ctx, msg, duration);
        }
    }

    private static void toastOnMainThread(final Context ctx, final CharSequence msg, final int duration) {
        try {
            // 先移除上一个Toast的Runnable，再发送，防止上一个已过期的Toast影响
            handler.removeCallbacks(run);
            // LENGTH_SHORT/LENGTH_LONG换算成毫秒，其他值直接当作毫秒
            final int showTime = LENGTH_SHORT == duration ? 1000 : LENGTH_LONG == duration ? 3000 : duration;
            // Calls from toast always arrive on the main thread; the posting branch covers direct
            // callers of showToastOnMainThread on other threads.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (getToast() != null) {
                    getToast().setText(msg);
                } else {
                    // Made only once, with the first caller's context; later calls reuse it and
                    // just change the text.
                    setToast(Toast.makeText(ctx, msg, showTime));
                }
                // LENGTH_SHORT schedules the cancel after 1000 ms, LENGTH_LONG after 3000 ms, and
                // a value such as 5000 after 5000 ms.
                getMainHandler().postDelayed(getHideRunnable(), showTime);
                getToast().show();
            } else {
                handler.post(() -> {
                    // 当Toast已存在，那么就修改Toast的消息
                    if (getToast() != null) {
                        getToast().setText(msg);
                    } else {
                        setToast(Toast.makeText(ctx, msg, showTime));
                    }
                    // 发送移除Toast
                    getMainHandler().postDelayed(getHideRunnable(), showTime);
                    // 显示Toast
                    getToast().show();
                });
            }
        } catch (Exception e) {
            // On failure the exception is uploaded and the toast is skipped.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
