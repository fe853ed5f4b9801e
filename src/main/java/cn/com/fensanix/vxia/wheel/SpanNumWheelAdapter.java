/*
 * Lists numbers from minValue upward in steps of span, formatted with an optional String.format
 * pattern. It overrides all three adapter methods using its own copies of the range and format;
 * the superclass keeps the MINUTE mode with a null format.
 */
package cn.com.fensanix.vxia.wheel;

/**
 * 按固定间隔显示数值的滚轮，例如每隔5分为一个的滚轮效果
 *
 */
public class SpanNumWheelAdapter extends NumericWheelAdapter{

	
	private int minValue;
	private int maxValue;
	private String format;

    private int span;

    public SpanNumWheelAdapter(int minValue, int maxValue, int span) {
        super(minValue, maxValue, null, false, TypeMode.MINUTE);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.span = span;
    }

    public SpanNumWheelAdapter(int minValue, int maxValue, int span, String format) {
        super(minValue, maxValue, null, false, TypeMode.MINUTE);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.span = span;
        this.format = format;
    }


    @Override
    public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index i maps to minValue plus i times span, so min 0, span 5 and index 3 give 15.
			int value = minValue + index * span;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Divides the inclusive range by span using integer division: 0..59 with span 5 gives 60/5
		// = 12 items, ending at 55.
		return (maxValue - minValue + 1) / span;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}


}
