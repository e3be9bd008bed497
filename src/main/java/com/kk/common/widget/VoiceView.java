/*
 * Small volume meter: a background bitmap with a rounded bar whose lower part fills with the
 * active colour in proportion to the level. onMeasure fixes the size and updateBounds derives the
 * inner bar area. setVoice and setRtcVolume each turn a raw level into the filled rect using their
 * own scale, and onDraw composites the bar in an offscreen layer. Both setters share the volume
 * field and store the raw level.
 */
package com.kk.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class VoiceView extends View {
    private int width = AppUtils.dpToPx(8);
    private int height = AppUtils.dpToPx(11);

    private Bitmap backgroundBitmap;

    private Paint paint;
    private Paint bitmapPaint;

    private RectF volumeRect;
    RectF clipRect;
    /**
     * Inset on each side of the bar; onDraw shifts the canvas right by this amount.
     */
    public int horizontalPadding = AppUtils.dpToPx(2);

    private PorterDuffXfermode xfermode;

    private int volume;

    int activeColor, inactiveColor;
    int cornerRadius;

    private int innerWidth;
    private int innerHeight;

    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        clipRect = new RectF();
        cornerRadius = AppUtils.dpToPx(2);
        activeColor = Color.parseColor("#2CD51D");
        inactiveColor = Color.parseColor("#ABABAB");
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateBounds();
    }

    private void updateBounds() {
        innerWidth = width - horizontalPadding * 2;
        // The bar is 4dp shorter than the view and 2 * horizontalPadding narrower, anchored at the
        // canvas top.
        innerHeight = height - AppUtils.dpToPx(4);
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = innerWidth;
        clipRect.bottom = innerHeight;
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        volumeRect = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_voice_no_volume);
    }

    public void setVoice(int volume) {
        // Skips identical levels; because both setters share this field, the same number passed to
        // the other setter is skipped too.
        if (this.volume == volume) {
            return;
        }
        this.volume = volume;
        float ratio;
        // Levels up to 28 show empty and 250 or more show full; for example, 139 gives (139 - 28)
        // / 222 = 0.5, so with innerHeight 28 the fill starts at y 14.
        if (volume <= 28) {
            ratio = 0;
        } else {
            ratio = (volume - 28f) / 222.0f;
        }

        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }

        // Uses innerHeight from the last measure, so a level set before the first measure yields
        // an empty rect, and that rect is only rebuilt when a different level arrives.
        int barHeight = innerHeight;
        volumeRect.left = 0;
        volumeRect.top = barHeight - (int) (barHeight * ratio);
        volumeRect.right = innerWidth;
        volumeRect.bottom = clipRect.bottom;
        invalidate();
    }

    public void setRtcVolume(int volume) {
        if (this.volume == volume) {
            return;
        }
        this.volume = volume;

        float ratio;
        if (volume <= 0) {
            ratio = 0;
        } else {
            // Linear over 0 to 255; for example, 51 gives 0.2, so a 28 px bar fills its bottom 5
            // px ((int) 5.6).
            ratio = volume / 255f;
        }

        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }

        int barHeight = innerHeight;
        volumeRect.left = 0;
        volumeRect.top = barHeight - (int) (barHeight * ratio);
        volumeRect.right = innerWidth;
        volumeRect.bottom = clipRect.bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        canvas.translate(horizontalPadding, 0);

        // The offscreen layer keeps SRC_IN from mixing with the background bitmap: the active
        // colour survives only where the rounded bar was just drawn, so the fill keeps the bar's
        // rounded corners.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(inactiveColor);

        canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, paint);
        paint.setColor(activeColor);
        paint.setXfermode(xfermode);
        canvas.drawRect(volumeRect, paint);
        paint.setXfermode(null);
        // Composites the layer onto the canvas.
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
