/*
 * Drives a group of WheelViews as one date-and-time picker. initDateTimePicker finds the wheels in
 * the given view, fills their adapters and places the starting values, while setDate and
 * updateDays keep the day wheel's range in step with the shown year and month. The shared updating
 * flag keeps the picker's own wheel moves from re-entering the date listener or reaching the
 * OnWheelListener, so only changes made outside those updates are reported. Every read goes
 * through getSolarSelected, which turns wheel indexes back into a solar date and converts from
 * lunar when that mode is on. Until initDateTimePicker has run, the date getters return today and
 * the time getters return 0.
 */
package cn.com.fensanix.vxia.wheel;

import android.util.SparseArray;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;

/**
 * Date/time picker built from the WheelViews of a timepicker layout (ids year, month, day, hour,
 * min, and optionally week and hour_min_middle). Months passed to initDateTimePicker are 0-based,
 * like Calendar.MONTH; the get...Selected values are the solar date with a 1-based month. In lunar
 * mode the year, month and day wheels show the lunar date of the same day.
 */
public class WheelMain {

    /**
     * Bounds of the year wheel; a year's index is year - START_YEAR, so 1901 is index 0 and 2099
     * is index 198.
     */
    private static final int START_YEAR = 1901, END_YEAR = 2099;

    private final View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private WheelView wv_week;
    private WheelView wv_hour_min;
    /**
     * Must be set before initDateTimePicker to take effect; it sets the wheels' text size, and 0
     * keeps WheelView's own default.
     */
    public int screenheight;
    private final boolean hasSelectTime;
    private final boolean hasSelectDate;
    /**
     * Chooses whether the year, month and day wheels hold solar or lunar values; the getters
     * always return solar.
     */
    private boolean isLunarCalendar;
    /**
     * Minute step, always at least 1; the minute wheel holds indexes, and a minute is index *
     * interval.
     */
    private int interval = 1;
    private OnWheelListener onWheelListener;
    /**
     * True while the picker moves wheels itself, so listeners fired by those moves neither
     * recompute the date nor notify the OnWheelListener.
     */
    private boolean updating;
    /**
     * initDateTimePicker may run more than once; this makes sure the wheel listeners are
     * registered only on the first run, so each change is handled once.
     */
    private boolean listenersAdded;

    /**
     * Defaults to date wheels shown, time wheels hidden and solar display.
     */
    public WheelMain(View view) {
        this(view, false, true, false);
    }

    public WheelMain(View view, boolean hasSelectTime) {
        this(view, hasSelectTime, true, false);
    }

