/*
 * Plays one alert sound at a time, from a Uri or a raw resource id, through a single shared
 * MediaPlayer on the system audio stream. playRaw builds and prepares the player, then payImp
 * starts it and, while it plays, listens for screen on/off broadcasts and call-state changes.
 * Playback ends through stopPlay, which is reached from completion, from a ringing or active call,
 * from a delayed stop thread on one maker's devices, or from an outside caller. stopPlay releases
 * the player and removes both listeners. mContext holds the context of the latest playRaw, and the
 * listeners are registered and removed on it.
 */
package cn.com.fensanix.vxia.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.StringUtil;

import java.io.IOException;

// define a single enum element
public enum MediaPlayManager {
    INSTANCE;
    private MediaPlayer mediaPlayer;
    /**
     * Static lock that serializes stopPlay. stopPlay can be entered from the completion callback,
     * the phone listener, the delay thread and outside callers.
     */
    private static Object lock = new Object();
    /**
     * Set by payImp just before start and cleared by stopPlay or by a failed start. While it is
     * true, createMediaPlayer keeps the current player.
     */
    private boolean isPlaying = false;
    private Context mContext;

    private OnePhoneStateListener onePhoneStateListener;
    private ScreenBroadcastReceiver screenBroadcastReceiver;

    /**
     * Runs only when isSamSungManufacturer is true. A background thread waits, then stops playback
     * if a player is still playing. The wait depends on the logged-in user's chosen sound:
     * "ring_3" or "ring_4" waits 30000 ms, and any other value, including an empty one, waits
     * 10000 ms.
     */
    private void StopPlayDelayForSamSung() {
        //三星手机上延时（30s 或 10s）后停止播放
        if (ManufacturerManager.INSTANCE.isSamSungManufacturer()) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        String tCurrentSound = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose");
                        if (!StringUtil.isNull(tCurrentSound) && !"ring_1".equalsIgnoreCase(tCurrentSound) && !"ring_2".equalsIgnoreCase(tCurrentSound) && ("ring_3".equalsIgnoreCase(tCurrentSound) || "ring_4".equalsIgnoreCase(tCurrentSound))) {
                            Thread.sleep(1000 * 30);
                        } else {
                            Thread.sleep(1000 * 10);
                        }
                        // This reads whichever player is current when the thread wakes, which may
                        // be one created by a later playRaw.
                        if (MediaPlayManager.this.getMediaPlayer() != null) {
                            if (MediaPlayManager.this.getMediaPlayer().isPlaying()) {
                                stopPlay();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, also ends playback.
                        stopPlay();
                    }
                }
            };
            thread.start();
        }
    }

    private MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Stores the context before the isPlaying check, so even a call that keeps the current player
     * still replaces mContext.
     */
    private void createMediaPlayer(Context context, Uri uri) {
        mContext = context;
        // While a sound is playing, the current player is kept and payImp is applied to it again.
        if (isPlaying) {
            return;
        }
        // An idle leftover player goes through stopPlay before a new one is made, which also
        // removes the listeners.
        if (mediaPlayer != null) {
            stopPlay();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        // prepare runs synchronously. On IOException the field is set to null, so payImp records
        // isPlaying false and nothing plays.
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer = null;
        }

    }

    private void createMediaPlayer(Context context, int uri) {
        mContext = context;
        if (isPlaying) {
            return;
        }
        if (mediaPlayer != null) {
            stopPlay();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        // Opens the raw resource as an AssetFileDescriptor so the player reads the byte range
        // given by its start offset and length.
        AssetFileDescriptor assetFileDescripor = context.getResources().openRawResourceFd(uri);
        if (assetFileDescripor != null) {
            try {
                mediaPlayer.setDataSource(assetFileDescripor.getFileDescriptor(),
                        assetFileDescripor.getStartOffset(), assetFileDescripor.getLength());
                // The descriptor is closed right after setDataSource and before prepare.
                // MediaPlayer allows the caller to close it once setDataSource has returned.
                assetFileDescripor.close();
                mediaPlayer.prepare();
            } catch (Exception e) {
                // Any exception, not only IOException as in the Uri version, leaves the field
                // null.
                mediaPlayer = null;
            }
        } else {
            mediaPlayer = null;
        }

    }

    private OnePhoneStateListener getOnePhoneStateListener() {
        if (onePhoneStateListener == null) {
            onePhoneStateListener = new OnePhoneStateListener();
        }
        return onePhoneStateListener;
    }

    private ScreenBroadcastReceiver getScreenBroadcastReceiver() {
        if (screenBroadcastReceiver == null) {
            screenBroadcastReceiver = new ScreenBroadcastReceiver();
        }
        return screenBroadcastReceiver;
    }

    /**
     * Starts the prepared player. If the player is null, or if any step throws, isPlaying ends up
     * false.
     */
    private void payImp() {
        try {
            if (mediaPlayer != null) {
                // When the sound finishes naturally, stopPlay runs, which releases the player and
                // removes the listeners.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MediaPlayManager.this.stopPlay();
                    }
                });
                // isPlaying and the listeners are set before start, so a call-state change that
                // arrives early can already stop playback.
                isPlaying = true;
                registerReceiver();
                mediaPlayer.start();
                StopPlayDelayForSamSung();
            } else {
                isPlaying = false;
            }
        } catch (Exception ex) {
            isPlaying = false;
        }

    }

    /**
     * Stops playback when a call rings or is answered. The idle state and any other state are
     * ignored.
     */
    class OnePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    stopPlay();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopPlay();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registers the screen receiver and the call-state listener on mContext. unRegisterReceiver
     * runs first, so a receiver left from an earlier playback is removed before it is added again.
     * Any exception is passed to BuglyManager.
     */
    private void registerReceiver() {
        try {
            if (mContext != null) {
                unRegisterReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mContext.registerReceiver(getScreenBroadcastReceiver(), filter);
            }
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(getOnePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * Reverses registerReceiver by removing the screen receiver and switching the call-state
     * listener to LISTEN_NONE. Exceptions are caught and passed to BuglyManager.
     */
    private void unRegisterReceiver() {
        try {
            if (mContext != null)
                mContext.unregisterReceiver(getScreenBroadcastReceiver());
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(getOnePhoneStateListener(), PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void playRaw(Context context, Uri id) {
        createMediaPlayer(context, id);
        payImp();
    }

    public void playRaw(Context context, int id) {
        createMediaPlayer(context, id);
        payImp();
    }

    /**
     * With no player, this still clears isPlaying and removes the listeners. An existing player is
     * stopped only if it is playing and is released in either case. The field is nulled even when
     * stop or release throws.
     */
    public void stopPlay() {

        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
            mediaPlayer = null;
            isPlaying = false;
            unRegisterReceiver();
        }
    }

}
