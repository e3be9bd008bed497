/*
 * Offers four buttons that each try to switch the app to a different server through
 * `ServerConfig`. When a switch method returns true, the dialog shows a toast and waits 1000 ms,
 * then cancels itself and restarts the app from its main activity. When it returns false, a toast
 * says that server is already active. The window is widened to full width by overriding the base
 * layout hook.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util2.AppUtils;
import app.util2.UserSession;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.http.ServerConfig;

public class ServerConfigDialog extends BaseFullScreenDialog {
    private View releaseButton;
    private View qaButton;
    private View devButton;
    private View outsideButton;
    private TextView tvServer;

    public ServerConfigDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_config_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up after `super.onCreate`, because that call sets the content view.
        tvServer = findViewById(R.id.tv_server);
        releaseButton = findViewById(R.id.btn_release);
        qaButton = findViewById(R.id.btn_QA);
        devButton = findViewById(R.id.btn_dev);
        outsideButton = findViewById(R.id.btn_outside);
        // The label comes from the server mode stored in `UserSession`.
        tvServer.setText("当前是：" + currentServerName());

        releaseButton.setOnClickListener(this::onReleaseClick);
        qaButton.setOnClickListener(this::onQaClick);
        devButton.setOnClickListener(this::onDevClick);
        outsideButton.setOnClickListener(this::onOutsideClick);
    }

    private void onReleaseClick(View view) {
        // `isReleaseServer` performs the switch; false is reported as "already on the production
        // server" (the toast text is in Chinese).
        boolean success = isReleaseServer();
        handleSwitchResult(success, "当前已是正式服");
    }

    private void onQaClick(View view) {
        boolean success = isQaServer();
        handleSwitchResult(success, "当前已是QA服");
    }

    private void onDevClick(View view) {
        boolean success = isDevServer();
        handleSwitchResult(success, "当前已是开发服");
    }

    private void onOutsideClick(View view) {
        boolean success = isOutsideServer();
        handleSwitchResult(success, "当前已是外网");
    }

    private void handleSwitchResult(boolean success, String failTips) {
        if(success){
            restartApp();
        } else {
            AppUtils.showShortToast(failTips);
        }
    }

    protected void restartApp() {
        AppUtils.showShortToast("正在切换并重新启动...");
        // The restart runs 1000 ms later through the content view's message queue on the UI
        // thread.
        contentView.postDelayed(this::dismissAndLaunch, 1000);
    }

    private void dismissAndLaunch() {
        // The dialog is cancelled before the restart is started.
        cancel();
        launchMainActivity();
    }

    /**
     * Each of these protected methods performs the switch and returns its result; subclasses can
     * override them.
     */
    protected boolean isDevServer() {
        return ServerConfig.switchToDevelopment();
    }

    protected boolean isQaServer() {
        return ServerConfig.switchToQa();
    }

    protected boolean isOutsideServer() {
        return ServerConfig.switchToExternal();
    }

    protected boolean isReleaseServer() {
        return ServerConfig.switchToProduction();
    }

    protected String currentServerName() {
        int hostApi = UserSession.getInstance().getServerMode();
        return ServerConfig.getServerLabel(hostApi);
    }

    protected void launchMainActivity() {
        // The main activity is resolved by name at runtime. If that class is absent, only a stack
        // trace is printed, and the dialog is already cancelled.
        try {
            Class clz = Class.forName("com.kk.openclass.MainActivity");
            app.util.ActivityUtils.restartApp(clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyWindowLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
