/*
 * Hosts a full-screen live room on a tablet and delegates room behaviour to StudentLivePresenter.
 * onCreate reads the room id from the launching intent and builds the presenter on the root view.
 * Later lifecycle calls go to the presenter: resume and pause drive RTC, activity results are
 * passed on, finish logs out and destroy releases. A keyboard popup reports its show and hide
 * events with a height, which are passed to the presenter's view as panel changes. The NBS calls
 * wrap the lifecycle methods for tracing.
 */
package com.kk.room.openlive.room.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import app.util2.UserSession;

import static app.util2.Logger.logInfo;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.widget.KeyboardPopLayout;
import com.kk.opencommon.widget.KeyboardPopWindow;
import com.kk.room.openlive.room.LiveRoomHost;
import com.kk.room.openlive.room.StudentLivePresenter;
import com.kk.room.openlive.room.ui.LiveRoomView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LiveRoomPadActivity extends BaseActivity implements LiveRoomHost{

    public NBSTraceUnit traceUnit;

    private StudentLivePresenter roomController;

    private KeyboardPopWindow keyboardPop;
    private boolean keyboardShowing;

    private int roomId;
    private String targetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        logInfo("LiveRoomPadActivity", "onCreate");
        setContentView(R.layout.kk_live_room_pad_activity);
        setupSystemUi();

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. start() puts only the room id, so targetId is
        // null when the activity is launched that way.
        roomId = intent.getIntExtra("key_room_id", 0);
        targetId = intent.getStringExtra("key_target_id");
        roomController = new StudentLivePresenter(this, findViewById(R.id.root), roomId);

        setupKeyboard();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void setupSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Reapplies immersive full-screen flags whenever system UI visibility changes, so the bars
        // hide again after the user reveals them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                else
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    public static void start(final Context context, int roomId) {
        Intent intent = new Intent(context, LiveRoomPadActivity.class);
        intent.putExtra("key_room_id", roomId);
        context.startActivity(intent);
    }

    private void setupKeyboard() {
        View root = findViewById(R.id.root);
        // The popup and its listener are created once and reused on later calls.
        if (keyboardPop == null) {
            keyboardPop = new KeyboardPopWindow(this);
            keyboardPop.getContentLayout().setListener(new KeyboardPopLayout.KeyboardListener() {
                @Override
                public void onKeyboardChanged(boolean show, int height) {
                    if (show) {
                        // 显示键盘
                        keyboardShowing = true;
                        logInfo("xlg", "显示键盘 height => " + height);
                        ((LiveRoomView) roomController.getView()).onPanelChanged(true, height);
                        // Stores the keyboard height in the shared user session for use elsewhere.
                        UserSession.getInstance().setBoardHeight(height);
                    } else {
                        // Hide events are ignored unless a show event came first, so the view
                        // never gets a hide without a matching show.
                        if(!keyboardShowing) {
                            return;
                        }
                        keyboardShowing = false;
                        // 隐藏键盘
                        ((LiveRoomView) roomController.getView()).onPanelChanged(false, 0);
                        logInfo("xlg", "隐藏键盘");
                    }
                }
            });
        }
        // Waits 200 ms and posts on the root view, so the popup is shown only after the view has
        // been laid out.
        root.postDelayed(() -> showKeyboard(root), 200);
    }

    private void showKeyboard(View parent) {
        // The activity may finish during the delay, and showing a popup over a finished window is
        // skipped.
        if (!isFinishing() && !isDestroyed()) {
            keyboardPop.showAbove(parent);
        }
    }

    @Override
    public boolean isKeyboardShowing() {
        logInfo("xlg", "isKeyboardShow = " + keyboardShowing);
        return keyboardShowing;
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open dialog is closed first, then the presenter may consume the press,
        // and only then does the default back behaviour finish the activity.
        if (super.dismissTopDialog()) {
            return;
        }
        if (roomController != null && roomController.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        // Volume keys step the presenter's volume by one. The method still returns super's result,
        // so the event is not marked as consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                roomController.adjustVolume(false);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                roomController.adjustVolume(true);
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // The presenter can be null if the activity did not complete onCreate.
        if (roomController != null) {
            roomController.resumeRtc();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (roomController != null) {
            roomController.pauseRtc();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logInfo("LiveRoomPadActivity", "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (roomController != null) {
            roomController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Logout runs after the base finish has been requested, and before onDestroy releases the
        // presenter.
        super.finish();
        if (roomController != null) {
            roomController.logout();
        }
    }

    @Override
    protected void onDestroy() {
        logInfo("LiveRoomPadActivity", "onDestroy");
        // The presenter is released before the keyboard popup is dismissed, and both happen before
        // the base class tears down the activity.
        if (roomController != null) {
            roomController.release();
        }
        if (keyboardPop != null) {
            keyboardPop.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
