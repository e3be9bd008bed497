/*
 * Static permission helpers for the request flow: they read the permissions the app declares in
 * its manifest, check which permissions in a list are not yet held, and sort the arrays from a
 * runtime permission result into granted, denied and never-ask-again lists. Install-packages and
 * overlay permissions get their own PackageManager and Settings checks, which getDeniedPermissions
 * picks by name. checkManifestRegistered throws when a permission is not declared. A private
 * static set records permissions marked as requested, and isRequestReady reports whether any have
 * been marked.
 */
package com.kk.opencommon.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtils {

    /**
     * True on API 23 and above, where runtime permissions and the overlay check exist.
     */
    public static boolean isAndroidMOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidOOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 获取注册的权限列表
     */
    static List<String> getRequestedPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest. Any failure ends in
            // the catch and gives a null result. This includes an app that declares no
            // permissions, where the array is null and Arrays.asList throws.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            return Arrays.asList(requestedPermissions);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 8.0安装应用权限
     */
    static boolean canRequestInstallPackages(Context context) {
        // Before Android O there is no separate install permission, so the method returns true. On
        // O and above, an app targeting below O is reported as unable, and otherwise
        // PackageManager decides.
        if (isAndroidOOrAbove()) {
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
                return false;
            }
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    static boolean canDrawOverlays(Context context) {
        // On M and above, an app targeting below 23 makes this throw instead of returning, and
        // getDeniedPermissions passes that exception on.
        if (isAndroidMOrAbove()) {
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                throw new RuntimeException("The targetSdkVersion SDK must be 23 or more");
            }
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 得到被拒绝的权限列表
     */
    static ArrayList<String> getDeniedPermissions(Context context, List<String> permissions) {
        // The target check comes before the OS check, so an app targeting below 23 throws even on
        // older devices. Below M nothing is reported as denied and the method returns null.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            throw new RuntimeException("The targetSdkVersion SDK must be 23 or more");
        }
        if (!isAndroidMOrAbove()) {
            return null;
        }
        // Stays null until the first denied permission, so a fully granted list also yields null
        // rather than an empty list.
        ArrayList<String> deniedPermissionList = null;
        for (String p : permissions) {
            // A special permission is added here when its own check says denied. When that check
            // passes, the chain still goes on to the checkSelfPermission branch below.
            if (p.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES) && !canRequestInstallPackages(context)) {
                if (deniedPermissionList == null) {
                    deniedPermissionList = new ArrayList<>();
                }
                deniedPermissionList.add(p);
            } else if (p.equals(Manifest.permission.SYSTEM_ALERT_WINDOW) && !canDrawOverlays(context)) {
                if (deniedPermissionList == null) {
                    deniedPermissionList = new ArrayList<>();
                }
                deniedPermissionList.add(p);
            } else if (context.checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                if (deniedPermissionList == null) {
                    deniedPermissionList = new ArrayList<>();
                }
                deniedPermissionList.add(p);
            }
        }
        return deniedPermissionList;
    }

    /**
     * 从权限结果对应数组中获取权限总是拒绝的权限列表
     */
    static List<String> getNeverAskAgainPermissions(@NonNull Activity activity, String[] permissions,
                                                    int[] grantResults) {
        List<String> neverAskPermissionList = new ArrayList<>();
        // Loops over grantResults, so permissions must be at least as long. A denied entry counts
        // as never-ask-again when the system would show no rationale for it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permissions[i])) {
                neverAskPermissionList.add(permissions[i]);
            }
        }
        return neverAskPermissionList;
    }

    /**
     * 获取拒绝授权的权限列表
     */
    static List<String> getDeniedPermissionsFromResult(@NonNull Activity activity, String[] permissions,
                                                       int[] grantResults) {
        List<String> deniedPermussionList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            // Uses the same index pairing as above and keeps only PERMISSION_DENIED entries, in
            // request order.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermussionList.add(permissions[i]);
            }
        }
        return deniedPermussionList;
    }

    static List<String> getGrantedPermissions(String[] permissions,
                                              int[] grantResults) {
        List<String> deniedPermussionList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            // Keeps entries equal to PERMISSION_GRANTED, in request order; an empty result means
            // nothing was granted.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                deniedPermussionList.add(permissions[i]);
            }
        }
        return deniedPermussionList;
    }

    static void checkManifestRegistered(Activity activity, List<String> deniedPermissions) {
        List<String> requestedPermissions = getRequestedPermissions(activity);
        // A null or empty manifest list throws with a null permission before any name is checked.
        // Otherwise the method throws for the first permission in deniedPermissions that the
        // manifest does not declare.
        if (requestedPermissions == null || requestedPermissions.size() == 0) {
            throw new ManifestRegisterException(null);
        }
        for (String permission : deniedPermissions) {
            if (!requestedPermissions.contains(permission)) {
                throw new ManifestRegisterException(permission);
            }
        }
    }

    /** Permissions marked as asked for; the request fragment asks only when some are. */
    private static final Set<String> requested = new HashSet<>();

    static void markRequested(Activity activity, ArrayList<String> permissions) {
        // The set is private and nothing in this class removes entries, so once any permission is
        // marked, isRequestReady stays true for the rest of the process.
        requested.addAll(permissions);
    }

    static boolean isRequestReady() {
        return !requested.isEmpty();
    }

    static boolean isInstallPermissionGranted(Activity activity) {
        return canRequestInstallPackages(activity);
    }

    static boolean isOverlayPermissionGranted(Activity activity) {
        return canDrawOverlays(activity);
    }

    static List<String> getFailedPermissions(Activity activity, String[] permissions, int[] grantResults) {
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Anything other than PERMISSION_GRANTED counts as failed. The loop runs over
            // permissions, so grantResults must be at least as long; an empty request gives an
            // empty list.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        return failed;
    }
}
