/*
 * Stops voice playback in the chat screen. A click acts only while the static isPlaying flag is
 * set, and then it stops the listener held in the static currentPlayListener, which may differ
 * from the clicked one. Stopping halts the animation, stops and releases the player, clears the
 * flag and ChatActivity's playMsgId, and redraws the adapter.
 */
package cn.com.fensanix.vxia.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.ChatActivity;

public class VoicePlayClickListener implements View.OnClickListener {

    Activity activity;
    ImageView iv_read_status;
    MediaPlayer mediaPlayer = null;
    ImageView voiceIconView;
    private BaseAdapter adapter;

    private AnimationDrawable voiceAnimation = null;
    /**
     * Static and shared by all instances, so only one playback is tracked at a time.
     */
    public static boolean isPlaying = false;

    public static VoicePlayClickListener currentPlayListener = null;

    /**
     * 正在播放时点击则停止当前播放
     */
    @Override
    public void onClick(View view) {
        String st = activity.getResources().getString(R.string.Is_download_voice_click_later);


        if (isPlaying) {
            currentPlayListener.stopPlayVoice();

        }
    }

    /**
     * activity must be a ChatActivity, because playMsgId is cleared through a cast.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (mediaPlayer != null) {
            // The player is released after stopping, so this instance cannot be started again.
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        ((ChatActivity) activity).playMsgId = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
