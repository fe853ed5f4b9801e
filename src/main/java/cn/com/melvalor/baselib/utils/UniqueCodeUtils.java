/*
 * Returns a six-digit code kept in memory and in the uniqueCode_SP preferences, created once from
 * the clock.
 */
package cn.com.melvalor.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.AppContext;

public class UniqueCodeUtils {

    private static String uniqueCode = "";

    /**
     * 用户唯一码：取当前时间戳的后6位，并保存到本地
     *
     * @return
     */
    public static String getUniqueCode() {
        if (TextUtils.isEmpty(uniqueCode)) {
            SharedPreferences sp = AppContext.Companion.getApplication().getSharedPreferences("uniqueCode_SP", Context.MODE_PRIVATE);
            uniqueCode = sp.getString("uniqueCode", "");
            if (TextUtils.isEmpty(uniqueCode)) {
                // Takes the last six digits of the current milliseconds, so 1700000123456 gives
                // "123456"; leading zeros are kept because the code stays a string.
                String time = String.valueOf(System.currentTimeMillis());
                uniqueCode = time.substring(time.length() - 6);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uniqueCode", uniqueCode);
                // commit writes before returning.
                editor.commit();
            }
        }
        return uniqueCode;
    }
}
