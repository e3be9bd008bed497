/*
 * Wraps one looping MediaPlayer on the music stream for background audio. A small state field
 * makes play() prepare asynchronously the first time and call start directly afterwards;
 * onPrepared starts playback itself. setSource must come before the first play(). After release()
 * the player is null, and stop, pause, resume and setVolume then leave it alone.
 */
package com.kk.room.openlive.room;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.util2.Logger;

public class DollBgmPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    public static final String TAG = "DollBgmMediaPlayer";

    private Context context;
    private MediaPlayer player;
    /**
     * Starts as STATE_IDLE; only the prepared and completion callbacks change it, and both set
     * STATE_PREPARED.
     */
    private int state;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PREPARED = 2;

    /**
     * Left starts at 0 and right at 0.5, so getVolume() reports 0.25 until setVolume() makes them
     * equal.
     */
    private float leftVolume;
    private float rightVolume = 0.5f;

    public DollBgmPlayer(Context context){
        this.context = context;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        player.setVolume(leftVolume, rightVolume);

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }
    /**
     * Preparation needs a source, so call this before the first play(); failures are printed, not
     * thrown.
     */
    public void setSource(String path) {
        Uri uri = Uri.parse(path);
        try {
            if (player != null) {
                player.setDataSource(context, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is reached only when looping is off; the prepared state lets the next play()
        // restart with start().
        state = STATE_PREPARED;
        Logger.logInfo(TAG, "ring onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as asynchronous preparation finishes, without another call to
        // play().
        mp.start();
        state = STATE_PREPARED;
    }

    /**
     * Idle starts asynchronous preparation, which leads to playback through onPrepared; prepared
     * calls start directly.
     */
    public void play() {
        try {
            if (state == STATE_IDLE) {
                player.prepareAsync();
                Logger.logInfo(TAG, "prepareAsync");
            } else if (state == STATE_PREPARED) {
                player.start();
                Logger.logInfo(TAG, "start");
            } else if (state == STATE_PLAYING) {
                Logger.logInfo(TAG, "playing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public float getVolume() {
        if (player != null) {
            return (leftVolume + rightVolume) / 2f;
        }
        return 0;
    }

    // 0-1
    public void setVolume(float volume) {
        // Both channels get the same value, so getVolume() then returns it unchanged, e.g. 0.8
        // gives 0.8.
        leftVolume = rightVolume = volume;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
