/*
 * Keeps the music stream volume within limits for a page. The constructor reads the stream's
 * maximum and current level and sets a floor at 80% of the maximum. adjustVolume steps by one from
 * the live system level, and ensureMinVolume raises the level to the floor. Both go through
 * setVolume, which clamps the value and caches it.
 */
package com.kk.room.openlive.room;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * 音量控制器
 */
public class VolumeController {

    /**
     * 声音最小值阀值百分比
     */
    private final static float minVolumeRate = 0.8f;

    /**
     * 声音最小值阀值
     */
    private int lowVolumeThreshold;

    /**
     * 当前音轨最大值
     */
    private int maxVolume;

    /**
     * 当前音轨音量
     */
    private int currentVolume;

    private AudioManager audioManager;

    /**
     * 控制的页面
     */
    private Activity activity;

    public VolumeController(Activity activity) {
        this.activity = activity;
        initVolumes();
    }

    /**
     * 初始化音量
     */
    private void initVolumes() {
        // 获取系统的媒体音量
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The cast truncates: a maximum of 15 gives 12, and a maximum of 7 gives 5.6, which
        // becomes 5.
        lowVolumeThreshold = (int) (maxVolume * minVolumeRate);
    }

    /**
     * 调节音量
     *
     * @param volumeUp true，增加音量
     */
    public void adjustVolume(boolean volumeUp) {
        // Reads the live system level rather than the cached field, so changes made outside this
        // class are included before stepping by one.
        int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeUp) {
            newVolume++;
        } else {
            newVolume--;
        }
        setVolume(newVolume);
    }

    public void ensureMinVolume() {
        // Compares the cached level from construction or the last setVolume call, not a fresh
        // system reading.
        if (currentVolume < lowVolumeThreshold) {
            setVolume(lowVolumeThreshold);
        }
    }

    /**
     * Clamps to the range 0 to maxVolume, so a step below 0 or above the maximum stays at the
     * edge. Flags 0 sets the level without showing the system volume UI.
     */
    private void setVolume(int newVolume) {
        if (newVolume < 0) {
            newVolume = 0;
        } else if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }

        currentVolume = newVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }
}
