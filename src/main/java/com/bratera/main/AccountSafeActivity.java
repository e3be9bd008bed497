/*
 * Runs the account and safety screen: fetches account info and shows the phone number and whether
 * WeChat and QQ are bound. The selected state of wechatView and qqView marks a bound account, and
 * the bind-text taps read it to choose between an unbind dialog and a new third-party login.
 * Results arrive on the event bus as CustomEvent: type 5 reloads, type 6 carries a WeChat
 * CheckTokenBack, and type 7 carries a QQBack whose token is first checked with checkAccessToken.
 * When the account is free, it is bound with the stored login name and password, or, if either is
 * missing, BindAccountActivity is opened. Bus registration spans onCreate to onDestroy, and
 * activity results go on to QqLogin.
 */
package com.bratera.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.date.QqLogin;
import app.event.CustomEvent;
import app.event.EventPoster;

import com.bratera.EventTracker;
import com.bratera.LoginHelper;
import com.bratera.account.BindAccountActivity;
import com.bratera.account.BindPhoneActivity;
import com.bratera.bean.QQBack;
import com.bratera.eiduo.dfkt.R;
import com.bratera.wxapi.WechatLogin;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.AccountInfoBack;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

public class AccountSafeActivity extends BaseTitleActivity {
    /**
     * Tag for this screen's verbose log lines.
     */
    public static final String logTag = "AccountSafeActivity";

