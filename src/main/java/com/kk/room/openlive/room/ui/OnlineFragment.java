/*
 * Builds a live-room screen that puts each user's video surface either into a large area for the
 * leading user or into a horizontal strip of small windows, and hosts three pages in a ViewPager
 * under a sliding tab indicator. initViews finds the two surface roots and then calls
 * initFragments, which creates the pages, gives the first page a user provider backed by the room
 * controller, and schedules the chat session lookup. Room events from the superclass are passed on
 * to the matching page. The onlineCount field follows user add and remove events and is drawn into
 * the second tab's title. release destroys every page.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dialog2.AnswerPadDialog;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.UserSession;


import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.widget.tab.PageSlideIndicator;
import com.kk.ronglib.rongyun.AskTeacherPop;
import com.kk.ronglib.rongyun.RongChatImpl;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.room.RoomController;

import dialog.AnswerDialog;

import fragment.BaseFragment;
import fragment.HandFragment;
import fragment.OnLineFragment;
import fragment.RongTestFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Room UI with teacher and student video windows and the discuss / online / hand-up tabs.
 */
public class OnlineFragment extends LiveRoomView {
    /**
     * Holds the leading user's window at full size; onPanelChanged hides and shows it.
     */
    private RelativeLayout teacherSurfaceRoot;
    /**
     * Strip of 120x90 dp windows for non-leading users; it is made visible when a window is added
     * and hidden by showUserCard when the one remaining slot belongs to a teacher.
     */
    private LinearLayout studentSurfaceRoot;
    /**
     * Pager order is fixed by initFragments and matters: getPageTitle and updateOnlineCount
     * address pages by index 0, 1 and 2.
     */
    private List<BaseFragment> tabs;
    private PageSlideIndicator pageIndicator;
    private OnLineFragment discussManager;
    private HandFragment handUpManager;
    /**
     * Shown in the title of tab 1; onUsersSet sets it to the list size and add or remove events
     * change it by one, while onUsersChanged leaves it untouched.
     */
    private int onlineCount;
    /**
     * First page; it supplies the chat client and session, and is null until initFragments runs.
     */
    private RongTestFragment onlineManager;

    public OnlineFragment(Activity activity, RoomController roomController, View view, int orientation) {
        super(activity, roomController, view, orientation);
    }

