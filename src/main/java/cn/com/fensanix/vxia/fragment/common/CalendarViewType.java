/*
 * Integer codes for calendar display modes, numbered 1 to 6; DEFAULT and RILI share the value 1,
 * so a check against either constant matches both.
 */
package cn.com.fensanix.vxia.fragment.common;

public class CalendarViewType {

    /**
     * 默认
     */
    public static final int DEFAULT = 1;
    /**
     * 日历
     */
    public static final int RILI = 1;
    /**
     * 日程
     */
    public static final int RICHENG = 2;
    /**
     * 日视图
     */
    public static final int DAY= 3;
    /**
     * 周视图
     */
    public static final int WEEK= 4;
    /**
     * 月视图
     */
    public static final int MONTH= 5;
    /**
     * 不显示日历或者日程
     */
    public static final int NONE= 6;
}
