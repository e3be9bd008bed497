/*
 * Wraps one engine instance. run creates and configures it on this thread and then releases the
 * ready latch. After that, callers use configEngine, joinChannel, leaveChannel and preview, which
 * act on the engine from the calling thread and record settings in the shared EngineConfig. The
 * single EventHandler receives engine events and fans them out to every added RtcEventCallback.
 * The needed order is start, then waitForReady, then engine calls.
 */
package app.worker;

import android.content.Context;
import android.view.SurfaceView;

import app.util2.Logger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that creates and owns the Agora engine: configure, join, leave and preview go
 * through it, and the engine's events go to every added RtcEventCallback.
 */
public class RtcWorkerThread extends Thread {
    private static final String TAG = "RtcWorkerThread";
    /** Agora's client roles: 1 broadcaster, 2 audience. */
    private static final int ROLE_AUDIENCE = 2;

    private final Context context;
    /**
     * Released once, after run has set the engine up; await on it also makes the plain rtcEngine
     * field visible to the threads that pass waitForReady.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    private final EventHandler eventHandler = new EventHandler();
    private final EngineConfig config = new EngineConfig();
    /**
     * Stays null until run has created the engine, so every method that uses it depends on
     * waitForReady having returned first.
     */
    private RtcEngine rtcEngine;

    public RtcWorkerThread(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // The app id is not in the tree; the engine takes it from the build.
        rtcEngine = RtcEngine.create(context, "", eventHandler);
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableVideo();
        rtcEngine.enableAudioVolumeIndication(200, 3);
        // Starts in the audience role, the same default EngineConfig.role holds, so the two agree
        // until configEngine changes both.
        rtcEngine.setClientRole(ROLE_AUDIENCE);
        // Counted down last, after every setup call, so waiters see a configured engine; run then
        // returns and the thread ends.
        ready.countDown();
    }

    public void waitForReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns early, so the engine may
            // still be null.
            Thread.currentThread().interrupt();
        }
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public EngineConfig getConfig() {
        return config;
    }

    public void configEngine(int role, int videoProfile) {
        config.role = role;
        config.videoProfile = videoProfile;
        rtcEngine.setVideoProfile(videoProfile, false);
        rtcEngine.setClientRole(role);
    }

    public void joinChannel(String token, String channel, int uid) {
        Logger.logInfo(TAG, "joinChannel " + channel + " " + uid);
        // Channel and uid are recorded before joining; whether the join succeeded arrives later
        // through onJoinChannelSuccess.
        config.channel = channel;
        config.uid = uid;
        rtcEngine.joinChannel(token, channel, "", uid);
    }

    public void leaveChannel(String channel) {
        Logger.logInfo(TAG, "leaveChannel " + channel);
        // The channel argument is only logged; config.uid keeps its last value.
        rtcEngine.leaveChannel();
        config.channel = null;
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            // The local view is set up before startPreview so the preview has a surface to draw
            // on.
            rtcEngine.setupLocalVideo(new VideoCanvas(view, 1, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    public void destroyEngine() {
        RtcEngine.destroy();
    }

    public void exit() {
        // Only detaches the callbacks so that no further events reach them; the engine and any
        // joined channel stay as they are.
        eventHandler.callbacks.clear();
    }

    public static class EngineConfig {
        public String channel;
        public int uid;
        public int role = ROLE_AUDIENCE;
        public int videoProfile;
    }

    /** Hands each engine event to the added callbacks. */
    public static class EventHandler extends IRtcEngineEventHandler {
        /**
         * Copy-on-write, so engine threads can iterate while callbacks are added or cleared, with
         * each loop running over a snapshot; a callback added twice is called twice.
         */
        private final List<RtcEventCallback> callbacks = new CopyOnWriteArrayList<>();

        public void addCallback(RtcEventCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (RtcEventCallback c : callbacks) {
                c.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (RtcEventCallback c : callbacks) {
                c.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (RtcEventCallback c : callbacks) {
                c.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            for (RtcEventCallback c : callbacks) {
                c.onVideoSizeChanged(uid, width, height, rotation);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (RtcEventCallback c : callbacks) {
                c.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (RtcEventCallback c : callbacks) {
                c.onUserMuteAudio(uid, muted);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (RtcEventCallback c : callbacks) {
                c.onAudioVolumeIndication(speakers, totalVolume);
            }
        }
    }
}
