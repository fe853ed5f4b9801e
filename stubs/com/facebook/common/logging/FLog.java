// Stand-in for Fresco's FLog: the minimum level for Fresco's own logging.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    private static int minimumLoggingLevel = WARN;

    public static void setMinimumLoggingLevel(int level) {
        minimumLoggingLevel = level;
    }

    public static boolean isLoggable(int level) {
        return level >= minimumLoggingLevel;
    }
}
