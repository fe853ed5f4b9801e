/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each view object is also its own page key,
 * so isViewFromObject compares by identity and pages are reattached rather than rebuilt.
 */
package cn.com.fensanix.vxia.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of views: page i is listViews.get(i).
 */
public class MyPageAdapter extends PagerAdapter {

    private List<View> listViews;

    public MyPageAdapter(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of failing.
        return listViews == null ? 0 : listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        // A view that still has a parent is not added again, because addView throws for a child
        // that already has one.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
