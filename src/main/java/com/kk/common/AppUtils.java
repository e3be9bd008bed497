/*
 * Gathers static helpers for the main app. Most of them reach resources, system services and
 * folders through BaseApp.getInstance(), so they work only after BaseApp.onCreate has set that
 * instance. Every confirm dialog variant ends in buildConfirmDialog, which fills a CommonDialog
 * builder; the Res variants first turn string ids into text. The network checks share
 * getNetworkType, and the cache size and clear helpers share cacheDirs and a recursive walk of
 * each folder. The remaining formatters and checks depend only on their arguments, except
 * tryAcquireToastSlot, which keeps the time of the last accepted call in a static field.
 */
package com.kk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.kk.common.widget.CommonDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;



/**
 * Helpers of the main app.
 */
public class AppUtils {

    public static String getStringById(int resId) {
        return BaseApp.getInstance().getString(resId);
    }

    private static PackageInfo getPackageInfo() {
        try {
            // A failed lookup yields null, which the two version getters below turn into "" and 0.
            return BaseApp.getInstance().getPackageManager().getPackageInfo(BaseApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // A failed lookup also gives 0, and UserSession.isPrivacyUnagreed compares the stored
        // agreed code with this value.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, not only cellular, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The extension of a file name or URL, lower case and without the dot, or "" when it has none.
     */
    public static String getFileExtension(String name) {
        // The name is taken first, so a dot in a folder or in the query is never read as an
        // extension: "v1.2/readme" gives "" and "a/B.MP4?t=1" gives "mp4".
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    /**
     * The last path segment of a file path or URL, without a query.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The query is cut before the last slash is looked for, so a slash inside the query cannot
        // be taken as the end of the path; with no slash at all, lastIndexOf gives -1 and the
        // whole text is returned.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Shows a confirm dialog: title, message, a confirm and an optional cancel button, each with
     * its listener; the dialog closes after either.
     */
    public static Dialog buildConfirmDialogDefault(Context context, String title, CharSequence message,
                                                   String confirmText, View.OnClickListener confirmListener,
                                                   String cancelText, View.OnClickListener cancelListener,
                                                   boolean backCancelable, boolean outsideCancelable) {
        // Passes false for centerMessage, so the message keeps the dialog's default alignment.
        return buildConfirmDialog(context, title, message, confirmText, confirmListener, cancelText, cancelListener,
                backCancelable, outsideCancelable, false);
    }

    /**
     * The login is no longer valid: the session is cleared and the app starts again from its
     * launcher, which opens the login.
     */
    public static void handleTokenInvalid(Activity activity) {
        // The session is cleared before the relaunch so the restarted app finds no token.
        UserSession.getInstance().logout();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        BaseApp.getInstance().finishAllActivities();
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK starts the launcher in a fresh task with nothing behind it,
            // so Back cannot return to a screen of the old session; without a launch intent the
            // app only closes its activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    public static void hideKeyboardFromActivity(Context context) {
        // Only an Activity has a focused view whose window token can be used; for any other
        // context nothing happens.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showToast(String text) {
        // Null or empty text shows nothing; the application context lets a toast appear even after
        // the calling activity has closed.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastByRes(int resId) {
        showToast(getStringById(resId));
    }

    public static String getStringFormatted(int resId, Object... args) {
        return BaseApp.getInstance().getString(resId, args);
    }

    public static int getColorById(int resId) {
        return BaseApp.getInstance().getResources().getColor(resId);
    }

    public static int dpToPx(float dp) {
        // The result is rounded, not truncated: 7 dp at density 1.5 is 10.5, which gives 11 px.
        return Math.round(dp * BaseApp.getInstance().getResources().getDisplayMetrics().density);
    }

    public static boolean isWifiConnected() {
        return "wifi".equals(getNetworkType(BaseApp.getInstance()));
    }

    public static boolean isMobileConnected() {
        return "mobile".equals(getNetworkType(BaseApp.getInstance()));
    }

    /** Milliseconds as "mm:ss", e.g. 125500 gives "02:05". */
    public static String formatSecondsMinutes(float millis) {
        // The fraction of a second is cut off and minutes are not wrapped at 60, so 3725000 ms
        // gives "62:05".
        long seconds = (long) (millis / 1000);
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Bytes as B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5KB". */
    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size drops below 1024 or the largest unit is reached, so 3 TB
        // still comes out in GB; below 1024 bytes the whole number is printed with no decimal,
        // e.g. 512 gives "512B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + units[0] : String.format(java.util.Locale.US, "%.1f%s", size, units[unit]);
    }

    /** True when the text is made of digits only. */
    public static boolean isNumeric(String text) {
        // Only ASCII digits pass, null or empty text fails, and a sign or decimal point makes the
        // result false.
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    /** A mainland mobile number: 11 digits, 13x to 19x. */
    public static boolean isValidPhone(String phone) {
        // matches covers the whole string, so a longer text, spaces or a leading + fail; null
        // fails too.
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }

    /** A message dialog with a confirm and an optional cancel button (no cancel when its text is empty). */
    public static Dialog buildConfirmDialogSimple(Context activity, String message, String confirmText,
                                                  View.OnClickListener confirmListener, String cancelText,
                                                  View.OnClickListener cancelListener) {
        return buildConfirmDialogDefault(activity, null, message, confirmText, confirmListener, cancelText,
                cancelListener, true, true);
    }

    /** buildConfirmDialogSimple with string ids; 0 leaves a text out. */
    public static Dialog buildConfirmDialogResSimple(Activity activity, int messageId, int confirmId,
                                                     View.OnClickListener confirmListener, int cancelId,
                                                     View.OnClickListener cancelListener) {
        // An id of 0 would not resolve as a resource, so it is turned into null before any lookup.
        return buildConfirmDialogSimple(activity, messageId == 0 ? null : getStringById(messageId),
                confirmId == 0 ? null : getStringById(confirmId), confirmListener,
                cancelId == 0 ? null : getStringById(cancelId), cancelListener);
    }

    public static void startActivityOfClass(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /** Keeps the first 3 and last 4 characters, e.g. 138****0001; shorter text stays as it is. */
    public static String maskSensitive(String text) {
        // Eight characters is the least that hides anything: "12345678" becomes "123****5678",
        // with only the fourth character masked.
        if (text == null || text.length() < 8) {
            return text;
        }
        return text.substring(0, 3) + "****" + text.substring(text.length() - 4);
    }

    private static File[] cacheDirs() {
        // The external cache folder is null when shared storage is unavailable; both callers skip
        // a null entry.
        return new File[]{BaseApp.getInstance().getCacheDir(), BaseApp.getInstance().getExternalCacheDir()};
    }

    private static long sizeOf(File file) {
        // A file adds its own length, and a folder adds the sum of its children, since listFiles
        // gives null for a plain file or an unreadable folder.
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** The size of the app's cache folders, e.g. "0.0M" or "12.3M". */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += dir == null ? 0 : sizeOf(dir);
        }
        // Bytes are divided twice by 1024 and printed with one decimal: 12,900,000 bytes gives
        // "12.3M".
        return String.format(java.util.Locale.US, "%.1fM", size / 1024f / 1024f);
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before each is deleted because a folder must be empty to be
                // removed; the cache folders themselves are kept.
                deleteContents(child);
                child.delete();
            }
        }
    }

    /** Deletes what the cache folders hold; run it off the main thread. */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            deleteContents(dir);
        }
    }

    /** The same confirm dialog as buildConfirmDialogDefault, shown at once. */
    public static Dialog buildConfirmDialogSeq(Context context, String title, String message,
                                               String confirmText, View.OnClickListener confirmListener,
                                               String cancelText, View.OnClickListener cancelListener,
                                               boolean backCancelable, boolean outsideCancelable) {
        return buildConfirmDialogDefault(context, title, message, confirmText, confirmListener, cancelText,
                cancelListener, backCancelable, outsideCancelable);
    }

    /** A number's text without a fraction of zeros, e.g. "100.0" gives "100" and "12.50" gives "12.5". */
    public static String trimZeros(String number) {
        // Zeros are stripped only when there is a point, or "100" would become "1"; once "100.0"
        // loses its zeros, the trailing point is removed too, giving "100".
        return number.contains(".") ? number.replaceAll("0+$", "").replaceAll("\\.$", "") : number;
    }

    public static int spToPx(float sp) {
        // scaledDensity includes the user's font size setting, so the same sp gives more pixels
        // when text is set larger.
        return Math.round(sp * BaseApp.getInstance().getResources().getDisplayMetrics().scaledDensity);
    }

    /** Writes the bitmap to path (its folder made if missing); false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        // A folder that could not be made shows up as a FileNotFoundException, which is an
        // IOException, so the method returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label, only the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the soft keyboard when it is closed, closes it when it is open. */
    public static void toggleKeyboardApp(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /** "16:22", "昨天", "02月06日" or "2013年02月06日", as near as the time is to now. */
    public static String formatDateSmart(long time) {
        try {
            // When the friendly format cannot parse its input, the plain date format of DateUtils
            // is used instead.
            return app.date.DateUtils.formatFriendlyDate(new java.util.Date(time));
        } catch (java.text.ParseException e) {
            return app.date.DateUtils.formatDate(time);
        }
    }

    /** Full-width letters, digits and signs (and the ideographic space) as their half-width forms, one for one. */
    public static String toHalfWidthAlt(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // Full-width signs U+FF01 to U+FF5E sit exactly 0xFEE0 above ASCII 0x21 to 0x7E,
                // so the subtraction maps them one for one: U+FF21 becomes 'A'.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** "yyyy-MM-dd HH:mm-HH:mm" within one day, else both ends in full. */
    public static String formatDateRangeSmart(long start, long end) {
        // Whether both ends fall on one day is found by comparing their yyyy-MM-dd texts in the
        // device time zone; each call makes its own SimpleDateFormat, so no instance is shared
        // between threads.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(start);
        boolean sameDay = day.equals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(end));
        // The start is always written in full; only the end shrinks to HH:mm when both ends fall
        // on the same day.
        return formatDateTime(start) + "-" + (sameDay ? new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(end) : formatDateTime(end));
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(long time) {
        return app.date.DateUtils.formatDateTime(time);
    }

    /** Fen as yuan with two decimals and the yuan sign, e.g. 19900 gives "¥199.00". */
    public static String formatPrice(long fen) {
        // Integer division gives the yuan and the remainder the fen, padded to two digits: 1905
        // gives "¥19.05".
        return String.format(java.util.Locale.US, "¥%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    /** A duration as "HH:mm:ss", e.g. 900000 gives "00:15:00". */
    public static String formatTimeOfDay(long millis) {
        long seconds = millis / 1000;
        // Hours are not wrapped at 24, while minutes and seconds are taken modulo 60: 3725000 ms
        // gives "01:02:05".
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A confirm dialog from string ids; a cancel id of 0 shows no cancel button. */
    public static Dialog buildConfirmDialogRes(Activity activity, int titleId, int confirmId, View.OnClickListener confirmListener,
                                               int cancelId, View.OnClickListener cancelListener,
                                               boolean backCancelable, boolean outsideCancelable) {
        // The title and confirm ids are always looked up and must be valid; only a cancel id of 0
        // becomes null, and the dialog gets no message.
        return buildConfirmDialogDefault(activity, getStringById(titleId), null, getStringById(confirmId), confirmListener,
                cancelId == 0 ? null : getStringById(cancelId), cancelListener, backCancelable, outsideCancelable);
    }

    /** buildConfirmDialogDefault whose message may be centred. */
    public static Dialog buildConfirmDialog(Context context, String title, CharSequence message,
                                            String confirmText, View.OnClickListener confirmListener,
                                            String cancelText, View.OnClickListener cancelListener,
                                            boolean backCancelable, boolean outsideCancelable, boolean centerMessage) {
        // Each argument is handed unchanged to the matching CommonDialog builder setter.
        return new CommonDialog.CommonDialogBuilder(context)
                .setTitle(title)
                .setSpannedMessage(message)
                .setConfirmText(confirmText)
                .setConfirmListener(confirmListener)
                .setCancelText(cancelText)
                .setCancelListener(cancelListener)
                .setBackCancelable(backCancelable)
                .setOutsideCancelable(outsideCancelable)
                .setCenterGravity(centerMessage)
                .create();
    }

    /**
     * Elapsed realtime of the last accepted call; 0 means none yet.
     */
    private static long lastSlotTime;

    /** False when the last slot was taken less than half a second ago: repeated taps act once. */
    public static boolean tryAcquireToastSlot() {
        long now = android.os.SystemClock.elapsedRealtime();
        // Only accepted calls move the mark: with taps at 10000, 10300 and 10600 ms, the first and
        // third pass and the second is refused; elapsed realtime ignores changes to the wall
        // clock.
        if (lastSlotTime != 0 && now - lastSlotTime < 500) {
            return false;
        }
        lastSlotTime = now;
        return true;
    }

    /** A Meizu (Flyme) device. */
    public static boolean isSpecialDevice() {
        return "meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /** A Xiaomi (MIUI) device. */
    public static boolean isTargetManufacturer() {
        return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /** A Huawei device. */
    public static boolean isTargetManufacturerAlt() {
        return "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }


    /** A lesson's time of day, e.g. "09:00-09:45". */
    public static String formatDateRange(long start, long end) {
        return app.date.DateUtils.formatHourMinute(start) + "-" + app.date.DateUtils.formatHourMinute(end);
    }


    /** The content URI, through the app's FileProvider, that lets another app read the file. */
    public static android.net.Uri getFileUri(Context context, java.io.File file) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".fileprovider", and the file must lie under one of its configured paths, or
        // getUriForFile throws IllegalArgumentException.
        return android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }


    public static int getStatusBarHeightCtx(Context context) {
        return app.util2.AppUtils.getStatusBarHeightFromContext(context);
    }
}
