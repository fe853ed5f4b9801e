/*
 * Holds process-wide bit flags in one shared instance; isSet is true when any bit of the given
 * mask is on.
 */
package cn.com.melvalor.baselib.utils;

/**
 * 本地相册扫描的开关标志（按位），如 SKIP_SCAN 置上时不做后台扫描
 */
public class ScanConfig {
    public static final int SKIP_SCAN = 1;

    private static final ScanConfig instance = new ScanConfig();

    /**
     * volatile, so a flag set on one thread is visible to others.
     */
    private volatile int flags;

    public static ScanConfig getInstance() {
        return instance;
    }

    public boolean isSet(int flag) {
        return (flags & flag) != 0;
    }

    public void set(int flag) {
        flags |= flag;
    }
}
