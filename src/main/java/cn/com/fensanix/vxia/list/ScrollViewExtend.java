/*
 * A ScrollView that stops intercepting touch once a gesture has moved more sideways than up and
 * down. Children that handle horizontal swipes then get the events, while vertical drags still
 * scroll this view.
 */
package cn.com.fensanix.vxia.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    private float xDistance, yDistance, xLast, yLast;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化左右上下滑动的距离
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Each step adds its absolute movement, so back-and-forth motion still counts:
                // moves of (5,2) then (3,4) give x 8 and y 6, and the event is passed on rather
                // than intercepted.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                //判断出左右滑动的时候不拦截触摸事件
                if (xDistance > yDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
