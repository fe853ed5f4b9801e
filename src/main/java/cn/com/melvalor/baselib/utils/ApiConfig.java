/*
 * Supplies the base API address, which a JVM system property can override.
 */
package cn.com.melvalor.baselib.utils;

public class ApiConfig {
    public static String getBaseUrl() {
        return System.getProperty("vxia.api.base", "https://api2.service.example/api");
    }
}