    private TextView phoneText, unbindPhoneView, wechatBindText, qqBindText;
    private View wechatView, qqView;
    /**
     * Unmasked phone number from the last account info that had one; null until then, and shown
     * only masked in the change-phone dialog.
     */
    private String phoneNumber;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this screen, matching the register call in onCreate.
        EventPoster.unregister(this);
    }

    /**
     * Handles bus events of three types; events of any other type, and payloads of the wrong
     * class, are dropped without feedback.
     */
    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null)
            return;
        // Type 5 refetches account info and redraws every row.
        if (event.type == 5) {
            initViews();
        } else if (event.type == 6) {
            if (event.payload instanceof CheckTokenBack) {
                CheckTokenBack back = (CheckTokenBack) event.payload;
                // When isBind() is true only a toast is shown and nothing is bound.
                if (back.isBind()) {
                    AppUtils.showToastByRes(R.string.kk_other_bound_tip);
                } else {
                    String loginName = UserSession.getInstance().getLoginName();
                    String loginPwd = UserSession.getInstance().getLoginPwd();
                    // Binding in place needs both a stored login name and password; without them
                    // the token and openId go to BindAccountActivity instead.
                    if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
                        // Binds WeChat using WechatLogin.APP_ID with the token and openId from the
                        // check; on success only the WeChat row is marked bound, with no refetch
                        // of account info.
                        LoginHelper.loginWithFullCredentials(loginName, loginPwd, WechatLogin.APP_ID, back.accessToken, back.openId,
                                new ResponseCallback<LoginBack>() {
                                    @Override
                                    public void onSuccess(@NonNull LoginBack back) {
                                        if (back != null) {
                                            wechatView.setSelected(true);
                                            wechatBindText.setText(R.string.kk_has_bind);
                                            wechatBindText.setTextColor(AppUtils.getColorById(R.color.kk_999999));
                                        }
                                    }

                                    @Override
                                    public void onFailure(String code, String message) {
                                        AppUtils.showToast(message);
                                    }
                                });
                    } else {
                        Logger.verbose(logTag, "miss account info");
                        BindAccountActivity.startWithThirdParty(this, WechatLogin.APP_ID, back.accessToken, back.openId);
                    }
                }
            }
        } else if (event.type == 7) {

            // Type 7 checks the QQ app id and access token on the server before binding; the
            // openid is used only in the later bind call.
            if (event.payload instanceof QQBack) {
                QQBack qqBack = (QQBack) event.payload;
                CommonApi.initRetrofit().checkAccessToken(qqBack.appId, qqBack.accessToken,
                        new ResponseCallback<CheckTokenBack>() {
                            @Override
                            public void onSuccess(@NonNull CheckTokenBack back) {
                                if (back != null) {
                                    // The same rule as type 6: a token already bound elsewhere
                                    // only shows a toast.
                                    if (back.isBind()) {
                                        AppUtils.showToastByRes(R.string.kk_other_bound_tip);
                                    } else {
                                        String loginName = UserSession.getInstance().getLoginName();
                                        String loginPwd = UserSession.getInstance().getLoginPwd();
                                        if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
                                            // QQ binding goes through bindOpenPlatformLogin, not
                                            // the call used for WeChat; success marks only the QQ
                                            // row bound.
                                            LoginHelper.bindOpenPlatformLogin(loginName, loginPwd, qqBack.appId,
                                                    qqBack.accessToken, qqBack.openid, new ResponseCallback<LoginBack>() {
                                                        @Override
                                                        public void onSuccess(@NonNull LoginBack back) {
                                                            if (back != null) {
                                                                qqView.setSelected(true);
                                                                qqBindText.setText(R.string.kk_has_bind);
                                                                qqBindText.setTextColor(
                                                                        AppUtils.getColorById(R.color.kk_999999));
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String code, String message) {
                                                            AppUtils.showToast(message);
                                                        }
                                                    });
                                        } else {
                                            Logger.verbose(logTag, "miss account info");
                                            // AccountSafeActivity.this is needed here because this
                                            // inside the callback is the callback object.
                                            BindAccountActivity.startWithThirdPartyExtra(AccountSafeActivity.this,
                                                    qqBack.appId, qqBack.accessToken, qqBack.openid);
                                        }
                                    }
                                }
                            }

                            // A failed token check is ignored, so the user sees no message.
                            @Override
                            public void onFailure(String code, String message) {

                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the first fetch so events posted while the screen is open reach
        // onEvent.
        EventPoster.register(this);
        setContentView(R.layout.kk_acoount_safe_activity);
        setTitle(R.string.kk_account_and_safe);

        findViewById(R.id.linear_pwd).setOnClickListener(v -> onPasswordClick(v));
        phoneText = findViewById(R.id.tv_phone_num);
        phoneText.setOnClickListener(v -> onPhoneClick(v));
        unbindPhoneView = findViewById(R.id.tv_unbind);
        unbindPhoneView.setOnClickListener(v -> onUnbindPhoneClick(v));

        wechatView = findViewById(R.id.tv_wechat);
        wechatBindText = findViewById(R.id.tv_wechat_bind);
        wechatBindText.setOnClickListener(v -> onWechatClick(v));
        qqView = findViewById(R.id.tv_qq);
        qqBindText = findViewById(R.id.tv_qq_bind);
        // The QQ bind text's handler, despite its name, handles QQ bind and unbind.
        qqBindText.setOnClickListener(v -> onTokenDialogConfirm(v));
        // The written-off row opens the agreement screen.
        findViewById(R.id.written_off).setOnClickListener(v -> onUpgradeClick(v));
        // The first fetch fills every row; until it returns the rows show their layout defaults.
        initViews();
    }

    private void onPasswordClick(View v) {
        AppUtils.startActivityOfClass(this, ChangePwdActivity.class);
        EventTracker.trackEvent("account_changepassword");
    }

    /**
     * Shows the masked current number in a confirm dialog; confirming opens BindPhoneActivity and
     * cancel has no listener, so it just closes the dialog.
     */
    private void onPhoneClick(View v) {
        String desc = AppUtils.getStringFormatted(R.string.kk_current_phone_is,
                new Object[]{AppUtils.maskSensitive(phoneNumber)});
        AppUtils.buildConfirmDialogDefault(this, AppUtils.getStringById(R.string.kk_change_phone_tip), desc,
                AppUtils.getStringById(R.string.kk_change), v2 -> onChangePhoneConfirm(v2),
                AppUtils.getStringById(R.string.kk_cancel), null, true, true);
    }

    private void onChangePhoneConfirm(View v) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * The unbind-phone view, shown only when no phone is on the account, opens the same
     * BindPhoneActivity as the change-phone confirm.
     */
    private void onUnbindPhoneClick(View v) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        startActivity(intent);
    }

    private void onWechatClick(View v) {
        // A selected row means bound, so the tap offers unbinding; otherwise it starts WeChat
        // authorization.
        if (wechatView.isSelected()) {
            AppUtils.buildConfirmDialogDefault(this, AppUtils.getStringById(R.string.kk_unbind_wechat_tip), "",
                    AppUtils.getStringById(R.string.kk_dismiss_bind), v2 -> onUnbindWechatConfirm(v2),
                    AppUtils.getStringById(R.string.kk_cancel), null, true, true);
        } else {
            WechatLogin.sendAuthRequest(this);
        }
    }

    private void onUnbindWechatConfirm(View v) {
        // Sends "0" to unbindAccount, which redraws the rows from the response.
        unbindAccount("0");
    }

    private void onTokenDialogConfirm(View v) {
        // Same choice as the WeChat row, using qqView's selected state.
        if (qqView.isSelected()) {
            AppUtils.buildConfirmDialogDefault(this, AppUtils.getStringById(R.string.kk_unbind_qq_tip), "",
                    AppUtils.getStringById(R.string.kk_dismiss_bind), v2 -> onUnbindQqConfirm(v2),
                    AppUtils.getStringById(R.string.kk_cancel), null, true, true);
        } else {
            // Starts the QQ login; its activity result is passed on to QqLogin in
            // onActivityResult.
            QqLogin.getInstance().login(this);
        }
    }

    private void onUnbindQqConfirm(View v) {
        // Sends "2" to unbindAccount.
        unbindAccount("2");
    }

    private void onUpgradeClick(View v) {
        AppUtils.startActivityOfClass(this, WrittenOffAgreementActivity.class);
    }

    /**
     * Fetches account info and redraws the rows; on failure the unbind-phone view and both bind
     * texts are hidden, so no bind or unbind action is offered.
     */
    private void initViews() {
        CommonApi.initRetrofit().getAccountInfo(new ResponseCallback<AccountInfoBack>() {
            @Override
            public void onSuccess(@NonNull AccountInfoBack back) {
                refreshBindState(back);
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
                unbindPhoneView.setVisibility(View.GONE);
                qqBindText.setVisibility(View.GONE);
                wechatBindText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each of the three rows is decided by a non-null sub-object with a non-empty unionid; the
     * selected state is set both ways because the tap handlers rely on it.
     */
    private void refreshBindState(@NonNull AccountInfoBack back) {
        if (back != null) {
            if (back.phone != null && !TextUtils.isEmpty(back.phone.unionid)) {
                // Stores the raw number for the change-phone dialog while only the masked form is
                // displayed.
                phoneNumber = back.phone.unionid;
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(AppUtils.maskSensitive(back.phone.unionid));
                unbindPhoneView.setVisibility(View.GONE);
            } else {
                // With no phone the number text is hidden and the unbind-phone view takes its
                // place.
                phoneText.setVisibility(View.GONE);
                unbindPhoneView.setVisibility(View.VISIBLE);
            }

            if (back.wechat != null && !TextUtils.isEmpty(back.wechat.unionid)) {
                wechatView.setSelected(true);
                wechatBindText.setText(R.string.kk_has_bind);
                wechatBindText.setTextColor(AppUtils.getColorById(R.color.kk_999999));
            } else {
                wechatView.setSelected(false);
                wechatBindText.setText(R.string.kk_unbind);
                wechatBindText.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
            }

            if (back.qq != null && !TextUtils.isEmpty(back.qq.unionid)) {
                qqView.setSelected(true);
                qqBindText.setText(R.string.kk_has_bind);
                qqBindText.setTextColor(AppUtils.getColorById(R.color.kk_999999));
            } else {
                qqView.setSelected(false);
                qqBindText.setText(R.string.kk_unbind);
                qqBindText.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
            }
        }
    }

    private void unbindAccount(String accountId) {
        // Calls getOpenPlatformAccount with the given id and redraws all rows from the
        // AccountInfoBack it returns before showing the success toast.
        CommonApi.initRetrofit().getOpenPlatformAccount(accountId, new ResponseCallback<AccountInfoBack>() {
            @Override
            public void onSuccess(@NonNull AccountInfoBack back) {
                refreshBindState(back);
                AppUtils.showToastByRes(R.string.kk_unbind_success);
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to QqLogin so the login started by QqLogin.login can
        // finish.
        QqLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
