package com.kk.opencommon.permission;

import java.util.List;

/**
 * 权限申请结果回调接口
 */
public interface PermissionCallback {
    /**
     * 返回权限申请结果，可能是其中一部分允许, 一部分拒绝
     *
     * @param authorized    授权通过的权限列表
     * @param areAllGranted 是否全部允许
     */
    void onResult(List<String> authorized, boolean areAllGranted);

    /**
     * 返回权限拒绝结果
     *
     * @param deniedPermissions 被拒绝的权限列表
     */
    void onDenied(List<String> deniedPermissions);
}
