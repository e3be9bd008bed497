package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.kk.opencommon.permission.PermissionSettings;

/**
 * Helpers of the class room SDK.
 */
public class AppUtils {

    private static int startedActivities;

    /**
     * Counts the started activities, so the SDK can tell whether the app is in front.
     */
    public static void registerActivityCounter(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A system property such as "ro.product.model", or "" when it can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceUniqueId() {
        return Settings.Secure.getString(BaseApp2.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeightFromContext(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getStringById(int resId) {
        return BaseApp2.getApplication().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return BaseApp2.getApplication().getString(resId, args);
    }

    /** The app's name as the launcher shows it. */
    public static String getAppLabel() {
        Application app = BaseApp2.getApplication();
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    /**
     * Tells why a denied permission is needed and offers its settings screen; a forced request
     * leaves no way to close the dialog but the settings.
     */
    public static void showPermissionDialog(Activity activity, String tip, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(tip)
                .setCancelable(!force)
                .setPositiveButton(AppResources.StringRes2.kk_permission_go_setting,
                        (dialog, which) -> PermissionSettings.open(activity, false));
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** A tablet: the screen size class is large or above. */
    public static boolean isLargeScreen() {
        int size = BaseApp2.getApplication().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getColor(int resId) {
        return BaseApp2.getApplication().getResources().getColor(resId);
    }
}
