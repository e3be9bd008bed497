/*
 * Switches the status bar between dark and light icons through one of three mechanisms.
 * getStatusBarModeForWindow tries them in order: two vendor-specific reflection paths gated by
 * AppUtils device checks, then the standard light-status-bar flag on API 23+. It returns the first
 * that works, and trying it already applies dark icons. Callers keep that mode number and pass it
 * to setStatusBarLightMode and clearStatusBarLightMode, which apply or undo dark icons the same
 * way. Mode 0 makes both do nothing.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.common.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置状态栏类型和亮度
 */
public class StatusBarUtils {

    /**
     * 检测并设置手机设备的状态栏模式
     *
     * @return 0-未知模式,1-小米模式,2-魅族模式,3-安卓6.0模式
     */
    public static int getStatusBarMode(Activity activity) {
        if (null == activity) {
            return 0;
        }
        return getStatusBarModeForWindow(activity.getWindow());
    }

    public static int getStatusBarModeForWindow(Window window) {
        int mode = 0;
        if (null == window) {
            return mode;
        }
        // Below API 19 nothing is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkMode(window, true)) {
                mode = 1;
            } else if (setMeizuStatusBarDarkIcon(window, true)) {
                mode = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Also sets LAYOUT_FULLSCREEN, so content is laid out behind the status bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                mode = 3;
            }
        }
        return mode;
    }

    /* 设置状态栏黑色字体图标 */
    public static void setStatusBarLightMode(Activity activity, int statusBarMode) {
        if (null == activity) {
            return;
        }
        if (statusBarMode == 1) {
            setMiuiStatusBarDarkMode(activity.getWindow(), true);
        } else if (statusBarMode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), true);
        } else if (statusBarMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /* 恢复状态栏白色字体图标 */
    public static void clearStatusBarLightMode(Activity activity, int statusBarMode) {
        if (null == activity) {
            return;
        }
        if (statusBarMode == 1) {
            setMiuiStatusBarDarkMode(activity.getWindow(), false);
        } else if (statusBarMode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), false);
        } else if (statusBarMode == 3) {
            // Passing 0 clears every system UI flag, including the fullscreen layout flag set
            // earlier.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Meizu 设备设置状态栏字体图标颜色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        if (!AppUtils.isSpecialDevice()) return false;
        // Stays false if the device check fails, the window is null or any reflection step throws.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the static flag bit and the window's current flags, then sets or clears
                // only that bit: with flags 0b0001 and bit 0b0100, dark gives 0b0101 and clearing
                // gives 0b0001 again.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(wmLayoutParams);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(wmLayoutParams, value);
                // The changed attributes take effect only once they are set back on the window.
                window.setAttributes(wmLayoutParams);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Miui 设备设置状态栏字体图标颜色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {

        if (!AppUtils.isTargetManufacturer()) {
            return false;
        }
        if (window == null) {
            return false;
        }

        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            // setExtraFlags takes a value and a mask. For dark, the flag is passed as both,
            // turning it on; for clearing, 0 is passed with the flag as mask, turning only that
            // bit off.
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            return false;
        }

        // Once the reflective call has succeeded, the method returns true even if this
        // standard-flag step fails, since that exception is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    //浅色状态栏，深色字体图标
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.getDecorView().setSystemUiVisibility(0);
                }
            }
        } catch (Exception e) {

        }
        return true;
    }
}
