/*
 * Base activity that registers each instance in the application's activity list on create and
 * removes it on destroy. It logs lifecycle steps and starts the push service once the user has
 * agreed to permissions. It owns one reusable loading dialog and one alert-dialog slot shared by
 * the token-invalid and upgrade prompts. onDestroy closes both and clears every pending message on
 * handler, so delayed work posted by subclasses never runs after destruction.
 */
package com.kk.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.event.EventPoster;

import com.bratera.eiduo.dfkt.R;
import com.igexin.sdk.PushManager;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.push.GeTuiIntentService;
import com.kk.common.push.GeTuiPushService;
import com.kk.common.widget.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    protected final String tag = getClass().getSimpleName();
    protected LoadingDialog progressDialog;
    /**
     * Bound to the looper of the thread that creates the activity; everything posted to it is
     * dropped in onDestroy.
     */
    protected Handler handler = new Handler();
    /**
     * Holds whichever of the token or upgrade dialogs was shown last; showing one dismisses the
     * other if it is still open.
     */
    private Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp.getInstance().addActivity(this);
        Logger.info(tag, ">>onCreate<<");

        // Push starts only after consent, so activities created before consent skip it.
        if (UserSession.getInstance().isPermissionAgreed()) {
            initPush();
        }
    }

    /**
     * Static and tied to the application object rather than this activity. It initializes the push
     * manager and then registers the intent service that receives push events.
     */
    public static void initPush() {
        PushManager.getInstance().initialize(BaseApp.getInstance(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(BaseApp.getInstance(), GeTuiIntentService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(tag, ">>onResume<<");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(tag, ">>onPause<<");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(tag, ">>onActivityResult<<");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(tag, ">>onNewIntent<<");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(tag, ">>onDestroy<<");
        BaseApp.getInstance().removeActivity(this);

        dismissLoadingDialog();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Copies the launching intent's data URI onto the new intent, so the incoming data is carried
     * to the next screen.
     */
    protected void startActivityWithData(Class c) {
        Intent intent = new Intent(this, c);
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
    }

    /**
     * Reuses one LoadingDialog per activity and updates its message on each call. This variant can
     * never be cancelled by back or by an outside touch.
     */
    protected void showLoadingDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    protected void showCancelableLoadingDialog(String message, boolean cancelable, boolean canceledOnTouchOutside) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();

        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    protected void showDefaultLoading() {
        // Back cancels this dialog, but outside touches do not.
        showCancelableLoadingDialog(getString(R.string.kk_loading), true, false);
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * logic after token invalid
     */
    public void showTokenInvalidDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }
        Logger.debug(tag, "showLoginOutDialog");
        // The dialog is neither cancelable nor closed by an outside touch, so the confirm button,
        // which hands off to AppUtils.handleTokenInvalid, is the only way out.
        alertDialog = AppUtils.buildConfirmDialogDefault(this, getString(R.string.kk_token_invalid), "",
                getString(R.string.kk_sure),
                view -> onTokenDialogConfirm(view), null, null, false, false);

    }

    private void onTokenDialogConfirm(View view) {
        AppUtils.handleTokenInvalid(this);
    }

    /**
     * 显示可更新
     */
    public void showApiUpgradeDialog(String msg) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }
        Logger.debug(tag, "showApiUpgradeDialog");
        // Unlike the token dialog this one offers a cancel button. Confirm posts an event through
        // EventPoster instead of acting here.
        alertDialog = AppUtils.buildConfirmDialogDefault(this, msg, "",
                getString(R.string.kk_upgrade),
                view -> onUpgradeClick(view),
                getString(R.string.kk_cancel), null, false, false);

    }

    private static void onUpgradeClick(View view) {
        EventPoster.postType(10);
    }

}
