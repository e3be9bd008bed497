package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.bratera.main.play.PlayActivity;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/** Lesson videos, replays, course files and web pages against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Logs in as the student, as the login page would. */
    static void login() throws Exception {
        AtomicReference<LoginBack> back = new AtomicReference<>();
        CommonApi.initRetrofit().loginByPassword("student", "123456", new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(LoginBack data) {
                back.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        CoreTest.idleUntil(() -> back.get() != null);
        UserSession.getInstance().setLoginToken(back.get().loginToken);
        UserSession.getInstance().saveUser(back.get().userVo);
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleFor(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
    }

    @Test
    public void lessonVideosPlayFromTheSavedPositionAtTheChosenSpeedThenOfferTheNext() throws Exception {
        login();
        ServerStandIn.data().getAsJsonObject("videoProgress").getAsJsonObject("10001").addProperty("1", 30);
        wifi(true);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("key_lesson_id", 301)).setup().get();
        CoreTest.idleUntil(() -> text(play, R.id.tv_total_time).equals("02:00"));
        assertEquals("共2节", text(play, R.id.tv_video_count));
        assertTrue(text(play, R.id.tv_play_time).startsWith("00:3"));

        play.findViewById(R.id.tv_speed).performClick();
        RecyclerView speeds = play.findViewById(R.id.speed_recycler_view);
        speeds.measure(0, 0);
        speeds.layout(0, 0, 1000, 100);
        speeds.getChildAt(4).performClick();
        assertEquals("2.0X", text(play, R.id.tv_speed));
        idleFor(46);
        CoreTest.idleUntil(() -> shown(play, R.id.real_play_end));
        assertEquals("下一节：第二节 分数的比较", text(play, R.id.tv_next_name));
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
        JsonObject progress = ServerStandIn.data().getAsJsonObject("videoProgress").getAsJsonObject("10001");
        progress.addProperty("1", 30);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("key_lesson_id", 301)).setup().get();
        CoreTest.idleUntil(() -> text(play, R.id.tv_total_time).equals("02:00"));
        JsonArray watches = ServerStandIn.data().getAsJsonArray("watches");
        CoreTest.idleUntil(() -> watches.size() > 0);
        JsonObject watch = watches.get(watches.size() - 1).getAsJsonObject();
        assertEquals(1, watch.get("resourceId").getAsInt());
        idleFor(59);
        assertEquals(60, progress.get("1").getAsInt(), 1);
        assertEquals(0, watch.get("watchTime").getAsInt());
        idleFor(2);
        CoreTest.idleUntil(() -> progress.get("1").getAsInt() >= 89 && watch.get("watchTime").getAsInt() == 1);
    }

    @Test
    public void aPlayerErrorShowsTheErrorLayoutAndOnMobileDataTheTipWaits() throws Exception {
        login();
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

    @Test
    public void webPageLoadsItsUrlAndBackWalksThePageHistoryUnlessDirectBack() {
        String url = ServerStandIn.url() + "login";
        H5Activity page = h5(url, false);
        ShadowWebView web = shadowOf(webView(page));
        assertEquals(url, web.getLastLoadedUrl());
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "?2");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        H5Activity direct = h5(url, true);
        shadowOf(webView(direct)).pushEntryToHistory(url);
        shadowOf(webView(direct)).pushEntryToHistory(url + "?2");
        direct.onBackPressed();
        assertTrue(direct.isFinishing());
    }

    private static H5Activity h5(String url, boolean directBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra(H5Activity.KEY_URL, url).putExtra(H5Activity.KEY_DIRECT_BACK, directBack);
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    private static WebView webView(H5Activity page) {
        com.tencent.smtt.sdk.WebView x5 = page.findViewById(R.id.webview);
        return (WebView) x5.getView();
    }
}
