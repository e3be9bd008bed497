/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/** Loads the source on a thread, then runs position = start + elapsed time x speed up to the duration. */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final Runnable endCheck = this::checkEnd;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    private long duration;
    private long startPosition;
    private long startTime;
    private MediaSource loading;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * The view is ignored and nothing is drawn, whereas ExoPlayer renders the video frames onto
     * this surface.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void prepare(MediaSource source) {
        loading = source;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long ms = source.readDurationMs();
                handler.post(() -> loaded(source, ms));
            } catch (Exception e) {
                handler.post(() -> failed(source, e));
            }
        }).start();
    }

    private void loaded(MediaSource source, long ms) {
        if (source != loading) {
            return;
        }
        duration = ms;
        startPosition = Math.min(startPosition, duration);
        for (VideoListener l : new ArrayList<>(videoListeners)) {
            // Rotation and pixel ratio are always reported as 0 and 1f, whereas ExoPlayer takes
            // them from the video format.
            l.onVideoSizeChanged(source.width, source.height, 0, 1f);
        }
        setState(startPosition < duration ? STATE_READY : STATE_ENDED);
    }

    private void failed(MediaSource source, Exception e) {
        if (source != loading) {
            return;
        }
        setState(STATE_IDLE);
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerError(new ExoPlaybackException(e));
        }
    }

    public void seekTo(long positionMs) {
        startPosition = duration > 0 ? Math.min(Math.max(positionMs, 0), duration) : Math.max(positionMs, 0);
        startTime = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && startPosition < duration) {
            setState(STATE_READY);
        } else {
            schedule();
        }
    }

    public void setPlayWhenReady(boolean play) {
        startPosition = getCurrentPosition();
        startTime = SystemClock.elapsedRealtime();
        if (playWhenReady != play) {
            playWhenReady = play;
            notifyState();
        }
        schedule();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) {
            return startPosition;
        }
        long position = startPosition + (long) ((SystemClock.elapsedRealtime() - startTime) * speed);
        return Math.min(position, duration);
    }

    public long getDuration() {
        return duration;
    }

    public int getBufferedPercentage() {
        // The percentage is either 0 or 100, whereas ExoPlayer computes it from the data actually
        // loaded.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        startPosition = getCurrentPosition();
        startTime = SystemClock.elapsedRealtime();
        speed = parameters.speed;
        schedule();
    }

    public void release() {
        loading = null;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        startPosition = getCurrentPosition();
        startTime = SystemClock.elapsedRealtime();
        state = newState;
        notifyState();
        schedule();
    }

    private void notifyState() {
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void schedule() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endCheck, (long) Math.ceil((duration - getCurrentPosition()) / speed));
        }
    }

    private void checkEnd() {
        if (state == STATE_READY && getCurrentPosition() >= duration) {
            setState(STATE_ENDED);
        } else {
            schedule();
        }
    }
}
