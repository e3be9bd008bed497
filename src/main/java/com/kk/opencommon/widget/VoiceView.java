/*
 * Shows a small volume meter. A background bitmap is drawn first, then a rounded grey bar whose
 * bottom part is filled with green up to a level, clipped to the bar's rounded shape. `setVoice`
 * takes a 0..200 scale and plays a one-second random bounce that starts at that level.
 * `setRtcVolume` takes a 0..255 scale and sets the level directly. Both share the `volume` field
 * to ignore repeated values, and both write `barRect`.
 */
package com.kk.opencommon.widget;

import android.animation.ValueAnimator;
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
import android.view.animation.LinearInterpolator;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Arrays;
import java.util.Random;

@NBSInstrumented
public class VoiceView extends View {
    /**
     * Horizontal inset applied on both sides of the bar.
     */
    public int offsetX = AppUtils.dpToPx(2);
    RectF roundRect = new RectF();
    int cornerRadius = AppUtils.dpToPx(2);
    int activeColor = Color.parseColor("#2CD51D");
    int inactiveColor = Color.parseColor("#ABABAB");
    /**
     * Used when the measure spec is not EXACTLY; an exact spec overwrites it, and `updateBounds`
     * reads it.
     */
    private int defaultWidth = AppUtils.dpToPx(8);
    private int defaultHeight = AppUtils.dpToPx(11);
    private Paint barPaint;
    private PorterDuffXfermode xfermode;
    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    private int innerWidth;
    private int innerHeight;
    private RectF barRect;
    /**
     * Last value passed to either setter, compared to skip repeats.
     */
    private int volume;
    private ValueAnimator animator;
    private float[] randomHeights = new float[3];
    private Random random;

    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any non-exact spec is replaced by an exact one at the default size, so the view always
        // measures to these values.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            defaultHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //计算尺寸
        updateBounds();
    }

    private void updateBounds() {
        // With the default 8dp by 11dp, the bar is 4dp wide and 7dp tall. Before the first measure
        // both inner sizes are 0, so levels set then resolve to height 0.
        innerWidth = defaultWidth - (offsetX * 2);
        innerHeight = defaultHeight - AppUtils.dpToPx(4);

        roundRect.left = 0;
        roundRect.top = 0;
        roundRect.right = innerWidth;
        roundRect.bottom = innerHeight;
    }

    private void initialize() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.YELLOW);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barRect = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.kk_voice_no_volume);
        random = new Random();
    }

    public void setVoice(int voice) {
        // A repeated value is ignored. A new value is stored even while an animation runs, but it
        // then has no visible effect.
        if (this.volume == voice) {
            return;
        }

        this.volume = voice;

        if (animator != null && animator.isRunning()) {
            return;
        }

        // Clamped to 0..1; a value of 100 gives half of `innerHeight`.
        float volume = (float) voice / 200;
        if (volume > 1.0f) {
            volume = 1.0f;
        } else if (volume < 0f) {
            volume = 0f;
        }
        int currentHeight = (int) (volume * innerHeight);
        //random height
        float percent1 = random.nextFloat();
        float percent2 = random.nextFloat();
        float percent3 = random.nextFloat();
        randomHeights[0] = percent1;
        randomHeights[1] = percent2;
        randomHeights[2] = percent3;
        Arrays.sort(randomHeights);
        // The peak is 50-99% of the full view height, the middle 30-49% and the low 0-29%. Values
        // above `innerHeight` push the fill's top above the bar, and the layer clipping hides the
        // excess.
        int maxHeight = (int) (((float) (50 + random.nextInt(50)) / 100) * defaultHeight);
        int midHeight = (int) (((float) (30 + random.nextInt(20)) / 100) * defaultHeight);
        int minHeight = (int) (((float) random.nextInt(30)) / 100 * defaultHeight);


        // Eight keyframes over 1000 ms linear: about 143 ms per segment, ending at 0 so the bar
        // empties.
        animator = ValueAnimator.ofInt(currentHeight,
                maxHeight, midHeight, minHeight, maxHeight, midHeight, minHeight, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> onAnimationStep(animation));

        animator.start();
    }

    private void onAnimationStep(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        barRect.left = 0;
        // The fill rises from the fixed bottom, so a larger value means a higher top edge.
        barRect.top = innerHeight - value;
        barRect.right = innerWidth;
        barRect.bottom = roundRect.bottom;

        invalidate();
    }

    public void setRtcVolume(int volume) {
        if (this.volume == volume) {
            return;
        }

        this.volume = volume;

        // A value of 128 gives about 0.502, roughly half the bar. This does not stop a running
        // `setVoice` animation, whose next frame overwrites `barRect`.
        float percent = 0f;
        if (volume <= 0) {
            percent = 0f;
        } else {
            percent = ((float) volume) / ((float) 255);
        }

        if (percent > 1.0f) {
            percent = 1.0f;
        } else if (percent < 0f) {
            percent = 0f;
        }

        int minVal = (int) (percent * innerHeight);
        barRect.left = 0;
        barRect.top = innerHeight - minVal;
        barRect.right = innerWidth;
        barRect.bottom = roundRect.bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        canvas.translate(offsetX, 0);
        // An offscreen layer makes `SRC_IN` composite against the grey rounded bar alone, not the
        // background bitmap, so green appears only inside the bar's shape.
        int state = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        barPaint.setColor(inactiveColor);
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, barPaint);
        barPaint.setColor(activeColor);
        barPaint.setXfermode(xfermode);
        canvas.drawRect(barRect, barPaint);
        // Cleared so the next frame's grey bar draws normally.
        barPaint.setXfermode(null);
        canvas.restoreToCount(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer invalidates a detached view.
        if (animator != null) {
            animator.cancel();
        }
    }
}
