/*
 * Checks more in-class behaviour of a LiveActivity that InClassTest enters before each test.
 * Events are fed to the room through RoomTest.page with an event name and a JSON argument. Results
 * are read back from the JavaScript the room evaluated last, from dialogs, toasts and popups, from
 * the server's JSON data (keypoints, noticeReplies) and from files saved on the device. Eye
 * protection is switched on before entry and off after each test, because UserSession is shared
 * across tests.
 */
package com.kk.room.openlive.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.kk.room.openlive.room.RoomTest.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import app.util2.AppUtils;
import app.util2.UserSession;

import com.bratera.eiduo.dfkt.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kk.opencommon.widget.KeyboardPopWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.ServerStandIn;

/** More of what happens in class, from an entered phone room (the room of InClassTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InClassLaterTest {
    /**
     * A new InClassTest is created for each test. Its enterRoom fills room, webView and engine,
     * and these tests reuse them.
     */
    final InClassTest in = new InClassTest();
    LiveActivity room;

    @BeforeClass
    public static void startServer() {
        RoomTest.startServer();
    }

    @Before
    public void enterRoom() throws Exception {
        RoomTest.login("student");
        // Set before entering, so the room starts with the eye overlay visible, as the first test
        // checks.
        UserSession.getInstance().setEyeShadow(true); // the setting's eye protection

        in.enterRoom();
        room = in.room;
    }

    @After
    public void eyeSettingOff() {
        UserSession.getInstance().setEyeShadow(false);
    }

    /**
     * Runs only the tasks already due on the main looper; the clock does not advance.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumeKeysTurningTheKeyboardAndTheEyeOverlay() throws Exception {
        assertEquals(View.VISIBLE, room.findViewById(R.id.im_eye_shadow).getVisibility());
        AudioManager audio = room.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A volume-up key passed to onKeyDown raises the music stream by exactly one step.
        room.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The remote user's join adds a video slot to the portrait container. Robolectric does not
        // rotate the screen, so onConfigurationChanged is called by hand. That moves the same slot
        // view into the horizontal container, and back plus portrait moves it back again.
        in.engine.eventHandler().onUserJoined(20001, 0);
        idle();
        View slot = ((ViewGroup) room.findViewById(R.id.vert_surface_contain)).getChildAt(0);
        room.findViewById(R.id.turn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        Configuration turned = new Configuration(room.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        room.onConfigurationChanged(turned);
        assertSame(room.findViewById(R.id.hori_surface_contain), slot.getParent());
        room.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        room.onConfigurationChanged(turned);
        assertSame(room.findViewById(R.id.vert_surface_contain), slot.getParent());

        // Reads the private keyboardPop by reflection. Worked numbers: with decor height H,
        // measuring the popup content at H - 300 leaves a 300 px gap. The room stores that gap as
        // the board height and then reports the keyboard as showing.
        Field pop = LiveActivity.class.getDeclaredField("keyboardPop");
        pop.setAccessible(true);
        View keyboard = ((KeyboardPopWindow) pop.get(room)).getContentLayout();
        int height = room.getWindow().getDecorView().getHeight();
        keyboard.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - 300, MeasureSpec.EXACTLY));
        assertEquals(300, UserSession.getInstance().getBoardHeight());
        assertEquals(true, room.isKeyboardShowing());
    }

    @Test
    public void onRequestAScreenshotIsUploadedAndItsPathGoesToThePage() throws Exception {
        // The reply to get_appState echoes uuid u7, reports frontstage and carries a screenshot
        // URL under files/upload that the server answers with 200.
        page(in.webView, "get_appState", "{\"uuid\":\"u7\"}");
        RoomTest.idleUntil(() -> String.valueOf(shadowOf(in.webView).getLastEvaluatedJavascript()).contains("sendAppState"));
        JSONObject state = sentToPage("sendAppState");
        assertEquals("u7", state.getString("uuid"));
        assertEquals("frontstage", state.getString("app_state"));
        String path = state.getString("capture_img_path");
        assertTrue(path, path.startsWith(ServerStandIn.url() + "files/upload/"));
        assertEquals(200, ((HttpURLConnection) new URL(path).openConnection()).getResponseCode());

        page(in.webView, "monitor_remind", "\"\"");
        assertEquals(RoomTest.string(R.string.op_remind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConnectionStateShowsItsDialogsAndReconnectAsksThePage() throws Exception {
        // Connecting shows one dialog, and a failure shows another with the kk_ws_error message.
        // Success must close both.
        page(in.webView, "connecting", "\"\"");
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        page(in.webView, "connectingFailed", "\"\"");
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(RoomTest.string(R.string.kk_ws_error), ((TextView) failed.findViewById(R.id.tv_message)).getText().toString());
        page(in.webView, "connectingSuccess", "\"\"");
        assertFalse(connecting.isShowing());
        assertFalse(failed.isShowing());

        // On a later failure, the neutral button asks the page to reconnect and keeps the room
        // open, while the positive button finishes the room.
        page(in.webView, "connectingFailed", "\"\"");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_neutral).performClick();
        assertEquals("javascript:window.WBSDK.reConnectWs()", script());
        assertFalse(room.isFinishing());
        page(in.webView, "connectingFailed", "\"\"");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void aCoursewarePackageIsFetchedAndUnpackedAndThePageGetsItsUrlOrTheError() throws Exception {
        // With needUnzip true, the test waits for 100 percent, and setUnZipUrl returns sid cw1 and
        // a file URL directory whose index.html holds the lesson text.
        page(in.webView, "zipPath", "{\"sid\":\"cw1\",\"zipPath\":\"" + ServerStandIn.url() + "files/courseware/cw1.zip\",\"needUnzip\":true}");
        RoomTest.idleUntil(() -> script().contains("\"percent\":100"));
        JSONObject done = sentToPage("setUnZipUrl");
        assertEquals("cw1", done.getString("sid"));
        File index = new File(new URI(done.getString("url") + "index.html"));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("分数的初步认识"));

        // For cw9, the reply that names it must carry the download failed error.
        page(in.webView, "zipPath", "{\"sid\":\"cw9\",\"zipPath\":\"" + ServerStandIn.url() + "files/courseware/cw9.zip\"}");
        RoomTest.idleUntil(() -> script().contains("cw9"));
        assertTrue(script(), script().contains("\"error\":\"download failed\""));
    }

    @Test
    public void onStageColourAndPenSizeGoToThePageAndTheFileSwitchesPaintAndTouches() throws Exception {
        // After fileLoadStatus 1 the web view consumes touches; after 0 it refuses them.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        page(in.webView, "fileLoadStatus", "1");
        assertTrue(in.webView.dispatchTouchEvent(down));
        page(in.webView, "fileLoadStatus", "0");
        assertFalse(in.webView.dispatchTouchEvent(down));

        View paint = room.findViewById(R.id.paint_icon);
        assertEquals(View.GONE, paint.getVisibility());
        // A stage event with status 1 for user 10001 shows the paint icon and sets the tool colour
        // to red. Picking colour row 5 sends #0097F7, and a touch at x = 10 on the slider sets pen
        // size 8.
        page(in.webView, "stage", "{\"userId\":10001,\"status\":1}");
        assertEquals(View.VISIBLE, paint.getVisibility());
        assertEquals("javascript:window.WBSDK.setToolColor(" + Color.RED + ")", script());
        paint.performClick();
        idle();
        View popup = room.getWindow().getDecorView();
        ((ViewGroup) popup.findViewById(R.id.recy_view)).getChildAt(5).findViewById(R.id.image).performClick();
        assertEquals("javascript:window.WBSDK.setToolColor(" + Color.parseColor("#0097F7") + ")", script());
        popup.findViewById(R.id.slide_view).dispatchTouchEvent(down);
        assertEquals("javascript:window.WBSDK.setPensize(8)", script());

        // fileType 0 hides the paint icon and fileType 1 shows it again.
        page(in.webView, "fileType", "0");
        assertEquals(View.GONE, paint.getVisibility());
        page(in.webView, "fileType", "1");
        assertEquals(View.VISIBLE, paint.getVisibility());
    }

    @Test
    public void aMarkCapturesThePageUploadsAndKeepsItAndTheTeachersPictureGoesToTheGallery() throws Exception {
        // The lesson is started and the file type set before turning to landscape; this order
        // leaves the mark button shown and enabled.
        page(in.webView, "lesson", "{\"status\":1}");
        page(in.webView, "fileType", "1");
        room.findViewById(R.id.turn).performClick();
        Configuration turned = new Configuration(room.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        room.onConfigurationChanged(turned);
        View mark = room.findViewById(R.id.im_mark_imp);
        assertTrue(mark.isShown() && mark.isEnabled());
        mark.performClick();
        View pop = room.getWindow().getDecorView();
        assertEquals(RoomTest.string(R.string.op_student_mark), ((TextView) pop.findViewById(R.id.tv_mark_tip)).getText().toString());
        // Saving keeps the button enabled and posts a keypoint whose file URL is under
        // files/upload.
        pop.findViewById(R.id.tv_save).performClick();
        assertTrue(mark.isEnabled());
        JsonArray marks = ServerStandIn.data().getAsJsonArray("keypoints");
        RoomTest.idleUntil(() -> marks.size() > 0);
        String url = marks.get(marks.size() - 1).getAsJsonObject().get("fileUrl").getAsString();
        assertTrue(url, url.startsWith(ServerStandIn.url() + "files/upload/"));
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + AppUtils.getAppLabel());
        // The greedy pattern drops everything through the last hyphen. For example,
        // files/upload/abc-def.png gives def.png, which must appear in the gallery folder named
        // after the app label.
        RoomTest.idleUntil(() -> new File(gallery, url.replaceAll(".*-", "")).exists());

        // The teacher's picture reuses the same popup with the teacher tip, and saving writes
        // f4.jpg into the same gallery folder.
        page(in.webView, "emphasisPicture", "\"" + ServerStandIn.url() + "files/doc/f4.jpg\"");
        assertEquals(RoomTest.string(R.string.op_teacher_mark), ((TextView) pop.findViewById(R.id.tv_mark_tip)).getText().toString());
        pop.findViewById(R.id.tv_save).performClick();
        RoomTest.idleUntil(() -> new File(gallery, "f4.jpg").exists());
    }

    @Test
    public void noticesListWithUnreadMarksOpenTheirPageAndANewOnePops() throws Exception {
        // The badge starts at 1. Opening the list hides it and must change the server's read time
        // for 10001@1 from its seeded value.
        RoomTest.idleUntil(() -> room.findViewById(R.id.tv_unread) != null);
        TextView unread = room.findViewById(R.id.tv_unread);
        assertEquals("1", unread.getText().toString());
        room.findViewById(R.id.icon_area).performClick();
        assertEquals(View.GONE, unread.getVisibility());
        JsonObject read = ServerStandIn.data().getAsJsonObject("noticeReplies");
        RoomTest.idleUntil(() -> read.get("10001@1").getAsLong() != 1797724800000L);
        RecyclerView list = room.findViewById(R.id.notice_list);
        idle();
        assertEquals("随堂测验", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notice_type)).getText().toString());
        // Row 1 opens a popup whose web view loads the notice URL with userId 10001 and the
        // session's username.
        list.getChildAt(1).performClick();
        WebView notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.webview);
        assertEquals(ServerStandIn.url() + "notice/1?userId=10001&nickName=" + UserSession.getInstance().getUsername(),
                shadowOf(notice).getLastLoadedUrl());

        // A pushed notice shows a dialog with its subject. Joining it must add it to the list,
        // giving 3 rows.
        page(in.webView, "noticeMessage", "{\"histId\":3,\"subject\":\"放学通知\",\"desc\":\"今天提前放学\",\"urlH5\":\"" + ServerStandIn.url() + "notice/3\"}");
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("放学通知", ((TextView) pop.findViewById(R.id.tv_title)).getText().toString());
        pop.findViewById(R.id.tv_join).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** The JSON argument of the page function that the room called last. */
    private JSONObject sentToPage(String function) throws Exception {
        // Strips the javascript:window.WBSDK.function('...') wrapper and keeps the quoted
        // argument, then turns doubled backslashes into single ones. For example,
        // sendAppState('{"uuid":"u7"}') gives {"uuid":"u7"}. If the last call was to another
        // function, the pattern does not match and JSONObject throws on the whole string.
        String call = script().replaceAll("^javascript:window.WBSDK." + function + "\\('(.*)'\\)$", "$1");
        return new JSONObject(call.replace("\\\\", "\\"));
    }

    private String script() {
        // Returns null until the room has evaluated any script, so callers that call contains on
        // it wait until a script exists.
        return shadowOf(in.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void kickedExitAndAPageThatCantRunCloseTheRoom() throws Exception {
        // webNotSupport shows the op_neihe_limited dialog, and only its positive button finishes
        // the room.
        page(in.webView, "webNotSupport", "\"old webview\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RoomTest.string(R.string.op_neihe_limited), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(room.isFinishing());
        dialog.findViewById(R.id.tv_positive).performClick();
        assertTrue(room.isFinishing());

        // A fresh room is entered, because the previous one is finishing. kicked shows
        // op_kicked_tip, and after 3 looper seconds the dialog is gone and the room is finishing.
        room = RoomTest.enterPhoneRoom().get();
        page(room.findViewById(R.id.webview), "kicked", "\"\"");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(RoomTest.string(R.string.op_kicked_tip), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertTrue(room.isFinishing());

        room = RoomTest.enterPhoneRoom().get();
        // exitRoom finishes the room at once, with no dialog.
        page(room.findViewById(R.id.webview), "exitRoom", "\"\"");
        assertTrue(room.isFinishing());
    }
}
