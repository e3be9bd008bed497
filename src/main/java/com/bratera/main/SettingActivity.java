/*
 * Runs the settings screen by wiring each row to a handler. Navigation rows open other activities
 * or web pages, two switches store preferences, a cache row clears files off the main thread, and
 * logout goes through a confirm dialog and a network call. The two switches write to two different
 * UserSession singletons, one in com.kk.common and one in app.util2. Clicks on logout, about and
 * account safety are also sent to EventTracker.
 */
package com.bratera.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import app.util.TaskExecutor;

public class SettingActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_setting_activity);
        setTitle(R.string.kk_setting);
        hideBottomLine();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_login_out).setOnClickListener(this::onLogoutClick);
        findViewById(R.id.linear_about).setOnClickListener(this::onAboutClick);
        findViewById(R.id.linear_safe).setOnClickListener(this::onAccountSafeClick);
        findViewById(R.id.linear_advice).setOnClickListener(this::onAdviceClick);
        View notifySetting = findViewById(R.id.notify_setting);
        notifySetting.setOnClickListener(this::onNotifySettingClick);
        // Teachers do not get the notification settings row.
        if (UserSession.getInstance().isTeacher()) {
            notifySetting.setVisibility(View.GONE);
        }
        SwitchButton pushSwitch = findViewById(R.id.im_switch);
        // The checked state is set before the listener is attached, so this initial value is not
        // written back.
        pushSwitch.setChecked(UserSession.getInstance().isPlayIn4gAllowed());
        pushSwitch.setOnCheckedChangeListener(SettingActivity::onPushSwitchChanged);
        TextView cacheSizeView = findViewById(R.id.tv_size);
        cacheSizeView.setText(AppUtils.getCacheSize());
        findViewById(R.id.linear_cache).setOnClickListener(v -> onClearCacheClick(cacheSizeView, v));
        SwitchButton eyeModeButton = findViewById(R.id.im_eye_mode);
        eyeModeButton.setChecked(app.util2.UserSession.getInstance().isEyeShadow());
        eyeModeButton.setOnCheckedChangeListener(SettingActivity::onEyeModeChanged);
        findViewById(R.id.linear_feedback).setOnClickListener(this::onTokenDialogConfirm);
        findViewById(R.id.linear_privacy).setOnClickListener(this::onUpgradeClick);
    }

    private void onLogoutClick(View view) {
        // The event is tracked when the dialog opens, whether or not the user confirms; only the
        // confirm button runs doLogout.
        AppUtils.buildConfirmDialogDefault(SettingActivity.this, getString(R.string.kk_logout_confirm), null, AppUtils.getStringById(R.string.kk_sure), this::doLogout, AppUtils.getStringById(R.string.kk_cancel), null, true, true);
        EventTracker.trackEvent("setting_logout");
    }

    private void doLogout(View view) {
        logout();
    }

    private void onAboutClick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
        EventTracker.trackEvent("setting_about");
    }

    private void onAccountSafeClick(View view) {
        EventTracker.trackEvent("setting_accontsecurity");
        AppUtils.startActivityOfClass(this, AccountSafeActivity.class);
    }

    private void onAdviceClick(View view) {
        AppUtils.startActivityOfClass(this, AdviceActivity.class);
    }

    private void onNotifySettingClick(View view) {
        AppUtils.startActivityOfClass(this, NotifySettingActivity.class);
    }

    /**
     * Writes only when the new state differs from the stored one.
     */
    private static void onPushSwitchChanged(CompoundButton button, boolean isChecked) {
        if (isChecked == UserSession.getInstance().isPlayIn4gAllowed()) {
            return;
        }
        UserSession.getInstance().setPlayIn4gAllowed(isChecked);
    }

    /**
     * Shows the toast first, then clears on TaskExecutor so the file work stays off the main
     * thread.
     */
    private void onClearCacheClick(TextView cacheSizeView, View view) {
        AppUtils.showToast(AppUtils.getStringById(R.string.kk_clear_cache_tip));
        TaskExecutor.getInstance().execute(() -> clearCache(cacheSizeView));
    }

    /**
     * Runs on a background thread; the result goes back through runOnUiThread because the size
     * label may only be touched on the main thread.
     */
    private void clearCache(TextView cacheSizeView) {
        AppUtils.clearCache();
        runOnUiThread(() -> onCacheCleared(cacheSizeView));
    }

    private static void onCacheCleared(TextView cacheSizeView) {
        AppUtils.showToast(AppUtils.getStringById(R.string.kk_clear_success));
        // The size is read again after clearing rather than set to zero.
        cacheSizeView.setText(AppUtils.getCacheSize());
    }

    private static void onEyeModeChanged(CompoundButton button, boolean isChecked) {
        if (isChecked == app.util2.UserSession.getInstance().isEyeShadow()) {
            return;
        }
        app.util2.UserSession.getInstance().setEyeShadow(isChecked);
    }

    /**
     * Opens the H5 page chosen by type 3 alone, with no title or address given here.
     */
    private void onTokenDialogConfirm(View view) {
        H5Activity.startWithTypeOnly(this, 3);
    }

    /**
     * Opens the privacy statement page in H5Activity under its title string.
     */
    private void onUpgradeClick(View view) {
        H5Activity.startWithTitleAndUrl(this, getString(R.string.kk_privacy_statement), "https://www.app-host.example/container/mobile/privacy.jsp");
    }

    /**
     * Asks the server for the app config and calls handleTokenInvalid on success and on failure
     * alike, so the local logout happens even when the request fails.
     */
    private void logout() {
        CommonApi api = CommonApi.initRetrofit();
        api.fetchAppConfig(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object rsp) {
                AppUtils.handleTokenInvalid(SettingActivity.this);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                AppUtils.handleTokenInvalid(SettingActivity.this);
            }
        });
    }

}
