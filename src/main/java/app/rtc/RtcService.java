/*
 * Operations a room calls on an RTC engine: role switching, local preview and camera control,
 * channel join, remote video setup, local muting, publishing flags and release, plus state
 * queries.
 */
package app.rtc;

import android.view.SurfaceView;

public interface RtcService {
  void init();

  void setAudienceMode();

  SurfaceView setAnchorMode();

  void setPaused(boolean paused);

  SurfaceView startPreview();

  void pauseVideo();

  void resumeVideo();

  void stopPreview();

  void switchCamera();

  void joinChannel(String token, int channelId, int userId);

  SurfaceView setupRemoteVideo(int uid, String serial, String token, boolean warmedUp);

  void muteLocalVideo(boolean muted);

  void muteLocalAudio(boolean muted);

  void release();

  void startPublishing();

  void stopPublishing();

  boolean isPublishing();

  boolean isInChannel();

  boolean isPreviewing();

  boolean isLocalAudioMuted();
}
