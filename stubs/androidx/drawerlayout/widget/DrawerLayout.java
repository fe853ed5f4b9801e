// Stand-in for AndroidX DrawerLayout: a FrameLayout whose children with layout_gravity left/start or right/end are drawers that slide in over the content when opened and close on a tap outside them.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * DrawerLayout extends FrameLayout in this stub, unlike AndroidX, where it extends ViewGroup
 * directly.
 */
public class DrawerLayout extends FrameLayout {
    private boolean mClosingTap;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int absGravity(View child) {
        int g = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (absGravity(child) == wanted && (wanted == Gravity.LEFT || wanted == Gravity.RIGHT)) return child;
        }
        return null;
    }

    private boolean isDrawer(View child) {
        int g = absGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(INVISIBLE);
    }

    public boolean isDrawerOpen(int drawerGravity) {
        View drawer = findDrawer(drawerGravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        // Shows the drawer at once, unlike AndroidX, which slides it in with an animation and dims
        // the content behind it.
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        drawer.setVisibility(INVISIBLE);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) getChildAt(i).setVisibility(INVISIBLE);
        }
    }

    private boolean touchOutsideOpenDrawers(MotionEvent ev) {
        boolean anyOpen = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isDrawer(child) || child.getVisibility() != VISIBLE) continue;
            anyOpen = true;
            if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                    && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                return false;
            }
        }
        return anyOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mClosingTap = touchOutsideOpenDrawers(ev);
        return mClosingTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mClosingTap) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mClosingTap = false;
            closeDrawers();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mClosingTap = false;
        }
        return true;
    }
}
