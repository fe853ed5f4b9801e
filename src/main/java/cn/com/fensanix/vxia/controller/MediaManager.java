/*
 * Plays one audio file at a time through a single shared MediaPlayer held in static fields,
 * created by the first playSound and discarded by release. isPause acts as a toggle: playSound
 * sets it when it starts a file, so a second playSound call while it is set stops the player and
 * clears it instead of playing. pause, resume and reSet move the player and the flag between
 * states, and getIsplay exposes the flag.
 */
package cn.com.fensanix.vxia.controller;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    /**
     * True after playSound starts a file and after pause; cleared by resume, reSet and the stop
     * branch of playSound.
     */
    private static boolean isPause;

    static MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public static boolean getIsplay(){ return isPause;}

    // 暂停播放
    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    // 播放声音
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener){
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resets the shared player on error; returning false tells MediaPlayer the
                    // error was not handled, so the completion listener is called afterwards.
                    getMediaPlayer().reset();
                    return false;
                }
            });
        }else{
            // reset returns the existing player to its idle state so that a new data source can be
            // set on it.
            mMediaPlayer.reset();
        }

        if(isPause){
            mMediaPlayer.stop();
            isPause = false;
            return;
        }

        // Set before the try block, so the flag stays true even if loading the file throws.
        isPause = true;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so the calling thread waits until the file is ready to
            // start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 重置，暂停播放
    public static void reSet() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            isPause = false;
        }
    }

    // 释放资源
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes the next playSound build a fresh player; isPause is left
            // unchanged.
            mMediaPlayer = null;
        }
    }

    // 重新播放
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }
}
