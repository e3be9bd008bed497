/*
 * Lets the user drag a view placed by its top and right margins inside a RelativeLayout, and snaps
 * it to the nearest edge when released. Touches arrive through the layout's dispatch callback.
 * ACTION_DOWN records the start margins and horizontal bound and stops any snap animation.
 * ACTION_MOVE moves the view once past the touch slop, clamping both margins. ACTION_UP either
 * animates to the closest edge or, if no drag happened, counts as a click.
 */
package com.kk.room.openlive.room;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import app.util2.AppEnvironment;
import app.util2.AppUtils;
import app.util2.BaseApp2;

import com.kk.room.openlive.room.ui.LinearSurfaceViewHoriLayout;

public class SurfaceDragHelper {
    private static final String TAG = "HoriSurfaceMove";
    private View parentView;
    private LinearSurfaceViewHoriLayout layout;
    private RelativeLayout.LayoutParams layoutParams;
    private Animator animator;
    /**
     * Width reserved for the view; the right margin can grow only to the long side minus this.
     */
    private int sideWidth = AppUtils.dpToPx(108);

    public SurfaceDragHelper(View anchor, View parent) {
        // The anchor must be a LinearSurfaceViewHoriLayout whose layout params are
        // RelativeLayout.LayoutParams, or these casts throw ClassCastException.
        this.layout = (LinearSurfaceViewHoriLayout) anchor;
        this.parentView = parent;
        this.layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        setupTouchListener();
    }

    private void setupTouchListener() {
        final int mSlop = ViewConfiguration.get(BaseApp2.getApplication()).getScaledTouchSlop();
        layout.setDispatchTouchCallback((event) -> handleTouch(mSlop, event));
    }


    private int maxTopMargin;
    /**
     * Initial value from the real screen long side; every ACTION_DOWN recomputes it from the
     * parent.
     */
    private int maxRightMargin = AppEnvironment.realScreenLongSide - sideWidth;

    private float downRawX;
    private float downRawY;
    private float startTopMargin;
    private float startRightMargin;
    private int viewHeight;

    float lastRawX = 0;
    boolean dragging = false;

    private void handleTouch(int mSlop, MotionEvent event) {
        final int action = event.getAction();
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();
                // The larger parent dimension is used, so the bound is the long side in either
                // orientation, e.g. 1920x1080 gives 1920 - sideWidth.
                int maxWidth = parentWidth > parentHeight ? parentWidth : parentHeight;
                maxRightMargin = maxWidth - sideWidth;
                downRawX = rawX;
                downRawY = rawY;
                startTopMargin = layoutParams.topMargin;
                startRightMargin = layoutParams.rightMargin;
                lastRawX = rawX;
                cancelAnimation();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // small moves below the touch slop are not a drag yet
                if (Math.abs(rawX - lastRawX) < mSlop && !dragging)
                    return;

                // Vertical-only motion never starts a drag, since the test above compares X only.
                // lastRawX is not updated on rejected moves, so the threshold counts total X
                // travel since ACTION_DOWN.
                lastRawX = rawX;
                dragging = true;
                viewHeight = layout.getHeight();
                // Bottom bound: AppEnvironment.screenWidth minus the view's height, read again on
                // each move.
                this.maxTopMargin = AppEnvironment.screenWidth - viewHeight;

                float deltaX = rawX - downRawX;
                float deltaY = rawY - downRawY;
                int deltaTopMargin = (int) (startTopMargin + deltaY);
                // The view is right-anchored, so moving the finger right shrinks the right margin;
                // e.g. a start of 100 with deltaX 150 gives -50, which is clamped to 0.
                int deltaRightMargin = (int) (startRightMargin - deltaX);
                if(deltaRightMargin < 0) {
                    deltaRightMargin = 0;
                } else if(deltaRightMargin > maxRightMargin) {
                    deltaRightMargin = maxRightMargin;
                }
                if(deltaTopMargin < 0) {
                    deltaTopMargin = 0;
                } else if(deltaTopMargin > maxTopMargin) {
                    deltaTopMargin = maxTopMargin;
                }
                layoutParams.topMargin = deltaTopMargin;
                layoutParams.rightMargin = deltaRightMargin;
                layout.setLayoutParams(layoutParams);
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Edge distances are left = maxRightMargin - right and bottom = maxTopMargin -
                // top. E.g. bounds 500 and 300 with right 400 and top 50 give left 100, top 50,
                // right 400 and bottom 250, so the view snaps to the top.
                if (dragging) {
                    downRawX = 0f;
                    downRawY = 0f;
                    int top = layoutParams.topMargin;
                    int right = layoutParams.rightMargin;
                    int left = maxRightMargin - right;
                    int bottom = maxTopMargin - top;
                    animator = animateToNearestEdge(left, top, right, bottom);
                } else {
                    // A gesture that never passed the slop is delivered as a click on the layout.
                    layout.performClick();
                }

                dragging = false;
            }
            break;
        }
    }

    private Animator animateToNearestEdge(int left, int top, int right, int bottom) {
        // Ties resolve in the order left, top, right, bottom.
        int smallest = Math.min(Math.min(left, right), Math.min(top, bottom));
        Animator anim = null;
        if (smallest == left) {
            anim = animateMargin(layoutParams.rightMargin, maxRightMargin, true);
        } else if (smallest == top) {
            anim = animateMargin(layoutParams.topMargin, 0, false);
        } else if (smallest == right) {
            anim = animateMargin(layoutParams.rightMargin, 0, true);
        } else if (smallest == bottom) {
            anim = animateMargin(layoutParams.topMargin, maxTopMargin, false);
        }
        return anim;
    }

    private Animator animateMargin(int start, int end, final boolean hori) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        // The duration equals the distance in pixels, i.e. 1 ms per pixel: 50 px takes 50 ms, and
        // a view already at the edge gets 0 ms.
        anim.setDuration(Math.abs(start - end));
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();
                if (hori) {
                    layoutParams.rightMargin = value;
                } else {
                    layoutParams.topMargin = value;
                }
                layout.setLayoutParams(layoutParams);
            }
        });
        anim.start();

        return anim;
    }

    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
