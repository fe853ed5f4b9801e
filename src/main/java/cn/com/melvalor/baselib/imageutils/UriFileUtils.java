/*
 * Resolves a Uri to a local File and returns null when it can't. A content Uri is copied into the
 * cache directory, so each call makes a new copy.
 */
package cn.com.melvalor.baselib.imageutils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uri 对应的本地文件：file 或无 scheme 的路径直接返回该文件，content 则复制到缓存目录
 */
public class UriFileUtils {

    /** 取不到时返回 null */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path, and the file must already exist.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            File file = new File(path);
            return file.exists() ? file : null;
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        // Named after the current time in milliseconds. The caller owns this copy, and nothing
        // here deletes it.
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams close even when reading or writing throws; the IOException still
            // reaches the caller.
            out.close();
            in.close();
        }
        return file;
    }
}
