/*
 * Draws a scrollable hour grid for a run of days and lays the loaded events out on it.
 * setMonthChangeListener and setTodayCalendar call notifyDatasetChanged, which nulls mEventRects.
 * The next onDraw then calls loadEvents: it fetches each touched month once, cuts every event into
 * per-day pieces and assigns overlap columns. onDraw turns those pieces into screen rectangles
 * using mScrollY and stores them in rectF. Taps and long presses are hit-tested against the
 * rectangles from the last draw, so an event can only be hit after it has been drawn.
 */
package cn.ZENTEVIA.landcalendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Day/week timetable: a time column on the left, one row per hour, and numberOfVisibleDays day
 * columns starting at the day given to setTodayCalendar. Events come from the MonthChangeListener
 * for every month the shown days touch; overlapping events share their day's width side by side.
 * The grid scrolls up and down; taps and long presses are reported through the listeners. In
 * ZSS mode the owner draws the day headers itself, so no header row is drawn.
 */
public class WeekView extends View {

    /**
     * Midnight of the first shown day. getDay and getFirstVisibleDay clone it, and only
     * setTodayCalendar replaces it.
     */
    private Calendar mFirstDay;
    /**
     * setNumberOfVisibleDays keeps this at least 1, so getDayWidth never divides by zero.
     */
    private int mNumberOfVisibleDays = 3;
    /**
     * A Calendar.DAY_OF_WEEK value. It is read only by setTodayCalendar, and only for a 7-day view
     * with mShowFirstDayOfWeekFirst set.
     */
    private int mFirstDayOfWeek = Calendar.MONDAY;
    private boolean mShowFirstDayOfWeekFirst = false;
    private boolean mShowNowLine = false;
    private boolean mZssAction = false;
    private int mZssPosition;
    private String mCurrentTag;
    /**
     * Read only on ACTION_DOWN in onTouchEvent.
     */
    private boolean mHorizontalFlingEnabled = true;

    /**
     * Pixels per hour. Event tops and bottoms, the scroll offset and the grid height are all in
     * this unit.
     */
    private int mHourHeight;
    private int mHeaderRowPadding;
    private int mHeaderColumnPadding;
    /**
     * Pixels between neighbouring day columns; none follows the last column.
     */
    private int mColumnGap;
    private int mHeaderColumnTextColor = Color.BLACK;
    private int mHeaderColumnBackgroundColor = Color.WHITE;
    private int mTimeColumnTextColor = Color.GRAY;
    private int mHourSeparatorColor = Color.LTGRAY;
    private int mDayBackgroundColor = Color.TRANSPARENT;
    private int mTodayBackgroundColor = Color.TRANSPARENT;
    private int mEventTextColor = Color.BLACK;
    private int mNowLineColor = Color.RED;

    /**
     * Shared by every text section of onDraw, which sets align and color before each use.
     * getTimeColumnWidth also measures with it, so the text size changes the layout.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixels scrolled down from midnight. scrollBy keeps it between 0 and the grid plus header
     * height minus the view height.
     */
    private float mScrollY = 0;
    private DateTimeInterpreter mDateTimeInterpreter;
    private MonthLoader mMonthLoader;
    private EventClickListener mEventClickListener;
    private EventLongPressListener mEventLongPressListener;
    private EmptyViewLongPressListener mEmptyViewLongPressListener;

