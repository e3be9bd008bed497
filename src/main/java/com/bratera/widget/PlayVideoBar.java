/*
 * Wires a player control bar to an ExoPlayer. Clicks on its buttons go to a PlayBarListener,
 * slider changes from the PlayProgressView become seeks, and a 300 ms Timer refreshes the bars and
 * time labels. The caller must call setPlayer and feed onPlayerStateChanged. The cached playState
 * decides whether togglePlay acts; entering READY or IDLE starts the timer, and ENDED stops it.
 * Timer ticks run off the main thread and hand their work to post, so every view update happens on
 * the UI thread.
 */
package com.bratera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.bratera.eiduo.dfkt.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.kk.common.AppUtils;
import com.kk.common.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoBar extends FrameLayout {
  private static final String TAG = "PlayVideoBar";

  private View playIcon;
  private TextView playTimeView;
  private TextView totalTimeView;
  private PlayProgressView progressView;
  private View fullScreenView;
  private View catalogueView;
  private TextView speedView;

  private LayoutInflater inflater;
  private SimpleExoPlayer player;

  /**
   * Null when no updates run. cancelTimer resets it so startTimer can build a new one, since a
   * cancelled Timer cannot be scheduled again.
   */
  private Timer progressTimer;

  private PlayBarListener playBarListener;
  /**
   * Last state passed to onPlayerStateChanged, or ENDED when a tick sees the position pass the
   * duration; it is 0 before any call.
   */
  private int playState;

  public PlayVideoBar(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflater = LayoutInflater.from(context);
  }

  public void setPlayBarListen(PlayBarListener playBarListener) {
    this.playBarListener = playBarListener;
  }


  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    inflater.inflate(R.layout.kk_video_play_bar, this, true);
    playIcon = findViewById(R.id.im_play_icon);
    playTimeView = findViewById(R.id.tv_play_time);
    totalTimeView = findViewById(R.id.tv_total_time);
    progressView = findViewById(R.id.progress_view);
    fullScreenView = findViewById(R.id.im_full_screent);
    catalogueView = findViewById(R.id.tv_catalogue);
    speedView = findViewById(R.id.tv_speed);

    fullScreenView.setOnClickListener(this::onFullScreenClick);
    catalogueView.setOnClickListener(this::onCatalogueClick);
    speedView.setOnClickListener(this::onSpeedClick);
    playIcon.setOnClickListener(this::onPlayIconClick);
    progressView.setSliderListener(this::onSeek);
  }

  private void onFullScreenClick(View view) {
    // There is no null check here, so the listener must be set before any of these three buttons
    // is clicked.
    playBarListener.onFullScreen();
  }

  private void onCatalogueClick(View view) {
    playBarListener.onCatalogue();
  }

  private void onSpeedClick(View view) {
    playBarListener.onSpeed();
  }

  private void onPlayIconClick(View v) {
    togglePlay(true);
  }

  /**
   * 根据移动的进度确定跳转
   */
  private void onSeek(Float progress, Boolean fromUser) {
    if (player != null) {
      // The value named sec is in the player's duration unit, milliseconds: progress 0.25 of a
      // 200000 ms duration gives 50000. Only a finished gesture seeks; mid-drag updates reach the
      // listener only.
      int sec = (int) (progress * player.getDuration());
      if (fromUser) {
        Logger.info(TAG, "seek millisecond => " + sec);
        player.seekTo(sec);
      }
      if (playBarListener != null) {
        playBarListener.onSeekProgress(sec, fromUser);
      }
    }
  }

  public void setSpeed(float speed) {
    // A speed of exactly 1.0 shows a string resource, and any other speed shows as its number, so
    // 1.5 becomes 1.5X.
    if (speed == 1.0f) {
      speedView.setText(AppUtils.getStringById(R.string.kk_double_speed));
    } else {
      speedView.setText(speed + "X");
    }
  }

  public boolean togglePlay(boolean isClick) {
    if (player == null) {
      return false;
    }
    // Uses the cached state, so in IDLE or ENDED nothing toggles and false is returned. Otherwise
    // the icon's selected state is set to match the new playWhenReady.
    if (playState == Player.STATE_IDLE
        || playState == Player.STATE_ENDED) {
      return false;
    }
    if (isPlaying()) {
      player.setPlayWhenReady(false);
      playIcon.setSelected(false);
      if (playBarListener != null) {
        playBarListener.onPause(isClick);
      }
    } else {
      player.setPlayWhenReady(true);
      playIcon.setSelected(true);
      if (playBarListener != null) {
        playBarListener.onPlay(isClick);
      }
    }
    return true;
  }

  public boolean isPlaying() {
    // Reads the player directly rather than playState, so the two can differ between callbacks.
    return player != null
        && (player.getPlaybackState() != Player.STATE_ENDED)
        && (player.getPlaybackState() != Player.STATE_IDLE)
        && (player.getPlayWhenReady());
  }

  public void setVideoArea(View view) {
    progressView.setVideoArea(view);
  }

  public void setPlayer(SimpleExoPlayer player) {
    this.player = player;
  }

  public View getmPlayIcon() {
    return playIcon;
  }

  public void showPortraitControls() {
    catalogueView.setVisibility(View.VISIBLE);
    speedView.setVisibility(View.VISIBLE);
    fullScreenView.setVisibility(View.GONE);
    progressView.invalidate();
    scheduleUpdate();
  }

  public void showLandscapeControls() {
    catalogueView.setVisibility(View.GONE);
    speedView.setVisibility(View.GONE);
    fullScreenView.setVisibility(View.VISIBLE);
    progressView.invalidate();
    scheduleUpdate();
  }

  private void scheduleUpdate() {
    // After the end the timer is stopped and nothing else redraws the bars. The 100 ms delay
    // leaves time for the new width to apply before the widths are recomputed.
    if (playState == Player.STATE_ENDED) {
      postDelayed(() -> {
        updateProgress();
      }, 100);
    }
  }

  private void updateProgress() {
    progressView.setMidProgress(player.getBufferedPercentage());
    float position = player.getCurrentPosition();
    float total = player.getDuration();
    // A zero duration would divide to NaN or infinity, so the played bar is left as it is.
    if (total == 0) return;
    progressView.setTopProgress(position / total * 100);
  }

  public void setTotalTime(long sec) {
    totalTimeView.setText(AppUtils.formatSecondsMinutes(sec));
  }

  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    app.util2.Logger.logInfo(TAG, "state => " + playbackState);
    this.playState = playbackState;
    // startTimer does nothing while a timer exists, so repeated IDLE and READY calls do not stack
    // timers.
    if (playbackState == Player.STATE_IDLE) {
      startTimer();
    } else if (playbackState == Player.STATE_READY) {
      startTimer();
      if (playWhenReady) {
        playIcon.setSelected(true);
      }
      if (playBarListener != null) {
        playBarListener.onDurationKnown(player.getDuration());
      }
    } else if (playbackState == Player.STATE_ENDED) {
      cancelTimer();
      playIcon.setSelected(false);
      // Fills the played bar, since no further ticks follow the cancel.
      progressView.setTopProgress(100);
    }
  }

  private void startTimer() {
    if (progressTimer == null) {
      Logger.debug(TAG, "checkStartTimer");
      progressTimer = new Timer();
      progressTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // The Timer runs on its own thread, so the view work is posted to the UI thread.
          post(this::updatePosition);
        }

        private void updatePosition() {
          if (player == null) {
            return;
          }
          float currentPosition = player.getCurrentPosition();
          float total = player.getDuration();
          if (total == 0) return;
          // A position past the duration counts as the end even without an ENDED callback, for
          // example 61000 of 60000 ms. State and timer switch to ended, and onEnded sets the final
          // time label.
          if (currentPosition > total) {
            Logger.verbose(TAG, "currentPosition > total,no end msg!!!");
            playState = Player.STATE_ENDED;
            cancelTimer();
            post(() -> this.onEnded(total));
            return;
          }
          // For example, 45000 of 60000 ms gives 75 percent.
          float percent = (currentPosition / total) * 100;
          int bufferedPercentage = player.getBufferedPercentage();
          app.util2.Logger.logInfo(TAG, "currentPosition=" + currentPosition + ", total=" + total
              + ", percent = " + percent + ", buffer=" + bufferedPercentage);
          progressView.setMidProgress(bufferedPercentage);
          progressView.setTopProgress(percent);
          playTimeView.setText(AppUtils.formatSecondsMinutes(currentPosition));
          totalTimeView.setText(AppUtils.formatSecondsMinutes(total));
          // Fires on every 300 ms tick from 90 percent on, not just once.
          if (percent >= 90.00f && playBarListener != null) {
            playBarListener.onNearEnd();
          }
        }

        private void onEnded(float total) {
          app.util2.Logger.logWarn(TAG, "total => " + total);
          playTimeView.setText(AppUtils.formatSecondsMinutes(total));
          playIcon.setSelected(false);
        }
      }, 300, 300);
    }
  }

  public void stopPlayback() {
    cancelTimer();
    playIcon.setSelected(false);
  }

  public void stopUpdates() {
    cancelTimer();
  }

  private void cancelTimer() {
    Logger.debug(TAG, "cancelTimer");
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    progressTimer = null;
  }

  /**
   * isClick repeats togglePlay's argument, which is true when the play icon was pressed.
   * onSeekProgress gets milliseconds, and onDurationKnown gets the player's duration once READY is
   * reached.
   */
  public interface PlayBarListener {
    void onFullScreen();

    void onDurationKnown(long duration);

    void onSeekProgress(long sec, boolean fromUser);

    void onPlay(boolean isClick);

    void onCatalogue();

    void onPause(boolean isClick);

    void onSpeed();

    void onNearEnd();
  }
}
