/*
 * Applies the same full-height measuring to a grid, so every measure pass asks GridView for its
 * whole content height. A public flag records whether the latest pass was a measure or a layout,
 * and code such as an adapter can read it while cells are being built.
 */
package cn.com.fensanix.vxia.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * True from the start of onMeasure until the next onLayout, and false before the first
     * measure.
     */
    public boolean isOnMeasure;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.isOnMeasure = true;
        int sizeAuto = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(sizeAuto, MeasureSpec.AT_MOST));
    }
}
