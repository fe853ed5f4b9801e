/*
 * Checks the lunar path of the wheel date picker behind the new-anniversary screen. Tapping the
 * date row starts WheelMainActivity for a result; the wheels are switched to lunar, set to the
 * first day of the first month of 2024, and the result is handed back by hand. The anniversary
 * screen must then show the lunar day with its solar date. A second picker opened from that screen
 * must return the same values when only confirmed.
 */
package cn.com.fensanix.vxia.schedule;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AnndaysNewActivity;
import cn.com.fensanix.vxia.activity.WheelMainActivity;
import cn.com.fensanix.vxia.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** A lunar date picked on the wheels goes back to the asking screen with its solar day; opening the picker again on
     *  that date shows the same lunar day, and confirming keeps it. */
    @Test
    public void lunarPickHandsBackSolarAndLunar() throws Exception {
        Stands.account("13800030021", "pw3021", "周八");
        Stands.signIn("13800030021", "pw3021");
        AnndaysNewActivity annday = Robolectric.buildActivity(AnndaysNewActivity.class).setup().get();
        annday.findViewById(R.id.annday_new_time_lay).performClick();
        // Robolectric only records the for-result start, so the picker is built from the recorded
        // intent.
        ShadowActivity.IntentForResult ask = shadowOf(annday).getNextStartedActivityForResult();
        WheelMainActivity wheel = Robolectric.buildActivity(WheelMainActivity.class, ask.intent).setup().get();

        // After the lunar switch the year wheel counts from 1901, so index 2024 - 1901 = 123 picks
        // 2024; month and day index 0 pick the first month and the first day.
        wheel.findViewById(R.id.wheelmain_islunar_imageview).performClick();
        ((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(2024 - 1901);
        ((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(0);
        ((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(0);
        wheel.findViewById(R.id.wheelmian_sure).performClick();

        Intent result = shadowOf(wheel).getResultIntent();
        // The picker finishes with result code 1, not RESULT_OK, and lunar 2024-01-01 comes back
        // with solar day 2024-02-10.
        assertEquals(1, shadowOf(wheel).getResultCode());
        assertEquals("2024-02-10", result.getStringExtra("time"));
        assertEquals("2024-01-01", result.getStringExtra("lunartime"));
        assertEquals(1, result.getIntExtra("isLunar", 0));
        // The result is delivered by hand with the recorded request intent and code 1.
        shadowOf(annday).receiveResult(ask.intent, 1, result);
        assertEquals("公历(2024年02月10日)", ((TextView) annday.findViewById(R.id.annday_new_lunar_time_text)).getText().toString());
        assertEquals("甲辰年正月初一", ((TextView) annday.findViewById(R.id.annday_new_time_text)).getText().toString());

        annday.findViewById(R.id.annday_new_time_lay).performClick();
        ask = shadowOf(annday).getNextStartedActivityForResult();
        WheelMainActivity again = Robolectric.buildActivity(WheelMainActivity.class, ask.intent).setup().get();
        // Only confirm is pressed, so the result can only come from the date the screen passes in.
        again.findViewById(R.id.wheelmian_sure).performClick();
        Intent kept = shadowOf(again).getResultIntent();
        assertEquals("2024-02-10", kept.getStringExtra("time"));
        assertEquals("2024-01-01", kept.getStringExtra("lunartime"));
        assertEquals(1, kept.getIntExtra("isLunar", 0));
    }
}
