/*
 * Opens this app's page in the system application settings so the user can grant a refused
 * permission there, starting it in a new task when asked to or when the context cannot start one
 * in its own.
 */
package com.kk.opencommon.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开应用的系统设置页面, 用户在那里授予被拒绝的权限.
 */
public final class PermissionSettings {

    /**
     * @param newTask 是否在新任务中打开 (不是 Activity 的上下文总是如此)
     */
    public static void open(Context context, boolean newTask) {
        // The package scheme with this app's package name picks which app's details page the
        // settings screen opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
