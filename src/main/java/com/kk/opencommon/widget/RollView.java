/*
 * Draws a circular ring over a background image: a gray arc grows clockwise from the top while the
 * colored arc shrinks, a dot marks where they meet, and a label is centred in the view.
 * animateProgress drives sweepAngle linearly to 360 at one second per unit between pre and max.
 * onDraw reads sweepAngle, together with the margin and centre that layoutRing derives after each
 * measure. The background is decoded at construction, recycled on detach and decoded again on
 * attach, and nothing is drawn while it is missing or recycled.
 */
package com.kk.opencommon.widget;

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

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RollView extends View {
    /**
     * Defaults used when the parent does not give an exact size.
     */
    private int viewWidth = AppUtils.dpToPx(159);
    private int viewHeight = AppUtils.dpToPx(159);
    private RectF arcRect;
    //轨迹高度
    private int ringHeight;
    //轨迹直径
    private int ringSize;
    private Paint trackPaint;
    private Paint progressPaint;
    //圆点
    private Paint dotPaint;
    //圆心
    private int centerX, centerY;
    private Paint bitmapPaint;
    //偏移
    public float margin;
    //旋转角度
    private float sweepAngle;
    private ValueAnimator animator;
    //圆点尺寸
    private int dotRadius;
    //背景图片
    private Bitmap background;
    private Paint textPaint;

    public RollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY) {//这个时候是精确值 match_parent
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Any non-exact mode is replaced by the 159dp default, so wrap_content always yields
            // 159dp.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY) {//这个时候是精确值 match_parent
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after every measure so the margin and centre follow the final width.
        layoutRing();
    }

    private void layoutRing() {
        ringSize = AppUtils.dpToPx(119);
        ringHeight = ringSize;
        //算出偏移位置
        margin = (viewWidth - ringSize) / 2f;
        centerX = viewWidth / 2;
        centerY = Math.round(margin + ringHeight / 2f);
        // arcRect stays at the origin; onDraw translates by margin before drawing it.
        arcRect.left = 0;
        arcRect.top = 0;
        arcRect.right = arcRect.left + ringSize;
        arcRect.bottom = arcRect.top + ringHeight;
    }

    private void initPaints() {
        // Start from the 159dp defaults; layoutRing() updates these after every measure.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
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
        textPaint.setColor(Color.WHITE);//颜色直接设置
        textPaint.setAntiAlias(true);
        //加载背景
        background = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_roll_bg);
    }

    public void animateProgressTo(int max) {
        animateProgress(0, max);
    }

    public void animateProgress(int pre, final int max) {
        // An invalid range returns without cancelling a running animation or changing sweepAngle.
        if (max <= 0 || pre >= max) {
            return;
        }
        cancelAnimation();
        // Example: pre 5 and max 10 start at 180° and reach 360° in 5 s; pre 0 and max 10 cover
        // 360° in 10 s, at 36° per second.
        sweepAngle = (pre / (float) max) * 360;
        animator = ValueAnimator.ofFloat(sweepAngle, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((max - pre) * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                sweepAngle = value;
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if(animator != null) {
            animator.cancel();
        }
    }

    float textBaseline;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, 0, 0, bitmapPaint);
            canvas.save();
            //算出偏移位置
            canvas.translate(margin, margin);
            // The gray arc runs from the top clockwise through sweepAngle and the colored arc
            // covers the rest, so the colored part shrinks as sweepAngle grows.
            canvas.drawArc(arcRect, -90, sweepAngle, false, trackPaint);
            canvas.drawArc(arcRect, -90 + sweepAngle, 360 - sweepAngle, false, progressPaint);
            canvas.restore();

            canvas.save();
            // Rotating about the centre moves the dot, drawn at the ring's top point, to the end
            // of the gray arc.
            canvas.rotate(sweepAngle,  centerX, centerY);
            // dotRadius / 2 is the circle's radius, 4dp.
            canvas.drawCircle(centerX, margin, dotRadius / 2, dotPaint);
            canvas.restore();

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // fontMetrics.top is negative, so this baseline centres the text's top-to-bottom box
            // on half of viewHeight.
            textBaseline = (viewHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            textPaint.setTextAlign(Paint.Align.CENTER);
            //绘制文字
            canvas.drawText(getContext().getString(R.string.kk_roll), centerX, textBaseline, textPaint);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes again after a detach has recycled the bitmap, so onDraw can draw once more.
        if(background == null || background.isRecycled()) {
            background = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_roll_bg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled on detach and decoded again when attached.
        if(background != null && !background.isRecycled()) {
            background.recycle();
        }
        // Cancelling stops the update listener from invalidating the detached view.
        cancelAnimation();
    }
}
