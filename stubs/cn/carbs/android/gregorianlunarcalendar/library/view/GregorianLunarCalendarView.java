// Stand-in for carbs' GregorianLunarCalendarView: year/month/day wheels (framework NumberPickers) in Gregorian or lunar mode; getCalendarData() gives the picked date.
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GregorianLunarCalendarView extends LinearLayout {
    private static final int YEAR_START = 1901;
    private static final int YEAR_END = 2099;
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private ChineseCalendar current = new ChineseCalendar();
    private boolean gregorian = true;
    /** Months of the shown lunar year, 1..12, negative for the leap month. */
    private List<Integer> lunarMonths = new ArrayList<>();

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout gets attrs, so none of the view's own styled attributes are read here,
     * unlike the library view, which reads its glcv_ attributes (theme colours, normal text
     * colour, scroll animation) from them.
     */
    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> onWheelChanged();
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    public void init(Calendar calendar, boolean isGregorian) {
        current = new ChineseCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        gregorian = isGregorian;
        refresh();
    }

    public void toGregorianMode() {
        gregorian = true;
        refresh();
    }

    public void toLunarMode() {
        gregorian = false;
        refresh();
    }

    public boolean getIsGregorian() {
        return gregorian;
    }

    public CalendarData getCalendarData() {
        return new CalendarData(new ChineseCalendar(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                current.get(Calendar.DAY_OF_MONTH)), gregorian);
    }

    private void onWheelChanged() {
        int year = yearPicker.getValue();
        if (gregorian) {
            int month = monthPicker.getValue() - 1;
            int max = new ChineseCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            current = new ChineseCalendar(year, month, Math.min(dayPicker.getValue(), max));
        } else {
            List<Integer> months = lunarMonthsOf(year);
            int index = Math.min(monthPicker.getValue(), months.size() - 1);
            // A leap month chosen in another year falls back to the plain month of that number.
            int month = months.get(index);
            int max = lunarMonthLength(year, month);
            current = new ChineseCalendar(true, year, month, Math.min(dayPicker.getValue(), max));
        }
        refresh();
    }

    private void refresh() {
        if (gregorian) {
            setRange(yearPicker, YEAR_START, YEAR_END, null, current.get(Calendar.YEAR));
            setRange(monthPicker, 1, 12, null, current.get(Calendar.MONTH) + 1);
            setRange(dayPicker, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), null, current.get(Calendar.DAY_OF_MONTH));
        } else {
            int year = current.get(ChineseCalendar.CHINESE_YEAR);
            int month = current.get(ChineseCalendar.CHINESE_MONTH);
            lunarMonths = lunarMonthsOf(year);
            String[] monthLabels = new String[lunarMonths.size()];
            for (int i = 0; i < monthLabels.length; i++) {
                int m = lunarMonths.get(i);
                monthLabels[i] = (m < 0 ? "闰" : "") + LUNAR_MONTHS[Math.abs(m) - 1];
            }
            int days = lunarMonthLength(year, month);
            String[] dayLabels = new String[days];
            for (int d = 1; d <= days; d++) {
                dayLabels[d - 1] = d == 10 ? "初十" : d == 20 ? "二十" : d == 30 ? "三十" : DAY_TENS[d / 10] + DAY_UNITS[d % 10];
            }
            setRange(yearPicker, YEAR_START, YEAR_END, null, year);
            setRange(monthPicker, 0, monthLabels.length - 1, monthLabels, Math.max(0, lunarMonths.indexOf(month)));
            setRange(dayPicker, 1, days, dayLabels, current.get(ChineseCalendar.CHINESE_DATE));
        }
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] labels, int value) {
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    private static List<Integer> lunarMonthsOf(int lunarYear) {
        List<Integer> months = new ArrayList<>();
        android.icu.util.ChineseCalendar icu = firstDay(lunarYear, 1);
        int extendedYear = icu.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR);
        while (icu.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
            int m = icu.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            months.add(icu.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -m : m);
            icu.add(android.icu.util.ChineseCalendar.MONTH, 1);
        }
        return months;
    }

    private static int lunarMonthLength(int lunarYear, int month) {
        return firstDay(lunarYear, month).getActualMaximum(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
    }

    private static android.icu.util.ChineseCalendar firstDay(int lunarYear, int month) {
        ChineseCalendar first = new ChineseCalendar(true, lunarYear, month, 1);
        android.icu.util.ChineseCalendar icu = new android.icu.util.ChineseCalendar();
        icu.setTimeInMillis(first.getTimeInMillis());
        return icu;
    }

    /** The picked date and the mode it was picked in. */
    public static class CalendarData {
        private final ChineseCalendar calendar;
        private final boolean isGregorian;

        public CalendarData(ChineseCalendar calendar, boolean isGregorian) {
            this.calendar = calendar;
            this.isGregorian = isGregorian;
        }

        public ChineseCalendar getCalendar() {
            return calendar;
        }

        public boolean isGregorian() {
            return isGregorian;
        }
    }
}
