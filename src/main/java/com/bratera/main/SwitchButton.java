/*
 * Draws a checkbox as a rounded track with a circular knob, in place of the default button
 * drawable and background. The checked state comes from the base checkbox, and onDraw combines it
 * with a knob offset and a color blend factor. A click starts an animation that drives the offset
 * and the factor through their setters and invalidates on each frame. At rest the offset is 0 and
 * the factor 1, so the knob sits fully at one end and the track shows the plain checked or
 * unchecked color.
 */
package com.bratera.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;

import com.kk.common.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SwitchButton extends AppCompatCheckBox {

  private static final String TAG = "SwitchButton";
  /**
   * Fallback size in raw pixels, not dp, used when the parent gives no exact size.
   */
  private static final int TRACK_WIDTH = 200;
  private static final int TRACK_HEIGHT = 125;

  private int backgroundColorUnchecked = 0xFFDADEE6;
  private int backgroundColorChecked = 0xFF2FABFF;
  private int buttonColor = Color.WHITE;
  private int disabledCheckedColor = 0xFF97D5FF;

  private Paint paint;
  private RectF trackRect;

  private int strokeWidth = AppUtils.dpToPx(1.0f);

  // for animation
  private long animateDuration = 300L;
  /**
   * At 1 the current state's color is drawn outright; a toggle animates this from 0 to 1.
   */
  private float colorGradientFactor = 1.0f;
  private float buttonCenterXOffset;

  public SwitchButton(Context context) {
    this(context, null);
  }

  public SwitchButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setButtonDrawable(null);
    setBackgroundResource(0);
    setChecked(false);

    paint = new Paint();
    paint.setAntiAlias(true);
    trackRect = new RectF();

    // A checkbox toggles its checked state in performClick before this listener runs, so the
    // animation starts with the new state already set.
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        animateToggle();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
    final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
    final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

    int measuredWidth;
    int measuredHeight;
    if (modeWidth == MeasureSpec.EXACTLY) {
      measuredWidth = sizeWidth;
    } else {
      measuredWidth = getPaddingLeft() + TRACK_WIDTH + getPaddingRight();
    }
    if (modeHeight == MeasureSpec.EXACTLY) {
      measuredHeight = sizeHeight;
    } else {
      measuredHeight = getPaddingTop() + TRACK_HEIGHT + getPaddingBottom();
    }
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    // Redraws at once, so a programmatic change jumps to the new side without animating.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setStrokeWidth(strokeWidth);
    // Each branch blends from the opposite state's color to this state's color. Being disabled
    // changes only the checked end color, so an unchecked disabled switch looks the same as an
    // enabled one.
    if (isChecked()) {
      if (isEnabled()) {
        paint.setColor(
            blendColor(colorGradientFactor, backgroundColorUnchecked, backgroundColorChecked));
      } else {
        paint.setColor(
            blendColor(colorGradientFactor, backgroundColorUnchecked, disabledCheckedColor));
      }
    } else {
      paint.setColor(
          blendColor(colorGradientFactor, backgroundColorChecked, backgroundColorUnchecked));
    }
    trackRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    canvas.drawRoundRect(trackRect, getMeasuredHeight(), getMeasuredHeight(), paint);

    paint.setColor(buttonColor);
    // The radius leaves room for two stroke widths. With zero padding, a 200 by 125 pixel size and
    // a 3 px stroke, the radius is 59.5. A checked knob is then centered at 200 - 59.5 - 6 = 134.5
    // and an unchecked one at 3 + 59.5 + 3 = 65.5.
    float buttonRadius = (getMeasuredHeight() - paint.getStrokeWidth() * 2) / 2;
    float buttonCenterX =
        isChecked()
            ? (getMeasuredWidth() // right
            - buttonRadius
            - paint.getStrokeWidth() - paint.getStrokeWidth()
            - buttonCenterXOffset)
            : (paint.getStrokeWidth() // left
            + buttonRadius
            + paint.getStrokeWidth()
            + buttonCenterXOffset);
    canvas.drawCircle(buttonCenterX, getMeasuredHeight() / 2.0f, buttonRadius, paint);
  }

  private void animateToggle() {
    // from is the knob's full travel, the right center minus the left center; with the numbers
    // above it is 134.5 - 65.5 = 69. The knob is therefore first drawn on its previous side and
    // slides to its new side as the offset falls to 0.
    float buttonRadius = (getMeasuredHeight() - paint.getStrokeWidth() * 2) / 2;
    float offset = 0;
    float from, to;
    from =
        getMeasuredWidth()
            - paint.getStrokeWidth()
            - paint.getStrokeWidth()
            - buttonRadius
            - (paint.getStrokeWidth() + paint.getStrokeWidth() + buttonRadius);
    to = 0;
    offset = from;

    AnimatorSet animatorSet = new AnimatorSet();
    // ObjectAnimator finds setButtonCenterXOffset and setColorGradientFactor by these property
    // names, so renaming either setter stops that part of the animation.
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "buttonCenterXOffset", offset, to);
    animator.setDuration(animateDuration);
    // Only this animator invalidates; the two run together with the same duration, so its redraws
    // also pick up the color factor.
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
          }
        });
    ObjectAnimator colorGradientAnimator =
        ObjectAnimator.ofFloat(this, "colorGradientFactor", 0f, 1f);
    colorGradientAnimator.setDuration(animateDuration);

    animatorSet.play(animator).with(colorGradientAnimator);
    animatorSet.start();
  }

  /**
   * Interpolates each channel linearly and truncates to int. For example, red going from 200 to
   * 100 at ratio 0.25 gives 200 + (100 - 200) * 0.25 = 175. Ratio 0 yields startColor and ratio 1
   * yields endColor.
   */
  private int blendColor(float ratio, int startColor, int endColor) {
    int startR = Color.red(startColor);
    int startB = Color.blue(startColor);
    int startG = Color.green(startColor);
    int startA = Color.alpha(startColor);
    int endR = Color.red(endColor);
    int endB = Color.blue(endColor);
    int endG = Color.green(endColor);
    int endA = Color.alpha(endColor);
    int outA = (int) (startA + ratio * (endA - startA));
    int outR = (int) (startR + (endR - startR) * ratio);
    int outG = (int) (startG + (endG - startG) * ratio);
    int outB = (int) (startB + (endB - startB) * ratio);
    return Color.argb(outA, outR, outG, outB);
  }

  public void setButtonCenterXOffset(float buttonCenterXOffset) {
    this.buttonCenterXOffset = buttonCenterXOffset;
  }

  public void setColorGradientFactor(float colorGradientFactor) {
    this.colorGradientFactor = colorGradientFactor;
  }

  /**
   * Read only when a toggle starts, so a change takes effect on the next animation.
   */
  public void setAnimateDuration(long animateDuration) {
    this.animateDuration = animateDuration;
  }

  public void setBackgroundColorUnchecked(int backgroundColorUnchecked) {
    this.backgroundColorUnchecked = backgroundColorUnchecked;
  }

  public void setBackgroundColorChecked(int backgroundColorChecked) {
    this.backgroundColorChecked = backgroundColorChecked;
  }

  public void setButtonColor(int buttonColor) {
    this.buttonColor = buttonColor;
  }
  
}
