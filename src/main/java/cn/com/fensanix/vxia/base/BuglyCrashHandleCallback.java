/*
 * Bugly crash callback that inspects the error type of each crash. When the type contains the full
 * SQLiteFullException class name, it sets the "CatchSQLiteFullException" preference to true. Both
 * hooks then hand their arguments on to the superclass unchanged and return its result.
 */
package cn.com.fensanix.vxia.base;

import android.database.sqlite.SQLiteFullException;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.StringUtil;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

/**
 * @desc 自定义常规错误的处理类
 */
public class BuglyCrashHandleCallback extends CrashReport.CrashHandleCallback {

    // 错误类型包含SQLiteFullException时记录标记
    private void doWithSpecialException(String msg) {
        //android.database.sqlite.SQLiteFullException
        String expDesCN_SQLiteFullException = SQLiteFullException.class.getName();
        // A null or empty error type is skipped. The match is a substring test, so any type name
        // containing the full class name sets the flag.
        if (StringUtil.isNotNull(msg)) {
            if(msg.contains(expDesCN_SQLiteFullException)) {
                MyPreference.getInstance().setBooleanValue("CatchSQLiteFullException",true);
            }
        }
    }

    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                               String errorMessage, String errorStack) {
        doWithSpecialException(errorType);
        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
    }

    @Override
    public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                String errorMessage, String errorStack) {
        doWithSpecialException(errorType);
        return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
    }

}
