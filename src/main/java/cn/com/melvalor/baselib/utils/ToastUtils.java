/*
 * Shows text in one shared Toast from any thread. Calls made off the main thread are posted to it,
 * and the existing Toast is reused with the new text. A timed dismissRunnable cancels it after
 * 1000 ms for short or 3000 ms for long. The pending dismiss is removed before each show, so a new
 * message restarts the timer instead of being cut short by the previous one.
 */
package cn.com.melvalor.baselib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.AppContext;

public abstract class ToastUtils {
    /**
     * Created on the first show and reused afterwards; the shown paths touch it only on the main
     * thread.
     */
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    ;
    private static Handler postHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    /**
     * Does nothing when no application exists yet or the text is null or blank.
     */
    public static void showLongToast(CharSequence text) {
        if (AppContext.Companion.getApplication() == null) {
            return;
        }

        if (text == null) {
            return;
        }

        if (StringUtils.isBlank(text.toString())) {
            return;
        }
        postToast(AppContext.Companion.getApplication(), text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(CharSequence text) {
        if (AppContext.Companion.getApplication() == null) {
            return;
        }

        if (text == null) {
            return;
        }

        if (StringUtils.isBlank(text.toString())) {
            return;
        }
        postToast(AppContext.Companion.getApplication(), text, Toast.LENGTH_SHORT);
    }

    private static void postToast(final Context ctx, final CharSequence text, final int duration) {
        // postHandler is bound to the main looper, so the posted runnable calls showToastInternal
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(ctx, text, duration);
                }
            });
        } else {
            showToastInternal(ctx, text, duration);
        }
    }

    private static void showToastInternal(final Context ctx, final CharSequence text, int duration) {
        try {
            mainHandler.removeCallbacks(dismissRunnable);
            // The Toast constants are mapped to millisecond delays for dismissRunnable, and
            // makeText also receives the mapped value.
            if (duration == Toast.LENGTH_SHORT) {
                duration = 1000;
            } else if (duration == Toast.LENGTH_LONG) {
                duration = 3000;
            }
            // The else branch repeats the main-thread steps through mainHandler for a caller that
            // runs directly on another thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (null != toast) {
                    toast.setText(text);
                } else {
                    toast = Toast.makeText(ctx, text, duration);
                }

                mainHandler.postDelayed(dismissRunnable, duration);
                toast.show();
            } else {
                final int delay = duration;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.setText(text);
                        } else {
                            toast = Toast.makeText(ctx, text, delay);
                        }

                        mainHandler.postDelayed(dismissRunnable, delay);
                        toast.show();
                    }

                });
            }
        } catch (Exception e) {
        }
    }
}
