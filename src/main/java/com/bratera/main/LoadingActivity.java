/*
 * Launch screen that gates startup on privacy consent and permissions, then routes to login or the
 * main screen. onCreate reads an optional "ticket" query parameter from the launch URI; without
 * one, a launch that only brought the task to the front finishes at once. checkPermissions shows
 * the privacy dialog when consent or storage permission is missing, and its agree button leads to
 * requestPermissions; otherwise the permissions are requested directly. The permission callback
 * starts the SDKs the first time, then routeAfterPermission picks login or main through
 * launchHandler, whose pending work onDestroy clears.
 */
package com.bratera.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.dialog.LoadingPermissionDialog;
import app.dialog.PrivacyDialog;

import com.bratera.App;
import com.bratera.LoginHelper;
import com.bratera.MainActivity;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.permission.PermissionCallback;
import com.kk.opencommon.permission.PermissionRequest;
import com.kk.opencommon.permission.PermissionTips.PermissionGroups;

import java.util.List;

/**
 * 启动页：检查隐私协议与权限后跳转登录页或主页
 */
public class LoadingActivity extends BaseActivity{

    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_INT = 0;
    private Handler launchHandler = new Handler();

    /**
     * When true, this forces the login route even if a saved session exists.
     */
    private boolean hasTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        hasTicket = data != null && !TextUtils.isEmpty(data.getQueryParameter("ticket"));
        if (!hasTicket) {
            Logger.verbose("LoadingActivity", "getFlags:" + getIntent().getFlags());
            // When the flag shows an existing task was brought forward, this instance finishes
            // before any layout or permission work.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Logger.verbose("LoadingActivity", "又重新启动了，关闭下");
                finish();
                return;
            }
        }
        setContentView(R.layout.kk_activity_loading);

        // Called from onCreate on the main thread, runOnUiThread runs checkPermissions right away
        // rather than queuing it.
        runOnUiThread(this::checkPermissions);
    }

    private void checkPermissions() {
        boolean hasPermission = PermissionRequest.hasPermissionGroups(this, PermissionGroups.STORAGE);
        hasPermission = hasPermission && PermissionRequest.hasPermissions(this, new String[]{});
        // Either missing consent or missing storage permission is enough to show the privacy
        // dialog first.
        if (UserSession.getInstance().isPrivacyUnagreed() || !hasPermission) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.show();
            dialog.setOnAgreeListener(this::onUpgradeClick);
        } else {
            requestPermissions();
        }
    }

    private void onUpgradeClick(View view) {
        requestPermissions();
    }

    private void requestPermissions() {
        PermissionRequest.from(this).setOptions(false, true)
                .addPermissionGroups(PermissionGroups.STORAGE)
                .addPermissions("android.permission.READ_PHONE_STATE")
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List<String> permissions, boolean hasRationale) {
                        Logger.info("LoadingActivity", "hasPermission:" + hasRationale + "," + permissions);

                        // Only a true hasRationale lets startup continue; false shows a dialog
                        // whose agree button opens the app settings, and startup waits there.
                        if (hasRationale) {
                            // 初始化SDK放后面; once agreed, App.onCreate has started them already
                            if (!UserSession.getInstance().isPermissionAgreed()) {
                                UserSession.getInstance().setPermissionAgreed(true);
                                App.initSDK();
                            }
                            routeAfterPermission();
                        } else {
                            runOnUiThread(() -> showGrantedDialog());
                        }
                    }

                    private void showGrantedDialog() {
                        LoadingPermissionDialog grantedDialog = new LoadingPermissionDialog(LoadingActivity.this);
                        grantedDialog.setOnAgreeListener(this::openSettingsFromGranted);
                        grantedDialog.show();

                    }

                    private void openSettingsFromGranted(View view) {
                        PermissionRequest.openSettings(LoadingActivity.this);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        Logger.info("LoadingActivity", "noPermission:" + permissions);

                        // The dialog appears only for a non-empty denied list; a null or empty
                        // list leaves the screen as it is.
                        if (permissions != null && permissions.size() != 0) {
                            runOnUiThread(() -> showDeniedDialog());
                        }
                    }

                    private void showDeniedDialog() {
                        LoadingPermissionDialog deniedDialog = new LoadingPermissionDialog(LoadingActivity.this);
                        deniedDialog.setOnAgreeListener(this::openSettingsFromDenied);
                        deniedDialog.show();
                    }

                    private void openSettingsFromDenied(View view) {
                        PermissionRequest.openSettings(LoadingActivity.this);
                    }
                });
    }

    private void routeAfterPermission() {
        // The route is login when a ticket is present, the token is empty, or the user id is zero
        // or below; for example, a saved token with id 42 and no ticket goes to main.
        if (hasTicket || TextUtils.isEmpty(UserSession.getInstance().getLoginToken())
                || UserSession.getInstance().getUserId() <= 0) {
            // 跳转登录
            launchHandler.postDelayed(() -> routeToLogin(), 0);
        } else {
            // 跳转主页
            launchHandler.postDelayed(() -> routeToMain(), 0);
        }
    }

    private void routeToMain() {
        openMain();
    }

    private void routeToLogin() {
        openLogin();
    }

    /**
     * showNetworkError is posted 6000 ms ahead whatever the login result. Both outcomes finish the
     * activity, and onDestroy removes pending callbacks, so the toast appears only if the screen
     * is still alive after six seconds.
     */
    private void loginAndProceed(String phoneNumber, String verifyCode) {
        final long startTime = System.currentTimeMillis();
        LoginHelper.loginWithPassword(phoneNumber, verifyCode, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(LoginBack back) {
                final long duration = System.currentTimeMillis() - startTime;
                // A negative duration, meaning the wall clock moved backwards, delays opening main
                // by that many milliseconds; otherwise main opens at once.
                if (duration >= 0) {
                    openMain();
                } else {
                    launchHandler.postDelayed(() -> delayedOpenMain(), 0 - duration);
                }
            }

            private void delayedOpenMain() {
                openMain();
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
                openLogin();
            }
        });
        launchHandler.postDelayed(() -> showNetworkError(), 6000);
    }

    private static void showNetworkError() {
        AppUtils.showToast("啊哦，网络似乎遇到了点问题");
    }

    /**
     * Both open methods finish this screen, so back from the next screen does not return here.
     */
    private void openLogin() {
        startActivityWithData(LoginActivity.class);
        finish();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including queued routing and the
        // network-error toast, so none of them runs after destruction.
        launchHandler.removeCallbacksAndMessages(null);
    }
}
