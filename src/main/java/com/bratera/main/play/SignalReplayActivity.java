/*
 * Shows a lesson replay or any given page in a WebView driven by RoomWebController, under a title
 * bar with back and rotate buttons. startLesson and startUrl pack the extras that onCreate reads
 * to choose the mode. Lesson mode fetches the lesson's video list, loads the first video's URL
 * after rewriting its mode parameter, and lets the page slide the title bar in and out. URL mode
 * loads the given address as it is. The rotate button switches between portrait and landscape
 * fullscreen, the back button leaves landscape before it closes the screen, and each orientation
 * change is passed to the page through setPlayBackDirection.
 */
package com.bratera.main.play;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.ViewAnimators;
import util.SystemUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.util.List;

public class SignalReplayActivity extends BaseActivity {
    private static final String KEY_LESSON_ID = "key_lesson_id";
    private static final String KEY_LESSON_NAME = "key_lesson_name";
    private static final String KEY_URL = "key_url";
    private static final String KEY_TYPE = "key_type";
    private static final int TYPE_LESSON = 0;
    private static final int TYPE_URL = 1;
    /**
     * Defaults to lesson mode when the intent carries no type extra.
     */
    private int lessonType = TYPE_LESSON;

    private View titleBar;
    private View backButton, turnButton;
    private TextView titleView;
    private RoomWebController webController;
    /**
     * Records whether the title bar is in its shown position, so repeated requests from the page
     * start no duplicate animation.
     */
    private boolean isTitleShown = true;

    private final int animDuration = 400;
    /**
     * To hide, the title bar slides up by 58 dp.
     */
    private final int titleOffset = SystemUtils.dpToPx(58);
    /**
     * True between enterFullscreen and exitFullscreen; both the back button and the rotate button
     * branch on it.
     */
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.kk_signal_replay_activity);

        // 通用布局
        titleBar = findViewById( R.id.title_bar);
        backButton = findViewById( R.id.back);
        titleView = findViewById( R.id.title);
        turnButton = findViewById(R.id.turn);

        // 返回和旋转按钮点击
        backButton.setOnClickListener(this::onTokenDialogConfirm);
        turnButton.setOnClickListener(this::onUpgradeClick);


        WebView webView = findViewById( R.id.webview);
        webController = new RoomWebController( this, webView);

        Intent intent = getIntent();
        lessonType = intent.getIntExtra( KEY_TYPE, TYPE_LESSON);
        if ( lessonType == TYPE_LESSON) {
            String name = intent.getStringExtra( KEY_LESSON_NAME);
            titleView.setText( name);
            // A missing lesson id arrives as 0 and is sent to the server unchanged.
            loadLesson( intent.getIntExtra( KEY_LESSON_ID, 0));
            // Only lesson mode listens to the page, so in URL mode the title bar never moves.
            webController.setListener( this::animateTitleBar);
        } else {
            String url = intent.getStringExtra( KEY_URL);
            webController.loadUrl( url);
        }
    }
    /**
     * In landscape the back button only returns to portrait, and a second press closes the
     * activity.
     */
    private void onTokenDialogConfirm(View view) {
        if (isLandscape){
            exitFullscreen();
        }else {
            finish();
        }
    }

    private void onUpgradeClick(View v) {
        if (isLandscape){
            exitFullscreen();
        }else {
            enterFullscreen();
        }
    }

    /**
     * true slides the title bar in and false slides it out. The flag changes before the animation
     * starts, so a request that matches the current state does nothing.
     */
    private void animateTitleBar( boolean tapped) {
        Animator animator = null;
        if ( tapped) {
            if ( !isTitleShown) {
                animator = showTitleAnimator();
                isTitleShown = true;
            }
        } else {
            if ( isTitleShown) {
                isTitleShown = false;
                animator = hideTitleAnimator();
            }
        }

        if ( animator != null) {
            animator.start();
        }
    }

    public static void startLesson(Context context, int lessonId, String name) {
        Intent intent = new Intent( context, SignalReplayActivity.class);
        intent.putExtra( KEY_LESSON_ID, lessonId);
        intent.putExtra( KEY_LESSON_NAME, name);
        intent.putExtra( KEY_TYPE, TYPE_LESSON);
        context.startActivity( intent);
    }

    public static void startUrl(Context context, String url) {
        Intent intent = new Intent( context, SignalReplayActivity.class);
        intent.putExtra( KEY_URL, url);
        intent.putExtra( KEY_TYPE, TYPE_URL);
        context.startActivity( intent);
    }

    private void loadLesson(int lessonId) {
        showDefaultLoading();
        CommonApi api = CommonApi.initRetrofit();
        api.getVideoList(lessonId,new ResponseCallback<List<VideoInfo>>() {
            @Override
            public void onSuccess(@NonNull List<VideoInfo> data) {
                    // Only the first video of the lesson is played. An empty or null list loads
                    // nothing, but the loading dialog is still closed.
                    if (data != null && data.size()>0) {
                        VideoInfo videoInfo = data.get(0);
                        if (videoInfo!=null){
                            webController.loadUrl(resolveUrlMode(videoInfo.url));
                        }
                    }
                dismissLoadingDialog();

            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the server's message is shown and the loading dialog is closed.
                AppUtils.showToast(message);
                dismissLoadingDialog();
            }
        });

    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Keys the controller consumes stop here; all others go to the default activity handling.
        if ( webController.onKeyDown( keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown( keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webController != null){
            // Destroying the controller also clears its listener, so page messages after this
            // point never reach animateTitleBar.
            webController.onDestroy();
        }
    }

    //根据服务器环境调整url中的mode参数
    private String resolveUrlMode(String url) {
        // An empty or null URL is returned untouched. Otherwise the server mode picks the
        // replacement: modes 1 and 3 give mode=qa, 2 gives mode=development, and any other value
        // keeps mode=production. For example, ?mode=production under mode 2 becomes
        // ?mode=development. A URL without mode=production is left unchanged.
        if ( !TextUtils.isEmpty( url)) {
            int mode = UserSession.getInstance().getServerMode();
            String modeStr = "mode=production";
            if ( mode == 1) {
                modeStr = "mode=qa";
            } else if ( mode == 3) {
                modeStr = "mode=qa";
            } else if ( mode == 2) {
                modeStr = "mode=development";
            }
            url = url.replace("mode=production",modeStr);
            return url;
        }
        return url;
    }

    private Animator hideTitleAnimator() {
        return ViewAnimators.animateTranslationY( titleBar, animDuration, 0, -titleOffset);
    }

    private Animator showTitleAnimator() {
        return ViewAnimators.animateTranslationY( titleBar, animDuration, -titleOffset, 0);
    }

    public void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below JELLY_BEAN the window fullscreen flag is used; from JELLY_BEAN on, SystemUtils
        // switches to immersive mode instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Window window = this.getWindow();
            window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            int sdkInt = SystemUtils.getSdkVersion();
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN){
                SystemUtils.setImmersiveMode(this);
            }
        }
        isLandscape = true;
        // The page receives false after a switch to landscape and true after a return to portrait.
        webController.setPlayBackDirection(false);
    }

    public void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN  ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // On KITKAT and newer the translucent status and navigation flags are cleared
                // before SystemUtils restores the stable layout.
                window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            SystemUtils.setStableLayout(this);
        }
        isLandscape = false;
        webController.setPlayBackDirection(true);
    }

}
