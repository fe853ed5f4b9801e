/*
 * Keeps the wheel's position as currentItem plus a pixel scrollingOffset; doScroll turns offset
 * into whole item steps and tells the changing listeners each time the current item moves. Drags
 * from the GestureDetector call doScroll directly, while flings and animated setCurrentItem run a
 * Scroller whose positions computeScroll replays frame by frame as deltas. When the scroller is
 * done and no finger is down, justify snaps to the nearest item and finishScrolling tells the
 * scroll listeners. Row height comes from TEXT_SIZE, so measuring, drawing and scrolling all
 * change with it.
 */
package cn.com.fensanix.vxia.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of adapter items. The current item sits in the middle row between two lines,
 * with visibleItems rows shown in all. Dragging and flinging turn the wheel; when it stops it
 * settles on the nearest item. Changes of the current item go to OnWheelChangedListener, the
 * start and end of a scroll to OnWheelScrollListener. A tag-only wheel (setOnlyTag) shows its
 * items but does not turn.
 */
public class WheelView extends View {

    /** Text size in pixels; callers may set it before the wheel is first drawn. */
    public int TEXT_SIZE;

    /**
     * With 5 rows the current item has two neighbours above and two below.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private boolean onlyTag = false;
    /**
     * On by default, so single digits are drawn with a leading 0.
     */
    private boolean needItemAdd0 = true;
    private String label;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixels the rows are moved from rest; positive moves them down, bringing earlier items toward
     * the centre. doScroll keeps it under one item height.
     */
    private int scrollingOffset;
    /**
     * True from startScrolling to finishScrolling; computeScroll does nothing outside that span.
     */
    private boolean isScrollingPerformed;
    private final Scroller scroller;
    /**
     * The scroller's previous y, so each frame applies only the change since the last one.
     */
    private int lastScrollY;
    /**
     * While a finger is down computeScroll does not snap, so the wheel stays where it is dragged.
     */
    private boolean isTouching;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default 18 sp in pixels; getItemHeight and onMeasure derive from it.
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#d8d8d8"));
        linePaint.setStrokeWidth(1);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling or snap stops it where it is, so the finger takes over
                // from that spot.
                if (isScrollingPerformed) {
                    scroller.forceFinished(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the finger's movement reversed; dragging down gives a positive
                // delta and so earlier items.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts from the wheel's current pixel position, in item-height units.
                lastScrollY = currentItem * getItemHeight() + scrollingOffset;
                // A cyclic wheel may fling almost without limit either way; a non-cyclic one stays
                // within count * itemHeight.
                int maxY = isCyclic ? 0x7FFFFFFF : getItemsCount() * getItemHeight();
                int minY = isCyclic ? -maxY : 0;
                // Velocity is reversed to match the drag direction and halved to shorten the
                // fling.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A smaller adapter pulls the current item back to its last index without telling the
        // listeners.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        // Any partial scroll of the old items is dropped.
        scrollingOffset = 0;
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height depends on the row count, so layout must run again.
        requestLayout();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** A tag-only wheel just shows its items and ignores touches. */
    public void setOnlyTag(boolean onlyTag) {
        // No redraw is asked for here; the change shows at the next draw.
        this.onlyTag = onlyTag;
    }

    /** Whether one-digit numbers are shown with a leading 0 (5 as "05"). */
    public void setNeedItemAdd0(boolean needItemAdd0) {
        this.needItemAdd0 = needItemAdd0;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to index (wrapped on a cyclic wheel, ignored when out of range on another). With
     * animated the wheel turns there; otherwise it jumps.
     */
    public void setCurrentItem(int index, boolean animated) {
        // An empty wheel keeps its position.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            // Cyclic indexes wrap: with 12 items, -1 becomes 11 and 14 becomes 2.
            if (isCyclic) {
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            // Turns from the current pixel position, including any partial offset, to the target
            // row over 400 ms; listeners hear each item passed through doScroll.
            int from = currentItem * getItemHeight() + scrollingOffset;
            int to = index * getItemHeight();
            lastScrollY = from;
            scroller.forceFinished(true);
            scroller.startScroll(0, from, 0, to - from, 400);
            startScrolling();
            postInvalidateOnAnimation();
        } else {
            // The jump tells the listeners once, from the old index straight to the new one.
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // E.g. TEXT_SIZE 42 gives rows of 92 px.
        return (int) (TEXT_SIZE * 2.2f);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Scroll listeners hear onScrollingStarted once per scroll, however many drag events follow.
     */
    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Redraws even when no scroll was running, so a reset offset shows.
     */
    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Turns the wheel by delta pixels; whole item heights move the current item. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // Integer division truncates toward zero: with 92 px rows, an offset of -100 gives steps
        // -1, so pos moves to the next item and -8 px is left over.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        // Cyclic positions wrap, e.g. pos -3 with 12 items becomes 9.
        if (isCyclic) {
            while (pos < 0) {
                pos += count;
            }
            pos %= count;
        } else if (pos < 0) {
            // A non-cyclic wheel stops at its first or last item; steps is cut to the distance
            // actually moved so the leftover offset stays right.
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        scrollingOffset = offset - steps * itemHeight;
        // No overscroll: an offset pulling past either end is dropped.
        if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    private void justify() {
        int itemHeight = getItemHeight();
        // More than half a row moved finishes the move to that neighbour: with 92 px rows, offset
        // 50 scrolls 42 more to the previous item, and -50 scrolls -42 to the next.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
        }
        // Less than half a row springs back to the current item.
        scrollingOffset = 0;
        finishScrolling();
    }

    @Override
    public void computeScroll() {
        if (!isScrollingPerformed) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // A rising scroller y gives a negative delta, which moves toward later items, matching
            // the drag direction.
            int delta = lastScrollY - y;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            postInvalidateOnAnimation();
        } else if (scroller.isFinished() && !isTouching) {
            justify();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact width, the width fits the longest item plus two characters, e.g.
        // TEXT_SIZE 42 and 4 characters give 42 * 6 * 0.8 = 201 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) (TEXT_SIZE * ((adapter == null ? 2 : adapter.getMaximumLength()) + 2) * 0.8f);
        // E.g. 92 px rows * 5 visible = 460 px, before the parent's limits apply through
        // resolveSize.
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String getTextItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        // Past either end of a non-cyclic wheel there is no text, and onDraw leaves that row
        // blank.
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        String text = adapter.getItem(index);
        // Only a single digit is padded: "5" becomes "05", while "12" and "A" stay as they are.
        if (text != null && needItemAdd0 && text.length() == 1 && Character.isDigit(text.charAt(0))) {
            text = "0" + text;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // One row more than fits on each side, so rows sliding in at the edges are drawn: 5
        // visible rows draw 7.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextItem(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // Distance from the centre, scaled so the outermost drawn row is near 1.
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
            // Rows shrink with distance down to 70 %: with 92 px rows and half 3, a neighbour at
            // rest is 92 / 322 = 0.29 away and drawn at 0.89; the middle row is full size only at
            // rest.
            itemPaint.setTextSize(TEXT_SIZE * (i == 0 && scrollingOffset == 0 ? 1f : Math.max(0.7f, 1f - distance * 0.4f)));
            // The middle row is dark and the others grey.
            itemPaint.setColor(i == 0 ? Color.parseColor("#323232") : Color.parseColor("#9b9b9b"));
            Paint.FontMetrics fm = itemPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2f, itemPaint);
        }
        if (label != null) {
            itemPaint.setTextSize(TEXT_SIZE * 0.8f);
            itemPaint.setColor(Color.parseColor("#323232"));
            Paint.FontMetrics fm = itemPaint.getFontMetrics();
            // The label sits on the middle row near the right edge, at 80 % text size.
            canvas.drawText(label, getWidth() - itemPaint.measureText(label), centerY - (fm.ascent + fm.descent) / 2f, itemPaint);
        }
        if (!onlyTag) {
            // Two lines frame the middle row, half a row above and below the centre.
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so a tag-only, empty or disabled wheel swallows input without
        // moving.
        if (onlyTag || adapter == null || !isEnabled()) {
            return true;
        }
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getActionMasked();
        // Stays true until the finger lifts or the gesture is cancelled.
        isTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // A lift that started no fling snaps right away; after a fling, computeScroll snaps once
        // the scroller ends.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            if (scroller.isFinished()) {
                justify();
            }
        }
        return true;
    }
}
