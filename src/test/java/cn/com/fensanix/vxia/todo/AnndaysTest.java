/*
 * Tests anniversaries through their screens against the stub server. Devices runs the services the
 * app starts while waiting, so background sync reaches the Store. add drives the new-anniversary
 * screen by answering its date picker with a result, then typing a title and saving. The first
 * test derives the expected days left for a solar and a lunar date and compares them with the list
 * beans and the top counter. The second deletes an entry found by search and searches again. The
 * third turns the date dialog's day wheel with synthetic touches and checks the new date.
 */
package cn.com.fensanix.vxia.todo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.icu.util.ChineseCalendar;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AnndayDetailActivity;
import cn.com.fensanix.vxia.activity.AnndaysListActivity;
import cn.com.fensanix.vxia.activity.AnndaysNewActivity;
import cn.com.fensanix.vxia.activity.AnndaysNewListActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.ScheduleSeachActivity;
import cn.com.fensanix.vxia.adapter.ScheduleSearchAdapter;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnndaysTest {

    /** Opens the new-anniversary screen from the list, picks the date as the wheel picker answers, and saves. */
    private static void add(AnndaysListActivity list, String title, String time, String lunartime, int isLunar) {
        list.findViewById(R.id.title_right_textView).performClick();
        AnndaysNewActivity add = (AnndaysNewActivity) Stands.next(list);
        add.findViewById(R.id.annday_new_time_lay).performClick();
        // The test answers the date row's picker directly with result code 1 instead of building
        // the picker. The extras carry the solar date, the lunar date as year-month-day, the lunar
        // flag and a leap month of zero.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, 1, new Intent().putExtra("time", time)
                .putExtra("lunartime", lunartime).putExtra("isLunar", isLunar).putExtra("leap_month", 0));
        ((EditText) add.findViewById(R.id.annday_new_title)).setText(title);
        add.findViewById(R.id.title_right_textView).performClick();
        // Saving with a title and a date finishes the screen at once; the server sync is waited on
        // separately by the callers.
        assertTrue(add.isFinishing());
    }

    /** A solar birthday 10 days ahead and a lunar one 20 days ahead: the list counts 10 and 20 days left, both stored and on the server. */
    @Test
    public void solarAndLunarDaysLeft() throws Exception {
        Stands.account("13810000002", "pw2", "纪念乙");
        Devices.signIn("13810000002", "pw2");
        AnndaysListActivity list = Robolectric.buildActivity(AnndaysListActivity.class).setup().get();

        list.findViewById(R.id.title_right_textView).performClick();
        AnndaysNewActivity empty = (AnndaysNewActivity) Stands.next(list);
        // Saving with no title must not save but show the prompt toast; this screen is left open
        // and not used again.
        empty.findViewById(R.id.title_right_textView).performClick();
        assertEquals("请输入纪念事项", ShadowToast.getTextOfLatestToast());

        LocalDate solar = LocalDate.now().plusDays(10);
        // A target of 29 February moves to 1 March, because the stored birth year 1990 has no leap
        // day.
        if (solar.getMonthValue() == 2 && solar.getDayOfMonth() == 29) solar = solar.plusDays(1);
        // Days left is the plain epoch-day difference, so a target ten days ahead gives 10, or 11
        // after the leap-day shift.
        int solarLeft = (int) (solar.toEpochDay() - LocalDate.now().toEpochDay());
        // A yearly solar anniversary only needs month and day, so the year is set back to 1990;
        // the lunar value sent with flag 0 is not checked.
        add(list, "妈妈生日", solar.withYear(1990).toString(), "1990-1-1", 0);

        LocalDate lunarDay = LocalDate.now().plusDays(20);
        // Converts the target day, taken at local midnight, into the Chinese calendar to read its
        // lunar month and day.
        ChineseCalendar cc = new ChineseCalendar(Date.from(lunarDay.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // A target inside a leap lunar month is moved thirty days on, which always leaves that
        // month because no lunar month is longer than thirty days; the entry is saved with
        // leap_month 0.
        if (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            lunarDay = lunarDay.plusDays(30);
            cc = new ChineseCalendar(Date.from(lunarDay.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        int lunarLeft = (int) (lunarDay.toEpochDay() - LocalDate.now().toEpochDay());
        // ChineseCalendar.MONTH is zero-based, hence the +1. For example, month index 4 and day 12
        // give 1985-5-12.
        String lunartime = "1985-" + (cc.get(ChineseCalendar.MONTH) + 1) + "-" + cc.get(ChineseCalendar.DAY_OF_MONTH);
        // The solar date passed is unrelated to the target; with the flag set to 1 the count must
        // follow the lunar month and day.
        add(list, "爸爸农历生日", "1985-06-01", lunartime, 1);

        // Waits until both entries reach the stub server, running the started services on each
        // poll so the upload can happen.
        Devices.waitFor(() -> {
            synchronized (Stands.api.store) {
                return Stands.api.store.table("anndays").size() == 2;
            }
        });
        Map<String, JSONObject> server = new HashMap<>();
        synchronized (Stands.api.store) {
            // Server rows are keyed by title, so the assertions do not depend on table order.
            for (JSONObject x : Stands.api.store.table("anndays").values()) server.put(x.getString("title"), x);
        }
        // The server keeps the lunar flag as the string "1".
        assertEquals("1", server.get("爸爸农历生日").getString("islunar"));
        assertEquals(2, new AnndaysDao().getAnndaysList().size());

        // A fresh list activity is built so that it loads both saved entries.
        AnndaysListActivity shown = Robolectric.buildActivity(AnndaysListActivity.class).setup().get();
        ListView lv = shown.findViewById(R.id.activity_annydayslist_listview);
        Stands.waitFor(() -> lv.getAdapter().getCount() == 2);
        Map<String, Integer> left = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            AnndayBean b = (AnndayBean) lv.getAdapter().getItem(i);
            left.put(b.getTitle(), b.getOffDays());
        }
        assertEquals(Integer.valueOf(solarLeft), left.get("妈妈生日"));
        assertEquals(Integer.valueOf(lunarLeft), left.get("爸爸农历生日"));
        // The top counter shows the solar entry's count, the nearer of the two at about 10 days
        // against about 20.
        assertEquals(String.valueOf(solarLeft), ((TextView) shown.findViewById(R.id.activity_annydayslist_timeTextView)).getText().toString());
    }

    /** Two synced anniversaries; one is opened from the search results and deleted: searching again lists only the other. */
    @Test
    public void deletedDayLeavesTheSearch() throws Exception {
        Stands.account("13810000004", "pw4", "纪念丁");
        Devices.signIn("13810000004", "pw4");
        AnndaysListActivity list = Robolectric.buildActivity(AnndaysListActivity.class).setup().get();
        add(list, "结婚纪念日", "2015-05-20", "2015-4-3", 0);
        add(list, "结婚周年庆", "2016-06-18", "2016-5-13", 0);
        // Waits until both local rows reach sync flag 1 before searching.
        Devices.waitFor(() -> new AnndaysDao().getAnndaysList().stream().filter(a -> a.getSync_flag() == 1).count() == 2);

        ScheduleSeachActivity search = Robolectric.buildActivity(ScheduleSeachActivity.class).setup().get();
        ListView found = search.findViewById(R.id.schedule_xListView);
        ((EditText) search.findViewById(R.id.schedule_search_etSearch)).setText("结婚");
        search.findViewById(R.id.schedule_search_ivSearch).performClick();
        // Waits for results to fill the list around its header and footer. Two matches make three
        // wrapped rows, and only positions 1 and 2 are treated as entries.
        Stands.waitFor(() -> found.getAdapter().getCount() > 3);
        ScheduleSearchAdapter rows = (ScheduleSearchAdapter) ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        // Result order is not fixed, so the target is whichever of positions 1 and 2 carries its
        // title.
        int pos = "结婚纪念日".equals(rows.getItem(1).getTitle()) ? 1 : 2;
        rows.getView(pos, null, found).findViewById(R.id.listItemView).performClick();
        AnndayDetailActivity detail = (AnndayDetailActivity) Stands.next(search);
        detail.findViewById(R.id.anndaydetail_delete).performClick();
        // Confirms the deletion with the dialog's positive button; idling the main looper runs the
        // posted work that finishes the detail screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());

        // The wrapped adapter taken earlier is read again, so the new results must land in that
        // same adapter instance.
        search.findViewById(R.id.schedule_search_ivSearch).performClick();
        Stands.waitFor(() -> found.getAdapter().getCount() > 2);
        assertEquals(2, rows.getCount());
        assertEquals("结婚周年庆", rows.getItem(1).getTitle());
    }

    /** 我的 → 纪念日 → 新建, the date row: the date dialog's day wheel, dragged up past a row, settles on the next day, which the new-anniversary screen shows. */
    @Test
    public void dateTurnedOnTheWheelFromTheList() throws Exception {
        Stands.account("13810000003", "pw3", "纪念丙");
        Activity login = Stands.signIn("13810000003", "pw3");
        MainActivity main = Stands.main(login);
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.minefragment_jinianriRelativeLayout).performClick();
        AnndaysNewListActivity list = (AnndaysNewListActivity) Stands.next(main);
        list.findViewById(R.id.base_right_textview).performClick();
        NewSchTodoAnndaysActivity add = (NewSchTodoAnndaysActivity) Stands.next(list);
        TextView date = add.findViewById(R.id.annday_new_time_text);
        // The new screen opens with a date in yyyy/MM/dd form, which is parsed to know the day the
        // wheel starts from.
        LocalDate shown = LocalDate.parse(date.getText(), DateTimeFormatter.ofPattern("yyyy/MM/dd"));

        add.findViewById(R.id.annday_new_time_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The third child of the calendar view is taken as the day wheel.
        NumberPicker day = (NumberPicker) ((ViewGroup) dialog.findViewById(R.id.calendar_view)).getChildAt(2);
        // The wheel is treated as showing three rows, so one row is a third of its height; touches
        // start at its vertical centre.
        float y = day.getHeight() / 2f, row = day.getHeight() / 3f;
        touch(day, MotionEvent.ACTION_DOWN, y);
        // Six moves of a quarter row each drag the wheel up one and a half rows. After the
        // release, running the looper for one second lets it settle on the next day.
        for (int i = 1; i <= 6; i++) touch(day, MotionEvent.ACTION_MOVE, y - i * row / 4);
        touch(day, MotionEvent.ACTION_UP, y - 1.5f * row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_save).performClick();

        // The next day wraps to the first of the same month and keeps month and year, matching a
        // wheel that wraps. For example, day 30 of a 30-day month gives 30 % 30 + 1 = 1.
        LocalDate next = shown.withDayOfMonth(shown.getDayOfMonth() % shown.lengthOfMonth() + 1);
        assertEquals(next.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), date.getText().toString());
        // Saving also fills the lunar date line, which must start with the lunar prefix.
        assertTrue(((TextView) add.findViewById(R.id.annday_new_lunar_time_text)).getText().toString().startsWith("农历 "));
    }

    /**
     * Builds one event with equal down and event times, at the view's horizontal centre and the
     * given y; it dispatches the event and then recycles it.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
