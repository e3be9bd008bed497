/*
 * Runs the main screen's bottom tabs. It finds five tab views in the root, sizes each to a fifth
 * of the screen's short side, and on a click creates that tab's page inside a shared container the
 * first time the tab is shown. Each show method builds its page once and returns early if the page
 * reports it is loaded. Otherwise it initializes the page, asks the other existing pages to load
 * data and marks only its own tab selected. Teachers lose the choose-center and message tabs;
 * other users get an unread-message checker whose callback drives the badge and can jump to the
 * course tab at a given time.
 */
package com.bratera.main;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.course.BasePage;
import app.course.ChooseCenterFragment;
import app.course.CourseSchedulePage;
import app.course.MessageFragment;
import app.course.MineFragment;
import app.course.MyHomeworkFragment;
import app.course.TeacherWorkPage;
import app.course.UnreadMessageChecker;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.UserSession;

public class MainTabController
{
    /**
     * These constants serve only setCurrentTab and showCurrentTab; the homework tab has no
     * constant, so it opens only through a click.
     */
    public static final int TAB_MY_COURSE = 0;  // 课程
    public static final int TAB_CHOOSE_CENTER = 1;  // 选课中心
    public static final int TAB_MESSAGE = 2;  // 通知
    public static final int TAB_MY = 3;  // 我的

    private Context context;
    private View rootView;
    private LayoutInflater inflater;

    private FrameLayout container;
    private View tabMyCourse;
    private View tabChooseCenter;
    private View tabMyHomework;
    private View tabMy;
    private View tabMessage;
    private TextView msgCount;
    private TextView myCount;
    private TextView workMsgCount;

    /**
     * Each page stays null until its tab is first shown, which is why the methods below null-check
     * them before use.
     */
    private CourseSchedulePage myCoursePage;
    private ChooseCenterFragment chooseCenterPage;
    private MineFragment myPage;
    private MessageFragment messagePage;
    /**
     * Typed as BasePage because showHomework puts either a teacher page or a student page here,
     * depending on the session.
     */
    private BasePage myHomeworkPage;

    /**
     * Created only for non-teachers; for teachers it stays null, and their message tab is hidden.
     */
    private UnreadMessageChecker msgCountLoader;

    /**
     * Changing this switches nothing by itself; showCurrentTab must be called to act on it.
     */
    private int currentTab = TAB_MY_COURSE;

    private MessageFragment.MessageCallback messageListener;

    public MainTabController(Context context, View rootView)
    {
        this.context = context;
        this.rootView = rootView;

        initViews();
    }

    /**
     * Generic, so the result is cast to whatever view type the caller assigns it to.
     */
    public <T extends View> T findView(@IdRes int id)
    {
        return rootView.findViewById(id);
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(context);

        container = findView(R.id.container);

        tabMyCourse = findView(R.id.tab_my_course);
        tabChooseCenter = findView(R.id.tab_choose_center);
        tabMy = findView(R.id.tab_my);
        tabMessage = findView(R.id.tab_message);
        tabMyHomework = findView(R.id.tab_homework);

        msgCount = findView(R.id.msg_count);
        myCount = findView(R.id.my_count);
        workMsgCount = findView(R.id.work_msg_count);

        tabMyCourse.setOnClickListener(tabClickListener);
        tabMyHomework.setOnClickListener(tabClickListener);
        tabChooseCenter.setOnClickListener(tabClickListener);
        tabMy.setOnClickListener(tabClickListener);
        tabMessage.setOnClickListener(tabClickListener);
        // Integer division, for example 1080 / 5 = 216 pixels per tab; with a short side of 1082
        // the tabs are still 216 each and 2 pixels are left over.
        int tabWidth = AppConfig.screenShortSide / 5;
        ViewGroup.LayoutParams lp0 = tabMyCourse.getLayoutParams();
        lp0.width = tabWidth;
        tabMyCourse.setLayoutParams(lp0);
        ViewGroup.LayoutParams lp1 = tabChooseCenter.getLayoutParams();
        lp1.width = tabWidth;
        tabChooseCenter.setLayoutParams(lp1);
        ViewGroup.LayoutParams lp2 = tabMy.getLayoutParams();
        lp2.width = tabWidth;
        tabMy.setLayoutParams(lp2);
        ViewGroup.LayoutParams lp3 = tabMessage.getLayoutParams();
        lp3.width = tabWidth;
        tabMessage.setLayoutParams(lp3);
        ViewGroup.LayoutParams lp4 = tabMyHomework.getLayoutParams();
        lp4.width = tabWidth;
        tabMyHomework.setLayoutParams(lp4);

        // Hiding these two tabs keeps teachers from reaching the choose-center and message pages,
        // so the message counter is never started for them.
        if (UserSession.getInstance().isTeacher()) {
            tabChooseCenter.setVisibility(View.GONE);
            tabMessage.setVisibility(View.GONE);
        }
        else {
            initMessageCounter();
        }
    }

