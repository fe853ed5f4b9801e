/*
 * Decides whether a message alert may sound or vibrate by combining the device ringer mode with
 * the user's message settings in HXSDKModel. The AudioManager comes from the first context passed
 * in and is cached in the singleton.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.media.AudioManager;

import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.model.HXSDKModel;

/**
 * 音频处理
 */
public enum SoundVibratorManager {
    INSTANCE;
    private AudioManager audioManager;

    /**
     * 是否震“声音"
     *
     * @param context
     * @return
     */
    public boolean getCanSound(Context context) {
        boolean canSound;
        HXSDKModel model = HXSDKHelper.getInstance().getModel();
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Only silent mode blocks sound. Vibrate mode does not count as silent, so sound is
        // allowed there when the setting is on.
        canSound = !(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
        canSound = canSound && model.getSettingMsgSound();
        return canSound;
    }

    /**
     * 是否震震“震动"
     *
     * @param context
     * @return
     */
    public boolean getCanVibrator(Context context) {
        boolean canVibrator;
        HXSDKModel model = HXSDKHelper.getInstance().getModel();
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Same ringer test as getCanSound, paired with the vibrate setting instead.
        canVibrator = !(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
        canVibrator = canVibrator && model.getSettingMsgVibrate();
        return canVibrator;
    }

}
