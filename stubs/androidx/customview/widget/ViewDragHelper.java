// Stand-in for AndroidX ViewDragHelper: lets a ViewGroup's children be dragged by touch within limits its Callback sets, and slid or settled to a place with an animation driven from computeScroll.
package androidx.customview.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Lacks edge tracking and methods such as captureChildView, flingCapturedView and abort, and its
 * Callback lacks getOrderedChildIndex and the edge callbacks, all of which AndroidX has.
 */
public class ViewDragHelper {
    public static final int INVALID_POINTER = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    private static final int BASE_SETTLE_DURATION = 256;
    private static final int MAX_SETTLE_DURATION = 600;

    public abstract static class Callback {
        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private static final Interpolator QUINTIC = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private final ViewGroup mParent;
    private final Callback mCallback;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final float mMaxVelocity;
    private final float mMinVelocity;
    private int mDragState = STATE_IDLE;
    private View mCapturedView;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialX, mInitialY, mLastX, mLastY;
    private VelocityTracker mVelocityTracker;
    private boolean mReleaseInProgress;
    private final Runnable mSetIdleRunnable = new Runnable() {
        @Override
        public void run() {
            setDragState(STATE_IDLE);
        }
    };

    /**
     * Only the two-argument form exists here; AndroidX also has a create that takes a sensitivity
     * value and scales the touch slop by it.
     */
    public static ViewDragHelper create(ViewGroup forParent, Callback cb) {
        return new ViewDragHelper(forParent, cb);
    }

    private ViewDragHelper(ViewGroup forParent, Callback cb) {
        if (forParent == null || cb == null) throw new IllegalArgumentException("Parent view and callback may not be null");
        mParent = forParent;
        mCallback = cb;
        ViewConfiguration vc = ViewConfiguration.get(forParent.getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
        mScroller = new OverScroller(forParent.getContext(), QUINTIC);
    }

    public int getViewDragState() {
        return mDragState;
    }

    /** Animates child to (finalLeft, finalTop); drive it with continueSettling from computeScroll. */
    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        mCapturedView = child;
        mActivePointerId = INVALID_POINTER;
        boolean sliding = forceSettle(finalLeft, finalTop, 0, 0);
        if (!sliding && mDragState == STATE_IDLE && mCapturedView != null) mCapturedView = null;
        return sliding;
    }

    /** Settles the captured view at the given place; only from within Callback.onViewReleased. */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        if (!mReleaseInProgress) {
            throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to Callback#onViewReleased");
        }
        float xvel = 0, yvel = 0;
        if (mVelocityTracker != null && mActivePointerId != INVALID_POINTER) {
            xvel = mVelocityTracker.getXVelocity(mActivePointerId);
            yvel = mVelocityTracker.getYVelocity(mActivePointerId);
        }
        return forceSettle(finalLeft, finalTop, (int) xvel, (int) yvel);
    }

    private boolean forceSettle(int finalLeft, int finalTop, int xvel, int yvel) {
        int startLeft = mCapturedView.getLeft();
        int startTop = mCapturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        if (dx == 0 && dy == 0) {
            mScroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        // The duration here uses the larger axis distance over the larger drag range, unlike
        // AndroidX, which works out a time for each axis from that axis's own range and blends the
        // two by their share of distance or velocity. Below the minimum velocity, dx 300, dy 0 and
        // a range of 600 give (0.5 + 1) * 256 = 384 ms.
        int range = Math.max(1, Math.max(mCallback.getViewHorizontalDragRange(mCapturedView), mCallback.getViewVerticalDragRange(mCapturedView)));
        float fraction = (float) Math.max(Math.abs(dx), Math.abs(dy)) / range;
        int velocity = Math.max(Math.abs(xvel), Math.abs(yvel));
        int duration = velocity > mMinVelocity
                ? 4 * Math.round(1000 * Math.abs((float) Math.max(Math.abs(dx), Math.abs(dy)) / velocity))
                : (int) ((fraction + 1) * BASE_SETTLE_DURATION);
        mScroller.startScroll(startLeft, startTop, dx, dy, Math.min(duration, MAX_SETTLE_DURATION));
        setDragState(STATE_SETTLING);
        return true;
    }

    /** Moves the settling view one step; returns true while more steps are due. */
    public boolean continueSettling(boolean deferCallbacks) {
        if (mDragState == STATE_SETTLING) {
            boolean keepGoing = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int dx = x - mCapturedView.getLeft();
            int dy = y - mCapturedView.getTop();
            if (dx != 0) mCapturedView.offsetLeftAndRight(dx);
            if (dy != 0) mCapturedView.offsetTopAndBottom(dy);
            if (dx != 0 || dy != 0) mCallback.onViewPositionChanged(mCapturedView, x, y, dx, dy);
            if (keepGoing && x == mScroller.getFinalX() && y == mScroller.getFinalY()) {
                mScroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing) {
                if (deferCallbacks) {
                    mParent.post(mSetIdleRunnable);
                } else {
                    setDragState(STATE_IDLE);
                }
            }
        }
        return mDragState == STATE_SETTLING;
    }

    private void setDragState(int state) {
        mParent.removeCallbacks(mSetIdleRunnable);
        if (mDragState != state) {
            mDragState = state;
            mCallback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) mCapturedView = null;
        }
    }

