/*
 * A horizontal size slider: a 235dp rounded bar with a thumb, where a tap or drag sets a position
 * that maps to a value from 8 up to about 32 for OnMoveListener. onTouchEvent keeps the position
 * inside the track, places the thumb around it and notifies the listener on every event. onDraw
 * draws a gray bar and paints the filled part with SRC_ATOP inside a layer, so the fill keeps the
 * bar's shape, then draws the thumb on top. Both bar bitmaps are built once from the first canvas
 * size.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.AppUtils;
import app.util2.Logger;
import com.bratera.eiduo.dfkt.R;

public class PaintSliderView extends View {

    private Path path;
    private RectF leftArc;
    private RectF rightArc;
    //滑动条总长度
    private float trackWidth = AppUtils.dpToPx(235);
    //滑动条条带高度
    private float barHeight = AppUtils.dpToPx(15);
    //边角半径
    private float arcSize = AppUtils.dpToPx(10);
    //滑块画笔和位图画笔
    private Paint outlinePaint, bitmapPaint;
    //滑块
    private RectF thumbRect;
    //滑块宽度
    private float thumbWidth = AppUtils.dpToPx(18);
    //滑块高度
    private float thumbHeight = AppUtils.dpToPx(27);
    //滑块圆角
    private float cornerRadius = AppUtils.dpToPx(9);
    /**
     * Moves the 15dp bar down by 6dp so it is centred on the 27dp thumb.
     */
    private float thumbOffsetY = (thumbHeight - barHeight) / 2;
    //总共24格
    private int stepCount = 24;
    //每一格的长度
    private float stepWidth = (trackWidth - thumbWidth) / stepCount;
    //背景图
    private Bitmap backgroundBitmap;
    //进度图
    private Bitmap progressBitmap;
    //滑块X位置
    private float offsetX;
    private float lastTouchX;
    private PorterDuffXfermode srcAtopMode;
    private OnMoveListener moveListener;

    public PaintSliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    //灰色底图
    private Bitmap createGrayBitmap(int w, int h) {
        Bitmap bottom = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bottom);
        Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(AppUtils.getColor3(R.color.kk_d8d8d8));
        Path path = new Path();
        // The left end is rounded by leftArc's half circle and the right end by rightArc's, joined
        // by straight edges.
        path.moveTo(arcSize / 2, leftArc.bottom);
        path.addArc(leftArc, 90, 180);
        path.lineTo(trackWidth - barHeight / 2, 0);
        path.addArc(rightArc, 270, 180);
        path.lineTo(arcSize / 2, leftArc.bottom);
        // 绘制路径
        canvas.drawPath(path, bottomPaint);
        return bottom;
    }

    private Bitmap createBlueBitmap(int w, int h) {
        Bitmap top = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(top);
        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(Color.parseColor("#95D4FF"));
        Path path = new Path();
        // Same shape as the gray bar, placed at the top-left of a bitmap twice the canvas size.
        path.moveTo(arcSize / 2, leftArc.bottom);
        path.addArc(leftArc, 90, 180);
        path.lineTo(trackWidth - barHeight / 2, 0);
        path.addArc(rightArc, 270, 180);
        path.lineTo(arcSize / 2, leftArc.bottom);
        // 绘制路径
        canvas.drawPath(path, topPaint);
        return top;
    }

    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(AppUtils.getColor3(R.color.kk_2FABFF));
        // Centres the 10dp left arc in the 15dp bar, with offsetY at 2.5dp.
        float offsetY = (barHeight - arcSize) / 2;
        leftArc = new RectF(0, offsetY, arcSize, offsetY + arcSize);
        rightArc = new RectF(trackWidth - barHeight, 0, trackWidth, barHeight);
        srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        thumbRect = new RectF(0, 0, thumbWidth, thumbHeight);
    }

    public void setPaintCallback(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap jumps the position to the finger; a drag then moves it by the finger's
                // change since the previous event.
                offsetX = touchX;
                lastTouchX = touchX;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = touchX - lastTouchX;
                offsetX += moveX;
                //不能超过滑动条的有效距离
                if(offsetX < 0) {
                    offsetX = 0;
                } else if(offsetX > trackWidth) {
                    offsetX = trackWidth;
                }
                lastTouchX = touchX;
                break;
        }
        Logger.logInfo("sld", "distance => " + offsetX);
        //距离
        thumbRect.left = offsetX - thumbWidth / 2;
        thumbRect.right = thumbRect.left + thumbWidth;
        if(thumbRect.left < 0) {
            thumbRect.left = 0;
            thumbRect.right = thumbRect.left + thumbWidth;
        } else if(thumbRect.right >= trackWidth) {
            thumbRect.right = trackWidth;
            thumbRect.left = thumbRect.right - thumbWidth;
        }
        if(moveListener != null) {
            // Example: a left edge at 12 steps (108.5dp) gives 12 + 8 = 20, and a left edge at 0
            // gives 8. This also runs on ACTION_UP, repeating the current value.
            int distance = (int) (thumbRect.left / stepWidth + 8);
            moveListener.onMove(thumbRect.left, distance);
        }
        invalidate();
        // Always consumes the event, so move and up events keep arriving after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if(progressBitmap == null) {
            // Built once from the first canvas size; later size changes do not rebuild them.
            progressBitmap = createBlueBitmap(w, h);
        }
        if(backgroundBitmap == null) {
            backgroundBitmap = createGrayBitmap(w, h);
        }
        //先保存背景
        int ss = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        //保证和thumb同居中
        canvas.translate(0, thumbOffsetY);
        //画背景
        canvas.drawBitmap(backgroundBitmap, 0,0, bitmapPaint);
        //在底图上画上进度
        bitmapPaint.setXfermode(srcAtopMode);
        // The fill's right end lands at −w + trackWidth + offsetX, which is offsetX when the view
        // is trackWidth wide, so the fill reaches the thumb's centre. SRC_ATOP keeps the fill only
        // where the gray bar already lies in the layer.
        canvas.drawBitmap(progressBitmap, -w + offsetX, 0, bitmapPaint);
        bitmapPaint.setXfermode(null);
        // Merges the bar and drops the translate, so the thumb is drawn at thumbRect's
        // untranslated coordinates.
        canvas.restoreToCount(ss);
        //在上层画滑块
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, outlinePaint);
    }

    public interface OnMoveListener {
        /**
         * result is the thumb's left edge in pixels; db is the step value starting at 8.
         */
        void onMove(float result, int db);
    }
}
