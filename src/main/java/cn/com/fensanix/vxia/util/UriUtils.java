/*
 * Turns a File into a Uri, using FileProvider from SDK 24 up and a plain file Uri below that.
 */
package cn.com.fensanix.vxia.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri工具类
 */
public class UriUtils {
    /**
     * 应对android7.0以上的Uri类
     *
     * @param context 上下文
     * @param file    文件
     * @return 地址
     */
    public static Uri fromFile(Context context, File file) {
        if (file == null || context == null) {
            return null;
        }
        // getUriForFile needs this authority to match a provider declared by the app and throws
        // IllegalArgumentException for files outside its configured paths.
        if (Build.VERSION.SDK_INT > 23) {
            return FileProvider.getUriForFile(context, "cn.com.fensanix.vxia.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
