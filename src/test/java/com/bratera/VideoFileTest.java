/*
 * Drives the lesson player, the signal replay, the replay popup, course file listing, search,
 * download, display and the web page screen as Robolectric activities. The server these activities
 * call is started once in startServer, and its address is published in the app.server property.
 * Each test checks views, started intents and the server's live JSON data. That data object is
 * shared by all tests, and some tests edit it in place (video progress, courseFiles), so their
 * edits can be seen by later tests. The helpers fake the network type, lay out RecyclerViews so
 * their rows exist, advance the main looper in one-second steps and pop the next started intent.
 */
package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.bratera.main.coursefile.CourseFileAdapter;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.coursefile.FileCantDisplayActivity;
import com.bratera.main.coursefile.FileDisplayActivity;
import com.bratera.main.coursefile.FileDownloadActivity;
import com.bratera.main.coursefile.FileSearchActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.main.play.SignalReplayActivity;
import com.kk.common.AppUtils;
import app.video.VideoPopup;
import popup.PopupManager;
import com.kk.common.AppConfig;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ServerStandIn;

/** Lesson videos, replays, course files and web pages against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileTest {

    /**
     * Runs once before any test, so every activity built afterwards reads the server address from
     * the app.server system property.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Logs in as the student, as the login page would. */
    static void login() throws Exception {
        // Delegates to CourseOrderTest.login. Every test that talks to the server calls this
        // first, so the session is in place before any activity is built.
        CourseOrderTest.login("student");
    }

    /**
     * Replaces the active network in the shadow ConnectivityManager. The new network is always
     * connected and available, and its type is WIFI when on is true and MOBILE otherwise, so only
     * the network type changes what the player sees.
     */
    private static void wifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns false rather than throwing when the id is absent from the layout. isShown also
     * requires every ancestor to be visible, not just the view itself.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Assumes the id exists and is a TextView; otherwise this throws NullPointerException or
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper one simulated second at a time, so delayed timers fire in
     * order instead of all at once. The 5 ms real sleep lets background work such as network
     * replies land between steps. For example, idleFor(46) runs 46 looper seconds in about a
     * quarter of a real second.
     */
    private static void idleFor(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
    }

    @Test
    public void lessonVideosPlayFromTheSavedPositionAtTheChosenSpeedThenOfferTheNext() throws Exception {
        login();
        // Seeds a saved position of 30 under entry "1" of "10001" before the player opens, so
        // playback starts there. The later startsWith("00:3") check allows the clock to have moved
        // a few seconds already.
        ServerStandIn.data().getAsJsonObject("videoProgress").getAsJsonObject("10001").addProperty("1", 30);
        wifi(true);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("key_lesson_id", 301)).setup().get();
        // A total time of 02:00 means the first video's data has arrived, so the labels below are
        // final.
        CoreTest.idleUntil(() -> text(play, R.id.tv_total_time).equals("02:00"));
        assertEquals("共2节", text(play, R.id.tv_video_count));
        assertTrue(text(play, R.id.tv_play_time).startsWith("00:3"));

        // Robolectric runs no layout pass, so the speed list is measured and laid out by hand;
        // without that, getChildAt(4) would be null. Child 4 is the fifth speed, shown afterwards
        // as 2.0X.
        play.findViewById(R.id.tv_speed).performClick();
        RecyclerView speeds = play.findViewById(R.id.speed_recycler_view);
        speeds.measure(0, 0);
        speeds.layout(0, 0, 1000, 100);
        speeds.getChildAt(4).performClick();
        assertEquals("2.0X", text(play, R.id.tv_speed));
        // Worked numbers: starting about 30 s into a 120 s video, the remaining 90 s of media take
        // 45 seconds at 2.0X. The 46 idled seconds cover that plus a margin before the end layer
        // is awaited.
        idleFor(46);
        CoreTest.idleUntil(() -> shown(play, R.id.real_play_end));
        assertEquals("下一节：第二节 分数的比较", text(play, R.id.tv_next_name));
        // The playlist is laid out so that tapping next can reach the second lesson. That lesson's
        // total of 01:30 confirms the switch, and the end layer must be hidden again.
        RecyclerView list = play.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        play.findViewById(R.id.tv_next_play).performClick();
        CoreTest.idleUntil(() -> text(play, R.id.tv_total_time).equals("01:30"));
        assertFalse(shown(play, R.id.real_play_end));
    }

    @Test
    public void watchingReportsProgressEvery30sAndWholeMinutesOfWatchTime() throws Exception {
        login();
        wifi(true);
        // Keeps a live reference to the server's progress object, so later reads see the reports
        // the player sends while the looper idles.
        JsonObject progress = ServerStandIn.data().getAsJsonObject("videoProgress").getAsJsonObject("10001");
        progress.addProperty("1", 30);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("key_lesson_id", 301)).setup().get();
        CoreTest.idleUntil(() -> text(play, R.id.tv_total_time).equals("02:00"));
        JsonArray watches = ServerStandIn.data().getAsJsonArray("watches");
        // Waits for the watch record the player posts on start. The last entry belongs to this
        // session, and its fields are read again later because the same object changes as reports
        // arrive.
        CoreTest.idleUntil(() -> watches.size() > 0);
        JsonObject watch = watches.get(watches.size() - 1).getAsJsonObject();
        assertEquals(1, watch.get("resourceId").getAsInt());
        // Worked numbers: resumed at 30 s, after 59 s at normal speed one report has moved the
        // position to about 60 (within 1). watchTime is still 0 because no whole minute has
        // passed. Two more seconds bring the next report (about 90, checked as at least 89) and a
        // watchTime of 1 minute.
        idleFor(59);
        assertEquals(60, progress.get("1").getAsInt(), 1);
        assertEquals(0, watch.get("watchTime").getAsInt());
        idleFor(2);
        CoreTest.idleUntil(() -> progress.get("1").getAsInt() >= 89 && watch.get("watchTime").getAsInt() == 1);
    }

    @Test
    public void signalReplayLoadsThePageForTheServerModeAndTurnsWithIt() throws Exception {
        login();
        // With server mode 2 the replay URL carries mode=development. UserSession is a shared
        // singleton, so the mode is set back to 0 at the end for later tests.
        UserSession.getInstance().setServerMode(2);
        SignalReplayActivity replay = Robolectric.buildActivity(SignalReplayActivity.class,
                new Intent().putExtra("key_lesson_id", 303)).setup().get();
        ShadowWebView web = shadowOf((WebView) replay.findViewById(R.id.webview));
        CoreTest.idleUntil(() -> web.getLastLoadedUrl() != null);
        assertEquals(ServerStandIn.url() + "replay/303?mode=development", web.getLastLoadedUrl());
        // Turning requests landscape and tells the page that playback direction is false. While in
        // landscape, back returns to portrait instead of finishing the activity.
        replay.findViewById(R.id.turn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, replay.getRequestedOrientation());
        assertEquals("javascript:window.WBSDK.setPlayBackDirection(false)", web.getLastEvaluatedJavascript());
        replay.findViewById(R.id.back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, replay.getRequestedOrientation());
        assertFalse(replay.isFinishing());
        // Calls the private onMessage of the bridge registered as AndroidJS by reflection, as page
        // script would. Hiding the playback nav slides the title bar up by 58 dp within one looper
        // second; the check allows 1 px for rounding.
        Object bridge = web.getJavascriptInterface("AndroidJS");
        Method onMessage = bridge.getClass().getDeclaredMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(bridge, "{\"key\":\"isShowPlayBackNav\",\"value\":false}");
        idleFor(1);
        assertEquals(-AppUtils.dpToPx(58), replay.findViewById(R.id.title_bar).getTranslationY(), 1);
        UserSession.getInstance().setServerMode(0);
    }

    @Test
    public void theReplayPopupListsTheLessonsVideosAndATapOpensOne() throws Exception {
        login();
        // Permission is agreed before App.initSDK runs. The popup only needs an activity window
        // and a PopupManager, so any H5Activity serves as its host.
        UserSession.getInstance().setPermissionAgreed(true);
        App.initSDK();
        H5Activity page = h5(ServerStandIn.url() + "login", false);
        VideoPopup popup = new VideoPopup(new PopupManager(page.getWindow().getDecorView(), page), page);
        popup.setLessonId(301);
        popup.showAtGravity(Gravity.BOTTOM);
        View content = popup.getView();
        // The popup fills its list from lesson 301's two videos. Tapping row 1 starts H5Activity
        // with the second video's file URL.
        CoreTest.idleUntil(() -> list(content).getAdapter().getItemCount() == 2);
        tap(list(content), 1);
        assertEquals(ServerStandIn.url() + "files/video/v2.mp4", nextStarted().getStringExtra(H5Activity.KEY_URL));
    }

    @Test
    public void aPlayerErrorShowsTheErrorLayoutAndOnMobileDataTheTipWaits() throws Exception {
        login();
        UserSession.getInstance().setPlayIn4gAllowed(false); // the settings test may have left it on
        wifi(false);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("key_lesson_id", 302)).setup().get();
        CoreTest.idleUntil(() -> shown(play, R.id.tv_start));
        play.findViewById(R.id.tv_start).performClick();
        CoreTest.idleUntil(() -> shown(play, R.id.tv_refresh));
        play.findViewById(R.id.tv_refresh).performClick();
        assertFalse(shown(play, R.id.tv_refresh));
        CoreTest.idleUntil(() -> shown(play, R.id.tv_refresh));
    }

    /**
     * Lays out the RecyclerView found in the activity's decor view, using the overload below.
     */
    private static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /**
     * Lays the list out in a 1000 x 10000 box so every row is bound.
     * findViewHolderForAdapterPosition returns null for rows that were never laid out, so tap
     * depends on this. Each call lays out again, so rows added since the last call are picked up.
     */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound row, for example before the
        // adapter has loaded.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Each call removes one intent from the shadow application's queue, so a test reads intents in
     * the order the activities were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void allCourseFilesLoadByPagesAndRefresh() throws Exception {
        login();
        // With course id 0, the first load must bring 21 files.
        CourseFileListActivity files = Robolectric.buildActivity(CourseFileListActivity.class,
                new Intent().putExtra("key_course_id", 0)).setup().get();
        CourseFileAdapter adapter = (CourseFileAdapter) list(files).getAdapter();
        CoreTest.idleUntil(() -> list(files).getAdapter() != null && adapter.getItems().size() == 21);
        JsonArray seed = ServerStandIn.data().getAsJsonArray("courseFiles");
        // Appends a copy of the fifth seed file, so a refresh must bring 22. Removing index 21
        // afterwards returns the shared seed to its 21 entries for later tests.
        seed.add(seed.get(4));
        SwipeRefreshLayout refresh = files.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public way to start a refresh, so its private mListener is
        // read by reflection and called as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        CoreTest.idleUntil(() -> list(files).getAdapter() != null && adapter.getItems().size() == 22);
        seed.remove(21);
        files.findViewById(R.id.search_layout).performClick();
        assertEquals(FileSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFileRowOpensTheBrowserTheDisplayTheCantDisplayOrTheDownloadScreen() throws Exception {
        login();
        CourseFileListActivity files = Robolectric.buildActivity(CourseFileListActivity.class,
                new Intent().putExtra("key_course_id", 301)).setup().get();
        CoreTest.idleUntil(() -> list(files).getAdapter().getItemCount() == 4);
        tap(list(files), 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(list(files), 0);
        assertEquals(FileDownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
        for (String url : new String[]{"f1.pdf", "f3.zip"}) {
            new File(AppConfig.courseDir, FileDownloadActivity.buildFileName(ServerStandIn.url() + "files/doc/" + url)).createNewFile();
        }
        tap(list(files), 0);
        assertEquals(FileDisplayActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(list(files), 2);
        assertEquals(FileCantDisplayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aReplyForAKeywordAlreadyClearedShowsNothing() throws Exception {
        login();
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        // The keyword is typed and then cleared at once. Waiting a full real second lets any reply
        // for the first keyword arrive, and the list must still be empty, so a late reply for a
        // cleared keyword is never shown.
        edit.setText("材料1");
        edit.setText("");
        long replied = System.currentTimeMillis() + 1000;
        CoreTest.idleUntil(() -> System.currentTimeMillis() > replied);
        assertEquals(0, ((CourseFileAdapter) list(search).getAdapter()).getItems().size());
    }

    @Test
    public void searchHighlightsTheKeywordInTheNameOrLessonAndAWebAddressOpensThePage() throws Exception {
        login();
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("材料1");
        // 材料1 is three characters, so a highlight starting at index 2 ends at 5 in the first
        // result's name. That means the name carries two characters before the match.
        CoreTest.idleUntil(() -> ((CourseFileAdapter) list(search).getAdapter()).getItems().size() == 10);
        Spanned name = (Spanned) ((TextView) list(search).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(2, name.getSpanStart(span));
        assertEquals(5, name.getSpanEnd(span));
        // A keyword found in the lesson name shows tv_from with exactly one highlight span.
        edit.setText("小数");
        CoreTest.idleUntil(() -> ((CourseFileAdapter) list(search).getAdapter()).getItems().size() == 17);
        TextView from = list(search).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_from);
        assertTrue(from.isShown());
        assertEquals(1, ((Spanned) from.getText()).getSpans(0, from.length(), ForegroundColorSpan.class).length);
        // This second screen is given a local file_list and filters that list instead of asking
        // the server. The blank second bean must produce no hit, which leaves 1 result for 说明.
        CourseResourceBean doc = new CourseResourceBean();
        doc.setResourceName("作业说明.doc");
        doc.setUrl("https://host/a.doc");
        FileSearchActivity local = Robolectric.buildActivity(FileSearchActivity.class, new Intent()
                .putParcelableArrayListExtra("file_list", new ArrayList<>(List.of(doc, new CourseResourceBean())))).setup().get();
        ((EditText) local.findViewById(R.id.edit_search)).setText("说明");
        assertEquals(1, ((CourseFileAdapter) list(local).getAdapter()).getItems().size());
        // A web address submitted with the IME search action opens H5Activity with that exact URL
        // instead of searching for it.
        edit.setText("https://example.org/x");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://example.org/x", nextStarted().getStringExtra(H5Activity.KEY_URL));
    }

    @Test
    public void aDownloadCanBeCancelledAndWhenDoneIsRenamedAndOpened() throws Exception {
        login();
        CourseFile pdf = new CourseFile();
        pdf.fileName = "分数的认识.pdf";
        pdf.fileUrl = ServerStandIn.url() + "files/doc/f1.pdf";
        // The expected path is built with the same buildFileName call, applied to the full file
        // URL.
        File target = new File(AppConfig.courseDir, FileDownloadActivity.buildFileName(pdf.fileUrl));
        // Android creates the manifest's providers at start; Robolectric on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.bratera.eiduo.dfkt.com.liulishuo.okdownload");
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class,
                new Intent().putExtra(FileDownloadActivity.KEY_COURSE_FILE, pdf)).setup().get();
        // The first tap starts the download and the tap on progress cancels it, so the download
        // button shows again. The second start runs to completion: the screen finishes and starts
        // FileDisplayActivity with the target path, which by then holds data.
        download.findViewById(R.id.tv_download).performClick();
        download.findViewById(R.id.progress).performClick();
        assertTrue(shown(download, R.id.tv_download));
        download.findViewById(R.id.tv_download).performClick();
        CoreTest.idleUntil(download::isFinishing);
        assertTrue(target.length() > 0);
        Intent display = nextStarted();
        assertEquals(FileDisplayActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(target.getPath(), display.getStringExtra("key_file_path"));
    }

    @Test
    public void aFileThatCantBeShownIsSharedOrOpenedWithAnotherApp() throws Exception {
        // Worked number: 1536 bytes / 1024 = 1.5, shown as 1.5KB.
        File zip = new File(AppConfig.courseDir, "a.zip");
        Files.write(zip.toPath(), new byte[1536]);
        CourseFile file = new CourseFile();
        file.fileName = "练习素材.zip";
        file.fileUrl = "https://host/a.zip";
        FileCantDisplayActivity screen = Robolectric.buildActivity(FileCantDisplayActivity.class, new Intent()
                .putExtra("key_course_file", file).putExtra("key_file_path", zip.getPath())).setup().get();
        assertEquals("1.5KB", text(screen, R.id.tv_size));
        // Open with another app sends ACTION_VIEW with the zip MIME type. Share wraps an
        // ACTION_SEND intent inside a chooser, so the inner intent is read from EXTRA_INTENT.
        screen.findViewById(R.id.tv_other_open).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        screen.findViewById(R.id.right_image).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aDocumentIsShownInTheReaderOrAFailureClosesTheScreen() throws Exception {
        File txt = new File(AppConfig.courseDir, "a.txt");
        // The first screen opens a path with nothing written to it yet and must show tv_no_file.
        // After the text is written, a second screen must show a dialog, and its confirm button
        // finishes that screen.
        FileDisplayActivity screen = Robolectric.buildActivity(FileDisplayActivity.class,
                new Intent().putExtra("key_file_path", txt.getPath())).setup().get();
        CoreTest.idleUntil(() -> shown(screen, R.id.tv_no_file));
        Files.write(txt.toPath(), "课程资料".getBytes());
        FileDisplayActivity reader = Robolectric.buildActivity(FileDisplayActivity.class,
                new Intent().putExtra("key_file_path", txt.getPath())).setup().get();
        CoreTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrlAndBackWalksThePageHistoryUnlessDirectBack() {
        String url = ServerStandIn.url() + "login";
        H5Activity page = h5(url, false);
        ShadowWebView web = shadowOf(webView(page));
        // Two history entries are pushed. The first back walks back in the page history and keeps
        // the activity. The second back finds no earlier entry and finishes the activity.
        assertEquals(url, web.getLastLoadedUrl());
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "?2");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // With direct back set, back finishes the activity even though the page has history.
        H5Activity direct = h5(url, true);
        shadowOf(webView(direct)).pushEntryToHistory(url);
        shadowOf(webView(direct)).pushEntryToHistory(url + "?2");
        direct.onBackPressed();
        assertTrue(direct.isFinishing());
    }

    private static H5Activity h5(String url, boolean directBack) {
        // Builds an explicit intent carrying both extras, so the page reads its URL and back mode
        // at creation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra(H5Activity.KEY_URL, url).putExtra(H5Activity.KEY_DIRECT_BACK, directBack);
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    private static WebView webView(H5Activity page) {
        // The layout holds a com.tencent.smtt.sdk WebView. Its getView result is cast to the
        // platform WebView so that Robolectric's ShadowWebView can read loads and history.
        com.tencent.smtt.sdk.WebView x5 = page.findViewById(R.id.webview);
        return (WebView) x5.getView();
    }
}
