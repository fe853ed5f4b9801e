/*
 * Offers three static entry points for date, date-time and time choices, each taking a
 * DialogUtil.showTimeChoose callback; their bodies do nothing, so the callback is never invoked.
 */
package cn.com.fensanix.vxia.util;

public final class DialogTimeChooseUtil {

    public static void showDateChoice(DialogUtil.showTimeChoose showTimeChoose, boolean isDelBtn, String delBtnTitle) {
    }

    public static void showDateTimeChoice(DialogUtil.showTimeChoose showTimeChoose, boolean isStart, boolean isLong, boolean isWeek, boolean isDelBtn, String startTime, String delBtnTitle) {
    }

    public static void showTimeChoice(DialogUtil.showTimeChoose result, boolean isBlank, String time, int type) {
    }
}
