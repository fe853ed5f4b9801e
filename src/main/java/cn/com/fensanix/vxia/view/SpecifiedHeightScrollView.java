/*
 * A ScrollView whose height can be capped by a layout attribute: it grows with its content up to
 * that many pixels and scrolls beyond it.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.com.fensanix.vxia.R;

public class SpecifiedHeightScrollView  extends ScrollView {
    /**
     * -1 means no cap; any value of 0 or more, read from the first attribute of the styleable,
     * becomes the upper bound in pixels.
     */
    private int maxHeight = -1;

    public SpecifiedHeightScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public SpecifiedHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpecifiedHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpecifiedHeightScrollView, 0, 0);
            maxHeight = ta.getDimensionPixelSize(0, -1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (maxHeight >= 0) {
                // Replaces the parent's height spec entirely with AT_MOST maxHeight, so 300px of
                // content under a 200px cap measures 200px and scrolls, whatever the parent
                // offered.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
