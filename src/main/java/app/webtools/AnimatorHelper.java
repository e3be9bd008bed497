/*
 * Builds ObjectAnimator instances for a view's translation, scale and alpha properties, each with
 * the given duration in milliseconds and a LinearInterpolator so the value changes at constant
 * speed. The animators come back unstarted, so callers start them or group them.
 */
package app.webtools;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorHelper {

    /**
     * With one value the property animates from its current value to that value; with two or more,
     * the values are keyframes spread evenly over the duration.
     */
    public static ObjectAnimator ofTranslationY(View target, int duration, float... value) {
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(target, "translationY", value);
        translationYAnim.setDuration(duration);
        translationYAnim.setInterpolator(new LinearInterpolator());
        return translationYAnim;
    }

    public static ObjectAnimator ofTranslationX(View target, int duration, float... value) {
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(target, "translationX", value);
        translationXAnim.setDuration(duration);
        translationXAnim.setInterpolator(new LinearInterpolator());
        return translationXAnim;
    }

    public static ObjectAnimator ofScaleX(View target, int duration, float... value) {
        // Uses the View.SCALE_X Property object rather than a name string, so the setter is called
        // directly instead of being looked up by name.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, value);
        translationXAnim.setDuration(duration);
        translationXAnim.setInterpolator(new LinearInterpolator());
        return translationXAnim;
    }

    public static ObjectAnimator ofScaleY(View target, int duration, float... value) {
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, value);
        translationXAnim.setDuration(duration);
        translationXAnim.setInterpolator(new LinearInterpolator());
        return translationXAnim;
    }

    public static ObjectAnimator ofAlpha(View target, int duration, float... value) {
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(target, View.ALPHA, value);
        translationXAnim.setDuration(duration);
        translationXAnim.setInterpolator(new LinearInterpolator());
        return translationXAnim;
    }
}
