package cn.com.melvalor.baselib.utils;

public class ApiConfig {
    /**
     * No trailing slash; callers append paths starting with "/".
     */
    public static String getBaseUrl() {
        return "https://api2.service.example/api";
    }
}
