/*
 * Measures the list at the full height of all its rows by giving ListView an AT_MOST height with a
 * huge limit, so inside a scroll container it shows every item instead of scrolling on its own.
 */
package cn.com.fensanix.vxia.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollview extends ListView {
    public ListViewForScrollview(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so the largest int is shifted right by
        // two to fit in the size bits.
        int sizeAuto = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(sizeAuto, MeasureSpec.AT_MOST));
        // sizeAuto是视图期望的大小
    }
    public ListViewForScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public ListViewForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
