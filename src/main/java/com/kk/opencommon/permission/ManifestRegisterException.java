/*
 * Unchecked exception whose message names the permission missing from the manifest, or says none
 * are registered when given null; only this package can construct it.
 */
package com.kk.opencommon.permission;

/**
 * 清单文件未注册异常
 */
public class ManifestRegisterException extends RuntimeException {
    ManifestRegisterException(String permission) {
        super(permission == null ? "No permissions are registered in the manifest file" :
                permission + ": Permissions are not registered in the manifest file");
    }
}
