// Stand-in for AndroidX ViewPager: a ViewGroup that lays its adapter's pages side by side, shows one at a time, keeps the pages within the offscreen limit built, swipes by touch and reports page changes.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the library's ViewPager, this one saves no instance state, so the current page is not
 * restored when the view hierarchy is recreated.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private static final class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mPageMargin;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private OnPageChangeListener mOnPageChangeListener;
    private PageTransformer mPageTransformer;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mInitialMotionX, mInitialMotionY, mLastMotionX;
    private boolean mIsBeingDragged;
    private VelocityTracker mVelocityTracker;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                pageScrolled(mScroller.getCurrX());
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The library settles with its own quintic ease-out curve, so the DecelerateInterpolator
        // here gives a differently shaped motion.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    // ---- adapter and items ----
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) mAdapter.destroyItem(this, ii.position, ii.object);
            mAdapter.finishUpdate(this);
            mItems.clear();
            mScroller.abortAnimation();
            removeCallbacks(mScrollStep);
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, isLaidOut(), false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    public int getPageMargin() {
        return mPageMargin;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // reverseDrawingOrder is ignored here. The library uses it to draw the pages in reverse
        // child order while a transformer is set.
        mPageTransformer = transformer;
        if (isLaidOut()) pageScrolled(getScrollX());
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private void setCurrentItemInternal(int item, boolean smooth, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (!always && item == mCurItem && !mItems.isEmpty()) return;
        boolean changed = mCurItem != item;
        mCurItem = item;
        populate();
        if (changed) dispatchSelected(item);
        int destX = item * pageStride();
        if (smooth && pageStride() > 0) {
            int sx = getScrollX();
            int dx = destX - sx;
            if (dx == 0) {
                setScrollState(SCROLL_STATE_IDLE);
                return;
            }
            // With no velocity the library takes about 100 ms per page moved plus 100 ms, and with
            // a velocity it eases the distance first. Here the time is a flat 300 ms, or four
            // times dx over the speed, capped at 600 ms: dx 540 at 1800 px/s gives 1200, so 600.
            int duration = Math.min(600, velocity > 0 ? 4 * Math.round(1000 * Math.abs((float) dx / velocity)) : 300);
            mScroller.startScroll(sx, 0, dx, 0, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            removeCallbacks(mScrollStep);
            postOnAnimation(mScrollStep);
        } else {
            mScroller.abortAnimation();
            removeCallbacks(mScrollStep);
            scrollTo(destX, 0);
            pageScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) if (ii.position == position) return ii;
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) if (mAdapter.isViewFromObject(child, ii.object)) return ii;
        return null;
    }

    /** Builds the pages within the offscreen limit of the current one and lets go of the rest. */
    void populate() {
        if (mAdapter == null) return;
        // The library throws IllegalStateException when getCount differs from the count it saw at
        // the last notifyDataSetChanged. This stub reads the count afresh with no such check.
        int n = mAdapter.getCount();
        mAdapter.startUpdate(this);
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(n - 1, mCurItem + mOffscreenPageLimit);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        Collections.sort(mItems, (a, b) -> a.position - b.position);
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    void dataSetChanged() {
        int n = mAdapter.getCount();
        boolean needPopulate = mItems.size() < mOffscreenPageLimit * 2 + 1 && mItems.size() < n;
        int newCurr = mCurItem;
        boolean updating = false;
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) continue;
            if (newPos == PagerAdapter.POSITION_NONE) {
                it.remove();
                if (!updating) {
                    mAdapter.startUpdate(this);
                    updating = true;
                }
                mAdapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (mCurItem == ii.position) newCurr = Math.max(0, Math.min(mCurItem, n - 1));
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == mCurItem) newCurr = newPos;
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (updating) mAdapter.finishUpdate(this);
        if (newCurr > n - 1) {
            newCurr = Math.max(0, n - 1);
            needPopulate = true;
        }
        if (needPopulate) {
            if (n > 0) {
                setCurrentItemInternal(newCurr, false, true, 0);
            } else {
                mCurItem = 0;
                populate();
            }
            requestLayout();
        }
    }

    // ---- measure and layout ----
    private int clientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageStride() {
        return clientWidth() + mPageMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = Math.max(0, clientWidth());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) child.measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = clientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) continue;
            // Each page here is one client width wide, with no decor views. The library sizes
            // pages by the adapter's getPageWidth and lays out decor views such as title strips at
            // the edges.
            int left = getPaddingLeft() + ii.position * (w + mPageMargin);
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
        }
        if (mScrollState == SCROLL_STATE_IDLE) {
            scrollTo(mCurItem * pageStride(), 0);
            pageScrolled(getScrollX());
        }
    }

    private void pageScrolled(int xpos) {
        int stride = pageStride();
        if (stride <= 0) return;
        int position = xpos / stride;
        int offsetPixels = xpos - position * stride;
        float offset = (float) offsetPixels / stride;
        if (mOnPageChangeListener != null) mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            if (l != null) l.onPageScrolled(position, offset, offsetPixels);
        }
        if (mPageTransformer != null) {
            int w = clientWidth();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                mPageTransformer.transformPage(child, (float) (child.getLeft() - getPaddingLeft() - xpos) / w);
            }
        }
    }

    private void dispatchSelected(int position) {
        if (mOnPageChangeListener != null) mOnPageChangeListener.onPageSelected(position);
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            if (l != null) l.onPageSelected(position);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        if (mOnPageChangeListener != null) mOnPageChangeListener.onPageScrollStateChanged(state);
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            if (l != null) l.onPageScrollStateChanged(state);
        }
    }

    // ---- touch ----
    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - mLastMotionX;
        float dy = ev.getY() - mInitialMotionY;
        // The library gives up dragging for the rest of the gesture once the vertical move passes
        // the slop before a horizontal drag has started. This stub keeps trying on every move.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) * 0.5f > Math.abs(dy)) {
            mIsBeingDragged = true;
            mLastMotionX = ev.getX();
            setScrollState(SCROLL_STATE_DRAGGING);
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first pointer is read. The library follows an active pointer id, for velocity
        // too, and switches to another finger when that one lifts.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = mLastMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            if (mScrollState == SCROLL_STATE_SETTLING) {
                mScroller.abortAnimation();
                removeCallbacks(mScrollStep);
                mIsBeingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            } else {
                mIsBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            // The library does not intercept when a child under the touch can scroll horizontally
            // in that direction. This stub takes the drag regardless.
            startDragIfMoved(ev);
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        trackVelocity(ev);
        int stride = pageStride();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                removeCallbacks(mScrollStep);
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && !startDragIfMoved(ev)) break;
                if (stride > 0 && !mItems.isEmpty()) {
                    float dx = mLastMotionX - ev.getX();
                    mLastMotionX = ev.getX();
                    int min = mItems.get(0).position * stride;
                    int max = mItems.get(mItems.size() - 1).position * stride;
                    int x = Math.max(min, Math.min(max, Math.round(getScrollX() + dx)));
                    scrollTo(x, 0);
                    pageScrolled(x);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged && stride > 0) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int currentPage = getScrollX() / stride;
                    float pageOffset = (float) (getScrollX() - currentPage * stride) / stride;
                    float totalDelta = ev.getX() - mInitialMotionX;
                    int target;
                    // The library requires the total move to pass a 25 dp fling distance here,
                    // where this stub uses the paging touch slop.
                    if (Math.abs(totalDelta) > mTouchSlop && Math.abs(velocity) > mMinFlingVelocity) {
                        target = velocity > 0 ? currentPage : currentPage + 1;
                    } else {
                        target = currentPage + (int) (pageOffset + (currentPage >= mCurItem ? 0.4f : 0.6f));
                    }
                    if (!mItems.isEmpty()) {
                        target = Math.max(mItems.get(0).position, Math.min(target, mItems.get(mItems.size() - 1).position));
                    }
                    endDrag();
                    setCurrentItemInternal(target, true, true, Math.abs(velocity));
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    endDrag();
                    setCurrentItemInternal(mCurItem, true, true, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
