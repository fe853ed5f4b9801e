package cn.ZENTEVIA.landcalendar.weekview;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads WeekView's events a month at a time from a MonthChangeListener.
 */
public class MonthLoader {

    private MonthChangeListener mOnMonthChangeListener;

    public MonthLoader(MonthChangeListener listener) {
        this.mOnMonthChangeListener = listener;
    }

    public MonthChangeListener getOnMonthChangeListener() {
        return mOnMonthChangeListener;
    }

    public void setOnMonthChangeListener(MonthChangeListener listener) {
        this.mOnMonthChangeListener = listener;
    }

    /**
     * The events of the given year and 1-based month, never null.
     */
    public List<? extends WeekViewEvent> onLoad(int year, int month, WeekView view) {
        if (mOnMonthChangeListener == null) {
            return new ArrayList<WeekViewEvent>();
        }
        List<? extends WeekViewEvent> events = mOnMonthChangeListener.onMonthChange(year, month, view);
        return events == null ? new ArrayList<WeekViewEvent>() : events;
    }

    public interface MonthChangeListener {
        /**
         * @param newYear  the year to load
         * @param newMonth the 1-based month to load
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth, WeekView view);
    }
}
