/*
 * Draws a circular progress indicator: a background bitmap, then over it a gradient arc whose
 * length is `progressAngle` degrees, starting at twelve o'clock. Progress is set directly with
 * `setProgress`, or run by `animateProgress`, which animates linearly from the played share up to
 * 360 over the remaining seconds. All sizes are fixed dp values converted once in `initialize`.
 */
package com.kk.opencommon.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.util2.AppUtils;
import app.util2.Logger;

import com.bratera.eiduo.dfkt.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Progress view implementation rendering a circular progress track with a dynamic arc.
 */
@NBSInstrumented
public class RollView2 extends View {

    public static final String TAG = "FileProgressView";

    /**
     * `size`, `strokeWidth`, `padding`, `arcSize` and `arcHeight` are pixels from `toPixels`; the
     * arc box is square because `arcSize` and `arcHeight` are equal.
     */
    private int size;
    private float strokeWidth;
    private float padding;
    private float arcSize;
    private float arcHeight;
    private float radius;
    private RectF arcBounds;
    private float centerX;
    private float centerY;
    private int scaledSize;
    private int baseSize;
    private int[] gradientColors = new int[2];
    private Bitmap backgroundBitmap;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Degrees in 0..360 when driven by the animator; `setProgress` does not clamp.
     */
    private float progressAngle;
    private ValueAnimator animator;
    /**
     * Angle the arc is shifted by so its round cap starts at the top; `computeLayout` sets it.
     */
    private float startAngle;

    public RollView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void computeLayout() {
        baseSize = toPixels(129f);
        scaledSize = baseSize;
        radius = arcSize / 2f;
        arcBounds.left = 0;
        arcBounds.top = 0;
        arcBounds.right = arcSize;
        arcBounds.bottom = arcHeight;
        centerX = arcSize / 2f;
        centerY = arcHeight / 2f;

        //修正开始绘制角度
        startAngle = (float) (strokeWidth / 2f / radius * 57.29577951308232);
        Logger.logInfo(TAG, "startAngle => " + startAngle);
    }


    private void initialize() {
        size = toPixels(190f);
        strokeWidth = toPixels(4.8f);
        padding = toPixels(18f);
        // 190dp minus 18dp padding on each side gives a 154dp arc box.
        arcSize = size - padding * 2f;
        arcHeight = size - padding * 2f;

        gradientColors[0] = Color.parseColor("#5CD5FF");
        gradientColors[1] = Color.parseColor("#2FABFF");

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#DFF2FE"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        arcBounds = new RectF(0, 0, arcSize, arcHeight);

        // Decoded once per view and recycled on detach.
        backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.op_roll_bg);
        computeLayout();
    }

    public void animateProgress(int durationPercent) {
        // The single argument is used as the total duration in seconds, starting from zero.
        animateProgress(0, durationPercent);
    }

    /**
     * Does nothing if the duration is zero or less, or the played time already reaches it. For
     * example, 15 of 60 seconds starts at 90 degrees and animates to 360 over 45000 ms.
     */
    public void animateProgress(int secondsPlayed, int durationSeconds) {
        if (durationSeconds <= 0) {
            return;
        }

        if (secondsPlayed >= durationSeconds) {
            return;
        }

        // Cancels any earlier animator so two animators never write `progressAngle` at once.
        cancelAnimation();

        progressAngle = (float) secondsPlayed / (float) durationSeconds * 360;
        animator = ValueAnimator.ofFloat(progressAngle, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((durationSeconds - secondsPlayed) * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setProgress(float progress) {
        //转360°
        progressAngle = progress * 360f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn at the view origin, before the padding translation.
        canvas.drawBitmap(backgroundBitmap, 0, 0, trackPaint);
        canvas.save();
        // `arcBounds` starts at 0,0, so translating by `padding` places the arc inside the padded
        // area.
        canvas.translate(padding, padding);
        canvas.save();
        // Rotating by -90 moves angle 0 from three o'clock to twelve o'clock. `centerX` is used
        // for both pivot coordinates, which matches the center only because the arc box is square.
        canvas.rotate(-90, centerX, centerX);
        // The sweep gradient starts at angle 0, which after the rotation is the top, and blends
        // from the first color to the second clockwise.
        SweepGradient gradient = new SweepGradient(centerX, centerY, gradientColors[0], gradientColors[1]);
        progressPaint.setShader(gradient);
        // Subtracting `startAngle` keeps the arc's end at `progressAngle`. Below `startAngle`, for
        // example 1 degree against 1.79, nothing is drawn.
        float sweepAngle = progressAngle - startAngle;
        if (!(sweepAngle <= 0)) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        }
        canvas.restore();
        canvas.restore();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }

        cancelAnimation();
    }

    /**
     * Delegates dp-to-pixel conversion to `AppUtils` using this view's context.
     */
    private int toPixels(float dp) {
        return AppUtils.dpToPx(getContext(), dp);
    }
}
