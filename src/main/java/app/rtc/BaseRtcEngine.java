/*
 * Holds the role, publishing, channel, preview, pause and local-audio flags shared by RTC engines
 * and makes no SDK calls itself. Subclasses call these super methods and then drive their SDK,
 * using the protected context, handler and listener. The stage hooks do nothing and
 * shouldBlockUser returns false unless overridden.
 */
package app.rtc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.util.List;

public abstract class BaseRtcEngine implements RtcService {
  protected Context context;
  protected Handler handler;
  protected RtcEventListener listener;
  /**
   * Starts false, so a new engine is in audience mode.
   */
  private boolean anchorMode;
  protected boolean paused;

  private boolean publishing;
  protected boolean inChannel;
  private boolean previewing;
  private boolean localAudioMuted;

  public BaseRtcEngine(Application context) {
    this.context = context;
    // Handler() binds to the looper of the thread that constructs the engine, so that thread needs
    // a looper and posted work runs on it.
    this.handler = new Handler();
  }

  @Override
  public void setAudienceMode() {
    anchorMode = false;
  }

  @Override
  public SurfaceView setAnchorMode() {
    anchorMode = true;
    return null;
  }

  @Override
  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  protected boolean isPaused() {
    return paused;
  }

  public boolean isAnchorMode() {
    return anchorMode;
  }

  public void setRtcListener(RtcEventListener listener) {
    this.listener = listener;
  }

  /**
   * Runs the task only when a listener is registered; otherwise the task is dropped.
   */
  protected void runIfListenerSet(Runnable runnable) {
    if (listener != null) {
      runnable.run();
    }
  }

  @Override
  public void startPublishing() {
    publishing = true;
  }

  @Override
  public void stopPublishing() {
    publishing = false;
  }

  @Override
  public boolean isPublishing() {
    return publishing;
  }

  @Override
  public boolean isInChannel() {
    return inChannel;
  }

  @Override
  public void pauseVideo() {
    previewing = true;
  }

  @Override
  public void resumeVideo() {
    previewing = false;
  }

  @Override
  public boolean isPreviewing() {
    return previewing;
  }

  @Override
  public void muteLocalAudio(boolean muted) {
    localAudioMuted = muted;
  }

  @Override
  public boolean isLocalAudioMuted() {
    return localAudioMuted;
  }

  public void onUserDownStage(int userId) {
  }

  public void onUserUpStage(Integer userId) {
  }

  public boolean shouldBlockUser(int userId) {
    return false;
  }

  public void onDownListChanged(List<Integer> userIds) {
  }

  private boolean landscape;
  private boolean screenSharing;

  public void setLandscape(boolean landscape) {
    this.landscape = landscape;
  }


  /**
   * Whether the main stream (the teacher's shared screen) is shown.
   */
  public boolean isScreenSharing() {
    return screenSharing;
  }

  public void setScreenSharing(boolean screenSharing) {
    this.screenSharing = screenSharing;
  }
}
