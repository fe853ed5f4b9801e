/*
 * Lets the user drag a vertical layout holding a month ViewPager upward, so the calendar collapses
 * from a month grid to a single week strip pinned at the top. A ViewDragHelper callback clamps the
 * dragged top between 0 and a minimum taken from stored schedule-list values. On release it
 * settles to 0, settles to the collapsed position, or leaves the layout where it was dropped. As
 * the top crosses the offset of the selected date's week row, it shows or hides the week strip.
 * The callback writes layoutTop, onLayout reads it, and computeScroll drives each settle
 * animation. onFinishInflate must have found the child views before any touch or layout reaches
 * the callback.
 */
package cn.ZENTEVIA.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.calendar.CalendarUtils;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidx.customview.widget.ViewDragHelper;

public class ScrollLayoutNew extends FrameLayout {

    private LinearLayout mainLayout;
    private ViewPager weekViewPager;
    private ViewPager monthViewPager;
    private View week_calendar_downLine;
    private LinearLayout weekViewPagerLinearLayout;

    private ViewDragHelper viewDragHelper;
    private boolean isMonthViewShow = false; // 显示月视图还是星期视图
    /**
     * Set from R.dimen.monthtop in onFinishInflate; last_top is reset to it whenever the layout
     * settles back to 0.
     */
    private int orignalY;
    /**
     * Current top of mainLayout, written on every drag move so that a later onLayout pass keeps
     * the dragged position instead of snapping back.
     */
    private int layoutTop = 0;
    /**
     * Top recorded when a drag is captured or a release is decided; onViewReleased compares the
     * dropped top with it to tell whether the user dragged further up.
     */
    private int last_top = 0;
    /**
     * Cache key and value for getSelectedTop, so the date is parsed only when the stored selected
     * date string changes.
     */
    private String last_selected_time = "";
    private int last_selected_time_top = 0;
    /**
     * Cache key and value for getActualCount, kept apart from the getSelectedTop cache.
     */
    int actualCount = 0;
    private String last_selected_time_getActualCount = "";
    /**
     * Height in pixels of the week strip; at the collapsed top, -(month height - weekheight), only
     * this much of the month pager stays above the top edge.
     */
    private int weekheight = (int) getResources().getDimension(R.dimen.weekheight);

