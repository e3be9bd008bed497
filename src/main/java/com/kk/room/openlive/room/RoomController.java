/*
 * Presents a class room screen. The constructor creates RoomWeb on the layout's WebView, the
 * UserManager, the Agora engine and the view V built by reflection, then starts three flows at
 * once: loading the web package, fetching the room info and waiting for the page. When the page
 * finishes loading it is given enterPayload, its bridge messages are routed to onPageMessage and
 * then to V, and the room info joins the RTC channel. User actions come through RoomUiListener and
 * engine events through RtcEventListener, and release tears everything down.
 */
package com.kk.room.openlive.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import app.room.UserManager;
import app.rtc.AgoraRtcEngine;
import app.rtc.BaseRtcEngine;
import app.rtc.RtcEventListener;
import app.util2.AppEnvironment;
import app.util2.Logger;
import app.util2.UserSession;
import app.webtools.WebVersionManager;
import app.webtools.ZipUtils;
import com.bratera.eiduo.dfkt.R;
import download.FileDownloader;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import com.kk.ronglib.rongyun.RongChatImpl;
import com.kk.room.openlive.bean.UserInfo;
import com.kk.room.openlive.room.ui.BaseRoomUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.List;

import org.zalritia.librtc.RtcTypes;

/**
 * The presenter of a class room screen. It builds the room view V, the room page (RoomWeb, loaded
 * from WebVersionManager's page and entered with the user's payload), the room's users and the
 * RTC engine, and turns the page's messages, the user's actions and the engine's events into
 * calls on them. The page's messages come on the bridge's thread and are handled on the main one.
 */
public class RoomController<V extends BaseRoomUI> implements BaseRoomUI.RoomUiListener, RtcEventListener {
    private static final String TAG = "RoomController";

