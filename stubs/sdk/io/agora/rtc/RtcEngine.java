/*
 * Stand-in for the Agora RTC engine (a camera, microphone and media server that cannot run here):
 * a plain engine that lets the app run. Joining a channel answers success; renderer views are
 * plain SurfaceViews; mute calls are kept. Tests play the media server through eventHandler().
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, VideoCanvas> remoteVideos = new HashMap<>();
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private VideoCanvas localVideo;
    private String channel;
    private int clientRole;
    private boolean previewing;
    private boolean localAudioMuted;
    private boolean localVideoMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** The handler given to create(): tests play the media server's events through it. */
    public IRtcEngineEventHandler eventHandler() {
        return handler;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }


    public int enableVideo() {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        // The uid is echoed as passed, so 0 stays 0, while Agora assigns a uid when 0 is given;
        // elapsed is always 0 here.
        main.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localVideo = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteVideos.put(canvas.uid, canvas);
        return 0;
    }


    public int setRemoteRenderMode(int uid, int mode) {
        VideoCanvas canvas = remoteVideos.get(uid);
        if (canvas != null) {
            canvas.renderMode = mode;
        }
        return 0;
    }

    public int startPreview() {
        previewing = localVideo != null;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }


    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }


    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }


    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteAudio.add(uid);
        } else {
            mutedRemoteAudio.remove(uid);
        }
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteVideo.add(uid);
        } else {
            mutedRemoteVideo.remove(uid);
        }
        return 0;
    }


    public int switchCamera() {
        return 0;
    }

    /**
     * Empty here: Agora's destroy releases the engine, while engines made here stay usable
     * afterwards.
     */
    public static void destroy() {
    }
}
