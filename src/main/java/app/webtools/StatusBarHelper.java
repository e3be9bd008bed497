/*
 * Switches a window's status bar to dark icons by trying three paths in order:
 * setMiuiLightStatusBar, then setMeizuLightStatusBar, then the platform light-status-bar flag on
 * API 23+. getStatusBarMode both probes and applies, and returns which path worked as 1, 2 or 3,
 * or 0 if none did. setStatusBarMode and clearStatusBarMode take that number back to re-apply or
 * undo the same path, so callers keep the mode from the first call. All methods are static and
 * keep no state.
 */
package app.webtools;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util2.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏相关处理.
 */
public class StatusBarHelper {
    /**
     * 改变状态栏字体颜色为黑色
     *
     * @param activity 目标Activity
     * @return 0:未设置 1:MIUI 2:Flyme 3:系统原生(API 23+)
     */
    public static int  getStatusBarMode(Activity activity){
        // A null activity gives mode 0 and changes nothing, the same result as a device where no
        // path works.
        if(activity==null){
            return 0;
        }
        return getStatusBarMode(activity.getWindow());
    }

    /**
     * 改变状态栏字体颜色为黑色
     *
     * @param window 目标窗口
     * @return 0:未设置 1:MIUI 2:Flyme 3:系统原生(API 23+)
     */
    public static int  getStatusBarMode(Window window){
        if(window==null){
            return 0;
        }
        // The first path that succeeds has already set dark icons, so the later branches are
        // skipped; below KITKAT nothing is tried and 0 is returned.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiLightStatusBar(window, true)) {
                result = 1;
            } else if (setMeizuLightStatusBar(window, true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR
                // darkens its icons; this call replaces every other visibility flag the decor view
                // had.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }

        }

        return result;
    }

    /**
     * The mode must be a value returned by getStatusBarMode; 0 or any other number does nothing.
     */
    public static void setStatusBarMode(Activity activity, int mode) {
        if(activity==null){
            return;
        }
        if (mode == 1) {
            setMiuiLightStatusBar(activity.getWindow(), true);
        } else if (mode == 2) {
            setMeizuLightStatusBar(activity.getWindow(), true);
        }else if(mode == 3){
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void clearStatusBarMode(Activity activity, int mode) {
        if(activity==null){
            return;
        }
        if (mode == 1) {
            setMiuiLightStatusBar(activity.getWindow(), false);
        } else if (mode == 2) {
            setMeizuLightStatusBar(activity.getWindow(), false);
        }else if(mode==3){
            // Passing 0 clears every system UI visibility flag, including the LAYOUT_FULLSCREEN
            // that mode 3 set, not just the light-status-bar bit.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Sets or clears a dark-icon bit in the meizuFlags field of the window's LayoutParams through
     * reflection. Returns true only when both fields were found and the attributes were written
     * back. A missing field or any other reflection error is swallowed and gives false, which
     * getStatusBarMode reads as "try the next path".
     */
    public static boolean setMeizuLightStatusBar(Window window, boolean dark) {
        if (!AppUtils.isMeizuDevice()) {
            return false;
        }
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null receiver; with bit 4 and
                // value 1, setting gives 5 and clearing gives 1.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changes to the params take effect only once they are set back on the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Reads the dark-mode flag and the window's setExtraFlags(int, int) method by reflection.
     * Setting passes the flag as both value and mask, and clearing passes 0 with the flag as mask.
     * Any lookup or call failure returns false before the platform step below.
     */
    public static boolean setMiuiLightStatusBar(Window window, boolean dark) {
        if (!AppUtils.isXiaomiDevice() || window == null) {
            return false;
        }

        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            return false;
        }

        // On API 23+ the platform flag is also set or reset; errors here are ignored, and true is
        // still returned because the reflective call already succeeded.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

}
