/*
 * Exercises the pickers behind three screens: the pact settings opened through
 * UsableTimeTest.pact, TimePartActivity and CalendarPartActivity on their own, and the
 * new-anniversary date dialog. Each pick opens a screen or dialog from a row, sets it by a touch
 * drag on PickerView or WheelView items in an AlertDialog, and confirms. Results of for-result
 * screens are routed back by answer, since Robolectric only records the start. The pact labels and
 * the CalcDateBean from its set button must carry the picks, while backward time and date picks
 * must toast and leave the screen open or the label unchanged.
 */
package cn.com.fensanix.vxia.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.CalendarPartActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.PactSetActivity;
import cn.com.fensanix.vxia.activity.PickerViewActivity;
import cn.com.fensanix.vxia.activity.TimePartActivity;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.social.People;
import cn.com.fensanix.vxia.view.PickerView;
import cn.com.fensanix.vxia.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** Duration, daily hours and date range picked for "约个共同时间", reached from a friend's card, reach its labels and the free-time request. */
    @Test
    public void pactPickersHandBackDurationHoursAndDates() throws Exception {
        // Signs in with friends so UsableTimeTest.pact can open the pact screen from 郑三's card.
        People.signedInWithFriends("1380003008", "郑一", "郑三", "郑四", "郑五");
        PactSetActivity pact = UsableTimeTest.pact("郑三");

        // duration: drag the list up two rows, from 2 to 3 hours
        ShadowActivity.IntentForResult ask = ask(pact, R.id.pact_set_time_size_textview);
        PickerViewActivity hours = Robolectric.buildActivity(PickerViewActivity.class, ask.intent).setup().get();
        PickerView pv = hours.findViewById(R.id.minute_pv);
        // The drag starts at the vertical middle and treats a row as a fifth of the height. On a
        // 500 px view, y = 250 and row = 100, so moves go to 200, 150, 100 and 50, and the release
        // at 50 is two rows up.
        float y = pv.getHeight() / 2f, row = pv.getHeight() / 5f;
        touch(pv, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 4; i++) touch(pv, MotionEvent.ACTION_MOVE, y - i * row / 2);
        touch(pv, MotionEvent.ACTION_UP, y - 2 * row);
        hours.findViewById(R.id.picker_text_sure).performClick();
        answer(pact, ask, hours);
        assertEquals("3小时", text(pact, R.id.pact_set_time_size_textview));

        // daily hours: custom 08:30 to 17:45 on the hour and minute wheels
        ask = ask(pact, R.id.pact_set_time_part_textview);
        TimePartActivity part = Robolectric.buildActivity(TimePartActivity.class, ask.intent).setup().get();
        part.findViewById(R.id.time_part_custom).performClick();
        // Wheel indexes equal the values here: hour index 8 and minute index 30 give 08:30, as the
        // label check shows.
        wheels(part, R.id.time_part_stime_lay, R.id.hour, 8, R.id.min, 30);
        wheels(part, R.id.time_part_etime_lay, R.id.hour, 17, R.id.min, 45);
        part.findViewById(R.id.time_part_save).performClick();
        answer(pact, ask, part);
        assertEquals("08:30至17:45", text(pact, R.id.pact_set_time_part_textview));

        // date range: custom, 10 to 20 March of next year on the year, month and day wheels
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ask = ask(pact, R.id.pact_set_calendar_part_textview);
        CalendarPartActivity range = Robolectric.buildActivity(CalendarPartActivity.class, ask.intent).setup().get();
        range.findViewById(R.id.calendar_part_custom).performClick();
        // The year wheel counts from 1901, month index 2 is March and day index 9 is the 10th, so
        // the start is 10 March of next year. The end uses day index 19, the 20th.
        wheels(range, R.id.calendar_part_stime_lay, R.id.year, year - 1901, R.id.month, 2, R.id.day, 9);
        wheels(range, R.id.calendar_part_etime_lay, R.id.year, year - 1901, R.id.month, 2, R.id.day, 19);
        range.findViewById(R.id.calendar_part_save).performClick();
        answer(pact, ask, range);
        String sd = year + "-03-10", ed = year + "-03-20";
        // MM-dd(E) prints the default locale's weekday name, so the expected label is built with
        // the same formats rather than written out.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd"), shown = new SimpleDateFormat("MM-dd(E)");
        assertEquals(shown.format(in.parse(sd)) + "至" + shown.format(in.parse(ed)),
                text(pact, R.id.pact_set_calendar_part_textview));

        pact.findViewById(R.id.pact_set_set_btn).performClick();
        // The set button starts the next screen with the picks in a CalcDateBean.
        CalcDateBean bean = (CalcDateBean) shadowOf(pact).getNextStartedActivity().getSerializableExtra("calcDateBean");
        // The span is in minutes: 3 hours × 60 = 180.
        assertEquals("180", bean.getSpan());
        assertEquals("08:30", bean.getStime());
        assertEquals("17:45", bean.getEtime());
        assertEquals(sd, bean.getSd());
        assertEquals(ed, bean.getEd());
    }

    /** Backward picks are refused with the screens' messages and nothing is handed back. */
    @Test
    public void backwardPicksAreRefused() {
        // Built with no intent, since only the refusal is checked.
        TimePartActivity part = Robolectric.buildActivity(TimePartActivity.class).setup().get();
        part.findViewById(R.id.time_part_custom).performClick();
        // Only the end is turned, to 08:00, which the screen refuses as earlier than its start.
        wheels(part, R.id.time_part_etime_lay, R.id.hour, 8, R.id.min, 0);
        part.findViewById(R.id.time_part_save).performClick();
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so nothing is handed back.
        assertEquals(false, part.isFinishing());

        CalendarPartActivity range = Robolectric.buildActivity(CalendarPartActivity.class).setup().get();
        range.findViewById(R.id.calendar_part_custom).performClick();
        // The end label before any pick; it must be unchanged after the refused end pick.
        String tomorrow = text(range, R.id.calendar_part_etime_text);
        // 2000-01-01 is before today, so the start pick is refused.
        wheels(range, R.id.calendar_part_stime_lay, R.id.year, 2000 - 1901, R.id.month, 0, R.id.day, 0);
        assertEquals("起始日期不能小于今天", ShadowToast.getTextOfLatestToast());
        // The same date as the end is refused against the start, which the earlier refusal left in
        // place.
        wheels(range, R.id.calendar_part_etime_lay, R.id.year, 2000 - 1901, R.id.month, 0, R.id.day, 0);
        assertEquals("截止日期不能小于起始日期", ShadowToast.getTextOfLatestToast());
        assertEquals(tomorrow, text(range, R.id.calendar_part_etime_text));
    }

    /** The new-anniversary date dialog switched to lunar and saved: the screen shows the lunar day over its solar date. */
    @Test
    public void anndayDateDialogHandsBackLunar() throws Exception {
        Stands.account("13800030092", "pw3092", "郑二");
        Stands.signIn("13800030092", "pw3092");
        // The dialog starts from this stored date, so saving after the lunar switch gives solar
        // 2024-02-10 as 甲辰年正月初一.
        MyPreference.getInstance().setStringValue("SELECT_TIME", "2024-02-10"); // the day tapped on the calendar
        NewSchTodoAnndaysActivity annday = Robolectric.buildActivity(NewSchTodoAnndaysActivity.class,
                new Intent().putExtra("onlyIndex", 3)).setup().get(); // the anniversary list's "新建"
        annday.findViewById(R.id.annday_new_time_lay).performClick();
        // Idling the main looper lets the dialog show before it is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.melvalor_sch_time_timper_layout_lunar_ImageView).performClick();
        dialog.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_save).performClick();
        // Idling again runs the screen's label update after save.
        ShadowLooper.idleMainLooper();
        assertEquals("甲辰年正月初一", text(annday, R.id.annday_new_time_text));
        // This screen writes the solar date as 公历 yyyy/MM/dd, unlike the AnndaysNewActivity label.
        assertEquals("公历 2024/02/10", text(annday, R.id.annday_new_lunar_time_text));
    }

    /**
     * Clicks the row and returns the recorded start-for-result, whose intent the picker is built
     * from.
     */
    static ShadowActivity.IntentForResult ask(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static void answer(Activity asker, ShadowActivity.IntentForResult ask, Activity picker) {
        // Delivers the picker's result code and intent to the asker with the recorded request
        // intent, as the platform would once the picker finishes.
        shadowOf(asker).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the wheel dialog from the row, turns the given wheels (id, item pairs) and confirms. */
    private static void wheels(Activity screen, int row, int... turns) {
        // turns holds id and item pairs, so its length must be even.
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < turns.length; i += 2) {
            ((WheelView) dialog.findViewById(turns[i])).setCurrentItem(turns[i + 1]);
        }
        // The positive button applies the wheels; idling then runs the label update and any toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(PickerView pv, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, x is the view's middle and meta state is
        // 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, pv.getWidth() / 2f, y, 0);
        pv.dispatchTouchEvent(e);
        // The event is recycled once dispatched.
        e.recycle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
