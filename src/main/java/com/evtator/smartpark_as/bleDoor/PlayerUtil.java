/*
 * Process-wide singleton that plays a short prompt sound, a looping sound and a brief vibration.
 * The sounds use the public mContext, which callers must set first; without it the start methods
 * return silently. Timers on background threads clear isPlayingSound after 5 seconds and
 * isVibrating after 3 seconds, so repeated triggers inside those windows are dropped.
 */
package com.evtator.smartpark_as.bleDoor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerUtil {
    private static PlayerUtil playerUtil = null;
    public boolean isVibrating = false;
    private boolean isPlayingSound = false;

    private MediaPlayer mCallingPlayer, mLoopLayer;
    public Context mContext;
    private Vibrator vibrator;

    public boolean isPlayingSound(){
        return isPlayingSound;
    }
    private PlayerUtil() {
    }

    public static synchronized PlayerUtil getInstance() {
        if (playerUtil == null) {
            synchronized (PlayerUtil.class) {
                if (playerUtil == null) {
                    playerUtil = new PlayerUtil();
                }
            }
        }
        return playerUtil;
    }


    /**
     * Stopping first matters: startPlayCalling reuses any existing mCallingPlayer, so without the
     * release the old resource would replay instead of inspect3. The 5-second gate applies only
     * here; playOpenSuccessSound plays every time and can cut this sound off.
     */
    public void playInvalidSound(float volume) {
        if (isPlayingSound){
            return;
        }
        stopPlayCalling();
        startPlayCalling(R.raw.inspect3, volume);
        isPlayingSound = true;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isPlayingSound = false;
            }
        },5000);
    }

    public void playOpenSuccessSound() {
        stopPlayCalling();
        startPlayCalling(R.raw.inspect1, 1);
    }

    public void vibrate() {
        if (isVibrating){
            return;
        }
        isVibrating = true;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isVibrating = false;
            }
        },3000);
        // The flag is set before the activity check, so further calls are ignored for 3 seconds
        // even when no activity is on top.
        Activity topAtivity = BaseApplication.getInstance().currentActivity();

        if (vibrator != null) {
            vibrator.cancel();
        }

        if (topAtivity == null) {
            return;
        }

        vibrator = (Vibrator) topAtivity.getSystemService(Context.VIBRATOR_SERVICE);

        // From API 21 the 300 ms vibration carries alarm usage attributes; older versions vibrate
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            vibrator.vibrate(300, audioAttributes);
        } else {
            vibrator.vibrate(300);
        }

    }

    public void startLoopPlayer(int musicId) {
        if (mContext == null) {
            return;
        }
        BleLog.d("startPlayCalling ");
        // An existing loop player is reused, so a different musicId has no effect until
        // stopLoopPlayer releases it.
        if (mLoopLayer == null) {
            mLoopLayer = MediaPlayer.create(mContext, musicId);
        }
        mLoopLayer.setLooping(true);
        mLoopLayer.start();
    }

    public void stopLoopPlayer() {
        if (mLoopLayer != null) {
            mLoopLayer.stop();
            mLoopLayer.release();
            mLoopLayer = null;
        }
    }

    private void startPlayCalling(int musicId, float volume) {
        if (mContext == null) {
            return;
        }
        BleLog.d("startPlayCalling ");
        if (mCallingPlayer == null) {
            mCallingPlayer = MediaPlayer.create(mContext, musicId);
        }
        mCallingPlayer.setLooping(false);

        //0-1
        if (volume > 0) {
            // Volume is meant to be in 0..1. Zero or negative values fall back to full volume,
            // e.g. 0 gives setVolume(1, 1).
            mCallingPlayer.setVolume(volume,volume);
        }else {
            mCallingPlayer.setVolume(1,1);
        }

        mCallingPlayer.start();
    }

    private void stopPlayCalling() {
        if (mCallingPlayer != null) {
            mCallingPlayer.stop();
            mCallingPlayer.release();
            mCallingPlayer = null;
        }
    }
}