    public void cancel() {
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Children are tested in plain reverse index order here, while AndroidX asks
     * Callback.getOrderedChildIndex for each index.
     */
    private View findTopChildUnder(int x, int y) {
        for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
            View child = mParent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) return child;
        }
        return null;
    }

    private boolean tryCaptureViewForDrag(View toCapture, int pointerId) {
        if (toCapture == mCapturedView && mActivePointerId == pointerId) return true;
        if (toCapture != null && mCallback.tryCaptureView(toCapture, pointerId)) {
            mActivePointerId = pointerId;
            mCapturedView = toCapture;
            mCallback.onViewCaptured(toCapture, pointerId);
            setDragState(STATE_DRAGGING);
            return true;
        }
        return false;
    }

    private boolean pastTouchSlop(View child, float dx, float dy) {
        boolean h = mCallback.getViewHorizontalDragRange(child) > 0;
        boolean v = mCallback.getViewVerticalDragRange(child) > 0;
        if (h && v) return dx * dx + dy * dy > mTouchSlop * mTouchSlop;
        if (h) return Math.abs(dx) > mTouchSlop;
        if (v) return Math.abs(dy) > mTouchSlop;
        return false;
    }

    private void dragTo(int left, int top, int dx, int dy) {
        int clampedX = left;
        int clampedY = top;
        int oldLeft = mCapturedView.getLeft();
        int oldTop = mCapturedView.getTop();
        if (dx != 0) {
            clampedX = mCallback.clampViewPositionHorizontal(mCapturedView, left, dx);
            mCapturedView.offsetLeftAndRight(clampedX - oldLeft);
        }
        if (dy != 0) {
            clampedY = mCallback.clampViewPositionVertical(mCapturedView, top, dy);
            mCapturedView.offsetTopAndBottom(clampedY - oldTop);
        }
        if (dx != 0 || dy != 0) {
            mCallback.onViewPositionChanged(mCapturedView, clampedX, clampedY, clampedX - oldLeft, clampedY - oldTop);
        }
    }

    private void releaseView() {
        float xvel = 0, yvel = 0;
        if (mVelocityTracker != null) {
            // Velocities below the minimum fling velocity reach onViewReleased unchanged here,
            // unlike AndroidX, which clamps them to zero.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
            xvel = mVelocityTracker.getXVelocity(mActivePointerId);
            yvel = mVelocityTracker.getYVelocity(mActivePointerId);
        }
        mReleaseInProgress = true;
        mCallback.onViewReleased(mCapturedView, xvel, yvel);
        mReleaseInProgress = false;
        if (mDragState == STATE_DRAGGING) setDragState(STATE_IDLE);
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) cancel();
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    /** Whether the parent should take the gesture over from its children (a drag has started). */
    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        // Only the first pointer's id is used here, unlike AndroidX, which tracks every pointer
        // and handles ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int pointerId = ev.getPointerId(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                View toCapture = findTopChildUnder((int) mInitialX, (int) mInitialY);
                if (toCapture == mCapturedView && mDragState == STATE_SETTLING) tryCaptureViewForDrag(toCapture, pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragState == STATE_DRAGGING) break;
                View toCapture = findTopChildUnder((int) mInitialX, (int) mInitialY);
                // Capture here needs only the touch slop to be passed, unlike AndroidX, which also
                // declines to capture when the Callback's clamping would leave the view where it
                // is.
                if (toCapture != null && pastTouchSlop(toCapture, ev.getX() - mInitialX, ev.getY() - mInitialY)
                        && tryCaptureViewForDrag(toCapture, pointerId)) {
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return mDragState == STATE_DRAGGING;
    }

    /** Drags, releases and settles the captured child as the touch events arrive. */
    public void processTouchEvent(MotionEvent ev) {
        track(ev);
        int pointerId = ev.getPointerId(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                tryCaptureViewForDrag(findTopChildUnder((int) mInitialX, (int) mInitialY), pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragState == STATE_DRAGGING) {
                    int dx = (int) (ev.getX() - mLastX);
                    int dy = (int) (ev.getY() - mLastY);
                    dragTo(mCapturedView.getLeft() + dx, mCapturedView.getTop() + dy, dx, dy);
                    mLastX += dx;
                    mLastY += dy;
                } else {
                    View toCapture = findTopChildUnder((int) mInitialX, (int) mInitialY);
                    if (toCapture != null && pastTouchSlop(toCapture, ev.getX() - mInitialX, ev.getY() - mInitialY)
                            && tryCaptureViewForDrag(toCapture, pointerId)) {
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragState == STATE_DRAGGING) releaseView();
                cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragState == STATE_DRAGGING) {
                    mReleaseInProgress = true;
                    mCallback.onViewReleased(mCapturedView, 0, 0);
                    mReleaseInProgress = false;
                    if (mDragState == STATE_DRAGGING) setDragState(STATE_IDLE);
                }
                cancel();
                break;
            default:
                break;
        }
    }
}
