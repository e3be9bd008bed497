/*
 * Vertical container that scrolls itself by up to the top view's height, so the tab bar sticks at
 * the top and the ViewPager fills the rest. onFinishInflate binds the three children by id,
 * onMeasure sizes the pager to the layout minus the tabs, and onSizeChanged records the top view's
 * height as the scroll limit. Direct touches drag and fling the layout through an OverScroller
 * that computeScroll steps frame by frame. Nested scrolls from a child are consumed in
 * onNestedPreScroll, and nested flings become a short ValueAnimator run to either edge. Every path
 * ends in scrollTo, which clamps the offset to 0..maxScrollY.
 */
package com.bratera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.Logger;

public class StickLayout extends LinearLayout implements NestedScrollingParent2 {

    private static final String TAG = "StickLayout";

    private View topView;
    private View tabLayout;

    //可滑动最大距离阈值
    private int maxScrollY;

    /**
     * Raw Y of the previous touch event; each ACTION_MOVE turns into a delta against it.
     */
    private float lastRawY;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private OverScroller scroller;
    private ValueAnimator scrollAnimator;

    private int maxFlingVelocity;
    private int minFlingVelocity;

    private ViewPager viewPager;
    /**
     * Optional hook. While it returns true, downward nested drags and all nested flings are left
     * to the child.
     */
    private ScrollChecker scrollChecker;

    private boolean dragging;

    public void setRecyclerListener(ScrollChecker scrollChecker) {
        this.scrollChecker = scrollChecker;
    }

    /**
     * True only while the top view is fully shown, with no scroll offset.
     */
    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    public interface ScrollChecker {
        boolean canScrollDown();
    }

    private Interpolator interpolator;

