/*
 * Callbacks an RTC engine sends to its user interface: remote users added, removed or muted, the
 * main user leaving, channel join, speaker volumes, video size, role and network quality.
 * getLocalUid is the one query, returning a value instead of receiving an event.
 */
package app.rtc;

import android.view.SurfaceView;

import org.zalritia.librtc.RtcTypes;

public interface RtcEventListener {
  int getLocalUid();

  void onRemoteUserRemoved(int userId);

  void onClientRoleChanged(int oldRole, int newRole);

  void onVideoSizeChanged(int uid, int width, int height, int elapsed);

  void onRemoteVideoReady(int userId, SurfaceView sview);

  void onRemoteVideoAdded(int userId, SurfaceView sview, boolean warmedUp);

  void onRemoteAudioMuted(int userId, boolean muted);

  void onJoinedChannel(String channel, int status, int elapsed);

  void onAudioVolumeIndication(RtcTypes.IntPair[] list, int totalVolume);

  void onNetworkQualityChanged(int quality);

  void onRemoteVideoMuted(int userId, boolean muted);

  void onMainUserLeft(int userId);
}
