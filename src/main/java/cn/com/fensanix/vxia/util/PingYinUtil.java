package cn.com.fensanix.vxia.util;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * 汉字转拼音（jpinyin）
 */
public enum PingYinUtil {
    INSTANCE;

    /** 一个汉字的拼音（不带声调，小写）；不是汉字时返回该字符本身 */
    public static String toPinyin(char c) {
        String[] pinyins = PinyinHelper.convertToPinyinArray(c, PinyinFormat.WITHOUT_TONE);
        if (pinyins != null && pinyins.length > 0) {
            return pinyins[0];
        }
        return String.valueOf(c);
    }

    /** 全拼（带声调符号），各字之间用 separator 分隔；出错时返回 "" */
    public static String convertToPinyinString_Tone(String str, String separator) {
        if (str == null) {
            return "";
        }
        try {
            return PinyinHelper.convertToPinyinString(str, separator, PinyinFormat.WITH_TONE_MARK);
        } catch (PinyinException e) {
            return "";
        }
    }

    /** 拼音首字母缩写；出错时返回 "" */
    public static String getShortPinyin(String str) {
        if (str == null) {
            return "";
        }
        try {
            return PinyinHelper.getShortPinyin(str);
        } catch (PinyinException e) {
            return "";
        }
    }
}
