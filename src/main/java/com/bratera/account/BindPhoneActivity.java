/*
 * Runs a two-screen phone binding inside one layout: phoneLayout takes an 11-character number and
 * a privacy consent, and codeLayout takes the SMS code. The next button checks whether the number
 * is registered and may ask before sending a code to a number tied to another account. Once a code
 * is sent it swaps the layouts and starts a 60-second resend countdown. sentPhone carries the
 * number from the first screen to resends and to bindPhone. All taps except the consent check go
 * through one id switch, and back always asks before leaving.
 */
package com.bratera.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.SimpleTextWatcher;

import app.event.EventPoster;

import com.bratera.LoginHelper;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.EnvConfig;
import com.kk.common.http.ResponseCallback;

/**
 * Two-step phone binding for the logged-in user. Step one checks the number and sends a code, then
 * step two takes the code and logs in with the session credentials plus that phone (or hands both
 * to BindAccountActivity when the session holds no password).
 */
public class BindPhoneActivity extends BaseTitleActivity {

    private View rootView;
    private View clearPhoneButton;
    private View clearPwdButton;
    private TextView protocolText;
    private TextView privacyText;
    private TextView getCodeButton;
    private TextView phoneNumText;
    private ImageView privacyCheck;
    private View nextButton;
    private View commitButton;
    private View phoneLayout;
    private View codeLayout;
    /**
     * A new timer is created on each successful send; onDestroy cancels it so no tick updates the
     * views after the activity is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only after checkPhoneRegistered succeeds; resends and binding use this value, not the
     * current text of phoneInput.
     */
    private String sentPhone;
    /**
     * On the second screen this input takes the SMS code; its text is passed to bindPhone as the
     * code.
     */
    private EditText passwordInput;
    private EditText phoneInput;

