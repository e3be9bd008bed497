/*
 * Adapts the Agora SDK to the RtcService contract and keeps role and pause state through
 * BaseRtcEngine. A worker thread owns the SDK engine, and its events are translated into
 * RtcEventListener calls. Remote joins are posted to the handler before a render view is built. A
 * list of off-stage uids blocks subscription and mutes their streams; onUserUpStage,
 * onUserDownStage and onDownListChanged keep that list current. Becoming anchor starts a local
 * preview whose video is muted 100 ms later.
 */
package app.rtc;

import android.app.Application;
import android.view.SurfaceView;

import app.util2.Logger;
import app.util2.UserSession;
import app.worker.RtcEventCallback;
import app.worker.RtcWorkerThread;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

import org.zalritia.librtc.RtcTypes;

public class AgoraRtcEngine extends BaseRtcEngine {
  /**
   * Uid handled as the main stream: it is drawn below overlays, and when it is muted or goes
   * offline this is reported through onMainUserLeft.
   */
  public static final int MAIN_UID = 10000;
  private static final String TAG = "AgoraEngine";
  private RtcWorkerThread engine;
  private List<Integer> downListUids;

  public AgoraRtcEngine(Application context) {
    super(context);
    initRtcEngine();
    init();
  }

  private void initRtcEngine() {
    if (engine == null) {
      engine = new RtcWorkerThread(context);
      engine.start();
      // Waits for the worker to be ready before its event handler and SDK engine are used below.
      engine.waitForReady();

      engine.getEventHandler().addCallback(new RtcEventCallback() {
        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int elapsed) {
          if (listener != null) {
            listener.onVideoSizeChanged(uid, width, height, elapsed);
          }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int status, int errCode) {
          if (listener != null) {
            listener.onJoinedChannel(channel, status, errCode);
          }
          // The flag is set after the listener call, so isInChannel still returns false inside
          // onJoinedChannel.
          inChannel = true;
        }

        @Override
        public void onUserOffline(int uid, int reason) {
          muteRemoteUser(uid);
        }

        @Override
        public void onUserJoined(int uid, int connectionId) {
          // Subscription is posted to the handler, so it runs on the looper the handler was bound
          // to rather than inside the SDK callback.
          handler.post(() -> subscribeRemoteUser(uid));
        }

        private void subscribeRemoteUser(int uid) {
          // A uid in the off-stage list gets no render view and no listener call.
          if (downListUids.contains(uid)) {
            Logger.logWarn(TAG, uid + " is in downList dont subscribe");
          } else {
            // The view is created and both streams are unmuted even when no listener is set.
            SurfaceView renderView = setupRemoteVideo(uid, "", "", false);
            if (listener != null) {
              // Main uid: render mode 2, drawn without media overlay, reported as ready. Any other
              // uid is drawn as a media overlay and reported as added with warmedUp false.
              if (uid == MAIN_UID) {
                getRtcEngine().setRemoteRenderMode(uid, 2);
                renderView.setZOrderMediaOverlay(false);
                listener.onRemoteVideoReady(uid, renderView);
              } else {
                renderView.setZOrderMediaOverlay(true);
                listener.onRemoteVideoAdded(uid, renderView, false);
              }
            }
          }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
          if (listener != null && speakers != null) {
            // Each speaker's uid and volume is copied into an IntPair in the same order; a null
            // speakers array sends nothing.
            RtcTypes.IntPair[] list = new RtcTypes.IntPair[speakers.length];
            for (int i = 0; i < speakers.length; i++) {
              list[i] = new RtcTypes.IntPair(speakers[i].uid, speakers[i].volume);
            }
            listener.onAudioVolumeIndication(list, totalVolume);
          }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
          if (listener != null) {
            listener.onRemoteVideoMuted(uid, muted);
          }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
          if (listener != null) {
            listener.onRemoteAudioMuted(uid, muted);
          }
        }
      });
    }
  }

  @Override
  public void init() {
    Logger.logInfo(TAG, "init");
    // On a fresh instance anchorMode is false, so this returns at once and only the off-stage list
    // below is set up.
    setAudienceMode();

    downListUids = new ArrayList<>();
  }

  @Override
  public void setAudienceMode() {
    if (!isAnchorMode()) {
      return;
    }
    Logger.logInfo(TAG, "setAudienceMode");
    super.setAudienceMode();
    engine.configEngine(2, 10);
  }

  @Override
  public SurfaceView setAnchorMode() {
    // Returns null when already anchor, so a repeat call yields no preview view.
    if (isAnchorMode()) {
      return null;
    }
    Logger.logInfo(TAG, "setAnchorMode");
    super.setAnchorMode();
    engine.configEngine(1, 10);
    return startPreview();
  }

  @Override
  public SurfaceView startPreview() {
    Logger.logInfo(TAG, "startPreview");
    int myUid = UserSession.getInstance().getUserId();
    SurfaceView sview = createRendererView();
    if (sview != null) {
      // The local canvas uses render mode 1 and the session's own uid.
      engine.getRtcEngine().setupLocalVideo(new VideoCanvas(sview, 1, myUid));
      sview.setZOrderMediaOverlay(true);
      sview.setKeepScreenOn(true);
      engine.preview(true, sview, myUid);
      // 100 ms after the preview starts, pauseVideo mutes the local video stream and reports the
      // own uid as muted, so a new anchor starts with video off until resumeVideo.
      handler.postDelayed(() -> onPreviewDelayed(), 100);
    }
    return sview;
  }

  private void onPreviewDelayed() {
    pauseVideo();
  }

  @Override
  public void pauseVideo() {
    super.pauseVideo();

    muteLocalVideo(true);
    if (listener != null) {
      listener.onRemoteVideoMuted(UserSession.getInstance().getUserId(), true);
    }
  }

  @Override
  public void resumeVideo() {
    super.resumeVideo();

    muteLocalVideo(false);
    if (listener != null) {
      listener.onRemoteVideoMuted(UserSession.getInstance().getUserId(), false);
    }
  }

  @Override
  public void stopPreview() {
    Logger.logInfo(TAG, "stopPreview");
    if (isAnchorMode()) {
      engine.preview(false, null, UserSession.getInstance().getUserId());
    }
  }

  @Override
  public void switchCamera() {
    Logger.logInfo(TAG, "switchCamera");
    getRtcEngine().switchCamera();
  }

  @Override
  public void joinChannel(String token, int channelId, int userId) {
    Logger.logInfo(TAG, "joinChannel roomId=" + channelId + ", uid=" + userId);
    // The numeric channel id is sent as its decimal string; for example, 1234 becomes "1234".
    engine.joinChannel(token, "" + channelId, userId);
  }

  @Override
  public SurfaceView setupRemoteVideo(int uid, String serial, String token, boolean warmedUp) {
    Logger.logInfo(TAG, "setupRemoteVideo uid=" + uid + ", streamName=" + serial + ", muted=" + warmedUp);
    SurfaceView sview = createRendererView();
    // Binds the new view to the uid, then unmutes both of that uid's streams, undoing any earlier
    // muteRemoteUser.
    getRtcEngine().setupRemoteVideo(new VideoCanvas(sview, 1, uid));
    getRtcEngine().muteRemoteAudioStream(uid, false);
    getRtcEngine().muteRemoteVideoStream(uid, false);
    return sview;
  }

  @Override
  public void muteLocalVideo(boolean muted) {
    Logger.logInfo(TAG, "muteLocalVideoStream:" + muted);
    getRtcEngine().muteLocalVideoStream(muted);
  }

  @Override
  public void muteLocalAudio(boolean muted) {
    // Only an anchor changes local audio; in audience mode the call is ignored and the base flag
    // keeps its value.
    if (isAnchorMode()) {
      Logger.logInfo(TAG, "muteLocalAudioStream:" + muted);
      super.muteLocalAudio(muted);
      getRtcEngine().muteLocalAudioStream(muted);
      listener.onRemoteAudioMuted(UserSession.getInstance().getUserId(), muted);
    }
  }

  @Override
  public void release() {
    Logger.logInfo(TAG, "release");
    // Leaves the configured channel first, then stops the preview, destroys the SDK engine and
    // ends the worker thread.
    engine.leaveChannel(engine.getConfig().channel);
    if (isAnchorMode()) {
      stopPreview();
    }
    engine.destroyEngine();
    engine.exit();

    inChannel = false;
  }

  private SurfaceView createRendererView() {
    return RtcEngine.CreateRendererView(context);
  }

  public RtcEngine getRtcEngine() {
    return engine.getRtcEngine();
  }

  @Override
  public void onUserUpStage(Integer userId) {
    // userId is an Integer, so List.remove(Object) removes that value and not the element at that
    // index; only its first occurrence is removed.
    downListUids.remove(userId);
  }

  @Override
  public void onUserDownStage(int userId) {
    // add does not check for duplicates, so a uid added twice stays listed after one up-stage
    // call.
    downListUids.add(userId);
    muteRemoteUser(userId);
  }

  @Override
  public void onDownListChanged(List<Integer> downList) {
    super.onDownListChanged(downList);

    // A null list leaves the current off-stage list untouched, though the base hook has already
    // been called.
    if (downList == null) {
      return;
    }

    // Replaces the list rather than merging. Uids missing from the new list are no longer blocked
    // for future joins, but their streams stay muted until setupRemoteVideo runs for them.
    downListUids.clear();
    downListUids.addAll(downList);

    Logger.logInfo(TAG, "onDownList => " + downList);
    for (int uid : downList) {
      muteRemoteUser(uid);
    }

    if (isAnchorMode() && downList.contains(UserSession.getInstance().getUserId())) { //自己在下麦列表的情况下，不再推流
      Logger.logWarn(TAG, "自己在推流却在下麦列表里，停止推流,并下讲台");
      // Dropping to audience also reports the own uid through onRemoteUserRemoved.
      setAudienceMode();
      if (listener != null) {
        listener.onRemoteUserRemoved(UserSession.getInstance().getUserId());
      }
    }
  }

  /**
   * Stops receiving both streams and reports the uid: MAIN_UID as the main user leaving, any other
   * uid as removed. It runs for offline users, for down-staged users and for every uid in a new
   * down list.
   */
  private void muteRemoteUser(int userId) {
    getRtcEngine().muteRemoteAudioStream(userId, true);
    getRtcEngine().muteRemoteVideoStream(userId, true);
    if (listener != null) {
      if (userId == MAIN_UID) {
        listener.onMainUserLeft(userId);
      } else {
        listener.onRemoteUserRemoved(userId);
      }
    }
  }
}