    public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDate) {
        this(view, hasSelectTime, hasSelectDate, false);
    }

    public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDate, boolean isLunar) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        this.hasSelectDate = hasSelectDate;
        this.isLunarCalendar = isLunar;
    }

    public View getView() {
        return view;
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The time defaults to 00:00.
     */
    public void initDateTimePicker(int year, int month, int day) {
        initDateTimePicker(year, month, day, 0, 0);
    }

    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        initDateTimePicker(year, month, day, h, m, interval);
    }

    /**
     * Shows the given solar date (0-based month) and time; minutes step by interval.
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m, int interval) {
        // A zero or negative step becomes 1, so the divisions below never divide by zero.
        this.interval = interval <= 0 ? 1 : interval;
        // Held for the whole setup so the setCurrentItem calls below report nothing.
        updating = true;
        // Wheels are looked up again on every call; an id missing from the layout gives null, and
        // every later step skips null wheels.
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_week = (WheelView) view.findViewById(R.id.week);
        wv_hour_min = (WheelView) view.findViewById(R.id.hour_min_middle);

        // Text size scales with screen height, e.g. 1920 / 45 = 42 px.
        int textSize = screenheight > 0 ? screenheight / 45 : 0;
        // A date wheel change can make the day out of range (31 after switching to a 30-day
        // month), so the day range and weekday are rebuilt under the guard before the listener is
        // told.
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                updating = true;
                updateDays();
                updateWeek();
                updating = false;
                // Notified only after updating is cleared and the day is settled, so the listener
                // reads a consistent date.
                notifyWheel();
            }
        };
        // Hour and minute changes need no recomputing; they are only passed on.
        OnWheelChangedListener timeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    notifyWheel();
                }
            }
        };
        // Applied only when screenheight produced a size; otherwise WheelView keeps its default.
        for (WheelView w : new WheelView[]{wv_year, wv_month, wv_day, wv_hours, wv_mins, wv_week, wv_hour_min}) {
            if (w != null && textSize > 0) {
                w.TEXT_SIZE = textSize;
            }
        }
        // Only these three wheels get dateListener; the week wheel is derived and does not drive
        // anything.
        for (WheelView w : new WheelView[]{wv_year, wv_month, wv_day}) {
            if (w != null) {
                w.setVisibility(hasSelectDate ? View.VISIBLE : View.GONE);
                if (!listenersAdded) {
                    w.addChangingListener(dateListener);
                }
            }
        }
        // The week wheel is only hidden here; when dates are picked its visibility is left as the
        // layout has it.
        if (wv_week != null && !hasSelectDate) {
            wv_week.setVisibility(View.GONE);
        }
        for (WheelView w : new WheelView[]{wv_hours, wv_mins, wv_hour_min}) {
            if (w != null) {
                w.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
            }
        }
        if (wv_hours != null) {
            // Cyclic, so turning past 23 continues at 0.
            wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d", false, NumericWheelAdapter.TypeMode.HOUR));
            wv_hours.setCyclic(true);
            wv_hours.setCurrentItem(h);
            if (!listenersAdded) {
                wv_hours.addChangingListener(timeListener);
            }
        }
        if (wv_mins != null) {
            wv_mins.setAdapter(new SpanNumWheelAdapter(0, 59, this.interval, "%02d"));
            wv_mins.setCyclic(true);
            // Minutes that fall between steps round down to the step below: m = 37 with interval 5
            // gives index 7, which reads back as 35.
            wv_mins.setCurrentItem(m / this.interval);
            if (!listenersAdded) {
                wv_mins.addChangingListener(timeListener);
            }
        }
        if (wv_hour_min != null) {
            // A single fixed tag item between hours and minutes; tag-only, so it never turns.
            wv_hour_min.setAdapter(new NumericWheelAdapter(0, 0, null, false, NumericWheelAdapter.TypeMode.HOUR_MIN_MIDDLE_TAG));
            wv_hour_min.setOnlyTag(true);
        }
        // Converts the 0-based month taken here to the 1-based month setDate expects.
        setDate(year, month + 1, day);
        listenersAdded = true;
        updating = false;
    }

    /** Puts the solar date (1-based month) on the date wheels, in solar or lunar form. */
    private void setDate(int year, int month, int day) {
        // Without all three date wheels there is nothing to place.
        if (wv_year == null || wv_month == null || wv_day == null) {
            return;
        }
        int y = year, m = month, d = day;
        // If the lunar conversion gives no usable result, the solar numbers are shown as they are.
        if (isLunarCalendar) {
            int[] lunar = LunarCalendar.INSTANCE.getLunarDateBySolarDate(year, month, day);
            if (lunar != null && lunar.length >= 3) {
                y = lunar[0];
                m = lunar[1];
                d = lunar[2];
            }
        }
        // Out-of-range years are pinned to the wheel's ends, e.g. 2150 shows as 2099.
        y = Math.max(START_YEAR, Math.min(END_YEAR, y));
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, null, false, NumericWheelAdapter.TypeMode.YEAR));
        wv_year.setCurrentItem(y - START_YEAR);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, null, isLunarCalendar, NumericWheelAdapter.TypeMode.MONTH));
        wv_month.setCyclic(true);
        // The month must be placed before updateDays, which reads it to size the day wheel.
        wv_month.setCurrentItem(m - 1);
        wv_day.setCyclic(true);
        updateDays();
        // A day past the month's length lands on its last day: d = 31 with a 30-day month gives
        // index min(31, 30) - 1 = 29.
        wv_day.setCurrentItem(Math.min(d, wv_day.getAdapter().getItemsCount()) - 1);
        updateWeek();
    }

    /** Sets the day wheel's range to the length of the shown month (30 for a lunar month). */
    private void updateDays() {
        if (wv_year == null || wv_month == null || wv_day == null) {
            return;
        }
        int maxDay;
        // Every lunar month is given 30 days; getSolarSelected steps back when day 30 does not
        // exist.
        if (isLunarCalendar) {
            maxDay = 30;
        } else {
            Calendar c = Calendar.getInstance();
            // clear() drops the current time fields so only the year, month and day set next
            // count.
            c.clear();
            // The month wheel's index is 0-based like Calendar.MONTH, so it is used as is;
            // February 2024 gives 29 and February 2023 gives 28.
            c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
            maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        int current = wv_day.getCurrentItem();
        // Setting the new adapter clamps the current day to the new range, so a picked day 31
        // becomes the month's last day.
        wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, null, isLunarCalendar, NumericWheelAdapter.TypeMode.DAY));
        if (current > maxDay - 1) {
            wv_day.setCurrentItem(maxDay - 1);
        }
    }

    private void updateWeek() {
        // Nothing to show when there is no week wheel or dates are not picked.
        if (wv_week == null || !hasSelectDate) {
            return;
        }
        NumericWheelAdapter adapter = new NumericWheelAdapter(0, 6, null, false, NumericWheelAdapter.TypeMode.WEEK_TAG);
        // The weekday always comes from the solar date, even when the wheels show lunar values.
        int[] solar = getSolarSelected();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(solar[0], solar[1] - 1, solar[2]);
        // The short weekday name in Chinese, shown as the wheel's tag text.
        adapter.setTextForWeekTag(new SimpleDateFormat("EEE", Locale.CHINA).format(c.getTime()));
        wv_week.setAdapter(adapter);
        wv_week.setOnlyTag(true);
        // the tag row of a WEEK_TAG adapter is index 6 / 2 + 1
        wv_week.setCurrentItem(4);
    }

    /**
     * Called only from the wheel listeners once updating is false; initDateTimePicker and
     * setIsLunarCalendar never notify.
     */
    private void notifyWheel() {
        if (onWheelListener != null) {
            onWheelListener.OnOnWheelChanged();
        }
    }

    /** The solar year, 1-based month and day shown; a lunar pick is converted. */
    private int[] getSolarSelected() {
        // Before the wheels are found, today's date stands in.
        if (wv_year == null || wv_month == null || wv_day == null) {
            Calendar c = Calendar.getInstance();
            return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
        }
        int y = wv_year.getCurrentItem() + START_YEAR;
        int m = wv_month.getCurrentItem() + 1;
        int d = wv_day.getCurrentItem() + 1;
        if (!isLunarCalendar) {
            return new int[]{y, m, d};
        }
        // a lunar month may have 29 days: day 30 then falls back to the last day
        for (int day = d; day >= 1; day--) {
            // Tries the picked lunar day and then each earlier day until the conversion gives a
            // result.
            int[] solar = LunarCalendar.INSTANCE.getSolarDateByLunarDate(y, m, day, 0);
            if (solar != null && solar.length >= 3) {
                return new int[]{solar[0], solar[1], solar[2]};
            }
        }
        // If no lunar day converts, the raw wheel values are returned unconverted.
        return new int[]{y, m, d};
    }

    public int getYearSelected() {
        return getSolarSelected()[0];
    }

    public int getMonthSelected() {
        return getSolarSelected()[1];
    }

    public int getDaySelected() {
        return getSolarSelected()[2];
    }

    /**
     * The hour index is the hour itself, since the wheel runs from 0 to 23.
     */
    public int getHourSelected() {
        return wv_hours == null ? 0 : wv_hours.getCurrentItem();
    }

    /** The index on the minute wheel; times getInterval() it is the minute. */
    public int getMinSelected() {
        return wv_mins == null ? 0 : wv_mins.getCurrentItem();
    }

    /**
     * The picked solar date as "yyyy-MM-dd", followed by " HH:mm" when the time is picked too.
     */
    public String getTime() {
        // E.g. 2024-03-05 with hour 8 and minute index 7 at interval 5 gives "2024-03-05 08:35".
        int[] s = getSolarSelected();
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "%04d-%02d-%02d", s[0], s[1], s[2]));
        if (hasSelectTime) {
            sb.append(String.format(Locale.US, " %02d:%02d", getHourSelected(), getMinSelected() * interval));
        }
        return sb.toString();
    }

    /**
     * Key 1: the solar date "yyyy-MM-dd"; key 2: the same day's lunar date "yyyy-MM-dd".
     */
    public SparseArray<String> getSpecifiedDate() {
        SparseArray<String> result = new SparseArray<String>();
        int[] s = getSolarSelected();
        result.put(1, String.format(Locale.US, "%04d-%02d-%02d", s[0], s[1], s[2]));
        // Key 2 is left out when the lunar conversion gives no usable result.
        int[] lunar = LunarCalendar.INSTANCE.getLunarDateBySolarDate(s[0], s[1], s[2]);
        if (lunar != null && lunar.length >= 3) {
            result.put(2, String.format(Locale.US, "%04d-%02d-%02d", lunar[0], lunar[1], lunar[2]));
        }
        return result;
    }

    /** Switches between solar and lunar display, keeping the same day. */
    public void changeToReserse() {
        // Goes through setIsLunarCalendar, so the shown day is carried across.
        setIsLunarCalendar(!isLunarCalendar);
    }

    public void setIsLunarCalendar(boolean isLunar) {
        if (isLunar == isLunarCalendar) {
            return;
        }
        // Read before the flag flips, because getSolarSelected reads the wheels according to the
        // current mode.
        int[] s = getSolarSelected();
        isLunarCalendar = isLunar;
        // Rebuilding the wheels fires their listeners; the guard keeps those from recomputing or
        // notifying.
        updating = true;
        setDate(s[0], s[1], s[2]);
        updating = false;
    }

    public boolean isLunarCalendar() {
        return isLunarCalendar;
    }

    /**
     * Told whenever any wheel's value changes.
     */
    public interface OnWheelListener {
        /**
         * Called on the main thread from the wheels' change listeners.
         */
        void OnOnWheelChanged();
    }
}
