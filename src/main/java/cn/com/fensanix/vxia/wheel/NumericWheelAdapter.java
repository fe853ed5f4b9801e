/*
 * Supplies the labels for a date-time picker wheel. Each index maps to minValue plus index, and
 * the chosen TypeMode renders that value as a year, month or day with a Chinese unit suffix, a
 * plain hour or minute, a week tag or a colon. Lunar months and days come from static lookup
 * tables filled once at class load. The item count and maximum label length let the wheel size
 * itself.
 */
package cn.com.fensanix.vxia.wheel;

import android.util.SparseArray;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;
    
    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;
    
    /** 农历月份 */
    private static SparseArray<String> month_Lunar = new SparseArray<String>();
    
    /** 农历日期 */
    private static SparseArray<String> day_Lunar = new SparseArray<String>();
    
    static {
    	
    	// Keys are lunar month numbers 1 to 12, and getItem looks them up by the raw value, so a
    	// lunar MONTH wheel needs its range inside 1..12.
    	month_Lunar.append(1, "正");
    	month_Lunar.append(2, "二");
    	month_Lunar.append(3, "三");
    	month_Lunar.append(4, "四");
    	month_Lunar.append(5, "五");
    	month_Lunar.append(6, "六");
    	month_Lunar.append(7, "七");
    	month_Lunar.append(8, "八");
    	month_Lunar.append(9, "九");
    	month_Lunar.append(10, "十");
    	month_Lunar.append(11, "冬");
    	month_Lunar.append(12, "腊");

    	
        // Keys 1 to 30 cover the lunar day labels, and a lunar DAY wheel reads them by value in
        // the same way.
        day_Lunar.append(1, "初一");
        day_Lunar.append(2, "初二");
        day_Lunar.append(3, "初三");
        day_Lunar.append(4, "初四");
        day_Lunar.append(5, "初五");
        day_Lunar.append(6, "初六");
        day_Lunar.append(7, "初七");
        day_Lunar.append(8, "初八");
        day_Lunar.append(9, "初九");
        day_Lunar.append(10, "初十");
        day_Lunar.append(11, "十一");
        day_Lunar.append(12, "十二");
        day_Lunar.append(13, "十三");
        day_Lunar.append(14, "十四");
        day_Lunar.append(15, "十五");
        day_Lunar.append(16, "十六");
        day_Lunar.append(17, "十七");
        day_Lunar.append(18, "十八");
        day_Lunar.append(19, "十九");
        day_Lunar.append(20, "二十");
        day_Lunar.append(21, "廿一");
        day_Lunar.append(22, "廿二");
        day_Lunar.append(23, "廿三");
        day_Lunar.append(24, "廿四");
        day_Lunar.append(25, "廿五");
        day_Lunar.append(26, "廿六");
        day_Lunar.append(27, "廿七");
        day_Lunar.append(28, "廿八");
        day_Lunar.append(29, "廿九");
        day_Lunar.append(30, "三十");
    }
    
    // Values
    /**
	 * 0:year为年; 1:month为月,2:day为日,3:hour为时,4:minute为分,5:weekdayTag为星期标签,6:时分之间的冒号
	 */
    public enum TypeMode {
    	YEAR, MONTH, DAY, HOUR, MINUTE, WEEK_TAG, HOUR_MIN_MIDDLE_TAG
    }
    
    private TypeMode typeMode;
    private int minValue;
    private int maxValue;
    private boolean isLunarCalendar;

    // format
    private String format;

	/**
	 * Stays null until setTextForWeekTag is called, so until then a WEEK_TAG wheel returns null at
	 * its tag index.
	 */
	private String weekTagText;
    
    /**
     * 
     * @param minValue
     * @param maxValue
     * @param format
     * @param isLunarCalendar 是否是农历
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format, boolean isLunarCalendar, TypeMode typeMode) {
    	this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.isLunarCalendar = isLunarCalendar;
        this.typeMode = typeMode;
    }
    
    @Override
    public String getItem(int index) {
        // Any index outside 0..count-1 skips every branch and returns null.
        if (index >= 0 && index < getItemsCount()) {
            // For example, minValue 2020 and index 3 give 2023, which shows as "2023年" when format
            // is null.
            int value = minValue + index;
            if (typeMode == TypeMode.YEAR) {
                return (format != null ? String.format(format, value) : Integer.toString(value)) + "年";
            }else if (typeMode == TypeMode.MONTH) {
        		if (isLunarCalendar) {
            		// Lunar months ignore format and take their label from the table.
            		return month_Lunar.get(value) + "月";
				}else {
					return (format != null ? String.format(format, value) : Integer.toString(value)) + "月";
				}
			}else if (typeMode == TypeMode.DAY) {
        		if (isLunarCalendar) {
            		return day_Lunar.get(value) + "日";
				}else {
					return (format != null ? String.format(format, value) : Integer.toString(value)) + "日";
				}
			}else if (typeMode == TypeMode.HOUR) {
				return format != null ? String.format(format, value) : Integer.toString(value);
			}else if (typeMode == TypeMode.MINUTE) {
				return format != null ? String.format(format, value) : Integer.toString(value);
			}else if (typeMode == TypeMode.WEEK_TAG) {
				// 只在中间位置返回星期标签的内容
				if (index == (maxValue / 2)+1) {
					// The tag appears only at index maxValue/2+1 with integer division, so for
					// maxValue 5 that is index 3; every other index returns an empty string.
					return weekTagText;
				}else {
					return "";
				}
			}else if (typeMode == TypeMode.HOUR_MIN_MIDDLE_TAG) {
				// 返回时间的冒号
				return ":";
			}else {
				// Reached only when typeMode is null, since each of the seven enum constants has
				// its own branch above.
				return format != null ? String.format(format, value) : Integer.toString(value);
			}
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both branches count the inclusive range, so 1..12 gives 12 items.
        if (typeMode == TypeMode.DAY) {
        	return maxValue - minValue + 1;
        }else {
        	return maxValue - minValue + 1;
		}
    }

    @Override
    public int getMaximumLength() {
        // Takes the digit count of the larger magnitude and adds one for a minus sign: min -5 and
        // max 12 give 2 digits plus 1, so 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        if (typeMode == NumericWheelAdapter.TypeMode.DAY && isLunarCalendar) {
        	// 日期,如果是中文农历日期,则长度扩大一倍
        	maxLen = maxLen * 2;
		}
        return maxLen;
    }

	/**
	 * getItem reads this field on each call, so a change takes effect on the next lookup.
	 */
	public void setTextForWeekTag(String text) {
		this.weekTagText = text;
	}
}
