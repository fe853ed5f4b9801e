/*
 * Supplies a ViewPager with 4000 DetailCalenderFragment pages, each built from its position plus
 * the activityFrom and mCurItem values given at construction. Each page it creates is tracked by
 * position until the pager destroys it. The page the pager last made primary is kept, with its
 * position, for callers.
 */
package cn.com.fensanix.vxia.fragment.CalendarAdapter;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.com.fensanix.vxia.fragment.DetailCalenderFragment;

public class CalendarAdapter extends FragmentStatePagerAdapter {

    private String activityFrom;
    private DetailCalenderFragment mCurrentDetailCalenderFragment;
    private int mCurItem;
    private int position;
    private SparseArray<DetailCalenderFragment> mPageReferenceMap = new SparseArray<DetailCalenderFragment>();

    @SuppressLint("WrongConstant")
    public CalendarAdapter(FragmentManager fm, String activityFrom, int mCurItem) {
        // Behavior flag 1 is passed as a literal, which is why the WrongConstant lint check is
        // suppressed.
        super(fm, 1);
        this.activityFrom = activityFrom;
        this.mCurItem = mCurItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry makes getFragment return null for pages the pager has torn down.
        mPageReferenceMap.remove(position);
    }

    @Override
    public int getCount() {
        return 4000;
    }

    public DetailCalenderFragment getCurrentDetailCalenderFragment() {
        return mCurrentDetailCalenderFragment;
    }

    public DetailCalenderFragment getFragment(int position) {
        // Null when the page at this position has not been created or has already been destroyed.
        return mPageReferenceMap.get(position);
    }

    public SparseArray<DetailCalenderFragment> getFragments() {
        // Returns the live map itself, so changes made by callers alter the adapter's own
        // tracking.
        return mPageReferenceMap;
    }

    @Override
    public Fragment getItem(int position) {
        DetailCalenderFragment calendarViewMonth = DetailCalenderFragment.newInstance(position, activityFrom, mCurItem);
        mPageReferenceMap.put(position, calendarViewMonth);
        return calendarViewMonth;
    }

    public int getPositon() {
        return position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.position = position;
        // The cast holds because getItem only creates DetailCalenderFragment; both fields stay
        // null and 0 until the pager first sets a primary item.
        mCurrentDetailCalenderFragment = (DetailCalenderFragment) object;
    }

}
