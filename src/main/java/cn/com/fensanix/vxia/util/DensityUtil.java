/*
 * Converts dp and sp to whole pixels by multiplying by the display density or font scale and
 * adding 0.5 before the cast truncates.
 */
package cn.com.fensanix.vxia.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtil {

    /** dp 转像素（四舍五入） */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28; -10 dp gives -27.
        return (int) (dpValue * scale + 0.5f);
    }

    /** dp 转像素，按系统的屏幕密度 */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /** sp 转像素（四舍五入） */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
