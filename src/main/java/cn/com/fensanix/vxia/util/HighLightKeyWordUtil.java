/*
 * Wraps text in a SpannableString and paints a background color over each case-insensitive match
 * of the keyword, scanning left to right; null text gives an empty string.
 */
package cn.com.fensanix.vxia.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import java.util.Locale;

/**
 * 搜索结果中把关键字（不分大小写）用颜色标出
 */
public class HighLightKeyWordUtil {

    public static SpannableString getHighLightKeyWord(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (text == null || StringUtil.isNull(keyword)) {
            return s;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lowerText.indexOf(lowerKey, from)) >= 0) {
            s.setSpan(new BackgroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming after the match keeps matches from overlapping: keyword "aa" in "aaa" marks
            // only 0..2.
            from = index + lowerKey.length();
        }
        return s;
    }
}
