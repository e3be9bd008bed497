/*
 * Draws a round indicator: a background bitmap, an inner circle that fills from the bottom with a
 * colored band as an animation advances, and a hand icon on top. startAnimation drives progress
 * from 0 to the inner circle's size over one minute and redraws on each frame. onDraw builds a
 * circle mask and a band bitmap from the first canvas size and composites the band into the circle
 * with SRC_IN inside a separate layer. The dark background shows while animating and the light one
 * otherwise; bitmaps are decoded in the constructor and recycled on detach.
 */
package com.kk.opencommon.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.callback.Action;
import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HandView extends View {

    public static final String TAG = "FileProgressView";
    /**
     * How far the fill has risen, in pixels, from 0 to innerSize; onDraw lifts the band by this
     * amount.
     */
    private float progress;
    private Bitmap lightBackground;
    private Bitmap darkBackground;
    private Bitmap progressMask;
    private Bitmap circleMask;
    private Bitmap handIcon;
    private Paint paint;
    private float handX;
    private float handY;
    private float radius;//圆内圈的半径
    private PorterDuffXfermode xferMode;
    //总尺寸
    private int viewSize;
    //内圈的尺寸
    private int innerSize;
    //内圈的位移
    private float offset;
    private ValueAnimator animator;
    /**
     * Set by every animation frame and cleared when the animation ends; it selects the dark
     * background.
     */
    private boolean animating;

    public HandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
    }

    public void startAnimation(final Action action) {
        // A running animation is left alone, so a second call is ignored and its action is not
        // run.
        if(animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, innerSize);
        animator.setInterpolator(new DecelerateInterpolator());
        // Runs for 60 s with deceleration, so most of the fill happens early.
        animator.setDuration(60 * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                progress = value;
                animating = true;
                invalidate();
            }
        });
        animator.start();
        // cancel() on a ValueAnimator also calls onAnimationEnd, so calling stopAnimation while
        // the animation runs also runs the action. The stopAnimation call inside then resets
        // progress to 0, which empties the circle.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(action != null) {
                    action.invoke();
                }
                animating = false;
                stopAnimation();
            }
        });
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0;
        invalidate();
    }

    //圆形蒙版
    private Bitmap createCircleBitmap(int width, int height) {
        Bitmap bottom = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bottom);
        Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(Color.GRAY);
        // The circle sits at the bitmap's top-left with radius innerSize/2, matching the inner
        // area once onDraw translates by offset.
        canvas.drawCircle(radius, radius, radius, bottomPaint);
        return bottom;
    }

    //进度矩形蒙版
    private Bitmap createProgressBitmap(int width, int height) {
        Bitmap top = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(top);
        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(AppUtils.getColor3(R.color.kk_2FABFF));
        // Only x 0..innerSize and y innerSize..2·innerSize is painted, directly below the circle
        // area, so at progress 0 nothing overlaps the circle.
        canvas.drawRect(0, innerSize, innerSize, innerSize + innerSize, topPaint);
        return top;
    }

    private void initViews() {
        viewSize = dpToPx(51);
        innerSize = dpToPx(37);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Integer division happens before the float store, so the inner circle is centred by whole
        // pixels. For example, 153 px and 111 px give an offset of 21.
        offset = (viewSize - innerSize) / 2;
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // Also integer division, so an odd innerSize rounds the radius down by half a pixel.
        radius = innerSize / 2;
        darkBackground = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_dark_bg);
        lightBackground = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand_bg_light);
        handIcon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_hand);
        // Centres the icon in the 51dp square, also in whole pixels.
        handX = (viewSize - handIcon.getWidth()) / 2;
        handY = (viewSize - handIcon.getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Masks are built once from the first canvas size and reused on later draws.
        if(circleMask == null) {
            circleMask = createCircleBitmap(w, h);
        }
        if(progressMask == null) {
            progressMask = createProgressBitmap(w, h);
        }
        if(animating) {
            canvas.drawBitmap(darkBackground, 0, 0, paint);
        } else {
            canvas.drawBitmap(lightBackground, 0, 0, paint);
        }

        //先保存背景
        int ss = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        //因为外围为背景色，所以位移内循环的左上角
        //画圆形背景
        canvas.translate(offset, offset);
        // The circle is drawn first into the fresh layer, so the SRC_IN draw below keeps only band
        // pixels that land on the circle, and the background is untouched.
        canvas.drawBitmap(circleMask, 0,0, paint);
        //在圆里画上进度
        paint.setXfermode(xferMode);
        // Drawing at y = −progress lifts the band. With innerSize 111 and progress 55.5, the
        // band's top reaches y 55.5 and fills the lower half of the circle; at progress innerSize
        // the whole circle is covered.
        canvas.drawBitmap(progressMask, 0, -progress, paint);
        paint.setXfermode(null);
        // Merges the layer onto the background and undoes the translate, so the icon is placed in
        // view coordinates.
        canvas.restoreToCount(ss);

        //画手掌
        canvas.drawBitmap(handIcon, handX, handY, paint);

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the decoded and generated bitmaps, then stops the animation.
        if(darkBackground != null && !darkBackground.isRecycled()) {
            darkBackground.recycle();
        }
        if(lightBackground != null && !lightBackground.isRecycled()) {
            lightBackground.recycle();
        }
        if(progressMask != null && !progressMask.isRecycled()) {
            progressMask.recycle();
        }
        if(circleMask != null && !circleMask.isRecycled()) {
            circleMask.recycle();
        }
        if(handIcon != null && !handIcon.isRecycled()) {
            handIcon.recycle();
        }
        stopAnimation();
    }

    private int dpToPx(float dp) {
        return AppUtils.dpToPx(getContext(), dp);
    }
}
