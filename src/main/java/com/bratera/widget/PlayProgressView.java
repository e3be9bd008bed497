/*
 * Draws a seek bar from three images in an inflated layout: a buffered bar, a played bar and a
 * slider. The slider's left margin is the one value the reported fraction is read from. Taps on
 * the bar jump the slider, and drags on the slider or on a view given to setVideoArea move it by
 * the finger's screen-space step. Each change goes to the SliderCallback as a 0 to 1 fraction plus
 * a flag that is true when the gesture is finished. setTopProgress moves the bar from playback
 * code, except during a drag.
 */
package com.bratera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callback.SliderCallback;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;

public class PlayProgressView extends FrameLayout {
    public static final String TAG = "StudyProgressView";
    /**
     * sliderWidth is 16 dp and totalPadding is twice 8 dp, so the slider's travel and the played
     * bar's maximum width come out nearly equal.
     */
    private static final int sliderWidth = AppUtils.dpToPx(16.0f);
    private static final int paddingH = AppUtils.dpToPx(8.0f);
    private static final int totalPadding = paddingH * 2;

    int touchSlop;

    private ImageView topProgressView;
    private ImageView midProgressView;
    private ImageView sliderView;

    private SliderCallback<Float, Boolean> sliderListener;
    /**
     * Set once a drag passes the touch slop and cleared on ACTION_UP or ACTION_CANCEL; while it is
     * set, setTopProgress does nothing.
     */
    private boolean isHandle = false;
    private float mDownRawX;
    private View.OnTouchListener sliderTouchListener;

    private LayoutInflater inflator;

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderTouchListener = this::onSliderTouch;
        inflator = LayoutInflater.from(context);
    }

    public void setSliderListener(SliderCallback<Float, Boolean> sliderListener) {
        this.sliderListener = sliderListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after this inflate, so the lookups below must follow it and none
        // of the setters can work before onFinishInflate.
        addView(inflator.inflate(R.layout.kk_video_progress_view, this, false));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        topProgressView = findViewById(R.id.im_top_progress);
        midProgressView = findViewById(R.id.im_mid_progress);
        sliderView = findViewById(R.id.im_slider);
        sliderView.setOnTouchListener(sliderTouchListener);
        setOnTouchListener(this::onBarTouch);
    }

    // 点击进度条时跳转到点击位置
    private boolean onBarTouch(View v, MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, is what lets the later ACTION_UP
        // reach this handler. The tap x is used directly as margin and width, and both setters
        // clamp it, so a tap at x = -5 lands at 0.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            Logger.verbose(TAG, "rawX => " + x);
            int targetMargin = (int) x;
            setSliderMargin(targetMargin);
            setProgressWide(targetMargin);
            notifyProgress(true);
        }
        return true;
    }

    // 用户拖动事件处理
    private boolean onSliderTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Raw screen x is used because the slider moves under the finger, which would shift its
        // local x. mDownRawX is reset after each move, so each distance is the step since the last
        // event.
        float rawX = event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = rawX;
                break;
            case MotionEvent.ACTION_UP:
                if (isHandle) {
                    notifyProgress(true);
                } else {
                    v.performClick();
                }
                isHandle = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = rawX - mDownRawX;
                // Jitter below the slop is not a drag, but once isHandle is set even tiny moves
                // apply.
                if (Math.abs(distance) < touchSlop && !isHandle) {
                    return false;
                }
                Logger.debug("dev", "distance = " + distance + ", touchSlop=" + touchSlop);
                isHandle = true;
                // Example: margin 100 plus distance 12 gives 112. The margin must be set before
                // notifyProgress, which reads it back.
                setSliderMargin((int) (((ViewGroup.MarginLayoutParams) sliderView.getLayoutParams()).leftMargin + distance));
                notifyProgress(false);
                setProgressWide((int) (topProgressView.getLayoutParams().width + distance));
                mDownRawX = rawX;
                break;
            case MotionEvent.ACTION_CANCEL:
                isHandle = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void notifyProgress(boolean fromUser) {
        // With width 500 and a 40 px slider the travel is 460, so margin 230 reports 0.5.
        // setSliderMargin already keeps the margin at or above 0, so only the upper bound needs a
        // cap.
        float progress = (float) ((ViewGroup.MarginLayoutParams) sliderView.getLayoutParams()).leftMargin / getMoveWide();
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        if (sliderListener != null) {
            sliderListener.invoke(progress, fromUser);
        }
    }

    public void setMidProgress(float percent) {
        // percent runs 0 to 100: width 500, padding 40 and 30 percent give 138 px. Unlike the
        // played bar, this width is not clamped.
        int wideTarget = (int) ((getWidth() - totalPadding) * (percent / 100));
        ViewGroup.LayoutParams layoutParams = midProgressView.getLayoutParams();
        layoutParams.width = wideTarget;
        midProgressView.setLayoutParams(layoutParams);
    }

    public void setTopProgress(float percent) {
        if (isHandle) {
            return;
        }
        int wideTarget = (int) ((getWidth() - totalPadding) * (percent / 100));
        setProgressWide(wideTarget);
        setSliderMargin(wideTarget);
    }

    private void setProgressWide(int wideTarget) {
        if (wideTarget < 0) {
            wideTarget = 0;
        } else if (wideTarget > (getWidth() - totalPadding)) {
            wideTarget = getWidth() - totalPadding;
        }
        ViewGroup.LayoutParams layoutParams = topProgressView.getLayoutParams();
        layoutParams.width = wideTarget;
        topProgressView.setLayoutParams(layoutParams);
    }

    private void setSliderMargin(int targetMargin) {
        if (targetMargin > getMoveWide()) {
            targetMargin = getMoveWide();
        } else if (targetMargin < 0) {
            targetMargin = 0;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sliderView.getLayoutParams();
        lp.leftMargin = targetMargin;
        sliderView.setLayoutParams(lp);
    }

    private int getMoveWide() {
        return getWidth() - sliderWidth;
    }

    /**
     * The given view gets the slider's drag handler, so swipes on it move the slider step for
     * step.
     */
    public void setVideoArea(View view) {
        if (view != null) {
            view.setOnTouchListener(sliderTouchListener);
        }
    }
}