    private View.OnClickListener clickListener = view -> onTokenDialogConfirm(view);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_bind_phone_activity);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a code was sent, hence the null check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);

        phoneInput = findViewById(R.id.edit_phone);
        passwordInput = findViewById(R.id.edit_pwd);
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(clickListener);
        clearPhoneButton = findViewById(R.id.im_account_clear);
        clearPhoneButton.setOnClickListener(clickListener);
        clearPwdButton = findViewById(R.id.im_pwd_clear);
        clearPwdButton.setOnClickListener(clickListener);

        phoneInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each phone edit re-evaluates the next button, which also depends on the consent
                // check.
                if (TextUtils.isEmpty(s.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
                updateNextButton();
            }
        });
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPwdButton.setVisibility(View.GONE);
                } else {
                    clearPwdButton.setVisibility(View.VISIBLE);
                }
                updateCommitButton();
            }
        });

        ((TextView) findViewById(R.id.tv_we_have_send)).setText(Html.fromHtml(AppUtils.getStringById(R.string.kk_we_have_send)));
        getCodeButton = findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(clickListener);
        phoneNumText = findViewById(R.id.tv_phone_num);
        commitButton = findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(clickListener);
        phoneLayout = findViewById(R.id.linear_phone);
        codeLayout = findViewById(R.id.linear_code);

        setLeftClickListener(view -> onBackClick(view));

        privacyCheck = findViewById(R.id.im_privacy_check);
        // The consent toggle has its own listener instead of the shared switch; it flips the
        // selected state and rechecks the next button.
        privacyCheck.setOnClickListener(view -> onPrivacyCheckClick(view));

        protocolText = findViewById(R.id.tv_protocol);
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setOnClickListener(clickListener);
        protocolText.setOnClickListener(clickListener);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPrivacyCheckClick(View v) {
        v.setSelected(!v.isSelected());
        updateNextButton();
    }

    /**
     * Next is enabled only with at least 11 characters and the consent selected, so 10 digits or
     * an unticked box keep it disabled. On click, AppUtils.isValidPhone checks the number again.
     */
    private void updateNextButton() {
        String account = phoneInput.getText().toString();
        if (TextUtils.isEmpty(account) || account.length() < 11
                || !privacyCheck.isSelected()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void updateCommitButton() {
        String pwd = passwordInput.getText().toString();
        // The commit button needs at least six characters of code; five leave it disabled.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    private void onTokenDialogConfirm(View view) {
        switch (view.getId()) {
            case R.id.im_account_clear:
                phoneInput.setText("");
                break;
            case R.id.im_pwd_clear:
                passwordInput.setText("");
                break;
            case R.id.root:
                AppUtils.hideKeyboardFromActivity((Context) this);
                break;
            case R.id.tv_privacy:
                H5Activity.startWithTitleAndUrl(this, getString(R.string.kk_privacy_statement),
                        "https://www.portal.example/container/mobile/privacy.jsp");
                break;
            case R.id.tv_protocol:
                H5Activity.startWithUrl(this, EnvConfig.ServerUrl.SERVICES.getUrl());
                break;
            case R.id.tv_get_code:
                // Resends to sentPhone, the number confirmed on the first screen, whatever
                // phoneInput holds now.
                sendCode(sentPhone);
                break;
            case R.id.tv_next:
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                // An invalid number only shows a toast; no request is made.
                if (!AppUtils.isValidPhone(phone)) {
                    AppUtils.showToast(AppUtils.getStringById(R.string.kk_wrong_phone_tip));
                    return;
                }
                requestCode(phone);
                AppUtils.hideKeyboardFromActivity((Context) this);
                break;
            case R.id.tv_commit:
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                bindPhone(pwd);
                break;
        }
    }

    private void requestCode(String phone) {
        CommonApi.initRetrofit().checkPhoneRegistered(phone, new ResponseCallback<SendCodeBack>() {
            @Override
            public void onSuccess(@NonNull SendCodeBack back) {
                // A null body is ignored: sentPhone stays unchanged and no code is sent.
                if (back != null) {
                    sentPhone = phone;
                    phoneNumText.setText(phone);
                    String username = back.username;
                    // An empty username means no account holds this number, so the code is sent at
                    // once.
                    if (TextUtils.isEmpty(username)) {
                        sendCode(phone);
                    } else {
                        // The number already belongs to the logged-in name, so only a toast is
                        // shown and no code is sent.
                        if (username.equals(UserSession.getInstance().getLoginName())) {
                            AppUtils.showToast("已绑定当前账号");
                        } else {
                            // 只显示用户名首尾字符，中间用*遮挡
                            StringBuilder sb = new StringBuilder();
                            // Masking example: abcde becomes a***e. A one- or two-character name
                            // stays unchanged because each index is the first or the last.
                            for (int i = 0; i < username.length(); i++) {
                                if (i == 0 || i == username.length() - 1) {
                                    sb.append(username.charAt(i));
                                } else {
                                    sb.append("*");
                                }
                            }

                            // Continue sends the code to the number; cancel is given no listener.
                            AppUtils.buildConfirmDialogDefault(BindPhoneActivity.this,
                                    AppUtils.getStringFormatted(R.string.kk_unbind_phone_tip, sb.toString()),
                                    "",
                                    AppUtils.getStringById(R.string.kk_go_on), view1 -> onConfirmSend(phone, view1),
                                    AppUtils.getStringById(R.string.kk_cancel), null,
                                    true, true);

                        }
                    }
                }
            }

            private void onConfirmSend(String phone, View view1) {
                sendCode(phone);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                AppUtils.showToast(errorMsg);
            }
        });
    }

    private void sendCode(String phone) {
        // Disabled before the request so repeated taps cannot send twice; it is enabled again only
        // when no code was sent.
        getCodeButton.setEnabled(false);
        CommonApi.initRetrofit().sendSmsCode(phone, new ResponseCallback<SendCodeBack>() {

            @Override
            public void onSuccess(@NonNull SendCodeBack back) {
                if (back != null) {
                    // A sent code switches from the phone screen to the code screen.
                    startCountDown();
                    phoneLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                AppUtils.showToast(errorMsg);
                getCodeButton.setEnabled(true);
            }
        });
    }


    private void startCountDown() {
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(AppUtils.getColorById(R.color.kk_999999));
        // Counts down 60 seconds in one-second ticks. The button stays disabled until onFinish, so
        // tapping it cannot start another timer in the meantime.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: with 59,400 ms left the button shows 59.
                long count = millisUntilFinished / 1000;
                getCodeButton.setText(AppUtils.getStringFormatted(R.string.kk_code_count_down, count));
                getCodeButton.setTextColor(AppUtils.getColorById(R.color.kk_999999));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(AppUtils.getStringFormatted(R.string.kk_code_count_down, 0));
                // Enables the button again with the resend label and the accent color.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.kk_resend_code);
                getCodeButton.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
            }
        };
        countDownTimer.start();
    }


    /**
     * Logs in with the stored session name and password plus sentPhone and the typed code. On
     * success it posts event 5 and closes. On failure it stays for another try. Without a stored
     * password (a login through the page stores none) BindAccountActivity asks for the account and
     * password and binds.
     */
    public void bindPhone(String code) {
        // sentPhone is read here, so the number bound is the one checked on the first screen.
        String loginName = UserSession.getInstance().getLoginName();
        String loginPwd = UserSession.getInstance().getLoginPwd();
        String phoneNum = sentPhone;
        // Without a stored password the bind moves to BindAccountActivity, where the account and
        // password are typed; this activity is not finished and stays beneath it.
        if (TextUtils.isEmpty(loginPwd)) {
            BindAccountActivity.startForPhone(this, phoneNum, code);
            return;
        }
        showLoadingDialog(getString(R.string.kk_login_ing));

        // The loading dialog is dismissed in both callbacks; on failure the code screen stays for
        // another try.
        LoginHelper.loginWithPhoneCode(loginName, loginPwd, phoneNum, code, new ResponseCallback<LoginBack>() {

            @Override
            public void onSuccess(@NonNull LoginBack back) {
                // Event 5 is posted only on success, before the activity closes.
                EventPoster.postType(5);
                dismissLoadingDialog();
                AppUtils.showToastByRes(R.string.kk_bind_success);
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                AppUtils.showToast(errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
            // Back always asks for confirmation here, whereas BindAccountActivity asks only in its
            // phone flow; confirming finishes through onUpgradeClick.
            AppUtils.buildConfirmDialogDefault(this,
                    AppUtils.getStringById(R.string.kk_exit_bind_tip),
                    "",
                    AppUtils.getStringById(R.string.kk_exit), view -> onUpgradeClick(view),
                    AppUtils.getStringById(R.string.kk_cancel), null,
                    true, true);
    }

    private void onUpgradeClick(View view) {
        finish();
    }
}
