/*
 * A ViewPager whose paging can be switched off through the public enabled flag. It also ignores
 * touches while it sits on item 0 with no child pages attached, and reports a touch as unhandled
 * if ViewPager's onTouchEvent throws.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CalendarViewPager extends ViewPager {

    public boolean enabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (enabled) {
            // Item 0 with zero children means no page views exist yet, so the gesture is left
            // unhandled.
            if (this.getCurrentItem() == 0 && this.getChildCount() == 0) {
                return false;
            }
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            if (this.getCurrentItem() == 0 && this.getChildCount() == 0) {
                return false;
            }
            // Any exception from ViewPager's touch handling is swallowed and reported as not
            // handled.
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
