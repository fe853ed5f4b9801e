/*
 * Checks keyword search over locally synced schedules. Two schedules are stored through
 * ScheduleListsTest's sync helper, a keyword is typed and the search button is pressed. The rows
 * are then read through the adapter that the list wraps with its header and footer views.
 */
package cn.com.fensanix.vxia.schedule;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ScheduleSeachActivity;
import cn.com.fensanix.vxia.adapter.ScheduleSearchAdapter;

import static cn.com.fensanix.vxia.schedule.ScheduleListsTest.sync;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSearchTest {

    /** Searching by words lists the matching schedule under the schedules header, and only it. */
    @Test
    public void searchFindsScheduleByWords() throws Exception {
        long me = Stands.account("13800030021", "pw3021", "周一").getLongValue("id");
        Stands.signIn("13800030021", "pw3021");
        long st = System.currentTimeMillis() + 86400_000L;
        // Only the first title contains the searched words, so the second schedule must not be
        // listed.
        sync(Stands.schedule(me, "季度预算评审", st, st + 3600_000L), Stands.schedule(me, "午餐", st, st + 1800_000L));

        ScheduleSeachActivity search = Robolectric.buildActivity(ScheduleSeachActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.schedule_search_etSearch)).setText("预算");
        search.findViewById(R.id.schedule_search_ivSearch).performClick();
        ListView list = search.findViewById(R.id.schedule_xListView);
        // The outer adapter's count also includes header and footer views, so the wait uses it
        // while the exact count is checked on the wrapped adapter.
        Stands.waitFor(() -> list.getAdapter().getCount() > 2);
        ScheduleSearchAdapter rows = (ScheduleSearchAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        // The first wrapped item is the section marker whose star is "sch_top", and the match
        // follows it; a count of two leaves no room for the other schedule.
        assertEquals("sch_top", rows.getItem(0).getStar());
        assertEquals("季度预算评审", rows.getItem(1).getTitle());
    }
}
