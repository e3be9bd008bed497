/*
 * Static helpers over the platform: SDK level, the app's label, dp conversion through AppUtils,
 * and two system UI visibility modes for the activity's decor view.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.kk.common.AppUtils;
import com.kk.common.BaseApp;

/** Device and window helpers of the players. */
public class SystemUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppLabel() {
        // Reads the label from the application's manifest info through the package manager.
        return BaseApp.getInstance().getApplicationInfo().loadLabel(BaseApp.getInstance().getPackageManager()).toString();
    }

    public static int dpToPx(int dp) {
        return AppUtils.dpToPx(dp);
    }

    /** Full screen: status and navigation bars hidden until the user swipes. */
    public static void setImmersiveMode(Activity activity) {
        // The LAYOUT flags let content draw under the bars so it does not jump when they hide;
        // IMMERSIVE_STICKY brings them back only briefly on a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Back from full screen: the bars show again over a stable layout. */
    public static void setStableLayout(Activity activity) {
        // Setting only this flag replaces the whole set, clearing the hide and fullscreen flags
        // together.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
