/*
 * Slides the title bar up and the play bar down out of view and back again, and hides them 3000 ms
 * after the last scheduling call by way of a Handler message. The constructor schedules the first
 * hide. show and toggle bring the bars back, and updateSeekTime keeps them on screen while a seek
 * label is showing. All paths share the visible flag and the two most recent animators, and toggle
 * checks the title animator so it can ignore taps during an animation. cancelAnimations stops both
 * animators and drops any pending hide message.
 */
package com.bratera.main.play;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.util.ViewAnimators;

import callback.ControlsListener;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;

/**
 * Overlay that shows and hides the HUD as needed.
 */
public class ControlsOverlay {

    /**
     * The only Message.what value the handler acts on; any other message is ignored.
     */
    public static final int MSG_HIDE = 1;

    private TextView seekTimeText;
    private ControlsListener listener;
    private View titleBar;
    private View playBar;
    private Animator titleAnimator;
    private Animator playBarAnimator;

    private final int animDuration = 200;
    /**
     * Distance in pixels each bar travels: the title bar moves to -offset and the play bar to
     * +offset.
     */
    private final int offset = AppUtils.dpToPx(40);
    private boolean visible = true;
    /**
     * Built with no Looper argument, so messages run on the thread that constructed the overlay,
     * and that thread must have a Looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE){
                hideControls();
            }
        }
    };

    public ControlsOverlay(View rootView) {

        titleBar = rootView.findViewById( R.id.title_bar);
        playBar = rootView.findViewById(R.id.play_bar);

        // The controls start visible and hide 3000 ms after construction unless show or a seek
        // cancels the message first.
        scheduleHide();

        seekTimeText = rootView.findViewById( R.id.tv_seek_time);
    }

    public void setListener( ControlsListener listener) {
        this.listener = listener;
    }

    /**
     * 取消未决的隐藏消息；如果不处于可见状态，则显示标题栏和控制栏
     */
    public void show() {
        // Cancelling the pending hide leaves the bars up with no time limit, because show, unlike
        // toggle, schedules no new hide.
        handler.removeMessages( MSG_HIDE);
        if (!visible) {
            titleAnimator = showTitleAnimator();
            titleAnimator.start();

            playBarAnimator = showPlayBarAnimator();
            playBarAnimator.start();

        }
        visible = true;
    }

    public void updateSeekTime( long time, boolean finished) {
        seekTimeText.setText( AppUtils.formatSecondsMinutes( time));
        seekTimeText.setVisibility( View.VISIBLE);
        // While a seek is in progress the pending hide is dropped, so the bars stay visible under
        // the label.
        handler.removeMessages( MSG_HIDE);

        // Only the final update hides the label and restarts the 3000 ms countdown.
        if ( finished) {
            seekTimeText.setVisibility( View.GONE);
            scheduleHide();
        }
    }
    private Animator hideTitleAnimator() {
        return ViewAnimators.animateTranslationY(titleBar, animDuration, 0, -offset);
    }
    private Animator hidePlayBarAnimator() {
        return ViewAnimators.animateTranslationY( playBar, animDuration, 0, offset);
    }

    private Animator showTitleAnimator() {
        return ViewAnimators.animateTranslationY(titleBar, animDuration, - offset, 0);
    }

    private Animator showPlayBarAnimator() {
        return ViewAnimators.animateTranslationY(playBar, animDuration, offset, 0);
    }

    /**
     * 移除未决的隐藏消息，并在3000毫秒后发送消息隐藏标题栏和控制栏。
     */
    public void scheduleHide() {
        handler.removeMessages( MSG_HIDE);
        handler.sendEmptyMessageDelayed( MSG_HIDE, 3000);
    }

    /**
     * 标题栏动画未在运行时：可见则隐藏标题栏和控制栏，
     * 否则显示它们并安排延迟隐藏
     */
    public void toggle() {
        // Taps while the title animation is running are ignored, so a show cannot start on top of
        // a half-finished hide.
        if ( titleAnimator!=null && titleAnimator.isRunning()) return;
        if (visible) {
            hideControls();
        } else {
            titleAnimator = showTitleAnimator();
            titleAnimator.start();

            playBarAnimator = showPlayBarAnimator();
            playBarAnimator.start();

            visible = true;
            scheduleHide();
        }
    }

    public void hideControls() {
        handler.removeMessages( MSG_HIDE);
        titleAnimator = hideTitleAnimator();
        titleAnimator.start();
        visible = false;

        playBarAnimator = hidePlayBarAnimator();
        playBarAnimator.start();

        // The listener fires on every hide, whether it comes from the timer, from toggle or from a
        // direct call.
        if ( listener != null) {
            listener.invoke();
        }
    }

    public void cancelAnimations() {
        if ( titleAnimator != null) {
            if ( titleAnimator.isRunning()) {
                titleAnimator.cancel();
            }
        }
        if ( playBarAnimator != null) {
            if ( playBarAnimator.isRunning()) {
                playBarAnimator.cancel();
            }
        }
        // A null token clears every pending message, including a scheduled hide.
        handler.removeCallbacksAndMessages( null);
    }


}