    public void setCurrentTab(int tab)
    {
        this.currentTab = tab;
    }

    public void refreshMessages()
    {
        if (messagePage != null) {
            messagePage.refresh();
        }
    }

    /**
     * Results go to every page that has been created, not only the visible one, so each page must
     * ignore request codes it did not issue.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (myCoursePage != null) {
            myCoursePage.onActivityResult(requestCode, resultCode, data);
        }
        if (chooseCenterPage != null) {
            chooseCenterPage.onActivityResult(requestCode, resultCode, data);
        }
        if (myPage != null) {
            myPage.onActivityResult(requestCode, resultCode, data);
        }
        if (messagePage != null) {
            messagePage.onActivityResult(requestCode, resultCode, data);
        }
        if (myHomeworkPage != null) {
            myHomeworkPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showCurrentTab()
    {
        // Any value without a case, including one meant for homework, shows nothing.
        switch (currentTab) {
            case TAB_MY_COURSE:
                showMyCourse();
                break;
            case TAB_CHOOSE_CENTER:
                showChooseCenter();
                break;
            case TAB_MESSAGE:
                showMessage();
                break;
            case TAB_MY:
                showMy();
                break;
            default:
                break;
        }
    }

    public void openCourse(long date)
    {
        setCurrentTab(TAB_MY_COURSE);
        showCurrentTab();
        // Safe to dereference here because showMyCourse, reached through showCurrentTab, creates
        // the course page if it is missing.
        myCoursePage.selectDate(date);
    }

    private void showMyCourse()
    {
        if (myCoursePage == null) {
            myCoursePage = new CourseSchedulePage(context);
            myCoursePage.createView(inflater, container);
        }
        // This early return also skips the badge hiding, the selection update and the tracking
        // event below.
        if (myCoursePage.isLoaded()) {
            return;
        }

        // Once the message page reports it is loaded, the unread badge is hidden whenever another
        // tab is opened.
        if (messagePage != null && messagePage.isLoaded()) {
            msgCount.setVisibility(View.GONE);
        }

        // The shown page is initialized and every other page that exists is told to load data.
        // Pages not yet created are skipped and will initialize themselves when first shown.
        myCoursePage.initView();
        if (chooseCenterPage != null) {
            chooseCenterPage.loadData();
        }
        if (myPage != null) {
            myPage.loadData();
        }
        if (messagePage != null) {
            messagePage.loadData();
        }
        if (myHomeworkPage != null) {
            myHomeworkPage.loadData();
        }

        tabMyCourse.setSelected(true);
        tabChooseCenter.setSelected(false);
        tabMessage.setSelected(false);
        tabMy.setSelected(false);
        tabMyHomework.setSelected(false);

        // The course, choose-center and my tabs each send a tracking event; the message and
        // homework tabs send none.
        EventTracker.trackEvent("tab_schedule");
    }

    private void showChooseCenter()
    {
        if (chooseCenterPage == null) {
            chooseCenterPage = new ChooseCenterFragment(context);
            chooseCenterPage.createView(inflater, container);
        }
        if (chooseCenterPage.isLoaded()) {
            return;
        }

        if (messagePage != null && messagePage.isLoaded()) {
            msgCount.setVisibility(View.GONE);
        }

        chooseCenterPage.initView();
        if (myCoursePage != null) {
            myCoursePage.loadData();
        }
        if (myPage != null) {
            myPage.loadData();
        }
        if (messagePage != null) {
            messagePage.loadData();
        }
        if (myHomeworkPage != null) {
            myHomeworkPage.loadData();
        }

        tabMyCourse.setSelected(false);
        tabChooseCenter.setSelected(true);
        tabMy.setSelected(false);
        tabMessage.setSelected(false);
        tabMyHomework.setSelected(false);

        EventTracker.trackEvent("tab_course");
    }

    private void showMy()
    {
        if (myPage == null) {
            myPage = new MineFragment(context);
            myPage.createView(inflater, container);

            // The count listener is attached only once, when the page is created, and feeds
            // setMyCount.
            myPage.setListener(new MineFragment.OnCountListener() {
                @Override
                public void onCount(int num) {
                    setMyCount(num);
                }
            });
        }
        if (myPage.isLoaded()) {
            return;
        }

        if (messagePage != null && messagePage.isLoaded()) {
            msgCount.setVisibility(View.GONE);
        }

        myPage.initView();
        if (myCoursePage != null) {
            myCoursePage.loadData();
        }
        if (chooseCenterPage != null) {
            chooseCenterPage.loadData();
        }
        if (myHomeworkPage != null) {
            myHomeworkPage.loadData();
        }
        if (messagePage != null) {
            messagePage.loadData();
        }

        tabMyCourse.setSelected(false);
        tabChooseCenter.setSelected(false);
        tabMessage.setSelected(false);
        tabMy.setSelected(true);
        tabMyHomework.setSelected(false);

        EventTracker.trackEvent("tab_my");
    }

    private void setMyCount(int num)
    {
        // 1 to 99 is shown as is and 150 becomes "99+". Zero or a negative count leaves the old
        // text in place, but the view is then hidden.
        if(num>0 && num <= 99){
            myCount.setText(String.valueOf(num));
        }else if(num>99){
            myCount.setText("99+");
        }
        myCount.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    private void initMessageCounter()
    {
        // Built before any message page exists, so that it can be shared by the unread checker
        // and, later, by the message page.
        messageListener = new MessageFragment.MessageCallback() {
            @Override
            public void onPageRequested(int count, int page) {
                String countText;
                // For example, 120 becomes "99+" and 0 becomes "0", which is then hidden by the
                // visibility line.
                if (count > 99) {
                    countText = "99+";
                }
                else {
                    countText = String.valueOf(count);
                }
                msgCount.setText(countText);
                msgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageShown() {
                msgCount.setVisibility(View.GONE);
            }

            @Override
            public boolean canRefresh() {
                // isShown is true only if the badge and all its ancestors are visible, so
                // refreshing is allowed only while the badge is actually on screen.
                return msgCount.isShown();
            }

            @Override
            public void openMessageAt(long courseTime) {
                // Lets a message switch to the course tab and select the date that it carries.
                MainTabController.this.openCourse(courseTime);
            }
        };

        msgCountLoader = new UnreadMessageChecker(context);
        msgCountLoader.setCallback(messageListener);
        // Called from initViews before any tab is shown, so messagePage is still null here and
        // false is always passed.
        msgCountLoader.fetchUnreadCount(messagePage != null && messagePage.isLoaded());
    }

    private void showMessage()
    {
        if (messagePage == null) {
            // The page shares the checker created in initMessageCounter and gets the same callback
            // as the checker.
            messagePage = new MessageFragment(context, msgCountLoader);
            messagePage.createView(inflater, container);
            messagePage.setCallback(messageListener);
        }
        if (messagePage.isLoaded()) {
            return;
        }

        messagePage.initView();
        if (myCoursePage != null) {
            myCoursePage.loadData();
        }
        if (myHomeworkPage != null) {
            myHomeworkPage.loadData();
        }
        if (chooseCenterPage != null) {
            chooseCenterPage.loadData();
        }
        if (myPage != null) {
            myPage.loadData();
        }

        tabMyCourse.setSelected(false);
        tabChooseCenter.setSelected(false);
        tabMy.setSelected(false);
        tabMessage.setSelected(true);
        tabMyHomework.setSelected(false);
    }

    private void showHomework() {
        if (myHomeworkPage == null) {
            // A teacher gets the teacher page; other users get the student page, whose unread
            // count drives the homework badge.
            if (UserSession.getInstance().isTeacher()) {
                myHomeworkPage = new TeacherWorkPage(context);
            }
            else {
                myHomeworkPage = new MyHomeworkFragment(context);

                ((MyHomeworkFragment) myHomeworkPage).setCountListener(count -> setWorkMsgCount(count));
            }

            myHomeworkPage.createView(inflater, container);
        }
        if (myHomeworkPage.isLoaded()) {
            return;
        }

        myHomeworkPage.initView();
        if (myCoursePage != null) {
            myCoursePage.loadData();
        }
        if (chooseCenterPage != null) {
            chooseCenterPage.loadData();
        }
        if (myPage != null) {
            myPage.loadData();
        }
        if (messagePage != null) {
            messagePage.loadData();
        }

        tabMyCourse.setSelected(false);
        tabChooseCenter.setSelected(false);
        tabMessage.setSelected(false);
        tabMy.setSelected(false);
        tabMyHomework.setSelected(true);
    }

    private void setWorkMsgCount(int num) {
        // Unlike setMyCount, visibility is set before the text, with the same mapping: 1 to 99 as
        // is, above 99 as "99+", and zero or less hidden.
        workMsgCount.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        if(num>0 && num <= 99){
            workMsgCount.setText(String.valueOf(num));
        }else if(num > 99){
            workMsgCount.setText("99+");
        }
    }

    //Tab键点击方法
    private View.OnClickListener tabClickListener = view -> onTabClick(view);

    /**
     * The listener field is a field initializer, so it exists before initViews attaches it to the
     * tabs; this switch dispatches by the clicked view's id.
     */
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.tab_my_course:
                showMyCourse();
                break;
            case R.id.tab_choose_center:
                showChooseCenter();
                break;
            case R.id.tab_message:
                showMessage();
                break;
            case R.id.tab_homework:
                showHomework();
                break;
            case R.id.tab_my:
                showMy();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first page in the order course, choose-center, message, my that reports it is
     * loaded gets onShow. The homework page is not checked, and messages are refreshed in every
     * case.
     */
    public void refreshCurrentPage()
    {
        if (myCoursePage != null && myCoursePage.isLoaded()) {
            myCoursePage.onShow();
        }
        else if(chooseCenterPage != null && chooseCenterPage.isLoaded())
        {
            chooseCenterPage.onShow();
        }
        else if(messagePage != null && messagePage.isLoaded())
        {
            messagePage.onShow();
        }
        else if(myPage != null && myPage.isLoaded())
        {
            myPage.onShow();
        }
        refreshMessages();
    }

    /**
     * Uses the same order and the same first-loaded rule as refreshCurrentPage, but calls onHide
     * on that page.
     */
    public void scrollCurrentPageToTop() {
        if (myCoursePage != null && myCoursePage.isLoaded()) {
            myCoursePage.onHide();
        }
        else if(chooseCenterPage != null && chooseCenterPage.isLoaded())
        {
            chooseCenterPage.onHide();
        }
        else if(messagePage != null && messagePage.isLoaded())
        {
            messagePage.onHide();
        }
        else if(myPage != null && myPage.isLoaded())
        {
            myPage.onHide();
        }
    }

    /**
     * Calls release on each of the course, choose-center, my and message pages that has been
     * created.
     */
    public void destroyPages()
    {
        if (myCoursePage != null) {
            myCoursePage.release();
        }
        if (chooseCenterPage != null) {
            chooseCenterPage.release();
        }
        if (myPage != null) {
            myPage.release();
        }
        if (messagePage != null) {
            messagePage.release();
        }
    }
}
