/*
 * A LinearLayout that infers keyboard show and hide from changes in its own measured height and
 * reports them through KeyboardListener. When isFullScreenDevice is set, each height change
 * toggles a remembered state, except the change right after a configuration change. Otherwise the
 * visible window frame, or the display height in adjustResize, is compared with the measured
 * height, and a gap above a fifth of AppEnvironment.screenHeight counts as shown. Errors from the
 * measurement or from the listener are caught and printed.
 */
package com.kk.opencommon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.util2.AppEnvironment;
import app.util2.Logger;
import app.webtools.FixBugUtil;

/**
 * 监听键盘弹出与收起及键盘高度变化
 */
public class KeyboardPopLayout extends LinearLayout {
    private Activity activity;

    private KeyboardListener listener;
    private boolean skipNextMeasure;

    private boolean isFullScreenDevice;
    static int sMaxHeight;

    public KeyboardPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardPopLayout(Context context) {
        this(context, null);
        // Only this constructor sets isFullScreenDevice; a view inflated from XML goes through the
        // two-argument constructor and takes the measurement path.
        isFullScreenDevice = FixBugUtil.isVivoDevice();
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug("kbd", "keyboard == " + newConfig.screenWidthDp);
        // Marks the next height change so it is skipped rather than counted as a keyboard toggle.
        if(isFullScreenDevice) {
            skipNextMeasure = true;
        }
    }

    private int state = 0;
    /**
     * Null until the first counted change; hide and show also set it.
     */
    private Boolean keyboardShown = null;
    private long lastHeight = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            final int h = MeasureSpec.getSize(heightMeasureSpec);
            // Only a change in height is handled, so repeated measures at the same size never
            // reach the listener.
            if(h == lastHeight) {
                return;
            }
            Logger.logDebug("kbd", "keyboard == onMeasure h=" + h + ",fullheight=" + AppEnvironment.screenHeight + ",status=" + AppEnvironment.statusBarHeight);
            lastHeight = h;
            if(isFullScreenDevice) {
                if(skipNextMeasure) {
                    skipNextMeasure = false;
                    return;
                }
                // The first change sets true and later ones flip it. The listener receives the
                // inverse, so the first reported change says hidden.
                if(keyboardShown == null){
                    keyboardShown = true;
                } else {
                    keyboardShown = !keyboardShown;
                }
                if(listener != null) {
                    listener.onKeyboardChanged(keyboardShown ? false : true, 831);
                }
            } else {
            /**
             * Rect top值为状态栏高度与标题栏（Activity才有）高度之和
             * 获取属性显示窗口，测量之前必须保证主内容视图已经添加
             * 否则会有报错信息，比如在Activity的onCreate（）回调中
             * 界面没出来之前由于主内容视图没添加则会输出0。
             */
                Rect r = new Rect();
                if(getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    //获取可见区域的高度
                    int screenHeight = r.bottom - r.top;
                    //adjustResize模式下改用屏幕高度
                    if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE ||
                            activity.getWindow().getAttributes().softInputMode == (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
                        WindowManager manager = activity.getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        // In adjustResize the window shrinks with the keyboard, so the full
                        // display height, or h if larger, becomes the reference.
                        screenHeight = point.y > h ? point.y : h;
                    }
                    // Example: a reference of 2000 px and a measured h of 1200 give a gap of 800.
                    // With AppEnvironment.screenHeight at 2000 the threshold is 400, so the
                    // keyboard is reported shown with height 800.
                    int arroundKeyboardHeight = screenHeight - h;
                    if (listener != null) {
                        boolean shown = arroundKeyboardHeight > AppEnvironment.screenHeight / 5;
                        listener.onKeyboardChanged(shown, arroundKeyboardHeight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        // Sets the state the next toggle flips, so after hide the next counted change reports
        // shown, and after show it reports hidden.
        keyboardShown = true;
        setVisibility(INVISIBLE);
    }

    public void show() {
        keyboardShown = false;
        setVisibility(VISIBLE);
    }

    public static interface KeyboardListener {
        /**
         * May throw; onMeasure catches and prints anything thrown.
         */
        void onKeyboardChanged(boolean show, int keyboardHeight) throws Exception;
    }

    public static boolean sKeyboardShown;
}
