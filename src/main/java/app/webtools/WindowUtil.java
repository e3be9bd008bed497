/*
 * Hides system bars on a window and keeps them hidden by reapplying a full-screen flag set on
 * every system UI visibility change; two further helpers set or clear FLAG_NOT_FOCUSABLE.
 */
package app.webtools;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * window系统util封装
 */

public class WindowUtil {

    /**
     * 设置window隐藏导航栏
     */
    public static void setImmersiveMode(Window window) {
        //隐藏虚拟按键
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //系统UI变化时重新隐藏
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The listener reapplies the flags on every visibility change, whatever
                        // value arrives, so bars that the user reveals are hidden again.
                        int uiOptions = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // IMMERSIVE_STICKY exists only from API 19, so older versions fall
                            // back to LOW_PROFILE, which dims the remaining bar contents rather
                            // than hiding them.
                            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        } else {
                            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        }
                        window.getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
    }


    /**
     * 设置window不可获取焦点
     */
    public static void enableWindowFlag(Window window) {
        // Setting FLAG_NOT_FOCUSABLE stops the window from taking key and input-method focus,
        // while touches still reach it.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * 恢复window可获取焦点
     */
    public static void disableWindowFlag(Window window) {
        // Clearing the flag lets the window take focus again; no other flag is touched.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
