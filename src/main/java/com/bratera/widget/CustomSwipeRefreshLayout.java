/*
 * Lets a listener keep this layout from taking over downward drags. On each move where the finger
 * goes down, a true result from disableIntercept leaves the event to the child; in every other
 * case SwipeRefreshLayout decides as usual. The last raw Y is kept between events to find the
 * direction.
 */
package com.bratera.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private float lastY;
    private InterceptListener interceptListener;

    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface InterceptListener {
        boolean disableIntercept();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean result = false;
        // Raw screen Y, so the delta does not depend on where the child view has moved.
        float y = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float span = y - lastY;
                // Example: lastY 300 and y 320 give a span of 20, a downward drag.
                if (span > 0 && null != interceptListener && interceptListener.disableIntercept()) {
                    result = true;
                }
                break;
        }
        // Updated on every event, including DOWN, so the first MOVE is compared with the
        // touch-down point.
        lastY = y;
        if (result) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
