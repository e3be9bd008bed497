/*
 * Robolectric tests of joining and leaving a live class. Each test logs in as a user, joins from a
 * bare activity through RoomUtil.joinRoom, then builds the room screen the join started and checks
 * its views, dialogs and toasts. The helpers must run in a fixed order: login, then join, then
 * enter, then page. enter waits for the room's page URL and reports the page as loaded; page plays
 * the class page by calling the AndroidJS bridge and running the main looper. The server address
 * is set once for the class, before any test runs.
 */
package com.kk.room.openlive.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import app.date.RoomUtil;
import app.room.RoomApp;
import app.rtc.AgoraRtcEngine;

import com.bratera.App;
import com.bratera.CoreTest;
import com.bratera.CourseOrderTest;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.UserSession;
import com.kk.room.openlive.room.ui.LiveRoomView;
import com.kk.room.openlive.room.pad.LiveRoomPadActivity;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ServerStandIn;

/** The live class room: a student enters a class, the room opens, the student leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomTest {

    /**
     * Runs once before the class's tests. The value ServerStandIn.start returns becomes the
     * app.server system property before any login or join reads it.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /**
     * Every test starts logged in as student. A test that needs another user calls login again, as
     * the phone test does for assistant.
     */
    @Before
    public void loggedIn() throws Exception {
        login("student");
    }

    /**
     * The order matters here: the shared flags and RoomApp.application are reset before
     * App.initSDK runs, and the SDK is set up before CourseOrderTest.login signs in as user.
     */
    static void login(String user) throws Exception {
        UserSession.getInstance().setPermissionAgreed(true);
        UserSession.getInstance().setServerMode(0); // the released app's server, whatever a test before chose
        RoomApp.application = null; // each test has a new Application: attach it as the app does once
        App.initSDK();
        CourseOrderTest.login(user);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        CoreTest.idleUntil(condition);
    }

    /** Joins as a course screen does and answers the room screen it started, or null. */
    static Intent join(String roomId, String code) throws InterruptedException {
        // A bare Activity plays the course screen. setup takes it through create, start and
        // resume, so it can start the room screen.
        Activity course = Robolectric.buildActivity(Activity.class).setup().get();
        // Toasts are cleared so that the wait below, and a caller's check of the latest toast, see
        // only what this join shows and never a toast left by an earlier join.
        ShadowToast.reset();
        RoomUtil.joinRoom(course, roomId, code);
        // A join ends either in a started screen or in a refusal toast, and the wait stops on
        // either one. peekNextStartedActivity leaves the intent queued for the next line.
        idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // This call removes and returns the intent. It answers null when only a toast came; for
        // example, join("1", "wrong") gives null with the wrong-token toast.
        return shadowOf(course).getNextStartedActivity();
    }

    static String string(int id) {
        // The string is resolved against the test Application, so it matches the text of the
        // resources for the active qualifiers.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Plays the class room page: sends {key, value} to the AndroidJS bridge. */
    static void page(WebView webView, String key, String value) throws Exception {
        // The room registered this object on its WebView. Robolectric's WebView runs no page
        // scripts, so the test calls the bridge directly.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidJS");
        Method onMessage = bridge.getClass().getMethod("onMessage", String.class);
        // The bridge's class may not be public, and without this call reflection could not invoke
        // its public method from this package.
        onMessage.setAccessible(true);
        // value goes in unquoted, so it must already be in the form the bridge parses. For
        // example, page(w, "handClear", "0") sends {"key":"handClear","value":0}.
        onMessage.invoke(bridge, "{\"key\":\"" + key + "\",\"value\":" + value + "}");
        // The looper runs so that work the bridge posted to the main thread is done before the
        // caller looks at views or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone room of class 1, its page loaded and entered. */
    static ActivityController<LiveActivity> enterPhoneRoom() throws Exception {
        return enter(join("1", "ticket"));
    }

    /** The phone room the join started, its page loaded and entered. */
    public static ActivityController<LiveActivity> enter(Intent join) throws Exception {
        // setup runs create, start, resume and visible. The page URL is loaded later, hence the
        // wait on the next lines.
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, join).setup();
        WebView webView = room.get().findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        idleUntil(() -> web.getLastLoadedUrl() != null);
        // Robolectric's WebView loads nothing and never calls its client, so onPageFinished is
        // called by hand. The loading test then finds the room's enterRoom script among the
        // evaluated javascript.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        return room;
    }

    @Test
    public void aStudentEntersTheClassOnAPhoneAndErrorsEndInToasts() throws Exception {
        Intent room = join("1", "ticket");
        // On the default w360dp-h640dp screen, class 1 with code ticket opens LiveActivity with
        // room id 1 as an int extra. The user id 10001 is read from app.util2.UserSession, not
        // from the com.kk.common one that login sets flags on.
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("key_room_id", 0));
        assertEquals(10001, app.util2.UserSession.getInstance().getUserId());

        // Each refusal gives no intent and its own toast: a wrong code for class 1, class 2, and
        // the unknown room 9.
        assertNull(join("1", "wrong"));
        assertEquals(string(R.string.op_wrong_token_cant_in), ShadowToast.getTextOfLatestToast());
        assertNull(join("2", "poems"));
        assertEquals(string(R.string.op_class_over_cant_in), ShadowToast.getTextOfLatestToast());
        assertNull(join("9", "ticket"));
        assertEquals(string(R.string.op_room_invalid_cant_in), ShadowToast.getTextOfLatestToast());

        // Logging in again mid-test switches the session. The assistant is refused on the phone,
        // even with teacher-ticket as the code.
        login("assistant");
        assertNull(join("1", "teacher-ticket"));
        assertEquals(string(R.string.op_assist_sign_in_pc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onALargeScreenThePadRoomOpens() throws Exception {
        Intent room = join("1", "ticket");
        // The xlarge-land qualifiers make the same join pick LiveRoomPadActivity.
        assertEquals(LiveRoomPadActivity.class.getName(), room.getComponent().getClassName());
        LiveRoomPadActivity pad = Robolectric.buildActivity(LiveRoomPadActivity.class, room).setup().get();
        WebView webView = pad.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ViewPager tabs = pad.findViewById(R.id.viewpager);
        // The looper runs so that the pager builds the page for tab 2 before the hand list is
        // looked up.
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // One handUp message for user 10002 adds one entry to the list, and handClear empties it
        // again; the counts are 1, then 0.
        page(webView, "handUp", "{\"userId\":10002,\"nickname\":\"小红\"}");
        RecyclerView hands = tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.recycler_view);
        assertEquals(1, hands.getAdapter().getItemCount());
        page(webView, "handClear", "0");
        assertEquals(0, hands.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onThePadTheKeyboardHidesTheStudentVideosWithTheTeacher() throws Exception {
        LiveRoomPadActivity pad = Robolectric.buildActivity(LiveRoomPadActivity.class, join("1", "ticket")).setup().get();
        WebView webView = pad.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The room state and the user list go in before the engine reports 10002 joining. After
        // that the student strip holds exactly one view.
        page(webView, "roomStats", "{\"status\":1}");
        page(webView, "userList", "'" + InClassTest.USERS + "'");
        // roomController is private and is read by reflection, so renaming that field breaks this
        // test.
        Field field = LiveRoomPadActivity.class.getDeclaredField("roomController");
        field.setAccessible(true);
        RoomController<?> presenter = (RoomController<?>) field.get(pad);
        ((AgoraRtcEngine) presenter.getRtcEngine()).getRtcEngine().eventHandler().onUserJoined(10002, 0);
        // The main looper runs so that work posted by onUserJoined is done before the views are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup students = pad.findViewById(R.id.student_surface_root);
        assertEquals(1, students.getChildCount());
        ((LiveRoomView) presenter.getView()).onPanelChanged(true, 300);
        // A panel opening with height 300 hides the whole student strip, and a closed panel with
        // height 0 shows it again.
        assertEquals(View.GONE, students.getVisibility());
        ((LiveRoomView) presenter.getView()).onPanelChanged(false, 0);
        assertEquals(View.VISIBLE, students.getVisibility());
    }

    @Test
    public void theRoomLoadsThePageEntersAndHidesTheLoadingWhenThePageAnswers() throws Exception {
        com.kk.opencommon.http.ServerConfig.switchToProduction(); // another test may have left a server mode
        LiveActivity room = enterPhoneRoom().get();
        WebView webView = room.findViewById(R.id.webview);
        // The room loads the bundled asset page, with client=android as its query.
        assertEquals("file:///android_asset/public/mobile.html?client=android", shadowOf(webView).getLastLoadedUrl());
        String enter = shadowOf(webView).getLastEvaluatedJavascript();
        // The assertion message is the script itself. It must be the enterRoom call, with a JSON
        // argument that holds user 10001 and room 1.
        assertTrue(enter, enter.startsWith("javascript:window.WBSDK.enterRoom('{") && enter.contains("\"userId\":10001")
                && enter.contains("\"roomId\":1"));
        // The loading dialog is already showing once the page is entered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // A roomStats message with status 1 closes the loading dialog.
        page(webView, "roomStats", "{\"status\":1}");
        assertFalse(loading.isShowing());
        // The title arrives after the room info, so the test waits for it.
        idleUntil(() -> "三年级数学 分数的初步认识".contentEquals(((TextView) room.findViewById(R.id.title)).getText()));
        // Nine seconds later the latest dialog is still the loading one. So after a page answer,
        // the enter-fail dialog of the next test never replaces it.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoAnswerInEightSecondsTheEnterFailDialogShows() throws Exception {
        LiveActivity room = enterPhoneRoom().get();
        // At 7 seconds the loading dialog still shows. By 9 seconds the timeout dialog has taken
        // its place, so the limit lies between the two.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.kk_enter_outime_tip), ((TextView) fail.findViewById(R.id.tv_message)).getText().toString());
        // The negative button of the timeout dialog finishes the room.
        fail.findViewById(R.id.tv_negative).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void backAsksToConfirmAndLeavingReleasesEngineChatAndPage() throws Exception {
        ActivityController<LiveActivity> controller = enterPhoneRoom();
        LiveActivity room = controller.get();
        page(room.findViewById(R.id.webview), "roomStats", "{\"status\":1}");
        Field presenter = LiveActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        RtcEngine engine = ((AgoraRtcEngine) ((RoomController<?>) presenter.get(room)).getRtcEngine()).getRtcEngine();
        // The wait needs both a joined RTC channel and a Rong IM user, so the release checks below
        // start from values that are not null.
        idleUntil(() -> engine.getChannel() != null && RongIMClient.getInstance().getCurrentUserId() != null);

        // Back shows the kk_out_class confirm dialog and does not finish the room; only the
        // positive button finishes it.
        room.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.kk_out_class), ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(room.isFinishing());
        confirm.findViewById(R.id.tv_positive).performClick();
        assertTrue(room.isFinishing());
        // Under Robolectric, finish alone runs no lifecycle steps, so the controller drives pause,
        // stop and destroy before the release is checked.
        controller.pause().stop().destroy();
        assertNull(engine.getChannel());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
    }
}
