/*
 * Static helpers used across the app, most of them reaching resources and services through the
 * application from BaseApp2. The only shared state is the activity counter and the click throttle.
 * registerActivityCounter must run once at startup for hasNoActiveActivities to mean anything, and
 * allowClick keeps the time of the previous click. The rest are independent lookups and
 * conversions: system UI flags, keyboard, toasts, formatting, files, resources and a permission
 * dialog.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.permission.PermissionSettings;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;




/**
 * Helpers of the class room SDK.
 */
public class AppUtils {

    /**
     * Goes up on every activity start and down on every stop, so it counts the activities now
     * visible; it stays 0 until registerActivityCounter is called.
     */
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
                // Start and stop come in pairs for each activity. Moving from A to B runs B's
                // start (count 2) before A's stop (count 1), so the count never dips to 0 between
                // screens.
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
            // SystemProperties is a hidden class, so it is reached by reflection; any failure on
            // the way returns "", as the get call itself does for an unset key.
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
        // Looks up the platform's status_bar_height dimension by name; 0 when no such resource
        // exists.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Elapsed-realtime of the previous allowClick call, allowed or not; 0 means there has been no
     * click yet.
     */
    private static long lastClickTime;

    private static Context app() {
        return BaseApp2.getApplication();
    }

    public static int dpToPx(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }



    public static int getColor3(int resId) {
        return app().getResources().getColor(resId);
    }

    public static void showShortToast(int resId) {
        showShortToast(getStringById(resId));
    }

    public static void showShortToast(String text) {
        Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
    }


    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersionName() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * True when no activity of the app is started: the app is in the background.
     */
    public static boolean hasNoActiveActivities() {
        // Also true before registerActivityCounter runs, since the count starts at 0.
        return startedActivities <= 0;
    }

    /**
     * False for a second click within 500 ms.
     */
    public static boolean allowClick() {
        long now = SystemClock.elapsedRealtime();
        // Blocked clicks also move lastClickTime. Example: clicks at 1000, 1400 and 2000 ms. The
        // first passes because nothing was recorded, the second comes 400 ms later and fails, and
        // the third comes 600 ms after the second and passes. Steady taps every 400 ms are all
        // refused after the first.
        boolean allowed = lastClickTime == 0 || now - lastClickTime > 500;
        lastClickTime = now;
        return allowed;
    }

    public static void setImmersiveMode(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so this method and the two below
        // overwrite one another, and the last call wins.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setLowProfileMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static void setStableLayout(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view to take the window token from; any other context, or
        // one with no focus, does nothing.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboard(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftInputCompat(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: it is hidden if shown and shown, forced, if hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * "HH:mm" when short, else "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long millis, boolean isShort) {
        // A new formatter is built on every call because SimpleDateFormat keeps state and is not
        // thread-safe; the device time zone applies.
        return new SimpleDateFormat(isShort ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return formatTime(millis, false);
    }

    public static String formatFloat(float value, int digits) {
        // Locale.US keeps the decimal separator a dot; 3.14159 with 2 digits gives "3.14".
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /**
     * The first maxLength characters and "…" when the text is longer.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Example: "abcdef" with 4 gives "abcd…", five characters in all; a null text, or one of
        // at most maxLength, comes back unchanged.
        return text.substring(0, maxLength) + "…";
    }

    public static int getTextWidth(String text, int textSizeSp) {
        Paint paint = new Paint();
        // A fresh Paint with the default typeface, sized in sp through the app's display metrics,
        // so the width holds only for text drawn that way.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, app().getResources().getDisplayMetrics()));
        return (int) paint.measureText(text);
    }

    /**
     * Writes the bitmap to path; null when it can't be written.
     */
    public static File saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        // Missing parent directories are created first so that FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream whatever compress returns; a false from
            // compress gives null, as an exception does.
            return bitmap.compress(format, quality, out) ? file : null;
        } catch (Exception e) {
            Logger.logWarn("AppUtils", "saveBitmap " + e);
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file, so recursion stops there. Children go first because
        // File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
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
                .setPositiveButton(R.string.kk_permission_go_setting,
                        (dialog, which) -> PermissionSettings.open(activity, false));
        // Without force, a cancel button is added and back or an outside touch closes the dialog.
        // With force, setCancelable(false) blocks both, and the settings button, which closes the
        // dialog as AlertDialog buttons do, is the only way out.
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** A tablet: the screen size class is large or above. */
    public static boolean isLargeScreen() {
        // The mask keeps only the size class; LARGE and XLARGE pass, while NORMAL, SMALL and
        // UNDEFINED do not.
        int size = BaseApp2.getApplication().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getColor(int resId) {
        return BaseApp2.getApplication().getResources().getColor(resId);
    }
}
