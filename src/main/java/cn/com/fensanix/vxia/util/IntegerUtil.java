package cn.com.fensanix.vxia.util;

/**
 * 字符串转 int，空或无法解析时返回默认值
 */
public class IntegerUtil {

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int valueOf(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }
}
