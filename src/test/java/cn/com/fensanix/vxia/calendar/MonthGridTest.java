package cn.com.fensanix.vxia.calendar;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.CalendarAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthGridTest {

    /** Signed in, the calendar tab lays its month out in rows of seven days, the month's weeks one under another. */
    @Test
    public void monthGridLaysOutSevenColumns() throws Exception {
        Stands.account("13900000102", "pw102", "月格");
        LoginActivity login = Stands.signIn("13900000102", "pw102");
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Stands.next(login);
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        ViewPager pager = main.findViewById(R.id.calenderfragment_pager);
        Stands.waitFor(() -> pager.getAdapter() != null);
        CalendarAdapter adapter = (CalendarAdapter) pager.getAdapter();
        int position = pager.getCurrentItem();
        Stands.waitFor(() -> adapter.getFragment(position) != null && adapter.getFragment(position).getGridView() != null
                && adapter.getFragment(position).getGridView().getAdapter() != null && adapter.getFragment(position).getGridView().getChildCount() > 0);
        GridView grid = adapter.getFragment(position).getGridView();
        assertEquals(7, grid.getNumColumns());
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        View first = grid.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(i % 7 * first.getWidth(), grid.getChildAt(i).getLeft());
            assertEquals(i / 7 * first.getHeight(), grid.getChildAt(i).getTop());
        }
    }
}
