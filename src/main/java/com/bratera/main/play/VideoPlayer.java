/*
 * Wraps one MediaPlayer that draws to a SurfaceHolder and tracks its lifecycle in a byte state, so
 * play, seek, pause, stop and release are passed on only when the player can take them. play sets
 * up asynchronous preparation. onPrepared then either starts playback or seeks to the requested
 * start, and onSeekComplete starts playback, so both paths end in PLAYING with a Timer that
 * reports percent progress to the ProgressListener every 300 ms. On completion the timer stops and
 * 100 is reported; an error releases the player, and the next play builds a new MediaPlayer. The
 * public control methods are synchronized on the instance, while the MediaPlayer callbacks and the
 * Timer thread read and write state without that lock.
 */
package com.bratera.main.play;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.kk.common.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, PlayerControl {
    private static final String TAG = "b";

    // 播放器状态
    private interface VideoState {
        byte UNKNOWN = 0;
        byte PREPARING = 1;
        byte PLAYING = 2;
        byte PAUSED = 3;
        byte STOPPED = 4;
        byte PLAYBACK_COMPLETED = 5;
        byte INVALID = 6;
    }

    /**
     * Starts as UNKNOWN, so the first play goes straight to reset and preparation on the player
     * built in the constructor.
     */
    private byte state = VideoState.UNKNOWN;
    private MediaPlayer mediaPlayer;
    /**
     * Start offset in ms, saved by play for onPrepared and set back to 0 once a seek completes.
     */
    private int seekPosition = 0;
    /**
     * Last URL given to setDataSource. isSameSource compares against it to decide between resuming
     * or re-preparing and a full reload.
     */
    private String dataPath;
    private ProgressListener listener;
    private Timer progressTimer;
    private SurfaceHolder holder;

    public VideoPlayer( SurfaceHolder holder) {
        this.holder = holder;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay( holder);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * @param progress 滑动到进度条位置
     */
    public void seekToPercent( float progress){
        Logger.debug(TAG, "slideTo => " + progress);
        // progress is a fraction of the duration: 0.25 on a 120000 ms video seeks to 30000 ms.
        // Requests before preparation finishes or after release are ignored.
        if (mediaPlayer != null && state!=VideoState.UNKNOWN && state!=VideoState.PREPARING && state!=VideoState.INVALID) {
            seekTo((int) (mediaPlayer.getDuration() * progress));
        }
    }

    private void startProgressTimer(){
        // Only one Timer runs at a time; later starts, such as after a seek, leave the running one
        // in place.
        if (progressTimer == null) {
            Logger.debug(TAG, "checkStartTimer");
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread. For example, 30000 of
                    // 120000 ms reports 25.0, and a zero duration skips the tick.
                    if (state == VideoState.PLAYING) {
                        float currentPosition = mediaPlayer.getCurrentPosition();
                        float total = mediaPlayer.getDuration();
                        if (total == 0){
                            return;
                        }
                        float progress = currentPosition / total * 100;
                        if ( listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                }
            }, 300, 300);
        }
    }

    /**
     * 取消更新进度的计时器。
     */
    private void cancelProgressTimer() {
        Logger.debug(TAG, "cancelTimer");
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void play(String url) {
        play( url, 0);
    }

    /**
     * @param url dataPath
     * @param seekPosition 开始位置
     */
    @Override
    public synchronized void play(String url, int seekPosition) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Logger.debug( TAG, "play path = " + url);
            Logger.debug(TAG, "last state = " + state);
            switch (state) {
                case VideoState.PREPARING://调用prapare准备，还没有调用Start
                    // A play request during preparation is dropped, even when it is for a
                    // different URL.
                    return;
                case VideoState.PAUSED://调用pause后
                    // Resuming the same URL continues from the paused position and ignores
                    // seekPosition.
                    if (isSameSource(url)) {
                        mediaPlayer.start();
                        return;
                    }
                    break;
                case VideoState.STOPPED://调用stop后
                    // After stop, the same URL only needs to be prepared again, and onPrepared
                    // chooses the start position from seekPosition.
                    if (isSameSource(url)) {
                        mediaPlayer.prepareAsync();
                        state = VideoState.PREPARING;
                        return;
                    }
                    // A different URL after stop gets a new MediaPlayer on the same surface.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay( holder);
                    break;
                case VideoState.INVALID:
                    // After release the old player cannot be used, so a new one is created.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay( holder);
                    break;
                default:
                    break;
            }
            this.seekPosition = seekPosition;
            // reset puts the player back in the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            dataPath = url;
            state = VideoState.PREPARING;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void seekTo(int pos) {
        // Seeks in any other state are ignored, including during preparation, where play's
        // seekPosition sets the start offset instead.
        if ( state == VideoState.PLAYING || state == VideoState.PAUSED || state == VideoState.PLAYBACK_COMPLETED) {
            Log.i(TAG, "seekTo -> " + pos);
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.debug(TAG, "onSeekComplete");
        // Every completed seek starts playback, so seeking while paused or after completion also
        // resumes.
        mp.start();
        startProgressTimer();
        seekPosition = 0;
        state = VideoState.PLAYING;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // With a start offset the seek runs first and playback starts in onSeekComplete; state is
        // set to PLAYING in both branches.
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
        } else {
            mp.start();
        }
        state = VideoState.PLAYING;
        Logger.debug(TAG, "prep duration = " + mp.getDuration());
        startProgressTimer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = VideoState.PLAYBACK_COMPLETED;
        // The timer stops, so no ticks arrive after the final 100 percent.
        cancelProgressTimer();
        if ( listener != null) {
            listener.onProgress( 100);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug(TAG, "onBufferingUpdate  percent = " + percent);
        if (listener != null) {
            listener.onBufferUpdate( percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.debug(TAG, "onInfo, what = " + what + " ,extra" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.debug(TAG, "onInfo, Media info UNKNOWN " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.debug(TAG, "onInfo, Media info video track lagging " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                Logger.warn(TAG, "onInfo, media info buffering start");
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                Logger.warn(TAG, "onInfo, media info buffering end");
                break;
            }
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.debug(TAG, "onInfo, Media info Bad Interleaving " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.debug(TAG, "onInfo, Media info not Seekable " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.debug(TAG, "onInfo, Media info metadata update " + extra);
                break;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.warn( TAG, "onError  what = " + what + ", extra = " + extra);
        // An error releases the player, so the next play builds a new one.
        release();
        return false;
    }

    private boolean isSameSource( String dataSource) {
        // An empty or null path on either side never matches, so it always takes the full reload
        // path.
        if ( !TextUtils.isEmpty( dataPath) && !TextUtils.isEmpty( dataSource)) {
            return dataPath.equals( dataSource);
        }
        return false;
    }

    @Override
    public synchronized void stop() {
        // Allowed from any state except after release, and the same URL can then be played again
        // by preparing it again.
        if ( state != VideoState.INVALID) {
            Logger.debug( TAG, "stop");
            mediaPlayer.stop();
            state = VideoState.STOPPED;
        }
    }

    @Override
    public synchronized void pause() {
        // Only a playing player pauses; pause during preparation or after completion is ignored.
        if ( state == VideoState.PLAYING) {
            Logger.debug( TAG, "pause");
            mediaPlayer.pause();
            state = VideoState.PAUSED;
        }
    }

    /**
     * 释放播放器资源并取消进度计时器
     */
    @Override
    public synchronized void release() {
        Logger.debug( TAG, "release");
        // The guard keeps a second release from touching the released player, and the timer is
        // cancelled in either case.
        if ( state != VideoState.INVALID) {
            mediaPlayer.release();
            state = VideoState.INVALID;
        }
        cancelProgressTimer();
    }

    public interface ProgressListener {
        void onBufferUpdate(float progress);
        void onProgress(float progress);
    }
}
