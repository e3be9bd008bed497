/*
 * Hosts a live classroom screen. onCreate inflates the room layout and builds a
 * TeacherLivePresenter for the room id taken from the intent. Activity lifecycle is then passed on
 * to the presenter: RTC resumes and pauses with the activity, finish() logs out, and onDestroy
 * releases it. A keyboard pop window reports keyboard show and hide to the presenter's view, and
 * orientation changes switch the chat between portrait and landscape layouts. Back presses go to
 * the presenter's view before the activity, and volume keys also adjust the presenter's volume.
 * The remaining overrides add NBS tracing around the default behaviour.
 */
package com.kk.room.openlive.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.room.UserManager;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.UserSession;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.widget.KeyboardPopLayout;
import com.kk.opencommon.widget.KeyboardPopWindow;
import com.kk.room.openlive.room.ui.RoomUiManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LiveActivity extends BaseActivity implements LiveRoomHost {

    private final static String TAG = "LiveActivity";
    public NBSTraceUnit traceUnit;
    private View contentView;
    private int roomId;

    private RoomController<RoomUiManager> presenter;
    /**
     * Last keyboard state reported by the pop window, exposed to the host contract through
     * isKeyboardShowing().
     */
    private boolean keyboardShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_live_room_fragment);
        this.contentView = findViewById(R.id.root);
        initRoom();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void initRoom(){
        // A missing extra gives room id 0, which is still passed on.
        roomId = getIntent().getIntExtra("key_room_id", 0);
        Logger.logInfo(TAG, "roomId => " + roomId);
        // The teacher presenter is built for every user; only the chat manager start below depends
        // on the teacher role.
        presenter = new TeacherLivePresenter(this, contentView, roomId);
        if(UserSession.getInstance().isTeacher()) {
            presenter.getView().getChatManager().start();
        }
        // Must come after the presenter is created, because the keyboard callbacks call
        // presenter.getView().
        setupKeyboardListener();
    }

    /**
     * Launch helper; the room id travels under the same key that initRoom reads.
     */
    public static void start(Context context, int roomId) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("key_room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isKeyboardShowing() {
        return keyboardShown;
    }

    @Override
    public void showMessage(String msg) {
        if(TextUtils.isEmpty(msg))
            return;
    }

    public UserManager getRoomController() {
        if (presenter != null) {
            return presenter.getUserList();
        }
        return null;
    }

    /**
     * Created once and reused; dismissed in onDestroy.
     */
    private KeyboardPopWindow keyboardPop;

    private void setupKeyboardListener() {
        if (keyboardPop == null) {
            keyboardPop = new KeyboardPopWindow(this);
            keyboardPop.getContentLayout().setListener(new KeyboardPopLayout.KeyboardListener() {
                @Override
                public void onKeyboardChanged(boolean showing, int height) {
                    if (showing) {
                        keyboardShown = true;
                        Logger.logInfo("xlg", "显示键盘 height => " + height);
                        presenter.getView().sendPrivateMessage(true, height);
                        UserSession.getInstance().setBoardHeight(height);
                    } else {
                        if (!keyboardShown)
                            return;
                        keyboardShown = false;
                        Logger.logInfo("xlg", "隐藏键盘");
                        presenter.getView().sendPrivateMessage(false, 0);
                    }
                }
            });
        }

        // Deferred by 200 ms through the view's message queue; showKeyboardPop checks again that
        // the activity is still alive.
        contentView.postDelayed(() -> showKeyboardPop(), 200);
    }

    private void showKeyboardPop() {
        // The delayed call may arrive after the activity has started finishing, so it is skipped
        // then.
        if (isFinishing() || isDestroyed())
            return;
        keyboardPop.showAbove(contentView);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter == null)
            return;
        // Portrait re-applies the portrait chat layout around dismissing the view's dialogs;
        // landscape switches the chat to landscape and hides the poll panel.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.logInfo(TAG, "竖屏");
            presenter.getView().getChatManager().applyPortrait();
            presenter.getView().dismissWsDialogs();
            presenter.getView().getChatManager().applyPortrait();
        } else {
            presenter.getView().getChatManager().applyLandscape();
            presenter.getView().hidePollPanel();
            Logger.logInfo(TAG, "横屏");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.logInfo(TAG, "onSaveInstanceState");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.logInfo(TAG, "onWindowFocusChanged => " + hasFocus);
        // Immersive mode is applied again each time focus returns, but only when landscape was
        // explicitly requested.
        if (hasFocus && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppUtils.setImmersiveMode(this);
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // RTC follows visibility: it is resumed here and paused in onPause.
        if (presenter != null) {
            presenter.resumeRtc();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.kk.room.openlive.room.LiveActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pauseRtc();
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters: a top dialog closes first, then the presenter's view may consume the
        // press, and only then does the activity handle it.
        if (super.dismissTopDialog()) {
            return;
        }

        if (presenter != null && presenter.getView().onBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        // Volume keys adjust the presenter's volume but still fall through to super, so default
        // key handling runs too; other keys go only to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Logger.logInfo(TAG, "KEYCODE_VOLUME_UP");
                presenter.adjustVolume(true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.logInfo(TAG, "KEYCODE_VOLUME_DOWN");
                presenter.adjustVolume(false);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null)
            presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Logout happens at finish time, before onDestroy later releases the presenter.
        super.finish();
        if (presenter != null) {
            presenter.logout();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released and the keyboard pop dismissed before the base class tears
        // down.
        if (presenter != null) {
            presenter.release();
        }

        if(keyboardPop!=null){
            keyboardPop.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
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
