package cn.com.fensanix.vxia.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

@RunWith(RobolectricTestRunner.class)
public class ZzExploreJ9bTest {
    @Test
    public void explore() throws Exception {
        Stands.account("13800030092", "pw3092", "郑二");
        Stands.signIn("13800030092", "pw3092");
        NewSchTodoAnndaysActivity a = Robolectric.buildActivity(NewSchTodoAnndaysActivity.class,
                new Intent().putExtra("onlyIndex", 3)).setup().get();
        System.out.println("J9B text=" + ((TextView) a.findViewById(R.id.annday_new_time_text)).getText());
        a.findViewById(R.id.annday_new_time_lay).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup cv = d.findViewById(R.id.calendar_view);
        NumberPicker day = (NumberPicker) cv.getChildAt(2);
        System.out.println("J9B day=" + day.getValue() + " h=" + day.getHeight() + " w=" + day.getWidth());
        long t = SystemClock.uptimeMillis();
        day.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0));
        day.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("J9B after key day=" + day.getValue());
        float y = day.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            day.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y - i * day.getHeight() / 30f, 0));
        }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        day.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y - day.getHeight() / 3f, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("J9B after drag day=" + day.getValue());
        d.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_save).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("J9B text=" + ((TextView) a.findViewById(R.id.annday_new_time_text)).getText()
          + " / " + ((TextView) a.findViewById(R.id.annday_new_lunar_time_text)).getText());
    }
}
