/*
 * Exercises the launcher, the web login page and the main screen's tabs in Robolectric against
 * ServerStandIn. firstStart resets the session, the agreements and two static leftovers before
 * each test, so every test begins as a first start. The static helpers (launch, answerPermissions,
 * click, loginOnPage, main, laidOut, rowText, tapDay) are also used by LaunchApp. Tests that
 * change ServerStandIn.data() copy or record what they change and put it back in finally, since
 * later tests read the same data. Asynchronous loads are awaited with waitFor or by idling the
 * main looper.
 */
package com.bratera;

import static com.bratera.CourseOrderTest.login;
import static com.bratera.CourseOrderTest.next;
import static com.bratera.CourseOrderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.dialog.AppUpdateDialog;
import app.dialog.LoadingPermissionDialog;
import app.dialog.PrivacyDialog;
import app.dialog.PrivacyDialog2;
import app.event.EventPoster;
import app.util.PreferenceHelper;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.CourseDetailActivity;
import com.bratera.main.H5Activity;
import com.bratera.main.LoadingActivity;
import com.bratera.main.LoginActivity;
import com.bratera.main.QuestionnaireDialog;
import com.bratera.main.StudyReportActivity;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.widget.calenderview.CalendarView;
import com.google.gson.JsonObject;
import com.kk.common.UserSession;
import com.kk.room.openlive.room.LiveActivity;
import com.kk.room.openlive.room.RoomTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ServerStandIn;

