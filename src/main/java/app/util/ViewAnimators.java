/*
 * Builds ObjectAnimators for a view's translation, scale and alpha properties, each with the given
 * duration in milliseconds and a linear interpolator. Nothing is started here; the caller must
 * start the returned animator or add it to a set.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ViewAnimators {
    /**
     * 创建Y轴平移动画
     */
    public static ObjectAnimator animateTranslationY(View view, int dur, float... fromTo) {
        // fromTo follows ObjectAnimator.ofFloat: one value animates from the property's current
        // value to it, and two or more are passed through in order. For example, 0, 100 moves the
        // view 100 pixels down.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", fromTo);
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * 创建X轴平移动画
     */
    public static ObjectAnimator animateTranslationX(View view, int dur, float... fromTo) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", fromTo);
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * X轴缩放
     */
    public static ObjectAnimator animateScaleX(View view, int dur, float... fromTo) {
        // Uses the View.SCALE_X property object instead of a name string, so no setter has to be
        // looked up by name.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, fromTo);
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * Y轴缩放
     */
    public static ObjectAnimator animateScaleY(View view, int dur, float... fromTo) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, fromTo);
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * 创建透明度动画
     */
    public static ObjectAnimator animateAlpha(View view, int dur, float... fromTo) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, fromTo);
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }
}