    public ScrollLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only mainLayout can be dragged; its top at the start of the drag is saved for
                // the release decision.
                if (child == mainLayout) {
                    last_top = child.getTop();
                }
                return mainLayout == child;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A non-zero range lets ViewDragHelper treat vertical motion as a drag, so a month
                // pager that has not been measured yet (height 0) disables dragging.
                return monthViewPager.getMeasuredHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // top 不能大于 0，最小值由日程列表的空白高度决定
                if (top > 0) {
                    return 0;
                }
                // Example at density 1 (dp40 = 40, dp60 = 61): with 3 schedules the list needs 223
                // px. With white space 500, the limit is the collapsed top, -(600 - 100) = -500
                // for a 600 px pager and 100 px week strip. With white space 100, the limit is
                // -(183 + 600 - 100) = -683, so the list can scroll up past the collapsed
                // position.
                int ScheduleListWhiteSpaceUse = MyPreference.getInstance().getIntValue("Schedule_List_white_space_use");
                int ScheduleCount = MyPreference.getInstance().getIntValue("Schedule_count_use", 0);
                int dp40 = DensityUtil.dip2px(getContext(), 40);
                int dp60 = DensityUtil.dip2px(getContext(), 61);
                if (ScheduleListWhiteSpaceUse >= (ScheduleCount * dp60) + dp40) {
                    /* top的最小值 */
                    if (top < -(monthViewPager.getHeight() - weekheight)) {
                        return -(monthViewPager.getHeight() - weekheight);
                    }
                    return top;
                }
                /* top的最小值 */
                int minTop = -(ScheduleCount * dp60 + monthViewPager.getMeasuredHeight() - ScheduleListWhiteSpaceUse);
                if (top <= minTop) {
                    return minTop;
                }
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A drop within half a week row of the top opens the month fully, e.g. with a 600
                // px pager and 5 rows, |top| ≤ 60 settles to 0.
                if (Math.abs(releasedChild.getTop()) <= monthViewPager.getHeight() / getActualCount() / 2) {
                    last_top = orignalY;
                    viewDragHelper.settleCapturedViewAt(0, 0);
                    invalidate();
                } else {
                    int top = releasedChild.getTop();
                    // A drag that moved less than 15dp since capture settles to the collapsed week
                    // position.
                    if (Math.abs(Math.abs(top) - Math.abs(last_top)) < DensityUtil.dip2px(getContext(), 15)) {
                        last_top = -(monthViewPager.getHeight() * (getActualCount() - 1)) / getActualCount();
                        viewDragHelper.settleCapturedViewAt(0, -(monthViewPager.getHeight() - weekheight));
                        invalidate();
                    } else {
                        // Beyond (rows-1)/rows of the pager height (480 of 600 with 5 rows), the
                        // layout is already in the schedule-list range, so it stays where it was
                        // dropped.
                        if (Math.abs(top) > (monthViewPager.getHeight() * (getActualCount() - 1)) / getActualCount()) {
                            last_top = top;
                            viewDragHelper.settleCapturedViewAt(0, top);
                            invalidate();
                        } else {
                            // Otherwise the direction decides: further up than at capture
                            // collapses to the week strip, and anything else reopens the month.
                            if (Math.abs(top) > Math.abs(last_top)) {
                                last_top = -(monthViewPager.getHeight() * (getActualCount() - 1)) / getActualCount();
                                viewDragHelper.settleCapturedViewAt(0, -(monthViewPager.getHeight() - weekheight));
                                invalidate();
                            } else {
                                last_top = orignalY;
                                viewDragHelper.settleCapturedViewAt(0, 0);
                                invalidate();
                            }
                        }
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // getSelectedTop is negative, so top ≤ it means the selected date's row has moved
                // under the week strip; the strip and its divider line are then shown, and
                // otherwise hidden.
                layoutTop = top;
                if (top <= getSelectedTop()) {
                    if (weekViewPagerLinearLayout.getVisibility() != VISIBLE) {
                        weekViewPagerLinearLayout.setVisibility(VISIBLE);
                    }
                    if (week_calendar_downLine.getVisibility() != VISIBLE) {
                        week_calendar_downLine.setVisibility(VISIBLE);
                    }
                    isMonthViewShow = false;
                } else if (top > getSelectedTop()) {
                    if (weekViewPagerLinearLayout.getVisibility() != INVISIBLE) {
                        weekViewPagerLinearLayout.setVisibility(INVISIBLE);
                    }
                    if (week_calendar_downLine.getVisibility() != INVISIBLE) {
                        week_calendar_downLine.setVisibility(INVISIBLE);
                    }
                    isMonthViewShow = true;
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
            }

        });

    }

    public ScrollLayoutNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayoutNew(Context context) {
        this(context, null);
    }

    @Override
    public void computeScroll() {
        // Settling only starts in settleCapturedViewAt or smoothSlideViewTo; each frame moves the
        // view one step here, and postInvalidate asks for another frame until continueSettling
        // returns false.
        if (viewDragHelper.continueSettling(true)) {
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts throw ClassCastException if these ids belong to other view types. The
        // callback, onLayout and the public slide methods all use these fields.
        mainLayout = (LinearLayout) findViewById(R.id.main_LinearLayout);
        monthViewPager = (ViewPager) findViewById(R.id.monthviewpager);
        weekViewPager = (ViewPager) findViewById(R.id.weekviewpager);
        week_calendar_downLine = (View) findViewById(R.id.week_calendar_downLine);
        weekViewPagerLinearLayout = (LinearLayout) findViewById(R.id.weekviewpager_LinearLayout);
        orignalY = (int) getResources().getDimension(R.dimen.monthtop);
        // Both the layout position and the release reference start at the monthtop dimension.
        layoutTop = orignalY;
        last_top = orignalY;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
                parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                lp.width);
        // Children get an UNSPECIFIED height, so they can be taller than this layout and their
        // lower content can be dragged into view.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
                                           int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
                parentWidthMeasureSpec, widthUsed + lp.leftMargin
                        + lp.rightMargin, lp.width);
        // Same as measureChild, but with margins: the width accounts for the margins, and the
        // height is still left unbounded.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin
                + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Exceptions from the drag helper are swallowed and the event is not intercepted, so
        // children keep receiving it.
        try {
            return viewDragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int WEEKHEIGHT = (int) getResources().getDimension(R.dimen.weekheight);
        int width = ScreenUtil.getScreenWidth(getContext());
        // The week strip is laid out at the top, full screen width and WEEKHEIGHT tall. mainLayout
        // is placed at layoutTop, and the 15dp divider line sits just below the strip.
        weekViewPagerLinearLayout.layout(0, 0, width, WEEKHEIGHT);
        mainLayout.layout(0, layoutTop, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
        week_calendar_downLine.layout(0, WEEKHEIGHT, width, WEEKHEIGHT + DensityUtil.dip2px(getContext(), 15));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given spec sizes as its own size whatever the spec mode; children are measured
        // through the overridden measureChild.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            viewDragHelper.processTouchEvent(event);
        } catch (Exception e) {
        }
        // Always consumes the event so that the whole gesture stream reaches the drag helper;
        // errors while processing it are ignored.
        return true;
    }

    public void ToBottom() {
        // The null checks make the call a no-op before onFinishInflate has found the children. It
        // slides to top 0, like ToTop.
        if (null != viewDragHelper && null != mainLayout && null != monthViewPager) {
            viewDragHelper.smoothSlideViewTo(mainLayout, 0, 0);
            invalidate();
        }
    }

    public void ReSetMonthViewLocationWhenDateClick() {
        // Acts only while the week view is showing, and slides mainLayout to the monthtop offset.
        if (!isMonthViewShow) {
            if (null != viewDragHelper && null != mainLayout && null != monthViewPager) {
                viewDragHelper.smoothSlideViewTo(mainLayout, 0, (int) getContext().getResources().getDimension(R.dimen.monthtop));
                invalidate();
            }
        }
    }

    public void ToTop() {
        // Same as ToBottom: slides mainLayout to top 0 and waits for computeScroll to animate it.
        if (null != viewDragHelper && null != mainLayout && null != monthViewPager) {
            viewDragHelper.smoothSlideViewTo(mainLayout, 0, 0);
            invalidate();
        }
    }

    private void BottomEnd() {

    }

    private void TopEnd() {

    }

    // Number of week rows in the month of the selected date
    private int getActualCount() {
        // Returned if parsing or the date helpers throw. The cache key is stored before parsing,
        // so a repeat of the same failing string returns the previous actualCount instead.
        int result = 1;
        try {
            String selected_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
            if (last_selected_time_getActualCount.equals(selected_time)) {
                return actualCount;
            }
            last_selected_time_getActualCount = selected_time;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sDateFormat.parse(last_selected_time_getActualCount);
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // weekfirstOffset is 7 minus the value DateUtil returns for the month's first day and
            // the stored week start; the row arithmetic below treats it as the number of days in
            // the first row.
            int weekfirstOffset = 7 - DateUtil.getPreviousOffDayByFirstDay(calendar,
                    MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            // Days after the first row, counted up to the month's last day. Example: 31 days with
            // weekfirstOffset 3 gives 28, which is a whole number of weeks, so 28/7 + 1 = 5 rows.
            // With weekfirstOffset 5 it gives 26, so 26/7 + 2 = 5 rows.
            int days = calendar.get(Calendar.DAY_OF_MONTH) - weekfirstOffset;
            if (days % 7 == 0)
                return actualCount = days / 7 + 1;
            else
                return actualCount = days / 7 + 2;
        } catch (Exception e) {

        }
        return result;
    }

    // Top offset of the week row that holds the selected date
    private int getSelectedTop() {
        try {

            String selected_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
            if (last_selected_time.equals(selected_time)) {
                return last_selected_time_top;
            }
            last_selected_time = selected_time;
            Calendar firstDay = Calendar.getInstance();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sDateFormat.parse(last_selected_time);
            firstDay.setTime(date);
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            int weekfirstOffset = 7 - DateUtil.getPreviousOffDayByFirstDay(firstDay,
                    MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            firstDay.add(Calendar.MONTH, 1);
            firstDay.add(Calendar.DATE, -1);
            int days = firstDay.get(Calendar.DAY_OF_MONTH) - weekfirstOffset;
            // Row count, found the same way as in getActualCount.
            int rownumbers = 0;
            if (days % 7 == 0)
                rownumbers = days / 7 + 1;
            else
                rownumbers = days / 7 + 2;
            firstDay.setTime(sDateFormat.parse(last_selected_time));
            long daySecond = firstDay.getTimeInMillis();
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            long dayFirst = firstDay.getTimeInMillis();
            int index;
            // Zero-based day distance from the 1st to the selected date, as given by
            // CalendarUtils.daysBetween.
            int dd = CalendarUtils.daysBetween(dayFirst, daySecond);
            if (dd < weekfirstOffset) {
                index = 1;
            } else {
                // Example with weekfirstOffset 3: the 10th gives dd 9, stopdays 7, so row 2 (days
                // 4–10). The 11th gives dd 10, stopdays 8, so 8/7 + 2 = row 3.
                int stopdays = dd - (weekfirstOffset - 1);
                if (stopdays % 7 == 0)
                    index = stopdays / 7 + 1;
                else
                    index = stopdays / 7 + 2;
            }

            // The row's offset as a share of the pager height at the time of this call; e.g. 600
            // px, 5 rows, row 3 gives -240. It stays cached until the selected date changes.
            last_selected_time_top = (-(monthViewPager.getMeasuredHeight()) * (index - 1) / rownumbers);
            if (last_selected_time_top == 0) {
                // For the first row, -6 keeps a resting top of 0 on the month-view side of the
                // comparison in onViewPositionChanged.
                last_selected_time_top = -6;
            }
            return last_selected_time_top;
        } catch (Exception e) {

        }
        // Returned on any exception, after the cache key has already been updated.
        return 0;
    }


}
