/*
 * ScrollView that passes every change of its vertical scroll position to one optional
 * OnScrollListener, after the ScrollView's own handling.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset to an OnScrollListener.
 */
public class MyScorllView extends ScrollView {

    private OnScrollListener onScrollListener;

    public MyScorllView(Context context) {
        super(context);
    }

    public MyScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new top offset t, in pixels, is passed on; the horizontal and old values
            // are dropped.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int Y);
    }
}
