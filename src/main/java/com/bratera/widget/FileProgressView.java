/*
 * Draws a small circular progress ring made of a light track, a gradient arc that starts at the
 * top, and a cancel icon in the middle. The default size is 44dp and the stroke 3dp. The drawing
 * area starts as 44dp minus two strokes and is replaced by the measured size minus one stroke only
 * when the parent gives an exact size. updateGeometry derives the bounds, centre and start offset
 * after each measure, setProgress converts a fraction into degrees, and the cancel bitmap is
 * recycled on detach and decoded again on attach.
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
public class FileProgressView extends View {
	public final static String TAG = "FileProgressView";
	private float centerX;
	private float centerY;
	private float radius;
	private final int DEFAULT_SIZE = AppUtils.dpToPx(44.0F);
	private final float STROKE_WIDTH = AppUtils.dpToPx(3.0F);
	/**
	 * Example at density 2: 88px minus two 6px strokes gives 76px.
	 */
	private float viewWidth = AppUtils.dpToPx(44.0F) - STROKE_WIDTH * 2;
	private float viewHeight = AppUtils.dpToPx(44.0F) - STROKE_WIDTH * 2;

	private float startAngle;
	private float sweepAngle;
	private Paint progressPaint;
	private Paint trackPaint;
	private RectF arcBounds;
	private int[] gradientColors = new int[2];
	private int minSize;
	private int maxSize;
	private Bitmap cancelBitmap;
	private ValueAnimator animator;

	public FileProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec) - STROKE_WIDTH;
			Logger.debug(TAG, "mViewWide => " + viewWidth);
		} else {
			// Only the spec changes here; viewWidth keeps its earlier value, so in a 44dp view the
			// ring area stays at the initial size.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			viewHeight = MeasureSpec.getSize(heightMeasureSpec) - STROKE_WIDTH;
			Logger.debug(TAG, "mViewHeight => " + viewHeight);
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateGeometry();
	}

	/**
	 * Runs after each measure and fills arcBounds, which initPaints created from the initial
	 * sizes.
	 */
	private void updateGeometry() {
		maxSize = AppUtils.dpToPx(119.0F);
		minSize = maxSize;
		radius = viewWidth / 2;
		arcBounds.left = 0;
		arcBounds.top = 0;
		arcBounds.right = viewWidth;
		arcBounds.bottom = viewHeight;
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		// Example: a 6px stroke and a 38px radius give 3/38 rad, about 4.52 degrees, which lets
		// the round cap end at the top.
		startAngle = (float) Math.toDegrees(STROKE_WIDTH / 2 / radius);
		Logger.debug(TAG, "startAngle => " + startAngle);
	}

	private void initPaints() {
		//设置渐变颜色
		gradientColors[0] = Color.parseColor("#5CD5FF");
		gradientColors[1] = Color.parseColor("#2FABFF");

		//初始化画笔
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(STROKE_WIDTH);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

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
	 * Non-positive progress is ignored; otherwise any earlier run is cancelled and the sweep
	 * animates linearly from 0 to 360 degrees over 3 seconds.
	 */
	private void startAnimation(float progress) {
		if (progress <= 0) {
			return;
		}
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
	 * There is no clamping: 0.5 gives 180 degrees, and values above 1 draw a full ring.
	 */
	public void setProgress(float progress) {
		sweepAngle = progress * 360f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Shifts the origin by half a stroke so the ring is not clipped at the view's edges.
		canvas.translate(STROKE_WIDTH / 2, STROKE_WIDTH / 2);
		//1.画底部背景色
		canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
		//2.画进度对应的圆环圆角颜色,0点从右侧开始
		canvas.save();
		// Turning the canvas by -90 degrees moves the arc's start from the right side to the top.
		canvas.rotate(-90, centerX, centerX);
		//自定义渐变颜色
		SweepGradient sweepGradient = new SweepGradient(centerX, centerY, gradientColors[0], gradientColors[1]);
		progressPaint.setShader(sweepGradient);
		// Progress 0.01 gives 3.6 degrees, which is below 4.52, so only the track is drawn.
		if (!((sweepAngle - startAngle) <= 0)) {
			canvas.drawArc(arcBounds, startAngle, sweepAngle - startAngle, false, progressPaint);
		}
		canvas.restore();
		//3.画取消背景图,圆心坐标
		canvas.drawBitmap(cancelBitmap, (viewWidth - cancelBitmap.getWidth()) / 2, (viewHeight - cancelBitmap.getHeight()) / 2, trackPaint);
		canvas.restore();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the bitmap recycled by an earlier detach before the next draw.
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