    @Override
    protected void initViews() {
        super.initViews();
        teacherSurfaceRoot = findView(R.id.teacher_surface_root);
        studentSurfaceRoot = findView(R.id.student_surface_root);
        initFragments();
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected AnswerDialog createQuizPanel() {
        return new AnswerPadDialog(mediaHelper, activity);
    }

    /**
     * Returns null before initFragments has run, and otherwise whatever client the page holds,
     * which may itself be null.
     */
    @Override
    public RongChatImpl getChatManager() {
        if (onlineManager != null) {
            return onlineManager.getClient();
        }
        return null;
    }

    /**
     * Re-registers this view as the session's listener on every call, so each caller gets a
     * session that reports back here.
     */
    @Override
    public AskTeacherPop getChatRoom() {
        if (onlineManager != null) {
            AskTeacherPop pop = onlineManager.getSession();
            if (pop != null) {
                pop.setListener(this);
            }
            return pop;
        }
        return null;
    }

    @Override
    protected void onBackClicked() {
        showExitConfirm();
    }

    /**
     * A null surface or a uid that already has a slot is ignored, so each uid gets at most one
     * window until removeSurface. The leading user fills the teacher root; every other user gets a
     * 120x90 dp window, with a 2 dp left margin when the strip already has a child.
     */
    @Override
    public void addVideoSurface(int uid, SurfaceView surface, int duration, boolean muted) {
        if (surface == null || surfaceSlots.containsKey(uid)) {
            return;
        }
        SurfaceSlot slot = new SurfaceSlot();
        slot.lastUpdate = System.currentTimeMillis();
        slot.index = uid;

        // The root is passed only to resolve the inflated layout's attributes (attach is false);
        // explicit params replace them below.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.op_student_window, teacherSurfaceRoot, false);
        if (isLeadingUser(uid)) {
            MarginLayoutParams p;
            p = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
            view.setLayoutParams(p);
            slot.placeholderParams = p;
            teacherSurfaceRoot.addView(view);
        } else {
            MarginLayoutParams p;
            p = new MarginLayoutParams(AppUtils.dpToPx(120.0F), AppUtils.dpToPx(90.0F));
            if (studentSurfaceRoot.getChildCount() >= 1) {
                p.leftMargin = AppUtils.dpToPx(2.0F);
            }

            view.setLayoutParams(p);
            slot.placeholderParams = p;
            studentSurfaceRoot.addView(view);
            if (!studentSurfaceRoot.isShown()) {
                studentSurfaceRoot.setVisibility(View.VISIBLE);
            }
        }

        surface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the video beneath the overlay views of the window layout, such as the
        // progress image and name label.
        view.addView(surface, 0);
        slot.container = view;
        slot.surface = surface;
        slot.placeholder = view.findViewById(R.id.im_surface_progress);
        slot.muteIcon = view.findViewById(R.id.im_audio_pic);
        slot.nameLabel = view.findViewById(R.id.name);
        slot.voiceView = view.findViewById(R.id.voice_view);
        slot.shareIcon = view.findViewById(R.id.im_audio_muted);
        slot.avatar = view.findViewById(R.id.tv_identity);
        View view3 = view.findViewById(R.id.im_frame);
        view3.setVisibility(View.GONE);
        // The name is filled in by callback; the lambda captures the slot itself, so it works
        // whether the callback runs before or after the slot is stored below.
        roomController.getUserList().getUser(uid, user -> updateUserName(uid, slot, user));
        surfaceSlots.put(uid, slot);
        super.addVideoSurface(uid, surface, duration, muted);
    }

    /**
     * uid 0 takes its name from the session, other uids use the user's nickname, and a null user
     * leaves the label empty; the name is shortened by ellipsize with argument 5.
     */
    private static void updateUserName(int uid, SurfaceSlot slot, KCUser user) {
        String username = "";

        // uid 0 is the local user
        if (uid == 0) {
            UserSession session = UserSession.getInstance();
            username = session.getUsername();
        } else if (user != null) {
            username = user.nickname;
        }
        slot.nameLabel.setText(AppUtils.ellipsize(username, 5));
        slot.nameLabel.setTextColor(AppUtils.getColor3(R.color.kk_white));
    }

    /**
     * After the superclass removes the window, a single remaining slot is checked: with a teacher
     * and one student on screen, the student leaving leaves one slot, and if its user is a teacher
     * the student strip is hidden.
     */
    @Override
    public void removeSurface(int uid) {
        super.removeSurface(uid);

        if (surfaceSlots.size() == 1) {
            Iterator<Map.Entry<Integer, SurfaceSlot>> iter = surfaceSlots.entrySet().iterator();
            // size() == 1 guarantees next() has an entry to return.
            Map.Entry<Integer, SurfaceSlot> entry = iter.next();
            if (entry != null) {
                final int uuid = entry.getKey();
                roomController.getUserList().getUser(uuid, user -> showUserCard(user));
            }
        }
    }

    private void showUserCard(KCUser user) {
        if (user != null && user.isTeacher()) {
            studentSurfaceRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChat(int chatEvent, int detail) {
        super.onChat(chatEvent, detail);
    }

    private void initFragments() {
        tabs = new ArrayList<>();
        onlineManager = new RongTestFragment(activity);
        // roomId comes from the superclass and is passed to the page as its room type.
        onlineManager.setRoomType(roomId);
        onlineManager.setListener(new RongChatImpl.UserProvider() {
            @Override
            public KCUser getCurrentUser() {
                return roomController.getUserList().getTeacher();
            }

            @Override
            public List<KCUser> getUserList() {
                return roomController.getUserList().getUsers();
            }
        });
        // The 300 ms delay lets the page set itself up before getChatRoom runs; loadChatRoom
        // discards the session and keeps only the listener registration.
        vgRoot.postDelayed(OnlineFragment.this::loadChatRoom, 300);

        discussManager = new OnLineFragment(activity);
        Logger.logInfo("MyOnLineFragment", "初始化了onLineFrag => " + discussManager);


        handUpManager = new HandFragment(activity);

        tabs.add(onlineManager);
        tabs.add(discussManager);
        tabs.add(handUpManager);

        ViewPager viewPager = findView(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        // The adapter reads the already-filled tabs list, so getCount is 3 from the start.
        adapter.notifyDataSetChanged();

        pageIndicator = findView(R.id.indicator);
        // The indicator is bound after the adapter is set, so it can read the page count and
        // titles.
        pageIndicator.setViewPager(viewPager);
    }

    private void loadChatRoom() {
        getChatRoom();
    }


    @Override
    public boolean onPanelChanged(boolean hidden, int reason) {
        if (super.onPanelChanged(hidden, reason)) {
            return true;
        }

        if (hidden) {
            teacherSurfaceRoot.setVisibility(View.GONE);
            if (studentSurfaceRoot.getChildCount() > 0) {
                studentSurfaceRoot.setVisibility(View.GONE);
            }
        } else {
            teacherSurfaceRoot.setVisibility(View.VISIBLE);
            if (studentSurfaceRoot.getChildCount() > 0) {
                studentSurfaceRoot.setVisibility(View.VISIBLE);
            }
        }


        return false;
    }

    /**
     * Empty or null messages are dropped before they reach the chat page.
     */
    @Override
    public void onMessage2(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (onlineManager != null) {
            onlineManager.sendMessage(message);
        }
    }

    @Override
    public void onUsersSet(List<KCUser> initialUsers) {
        super.onUsersSet(initialUsers);
        Logger.logInfo("MyOnLineFragment","onUserInit => " +discussManager);
        if (discussManager != null) {
            if (initialUsers != null) {
                discussManager.setUsers(initialUsers);
                onlineCount = initialUsers.size();
                updateOnlineCount();
            }
        }
        if (onlineManager != null && onlineManager.getClient() != null) {
            onlineManager.getClient().syncUsers();
        }

    }

    @Override
    public void onUserAdded(KCUser user) {
        super.onUserAdded(user);
        if (discussManager != null) {
            if (user != null) {
                discussManager.addUser(user);
                onlineCount++;
                updateOnlineCount();
            }
        }
        if (user != null && (user.isTeacher() || user.isAssist())) {
            if (onlineManager != null && onlineManager.getClient() != null) {
                onlineManager.getClient().syncUsers();
            }
        }

    }

    @Override
    public void onUserRemoved(KCUser user) {
        super.onUserRemoved(user);
        if (discussManager != null) {
            if (user != null) {
                discussManager.removeUser(user);
                onlineCount--;
                updateOnlineCount();
            }
        }
    }

    @Override
    public void onUsersChanged(List<KCUser> users) {
        super.onUsersChanged(users);
        if (discussManager != null) {
            discussManager.setUsers(users);
        }
    }

    @Override
    public void onStarList(List<KCUser> users) {
        super.onStarList(users);
        onUsersChanged(roomController.getUserList().getUsers());
    }

    @Override
    public void onStar(Star star) {
        super.onStar(star);
        onUsersChanged(roomController.getUserList().getUsers());
    }

    @Override
    public void onHandUp(KCUser user) {
        super.onHandUp(user);
        if (handUpManager != null) {
            handUpManager.addUser(user);
        }
    }

    @Override
    public void onHandDown(KCUser user) {
        super.onHandDown(user);

        if (handUpManager != null) {
            handUpManager.removeUser(user);
        }
    }

    @Override
    public void onHandClear() {
        super.onHandClear();
        if (handUpManager != null) {
            handUpManager.clearUsers();
        }
    }

    /**
     * Each page's view is built by its BaseFragment when instantiated and removed on destroy; the
     * view itself is the page key, so isViewFromObject is an identity check.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        TabPagerAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseFragment createView = tabs.get(position);
            View view = createView.createView(inflater, container);
            container.addView(view);
            return view;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = AppUtils.getStringById(R.string.kk_discuss);
            } else if (position == 1) {
                title = AppUtils.getFormattedString(R.string.kk_online, onlineCount);
            } else if (position == 2) {
                title = AppUtils.getStringById(R.string.kk_hand_up);
            }
            return title;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Greys and shrinks to 87.5% the text from the first "(" through the last ")", so for a
     * formatted title such as "X(12)" only "(12)" is styled. The string resource must contain both
     * brackets; otherwise index is -1 and setSpan rejects the range.
     */
    private void updateOnlineCount() {
        String format = AppUtils.getFormattedString(R.string.kk_online, onlineCount);
        int index = format.indexOf("(");
        int index2 = format.lastIndexOf(")");
        int end = index2 + 1;
        SpannableString formatStr = new SpannableString(format);
        formatStr.setSpan(new ForegroundColorSpan(AppUtils.getColor3(R.color.kk_999999)), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        formatStr.setSpan(new RelativeSizeSpan(0.875f), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Writes the title straight to tab 1 of the indicator instead of asking the adapter for it
        // again.
        pageIndicator.setTabText(1, formatStr);
    }

    @Override
    public boolean onBackPressed() {
        if(onlineManager.isConnected()){
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void release() {
        super.release();
        for (BaseFragment page : tabs) {
            page.onDestroy();
        }
    }

    @Override
    public void onPermissionChanged(boolean hasPermission) {

    }

}
