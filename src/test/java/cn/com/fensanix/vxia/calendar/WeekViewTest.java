/*
 * Checks the landscape week calendar of MainActivity against schedules written straight into the
 * API stub's store. events finds the LandWeekCalenderFragment whose position argument matches. It
 * asks that fragment for the month of its first visible day through onMonthChange and reduces each
 * event to "day hour title" in a sorted set, so the asserts do not depend on order. The test seeds
 * the store under its lock, waits for the sync flag, sets the selected day and only then switches
 * to landscape.
 */
package cn.com.fensanix.vxia.calendar;


import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import apistub.Store;
import cn.ZENTEVIA.landcalendar.weekview.WeekView;
import cn.ZENTEVIA.landcalendar.weekview.WeekViewEvent;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.LandWeekCalenderFragment;

import static cn.com.fensanix.vxia.calendar.MonthViewTest.at;
import static cn.com.fensanix.vxia.calendar.MonthViewTest.schedule;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

    /** "day hour title" of each event the week page's MonthLoader hands to its WeekView. */
    static Set<String> events(MainActivity main, int position) {
        Set<String> out = new TreeSet<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof LandWeekCalenderFragment && f.getArguments().getInt("position") == position) {
                WeekView week = f.getView().findViewById(R.id.land_calendar_weekfragment_WeekView);
                Calendar first = week.getFirstVisibleDay();
                // The month is passed as MONTH + 1, counting from 1.
                for (WeekViewEvent e : ((LandWeekCalenderFragment) f).onMonthChange(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, week))
                    out.add(e.getStartTime().get(Calendar.DAY_OF_MONTH) + " " + e.getStartTime().get(Calendar.HOUR_OF_DAY) + " " + e.getName());
            }
        return out;
    }

    /** Turned to landscape, MainActivity shows the selected date's week with its schedules; paging shows the next. */
    @Test
    public void weekShowsSchedulesAndPages() throws Exception {
        long uid = Stands.account("13900000111", "pw111", "周历").getLongValue("id");
        Store store = Stands.start().store;
        synchronized (store) {
            schedule(store, uid, "看电影", at(2024, 2, 14, 19), "0", "");
            schedule(store, uid, "春游", at(2024, 2, 21, 9), "0", "");
            // A weekly Monday repeat starting on the 5th is expected on the 12th and the 19th, one
            // in each week checked.
            schedule(store, uid, "周例会", at(2024, 2, 5, 10), "2", "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO");
        }
        Stands.signIn("13900000111", "pw111");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The seeded schedules must be synced before the week is drawn.
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        MyPreference.getInstance().setStringValue("SELECT_TIME", "2024-02-14");
        // Adding the land qualifier and then applying a configuration change recreates the screen
        // in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ViewPager pager = main.findViewById(R.id.mainLayout_land_ViewPager);
        Calendar monday = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 is the number of days back to Monday: Sunday (1) gives 6 and
        // Monday (2) gives 0.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // Position 2000 is taken as the current week, so the week of the 12th lies that many weeks
        // earlier; a today 10 weeks later gives 1990. Math.round absorbs the leftover hours from
        // monday keeping the current time of day.
        int position = 2000 - Math.round((monday.getTimeInMillis() - at(2024, 2, 12, 0)) / (7 * 86400000f));
        Stands.waitFor(() -> main.findViewById(R.id.mainLayout_land_RelativeLayout).isShown() && pager.getCurrentItem() == position
                && !events(main, position).isEmpty());
        assertEquals(Set.of("12 10 周例会", "14 19 看电影"), events(main, position));

        // Paging one week forward also moves SELECT_TIME to that week's Monday, as the last assert
        // checks.
        pager.setCurrentItem(position + 1);
        Stands.waitFor(() -> !events(main, position + 1).isEmpty());
        assertEquals(Set.of("19 10 周例会", "21 9 春游"), events(main, position + 1));
        assertEquals("2024-02-19", MyPreference.getInstance().getStringValue("SELECT_TIME"));
    }
}
