/*
 * Reads a raw resource into one string, decoded with the given charset.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public enum RawResourceManager {
    INSTANCE;

    /**
     * 获取raw文件下的资源内容
     *
     * @param context      上下文
     * @param paramInt     文件ID
     * @param paramCharset 文件编码
     * @return
     */
    public String getContentFromRaw(Context context, int paramInt, String paramCharset) {
        String str = "";
        try {
            InputStream localInputStream = context.getResources().openRawResource(paramInt);
            // The buffer is sized from available() and filled by one read. On any exception the
            // stack trace is printed and an empty string is returned.
            byte[] arrayOfByte = new byte[localInputStream.available()];
            localInputStream.read(arrayOfByte);
            str = EncodingUtils.getString(arrayOfByte, paramCharset);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }
}