/** The launcher, the login page and the main screen's tabs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() {
        // Set once before any test, so the app.server property already names the running server
        // when the first activity is built.
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** A first start: the session, the agreements and the app's folders of the app just created. */
    @org.junit.Before
    public void firstStart() {
        // Logging out and clearing both agreements makes the launcher show the privacy dialog and
        // ask for permissions again.
        UserSession.getInstance().logout();
        UserSession.getInstance().setPermissionAgreed(false);
        UserSession.getInstance().setAgreePrivacyVersion(0);
        // Each test gets a new application, so AppConfig is initialised against this test's one.
        com.kk.common.AppConfig.init(RuntimeEnvironment.getApplication());
        try { // statics an earlier test's app left: FileProvider's roots, the tap throttle's clock
            // FileProvider caches its path roots per authority in the static sCache; clearing it
            // makes the next lookup rebuild them from the current application.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            java.lang.reflect.Field slot = com.kk.common.AppUtils.class.getDeclaredField("lastSlotTime");
            slot.setAccessible(true);
            // Zero makes the first click of this test count no matter when an earlier test last
            // clicked.
            slot.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // A missing field fails every test here at once instead of letting state leak between
            // them.
            throw new AssertionError(e);
        }
    }

    /** Starts the app's launcher activity as the home screen does. */
    static LoadingActivity launch() {
        // Resolves the launcher entry from the manifest, so a manifest change that moves the
        // launcher shows up as a failure here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /** The user's answer in the system's permission dialog that the activity's request opened. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Idling first lets the activity post its request; the request is a fragment tagged with
        // the activity's class name, whose arguments hold the asked permissions under
        // permission_group and the code under request_code.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment request = activity.getFragmentManager().findFragmentByTag(activity.getClass().getName());
        String[] asked = request.getArguments().getStringArrayList("permission_group").toArray(new String[0]);
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant really gives the permissions to the application, so later permission
            // checks agree with the answer given.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Calls the fragment's callback directly, as the system dialog would on closing, then
        // idles so the follow-up work runs before the caller looks.
        request.onRequestPermissionsResult(request.getArguments().getInt("request_code"), asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets whatever the click posted, such as the next dialog or
        // activity, happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int networkReceivers() {
        // Counts NetWorkStateReceiver instances registered on the application; tests compare it
        // before and after start-up to see how many start-up added.
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof com.bratera.receiver.NetWorkStateReceiver).count();
    }

    static MainActivity main(String user) throws Exception {
        // The main activity is built only after login so it starts with that user's session;
        // idling lets its first posted work run.
        login(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static <T extends Dialog> T shown(Class<T> type) {
        // ShadowDialog keeps every dialog shown during the test; the first of the type that is
        // still showing is returned, or null if none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    static RecyclerView laidOut(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // Like the laid-out lists elsewhere, but 100000 pixels tall so a long list such as 25
        // messages binds every row.
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // list has to be laid out tall enough first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String post(String path, String form) throws Exception {
        // Posts the form body straight to ServerStandIn, outside the app, and returns the reply
        // body read as UTF-8.
        HttpURLConnection http = (HttpURLConnection) new URL(ServerStandIn.url() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The login page's script: post the form, hand the reply's object to the bridge. */
    static void loginOnPage(LoginActivity login, String user, String password) throws Exception {
        JsonObject reply = new com.google.gson.Gson().fromJson(post("login/page", "username=" + user + "&password=" + password), JsonObject.class);
        WebView web = login.findViewById(R.id.webview);
        // Reports the login page as started before the bridge is used, as the WebView would after
        // loading it; the reply's object field is then handed over as JSON text.
        shadowOf(web).getWebViewClient().onPageStarted(web, ServerStandIn.url() + "container/mobile/dfClass.jsp?platform=2", null);
        LoginActivity.LoginJsInterface bridge = (LoginActivity.LoginJsInterface) shadowOf(web).getJavascriptInterface("brateraClient");
        bridge.onLoginResponse(reply.get("object").toString());
    }

    @Test
    public void firstStartAsksPrivacyThenPermissionsAndADenialLeadsToTheSettings() {
        // The killed-process record is global, so it is cleared before each launch to check only
        // that launch's kill.
        ShadowProcess.clearKilledProcesses();
        LoadingActivity loading = launch();
        PrivacyDialog privacy = shown(PrivacyDialog.class);
        click(privacy, R.id.tv_disagree);
        PrivacyDialog2 second = shown(PrivacyDialog2.class);
        // Disagreeing in the privacy dialog and again in PrivacyDialog2 ends the process.
        click(second, R.id.tv_disagree);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        loading = launch();
        click(shown(PrivacyDialog.class), R.id.tv_agree);
        // On the second launch the terms are agreed but the permissions denied;
        // LoadingPermissionDialog's agree opens the app's settings page, the process is killed and
        // permission stays not agreed.
        answerPermissions(loading, false);
        click(shown(LoadingPermissionDialog.class), R.id.tv_agree);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(loading).getAction());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(UserSession.getInstance().isPermissionAgreed());
    }

    @Test
    public void grantedPermissionsStartTheSdksOnceAndOpenLoginThenASavedSessionOpensMain() throws Exception {
        // Measured before start-up, so only what this start-up registers is compared.
        int receivers = networkReceivers();
        LoadingActivity loading = launch();
        click(shown(PrivacyDialog.class), R.id.tv_agree);
        answerPermissions(loading, true);
        assertEquals(LoginActivity.class.getName(), next(loading).getComponent().getClassName());
        // The first granted start opens the login page and registers one network receiver.
        assertEquals(receivers + 1, networkReceivers());

        login("student");
        // Clearing the recorded dialogs means shown() only sees dialogs from the next launch.
        ShadowDialog.reset();
        loading = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(PrivacyDialog.class));
        // With a saved session and the terms already agreed, the launcher shows no privacy dialog,
        // goes straight to MainActivity and registers no second receiver.
        assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
        assertEquals("the SDKs start once", receivers + 1, networkReceivers());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dfkt://login?ticket=t-1"));
        assertEquals(LoadingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        loading = Robolectric.buildActivity(LoadingActivity.class, link).setup().get();
        Intent toLogin = next(loading);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("t-1", toLogin.getData().getQueryParameter("ticket"));
    }

    @Test
    public void theLoginPageFromTheServerSavesTheSessionAndOpensMain() throws Exception {
        // The client id set here is what the page's bridge returns as the device id.
        UserSession.getInstance().setClientId("client-7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webview);
        assertEquals(ServerStandIn.url() + "container/mobile/dfClass.jsp?platform=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        LoginActivity.LoginJsInterface bridge = (LoginActivity.LoginJsInterface) shadowOf(web).getJavascriptInterface("brateraClient");
        assertEquals("client-7", bridge.getDeviceId());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the page has started, the activity loads a javascript: URL that passes the device
        // id to the page.
        assertEquals("javascript:window.WBSDK.setDeviceId('client-7')", shadowOf(web).getLastLoadedUrl());

        // A teacher login finishes the login page, opens MainActivity and saves a teacher session
        // with user id 20001.
        loginOnPage(login, "teacher", "123456");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance().isTeacher());
        assertEquals(20001, UserSession.getInstance().getUserId());
    }

    @Test
    public void anExpiredTokenLeadsBackToTheLogin() throws Exception {
        login("student");
        // With the token replaced by expired, the main screen shows a dialog with a confirm
        // button; confirming it goes back to the launcher and clears the token to an empty string.
        UserSession.getInstance().setLoginToken("expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a dialog that actually has tv_confirm, not just any dialog that shows first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoadingActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", UserSession.getInstance().getLoginToken());
    }

    @Test
    public void aStudentHasFiveTabsATeacherThreeAndBadgesCountUnreadMessagesAndHomework() throws Exception {
        MainActivity main = main("student");
        // A student sees all five tabs; the message badge counts two unread, and opening homework
        // selects that tab and shows its badge.
        for (int id : new int[]{R.id.tab_my_course, R.id.tab_choose_center, R.id.tab_message, R.id.tab_homework, R.id.tab_my}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        waitFor(() -> main.findViewById(R.id.msg_count).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.msg_count)).getText().toString());
        tab(main, R.id.tab_homework);
        waitFor(() -> main.findViewById(R.id.work_msg_count).getVisibility() == View.VISIBLE);
        assertTrue(main.findViewById(R.id.tab_homework).isSelected());

        MainActivity teacher = main("teacher");
        // A teacher has no course center or message tab, and the homework tab shows a tab
        // indicator.
        assertEquals(View.GONE, teacher.findViewById(R.id.tab_choose_center).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.tab_message).getVisibility());
        tab(teacher, R.id.tab_homework);
        assertNotNull(teacher.findViewById(R.id.magic_indicator));
    }

    @Test
    public void theScheduleMarksLessonDaysAndATappedDayListsItsLessonsAndTheirActions() throws Exception {
        MainActivity main = main("student");
        View page = main.findViewById(R.id.page_my_course_root);
        CalendarView calendar = main.findViewById(R.id.calendarView);
        RecyclerView list = laidOut(page);
        // The list starts in week view with today's lesson at position 1, and that lesson offers
        // the join button.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(calendar.isMonthView());
        assertEquals("2- 分数的大小", rowText(laidOut(page), 1, R.id.name));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_join_class).getVisibility());

        main.findViewById(R.id.tv_week).performClick();
        assertTrue(calendar.isMonthView());
        // Picks two days ahead, or one day back from today if two ahead falls in the next month,
        // so the tapped day is always in the month on screen. Example: on the 30th of a 31-day
        // month, +2 gives the 1st of the next month, and -3 then gives the 29th.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            day.add(Calendar.DAY_OF_MONTH, -3);
        }
        tapDay(calendar, day);
        // The expected prefix follows the choice above: on the 10th the tapped day is the 12th,
        // which equals 10 + 2, so a 3- lesson is expected; on the 30th the tapped day is the 29th,
        // so the 1- lesson is expected.
        waitFor(() -> laidOut(page).getAdapter().getItemCount() == 2 && rowText(laidOut(page), 1, R.id.name).startsWith(
                day.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 2 ? "3-" : "1-"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_today).getVisibility());
        // tv_today shows once another day is selected and brings the list back to today's 2-
        // lesson.
        main.findViewById(R.id.tv_today).performClick();
        waitFor(() -> rowText(laidOut(page), 1, R.id.name).startsWith("2-"));

        // Scrolling to today and then to yesterday selects yesterday, whose 1- lesson row offers
        // the file, playback and report actions.
        calendar.scrollToCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        calendar.scrollToCalendar(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> rowText(laidOut(page), 1, R.id.name).startsWith("1-"));
        View row = laidOut(page).findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.file_icon).performClick();
        assertEquals(CourseFileListActivity.class.getName(), next(main).getComponent().getClassName());
        row.findViewById(R.id.play_back).performClick();
        assertEquals(PlayActivity.class.getName(), next(main).getComponent().getClassName());
        row.findViewById(R.id.study_icon).performClick();
        // The report's start comes after a request, so it is awaited; its URL must have had the
        // ${ticket} placeholder filled in.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent report = next(main);
        assertEquals(H5Activity.class.getName(), report.getComponent().getClassName());
        assertFalse(report.toUri(0), report.toUri(0).contains("${ticket}"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void joinOnTodaysLessonOpensThePhoneRoomAndItsPageEnters() throws Exception {
        app.room.RoomApp.application = null; // each test has a new Application: the launcher attaches it
        // The full user path: launcher, privacy, permissions, web login and main screen, each
        // activity built from the intent the previous one started.
        LoadingActivity loading = launch();
        click(shown(PrivacyDialog.class), R.id.tv_agree);
        answerPermissions(loading, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(loading)).setup().get();
        loginOnPage(login, "student", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
        View page = main.findViewById(R.id.page_my_course_root);
        waitFor(() -> laidOut(page).getAdapter().getItemCount() == 2);
        shadowOf(main).clearNextStartedActivities(); // the launcher's permission request, still queued
        laidOut(page).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_join_class).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // RoomTest.enter builds the room from the started intent; on entering, the room's WebView
        // evaluates enterRoom with room id 1.
        LiveActivity room = RoomTest.enter(next(main)).get();
        String enter = shadowOf((WebView) room.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        assertTrue(enter, enter.startsWith("javascript:window.WBSDK.enterRoom(") && enter.contains("\"roomId\":1"));
    }

    static void tapDay(CalendarView calendar, Calendar day) {
        // A 700-pixel width gives seven columns of 100 pixels each.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // index counts cells from the first row with Sunday first: the weekday offset of the 1st
        // plus day - 1. Example: a month starting on Wednesday (DAY_OF_WEEK 4) and day 12 gives 4
        // - 1 + 11 = 14, so column 0 and row 2.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float density = calendar.getResources().getDisplayMetrics().density;
        float x = 100 * (index % 7) + 50;
        // x is the cell's centre; y skips a 28dp header, 44dp per row and 20dp to the row's
        // middle. For index 14 that is x = 50 and y = 136dp in pixels, so these sizes have to
        // match the calendar's layout.
        float y = 28 * density + 44 * density * (index / 7) + 20 * density;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap; idling afterwards lets the
        // selection's handling run.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCourseCenterPagesCoursesAndMyCoursesAndARowOpensItsDetail() throws Exception {
        MainActivity main = main("student");
        tab(main, R.id.tab_choose_center);
        ViewPager pager = main.findViewById(R.id.center_view_page);
        // The course center pager has two pages; the first lists at least four courses.
        waitFor(() -> pager.getChildCount() == 2);
        View center = pager.getChildAt(0);
        waitFor(() -> laidOut(center).getAdapter().getItemCount() >= 4);
        assertEquals("三年级数学（春季班）", rowText(laidOut(center), 0, R.id.tv_course_name));
        // Tapping row 0 starts CourseDetailActivity for course 401, flagged as coming from the
        // center.
        laidOut(center).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = next(main);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default 0 makes a missing extra fail rather than pass.
        assertEquals(401, detail.getLongExtra("course_id", 0));
        assertTrue(detail.getBooleanExtra("key_is_from_course_center", false));

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View mine = pager.getChildAt(1);
        // The second page lists the user's own courses, one of them.
        waitFor(() -> laidOut(mine).getAdapter().getItemCount() == 1);
        assertEquals("数学公开课", rowText(laidOut(mine), 0, R.id.tv_course_name));

        tab(main, R.id.tab_homework);
        ViewPager homework = main.findViewById(R.id.homework_view).findViewById(R.id.view_page);
        waitFor(() -> homework.getChildCount() == 5 && laidOut(homework.getChildAt(0)).getAdapter().getItemCount() > 0);
        // The center's pager keeps its two pages after the homework tab has loaded its five.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void messagesListOpenWhatTheirTypeSaysAndClearAllEmptiesThem() throws Exception {
        // messagePage clears every message on the server, so the array is copied first and put
        // back in finally.
        com.google.gson.JsonArray messages = ServerStandIn.data().getAsJsonArray("messages").deepCopy();
        try {
            messagePage();
        } finally {
            ServerStandIn.data().add("messages", messages);
        }
    }

    @Test
    public void aRefreshThatComesBackEmptyDropsTheOldRows() {
        app.course.ChosenCourseAdapter adapter = new app.course.ChosenCourseAdapter(RuntimeEnvironment.getApplication(), true);
        adapter.setLoadMoreData(Arrays.asList(new com.kk.common.bean.Course(), new com.kk.common.bean.Course()), 50);
        assertEquals(3, adapter.getItemCount()); // two rows and the load-more row
        // An empty refresh with total 0 drops both old rows and the load-more row, leaving no
        // items at all.
        adapter.setLoadMoreData(new ArrayList<com.kk.common.bean.Course>(), 0);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void openedMessagesAreMarkedReadAndTheBadgeStaysHidden() throws Exception {
        com.google.gson.JsonArray messages = ServerStandIn.data().getAsJsonArray("messages").deepCopy();
        try {
            MainActivity main = main("student");
            waitFor(() -> main.findViewById(R.id.msg_count).isShown());
            tab(main, R.id.tab_message);
            // Opening the message tab marks every message read on the server.
            waitFor(() -> !ServerStandIn.data().getAsJsonArray("messages").toString().contains("\"read\":false"));
            for (int i = 0; i < 50; i++) { // the count asked before they were marked read comes late
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The badge stays hidden even after the late count arrives.
            assertFalse(main.findViewById(R.id.msg_count).isShown());
        } finally {
            ServerStandIn.data().add("messages", messages);
        }
    }

    @Test
    public void scrollingTheMessagesToTheEndShowsEveryMessage() throws Exception {
        com.google.gson.JsonArray messages = ServerStandIn.data().getAsJsonArray("messages").deepCopy();
        try {
            // 22 copies of message 2 with sendTime one millisecond older per number; the test
            // expects them after the three existing messages, in order 1 to 22, so 3 + 22 = 25
            // rows with message 1 at position 3 and message 22 at 24.
            for (int i = 1; i <= 22; i++) {
                JsonObject more = messages.get(2).getAsJsonObject().deepCopy();
                more.addProperty("content", "消息 " + i);
                more.addProperty("sendTime", 1600000000000L - i);
                ServerStandIn.data().getAsJsonArray("messages").add(more);
            }
            MainActivity main = main("student");
            tab(main, R.id.tab_message);
            // The page is reached as the clear button's grandparent.
            View page = (View) main.findViewById(R.id.message_clear).getParent().getParent();
            waitFor(() -> laidOut(page).getAdapter().getItemCount() == 25);
            assertEquals("消息 1", rowText(laidOut(page), 3, R.id.msg_msg));
            assertEquals("消息 22", rowText(laidOut(page), 24, R.id.msg_msg));
        } finally {
            ServerStandIn.data().add("messages", messages);
        }
    }

    private void messagePage() throws Exception {
        MainActivity main = main("student");
        tab(main, R.id.tab_message);
        View page = (View) main.findViewById(R.id.message_clear).getParent().getParent();
        waitFor(() -> laidOut(page).getAdapter().getItemCount() >= 3);
        RecyclerView list = laidOut(page);
        assertEquals("《认识分数》的学习报告已生成", rowText(list, 0, R.id.msg_msg));
        assertEquals("《分数的大小》今天上课", rowText(list, 1, R.id.msg_msg));
        // Row 0 opens StudyReportActivity and row 2 CourseDetailActivity for course 401, while row
        // 1 switches to the course tab instead of starting anything.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(StudyReportActivity.class.getName(), next(main).getComponent().getClassName());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent course = next(main);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(401, course.getLongExtra("course_id", 0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(main.findViewById(R.id.tab_my_course).isSelected());

        tab(main, R.id.tab_message);
        // Clearing after the confirm shows the empty view, disables the clear button and leaves no
        // messages on the server.
        main.findViewById(R.id.message_clear).performClick();
        AccountTest.confirmDialog();
        waitFor(() -> page.findViewById(R.id.linear_no_course).isShown());
        assertFalse(main.findViewById(R.id.message_clear).isEnabled());
        assertEquals(0, ServerStandIn.data().getAsJsonArray("messages").size());
    }

    @Test
    public void mineShowsTheProfileAndOpensItsScreensAStudentsOrdersIncluded() throws Exception {
        MainActivity main = main("student");
        tab(main, R.id.tab_my);
        assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.liner_my_order).getVisibility());
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.profile_area, R.id.liner_my_order, R.id.liner_my_study, R.id.liner_course_file, R.id.liner_setting}) {
            main.findViewById(id).performClick();
            // The short class name is cut to what follows the last dot, collected in click order.
            opened.add(next(main).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("ProfileActivity", "MyOrderActivity", "StudyReportActivity", "CourseFileListActivity", "SettingActivity"), opened);

        MainActivity teacher = main("teacher");
        tab(teacher, R.id.tab_my);
        // A teacher has no order entry, and the report entry has a different label.
        assertEquals(View.GONE, teacher.findViewById(R.id.liner_my_order).getVisibility());
        assertEquals("课程报告", ((TextView) teacher.findViewById(R.id.tv_report)).getText().toString());
    }

    @Test
    public void aNewVersionOffersTheUpdateWhichDownloadsAndAsksToInstall() throws Exception {
        JsonObject version = ServerStandIn.data().getAsJsonObject("appVersion");
        // Version code 99 with forceUpdate on makes the update dialog appear without its close
        // button; finally resets both values.
        version.addProperty("versionCode", "99");
        version.addProperty("forceUpdate", true);
        try {
            MainActivity main = main("teacher");
            waitFor(() -> shown(AppUpdateDialog.class) != null);
            AppUpdateDialog update = shown(AppUpdateDialog.class);
            assertEquals(View.GONE, update.findViewById(R.id.im_close).getVisibility());
            // The package manager is told the app may request package installs before the update
            // is tapped.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            update.findViewById(R.id.tv_update).performClick();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = next(main);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download writes 1024 bytes to 1.0.0.apk in updateDir, then starts the installer
            // with the APK MIME type.
            assertTrue(new File(com.kk.common.AppConfig.updateDir, "1.0.0.apk").length() == 1024);
        } finally {
            version.addProperty("versionCode", "1");
            version.addProperty("forceUpdate", false);
        }
    }

    @Test
    public void questionnairesShowInTurnOncePerUserAndAStoredIdHidesOnlyItself() throws Exception {
        // Adds a copy of the first questionnaire as id 7 with publishCount 2.
        JsonObject seventh = ServerStandIn.data().getAsJsonArray("questionnaires").get(0).getAsJsonObject().deepCopy();
        seventh.addProperty("id", 7);
        seventh.addProperty("publishCount", 2);
        ServerStandIn.data().getAsJsonArray("questionnaires").add(seventh);
        try {
            login("student");
            // Stored entries are id_publishCount under a key ending in the user id 10001. A stored
            // 17_2 does not hide questionnaires 1 and 7, which show in turn; closing each appends
            // its entry, giving ,17_2,1_1,7_2.
            PreferenceHelper.getInstance().putString("QuestionnaireIds10001", ",17_2");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> shown(QuestionnaireDialog.class) != null);
            click(shown(QuestionnaireDialog.class), R.id.close);
            waitFor(() -> shown(QuestionnaireDialog.class) != null);
            click(shown(QuestionnaireDialog.class), R.id.close);
            assertEquals(",17_2,1_1,7_2", PreferenceHelper.getInstance().getString("QuestionnaireIds10001"));
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            // One second of looper time lets a new main screen ask again; with both entries
            // stored, no questionnaire shows.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertNull(shown(QuestionnaireDialog.class));
        } finally {
            ServerStandIn.data().getAsJsonArray("questionnaires").remove(seventh);
        }
    }

    @Test
    public void backOnTheMainScreenAsksBeforeQuitting() throws Exception {
        MainActivity main = main("teacher");
        // Back shows a confirm dialog first; the activity only finishes after it is confirmed.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AccountTest.confirmDialog();
        assertTrue(main.isFinishing());
    }
}
