package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import server.ServerStandIn;

/** Lesson videos, replays, course files and web pages against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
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
