/*
 * Checks that the expired-schedule screen lists a past schedule. A schedule from two days ago is
 * made for a signed-in account, given sch_type 3 and synced, then ExpiredOrFinishedSchActivity is
 * opened in its expired mode. Its XListView's wrapped adapter must hold a date heading followed by
 * the schedule, and the drawn children must show the same.
 */
package cn.com.fensanix.vxia.schedule;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ExpiredOrFinishedSchActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.list.XListView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpiredSchTest {

    /** A synced schedule that ended two days ago is listed under its date heading on the expired screen. */
    @Test
    public void expiredListShowsPastSchedule() throws Exception {
        long me = Stands.account("13800030043", "pw3043", "郑一").getLongValue("id");
        Stands.signIn("13800030043", "pw3043");
        // Two days back is 2 × 86400_000 ms; with a one-hour span the schedule has already ended.
        long st = System.currentTimeMillis() - 2 * 86400_000L;
        JSONObject sch = Stands.schedule(me, "季度复盘", st, st + 3600_000L);
        // sch_type is set on the returned JSON before it is synced, so the synced copy carries
        // "3".
        sch.put("sch_type", "3");
        ScheduleListsTest.sync(sch);

        ExpiredOrFinishedSchActivity screen = Robolectric.buildActivity(ExpiredOrFinishedSchActivity.class,
                new Intent().putExtra("currentExpiredOrFinishedSch_Status", ExpiredOrFinishedSchActivity.ExpiredOrFinishedSch_HasExpired)).setup().get();
        XListView list = screen.findViewById(R.id.activity_expiredorfinishsch_xListView);
        // The adapter is attached and filled after setup, so the test polls for each before
        // counting.
        Stands.waitFor(() -> list.getAdapter() != null);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        Stands.waitFor(() -> rows.getWrappedAdapter().getCount() > 0);
        // The XListView wraps its adapter for header views, so items come from the wrapped
        // adapter: a heading bean whose star is "ymd", then the schedule bean, both with the same
        // actual date.
        assertEquals(2, rows.getWrappedAdapter().getCount());
        SchNewBean head = (SchNewBean) rows.getWrappedAdapter().getItem(0), row = (SchNewBean) rows.getWrappedAdapter().getItem(1);
        assertEquals("ymd", head.getStar());
        assertEquals(row.getActualYMD(), head.getActualYMD());
        assertEquals("季度复盘", row.getTitle());
        // on screen: the closed refresh header takes no room, the date heading and the schedule row follow
        assertEquals(0, list.getChildAt(0).getHeight());
        // The heading row's text must equal the heading bean's actual date string.
        assertEquals(head.getActualYMD(), ((TextView) list.getChildAt(1).findViewById(R.id.expiredorfinishedschadapteritem0_text)).getText().toString());
        assertEquals("季度复盘", ((TextView) list.getChildAt(2).findViewById(R.id.melvalor_activity_schedule_item_for_sch_titleTextView)).getText().toString());
    }
}
