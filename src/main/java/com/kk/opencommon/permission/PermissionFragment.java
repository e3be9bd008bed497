/*
 * Runs one runtime-permission request from a fragment with no UI that is added to the caller's
 * activity, and reports the outcome through a PermissionCallback. newInstance picks a request code
 * that no pending callback holds and stores the permissions and options in the arguments. attach
 * registers the callback in a static map under that code and adds the fragment. When the activity
 * is created, missing install-package or overlay permissions open their settings pages, and the
 * first return from one re-requests after a delay; otherwise the permissions are requested at
 * once, or once the fragment is attached. The result handler reports the granted and denied lists,
 * may show a tip dialog, then drops the callback and removes the fragment.
 */
package com.kk.opencommon.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.util2.AppUtils;

import app.webtools.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 用于申请权限的无界面 Fragment
 */
public final class PermissionFragment extends Fragment {

    private static final String TAG = "d";
    private static final String KEY_PERMISSION_GROUP = "permission_group";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_SHOW_FAILED_TIP = "request_show_failed_tip";
    private static final String KEY_FORCE = "request_force";


    /**
     * Static and keyed by request code, so onRequestPermissionsResult finds the callback from the
     * code the system returns; an entry is removed once its result is reported.
     */
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    private boolean attached = false;
    /**
     * Set when requestPermission runs before onAttach; onAttach executes it once and then clears
     * it.
     */
    private Task pendingTask = null;

    /**
     * Draws random request codes from 0 to 254 until one has no pending callback; for example, if
     * 17 is drawn while 17 is still held, it draws again. The chosen code, the permissions and the
     * options are stored in the arguments.
     */
    public static PermissionFragment newInstance(ArrayList<String> permissionGroup,
                                                 boolean showFailedTip, boolean forceRequest) {
        final PermissionFragment permissionFragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        int requestCode;
        do {
            requestCode = new Random().nextInt(255);
        } while (callbacks.get(requestCode) != null);
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putStringArrayList(KEY_PERMISSION_GROUP, permissionGroup);
        bundle.putBoolean(KEY_SHOW_FAILED_TIP, showFailedTip);
        bundle.putBoolean(KEY_FORCE, forceRequest);
        permissionFragment.setArguments(bundle);
        return permissionFragment;
    }

    /**
     * Registers the callback under this fragment's code first, then adds the fragment tagged with
     * the activity's class name; commitAllowingStateLoss lets the add go through even after the
     * activity state was saved.
     */
    public void attach(Activity activity, PermissionCallback callback) {
        Log.i(TAG, "prepareRequest activity = " + activity + " add fragment");
        int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
        callbacks.put(requestCode, callback);
        activity.getFragmentManager().beginTransaction().add(this, activity.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> permissionGroup = getArguments().getStringArrayList(KEY_PERMISSION_GROUP);
        // If install-package or overlay permission is listed and not yet held, each missing one
        // opens its settings page instead of the normal dialog. Both pages may open, sharing one
        // request code.
        if (((permissionGroup.contains(PermissionTips.REQUEST_INSTALL_PACKAGES)) && !PermissionUtils.canRequestInstallPackages(getActivity()))
                || (permissionGroup.contains(PermissionTips.SYSTEM_ALERT_WINDOW) && !PermissionUtils.canDrawOverlays(getActivity()))) {
            //特殊权限：安装应用权限与悬浮窗权限需要跳转单独的页面进行申请
            if ((permissionGroup.contains(PermissionTips.REQUEST_INSTALL_PACKAGES)) && !PermissionUtils.canRequestInstallPackages(getActivity())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getActivity().getPackageName())), getArguments().getInt(KEY_REQUEST_CODE));
            }

            if (permissionGroup.contains(PermissionTips.SYSTEM_ALERT_WINDOW) && !PermissionUtils.canDrawOverlays(getActivity())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), getArguments().getInt(KEY_REQUEST_CODE));
            }
        } else {
            requestPermission();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        if (pendingTask != null) {
            pendingTask.execute();
            pendingTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    public void requestPermission() {
        Log.i(TAG, "requestPermission()  mIsAttachToActivity = " + attached);
        // When called before attachment, it stores itself as pendingTask and returns, and onAttach
        // runs it later.
        if (!attached) {
            pendingTask = new Task() {
                @Override
                public void execute() {
                    requestPermission();
                }
            };
            return;
        }
        // Below Android M no request is made here.
        if (PermissionUtils.isAndroidMOrAbove()) {
            ArrayList<String> permissionGroup = getArguments().getStringArrayList(KEY_PERMISSION_GROUP);
            requestPermissions(permissionGroup.toArray(
                    new String[permissionGroup.size() - 1]), getArguments().getInt(KEY_REQUEST_CODE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        Log.i(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions = " + permissions + " grantResults = " + grantResults);
        if (callback == null) {
            return;
        }
        //权限申请结果
        for (int i = 0; i < permissions.length; i++) {
            // The two settings-page permissions are re-checked directly and their results
            // overwritten, so the outcome reflects what the user chose on those pages.
            if (PermissionTips.REQUEST_INSTALL_PACKAGES.equals(permissions[i])) {
                if (PermissionUtils.canRequestInstallPackages(getActivity())) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            if (PermissionTips.SYSTEM_ALERT_WINDOW.equals(permissions[i])) {
                if (PermissionUtils.canDrawOverlays(getActivity())) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                }
            }
        }
        //有一个申请不成功，则不算成功
        List<String> succeedPermissions = PermissionUtils.getGrantedPermissions(permissions, grantResults);
        // Counts as all granted only when every returned permission is in the granted list. For
        // example, 2 of 3 granted gives onResult with those 2 and false, then onDenied.
        if (succeedPermissions.size() == permissions.length) {
            callback.onResult(succeedPermissions, true);
            Log.i(TAG, "onRequestPermissionsResult succeedPermissions = " + succeedPermissions);
        } else {
            if (!succeedPermissions.isEmpty()) {
                callback.onResult(succeedPermissions, false);
            }
            List<String> failPermissions = PermissionUtils.getDeniedPermissionsFromResult(getActivity(), permissions, grantResults);
            // With the tip enabled, a dialog is shown as well. An empty tip shows nothing.
            if (getArguments().getBoolean(KEY_SHOW_FAILED_TIP)) {
                String failedTip = PermissionTips.buildTip(failPermissions);
                boolean forceRequest = getArguments().getBoolean(KEY_FORCE, false);
                if (!TextUtils.isEmpty(failedTip)) {
                    // 展示失败提示
                    AppUtils.showPermissionDialog(getActivity(), failedTip, forceRequest);
                }
            }
            // Always called in this branch, even after a partial onResult.
            callback.onDenied(failPermissions);
            Log.i(TAG, "onRequestPermissionsResult succeedPermissions = "
                    + succeedPermissions + " failPermissions = " + failPermissions);
        }
        Log.i(TAG, "onRequestPermissionsResult remove fragment");
        // The callback entry is dropped before the fragment removes itself, which frees the
        // request code for later draws.
        callbacks.remove(requestCode);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
    }

    private boolean resultHandled;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // Only the first return carrying this fragment's code counts: resultHandled blocks the
        // second when both settings pages were opened, and requestPermission re-runs half a second
        // later.
        if (!resultHandled && requestCode == getArguments().getInt(KEY_REQUEST_CODE)) {
            resultHandled = true;
            //从设置页返回后延时重新请求权限
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermission();
                }
            }, 500);
        }
    }
}
