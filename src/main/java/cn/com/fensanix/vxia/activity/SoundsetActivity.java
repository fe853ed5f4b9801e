/*
 * Lets the user turn message sound and vibration on or off and shows the chosen alert ringtone.
 * Views are injected by xUtils after the content is set, and both switches read and write the
 * settings model taken from the SDK helper, each shown as a pair of open and close icons with one
 * visible. Clicking a row flips the model value and swaps its icons; two other rows open the
 * timed-reminder and ringtone screens. The ringtone label is rebuilt on every resume, so a choice
 * made on the ringtone screen shows on return.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.manager.ManufacturerManager;
import cn.com.fensanix.vxia.model.HXSDKModel;
import cn.com.fensanix.vxia.util.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

/**
 * 提示音（震动）设置
 */
public class SoundsetActivity extends AbstractWhiteActivity {
    @ViewInject(R.id.sound_open_imgview)
    ImageView sound_open;
    @ViewInject(R.id.sound_close_imgview)
    ImageView sound_close;

    @ViewInject(R.id.open_vibrate)
    ImageView open_vibrate;
    @ViewInject(R.id.close_vibrate)
    ImageView close_vibrate;

    @ViewInject(R.id.sound_set_tixinglingsheng_textview)
    TextView lingsheng_text;
    private HXSDKModel defaultHXSDKModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_set_sound);
        absSetTitle();
        // Injection has to come after absSetContentView so the annotated fields can find their
        // views in the inflated layout.
        x.view().inject(this);

        // The model is kept for the whole screen; the click handlers read its current value to
        // pick the new state and write it straight back.
        defaultHXSDKModel = HXSDKHelper.getInstance().getModel();

        // Initial icons mirror the stored setting, so exactly one of each pair is visible when the
        // screen opens.
        if (defaultHXSDKModel.getSettingMsgSound()) {
            sound_open.setVisibility(View.VISIBLE);
            sound_close.setVisibility(View.INVISIBLE);
        } else {
            sound_open.setVisibility(View.INVISIBLE);
            sound_close.setVisibility(View.VISIBLE);
        }


        if (defaultHXSDKModel.getSettingMsgVibrate()) {
            open_vibrate.setVisibility(View.VISIBLE);
            close_vibrate.setVisibility(View.INVISIBLE);
        } else {
            open_vibrate.setVisibility(View.INVISIBLE);
            close_vibrate.setVisibility(View.VISIBLE);
        }
    }

    private void absSetTitle() {
        AbsGetTitleTextView().setText("提示音设置");
        final ImageView right_button = AbsGetRightImageViewLayout();
        right_button.setVisibility(View.INVISIBLE);
    }

    /**
     * The Event annotation makes xUtils bind this private method as the sound row's click
     * listener; each click flips the stored setting and the icon pair together.
     */
    @Event(type = View.OnClickListener.class, value = R.id.sound_all_line)
    private void soundOnclick(View view) {
        if (defaultHXSDKModel.getSettingMsgSound()) {
            defaultHXSDKModel.setSettingMsgSound(false);
            sound_open.setVisibility(View.INVISIBLE);
            sound_close.setVisibility(View.VISIBLE);
        } else {
            defaultHXSDKModel.setSettingMsgSound(true);
            sound_open.setVisibility(View.VISIBLE);
            sound_close.setVisibility(View.INVISIBLE);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.vibrate_all_line)
    private void vibrateOnclick(View view) {
        if (defaultHXSDKModel.getSettingMsgVibrate()) {
            defaultHXSDKModel.setSettingMsgVibrate(false);
            open_vibrate.setVisibility(View.INVISIBLE);
            close_vibrate.setVisibility(View.VISIBLE);
        } else {
            defaultHXSDKModel.setSettingMsgVibrate(true);
            open_vibrate.setVisibility(View.VISIBLE);
            close_vibrate.setVisibility(View.INVISIBLE);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.sound_setontime_line)
    private void setTimeOnclick(View view) {
        startActivity(SetAlarmViewPageActivity.class);
    }

    @Event(type = View.OnClickListener.class, value = R.id.sound_set_tixinglingsheng_linlayout)
    private void soundSetOnclick(View view) {
        startActivity(AlarmSoundsActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.canUsePush) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
        // Done on resume rather than only in onCreate so the label updates after coming back from
        // the ringtone screen.
        initSound();
    }

    private void initSound() {
        // True on XM devices and on every device that is not HW, so only a HW device that is not
        // XM gets an empty label.
        if (ManufacturerManager.INSTANCE.isXMManufacturer() || !ManufacturerManager.INSTANCE.isHWManufacturer()) {

            // The key is the logged-in user id plus a fixed suffix, so each user keeps a separate
            // choice.
            String alarmName = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId()
                    + "set_tixing_music_choose");//用户上次选择的是我们的铃声还是系统铃声。

            if (StringUtil.isNull(alarmName)) {
                lingsheng_text.setText("ring_1(默认)");
            } else {
                // Known ring keys map to display names, matched ignoring case; any other stored
                // value is shown unchanged.
                if (alarmName.equalsIgnoreCase("ring_1")) {
                    lingsheng_text.setText("ring_1(默认)");
                } else if (alarmName.equalsIgnoreCase("ring_3")) {
                    lingsheng_text.setText("莎莉花园(30”)");
                } else if (alarmName.equalsIgnoreCase("ring_4")) {
                    lingsheng_text.setText("爱の群像(30”)");
                } else {
                    lingsheng_text.setText(alarmName);
                }
            }

            // A missing choice is saved as ring_1, so the default shown above is also what gets
            // stored.
            if (StringUtil.isNull(alarmName)) {
                MyPreference.getInstance().setStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose", "ring_1");
            }
        } else {
            lingsheng_text.setText("");
        }
    }

}
