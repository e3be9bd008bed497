/*
 * Slides a control panel view out of sight three seconds after it is shown and back in on toggle,
 * by animating its Y translation. A Handler bound to the constructing thread's Looper carries the
 * delayed hide. isShowing and the last animator decide what toggle does. In landscape each slide
 * also switches the host activity between low-profile and immersive system UI. cancel stops both
 * the animation and any pending hide.
 */
package com.kk.room.openlive.room;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.webtools.AnimatorHelper;
import app.util2.AppEnvironment;
import app.util2.AppUtils;

import com.kk.room.openlive.room.ui.BaseRoomUI;

/**
 * Description: 控制面板自动隐藏<br/>
 */
public class ControlsAutoHider {
    /**
     * Message code for the delayed hide; the handler ignores any other code.
     */
    public static final int MSG_HIDE = 1;
    private final int ANIM_DURATION = 200;
    /**
     * Distance the panel slides; the hidden position is 1 minus this value.
     */
    private final int collapsedOffset = AppUtils.dpToPx(58);
    private Handler handler;
    private BaseRoomUI callback;
    private View view;
    private boolean isShowing = true;
    private Animator animator;

    /**
     * Must run on a thread with a Looper, since the no-argument Handler binds to it; the first
     * hide is queued right away.
     */
    public ControlsAutoHider(View view, BaseRoomUI callback) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_HIDE)
                    hide();
            }
        };
        this.view = view;
        this.callback = callback;
        scheduleHide();
    }

    private void scheduleHide() {
        // Clearing first keeps a single pending hide, so each show restarts the full 3000 ms wait.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
    }

    public void toggle() {
        // Taps during a slide are dropped, so a tap cannot start a second slide over a running
        // one.
        if(animator != null && animator.isRunning())
            return;

        if (isShowing) {
            hide();
            // Without this, the queued auto-hide would replay the hide animation on a panel that
            // is already hidden.
            handler.removeMessages(MSG_HIDE);
        } else {
            animator = createShowAnimator();
            animator.start();
            isShowing = true;
            scheduleHide();
            if(callback.isLandscape()) {
                AppUtils.setLowProfileMode(callback.getActivity());
            }
        }
    }

    private void hide() {
        animator = createHideAnimator();
        animator.start();
        isShowing = false;
        if(callback.isLandscape()) {
            AppUtils.setImmersiveMode(callback.getActivity());
        }
    }

    private Animator createHideAnimator() {
        return AnimatorHelper.ofTranslationY(view, ANIM_DURATION,
                0.0f, 1 - collapsedOffset);
    }

    private Animator createShowAnimator() {
        // In landscape the shown position sits below the status bar, so a statusBarHeight of 60
        // ends at Y 60; portrait ends at 0.
        int y = callback.isLandscape() ? AppEnvironment.statusBarHeight : 0;
        return AnimatorHelper.ofTranslationY(view, ANIM_DURATION,
                1 - collapsedOffset, y);
    }

    public void cancel() {
        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back to portrait: the bar stays shown, with no hide pending.
     */
    public void restore() {
        cancel();
        view.setTranslationY(0);
        isShowing = true;
    }
}
