/*
 * Robolectric test of the month calendar in MainActivity: it checks that the day grid is laid out
 * in rows of seven, then that tapping a day twice opens the new schedule screen on that date. It
 * waits for the full sync flag, drains the activities started at launch, and reads the current
 * month's page at pager position 2000 through CalendarAdapter.
 */
package cn.com.fensanix.vxia.calendar;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.CalendarAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayTapTest {

    /** Month view: the days stand in rows of seven; a first tap on a day selects it, a second opens a new schedule
     *  (NewSchTodoAnndaysActivity) on that day. */
    @Test
    public void secondTapOnDayOpensNewScheduleOnIt() throws Exception {
        Stands.account("13900000121", "pw121", "点日");
        Stands.signIn("13900000121", "pw121");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ViewPager pager = main.findViewById(R.id.calenderfragment_pager);
        // Waits until the page at position 2000, the present month, exists and its grid has laid
        // out children.
        Stands.waitFor(() -> pager.getAdapter() != null && ((CalendarAdapter) pager.getAdapter()).getFragment(2000) != null
                && ((CalendarAdapter) pager.getAdapter()).getFragment(2000).getGridView().getChildCount() > 0);
        GridView grid = ((CalendarAdapter) pager.getAdapter()).getFragment(2000).getGridView();
        assertEquals(7, grid.getNumColumns());
        // Every adapter cell has a laid-out child, so indexes of children and of days match.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cell i sits in column i % 7 and row i / 7; with 100-pixel cells, cell 9 would have
            // left 200 and top 100.
            assertEquals(i % 7 * grid.getChildAt(0).getWidth(), grid.getChildAt(i).getLeft());
            assertEquals(i / 7 * grid.getChildAt(0).getHeight(), grid.getChildAt(i).getTop());
        }
        // Taps the 15th, or the 14th when today is the 15th, so the tapped day is never today.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15 ? 14 : 15;
        for (int tap = 0; tap < 2; tap++) {
            // Days 14 and 15 stand in the first three rows, where no other month's day does.
            for (int i = 0; i < Math.min(21, grid.getChildCount()); i++) {
                View cell = grid.getChildAt(i);
                // Clicks every cell among the first 21 whose day number matches.
                if (((TextView) cell.findViewById(R.id.melvalor_calendaritemadapter_hao_TextView)).getText().toString().equals(String.valueOf(day))) cell.performClick();
            }
            // Runs the handlers the click posted before the started activity is checked.
            ShadowLooper.idleMainLooper();
            // The first tap only selects the day, so nothing may be started yet.
            if (tap == 0) assertNull(shadowOf(main).getNextStartedActivity());
        }
        Activity create = Stands.next(main);
        assertTrue(create instanceof NewSchTodoAnndaysActivity);
        // The new schedule starts at the next five-minute mark after the present time, on the tapped day.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, day);
        // Rounds the minute up to a multiple of 5: minute 7 adds (5 - 2) % 5 = 3 to reach 10, and
        // minute 10 adds 0.
        start.add(Calendar.MINUTE, (5 - start.get(Calendar.MINUTE) % 5) % 5);
        // Only the date part of the start is compared.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(start.getTime()),
                ((TextView) create.findViewById(R.id.new_sch_stime_date_textview)).getText().toString());
    }
}
