/*
 * A horizontal LinearLayout that reports every touch to an optional callback before filtering it.
 * A press inside the hori_teacher_hold child is claimed here, horizontal moves shorter than the
 * system touch slop are dropped, and after a drag the release is withheld from children so it does
 * not act as a click.
 */
package com.kk.room.openlive.room.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import app.callback.Callback2;
import app.util2.BaseApp2;
import app.util2.Logger;
import com.bratera.eiduo.dfkt.R;

public class LinearSurfaceViewHoriLayout extends LinearLayout {
    public Callback2<MotionEvent> touchCallback;
    private View teacherHoldView;
    private float downX,touchSlop;
    private boolean moved;

    public void setDispatchTouchCallback(Callback2<MotionEvent> callback){
        touchCallback = callback;
    }

    public void notifyTouch(MotionEvent e){
        if(touchCallback!=null){
            touchCallback.invoke(e);
        }
    }

    public LinearSurfaceViewHoriLayout(Context context) {
        super(context);
    }

    public LinearSurfaceViewHoriLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearSurfaceViewHoriLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyTouch(ev);
        Logger.logInfo("hello","dispatchTouchEvent = "+ev.getAction());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Read on each press; the slop is how far, in pixels, a finger may travel before
                // the motion counts as a drag.
                touchSlop = ViewConfiguration.get(BaseApp2.getApplication()).getScaledTouchSlop();
                downX = ev.getRawX();

                // Returning true claims the gesture for this layout without passing the press to
                // its children.
                if(isTouchInHoldArea(ev.getRawX(),ev.getRawY()))
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                float X = ev.getRawX();
                // 滑动距离达到触摸阈值或已在滑动时继续分发
                if (Math.abs(X-downX) >= touchSlop || moved) {
                    // Example: slop 16, press at x=100; a move to 110 (distance 10) is dropped, a
                    // move to 120 (distance 20) sets moved and resets downX to 120, and every
                    // later move passes while moved stays true.
                    moved = true;
                    downX = X;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 移动过
                if (moved) {
                    // 重新赋值
                    moved = false;
                    // Children never receive this release after a drag, and moved is cleared for
                    // the next gesture.
                    return false;
                }
                moved = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否是点在可移动区域
     */
    protected boolean isTouchInHoldArea(float x,float y){
        if(teacherHoldView==null){
            // Looked up lazily and cached; if the child is absent every check returns false.
            teacherHoldView = findViewById(R.id.hori_teacher_hold);
        }
        if(teacherHoldView==null) {
            return false;
        }

        int [] location = new int[2];
        teacherHoldView.getLocationOnScreen(location);
        // Bounds are inclusive screen coordinates: with the view at (200, 300) and sized 100 by
        // 50, x must lie in 200 to 300 and y in 300 to 350.
        if(x>=location[0]&&x<=location[0]+teacherHoldView.getWidth() && y>=location[1]&&y<=location[1]+teacherHoldView.getHeight()){
            Logger.logInfo("LinearSurfaceViewHoriLayout","点击了移动区域");
            return true;
        }

        return false;

    }

}
