/*
 * Draws a countdown ring over a background bitmap, with a dot marking the boundary and a fixed
 * label in the middle. animateProgress drives sweepAngle linearly from the starting fraction up to
 * 360 degrees and redraws on every frame, and onDraw splits the circle at that angle into two
 * arcs. onMeasure fixes the size and layoutContent derives the ring geometry from it. The bitmap
 * is recycled on detach and decoded again on attach.
 */
package com.kk.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RollView extends View {
    private int width = AppUtils.dpToPx(159);
    private int height = AppUtils.dpToPx(159);

    private Bitmap backgroundBitmap;

    private RectF arcRect;

    private int ringSize;
    private int innerSize;
    private int centerX;
    private int centerY;

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint dotPaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    /**
     * Gap between the view edge and the ring, used as both the x and y translation for the arc and
     * as the dot's y.
     */
    public float offset;
    private float sweepAngle;//起始位置为0

    private int dotRadius;
    float textBaseline;

    private ValueAnimator animator;

    public RollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Any spec that is not exact becomes an exact one of the stored width (159dp unless an
            // exact size came earlier), so wrap_content measures as that width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutContent();
    }

    private void layoutContent() {
        ringSize = AppUtils.dpToPx(119);
        innerSize = ringSize;
        centerX = width / 2;

        // Centres the ring horizontally, and the same offset is used vertically; for example, at 1
        // px per dp a width of 159 and a ring of 119 give offset 20 and centerY round(79.5) = 80.
        offset = (width - ringSize) / 2f;
        centerY = Math.round(offset + innerSize / 2f);
        arcRect.left = 0;
        arcRect.top = 0;
        arcRect.right = arcRect.left + ringSize;
        arcRect.bottom = arcRect.top + innerSize;
    }

    private void initPaints() {
        centerX = width / 2;
        centerY = height / 2;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#727A83"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(AppUtils.dpToPx(2));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#2FABFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(AppUtils.dpToPx(2));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#2FABFF"));
        dotRadius = AppUtils.dpToPx(8);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arcRect = new RectF();

        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.dpToPx(18));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_roll_bg);
    }

    /**
     * 从0开始转满一圈, 耗时 progress 秒
     */
    public void setProgress(int progress) {
        animateProgress(0, progress);
    }

    /**
     * @param progress 起始进度
     * @param max      最大进度
     */
    public void animateProgress(int progress, int max) {
        // A non-positive max would divide by zero below, and progress at or past max leaves
        // nothing to animate; both return without cancelling a running animation.
        if (max <= 0) {
            return;
        }
        if (progress >= max) {
            return;
        }

        cancelAnimation();

        // The starting angle is the elapsed fraction; for example, progress 5 of max 10 starts at
        // 180 degrees and runs 5000 ms to 360.
        sweepAngle = ((float) progress / max) * 360;
        animator = ValueAnimator.ofFloat(sweepAngle, 360);
        animator.setInterpolator(new LinearInterpolator());
        // 每单位进度 1 秒
        animator.setDuration((max - progress) * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                sweepAngle = angle;
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            // Cancelling leaves sweepAngle at its last animated value, so the ring stays frozen
            // there.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no usable bitmap the whole view draws nothing, ring and label included.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        canvas.save();

        canvas.translate(offset, offset);
        // Both arcs start at the top (-90 degrees): the track colour covers the elapsed sweep
        // clockwise and the progress colour covers the rest, so the blue part shrinks as time
        // passes.
        canvas.drawArc(arcRect, -90, sweepAngle, false, trackPaint);
        canvas.drawArc(arcRect, sweepAngle - 90, 360 - sweepAngle, false, progressPaint);
        canvas.restore();

        // draw dot
        canvas.save();
        // Rotating the canvas about the ring centre moves the dot, which is drawn at the ring's
        // top point, to the end of the elapsed arc.
        canvas.rotate(sweepAngle, centerX, centerY);
        // Integer division halves dotRadius, so the dot's radius is about 4dp.
        canvas.drawCircle(centerX, offset, dotRadius / 2, dotPaint);
        canvas.restore();

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically because the font metrics top is negative; for example,
        // height 159, top -17 and bottom 5 give (159 - 5 + 17) / 2 = 85.
        textBaseline = (height - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.kk_roll), centerX, textBaseline, textPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_roll_bg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is decoded in the constructor and decoded again in onAttachedToWindow if it
        // was recycled here, so a view attached again draws normally.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        cancelAnimation();
    }
}
