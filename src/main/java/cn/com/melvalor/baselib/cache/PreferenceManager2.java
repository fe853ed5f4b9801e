/*
 * Keeps one lazily created instance, created under the class lock from the application context
 * that AppContext supplies, and reads and writes string entries in a private preferences file.
 * Missing keys read as an empty string, and writes use apply(), which updates memory at once and
 * saves to disk in the background.
 */
package cn.com.melvalor.baselib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * 应用偏好设置文件（以包名命名，与 MyPreference 同一个文件）的读写
 */
public class PreferenceManager2 {

    private static PreferenceManager2 instance;

    private final SharedPreferences settings;

    private PreferenceManager2(Context context) {
        settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2(AppContext.Companion.getContext());
        }
        return instance;
    }

    /** 没有时返回 "" */
    public String getString(String key) {
        return settings.getString(key, "");
    }

    public void putString(String key, String value) {
        settings.edit().putString(key, value).apply();
    }

    /** 机型信息前缀，没有时为 "" */
    public String getHandSetPrefix() {
        return getString("handSetPrefix");
    }

    /** 请求授权用的登录会话（登录时由 MyPreference 存入） */
    public String getAuthKey() {
        return getString("loginMySess");
    }
}
