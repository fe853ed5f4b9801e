package cn.com.fensanix.vxia.util;

/**
 * 字符串转 long，空或无法解析时返回默认值
 */
public class LongUtil {

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
