/*
 * Draws a circular progress ring made of a light full-circle track, a gradient arc that starts at
 * the top, and a cancel icon centred inside. onMeasure sets the drawing area to the measured size
 * less one stroke width, or to a 100dp default when the size is not exact. updateGeometry then
 * derives the arc bounds, centre, radius and start offset that onDraw uses. setProgress turns a
 * fraction, where 1 is a full circle, into degrees and redraws. The cancel bitmap is decoded at
 * construction, recycled on detach and decoded again on attach.
 */
package com.bratera.widget;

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

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CustomProgressBar extends View {
    public final static String TAG = "FileProgressView";
    /**
     * Side length in pixels used when the parent gives no exact size.
     */
    private static final int DEFAULT_SIZE = AppUtils.dpToPx(100.0F);
    /**
     * Ring thickness; the drawing area is shrunk by it and the canvas shifted by half of it so the
     * stroke is not clipped at the view's edges.
     */
    private static final float STROKE_WIDTH = AppUtils.dpToPx(8.0F);
    private static int sCounter = 0;
    private float centerX;
    private float centerY;
    private float radius;
    private float viewWidth;
    private float viewHeight;
    /**
     * Angle in degrees that matches half the stroke width along the radius; the arc starts here
     * and ends at sweepAngle, so a round cap does not reach past the top.
     */
    private float startAngle;
    /**
     * Progress in degrees, 0 to 360 for progress 0 to 1.
     */
    private float sweepAngle;
    private Paint customProgressPaint;
    private Paint trackPaint;
    private RectF arcBounds;
    private int[] gradientColors = new int[2];
    private int minSize;
    private int maxSize;
    private Bitmap cancelBitmap;
    private ValueAnimator animator;

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            // Example: an exact 200px width with an 8dp stroke at density 2 (16px) gives viewWidth
            // 184.
            viewWidth = MeasureSpec.getSize(widthMeasureSpec) - STROKE_WIDTH;
            Logger.debug(TAG, "mViewWide => " + viewWidth);
        } else {
            // The default size is used, less the stroke width as in the exact case.
            viewWidth = DEFAULT_SIZE - STROKE_WIDTH;
            // Rewriting the spec as EXACTLY at DEFAULT_SIZE makes super.onMeasure report that
            // size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec) - STROKE_WIDTH;
            Logger.debug(TAG, "mViewHeight => " + viewHeight);
        } else {
            viewHeight = DEFAULT_SIZE - STROKE_WIDTH;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry has to follow measurement because every value it derives depends on viewWidth
        // and viewHeight.
        updateGeometry();
    }

    /**
     * Runs after every measure and fills arcBounds, which initPaints created while both sizes were
     * still zero.
     */
    private void updateGeometry() {
        maxSize = AppUtils.dpToPx(119.0F);
        minSize = maxSize;
        // The radius is taken from the width only, so a non-square area gets its start offset from
        // the width.
        radius = viewWidth / 2;
        arcBounds.left = 0;
        arcBounds.top = 0;
        arcBounds.right = viewWidth;
        arcBounds.bottom = viewHeight;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Example: a 16px stroke and a 92px radius give 8/92 rad, about 4.98 degrees.
        startAngle = (float) Math.toDegrees(STROKE_WIDTH / 2 / radius);
        Logger.debug(TAG, "startAngle => " + startAngle);
    }

    private void initPaints() {
        //设置渐变颜色
        gradientColors[0] = Color.parseColor("#5CD5FF");
        gradientColors[1] = Color.parseColor("#2FABFF");

        //初始化画笔
        customProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        customProgressPaint.setStyle(Paint.Style.STROKE);
        customProgressPaint.setStrokeWidth(STROKE_WIDTH);
        customProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#DFF2FE"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE_WIDTH);
        //用于圆环绘制的矩形
        arcBounds = new RectF(0, 0, viewWidth, viewHeight);

        //初始化取消按钮的背景图片
        cancelBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_file_cancel);
    }

    /**
     * Non-positive progress is ignored. Otherwise the sweep runs linearly from 0 to 360 degrees
     * over 3 seconds, redrawing on each frame; the first update replaces the sweepAngle set from
     * progress.
     */
    private void startAnimation(float progress) {
        if (progress <= 0) {
            return;
        }
        // Stops any earlier run so that two animators are not writing sweepAngle at the same time.
        cancelAnimation();

        sweepAngle = progress * 360f;
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                sweepAngle = value.floatValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (null != animator) {
            animator.cancel();
        }
    }

    /**
     * There is no clamping: 0.25 gives 90 degrees, values above 1 draw a full ring, and negative
     * values draw only the track.
     */
    public void setProgress(float progress) {
        sweepAngle = progress * 360f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifts the origin by half a stroke so a ring drawn on the edges of arcBounds stays
        // inside the view.
        canvas.translate(STROKE_WIDTH / 2, STROKE_WIDTH / 2);
        //1.画底部背景色
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        //2.画进度对应的圆环圆角颜色,0点从右侧开始
        canvas.save();
        // Turning the canvas by -90 degrees moves angle 0 from the right side to the top.
        canvas.rotate(-90, centerX, centerX);
        //自定义渐变颜色
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, gradientColors[0], gradientColors[1]);
        customProgressPaint.setShader(sweepGradient);
        // The arc is drawn only when the sweep exceeds the start offset; progress 0.01 gives 3.6
        // degrees, which is below 4.98, so only the track shows.
        if (!((sweepAngle - startAngle) <= 0)) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle - startAngle, false, customProgressPaint);
        }
        canvas.restore();
        //3.画取消背景图,圆心坐标
        canvas.drawBitmap(cancelBitmap, (viewWidth - cancelBitmap.getWidth()) / 2, (viewHeight - cancelBitmap.getHeight()) / 2, trackPaint);
        canvas.restore();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the bitmap recycled by an earlier detach so onDraw can draw it after the view
        // is attached again.
        if (cancelBitmap == null || cancelBitmap.isRecycled()) {
            cancelBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_file_cancel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap's pixels on detach; onAttachedToWindow decodes it again.
        if (cancelBitmap != null && !cancelBitmap.isRecycled()) {
            cancelBitmap.recycle();
        }
        cancelAnimation();
    }
}
