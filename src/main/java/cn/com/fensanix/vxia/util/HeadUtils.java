/*
 * Builds the base URLs for the API, the activity pages and the share page. The choice between test
 * and formal hosts is read from the stored ISTEST preference on every call. A system property
 * named vxia.api.base, when set, overrides the API and image bases.
 */
package cn.com.fensanix.vxia.util;

import cn.com.fensanix.vxia.cache.MyPreference;

public class HeadUtils {

    /**
     * The field is overwritten on every get_ISTEST_status call, so it only ever holds the last
     * value read.
     */
    private static boolean ISTEST = false;//是否测试接口

    /**
     * 测试地址
     */
    public static String getDebugHead() {
        return "https://api-dev.example/api";
    }

    /**
     * 正式地址
     */
    public static String getFormalHead() {
        return "https://api.example/api";
    }

    /**
     * 活动地址
     */
    public static String getActivityHead() {
        return get_ISTEST_status() ? "https://activity-dev.example" : "https://activity.example";
    }


    /**
     * 图片地址
     */
    public static String getImageHead() {
        // The image base ignores the test flag, so it points at the formal API unless the system
        // property is set.
        return System.getProperty("vxia.api.base", "https://api.example/api");
    }

    public static String getHead() {
        // A set system property wins over the flag. The flag only decides the fallback when the
        // property is absent.
        return System.getProperty("vxia.api.base", get_ISTEST_status() ? getDebugHead() : getFormalHead());
    }

    public static void set_ISTEST_status(boolean is_TEST_status) {
        MyPreference.getInstance().setBooleanValue("ISTEST", is_TEST_status);
    }

    public static boolean get_ISTEST_status() {
        ISTEST = MyPreference.getInstance().getBooleanValue("ISTEST", false);
        return ISTEST;
    }

    public static String getShareHead() {
        String url = HeadUtils.getActivityHead() + "/share_wx";
        return url;
    }
}
