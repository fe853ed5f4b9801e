/*
 * Null-safe checks on CharSequence for emptiness, blankness and content equality. Equality
 * compares through toString, so a String and a StringBuilder with the same chars are equal.
 */
package cn.com.melvalor.baselib.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    /** null 或长度为 0 */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** null、长度为 0 或只有空白字符 */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        // Stops at the first non-whitespace char; an empty sequence loops zero times and counts as
        // blank.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** 两者都为 null 或内容相同 */
    public static boolean equals(CharSequence a, CharSequence b) {
        // True for the same reference, including when both are null.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }
}
