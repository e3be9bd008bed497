/*
 * Starts the whole app once from its launcher and reports the screen it reaches, rather than
 * asserting anything. launch takes the path a user would: the privacy dialog, the permission
 * answer, the activity the launcher started, an optional login, and then a stretch of looper time
 * before printing texts and drawing a picture. open builds whichever activity an intent names, and
 * texts collects the visible texts depth-first. It reuses the helpers of MainScreenTest.
 */
package com.bratera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.LoadingActivity;
import com.bratera.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ServerStandIn;

/**
 * Not a test of the suite: the start command, mvn -q test -Dtest=LaunchApp [-Duser=… -Dpassword=…].
 * Starts the server stand-in, points the app at it, and lets Robolectric create the app from its
 * manifest and start its launcher activity. It agrees to the privacy terms and grants the
 * permissions as a user would; with a user it does the login page's part (posts the form to the
 * server and hands the reply to the page's bridge, as the page's script would). It prints the texts
 * of the screen it reached and writes it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String server = ServerStandIn.start();
        System.setProperty("app.server", server);
        System.out.println("server stand-in at " + server);
        // MainScreenTest.launch checks that the launch intent names LoadingActivity; the first
        // dialog it shows is the privacy dialog, read here as the latest one.
        LoadingActivity loading = MainScreenTest.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("launcher: " + texts(privacy.getWindow().getDecorView(), new StringBuilder()));
        MainScreenTest.click(privacy, R.id.tv_agree);
        MainScreenTest.answerPermissions(loading, true);
        System.out.println("privacy agreed, permissions granted");

        Activity screen = open(shadowOf(loading).getNextStartedActivity());
        String user = System.getProperty("user");
        // Without the user property, or if the launcher did not lead to the login page, the screen
        // reached so far is the one reported.
        if (screen instanceof LoginActivity && user != null) {
            MainScreenTest.loginOnPage((LoginActivity) screen, user, System.getProperty("password", ""));
            // A successful login starts the next activity; no started intent means the reply did
            // not lead anywhere.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                System.out.println("login failed for " + user);
            } else {
                screen = open(next);
            }
        }
        // Twenty rounds of 100 ms of looper time and 50 ms of real sleep give background requests
        // time to post their results back to the main thread before the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println(texts(screen.getWindow().getDecorView(), new StringBuilder()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
        }
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this relies on the decor view
        // having been laid out at the configured screen size; native graphics mode makes the draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity, so a wrong target fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof LoginActivity) {
            System.out.println("login page: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        return activity;
    }

    /** The texts on screen, in layout order, separated by " | ". */
    private static String texts(View view, StringBuilder out) {
        // A hidden view and all its children are skipped; returning the builder's text keeps what
        // was collected so far.
        if (!view.isShown()) {
            return out.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }
}
