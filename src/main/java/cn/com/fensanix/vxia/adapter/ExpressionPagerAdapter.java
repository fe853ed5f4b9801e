package cn.com.fensanix.vxia.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter for the chat emoticon pages: page i is views.get(i).
 */
public class ExpressionPagerAdapter extends MyPageAdapter {

    public ExpressionPagerAdapter(List<View> listViews) {
        super(listViews);
    }
}