    public StickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        nestedScrollHelper = new NestedScrollingParentHelper(this);
    }

    /**
     * 初始化速度追踪器
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 回收速度追踪器
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three children are looked up by id. A view_page that is not a ViewPager fails right
        // here, before any measuring.
        topView = findViewById(R.id.top_view);
        tabLayout = findViewById(R.id.tab_layout);
        View view = findViewById(R.id.view_page);
        if (!(view instanceof ViewPager)) {
            throw new RuntimeException(
                    "id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (ViewPager) view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Remeasures the first child with an unspecified height so it takes its full natural
        // height instead of being limited by the parent.
        getChildAt(0).measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        //ViewPager 高度
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // The pager's height is set to the layout's own height minus the tabs; for example, a
        // 1600px layout with 120px tabs gives 1480px. The new lp.height is read on the next
        // measure pass, while this pass still uses the pager height from super.onMeasure. The
        // layout then reports itself as tall as top view plus tabs plus pager, which gives it room
        // to scroll by the top view's height.
        lp.height = getMeasuredHeight() - tabLayout.getMeasuredHeight();
        //设置本身的高度
        setMeasuredDimension(
                getMeasuredWidth(),
                topView.getMeasuredHeight() + tabLayout.getMeasuredHeight()
                        + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refreshed on each size change. Until the first layout it is 0, so scrollTo clamps every
        // offset to 0.
        maxScrollY = topView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Screen coordinates are used so the delta is not skewed by this layout scrolling under
        // the finger.
        float y = event.getRawY();
        // The tracker is obtained lazily on any event and released on ACTION_UP, so the next
        // gesture starts a fresh one.
        initVelocityTracker();
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling so the finger takes over.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down gives a positive dy, and scrolling by -dy reveals the top.
                // lastRawY was set by the previous event, which is ACTION_DOWN for the first move.
                float dy = y - lastRawY;
                scrollBy(0, (int) -dy);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in px per second and capped at the system maximum. It is
                // negated because a downward swipe must lower scrollY, and swipes at or below the
                // system minimum are ignored.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
                break;
        }
        lastRawY = y;
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Flings from the current offset, bounded to 0..maxScrollY; a positive velocity hides the top.
     * invalidate leads to computeScroll, which applies the scroller's positions.
     */
    public void fling(int velocityY) {
        //滑动的距离
        scroller.fling(
                0,
                getScrollY(),
                0,
                velocityY,
                0,
                0,
                0,
                maxScrollY);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scroll paths pass through here, so the offset stays within 0..maxScrollY. For
        // example, with maxScrollY 300, scrollBy(0, 50) at 280 lands on 300.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }

        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * While the scroller is still running, this moves to its current position and asks for another
     * frame. It stops once computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        //判断Scroller是否执行完毕：
        if (scroller.computeScrollOffset()) {
            this.scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    NestedScrollingParentHelper nestedScrollHelper;

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts every nested scroll on any axis, so the pre-scroll and fling callbacks below see
        // all of them.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    /**
     * Type 0 is ViewCompat.TYPE_TOUCH. Pre-scrolls from a child's own fling phase are therefore
     * ignored, unless that child is a DisableFlingRecyclerView.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

        //type 为 TYPE_TOUCH，或 target 为 DisableFlingRecyclerView
        if (type == 0 || target instanceof DisableFlingRecyclerView) {

            if (scrollChecker != null) {
                boolean canScrollDown = scrollChecker.canScrollDown();
                Logger.debug("qqq", "dy=" + dy + ", canScrollDown=" + canScrollDown);
                // Downward drags (dy < 0) are left to the child while the checker returns true.
                if (dy < 0 && canScrollDown) {
                    return;
                }
            }
            // hiddenTop means the content moves up while the header is not yet fully hidden.
            // showTop means the content moves down and the child cannot scroll further up, so the
            // header should come back.
            boolean hiddenTop = dy > 0 && getScrollY() < maxScrollY;
            boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);

            // When either case applies, the layout takes the whole dy and reports it in
            // consumed[1], so the child does not move too. For example, at scrollY 250 of 300 with
            // dy 80, scrollTo stops at 300 but all 80 is reported as consumed.
            if ((dy > 0 || getScrollY() != 0) && (hiddenTop || showTop)) {
                scrollBy(0, dy);
                consumed[1] = dy;
            }

            // A finger-driven pre-scroll cancels any running edge animation so the two do not
            // fight.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {

        // A zero velocity returns false and leaves the fling to the child.
        if (velocityY != 0) {

            if (scrollChecker != null) {
                boolean canScrollDown = scrollChecker.canScrollDown();
                if (canScrollDown) {
                    return false;
                }
            }

            // Otherwise the layout animates to the edge the fling points at and returns true,
            // claiming the fling.
            int duration = computeDuration(velocityY);

            animateToEdge(velocityY, duration, consumed);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Derives an animation length from the remaining distance and the fling speed. With positive
     * velocity the distance is the top view's height minus scrollY; otherwise it works out to
     * scrollY, the distance back to 0. For example, height 300, scrollY 100 and velocity 2000 px/s
     * give a distance of 200 and 2 * round(1000 * 0.1) = 200 ms. A zero speed falls back to 150 ms
     * scaled by (distance / layout height + 1).
     */
    private int computeDuration(float velocityY) {

        int height;

        if (velocityY > 0) {
            height = Math.abs(topView.getHeight() - getScrollY());
        } else {
            height = Math.abs(topView.getHeight() - (topView.getHeight() - getScrollY()));
        }

        float absYVelocity = Math.abs(velocityY);

        int duration;

        if (absYVelocity > 0) {
            duration = 2 * Math.round(1000 * (height / absYVelocity)); //times 2
        } else {
            duration = (int) (((height / (float) getHeight()) + 1) * 150);
        }

        Logger.debug(TAG, "duration => " + duration);
        return duration;
    }

    /**
     * Animates integer offsets from the current scroll to the top view's height when velocity is
     * zero or more (hiding the header), or to 0 otherwise, and applies each value through
     * scrollTo. A new animator is built whenever none is running; a running one is cancelled and
     * reused with new values. The duration is capped at 400 ms.
     */
    private void animateToEdge(float velocityY, int duration, boolean consumed) {

        int newPositionStart = getScrollY();
        int newPositionEnd = topView.getHeight();

        if (scrollAnimator == null || !scrollAnimator.isRunning()) {

            scrollAnimator = new ValueAnimator();

            scrollAnimator.setInterpolator(interpolator);

            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object animatedValue = animation.getAnimatedValue();
                    // setIntValues produces Integer values; the check skips anything else.
                    if (animatedValue instanceof Integer) {
                        scrollTo(0, (Integer) animatedValue);
                    }
                }
            });

        } else {
            scrollAnimator.cancel();
        }

        scrollAnimator.setDuration(Math.min(duration, 400));
        Logger.debug(TAG, "velocityY => " + velocityY);
        if (velocityY >= 0) {
            scrollAnimator.setIntValues(newPositionStart, newPositionEnd);
            scrollAnimator.start();
        } else {
            scrollAnimator.setIntValues(newPositionStart, 0);
            scrollAnimator.start();
        }

    }

}