    /**
     * null means the events must be reloaded; onDraw rebuilds the list lazily and fills each
     * rectF.
     */
    private List<EventRect> mEventRects;
    private final GestureDetector mGestureDetector;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHourHeight = dp(50);
        mHeaderRowPadding = dp(6);
        mHeaderColumnPadding = dp(6);
        mColumnGap = dp(1);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mLinePaint.setStrokeWidth(1);
        mFirstDay = today();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the gesture going; without it no scroll, tap or
                // long press would follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so dragging the finger up moves
                // to later hours. distanceX is ignored because only vertical scrolling exists.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Uses the rectangles stored by the last onDraw.
                EventRect hit = findEvent(e.getX(), e.getY());
                if (hit != null && mEventClickListener != null) {
                    mEventClickListener.onEventClick(hit.event, hit.rectF);
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    return true;
                }
                // A tap that misses every event, or a tap with no click listener set, is not
                // consumed.
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                EventRect hit = findEvent(e.getX(), e.getY());
                if (hit != null) {
                    if (mEventLongPressListener != null) {
                        mEventLongPressListener.onEventLongPress(hit.event, hit.rectF);
                    }
                } else if (mEmptyViewLongPressListener != null) {
                    // Returns null over the time column, the header or to the right of the last
                    // day, and then no callback fires.
                    Calendar time = getTimeFromPoint(e.getX(), e.getY());
                    if (time != null) {
                        mEmptyViewLongPressListener.onEmptyViewLongPress(time);
                    }
                }
            }
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Midnight of the current day in the default time zone.
     */
    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // ---------------------------------------------------------------- geometry

    private float getTimeColumnWidth() {
        // Wide enough for the hour-0 label plus padding on both sides; "00:00" is measured when
        // the interpreter returns null.
        String sample = getDateTimeInterpreter().interpretTime(0);
        return mTextPaint.measureText(sample == null ? "00:00" : sample) + mHeaderColumnPadding * 2;
    }

    private float getHeaderHeight() {
        if (mZssAction) {
            return 0;
        }
        // Room for two text lines, matching the header drawing that places line baselines at 1.1
        // and 2.1 text sizes. It is 0 in ZSS mode, so the grid starts at the top.
        return mTextPaint.getTextSize() * 2.4f + mHeaderRowPadding * 2;
    }

    private float getDayWidth() {
        // For example, with width 1080, time column 120, gap 3 and 3 days: (1080 - 120 - 6) / 3 =
        // 318 pixels per day.
        return (getWidth() - getTimeColumnWidth() - mColumnGap * (mNumberOfVisibleDays - 1)) / mNumberOfVisibleDays;
    }

    private float getGridHeight() {
        return mHourHeight * 24;
    }

    private void scrollBy(float dy) {
        // For example, grid 3600 plus header 100 minus height 1500 gives a maximum of 2200. A view
        // taller than its content gets a maximum of 0, so it cannot scroll.
        float max = Math.max(0, getGridHeight() + getHeaderHeight() - getHeight());
        mScrollY = Math.max(0, Math.min(max, mScrollY + dy));
        invalidate();
    }

    /**
     * Scrolls so that the given hour is at the top of the grid.
     */
    public void goToHour(double hour) {
        // Hours outside 0..24 are ignored; 24 is clamped to the bottom by scrollBy.
        if (hour < 0 || hour > 24) {
            return;
        }
        // Reset first so the hour is measured from midnight, not from the current scroll.
        mScrollY = 0;
        // With height 0 the clamp in scrollBy would allow scrolling past the grid end, so the
        // scroll is queued with post.
        if (getHeight() == 0) {
            final double h = hour;
            post(new Runnable() {
                @Override
                public void run() {
                    scrollBy((float) (h * mHourHeight));
                }
            });
            return;
        }
        scrollBy((float) (hour * mHourHeight));
    }

    /**
     * add rolls over month and year ends. An index equal to the number of shown days gives the day
     * after the last one.
     */
    private Calendar getDay(int index) {
        Calendar day = (Calendar) mFirstDay.clone();
        day.add(Calendar.DATE, index);
        return day;
    }

    private Calendar getTimeFromPoint(float x, float y) {
        float left = getTimeColumnWidth();
        if (x < left || y < getHeaderHeight()) {
            return null;
        }
        // Each gap counts toward the day on its left. For example, x 500, left 120 and step 318 +
        // 3 give (500 - 120) / 321 = 1, the second day.
        int index = (int) ((x - left) / (getDayWidth() + mColumnGap));
        if (index >= mNumberOfVisibleDays) {
            return null;
        }
        // For example, y 400, header 100, scroll 1500 and hour height 150 give 1800 / 150 * 60 =
        // 720 minutes, which is 12:00. The minutes are truncated.
        float minutes = (y - getHeaderHeight() + mScrollY) / mHourHeight * 60;
        Calendar day = getDay(index);
        day.add(Calendar.MINUTE, (int) minutes);
        return day;
    }

    // ---------------------------------------------------------------- events

    private static class EventRect {
        WeekViewEvent event;
        int dayIndex;
        /**
         * Pixel offsets from the day's midnight, before scrolling.
         */
        float top, bottom;
        /**
         * column is the slot within an overlap group; columns is the group's slot count and
         * divides the day width.
         */
        int column, columns;
        /**
         * Screen rectangle with the scroll applied, set by onDraw and used for hit tests.
         */
        RectF rectF;
    }

    /** Loads the events of every month the shown days touch, and lays them out per day. */
    private void loadEvents() {
        // An empty list, not null, even with no loader, so onDraw does not call loadEvents again
        // until notifyDatasetChanged.
        mEventRects = new ArrayList<EventRect>();
        if (mMonthLoader == null) {
            return;
        }
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        List<String> loaded = new ArrayList<String>();
        for (int i = 0; i < mNumberOfVisibleDays; i++) {
            Calendar day = getDay(i);
            // The key uses the 0-based month only to skip repeats, so each month loads once. For
            // example, Jan 30 to Feb 1 makes two onLoad calls.
            String key = day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH);
            if (!loaded.contains(key)) {
                loaded.add(key);
                events.addAll(mMonthLoader.onLoad(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, this));
            }
        }
        for (int i = 0; i < mNumberOfVisibleDays; i++) {
            Calendar dayStart = getDay(i);
            // The next midnight is the exclusive end of day i.
            Calendar dayEnd = getDay(i + 1);
            List<EventRect> dayRects = new ArrayList<EventRect>();
            for (WeekViewEvent event : events) {
                if (event.getStartTime() == null || event.getEndTime() == null) {
                    continue;
                }
                // Clipping to the day gives a multi-day event one piece in each shown day. Events
                // outside the day, or of zero length, are skipped.
                long s = Math.max(event.getStartTime().getTimeInMillis(), dayStart.getTimeInMillis());
                long e = Math.min(event.getEndTime().getTimeInMillis(), dayEnd.getTimeInMillis());
                if (e <= s) {
                    continue;
                }
                EventRect r = new EventRect();
                r.event = event;
                r.dayIndex = i;
                // For example, a 9:30 to 11:00 event with an hour height of 150 gives top 1425 and
                // bottom 1650.
                r.top = (s - dayStart.getTimeInMillis()) / 3600000f * mHourHeight;
                r.bottom = (e - dayStart.getTimeInMillis()) / 3600000f * mHourHeight;
                dayRects.add(r);
            }
            // Sorting by top lets the single sweep below build overlap groups.
            java.util.Collections.sort(dayRects, new java.util.Comparator<EventRect>() {
                @Override
                public int compare(EventRect a, EventRect b) {
                    return Float.compare(a.top, b.top);
                }
            });
            // events that overlap in time share the width: each takes the first free column
            List<EventRect> group = new ArrayList<EventRect>();
            // -1 lets the first event join the empty group.
            float groupBottom = -1;
            for (EventRect r : dayRects) {
                // A new group starts when r begins at or after every end in the current one, so an
                // event that starts as another ends does not share its width.
                if (!group.isEmpty() && r.top >= groupBottom) {
                    finishGroup(group);
                    group.clear();
                }
                // Takes the lowest slot whose occupant still runs past r.top. For example, A 9-11
                // takes 0 and B 10-12 takes 1. C 11:30-13 stays in the group because B runs until
                // 12, and it takes 0 because A has ended, so the group has 2 columns.
                int column = 0;
                boolean taken = true;
                while (taken) {
                    taken = false;
                    for (EventRect o : group) {
                        if (o.column == column && o.bottom > r.top) {
                            taken = true;
                            column++;
                            break;
                        }
                    }
                }
                r.column = column;
                group.add(r);
                groupBottom = Math.max(groupBottom, r.bottom);
            }
            // Closes the last group; an empty group sets nothing.
            finishGroup(group);
            mEventRects.addAll(dayRects);
        }
    }

    private static void finishGroup(List<EventRect> group) {
        // The highest slot plus one, so every event in the group gets the same width.
        int columns = 0;
        for (EventRect r : group) {
            columns = Math.max(columns, r.column + 1);
        }
        for (EventRect r : group) {
            r.columns = columns;
        }
    }

    private EventRect findEvent(float x, float y) {
        if (mEventRects == null) {
            return null;
        }
        // Searches backwards because later rectangles are drawn on top, so the topmost one wins.
        for (int i = mEventRects.size() - 1; i >= 0; i--) {
            EventRect r = mEventRects.get(i);
            // rectF stays null until the rectangle has been drawn once.
            if (r.rectF != null && r.rectF.contains(x, y)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Drops the loaded events; they are asked for again before the next draw.
     */
    public void notifyDatasetChanged() {
        // findEvent returns null until the next onDraw rebuilds the list.
        mEventRects = null;
        invalidate();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEventRects == null) {
            // Loading happens inside the draw, so the MonthChangeListener runs on the drawing
            // thread.
            loadEvents();
        }
        float header = getHeaderHeight();
        float timeWidth = getTimeColumnWidth();
        float dayWidth = getDayWidth();
        // The y of midnight after scrolling; every hour line, event and the now line is placed
        // from it.
        float top = header - mScrollY;
        Calendar today = today();

        // day backgrounds
        for (int i = 0; i < mNumberOfVisibleDays; i++) {
            float left = timeWidth + i * (dayWidth + mColumnGap);
            boolean isToday = isSameDay(getDay(i), today);
            mFillPaint.setColor(isToday ? mTodayBackgroundColor : mDayBackgroundColor);
            // Backgrounds span from the header to the bottom and do not scroll.
            canvas.drawRect(left, header, left + dayWidth, getHeight(), mFillPaint);
        }

        // hour lines and labels
        canvas.save();
        // The clip stops scrolled content from drawing over the header row.
        canvas.clipRect(0, header, getWidth(), getHeight());
        mLinePaint.setColor(mHourSeparatorColor);
        mTextPaint.setColor(mTimeColumnTextColor);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int hour = 0; hour < 24; hour++) {
            float y = top + hour * mHourHeight;
            // Hour 0 has no line or label, since its top is the header edge when unscrolled.
            if (hour > 0) {
                canvas.drawLine(timeWidth, y, getWidth(), y, mLinePaint);
                String label = getDateTimeInterpreter().interpretTime(hour);
                if (label != null) {
                    // Right-aligned at the time column edge; the third of the text size roughly
                    // centres the label on its line.
                    canvas.drawText(label, timeWidth - mHeaderColumnPadding, y + mTextPaint.getTextSize() / 3, mTextPaint);
                }
            }
        }

        // events
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        if (mEventRects != null) {
            for (EventRect r : mEventRects) {
                // max(1, ...) keeps columns 0 from dividing by zero.
                float colWidth = dayWidth / Math.max(1, r.columns);
                float left = timeWidth + r.dayIndex * (dayWidth + mColumnGap) + r.column * colWidth;
                // A 1-pixel inset on each side leaves a visible gap between neighbours. The
                // rectangle is stored in screen coordinates for hit tests.
                r.rectF = new RectF(left + 1, top + r.top + 1, left + colWidth - 1, top + r.bottom - 1);
                // A color of 0 means unset, so the defaults are used.
                mFillPaint.setColor(r.event.getColor() != 0 ? r.event.getColor() : Color.parseColor("#339CAFC3"));
                canvas.drawRect(r.rectF, mFillPaint);
                mFillPaint.setColor(r.event.getStrokeColor() != 0 ? r.event.getStrokeColor() : Color.parseColor("#9CAFC3"));
                // A 2dp bar in the stroke color along the left edge.
                canvas.drawRect(r.rectF.left, r.rectF.top, r.rectF.left + dp(2), r.rectF.bottom, mFillPaint);
                drawEventTitle(canvas, r);
            }
        }

        // now line
        if (mShowNowLine) {
            Calendar now = Calendar.getInstance();
            for (int i = 0; i < mNumberOfVisibleDays; i++) {
                if (isSameDay(getDay(i), now)) {
                    float left = timeWidth + i * (dayWidth + mColumnGap);
                    // Placed to the minute: hour plus minute/60, times the hour height.
                    float y = top + (now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f) * mHourHeight;
                    mLinePaint.setColor(mNowLineColor);
                    canvas.drawLine(left, y, left + dayWidth, y, mLinePaint);
                }
            }
        }
        // Drops the grid clip before the header is drawn.
        canvas.restore();

        // header row
        if (!mZssAction) {
            mFillPaint.setColor(mHeaderColumnBackgroundColor);
            // Painted after the grid, so it covers anything scrolled under the header.
            canvas.drawRect(0, 0, getWidth(), header, mFillPaint);
            mTextPaint.setColor(mHeaderColumnTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < mNumberOfVisibleDays; i++) {
                String text = getDateTimeInterpreter().interpretDate(getDay(i));
                if (text == null) {
                    continue;
                }
                float cx = timeWidth + i * (dayWidth + mColumnGap) + dayWidth / 2;
                String[] lines = text.split("\n");
                for (int l = 0; l < lines.length; l++) {
                    // Baselines sit at padding + textSize * 1.1 and 2.1, which fit in the header
                    // height of textSize * 2.4 plus padding; a third line would fall below it.
                    canvas.drawText(lines[l], cx, mHeaderRowPadding + mTextPaint.getTextSize() * (l + 1.1f), mTextPaint);
                }
            }
        }
    }

    private void drawEventTitle(Canvas canvas, EventRect r) {
        String name = r.event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // 3dp left inset and 1dp right margin.
        float available = r.rectF.width() - dp(4);
        // No title when the rectangle is shorter than one text line.
        if (available <= 0 || r.rectF.height() < mTextPaint.getTextSize()) {
            return;
        }
        mTextPaint.setColor(mEventTextColor);
        // Measured with a copy of the current paint, so the cut matches the drawn size.
        CharSequence text = TextUtils.ellipsize(name, new android.text.TextPaint(mTextPaint), available, TextUtils.TruncateAt.END);
        canvas.drawText(text.toString(), r.rectF.left + dp(3), r.rectF.top + mTextPaint.getTextSize() + dp(1), mTextPaint);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Each Calendar is read in its own time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null && !mHorizontalFlingEnabled) {
            // vertical scrolling is the grid's own; sideways swipes stay with the parent pager
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Falls back to the View handling when the detector does not consume the event.
        return handled || super.onTouchEvent(event);
    }

    // ---------------------------------------------------------------- settings

    public DateTimeInterpreter getDateTimeInterpreter() {
        // The default gives "M/d" headers, for example 3/7, and "HH:00" labels, for example 09:00.
        if (mDateTimeInterpreter == null) {
            mDateTimeInterpreter = new DateTimeInterpreter() {
                @Override
                public String interpretDate(Calendar date) {
                    return String.format(Locale.getDefault(), "%d/%d", date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                }

                @Override
                public String interpretTime(int hour) {
                    return String.format(Locale.getDefault(), "%02d:00", hour);
                }
            };
        }
        return mDateTimeInterpreter;
    }

    /**
     * The time column width also changes, because it is measured from interpretTime(0).
     */
    public void setDateTimeInterpreter(DateTimeInterpreter dateTimeInterpreter) {
        this.mDateTimeInterpreter = dateTimeInterpreter;
        invalidate();
    }

    /**
     * The first day shown; the time of day is ignored.
     */
    public void setTodayCalendar(Calendar calendar) {
        // Works on a clone, so the caller's Calendar is not changed.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (mShowFirstDayOfWeekFirst && mNumberOfVisibleDays == 7) {
            // Days back to the week start. For example, Wednesday (4) with Monday (2) gives (4 - 2
            // + 7) % 7 = 2, and Sunday (1) gives 6.
            int back = (c.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
            c.add(Calendar.DATE, -back);
        }
        mFirstDay = c;
        // Reloads the events for the new range on the next draw.
        notifyDatasetChanged();
    }

    public Calendar getFirstVisibleDay() {
        // A clone, so callers cannot shift the shown range.
        return (Calendar) mFirstDay.clone();
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener monthChangeListener) {
        // A new loader each time, with the events reloaded before the next draw.
        this.mMonthLoader = new MonthLoader(monthChangeListener);
        notifyDatasetChanged();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.mEventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener eventLongPressListener) {
        this.mEventLongPressListener = eventLongPressListener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener emptyViewLongPressListener) {
        this.mEmptyViewLongPressListener = emptyViewLongPressListener;
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.mNumberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        notifyDatasetChanged();
    }

    public int getNumberOfVisibleDays() {
        return mNumberOfVisibleDays;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Only invalidates; the shown days realign at the next setTodayCalendar.
        this.mFirstDayOfWeek = firstDayOfWeek;
        invalidate();
    }

    public void setShowFirstDayOfWeekFirst(boolean show) {
        this.mShowFirstDayOfWeekFirst = show;
    }

    public void setShowNowLine(boolean showNowLine) {
        this.mShowNowLine = showNowLine;
        invalidate();
    }

    public void setHeaderRowPadding(int headerRowPadding) {
        this.mHeaderRowPadding = headerRowPadding;
        invalidate();
    }

    public void setHeaderColumnPadding(int headerColumnPadding) {
        this.mHeaderColumnPadding = headerColumnPadding;
        invalidate();
    }

    public void setHeaderColumnTextColor(int color) {
        this.mHeaderColumnTextColor = color;
        invalidate();
    }

    public void setHeaderColumnBackgroundColor(int color) {
        this.mHeaderColumnBackgroundColor = color;
        invalidate();
    }

    public void setTimeColumnTextColor(int color) {
        this.mTimeColumnTextColor = color;
        invalidate();
    }

    public void setHourSeparatorColor(int color) {
        this.mHourSeparatorColor = color;
        invalidate();
    }

    public void setDayBackgroundColor(int color) {
        this.mDayBackgroundColor = color;
        invalidate();
    }

    public void setTodayBackgroundColor(int color) {
        this.mTodayBackgroundColor = color;
        invalidate();
    }

    public void setEventTextColor(int color) {
        this.mEventTextColor = color;
        invalidate();
    }

    public void setColumnGap(int columnGap) {
        this.mColumnGap = columnGap;
        invalidate();
    }

    public void setHorizontalFlingEnabled(boolean enabled) {
        this.mHorizontalFlingEnabled = enabled;
    }

    /** ZSS mode: the owner draws the day headers, so the view draws no header row. */
    public void set_ZSS_ACTION(boolean zssAction) {
        // The header height becomes 0, so the grid, hit tests and long-press times shift to the
        // top.
        this.mZssAction = zssAction;
        invalidate();
    }

    /** The pager position of the week this view shows. */
    public void set_zss_position(int position) {
        this.mZssPosition = position;
    }

    public int get_zss_position() {
        return mZssPosition;
    }

    public void setCurrentTag(String tag) {
        this.mCurrentTag = tag;
    }

    public String getCurrentTag() {
        return mCurrentTag;
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }
}
