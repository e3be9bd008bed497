/*
 * Collects permissions and options through chained calls, then in request() drops the ones already
 * granted and hands the rest to a new PermissionFragment attached to the activity. Callers start
 * with from(), add single permissions or whole groups, optionally call setOptions, and finish with
 * request. If nothing is left to ask for, the callback gets onResult with everything granted and
 * no fragment is created. Static helpers check permissions without asking for them and delegate to
 * PermissionSettings.open.
 */
package com.kk.opencommon.permission;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限请求器.
 */
public final class PermissionRequest {
    private Activity mActivity;

    private boolean mShowFailedTip;
    private boolean mForceRequest;

    private List<String> mPermissions = new ArrayList<>();

    private PermissionRequest(@NonNull Activity activity) {
        mActivity = activity;
    }

    /**
     * Takes the support fragment's activity at construction; if the fragment is not attached yet
     * this is null, and request() then throws.
     */
    private PermissionRequest(@NonNull Fragment fragment) {
        this.mActivity = fragment.getActivity();
    }

    public static PermissionRequest from(@NonNull Activity activity) {
        return new PermissionRequest(activity);
    }

    public static PermissionRequest from(@NonNull Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    /**
     * 添加权限
     */
    public PermissionRequest addPermissions(@NonNull String... permissions) {
        // Appends in order and keeps duplicates; the list is filtered against granted permissions
        // only in request().
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * 添加权限组
     */
    public PermissionRequest addPermissionGroups(@NonNull String[]... permissionGroups) {
        for (String[] permissions : permissionGroups) {
            mPermissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    /**
     * 设置权限申请选项
     *
     * @param showFailedTip 权限拒绝后, 是否展示提示对话框
     * @param forceRequest  权限拒绝后, 是否强制请求权限
     */
    public PermissionRequest setOptions(boolean showFailedTip, boolean forceRequest) {
        this.mShowFailedTip = showFailedTip;
        this.mForceRequest = forceRequest;
        return this;
    }

    /**
     * 执行权限请求
     */
    public void request(PermissionCallback callback) {
        if ((mPermissions == null || mPermissions.size() == 0) && callback != null) {
            callback.onResult(mPermissions, true);
        }
        // A null activity or a null callback throws, but a finishing activity returns silently
        // without calling back.
        if (mActivity == null) {
            throw new IllegalArgumentException("The activity is empty");
        }
        if (callback == null) {
            throw new IllegalArgumentException("The permission request callback interface must be implemented");
        }
        if (mActivity.isFinishing()) {
            return;
        }
        //过滤掉已经申请通过了的权限
        ArrayList<String> deniedPermissions = PermissionUtils.getDeniedPermissions(mActivity, mPermissions);
        // If no denied permissions remain, the callback gets the full requested list as granted
        // and no fragment is added.
        if (deniedPermissions == null || deniedPermissions.size() == 0) {
            if (callback != null) {
                callback.onResult(mPermissions, true);
            }
            return;
        }
        // Manifest registration is checked on the denied list before any fragment is added.
        PermissionUtils.checkManifestRegistered(mActivity, deniedPermissions);

        //添加 invisible fragment
        PermissionFragment permissionFragment = PermissionFragment.newInstance(
                new ArrayList<>(deniedPermissions), mShowFailedTip, mForceRequest);
        // The fragment was built from a fresh copy of the denied list; attach registers the
        // callback and adds the fragment.
        permissionFragment.attach(mActivity, callback);
    }

    /**
     * 判断是否拥有某些权限.
     *
     * @param context     上下文.
     * @param permissions 所申请的权限.
     * @return true, 拥有权限; false, 否则
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // True when PermissionUtils reports none of the given permissions denied, or returns null.
        ArrayList<String> deniedPermissions = PermissionUtils.getDeniedPermissions(context, Arrays.asList(permissions));
        return deniedPermissions == null || deniedPermissions.size() == 0;
    }

    /**
     * 判断是否拥有某些权限组.
     */
    public static boolean hasPermissionGroups(Context context, String[]... permissionGroups) {
        // Flattens all groups into one list and checks it the same way as hasPermissions.
        List<String> permissionList = new ArrayList<>();
        for (String[] permissions : permissionGroups) {
            permissionList.addAll(Arrays.asList(permissions));
        }
        ArrayList<String> deniedPermissions = PermissionUtils.getDeniedPermissions(context, permissionList);
        return deniedPermissions == null || deniedPermissions.size() == 0;
    }

    /**
     * 打开设置页面
     */
    public static void openSettings(Context context) {
        PermissionSettings.open(context, false);
    }

    /**
     * Delegates to PermissionUtils.isAndroidMOrAbove and keeps no state of its own.
     */
    public static boolean isRequestPending() {
        return PermissionUtils.isAndroidMOrAbove();
    }
}
