/*
 * Supplies a ViewPager with 4000 LandWeekCalenderFragment pages, each created fresh from its
 * position and the two settings fixed at construction, keeping no page references.
 */
package cn.com.fensanix.vxia.fragment.CalendarAdapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.com.fensanix.vxia.fragment.LandWeekCalenderFragment;

public class LandWeekCalendarAdapter extends FragmentStatePagerAdapter {
    private String activityFrom;
    private boolean showHorizontalWeekByHand;

    public LandWeekCalendarAdapter(FragmentManager fm, String activityFrom, boolean showHorizontalWeekByHand) {
        super(fm);
        this.activityFrom = activityFrom;
        this.showHorizontalWeekByHand = showHorizontalWeekByHand;
    }

    @Override
    public int getCount() {
        return 4000;
    }

    @Override
    public LandWeekCalenderFragment getItem(int position) {
        // Positions run from 0 to 3999, and each is handed to the fragment unchanged.
        LandWeekCalenderFragment calendarViewMonth = LandWeekCalenderFragment.newInstance(position, activityFrom, showHorizontalWeekByHand);
        return calendarViewMonth;
    }

}
