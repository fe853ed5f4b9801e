/*
 * ListView whose first row is a header built in init: a background image filling it, a round
 * avatar in the centre and a small star badge, hidden at first, at the avatar's lower right. While
 * the list is at its top, dragging down grows the header's layout height by half the finger
 * travel, up to twice the normal 240 dp. Release or cancel restores the normal height at once. The
 * getters hand the three image views to callers, who fill them.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a picture header: a background image (getHeaderView), a round avatar in the
 * middle (getPeopleImageView) and a small badge beside it (getChangYongLianXiRenImageView).
 * Pulling down while the list is at the top stretches the header; on release it goes back to its
 * normal height.
 */
public class PullToZoomListView extends ListView {

    private FrameLayout mHeaderContainer;
    private ImageView mHeaderImage;
    private ImageView mPeopleImageView;
    private ImageView mChangYongLianXiRenImageView;
    /**
     * Normal header height in pixels, set once in init; it is also the lower bound of every
     * stretch.
     */
    private int mHeaderHeight;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;

    public PullToZoomListView(Context context) {
        this(context, null);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        mHeaderHeight = dp(240);
        mHeaderContainer = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPeopleImageView = new CircularImage(context);
        mPeopleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(80), dp(80), Gravity.CENTER);
        mHeaderContainer.addView(mPeopleImageView, lp);
        mChangYongLianXiRenImageView = new ImageView(context);
        mChangYongLianXiRenImageView.setImageResource(android.R.drawable.btn_star_big_on);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER);
        // With CENTER gravity these margins place the 20 dp badge 36 dp right of and 30 dp below
        // the centre, on the lower right of the 80 dp avatar.
        lp2.leftMargin = dp(36);
        lp2.topMargin = dp(30);
        mHeaderContainer.addView(mChangYongLianXiRenImageView, lp2);
        mChangYongLianXiRenImageView.setVisibility(GONE);
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Added as a non-selectable header, so list position 0 is the header, which the touch
        // check depends on.
        addHeaderView(mHeaderContainer, null, false);
    }

    public ImageView getHeaderView() {
        return mHeaderImage;
    }

    public ImageView getPeopleImageView() {
        return mPeopleImageView;
    }

    public ImageView getChangYongLianXiRenImageView() {
        return mChangYongLianXiRenImageView;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no tracked down starts tracking here, so its first
                // delta is zero.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int current = mHeaderContainer.getLayoutParams().height;
                // The header stretches only while it is the first visible row and not scrolled
                // off; an upward drag is taken here only to shrink a header that is already
                // stretched.
                if (getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0
                        && (dy > 0 || current > mHeaderHeight)) {
                    // half the finger distance goes into the stretch, capped at twice the height
                    int h = Math.max(mHeaderHeight, Math.min(mHeaderHeight * 2, current + (int) (dy / 2)));
                    // Example at density 3: normal height 720 px, so a 100 px pull adds 50 px to
                    // make 770, kept within 720 to 1440.
                    setHeaderHeight(h);
                    // Consuming the move while the header is stretched stops the list scrolling at
                    // the same time; back at normal height the move goes on to the list.
                    if (h > mHeaderHeight) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
                    setHeaderHeight(mHeaderHeight);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
