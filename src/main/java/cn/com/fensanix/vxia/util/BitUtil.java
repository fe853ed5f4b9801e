/*
 * Encodes a Bitmap as a JPEG at quality 100 and returns the bytes as Base64 text.
 */
package cn.com.fensanix.vxia.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitUtil {

    /** 图片转 JPEG 的 Base64 文本 */
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Base64.DEFAULT breaks the output into lines.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
