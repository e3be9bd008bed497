/*
 * Drives the live-room screen: it keeps one video tile per participant, switches the layout
 * between portrait and landscape, and hosts the chat and ask-teacher popup. addVideoSurface
 * inflates a tile, fills a SurfaceSlot and registers it in the inherited surfaceSlots map. Names
 * are bound when the user lookup calls back, and showUserCard later finishes any tile whose id is
 * still in pendingUserIds. hideLoading and showEnterFailDialog flip the shared landscape flag and
 * the window orientation. hidePollPanel and dismissWsDialogs then move every tile between
 * horiContainer and vertContainer, placing the leading user first. initViews must run before any
 * user or surface callback, because it creates pendingUserIds, rongChat and the container
 * references those callbacks use.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.AppUtils;
import app.util2.AppEnvironment;
import app.util2.Logger;
import app.util2.UserSession;


import app.dialog2.AnswerPadDialog;
import com.bratera.eiduo.dfkt.R;
import dialog.AnswerDialog;
import popup.PopupManager;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.widget.VoiceView;
import com.kk.room.openlive.room.RoomController;
import com.kk.room.openlive.room.SurfaceDragHelper;
import com.kk.ronglib.rongyun.AskTeacherPop;
import com.kk.ronglib.rongyun.RongChatImpl;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class RoomUiManager extends BaseRoomUI {
    public static final String TAG = "RoomUiManager";

    /**
     * 9/16 = 0.5625. It is used both for the portrait video strip height and for fitting a 16:9
     * courseware box into the landscape screen.
     */
    private static final float ASPECT_RATIO = 9 / 16f;
    /**
     * Static, so it is computed once, from screenWidth at class-load time, and later screen
     * changes do not affect it. For example, screenWidth 1080 gives 607.5, which truncates to 607
     * px.
     */
    private static final int videoHeight = (int) (AppEnvironment.screenWidth * ASPECT_RATIO);

    private AskTeacherPop rongyunCallManager;
    private RongChatImpl rongChat;

    private PopupManager userListAdapter;
    private LinearLayout vertContainer;
    private View joinView, vertTeacherHold, micView, offmicView, hideVideoView, placeholderView, horiTeacherHold;
    /**
     * Set to true only by hideLoading and to false only by showEnterFailDialog. It is read through
     * isLandscape, the back handlers and addVideoSurface to pick the active container.
     */
    private boolean landscape;
    private LinearLayout horiContainer;

    /**
     * origLayoutParams is captured in initViews before any orientation switch, and
     * dismissWsDialogs puts it back on classInfo. fullLayoutParams is created lazily as
     * MATCH_PARENT × MATCH_PARENT the first time hidePollPanel runs.
     */
    private RelativeLayout.LayoutParams origLayoutParams;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private RelativeLayout surfaceBar;

    /**
     * These defaults are replaced in initViews by the 16:9 box that hidePollPanel applies to
     * webContainer.
     */
    private float webviewWidth = AppEnvironment.realScreenLongSide;
    private float webviewHeight = AppEnvironment.screenWidth;
    /**
     * User ids whose tile still needs its name and role badge. showUserCard removes each id once
     * it is handled. The list is created in initViews.
     */
    private List<Integer> pendingUserIds;

    /**
     * Converted to pixels once per instance at construction. smallWidth and smallHeight size the
     * tiles in both orientations.
     */
    int smallWidth = AppUtils.dpToPx(98.0F);
    int smallHeight = AppUtils.dpToPx(92.0F);
    int largeWidth = AppUtils.dpToPx(146.0F);
    int largeHeight = AppUtils.dpToPx(110.0F);
    int tinyWidth = AppUtils.dpToPx(72.0F);
    int tinyHeight = AppUtils.dpToPx(54.0F);

    public RoomUiManager(Activity activity, RoomController roomController
            , View rootView, int roomId) {

        super(activity, roomController, rootView, roomId);
    }

    @Override
    public void onUsersSet(List<KCUser> peers) {
        // After the base class processes the list, peers are walked only when some ids are
        // pending; showUserCard skips users that are not pending. The chat user sync runs every
        // time, even when peers is null.
        super.onUsersSet(peers);

        // 显示等待修复的用户信息
        if (pendingUserIds.size() > 0 && peers != null) {
            for (KCUser peer : peers) {
                showUserCard(peer);
            }
        }
        rongChat.syncUsers();
    }


    @Override
    public void onUserAdded(KCUser user) {
        // The chat is re-synced only when a teacher or an assistant joins. Other users only get
        // their pending tile completed.
        super.onUserAdded(user);

        showUserCard(user);

        if (user != null && (user.isTeacher() || user.isAssist())) {
            rongChat.syncUsers();
        }
    }

    @Override
    public void onUserRemoved(KCUser user) {
        super.onUserRemoved(user);
    }

    /**
     * Completes a pending tile: the name is cut by AppUtils.ellipsize to 5, and identity 2 gets
     * the teacher badge, 4 the assistant badge, and any other value hides the badge. For identity
     * 2 it also hides the visible teacher placeholder and moves the tile to the front. The id is
     * removed from the pending list even when no slot exists, so it is not retried.
     */
    private void showUserCard(KCUser user) {
        if (user != null && pendingUserIds.size() > 0) {
            Integer pendId = user.userId;
            if (pendingUserIds.contains(pendId)) {
                SurfaceSlot holder = surfaceSlots.get(pendId);
                if (holder != null) {
                    holder.nameLabel.setText(AppUtils.ellipsize(user.nickname, 5));
                    if (user.identity == 2) {
                        holder.avatar.setBackgroundResource(R.drawable.kk_identity_teacher);

                        //隐藏站位视图
                        if (horiTeacherHold.isShown()) {
                            horiTeacherHold.setVisibility(View.GONE);
                        } else if (vertTeacherHold.isShown()) {
                            vertTeacherHold.setVisibility(View.GONE);
                            Logger.logInfo(TAG, "隐藏老师占位图");
                        }

                        // The index is looked up in the container for the current orientation. If
                        // the tile sits in the other container, indexOfChild gives -1, which still
                        // differs from 0, so the move below uses the tile's real parent.
                        int teacherIndex;
                        if (isLandscape()) {
                            teacherIndex = horiContainer.indexOfChild(holder.container);
                        } else {
                            teacherIndex = vertContainer.indexOfChild(holder.container);
                        }
                        //保证老师视图在头部
                        if (teacherIndex != 0) {
                            ViewParent parent = holder.container.getParent();
                            if (parent != null && parent instanceof ViewGroup) {
                                ViewGroup group = (ViewGroup) parent;
                                // The tile is removed and re-added at index 0 because a view
                                // cannot be added while it still has a parent. Doing both keeps
                                // the teacher tile first.
                                group.removeView(holder.container);
                                group.addView(holder.container, 0);
                            }
                        }
                        Logger.logInfo(TAG, "teacher index => " + teacherIndex);
                    } else if (user.identity == 4) {
                        holder.avatar.setBackgroundResource(R.drawable.kk_identity_assist);
                    } else {
                        holder.avatar.setVisibility(View.GONE);
                    }
                }
                // pendId is an Integer, so this calls remove(Object) and deletes the value.
                // remove(int) would delete by position instead.
                pendingUserIds.remove(pendId);
                Logger.logWarn(TAG, "checkDelayUserInfo => " + user.userId + ", name = " + user.nickname);
            }
        }
    }

    @Override
    protected void initViews() {
        // The base views are set up first. The popup manager and pending list are created before
        // any user callback can read them.
        super.initViews();

        userListAdapter = new PopupManager(vgRoot, activity);
        pendingUserIds = new ArrayList<>();

        joinView = findView(R.id.join);
        vertContainer = findView(R.id.vert_surface_contain);

        joinView.setOnClickListener(this);
        (micView = findView(R.id.mic)).setOnClickListener(this);
        findView(R.id.muted).setOnClickListener(this);
        (offmicView = findView(R.id.offmic)).setOnClickListener(this);

        surfaceBar = findView(R.id.surface_bar);
        horiContainer = findView(R.id.hori_surface_contain);
        // The drag helper is attached to the landscape container; no reference to it is kept here.
        new SurfaceDragHelper(horiContainer, vgRoot);
        // Snapshot of the info bar's portrait layout, taken before any landscape switch, so it can
        // be restored later.
        origLayoutParams = (RelativeLayout.LayoutParams) classInfo.getLayoutParams();
        vertTeacherHold = findView(R.id.vert_teacher_hold);
        horiTeacherHold = findView(R.id.hori_teacher_hold);
        // The portrait teacher placeholder starts visible and is hidden once a teacher tile
        // arrives.
        vertTeacherHold.setVisibility(View.VISIBLE);

        //课件区域计算
        if ((float)AppEnvironment.screenWidth / AppEnvironment.realScreenLongSide < ASPECT_RATIO) {
            webviewWidth = AppEnvironment.screenWidth / ASPECT_RATIO;
            webviewHeight = AppEnvironment.screenWidth;
        } else {
            webviewWidth = AppEnvironment.realScreenLongSide;
            webviewHeight = AppEnvironment.realScreenLongSide * ASPECT_RATIO;
        }

        hideVideoView = findView(R.id.im_hide_video);
        hideVideoView.setOnClickListener(this);

        Logger.logInfo(TAG, "webviewHoriWide=" + webviewWidth + ", webviewHoriHeight=" + webviewHeight);

        // The chat is initialised with the room id before AskTeacherPop receives it. The provider
        // reads roomController's user list on every call; getCurrentUser returns that list's
        // teacher.
        rongChat = new RongChatImpl();
        rongChat.init(activity, roomId);
        rongyunCallManager = new AskTeacherPop(activity, vgRoot, rongChat, this);
        rongChat.setUserProvider(new RongChatImpl.UserProvider() {
            @Override
            public KCUser getCurrentUser() {
                return roomController.getUserList().getTeacher();
            }

            @Override
            public List<KCUser> getUserList() {
                return roomController.getUserList().getUsers();
            }
        });
    }


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The base handler runs first, then the view id is dispatched. Each listener call is
        // skipped when no listener is set.
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.join) {
            if (listener != null)
                listener.onJoinClicked();
        } else if (id == R.id.mic) {
            if (listener != null)
                listener.onMicClicked();
        } else if (id == R.id.muted) {
            if (listener != null)
                listener.onMutedClicked();
        } else if (id == R.id.offmic) {
            if (listener != null)
                listener.onOffMicClicked();
        } else if (id == R.id.root) {
            // Tapping the root toggles fullscreen and closes the ask-teacher popup.
            toggleFullscreen();

            rongyunCallManager.dismiss();
        } else if (id == R.id.im_hide_video) {
            // The selected state means videos are hidden. The first click hides the landscape
            // container and every surface; the next click shows them again.
            if (hideVideoView.isSelected()) {
                hideVideoView.setSelected(false);
                horiContainer.setVisibility(View.VISIBLE);

                fetchUserAndShowCard(View.VISIBLE);
            } else {
                onRollCallFinished();
                hideVideoView.setSelected(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Hides the landscape container and every slot's SurfaceView. The slots stay in surfaceSlots,
     * so they can be shown again.
     */
    private void onRollCallFinished() {
        horiContainer.setVisibility(View.GONE);
        fetchUserAndShowCard(View.GONE);
    }

    /**
     * Changes only each slot's SurfaceView, not its tile container, so names and badges stay in
     * place. Tiles in either container are affected.
     */
    private void fetchUserAndShowCard(int visibility) {
        Iterator<Map.Entry<Integer, SurfaceSlot>> iterator = surfaceSlots.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SurfaceSlot> next = iterator.next();
            SurfaceSlot holder = next.getValue();
            holder.surface.setVisibility(visibility);
        }
    }

    @Override
    protected void onBackClicked() {
        // In landscape, back returns to portrait instead of asking to leave.
        if (landscape)
            showEnterFailDialog();
        else
            showExitConfirm();
    }

    @Override
    protected void onTurnClicked() {
        // Acts as a toggle: landscape goes to portrait through showEnterFailDialog, and portrait
        // goes to landscape through hideLoading.
        if (landscape)
            showEnterFailDialog();
        else
            hideLoading();
    }

    @Override
    protected void onScreenTapped() {
        super.onScreenTapped();

        rongyunCallManager.dismiss();
    }

    @Override
    protected AnswerDialog createQuizPanel() {
        AnswerDialog handsPanel;
        if (isLandscape()) {
            handsPanel = new AnswerPadDialog(userListAdapter, activity);
        } else {
            handsPanel = new AnswerDialog(userListAdapter, activity);
            // 设置锚点
            handsPanel.saveAnchor(findView(R.id.recycler_view));
        }
        return handsPanel;
    }

    @Override
    public RongChatImpl getChatManager() {
        return rongChat;
    }

    @Override
    public AskTeacherPop getChatRoom() {
        return rongyunCallManager;
    }

    @Override
    public boolean isLandscape() {
        return landscape;
    }


    @Override
    public void onLesson(int lesson) {
        super.onLesson(lesson);
    }

    @Override
    public void onChat(int roleType, int chatType) {
        super.onChat(roleType, chatType);
    }

    /**
     * Switches the window to landscape: it hides the keyboard, locks the orientation, uses the
     * fullscreen flag below API 16 and the immersive helper otherwise, then sets landscape and
     * tells the RTC engine when one exists. The tiles are not moved here; hidePollPanel does that.
     */
    public void hideLoading() {
        AppUtils.hideKeyboard((Context) activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            AppUtils.setImmersiveMode(activity);
        }

        landscape = true;

        if (roomController.getRtcEngine() != null)
            roomController.getRtcEngine().setLandscape(landscape);

    }

    /**
     * Reverse of hideLoading: it locks portrait, clears fullscreen and, on KitKat and later, the
     * translucent bar flags, then applies the stable layout. It also clears landscape, restores
     * the title bar and informs the RTC engine.
     */
    public void showEnterFailDialog() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            AppUtils.setStableLayout(activity);
        }

        landscape = false;
        titleBarPanel.restore();

        if (roomController.getRtcEngine() != null)
            roomController.getRtcEngine().setLandscape(landscape);

    }

    /**
     * Lays the room out for landscape. webContainer takes the 16:9 box from initViews, the
     * background turns dark, the surface bar is hidden and the hide-video toggle appears. Every
     * tile then moves from the vertical to the horizontal container.
     */
    public void hidePollPanel() {
        ViewGroup.LayoutParams layoutParams = webContainer.getLayoutParams();
        layoutParams.width = (int) webviewWidth;
        layoutParams.height = (int) webviewHeight;
        webContainer.setLayoutParams(layoutParams);
        vgRoot.setBackgroundColor(AppUtils.getColor3(R.color.kk_444444));

        surfaceBar.setVisibility(View.GONE);
        hideVideoView.setVisibility(View.VISIBLE);

        boolean hasTeacher = false;
        if (surfaceSlots.size() > 0) {
            Iterator<Map.Entry<Integer, SurfaceSlot>> iterator = surfaceSlots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SurfaceSlot> next = iterator.next();
                SurfaceSlot holder = next.getValue();
            }

            // The horizontal container stays hidden if the user had selected the hide-video
            // toggle.
            if (!hideVideoView.isSelected()) {
                horiContainer.setVisibility(View.VISIBLE);
            }
            vertContainer.removeAllViews();
            vertContainer.setVisibility(View.GONE);

            iterator = surfaceSlots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SurfaceSlot> next = iterator.next();
                SurfaceSlot holder = next.getValue();
                // A view that still has a parent cannot be added to another ViewGroup, so each
                // tile is detached first.
                detachFromParent(holder.container);

                // Tiles first created in portrait get landscape params lazily here; later switches
                // reuse them.
                if (holder.placeholderParams == null) {
                    holder.placeholderParams = playBgm(holder.index);
                }
                holder.container.setLayoutParams(holder.placeholderParams);
                // While videos are hidden, moved tiles keep their surfaces GONE, so the toggle
                // state holds across the move.
                if (horiContainer.getVisibility() == View.GONE) {
                    holder.surface.setVisibility(View.GONE);
                }

                // Leading-user tiles go to index 0, and hasTeacher records that one exists so no
                // placeholder is shown.
                if (isLeadingUser(holder.index)) {
                    horiContainer.addView(holder.container, 0);
                    hasTeacher = true;
                } else {
                    horiContainer.addView(holder.container);
                }
            }
        }
        mediaControl.applyFloatingLayout();
        handPanel.applyHandLayout();

        //课堂信息条宽度调整
        if (fullLayoutParams == null) {
            fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        classInfo.setLayoutParams(fullLayoutParams);

        showTeacherPlaceholder(hasTeacher, horiTeacherHold, horiContainer);
        isScreenShareActive();

        rollCallTool.setNoticeVisible(true);

        if (interactive) {
            bottomBar.showMarkButton();
        }

        // When a share surface exists and the container is visible, the toggle is clicked now,
        // which hides the videos, and again 100 ms later, which shows them, so the surfaces are
        // hidden and then re-shown.
        if (shareSurface != null) {
            //延迟显示
            if (horiContainer.getVisibility() == View.VISIBLE) {
                hideVideoView.performClick();

                horiContainer.postDelayed(this::onDelayedShowVideo, 100);
            }
        }

        // A full relayout is requested 200 ms later, after the tile moves and the delayed toggle.
        vgRoot.postDelayed(this::relayoutSurfaces, 200);
    }

    private void onDelayedShowVideo() {
        Logger.logWarn(TAG, "延迟100显示");
        hideVideoView.performClick();
    }

    private void relayoutSurfaces() {
        vgRoot.requestLayout();
    }

    /**
     * Below API 26, in landscape, while the engine reports screen sharing, the share surface is
     * removed and re-added to webContainer, which makes it the last child.
     */
    private void isScreenShareActive() {
        if (shareSurface != null && isLandscape() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (roomController.getRtcEngine().isScreenSharing()) {

                webContainer.removeView(shareSurface);
                webContainer.addView(shareSurface);

                Logger.logInfo(TAG, "重新添加下屏幕共享");
            }
        }
    }

    /**
     * Null-safe: it does nothing for a null view or a view without a ViewGroup parent.
     */
    private void detachFromParent(View surface) {
        if (surface == null)
            return;

        ViewParent parent = surface.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(surface);
        }
    }

    /**
     * Acts only when hasTeacher is false. It adds the placeholder at index 0 if detached, shows it
     * and its container, and hides the other orientation's placeholder. In landscape with videos
     * hidden, the container is set back to GONE.
     */
    private void showTeacherPlaceholder(boolean hasTeacher, View holder, LinearLayout contain) {
        Logger.logInfo(TAG, "hasTeacher=" + hasTeacher + ", holder=" + holder + ", contain=" + contain);

        if (!hasTeacher) {
            if (holder.getParent() == null)
                contain.addView(holder, 0);

            holder.setVisibility(View.VISIBLE);
            contain.setVisibility(View.VISIBLE);

            //显示老师占位图
            Logger.logInfo(TAG, "显示老师占位图");
            if (isLandscape()) {
                vertTeacherHold.setVisibility(View.GONE);
                if (hideVideoView.isSelected()) {
                    contain.setVisibility(View.GONE);
                }
            } else {
                horiTeacherHold.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Portrait counterpart of hidePollPanel. webContainer becomes full width × videoHeight (e.g.
     * 607 px on a 1080-wide screen), the background turns white, and the vertical strip replaces
     * the horizontal one. The hide-video toggle is hidden but keeps its selected state, which
     * hidePollPanel honours on the next landscape switch.
     */
    public void dismissWsDialogs() {
        ViewGroup.LayoutParams layoutParams = webContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = videoHeight;
        webContainer.setLayoutParams(layoutParams);
        vgRoot.setBackgroundColor(AppUtils.getColor3(R.color.kk_white));

        surfaceBar.setVisibility(View.VISIBLE);
        vertContainer.setVisibility(View.VISIBLE);
        horiContainer.setVisibility(View.GONE);
        hideVideoView.setVisibility(View.GONE);

        boolean hasTeacher = false;

        if (surfaceSlots.size() > 0) {
            Iterator<Map.Entry<Integer, SurfaceSlot>> iterator = surfaceSlots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SurfaceSlot> next = iterator.next();
                SurfaceSlot holder = next.getValue();
            }

            horiContainer.removeAllViews();

            iterator = surfaceSlots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SurfaceSlot> next = iterator.next();
                SurfaceSlot holder = next.getValue();
                detachFromParent(holder.container);

                // Tiles first created in landscape get portrait params lazily here.
                if (holder.containerParams == null) {
                    holder.containerParams = createSmallLayoutParams();
                }
                holder.container.setLayoutParams(holder.containerParams);
                // Surfaces are always made visible in portrait, whatever the hide-video toggle
                // says.
                holder.surface.setVisibility(View.VISIBLE);

                if (isLeadingUser(holder.index)) {
                    hasTeacher = true;
                    vertContainer.addView(holder.container, 0);
                } else {
                    vertContainer.addView(holder.container);
                }
            }
        }
        mediaControl.restoreLayout();
        handPanel.restoreLayout();

        // 课堂信息条宽度调整
        classInfo.setLayoutParams(origLayoutParams);

        showTeacherPlaceholder(hasTeacher, vertTeacherHold, vertContainer);

        // The notice is visible only in landscape, and the mark button only shows there when the
        // room is interactive.
        rollCallTool.setNoticeVisible(false);

        bottomBar.hideMarkButton();
    }

    @Override
    public void addVideoSurface(int uid, SurfaceView surface, int identity, boolean isShare) {
        if (surface != null && !surfaceSlots.containsKey(uid)) {
            SurfaceSlot holder = new SurfaceSlot();
            holder.lastUpdate = System.currentTimeMillis();
            holder.index = uid;

            RelativeLayout item;

            // A new landscape tile makes the container visible again unless the user chose to hide
            // videos.
            if (landscape) {
                if (!horiContainer.isShown()) {
                    if (!hideVideoView.isSelected()) {
                        horiContainer.setVisibility(View.VISIBLE);
                    }
                }

                item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.op_student_window, horiContainer, false);
                LinearLayout.LayoutParams params = playBgm(uid);

                item.setLayoutParams(params);
                holder.placeholderParams = params;

                if (isLeadingUser(uid)) {
                    //收起老师站位图
                    horiTeacherHold.setVisibility(View.GONE);
                    horiContainer.addView(item, 0);
                } else {
                    horiContainer.addView(item);
                }

            } else {
                item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.op_student_window, vertContainer, false);
                LinearLayout.LayoutParams params = createSmallLayoutParams();

                item.setLayoutParams(params);
                holder.containerParams = params;

                if (isLeadingUser(uid)) {
                    //收起老师站位图
                    vertTeacherHold.setVisibility(View.GONE);
                    Logger.logInfo(TAG, "隐藏老师占位图");
                    vertContainer.addView(item, 0);
                } else {
                    vertContainer.addView(item);
                }
            }
            // The surface is fixed at 98 × 73 dp and inserted at child index 0, so it is drawn
            // beneath the tile's other children.
            surface.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(98), AppUtils.dpToPx(73)));
            item.addView(surface, 0);
            item.setTag(R.id.op_id_data, uid);
            holder.container = item;
            holder.surface = surface;

            holder.placeholder = item.findViewById(R.id.im_surface_progress);
            holder.muteIcon = item.findViewById(R.id.im_audio_pic);
            holder.nameLabel = item.findViewById(R.id.name);
            holder.voiceView = item.findViewById(R.id.voice_view);
            holder.avatar = item.findViewById(R.id.tv_identity);
            holder.shareIcon = item.findViewById(R.id.im_audio_muted);
            holder.role = identity;

            // The name is set whenever the user lookup invokes the callback, which need not be
            // before this method returns. The badge below is chosen from the identity passed in,
            // not from the user record.
            roomController.getUserList().getUser(uid, u -> bindSurfaceName(uid, holder, u));
            if (identity == 2) {
                holder.avatar.setBackgroundResource(R.drawable.kk_identity_teacher);

            } else if (identity == 4) {
                holder.avatar.setBackgroundResource(R.drawable.kk_identity_assist);
            } else {
                holder.avatar.setVisibility(View.GONE);
            }
            // Registered in surfaceSlots, which the layout switches, the hide-video toggle and
            // onInitReady iterate.
            surfaceSlots.put(uid, holder);
            Logger.logInfo(TAG, "addSurface => uid=" + uid + ", identity=" + identity);

            super.addVideoSurface(uid, surface, identity, isShare);

            isScreenShareActive();
            // A surface that arrives while videos are hidden in landscape is hidden at once by
            // re-running the hide step.
            if (landscape) {
                if (hideVideoView.isSelected()) {
                    onRollCallFinished();
                }
            }
        }
    }

    /**
     * uid 0 gets the session username. Any other uid uses the looked-up nickname, or an empty name
     * plus a warning when the lookup returned no user. The label is cut with ellipsize(…, 5) just
     * as showUserCard does.
     */
    private static void bindSurfaceName(int uid, SurfaceSlot holder, KCUser userInfo) {
        String name = "";
        if (uid == 0) {
            name = UserSession.getInstance().getUsername();
        } else {
            if (userInfo != null) {
                name = userInfo.nickname;
            } else {
                Logger.logWarn(TAG, "add surface without userInfo uid=>" + uid);
            }
        }
        holder.nameLabel.setText(AppUtils.ellipsize(name, 5));
    }

    @Override
    protected void onInitReady() {
        // In landscape only, tiles whose role is 1 are removed and re-added, which moves them to
        // the end of the horizontal container.
        if (isLandscape()) {
            Iterator<Map.Entry<Integer, SurfaceSlot>> iterator = surfaceSlots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, SurfaceSlot> next = iterator.next();
                SurfaceSlot holder = next.getValue();
                if (holder.role == 1) {
                    horiContainer.removeView(holder.container);
                    horiContainer.addView(holder.container);
                }
            }
        }
    }

    @NonNull
    private LinearLayout.LayoutParams createSmallLayoutParams() {
        // Portrait tile: smallWidth wide, as tall as the strip, with an 8 dp gap on the left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = AppUtils.dpToPx(8);
        return params;
    }

    @NonNull
    private LinearLayout.LayoutParams playBgm(int uid) {
        // Landscape tile: smallWidth × smallHeight (98 × 92 dp) with a 4 dp top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallWidth, smallHeight);
        params.topMargin = AppUtils.dpToPx(4);
        return params;
    }

    @Override
    public void removeSurface(int uid) {
        // After the base removes the slot, losing a leading user brings back the teacher
        // placeholder in the container for the current orientation.
        super.removeSurface(uid);
        if (isLeadingUser(uid)) {
            showTeacherPlaceholder(false, landscape ? horiTeacherHold : vertTeacherHold,
                    landscape ? horiContainer : vertContainer);
        }
    }

    @Override
    public void release() {
        // The base is released first, then the chat components, each null-checked.
        super.release();

        if (rongyunCallManager != null)
            rongyunCallManager.onViewReady();

        if (rongChat != null)
            rongChat.release();
    }

    @Override
    public boolean onBackPressed() {
        // The order decides who consumes back: an unfocusable popup first, then landscape, which
        // returns to portrait, then the ask-teacher popup, and only then the base handler.
        if (userListAdapter.isShowingUnfocusable()) {
            return true;
        }
        if (landscape) {
            showEnterFailDialog();
            return true;
        } else if (rongyunCallManager.onBackPressed()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public void onAudioChanged(boolean audioOn) {
    }
}
