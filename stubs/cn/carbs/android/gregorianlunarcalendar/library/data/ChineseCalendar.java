// Stand-in for carbs' GregorianLunarCalendar ChineseCalendar: a GregorianCalendar that also answers the lunar year, month (negative for a leap month) and day, worked out by the framework's android.icu ChineseCalendar.
package cn.carbs.android.gregorianlunarcalendar.library.data;

import java.util.GregorianCalendar;

public class ChineseCalendar extends GregorianCalendar {
    public static final int CHINESE_YEAR = 801;
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;
    /** android.icu's EXTENDED_YEAR counts from 2637 BC. */
    private static final int ICU_YEAR_OFFSET = 2637;

    public ChineseCalendar() {
        super();
    }

    /** A Gregorian date; month is 0-based. */
    public ChineseCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    /** A lunar date when isChineseFields: lunar year, month 1..12 (negative for the leap month), day. */
    public ChineseCalendar(boolean isChineseFields, int year, int month, int day) {
        super();
        if (!isChineseFields) {
            set(year, month, day);
            return;
        }
        android.icu.util.ChineseCalendar icu = new android.icu.util.ChineseCalendar();
        icu.clear();
        icu.set(android.icu.util.ChineseCalendar.EXTENDED_YEAR, year + ICU_YEAR_OFFSET);
        icu.set(android.icu.util.ChineseCalendar.MONTH, Math.abs(month) - 1);
        icu.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, month < 0 ? 1 : 0);
        icu.set(android.icu.util.ChineseCalendar.DAY_OF_MONTH, day);
        GregorianCalendar g = new GregorianCalendar();
        g.setTimeInMillis(icu.getTimeInMillis());
        clear();
        set(g.get(YEAR), g.get(MONTH), g.get(DAY_OF_MONTH));
    }

    private android.icu.util.ChineseCalendar lunar() {
        android.icu.util.ChineseCalendar icu = new android.icu.util.ChineseCalendar();
        icu.setTimeInMillis(new GregorianCalendar(get(YEAR), get(MONTH), get(DAY_OF_MONTH), 12, 0).getTimeInMillis());
        return icu;
    }

    @Override
    public int get(int field) {
        switch (field) {
            case CHINESE_YEAR:
                return lunar().get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - ICU_YEAR_OFFSET;
            case CHINESE_MONTH: {
                android.icu.util.ChineseCalendar icu = lunar();
                int month = icu.get(android.icu.util.ChineseCalendar.MONTH) + 1;
                return icu.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
            }
            case CHINESE_DATE:
                return lunar().get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
            default:
                return super.get(field);
        }
    }
}
