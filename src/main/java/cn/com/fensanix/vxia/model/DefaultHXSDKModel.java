/*
 * Implements HXSDKModel on MyPreference, so the values outlive the process. Each call fetches the
 * preference instance with the stored context and reads or writes one key.
 */
package cn.com.fensanix.vxia.model;

import android.content.Context;

import cn.com.fensanix.vxia.cache.MyPreference;

/**
 * Keeps the chat account and message settings in MyPreference: the HX id and password under the
 * keys LoginActivity writes at login (HX_LOGIN_USERNAME, HX_LOGIN_PASSWORD); sound and vibrate
 * are on until turned off.
 */
public class DefaultHXSDKModel extends HXSDKModel {
    private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";

    /**
     * Set once in the constructor; every preference lookup passes it.
     */
    protected Context context = null;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    private MyPreference pref() {
        // Fetched on each call rather than cached in a field.
        return MyPreference.getInstance(context);
    }

    @Override
    public boolean saveHXId(String hxId) {
        pref().setStringValue(MyPreference.HX_LOGIN_USERNAME, hxId);
        // Always true; the outcome of the write is not checked, and savePassword does the same.
        return true;
    }

    @Override
    public String getHXId() {
        return pref().getStringValue(MyPreference.HX_LOGIN_USERNAME);
    }

    @Override
    public boolean savePassword(String pwd) {
        pref().setStringValue(MyPreference.HX_LOGIN_PASSWORD, pwd);
        return true;
    }

    @Override
    public String getPwd() {
        return pref().getStringValue(MyPreference.HX_LOGIN_PASSWORD);
    }

    @Override
    public boolean getSettingMsgSound() {
        // True when no value has been stored; getSettingMsgVibrate has the same default.
        return pref().getBooleanValue(SHARED_KEY_SETTING_SOUND, true);
    }

    @Override
    public void setSettingMsgSound(boolean paramBoolean) {
        pref().setBooleanValue(SHARED_KEY_SETTING_SOUND, paramBoolean);
    }

    @Override
    public boolean getSettingMsgVibrate() {
        return pref().getBooleanValue(SHARED_KEY_SETTING_VIBRATE, true);
    }

    @Override
    public void setSettingMsgVibrate(boolean paramBoolean) {
        pref().setBooleanValue(SHARED_KEY_SETTING_VIBRATE, paramBoolean);
    }
}
