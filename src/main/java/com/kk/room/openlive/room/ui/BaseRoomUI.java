/*
 * Abstract controller for a live-class screen that connects the room layout to a RoomController.
 * The constructor finds and wires the title bar, class info, web view and helper panels once.
 * After that, callbacks from the user list, chat and room web layer update the video tiles,
 * dialogs and popups. Video tiles sit in surfaceSlots keyed by user id, while screen-share, stage
 * and file-load state live in fields that the web view's touch listener reads to decide whether
 * touches reach the page. A Handler carries the eight-second entry timeout, delayed popups and the
 * kick auto-exit, and release clears it along with the dialogs and the background music player.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog2.UserInfoDialog;
import app.room.UserManager;
import app.rtc.AgoraRtcEngine;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.StatTracker;
import app.util2.UserSession;
import com.bratera.eiduo.dfkt.R;
import dialog.AnswerDialog;
import dialog.AnswerResultDialog;
import dialog.AudioChangeDialog;
import dialog.ConfirmKnowPop;
import dialog.RollPop;
import dialog.SubjectivePop;

import ui.popup.PopupManager;
import org.zalritia.librtc.RtcTypes.RtcEngine2;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import com.kk.opencommon.widget.AppDialog;
import com.kk.opencommon.widget.AppDialog.AppDialogBuilder;
import com.kk.opencommon.widget.CustomerProgressDialog;
import com.kk.opencommon.widget.VoiceView;
import com.kk.ronglib.rongyun.AskMessage;
import com.kk.ronglib.rongyun.AskTeacherPop;
import com.kk.ronglib.rongyun.ChatEventListener;
import com.kk.ronglib.rongyun.ChatInputPop;
import com.kk.ronglib.rongyun.ChatMemberPop;
import com.kk.ronglib.rongyun.RongChatImpl;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.room.ControlsAutoHider;
import com.kk.room.openlive.room.DollBgmPlayer;
import com.kk.room.openlive.room.RoomController;
import com.kk.room.openlive.room.RoomWeb;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.rong.imlib.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;

import org.zalritia.librtc.RtcTypes;

@NBSInstrumented
public abstract class BaseRoomUI implements View.OnClickListener, UserManager.UserListener, ChatEventListener, RoomWeb.RoomWebCallback {

    public static final String TAG = "BaseRoomUI";
    protected Activity activity;
    protected RoomController roomController;
    protected ViewGroup vgRoot;
    protected View classInfo;
    private TextView teacherName;
    private TextView classTitle;
    private TextView classTime;
    /**
     * Room id passed to ApiManager when granting points, to NoticeManager, to MarkManager and to
     * the countdown popup.
     */
    protected int roomId;

    /**
     * 房间信息区域
     */
    protected View titleBar;
    private TextView title;
    private View back;
    private View turn;

    protected RelativeLayout webContainer;
    protected WebView webView;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Video tiles keyed by user id, kept in insertion order by LinkedHashMap. Code in this class
     * never puts entries; it only looks them up, removes them and counts them.
     */
    protected LinkedHashMap<Integer, SurfaceSlot> surfaceSlots;
    protected ControlsAutoHider titleBarPanel;
    protected MarkManager bottomBar;

    protected HandManager handPanel;
    protected PaintManager mediaControl;
    protected popup.PopupManager mediaHelper;
    protected UserPrefs giftPanel;

    protected NoticeManager rollCallTool;

    /**
     * Set by onFileType. It is true while the current file allows painting, and in landscape it
     * decides whether the mark button is shown.
     */
    protected boolean interactive = true;

    private CustomerProgressDialog wsReconnectDialog;
    private Dialog wsErrorDialog;
    private ImageView imEyeShadow;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. It
     * carries the TIMEOUT_WHAT message plus posted runnables for the countdown popup, the kick
     * auto-exit and app-status replies, and release drops them all at once.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When the entry timeout fires, the loading dialog is hidden (not cancelled), page
            // loading stops, and the retry-or-exit dialog appears.
            if (msg.what == TIMEOUT_WHAT) {
                BaseRoomUI.this.hideLoading();
                webView.stopLoading();
                showEnterFailDialog();
            }
        }
    };
    /**
     * True until onFileLoadStatus reports the file as loaded; while it is true, the touch listener
     * returns false and the web view gets every touch.
     */
    protected boolean touchBlocked;

    /**
     * Views of one video tile. muteIcon is toggled by setSurfaceVisible, and by addVideoSurface
     * for role 1 on an Agora engine. shareIcon is toggled by onAudioMute, placeholder is hidden
     * once video shows, and voiceView is fed by setVoiceLevel.
     */
    class SurfaceSlot {
        View container;
        SurfaceView surface;
        int index;
        View placeholder;
        ImageView avatar;
        TextView nameLabel;
        VoiceView voiceView;
        View muteIcon;
        ImageView shareIcon;
        ViewGroup.LayoutParams containerParams;
        ViewGroup.LayoutParams placeholderParams;
        int role;
        long lastUpdate;
    }

    /**
     * rootView must be a ViewGroup, because it is cast here and every findView searches inside it.
     * initViews runs inside this constructor, so a subclass override of initViews runs before that
     * subclass's own field initializers.
     */
    public BaseRoomUI(Activity activity, RoomController roomController,
                      View rootView, int roomId) {
        this.activity = activity;
        this.roomController = roomController;
        this.vgRoot = (ViewGroup) rootView;
        this.roomId = roomId;
        initViews();
    }

    /**
     * Generic lookup inside vgRoot. The type parameter is inferred from the assignment, so a wrong
     * target type fails with a ClassCastException at the call site.
     */
    protected final <T extends View> T findView(int id) {
        return vgRoot.findViewById(id);
    }

    /**
     * Builds the panels and wires the views, and the order matters. mediaHelper and surfaceSlots
     * are created first, webContainer must be found before MarkManager receives it, and titleBar
     * before ControlsAutoHider wraps it.
     */
    protected void initViews() {
        mediaHelper = new popup.PopupManager(vgRoot, activity);
        surfaceSlots = new LinkedHashMap<Integer, BaseRoomUI.SurfaceSlot>();
        vgRoot.setOnClickListener(this);
        webContainer = findView(R.id.web_contain);
        webView = findView(R.id.webview);
        webView.setKeepScreenOn(true);
        // Touches are measured in raw screen coordinates, so a tap is told apart from a drag even
        // when the page moves under the finger.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float rawX;
            float rawY;
            // The tap threshold is 2 dp converted to pixels; on a screen with density 3 this is 6
            // px.
            int touchSlop = AppUtils.dpToPx(2.0F);

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                rawX = ev.getRawX();
                rawY = ev.getRawY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = rawX;
                        downY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The tap test uses straight-line distance. A release 3 px right and 4 px
                        // down from the press gives sqrt(9+16)=5, which is below a 6 px slop and
                        // counts as a tap. onScreenTapped then runs whatever the return value
                        // below decides.
                        float dx = rawX - downX;
                        float dy = rawY - downY;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        if (distance < touchSlop) {
                            onScreenTapped();
                        }
                        break;
                }
                if (touchBlocked) { //若没有加载完毕,return false,不消费掉Touch事件，交给WebView处理
                    return false;
                } else { //若加载完毕,未上台或正在屏幕共享时return true，消费掉Touch事件，使内容不可操作。
                    return !onStage || screenSharing;
                }
            }
        });
        // Hand changes go to the external RoomUiListener through notifyListenerHand, which does
        // nothing until a listener is set.
        handPanel = new HandManager(vgRoot, this);
        handPanel.setListener(this::notifyListenerHand);
        mediaControl = new PaintManager(activity, vgRoot, this);
        // Both colour callbacks pass the level to the listener: a change becomes onIndexChanged,
        // and closing the picker becomes onLevel.
        mediaControl.setColorListener(new PaintManager.ColorListener() {

            @Override
            public void onColorChanged(int level) {
                if (listener != null) {
                    listener.onIndexChanged(level);
                }
            }

            @Override
            public void onColorPickerClosed(int level) {
                if (listener != null) {
                    listener.onLevel(level);
                }
            }
        });
        giftPanel = new UserPrefs(activity, vgRoot);

        classInfo = findView(R.id.class_info);
        teacherName = findView(R.id.class_teacher);
        classTitle = findView(R.id.class_title);
        classTime = findView(R.id.class_time);

        titleBar = findView(R.id.title_bar);
        titleBarPanel = new ControlsAutoHider(titleBar, this);
        title = findView(R.id.title);

        back = findView(R.id.back);
        back.setOnClickListener(this);
        turn = findView(R.id.turn);
        turn.setOnClickListener(this);
        findView(R.id.flower).setOnClickListener(v -> sendFlower());
        imEyeShadow = findView(R.id.im_eye_shadow);
        // The eye-shadow overlay's visibility is read from UserSession only here, during
        // construction.
        if (UserSession.getInstance().isEyeShadow()) {
            imEyeShadow.setVisibility(View.VISIBLE);
        } else {
            imEyeShadow.setVisibility(View.GONE);
        }
        rollCallTool = new NoticeManager(activity, vgRoot, roomId);
        // MarkManager receives the web container. Through the lambda below it reads the
        // screenSharing field afresh on each call rather than holding a copy.
        bottomBar = new MarkManager(activity, roomId, vgRoot, webContainer);
        // 是否正在屏幕共享
        bottomBar.setListener(() -> screenSharing);
    }

    private void notifyListenerHand(boolean isMine) {
        if (listener != null) {
            listener.onHandToggled(isMine);
        }
    }

    public HandManager getHandPanel() {
        return handPanel;
    }

    public popup.PopupManager getMediaHelper() {
        return mediaHelper;
    }

    /**
     * Empty or null titles are ignored, so the previous title stays on screen.
     */
    public void setTitle(String string) {
        if (!TextUtils.isEmpty(string)) {
            this.title.setText(string);
        }
    }

    /**
     * Created lazily by showLoading and reused afterwards. dismissDialogs cancels it and sets it
     * to null, so the next showLoading builds a new one.
     */
    private CustomerProgressDialog loadingDialog;

    /**
     * 显示加载提示,阻止页面操作
     */
    public void showLoading() {
        // Showing a dialog on a finishing or destroyed activity fails, so both cases return early.
        // isDestroyed exists only from API 17, which is why the version guard is there.
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomerProgressDialog(activity);
            loadingDialog.setMessage(AppUtils
                    .getStringById(R.string.kk_entering));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Message code for the entry timeout; dismissDialogs removes the same code by the literal 2.
     */
    private static final int TIMEOUT_WHAT = 2;

    /**
     * 8s后 加载超时，停止加载网页，弹出进入失败提示框
     */
    public void startEnterTimeout() {
        // Removing first makes the timeout restart instead of stacking. Two calls leave a single
        // message, due eight seconds after the later call.
        uiHandler.removeMessages(TIMEOUT_WHAT);
        uiHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, 8 * 1000);
    }

    /**
     * 加载提示信息改变
     */
    public void updateLoadingMessage(String message) {
        // Ignored unless the loading dialog exists and is currently showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * 停止所有弹窗
     */
    public void dismissDialogs() {
        // Cancelling the loading dialog also removes any pending entry timeout, so a finished
        // entry cannot later pop up the failure dialog. The enter-fail dialog is cancelled, but
        // its reference is kept.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            uiHandler.removeMessages(2);
            loadingDialog = null;
        }

        if (enterFailDialog != null) {
            enterFailDialog.cancel();
        }

    }

    /**
     * 隐藏加载提示信息
     */
    private void hideLoading() {
        // hide keeps the dialog object and its message, so the showLoading call in retryEnter
        // shows the same instance again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }

    /**
     * Returns the subclass's answer dialog for non-subjective questions; a null result makes
     * onQuestion skip showing anything.
     */
    protected abstract AnswerDialog createQuizPanel();

    /**
     * 进入失败弹窗
     */
    private Dialog enterFailDialog;

    /**
     * Runs on every tap of the web view: it handles the fullscreen step first and then toggles the
     * title bar's auto-hider.
     */
    protected void onScreenTapped() {
        toggleFullscreen();
        titleBarPanel.toggle();
    }

    /**
     * In this class it only hides the soft keyboard, and only when the local user is host. The
     * local onStage shadows the field of the same name.
     */
    protected void toggleFullscreen() {
        boolean onStage = roomController.isLocalHost();
        if (onStage) {
            AppUtils.hideKeyboard(activity);
        }

    }

    /**
     * Offers exit (negative) or retry (positive) and cannot be dismissed by back or by touching
     * outside. Each display also records an enterclass_fail event.
     */
    private void showEnterFailDialog() {
        //弹框提醒
        AppDialogBuilder appDialogBuilder = new AppDialogBuilder(activity);
        appDialogBuilder.setMessage(R.string.kk_enter_outime_tip)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeListener(dialog -> finishWithDialog(dialog))
                .setPositiveButton(R.string.kk_retry, dialog -> retryEnter(dialog));
        enterFailDialog = appDialogBuilder.create();
        enterFailDialog.show();
        StatTracker.trackEventWithDevice("enterclass_fail");
    }

    private void finishWithDialog(AppDialog dialog) {
        activity.finish();
    }

    /**
     * Retry restarts the whole entry sequence: loading dialog, a fresh eight-second timeout and a
     * page reload. Another timeout therefore shows the failure dialog again.
     */
    private void retryEnter(AppDialog dialog) {
        showLoading();
        startEnterTimeout();
        webView.reload();
    }

    public abstract RongChatImpl getChatManager();

    public abstract AskTeacherPop getChatRoom();

    @Override
    public void onUserInfoClicked(UserInfo userInfo) {
        if (userInfo != null) {
            KCUser kcUser = roomController.getUserList().findUserByNickname(userInfo.getName());
            if (kcUser != null) {
                fetchUserAndShowCard(kcUser.userId);
            }
        }
    }

    /**
     * The local roomId holds the current user's id from the user list. When it is positive, the
     * flower goes through the web layer and one point is granted through ApiManager using
     * this.roomId. A zero or negative id returns false without sending, and the API failure
     * callback is empty.
     */
    public boolean sendFlower() {
        int roomId = roomController.getUserList().getCurrentUserId();
        if (roomId > 0) {
            roomController.getWeb().sendFlowerToTeacher(roomId);
            ApiManager.getInstance().givePoints(this.roomId, roomId, 1, new HttpCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    Logger.logInfo(TAG, "送花成功");
                }

                @Override
                public void onFailure(String code, String msg) {

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void sendText(String questionType) {
        roomController.getWeb().askQuestion(questionType);
    }

    @Override
    public void onTextSent(String questionType) {
        roomController.getWeb().againQuestion(questionType);
    }

    public void addVideoSurface(int userId, SurfaceView surface, int role,
                                boolean haveVideo) {
        // For role 1 on an Agora engine, the existing tile's mute icon is shown. Tiles are only
        // looked up here, never created, so a user id without a slot changes nothing.
        if (1 == role && roomController.getRtcEngine() instanceof AgoraRtcEngine) {
            SurfaceSlot slot = surfaceSlots.get(userId);
            if (slot != null) {
                slot.muteIcon.setVisibility(View.VISIBLE);
            }
        }
        // haveVideo is passed as the mute flag, so true shows that tile's shareIcon and false
        // hides it.
        onAudioMute(userId, haveVideo, false);

        if (surface != null) {
            surface.setOnClickListener(v -> {
                onSurfaceClicked(userId, v);
            });
        }
        // The placeholder is hidden for the local user's tile, and for every tile when the engine
        // is RtcEngine2.
        if (userId == UserSession.getInstance().getUserId()) {
            hideSurfacePlaceholder(userId);
        }
        if (roomController.getRtcEngine() instanceof RtcEngine2) {
            hideSurfacePlaceholder(userId);
        }
    }

    private AudioChangeDialog selfVideoPanel;

    /**
     * Clicking the own tile creates a new AudioChangeDialog each time and replaces the stored
     * reference. In landscape, clicks on remote tiles are ignored.
     */
    private void onSurfaceClicked(int userId, View v) {
        if (userId == UserSession.getInstance().getUserId()) {
            selfVideoPanel = new AudioChangeDialog(mediaHelper, activity, roomController.getRtcEngine());
            selfVideoPanel.showAtGravity(Gravity.BOTTOM);
        } else {
            if (!isLandscape()) {
                roomController.getUserList().getUser(userId, user ->
                        onSurfaceUserResolved(userId, user));
            }
        }
    }

    /**
     * Only teachers and assistants get a card, and fetchUserAndShowCard looks the user up a second
     * time.
     */
    private void onSurfaceUserResolved(int userId, KCUser kcUser) {
        if (kcUser != null && (kcUser.isTeacher() || kcUser.isAssist())) {
            fetchUserAndShowCard(userId);
        }
    }

    /**
     * Detaches the tile's container from whatever parent holds it, then drops the slot; an unknown
     * id skips straight to the self check. Removing the local user also closes the local device
     * panel.
     */
    public void removeSurface(int userId) {
        SurfaceSlot slot = surfaceSlots.get(userId);
        if (slot != null) {
            ViewParent parent = slot.container.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(slot.container);
            }
            surfaceSlots.remove(userId);
            Logger.logInfo(TAG, "removeSurface => " + userId);
        }
        if (userId == UserSession.getInstance().getUserId()) {
            if (selfVideoPanel != null) {
                selfVideoPanel.dismiss();
                selfVideoPanel = null;
            }
        }
    }

    /**
     * Controls muteIcon, not the surface itself: true shows the icon and false hides it. Unknown
     * ids are ignored.
     */
    public void setSurfaceVisible(int userId, boolean visible) {
        SurfaceSlot slot = surfaceSlots.get(userId);
        if (slot != null) {
            if (visible) {
                slot.muteIcon.setVisibility(View.VISIBLE);
            } else {
                slot.muteIcon.setVisibility(View.GONE);
            }
        }
    }

    public void hideSurfacePlaceholder(int userId) {
        SurfaceSlot slot = surfaceSlots.get(userId);
        if (slot != null) {
            slot.placeholder.setVisibility(View.GONE);
        }
    }

    public boolean hasSurface(int userId) {
        return surfaceSlots.containsKey(userId);
    }

    /**
     * Returns null for a user id that has no tile.
     */
    public SurfaceSlot getSurface(int userId) {
        return surfaceSlots.get(userId);
    }

    /**
     * 判断一个用户再该房间中是否处于领导中，是否是当前端
     */
    protected boolean isLeadingUser(int userId) {
        // True when the user list reports identity 2 for the id, or when the id is the current
        // user's.
        return roomController.getUserList().getIdentity(userId) == 2 ||
                userId == roomController.getUserList().getCurrentUserId();
    }

    /**
     * first is used as the user id and second as the level, exactly as passed to setVoiceLevel; a
     * null pair is ignored.
     */
    public void onVolumeUpdate(RtcTypes.IntPair intPair) {
        if (intPair == null) {
            return;
        }
        setVoiceLevel(intPair.first, intPair.second);
    }

    public void setVoiceLevel(int userId, int level) {
        SurfaceSlot slot;
        // User id 0 maps to the local user's tile, so (0, 80) updates the own voice view, while
        // (1234, 80) updates user 1234's tile if one exists.
        if (userId == 0) {
            slot = surfaceSlots.get(UserSession.getInstance().getUserId());

        } else {
            slot = surfaceSlots.get(userId);
        }
        if (slot != null) {
            slot.voiceView.setVoice(level);
        }
    }

    /**
     * userRole starts at -1 and is set by onLesson; only the value 1 counts as teacher.
     */
    public boolean isRoleTeacher() {
        return userRole == 1;
    }

    /**
     * The lookup returns through a callback, so the card appears once the list resolves the id;
     * showUserCard tolerates a null user.
     */
    private void fetchUserAndShowCard(int id) {
        roomController.getUserList().getUser(id, user -> showUserCard(user));
    }

    /**
     * Cards are shown only for assistants and teachers. The card's private-chat action opens a
     * chat input popup for that user.
     */
    private void showUserCard(KCUser user) {
        if (user != null && (user.isAssist() || user.isTeacher())) {
            UserInfoDialog gifPop = new UserInfoDialog(activity, user);
            gifPop.show();
            gifPop.setPrivateChatCallback(
                    chatTargetId -> startPrivateChat(user, chatTargetId));
        }
    }

    /**
     * The popup is built from the KCUser and stored as privateChatSession so that
     * sendPrivateMessage can reach it later.
     */
    private void startPrivateChat(KCUser user, Integer targetId) {
        ChatInputPop chatInputPop = ChatInputPop.create(mediaHelper, activity, getChatManager(), user);
        privateChatSession = chatInputPop;
    }

    private ChatInputPop privateChatSession;

    /**
     * Tries three routes in order: a showing member input popup in the chat room, then the private
     * chat popup if it is showing, and otherwise the chat manager directly. It returns true only
     * when a popup sent the message. showInputLayout is called as part of the first check.
     */
    public boolean sendPrivateMessage(boolean onStage, int targetId) {
        AskTeacherPop chatView = getChatRoom();
        if (chatView != null) {
            ChatMemberPop memberPop = chatView.showInputLayout();
            if (memberPop != null) {
                ChatInputPop chatInputPop = memberPop.getPopup();
                if (chatInputPop != null && chatInputPop.isShowing()) {
                    chatInputPop.getChatView().send(onStage, targetId);
                    return true;
                }
            }
        }
        if (privateChatSession != null) {
            if (privateChatSession.isShowing()) {
                privateChatSession.getChatView().send(onStage, targetId);
                return true;
            }
        }
        getChatManager().send(onStage, targetId);
        return false;
    }

    /**
     * Non-null exactly while a share is shown in webContainer. screenSharing mirrors it and is
     * read by the touch listener, onStageStatus and MarkManager.
     */
    protected SurfaceView shareSurface;
    protected boolean screenSharing;

    /**
     * Only one share at a time: while one is shown, further calls are ignored, even for another
     * user. The surface fills webContainer and painting is turned off; in landscape on API 26 or
     * newer, onInitReady is also called.
     */
    public void showScreenShare(int userId, SurfaceView surface) {
        if (shareSurface != null) {
            return;
        }
        screenSharing = true;
        shareSurface = surface;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        shareSurface.setLayoutParams(lp);
        webContainer.addView(shareSurface);
        if (isLandscape() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onInitReady();
        }
        AppUtils.showShortToast(R.string.op_open_screen_share_tip);
        mediaControl.setPaintEnabled(false);
    }

    /**
     * userId is not compared with the sharer. Any call removes the current share and re-enables
     * painting, and a call with no share shown does nothing, so no toast appears.
     */
    public void hideScreenShare(int userId) {
        if (shareSurface != null) {
            webContainer.removeView(shareSurface);
            shareSurface = null;
            screenSharing = false;
            AppUtils.showShortToast(R.string.op_close_screen_share_tip);
            mediaControl.setPaintEnabled(true);
        }
    }

    public boolean isScreenShared() {
        return screenSharing;
    }

    public int getSurfaceCount() {
        return surfaceSlots.size();
    }

    /**
     * Runs when the back button is clicked.
     */
    protected abstract void onBackClicked();

    /**
     * Runs when the turn button is clicked, and also from onQuestion and onNotice when the screen
     * is landscape.
     */
    protected abstract void onTurnClicked();

    /**
     * Portrait in this class; overriding it switches the landscape branches in the question,
     * notice, gift, file-type and screen-share handlers.
     */
    public boolean isLandscape() {
        return false;
    }

    /**
     * 返回按钮、旋转图标按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the click handling for the instrumentation agent.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.back) {
            onBackClicked();
        } else if (id == R.id.turn) {
            onTurnClicked();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onKicked() {
        // The kick dialog cannot be cancelled. Tapping its button finishes the activity, and
        // otherwise onKickedConfirm closes everything after 3000 ms.
        if (activity.isFinishing()) return;
        AppDialogBuilder appDialogBuilder = new AppDialogBuilder(activity);
        appDialogBuilder.setMessage(R.string.op_kicked_tip)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNoTitle()
                .setPositiveButton(R.string.op_out, dialog -> exitRoom(dialog));
        AppDialog dialog = appDialogBuilder.create();
        dialog.show();
        uiHandler.postDelayed(() -> onKickedConfirm(dialog), 3000);

    }

    private void exitRoom(AppDialog dialog) {
        activity.finish();
    }

    /**
     * Also cancels a showing loading dialog before finishing, so that dialog does not outlive the
     * activity.
     */
    private void onKickedConfirm(AppDialog dialog) {
        dialog.cancel();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        activity.finish();
    }

    /**
     * -1 until onLesson sets it; 1 means the local user is the teacher.
     */
    protected int userRole = -1;

    /**
     * 网页不支持时弹窗提示，确认后退出
     */
    @Override
    public void onWebNotSupport(String message) {
        // Stops the entry flow and shows a notice that cannot be cancelled, whose OK button
        // finishes the activity. The message is only logged and tracked; the dialog text comes
        // from a resource.
        Logger.logInfo(TAG, "onWebNotSupport => " + message);
        classInfo.setVisibility(View.GONE);
        // Removed here directly because dismissDialogs removes the timeout only when a loading
        // dialog exists.
        uiHandler.removeMessages(TIMEOUT_WHAT);
        dismissDialogs();
        StatTracker.trackEventWithMessage("web_not_support", message);
        AppDialogBuilder appDialogBuilder = new AppDialogBuilder(activity);
        appDialogBuilder.setCancelable(false);
        appDialogBuilder.setCanceledOnTouchOutside(false);
        appDialogBuilder.setMessage(R.string.op_neihe_limited);
        appDialogBuilder.setNoTitle();
        appDialogBuilder.setPositiveButton(R.string.kk_ok,
                (dialog -> finishOnWebFail(dialog)));
        appDialogBuilder.create().show();
    }

    private void finishOnWebFail(AppDialog dialog) {
        activity.finish();
    }

    @Override
    public void onExitRoom() {
        activity.finish();
    }

    @Override
    public void onLesson(int moderator) {
        // A moderator value of 1 marks the local user as teacher: class info is hidden and marking
        // enabled. Any other value shows class info and disables marking.
        userRole = moderator;
        boolean isTeacher = userRole == 1;
        if (isTeacher) {
            classInfo.setVisibility(View.GONE);
            bottomBar.setMarkEnabled(true);
        } else {
            classInfo.setVisibility(View.VISIBLE);
            bottomBar.setMarkEnabled(false);
        }
    }

    public void updateClassInfo(RoomInfo classInfo) {
        // The parameter shadows the classInfo view field. The time line is the op_class_time
        // prefix followed by both formatted times joined by a hyphen, and null info leaves the old
        // text.
        if (classInfo != null) {
            this.classTitle.setText(classInfo.subject);
            String startTime = AppUtils.formatTime(classInfo.startTime, true);
            String endTime = AppUtils.formatTime(classInfo.endTime, true);
            this.classTime.setText(AppUtils
                    .getStringById(R.string.op_class_time)
                    + startTime + "-" + endTime);
        }
    }

    /**
     * The teacher label is filled only when the local user is not the teacher. Whenever a teacher
     * exists, asking is enabled in the chat room; with no teacher nothing changes here, and
     * disabling is done by onUserRemoved.
     */
    public void refreshTeacher() {
        KCUser teacher = roomController.getUserList().getTeacher();
        if (!isRoleTeacher()) {
            if (teacher != null) {
                teacherName
                        .setText(AppUtils
                                .getFormattedString(
                                        R.string.kk_class_teacher, new Object[]{teacher.nickname}));
            }
        }
        if (teacher != null) {
            if (getChatRoom() != null) {
                getChatRoom().setAskEnabled(true);
            }
        }

    }

    @Override
    public void onUsersSet(List<KCUser> kcUsers) {
        // A full list replacement always re-reads the teacher.
        refreshTeacher();
    }

    @Override
    public void onUserAdded(KCUser kcUser) {
        // Only a teacher joining needs a refresh.
        if (kcUser != null && kcUser.isTeacher()) {
            refreshTeacher();
        }
    }

    @Override
    public void onUserRemoved(KCUser kcUser) {
        // A teacher leaving disables asking; the teacher label keeps the old name.
        if (kcUser != null && kcUser.isTeacher()) {
            if (getChatRoom() != null) {
                getChatRoom().setAskEnabled(false);
            }
        }
    }

    // 当前用户是否已上台
    protected boolean onStage;

    @Override
    public void onStageStatus(int userId, int paintStatus) {
        // Only the local user's status is acted on. paintStatus 1 puts them on stage, hides the
        // hand button and keeps painting off during a share; 0 takes them off stage and shows the
        // hand button; any other value only updates the paint state.
        if (userId == UserSession.getInstance().getUserId()) {
            mediaControl.updatePaintState(userId, paintStatus);
            if (paintStatus == 1) {
                if (screenSharing) {
                    mediaControl.setPaintEnabled(false);
                }
                onStage = true;
                handPanel.hideHand();
            } else if (paintStatus == 0) {
                handPanel.displayHand();
                onStage = false;
            }
        }
    }

    public boolean isOnStage() {
        return onStage;
    }

    @Override
    public void onHandClear() {
        // A room-wide hand reset is skipped while the local user is on stage, which keeps their
        // hand state.
        if (onStage) {
            Logger.logWarn(TAG, "is in stage,ignore hand clear");
        } else {
            handPanel.resetHand();
        }
    }

    private AnswerDialog stagePanel;
    /**
     * Countdown popup for subjective questions; handleActivityResult forwards activity results to
     * it.
     */
    private SubjectivePop countdownPanel;

    @Override
    public void onQuestion(int isBegin, int optionCount, List<Integer> optionList, int type) {
        // isBegin 1 starts a question: music plays, and the result popup and notice popups are
        // closed. Type 3 uses the countdown popup, rotating to portrait first in landscape, and
        // other types use the subclass quiz panel. isBegin 0 closes both panels.
        if (isBegin == 1) {
            playBgm(R.raw.op_answer_bgm);
            hidePollPanel();
            rollCallTool.dismissPopups();

            if (type == 3) {
                if (isLandscape()) {
                    onTurnClicked();
                }
                // The countdown popup is posted with a 50 ms delay on uiHandler, after
                // onTurnClicked has already run.
                uiHandler.postDelayed(() -> showCountdown(optionList), 50L);
            } else {
                stagePanel = createQuizPanel();
                if (stagePanel != null) {
                    stagePanel.setCommitListener(this::notifyListenerMessage);
                    stagePanel.bindQuestion(isBegin, optionCount, optionList, type);
                    // The panel is positioned only while the activity is alive, because showing a
                    // popup on a finishing or destroyed activity fails.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        stagePanel.setType(type, Gravity.BOTTOM);
                    }
                }
            }
        } else if (isBegin == 0) {
            if (stagePanel != null && stagePanel.isShowing()) {
                stagePanel.dismiss();
            }
            if (countdownPanel != null) {
                countdownPanel.dismiss();
            }
        }
    }

    private void showCountdown(List optionList) {
        countdownPanel = new SubjectivePop(activity) {
            @Override
            protected boolean isLandscape() {
                return BaseRoomUI.this.isLandscape() || AppUtils.isLargeScreen();
            }

        };
        // The first option picks the limit: 0 gives 60000 ms, 1 gives 180000 ms and 2 gives 300000
        // ms. Other values, an empty list or null leave the popup's default. The popup counts as
        // landscape on a landscape screen or a large screen.
        if (optionList != null && optionList.size() > 0) {
            Integer type = (Integer) optionList.get(0);
            if (type == 0) {
                countdownPanel.setRemainingMillis(1000 * 60);
            } else if (type == 1) {
                countdownPanel.setRemainingMillis(1000 * 60 * 3);
            } else if (type == 2) {
                countdownPanel.setRemainingMillis(1000 * 60 * 5);
            }
        }
        countdownPanel.setRoomId(roomId);
        countdownPanel.setListener(new SubjectivePop.SubjectiveListener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onCantAnswer() {
                // Declining to answer posts the answer "-1" to the web layer.
                roomController.getWeb().postAnswer("-1");
            }
        });
        PopupManager.attach(activity).show(countdownPanel, Gravity.BOTTOM);

    }

    private void notifyListenerMessage(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    @Override
    public void onQuestionResponse(int code) {
        // Codes -1, -2 and -3 show the ended, duplicate and expired toasts; every other code
        // counts as success. The countdown popup closes in all cases.
        if (code == -1) {
            AppUtils.showShortToast("该题已结束");
        } else if (code == -2) {
            AppUtils.showShortToast("请勿重复提交答案");
        } else if (code == -3) {
            AppUtils.showShortToast("该题已过期");
        } else {
            AppUtils.showShortToast("提交成功");
        }
        if (countdownPanel != null) {
            countdownPanel.dismiss();
        }
    }

    private AnswerResultDialog pollPanel;

    private void hidePollPanel() {
        if (pollPanel != null) {
            pollPanel.dismiss();
        }
    }

    @Override
    public void onAnswerLists(int variant, List<Integer> myOption, int right,
                              List<Integer> answer, long second, int right2) {
        // Any previous result popup is closed before a new one is created, so at most one stays
        // open.
        if (pollPanel != null) {
            pollPanel.dismiss();
        }
        pollPanel = new AnswerResultDialog(activity);
        PopupManager.attach(activity).show(pollPanel, Gravity.CENTER);
        pollPanel.showResult(variant, myOption, right, answer, second, right2, (v) -> logBoolean(v));

    }

    private static void logBoolean(Boolean value) {
    }

    private RollPop rollCallPanel;

    public void onRollCall(int isBegin, int limitSec, int total) {
        // isBegin 1 plays roll music, shows a new RollPop with the limit and total, and closes
        // notice popups; when that popup is dismissed, the listener gets onReset. isBegin 0 closes
        // it.
        if (isBegin == 1) {
            playBgm(R.raw.op_roll_bgm);
            rollCallPanel = new RollPop(activity);
            rollCallPanel.setRollParams(limitSec, total);
            rollCallPanel.setDismissCallback((RollPop.RollListener) this::onRollCallFinished);
            PopupManager.attach(activity).show(rollCallPanel, Gravity.BOTTOM);

            rollCallTool.dismissPopups();
        } else if (isBegin == 0) {
            if (rollCallPanel != null) {
                rollCallPanel.dismiss();
            }
        }

    }

    private void onRollCallFinished() {
        if (listener != null) {
            listener.onReset();
        }
    }

    private DollBgmPlayer bgmPlayer;

    /**
     * Releases any current player before creating a new one, so only one track plays at a time.
     * The source is an android.resource URI built from the package name and raw id, played once at
     * full volume.
     */
    private void playBgm(int resId) {
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
        bgmPlayer = new DollBgmPlayer(activity);
        bgmPlayer.setSource("android.resource://"
                + activity.getPackageName() + "/" + resId);
        bgmPlayer.setLooping(false);
        bgmPlayer.setVolume(1f);
        bgmPlayer.play();
    }

    private ConfirmKnowPop choicePanel;

    @Override
    public void onUnderstand(int isBegin, int limitSec) {
        // Shows a yes-or-no popup whose answer sendUnderstand posts to the web layer as 1 or 0,
        // and hides the keyboard before the music starts.
        if (isBegin == 1) {
            choicePanel = new ConfirmKnowPop(activity);
            choicePanel.setCallback(this::sendUnderstand);
            PopupManager.attach(activity).show(choicePanel, Gravity.BOTTOM);
            AppUtils.hideKeyboard(activity);
            playBgm(R.raw.op_roll_bgm);
        } else if (isBegin == 0) {
            if (choicePanel != null) {
                choicePanel.dismiss();
            }
        }
    }

    private void sendUnderstand(Boolean understand) {
        if (understand) {
            roomController.getWeb().postUnderstand(1);
        } else {
            roomController.getWeb().postUnderstand(0);
        }
    }

    @Override
    public void onChat(int isFullScreen, int userId) {
        // isFullScreen 0 disables chat and 1 enables it. The local chat room changes only when
        // userId is zero or below, or equals the local user; the notice message is built after the
        // user resolves.
        if (isFullScreen == 0) {
            AppUtils.hideKeyboard(activity);
        }
        if (getChatRoom() != null) {
            if (userId <= 0 || userId == UserSession.getInstance().getUserId()) {
                if (isFullScreen == 0) {
                    getChatRoom().disableChat();
                } else if (isFullScreen == 1) {
                    getChatRoom().enableChat();
                }
            }
        }
        roomController.getUserList().getUser(userId, user -> sendChatState(userId, isFullScreen, user));
    }

    /**
     * Chooses the notice text: a negative id means everyone, the own id means self, and anything
     * else uses the resolved user's nickname. For example, id -1 with isFullScreen 0 gives
     * kk_limit_msg, while an id whose user resolves to null gives no message.
     */
    private void sendChatState(int userId, int isFullScreen, KCUser kcUser) {
        boolean all = userId < 0;
        boolean self = false;
        if (!all) {
            self = userId == UserSession.getInstance().getUserId();
            if (self) {
                kcUser = null;
            }
        } else {
            kcUser = null;
        }
        String message = null;
        if (isFullScreen == 0) {
            if (all) {
                message = AppUtils.getStringById(R.string.kk_limit_msg);
            } else {
                if (self) {
                    message = AppUtils.getStringById(R.string.op_self_disable_chat);
                } else {
                    if (kcUser != null) {
                        message = AppUtils.getFormattedString(R.string.op_other_disable_chat,
                                new Object[]{kcUser.nickname});
                    }
                }
            }
        } else if (isFullScreen == 1) {
            if (all) {
                message = AppUtils.getStringById(R.string.kk_can_talk_msg);
            } else {
                if (self) {
                    message = AppUtils.getStringById(R.string.op_self_can_chat);
                } else {
                    if (kcUser != null) {
                        message = AppUtils.getFormattedString(R.string.op_other_able_chat,
                                new Object[]{kcUser.nickname});
                    }
                }
            }
        }
        if (message != null) {
            roomController.showMessage(message);
        }
    }

    @Override
    public void onStar(Star star) {
        // Null stars are ignored; the gift panel is told the current orientation.
        if (star == null) {
            return;
        }
        giftPanel.showGift(star, isLandscape());
    }

    @Override
    public void onFlower(Star star) {
        // Flowers are shown only in portrait; in landscape they are only logged.
        if (isLandscape()) {
            Logger.logInfo(TAG, "横屏暂不显示送花");
        } else {
            giftPanel.showGift(star, isLandscape());
        }
    }

    @Override
    public void onHandUp(KCUser kcUser) {
        if (kcUser != null) {
            handPanel.markHandRaised(kcUser.userId);
        }
    }

    @Override
    public void onHandDown(KCUser kcUser) {
        if (kcUser != null) {
            handPanel.markHandLowered(kcUser.userId);
        }
    }

    @Override
    public void onFileType(boolean fileIs) {
        // fileIs sets paint visibility and interactive. The mark button is shown or hidden only in
        // landscape, and portrait leaves it unchanged.
        mediaControl.setPaintVisible(fileIs);
        interactive = fileIs;
        if (interactive && isLandscape()) {
            bottomBar.showMarkButton();
        } else if (isLandscape()) {
            bottomBar.hideMarkButton();
        }
    }

    @Override
    public void onFileLoadStatus(boolean loadCompleted) {
        // Drives touchBlocked: while a file is still loading, the web view takes the touches.
        touchBlocked = !loadCompleted;
    }

    @Override
    public void onConnectingState(int state) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // State -1 shows an exit-or-reconnect dialog, and if the local user has a tile, switches
        // to audience mode and takes them off stage. State 1 shows a reusable reconnecting
        // progress dialog, 2 closes both, and other states are ignored.
        switch (state) {
            case -1:
                // A new error dialog is built for each -1 event and replaces the stored reference.
                wsErrorDialog = new AppDialogBuilder(activity).setMessage(R.string.kk_ws_error)
                        .setPositiveButton(R.string.kk_exit_room, dialog -> exitOnWsError(dialog))
                        .setNeutralButton(R.string.kk_reconnect, dialog -> reconnectWs(dialog))
                        .setCancelable(false)
                        .create();
                wsErrorDialog.show();
                if (surfaceSlots.containsKey(UserSession.getInstance().getUserId())) {
                    roomController.getRtcEngine().setAudienceMode();
                    removeSurface(UserSession.getInstance().getUserId());
                    // Passing 0 runs the off-stage path: onStage becomes false and the hand button
                    // shows, matching the removed tile.
                    onStageStatus(UserSession.getInstance().getUserId(), 0);
                }
                break;

            case 1:
                if (wsReconnectDialog == null) {
                    wsReconnectDialog = new CustomerProgressDialog(activity);
                    wsReconnectDialog.setMessage("服务器断开，正在重连...");
                    wsReconnectDialog.setCancelable(false);
                }
                if (!wsReconnectDialog.isShowing() && (!activity.isFinishing())) {
                    wsReconnectDialog.show();
                }
                break;
            case 2:
                dismissWsDialogs();
                break;
        }
    }

    private void exitOnWsError(AppDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }

    private void reconnectWs(AppDialog dialog) {
        dialog.dismiss();
        roomController.getWeb().reConnectWs();
    }

    private void dismissWsDialogs() {
        if (wsReconnectDialog != null) {
            wsReconnectDialog.cancel();
        }
        if (wsErrorDialog != null) {
            wsErrorDialog.cancel();
        }
    }

    /**
     * Resolves the user first because addVideoSurface needs the identity as its role; isRemote is
     * passed on as the haveVideo argument. An unresolved user is only logged.
     */
    public void addSurfaceWhenReady(int uid, SurfaceView surface, boolean isRemote) {

        roomController.getUserList().getUser(uid, user ->
                addSurfaceForUser(uid, surface, isRemote, user));
    }

    private void addSurfaceForUser(int uid, SurfaceView surface, boolean isRemote, KCUser user) {
        if (user != null) {
            addVideoSurface(uid, surface, user.identity, isRemote);
        } else {
            Logger.logWarn(TAG, uid + " cant find userInfo");
        }
    }

    @Override
    public void onAudioMute(int uid, boolean mute, boolean reason) {
        // mute true shows that tile's shareIcon and false hides it; users without a tile are
        // ignored.
        SurfaceSlot slot = surfaceSlots.get(uid);
        if (slot != null) {
            if (mute) {
                slot.shareIcon.setVisibility(View.VISIBLE);
            } else {
                slot.shareIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method and the listener callbacks after it, through onRoomStatus, have empty bodies in
     * this class, so overriding them adds behaviour without touching other paths.
     */
    @Override
    public void onUsersChanged(List<KCUser> users) {

    }

    @Override
    public void onUserList(List<KCUser> data) {

    }

    @Override
    public void onMicList(List<Integer> list) {
    }

    public void onMessage2(String message) {
    }

    @Override
    public void onRollcall(int show, int type) {
    }

    @Override
    public void onLiveUp(int isLiving) {
    }

    @Override
    public void onDownList(List<Integer> list) {

    }

    @Override
    public void onReEnter() {

    }

    @Override
    public void onLiveDown(int isLiving) {
    }

    @Override
    public void onStarList(List<KCUser> data) {
    }

    @Override
    public void onZipPath(String clearId, String zipPath, boolean fileLoadComplete) {
    }

    @Override
    public void onBroadKicked(String message, int age) {
    }

    @Override
    public void onMuteAll(boolean isMute) {
    }

    @Override
    public void onUserLeave(int uid) {
    }

    @Override
    public void onUserEnter(KCUser user) {
    }

    @Override
    public void onRoomStatus(RoomStatus status) {
    }

    @Override
    public void onAskList(List<AskMessage> answerList2) {
        // Ask events go to the chat room when getChatRoom returns one and are dropped otherwise.
        AskTeacherPop chatRoom = getChatRoom();
        if (chatRoom != null) {
            chatRoom.sendAsks(answerList2);
        }
    }

    @Override
    public void onAskQuestion(AskMessage askMessage) {
        AskTeacherPop chatRoom = getChatRoom();
        if (chatRoom != null) {
            chatRoom.sendAsk(askMessage);
        }
    }

    @Override
    public void onAskAgain(int toId, String content) {
        AskTeacherPop chatRoom = getChatRoom();
        if (chatRoom != null) {
            chatRoom.sendToTarget(toId, content);
        }
    }

    @Override
    public String getTeacherName() {
        // Returns null when the user list has no teacher.
        KCUser teacher = roomController.getUserList().getTeacher();
        if (teacher != null) {
            return teacher.nickname;
        }
        return null;
    }

    @Override
    public void onWebErrorMsg(String message) {
        AppUtils.showShortToast(message);
    }

    @Override
    public void onMonitorRemind() {
        AppUtils.showShortToast(R.string.op_remind);
    }

    @Override
    public void onAppStateQuery(String event) {
        // Without an active activity, the status is sent at once with no screenshot. Otherwise a
        // screenshot is taken and its path sent through uiHandler, so the web call runs on that
        // handler's thread whichever thread the capture callback uses.
        if (hasNoActiveActivities()) {
            roomController.getWeb().sendAppStatus(event, false, null);
        } else {
            bottomBar.captureScreenshot(path -> sendStatusAsync(event, path));
        }
    }

    private boolean hasNoActiveActivities() {
        return AppUtils.hasNoActiveActivities();
    }

    private void sendStatusAsync(String event, String path) {
        uiHandler.post(() -> sendAppStatus(event, path));
    }

    private void sendAppStatus(String event, String path) {
        roomController.getWeb().sendAppStatus(event, true, path);
    }

    @Override
    public void onNotice(Notice notice) {
        if (isLandscape()) {
            onTurnClicked();
        }
        rollCallTool.addNotice(notice);
    }

    @Override
    public void onEmphasisPicture(String url) {
        bottomBar.downloadMarkImage(url);
    }

    protected void showExitConfirm() {
        // Unlike the other dialogs, this one can be dismissed by back or an outside tap, which
        // keeps the user in the room.
        AppDialogBuilder appDialogBuilder = new AppDialogBuilder(activity);
        appDialogBuilder.setMessage(R.string.kk_out_class)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(R.string.op_out, dialog -> exitRoomOk(dialog));
        appDialogBuilder.create().show();
    }

    private void exitRoomOk(AppDialog dialog) {
        activity.finish();
    }

    /**
     * Always returns true, so the activity never handles back itself. A showing unfocusable popup
     * absorbs the press; otherwise the exit confirmation appears.
     */
    public boolean onBackPressed() {
        if (mediaHelper.isShowingUnfocusable()) {
            return true;
        }
        showExitConfirm();
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the countdown popup receives activity results.
        if (countdownPanel != null) {
            countdownPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hook with an empty body; showScreenShare calls it in landscape on API 26 or newer.
     */
    protected void onInitReady() {
    }

    /**
     * Holds a single listener. Every notify helper checks it for null, so events raised before
     * setListener are dropped.
     */
    public void setListener(RoomUiListener listener) {
        this.listener = listener;
    }

    protected RoomUiListener listener;

    public void release() {
        // Clears all handler messages and runnables first, so no timeout, delayed popup or
        // auto-exit fires afterwards. It then releases the web callback, panels, music and
        // dialogs; video tiles and a screen share are left in place.
        uiHandler.removeCallbacksAndMessages(null);
        if (roomController.getWeb() != null) {
            roomController.getWeb().releaseUserInfoCallback();
        }
        titleBarPanel.cancel();
        mediaControl.releasePicker();
        if (stagePanel != null) {
            stagePanel.dismiss();
        }

        if (giftPanel != null) {
            giftPanel.release();
        }

        hidePollPanel();
        if (rollCallPanel != null) {
            rollCallPanel.dismiss();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }

        dismissWsDialogs();
        dismissDialogs();
    }

    /**
     * Callbacks to the owner of this screen; code in this class calls only onMessage,
     * onHandToggled, onIndexChanged, onLevel and onReset.
     */
    public static interface RoomUiListener {

        void onMessage(String msg);

        void onHandToggled(boolean isMine);

        void onIndexChanged(int i);

        void onStop();

        void onLevel(int level);

        void onClose();

        void onOpen();

        void onReset();

        void onReady();

        void onJoinClicked();

        void onMicClicked();

        void onMutedClicked();

        void onOffMicClicked();
    }
}
