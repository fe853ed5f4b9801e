/*
 * A DrawerLayout that, while the left drawer is open, stops intercepting any gesture whose down
 * event lands left of actualContrainViewWidth. Those touches reach the child views instead of the
 * drawer's own handling.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 返回DrawerLayout中的固定区域
 */
public class CustomDrawerLayout extends DrawerLayout {


    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    //实际contain的宽度
    private int actualContrainViewWidth = 0;

    public void setActualContrainViewWidth(int actualContrainViewWidth) {

        this.actualContrainViewWidth = actualContrainViewWidth;
    }

    public int getActualContrainViewWidth() {
        return actualContrainViewWidth;
    }

    /**
     * Decided on each ACTION_DOWN while the drawer is open and kept for the rest of that gesture's
     * events.
     */
    private boolean pointInContain = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the default width of 0, no down event at x ≥ 0 counts as inside, so this behaves
        // like a plain DrawerLayout until setActualContrainViewWidth is called. With 600 px set, a
        // down at x = 400 keeps the whole gesture away from the drawer.
        if (isDrawerOpen(Gravity.LEFT)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (ev.getX() < actualContrainViewWidth) {
                    pointInContain = true;
                } else {
                    pointInContain = false;
                }
            }

            if (pointInContain) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