    protected V view;
    private final LiveRoomHost host;
    private final int roomId;
    /**
     * Main-thread handler. Bridge callbacks are posted here, and release removes all its pending
     * posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RoomWeb roomWeb;
    private final UserManager userManager;
    private final BaseRtcEngine rtcEngine;
    private final VolumeController volumeController;

    public RoomController(LiveRoomHost host, View contentView, int roomId) {
        this.host = host;
        this.roomId = roomId;
        Activity activity = host.getActivity();
        roomWeb = new RoomWeb(activity, (WebView) contentView.findViewById(R.id.webview));
        // Shares roomWeb and the main handler with the user manager.
        userManager = new UserManager(roomWeb, handler);
        rtcEngine = new AgoraRtcEngine(activity.getApplication());
        volumeController = new VolumeController(activity);
        // Built after the other fields, because its constructor receives this presenter and may
        // read them.
        view = createView(activity, contentView);
        view.setListener(this);
        // The view listens to user changes, so setUsers and the other UserManager calls reach it.
        userManager.addListener(view);
        rtcEngine.setRtcListener(this);
        // One dynamic proxy implements every RoomWebCallback method. Each call is posted to the
        // main thread as its Method and arguments, so onPageMessage handles the page's messages
        // one after another by name.
        roomWeb.setWebCallback((RoomWeb.RoomWebCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomWeb.RoomWebCallback.class}, (proxy, method, args) -> {
                    handler.post(() -> onPageMessage(method, args));
                    // The page's call returns straight away with null; its work runs later on the
                    // main thread.
                    return null;
                }));
        roomWeb.setClientCallBack(new RoomWeb.WebViewCallback() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }

            @Override
            public void onPageFinished() {
                // The room is entered on every page finish, so a reload enters again with fresh
                // permission flags.
                roomWeb.enterRoom(enterPayload());
            }
        });
        // The loading state and the timeout start before any network call, so a stalled load still
        // ends in the view's timeout.
        view.showLoading();
        view.startEnterTimeout();
        WebVersionManager.checkWebVersion(new WebVersionManager.WebVersionListener() {
            @Override
            public void onWebReady(@NonNull String path) {
                roomWeb.loadUrl(path);
            }

            @Override
            public void onError(String code, String msg) {
                Logger.logWarn(TAG, "web " + code + " " + msg);
            }

            @Override
            public void onProgress(int percent) {
                // Download progress shows as a percentage, such as "45%".
                view.updateLoadingMessage(percent + "%");
            }
        });
        ApiManager.getInstance().getRoomInfo(roomId, new HttpCallback<RoomInfo>() {
            @Override
            public void onSuccess(RoomInfo info) {
                if (info != null) {
                    view.setTitle(info.subject);
                    view.updateClassInfo(info);
                    // The RTC channel is joined with the local user id as uid, in parallel with
                    // the page's own entry.
                    rtcEngine.joinChannel(info.channelKey, roomId, getLocalUid());
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.logWarn(TAG, "roominfo " + code + " " + msg);
            }
        });
    }

    /** V is the type argument of the presenter's class: its (Activity, RoomController, View, int) constructor. */
    @SuppressWarnings("unchecked")
    private V createView(Activity activity, View contentView) {
        // Works only when a subclass fixes V in its extends clause. The first type argument of the
        // direct superclass is the view class, and it must have an (Activity, RoomController,
        // View, int) constructor.
        Class<V> type = (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return type.getConstructor(Activity.class, RoomController.class, View.class, int.class)
                    .newInstance(activity, this, contentView, roomId);
        } catch (InvocationTargetException e) {
            // The constructor's own exception is kept as the cause instead of the reflection
            // wrapper.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's payload for the page's enterRoom. */
    private UserInfo enterPayload() {
        UserSession session = UserSession.getInstance();
        Activity activity = host.getActivity();
        UserInfo info = new UserInfo();
        info.userId = session.getUserId();
        info.roomId = roomId;
        info.token = session.getUserToken();
        info.portrait = session.getPortrait();
        info.nickname = session.getUsername();
        info.identity = session.getUserType();
        info.starNum = session.getStarCount();
        // The page learns from the current permission state whether the user can use the
        // microphone and the camera.
        info.hasMic = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        info.hasCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        return info;
    }

    /**
     * A page message: the users, the stage and the courseware are kept here; then the view gets it.
     */
    @SuppressWarnings("unchecked")
    private void onPageMessage(Method method, Object[] args) {
        // Messages posted before the activity was destroyed can still run, so they are dropped
        // here.
        if (host.getActivity().isDestroyed()) {
            return;
        }
        // Some messages are handled here first. Every message, including unknown names, is then
        // invoked on the view with the same arguments, so V must have a public method of the same
        // signature.
        switch (method.getName()) {
            case "onRoomStatus":
                view.dismissDialogs();
                break;
            case "onUserList":
                userManager.setUsers((List<KCUser>) args[0]);
                break;
            case "onUserEnter":
                userManager.addUser((KCUser) args[0]);
                break;
            case "onUserLeave":
                userManager.removeUser((Integer) args[0]);
                break;
            case "onLiveUp":
                onUpStage((Integer) args[0]);
                break;
            case "onLiveDown":
                onDownStage((Integer) args[0]);
                break;
            case "onDownList":
                rtcEngine.onDownListChanged((List<Integer>) args[0]);
                break;
            case "onMicList":
                // Mutes the local microphone when the local uid is in the list and unmutes it
                // otherwise.
                rtcEngine.muteLocalAudio(((List<Integer>) args[0]).contains(getLocalUid()));
                break;
            case "onRollcall":
                view.onRollCall((Integer) args[0], 0, (Integer) args[1]); // the roll runs from 0 over the duration
                break;
            case "onZipPath":
                loadCourseware((String) args[0], (String) args[1], (Boolean) args[2]);
                break;
            default:
        }
        try {
            method.invoke(view, args);
        } catch (ReflectiveOperationException e) {
            // Unwraps the view method's own exception when there is one.
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private void onUpStage(int userId) {
        rtcEngine.onUserUpStage(userId);
        // Only the local user gets a preview; remote users' surfaces come later through
        // onRemoteVideoAdded.
        if (userId == getLocalUid()) {
            SurfaceView preview = rtcEngine.setAnchorMode();
            if (preview != null) {
                view.addSurfaceWhenReady(userId, preview, false);
            }
        }
    }

    private void onDownStage(int userId) {
        // The local user goes back to audience mode and loses the preview; for others, only the
        // engine is told.
        if (userId == getLocalUid()) {
            rtcEngine.setAudienceMode();
            view.removeSurface(userId);
        } else {
            rtcEngine.onUserDownStage(userId);
        }
    }

    /**
     * Fetches the courseware package; the page gets its local url, or the error.
     */
    private void loadCourseware(String sid, String zipPath, boolean needUnzip) {
        // A package that needs no unzipping is not fetched here.
        if (!needUnzip) {
            return;
        }
        // Each package has its own folder under files named by sid, so packages do not overwrite
        // one another.
        String dir = AppEnvironment.filesDir + "courseware/" + sid + "/";
        FileDownloader.getInstance().download(zipPath, dir, new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress is reported with no path and no error; only the finished call carries
                // the directory.
                roomWeb.setUnZipUrl(sid, null, progress, null);
            }

            @Override
            public void onDownloaded(File file) {
                // The zip is unpacked into the same folder and then deleted, and the page is then
                // told 100 with the folder path.
                ZipUtils.unzip(file.getPath(), dir);
                file.delete();
                roomWeb.setUnZipUrl(sid, dir, 100, null);
            }

            @Override
            public void onFailure() {
                // On failure the page gets progress 0 and an error text, with no path.
                roomWeb.setUnZipUrl(sid, null, 0, "download failed");
            }
        });
    }

    public V getView() {
        return view;
    }

    public UserManager getUserList() {
        return userManager;
    }

    public RoomWeb getWeb() {
        return roomWeb;
    }

    public BaseRtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * True while the user is on stage, sending video.
     */
    public boolean isLocalHost() {
        return rtcEngine.isAnchorMode();
    }

    public void showMessage(String msg) {
        host.showMessage(msg);
    }

    public void pauseRtc() {
        rtcEngine.setPaused(true);
    }

    public void resumeRtc() {
        rtcEngine.setPaused(false);
    }

    public void adjustVolume(boolean up) {
        volumeController.adjustVolume(up);
    }

    public boolean handleBackPressed() {
        return view.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        view.handleActivityResult(requestCode, resultCode, data);
        roomWeb.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The user leaves: off the stage and out of the chat.
     */
    public void logout() {
        // Leaves the stage before the chat is released; the RTC engine itself stays up until
        // release.
        rtcEngine.setAudienceMode();
        RongChatImpl chat = view.getChatManager();
        if (chat != null) {
            chat.release();
        }
    }

    public void release() {
        // Pending page messages are dropped first so none reach a released view.
        handler.removeCallbacksAndMessages(null);
        WebVersionManager.clearListener();
        view.release();
        userManager.reset();
        roomWeb.onDestroy();
        rtcEngine.release();
    }

    // ===== the room view's actions =====

    @Override
    public void onMessage(String answer) {
        roomWeb.postAnswer(answer);
    }

    @Override
    public void onHandToggled(boolean up) {
        // The page takes the hand state as 1 or 0. Only raising the hand updates the hand panel.
        roomWeb.handUp(up ? 1 : 0, true);
        if (up) {
            view.getHandPanel().raiseHand();
        }
    }

    @Override
    public void onIndexChanged(int color) {
        roomWeb.setToolColor(color);
    }

    @Override
    public void onLevel(int size) {
        roomWeb.setPensize(size);
    }

    @Override
    public void onReset() {
        roomWeb.postRollcall();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onJoinClicked() {
        // Going on stage by the button takes the same path as an onLiveUp from the page.
        onUpStage(getLocalUid());
    }

    @Override
    public void onMicClicked() {
        rtcEngine.muteLocalAudio(false);
    }

    @Override
    public void onMutedClicked() {
        rtcEngine.muteLocalAudio(true);
    }

    @Override
    public void onOffMicClicked() {
        // Taking the local user off the mic leaves the stage the same way an onLiveDown does.
        onDownStage(getLocalUid());
    }

    // ===== the engine's events =====

    @Override
    public int getLocalUid() {
        return UserSession.getInstance().getUserId();
    }

    @Override
    public void onRemoteUserRemoved(int userId) {
        view.removeSurface(userId);
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        Logger.logInfo(TAG, "role " + oldRole + " => " + newRole);
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onRemoteVideoReady(int userId, SurfaceView surface) {
        // A remote user's ready video is treated as a screen share. The engine's sharing flag is
        // set before the view shows it.
        rtcEngine.setScreenSharing(true);
        view.showScreenShare(userId, surface);
    }

    @Override
    public void onRemoteVideoAdded(int userId, SurfaceView surface, boolean warmedUp) {
        view.addSurfaceWhenReady(userId, surface, true);
    }

    @Override
    public void onRemoteAudioMuted(int userId, boolean muted) {
        view.onAudioMute(userId, muted, false);
    }

    @Override
    public void onJoinedChannel(String channel, int status, int elapsed) {
        Logger.logInfo(TAG, "joined " + channel);
    }

    @Override
    public void onAudioVolumeIndication(RtcTypes.IntPair[] list, int totalVolume) {
        // The view gets one update for each user in the volume list.
        for (RtcTypes.IntPair pair : list) {
            view.onVolumeUpdate(pair);
        }
    }

    @Override
    public void onNetworkQualityChanged(int quality) {
    }

    @Override
    public void onRemoteVideoMuted(int userId, boolean muted) {
        // A muted remote video hides that user's surface instead of removing it, so unmuting shows
        // it again.
        view.setSurfaceVisible(userId, !muted);
    }

    @Override
    public void onMainUserLeft(int userId) {
        // When the main user leaves, screen sharing ends and its view is hidden.
        rtcEngine.setScreenSharing(false);
        view.hideScreenShare(userId);
    }
}
