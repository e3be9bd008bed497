/*
 * Listener for the seven engine events the worker forwards; each event is passed to every added
 * callback, so an implementation must provide all seven even if some stay empty.
 */
package app.worker;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Engine events that RtcWorkerThread hands on to each added callback.
 */
public interface RtcEventCallback {
    void onVideoSizeChanged(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onUserMuteVideo(int uid, boolean muted);

    void onUserMuteAudio(int uid, boolean muted);
}
