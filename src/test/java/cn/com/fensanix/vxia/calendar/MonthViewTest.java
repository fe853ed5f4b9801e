/*
 * Robolectric tests of the month view: the signed-in user's month with lunar dates, a holiday, and
 * one-off and weekly schedules, and a friend's month with a schedule that spans several days. The
 * helpers at, schedule and cells build local times, write schedule records straight into the
 * server store, and read each in-month cell's texts into a map from day to text. Tests seed the
 * store before signing in, set a view-type preference to 5, wait for loading, and read the pager's
 * pages through CalendarAdapter.
 */
package cn.com.fensanix.vxia.calendar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.FriCalenderActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.CalendarAdapter;
import cn.com.fensanix.vxia.fragment.DetailCalenderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    /**
     * Returns local-time milliseconds for year y, month m (1-based, hence m - 1), day d and hour h
     * at minute 0; clear() first zeroes the seconds and milliseconds.
     */
    static long at(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writes a schedule record into the store's schedule table under a new id: one hour long from
     * st, owned and created by owner, with no members, in the default time zone, with times stored
     * as strings. refun "0" gives isre "0" and any other refun gives "1"; below, "0" is used for a
     * one-off schedule and "2" with an rrule for the weekly one.
     */
    static void schedule(Store store, long owner, String title, long st, String refun, String rrule) {
        JSONObject x = new JSONObject();
        x.put("id", store.newId());
        x.put("_owner", owner);
        x.put("_creator", owner);
        x.put("_members", new JSONArray());
        x.put("title", title);
        x.put("st", String.valueOf(st));
        x.put("et", String.valueOf(st + 3600000L));
        x.put("tzid", java.util.TimeZone.getDefault().getID());
        x.put("star", "b");
        x.put("refun", refun);
        x.put("isre", "0".equals(refun) ? "0" : "1");
        x.put("rrule", rrule);
        x.put("alm_lst", "-1");
        // last_ms takes store.stamp(), as the holiday record below does.
        x.put("last_ms", store.stamp());
        store.table("schedule").put(x.getString("id"), x);
    }

    /** Texts of each in-month cell of a page: day -> [lunar or holiday, schedule titles...]. */
    static Map<Integer, String> cells(DetailCalenderFragment page) {
        GridView grid = page.getGridView();
        Map<Integer, String> out = new HashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            String day = ((TextView) cell.findViewById(R.id.melvalor_calendaritemadapter_hao_TextView)).getText().toString();
            // Skips days of the neighbouring months: within the first ten cells, a number above 20
            // belongs to the month before, and after cell 20 a number below 10 belongs to the
            // month after; a cell 2 showing 30, or a cell 33 showing 3, is dropped.
            if ((i < 10 && Integer.parseInt(day) > 20) || (i > 20 && Integer.parseInt(day) < 10)) continue;
            // Each value starts with the cell's lunar or holiday text.
            StringBuilder b = new StringBuilder(((TextView) cell.findViewById(R.id.melvalor_calendaritemadapter_nongliTextView)).getText());
            ViewGroup schs = cell.findViewById(R.id.melvalor_calendaritemadapter_schsLinearLayout);
            // Appends '|' and the first child's text of each schedule row, so a value with no '|'
            // means a day with no schedules.
            for (int j = 0; j < schs.getChildCount(); j++)
                b.append('|').append(((TextView) ((ViewGroup) schs.getChildAt(j)).getChildAt(0)).getText());
            out.put(Integer.parseInt(day), b.toString());
        }
        return out;
    }

    /** Lunar dates, a synced holiday, a schedule and a weekly repeat in the month view; swiping changes month. */
    @Test
    public void monthShowsLunarHolidayAndSchedules() throws Exception {
        long uid = Stands.account("13900000101", "pw101", "月历").getLongValue("id");
        Store store = Stands.start().store;
        // Seeds the holiday and both schedules under the store's lock before the app signs in and
        // syncs them.
        synchronized (store) {
            JSONObject h = new JSONObject();
            h.put("id", "2024-02-10");
            h.put("type", 1);
            h.put("desc", "春节");
            h.put("last_ms", store.stamp());
            // Holiday record keyed by its date, with type 1 and the text to show on that day.
            store.table("zh_holiday").put("2024-02-10", h);
            schedule(store, uid, "看电影", at(2024, 2, 14, 19), "0", "");
            // Weekly on Mondays, starting Monday 5 February 2024.
            schedule(store, uid, "周例会", at(2024, 2, 5, 10), "2", "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO");
        }
        Stands.signIn("13900000101", "pw101");
        // View type 5, the same value the friend test sets under setViewType_Fri.
        MyPreference.getInstance().setIntValue("setViewType", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        ViewPager pager = main.findViewById(R.id.calenderfragment_pager);
        Stands.waitFor(() -> pager.getAdapter() != null);

        Calendar now = Calendar.getInstance();
        // Pages count months from 2000, the present month, with 0-based Calendar months: February
        // 2024 is 2024 * 12 + 1 = 24289; in May 2025 that gives 24289 - 24304 = -15, so position
        // 1985.
        int position = 2000 + (2024 * 12 + 1) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        // Jumps without smooth scrolling, so the page exists at once.
        pager.setCurrentItem(position, false);
        assertEquals("2024年2月", ((TextView) main.findViewById(R.id.calenderfragment_month)).getText().toString());
        CalendarAdapter adapter = (CalendarAdapter) pager.getAdapter();
        // Waits until the February page's grid has cells to read.
        Stands.waitFor(() -> adapter.getFragment(position) != null && adapter.getFragment(position).getGridView() != null
                && adapter.getFragment(position).getGridView().getAdapter() != null && adapter.getFragment(position).getGridView().getAdapter().getCount() > 0);
        Map<Integer, String> feb = cells(adapter.getFragment(position));
        // On the holiday its text replaces the lunar date, and with no schedule the value is
        // exactly 春节.
        assertEquals("春节", feb.get(10));
        // The day after the Spring Festival reads 初二, with no schedule.
        assertEquals("初二", feb.get(11));
        assertTrue(feb.get(14).contains("|看电影"));
        // The weekly schedule shows on the Mondays checked, 5, 12 and 26 February, and not on
        // Tuesday the 13th.
        assertTrue(feb.get(5).contains("|周例会") && feb.get(12).contains("|周例会") && feb.get(26).contains("|周例会"));
        assertTrue(!feb.get(13).contains("周例会"));
    }

    /** A friend's schedule from the 10th at 10:00 to the 12th at 9:00 shows on each of its days in the friend's month view. */
    @Test
    public void friendMonthShowsEveryDayOfASchedule() throws Exception {
        Stands.account("13900000102", "pw102", "看友");
        long friend = Stands.account("13900000103", "pw103", "出差人").getLongValue("id");
        Calendar now = Calendar.getInstance();
        // m is 1-based here, as at() expects.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
        Stands.schedule(friend, "出差", at(y, m, 10, 10), at(y, m, 12, 9));
        Stands.main(Stands.signIn("13900000102", "pw102"));
        // The friend's calendar reads its own view-type key, separate from setViewType.
        MyPreference.getInstance().setIntValue("setViewType_Fri", 5);
        // The friend's id goes in as a string extra, with the nick beside it.
        FriCalenderActivity fri = Robolectric.buildActivity(FriCalenderActivity.class,
                new Intent().putExtra("userid", String.valueOf(friend)).putExtra("nick", "出差人")).setup().get();
        ViewPager pager = fri.findViewById(R.id.calenderfragment_pager);
        Stands.waitFor(() -> pager.getAdapter() != null);
        CalendarAdapter adapter = (CalendarAdapter) pager.getAdapter();
        // Loading is asynchronous, so the wait polls until the first day, the 10th, shows the trip
        // before the 11th and 12th are checked.
        Stands.waitFor(() -> adapter.getFragment(2000) != null && adapter.getFragment(2000).getGridView() != null
                && adapter.getFragment(2000).getGridView().getAdapter() != null
                && cells(adapter.getFragment(2000)).get(10).contains("|出差"));
        Map<Integer, String> month = cells(adapter.getFragment(2000));
        assertTrue(month.get(11).contains("|出差"));
        // The schedule ends at 9:00 on the 12th, yet that day must still show it.
        assertTrue(month.get(12).contains("|出差"));
    }
}
