/*
 * Reports whether external storage is mounted read-write; a read-only mount gives false.
 */
package cn.com.fensanix.vxia.util;

import android.os.Environment;

public class CommonUtils {

    /** 外部存储是否可用 */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
