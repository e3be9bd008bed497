/*
 * Collects an account name and password and binds them to credentials handed over in the launching
 * Intent, either a phone number with its SMS code or a third-party app id, access token and open
 * id. One of the three static start methods writes a type plus its extras, and onCreate reads the
 * type and copies the extras into the matching field group. Every click goes through one listener
 * that switches on the view id, and the bind button runs bindAccount, which picks the LoginHelper
 * call by loginType. A successful call opens MainActivity, posts event 8, sets bindSucceeded and
 * finishes, so onDestroy posts event 9 only when no bind went through.
 */
package com.bratera.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import app.date.SimpleTextWatcher;

import app.event.EventPoster;

import com.bratera.LoginHelper;
import com.bratera.MainActivity;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ResponseCallback;

public class BindAccountActivity extends BaseTitleActivity {

    /**
     * Intent extra that selects the flow; onCreate reads it with a default of 0, which matches
     * none of the three types below.
     */
    private static final String KEY_TYPE = "key_type";

    private static final int TYPE_PHONE = 1;  //手机号码绑定
    private static final int TYPE_FIRST_THIRD_PARTY = 2;         // 第三方登录
    private static final int TYPE_SECOND_THIRD_PARTY = 3;         // 第二种第三方登录

    /**
     * Extras written only by startForPhone and read only when the type is TYPE_PHONE.
     */
    private static final String KEY_PHONE_NUM = "phoneNum";
    private static final String KEY_CODE = "code";

    /**
     * Both third-party types share these keys. The type decides whether the values land in the
     * wechatAppId or the qqAppId group of fields.
     */
    private static final String KEY_APP_ID = "key_app_id";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_OPEN_ID = "key_open_id";

    /**
     * Phone flow credentials, later passed to LoginHelper.loginWithPhoneCode together with the
     * typed account and password.
     */
    private String phoneNum;
    private String smsCode;

    private String wechatAppId;
    private String wechatAccessToken;
    private String wechatOpenId;

    private String qqAppId;
    private String qqAccessToken;
    private String qqOpenId;

    private View rootView;
    private View clearAccountButton;
    private View clearPwdButton;
    private View pwdShowButton;
    private View bindButton;

    private EditText accountInput;
    private EditText pwdInput;

    /**
     * Tracks whether the password is shown as plain text; the show button toggles it and mirrors
     * it in its own selected state.
     */
    private boolean pwdVisible;
    /**
     * Set true just before finish on a successful bind so onDestroy skips its event; every failure
     * callback sets it back to false.
     */
    private boolean bindSucceeded;

    /**
     * Holds the KEY_TYPE extra; it drives which fields onCreate fills, which call bindAccount
     * makes and how onBackPressed behaves.
     */
    private int loginType;

    /**
     * Shared by the root view and every button, so all clicks land in one switch on the view id.
     */
    private View.OnClickListener clickListener = view -> onTokenDialogConfirm(view);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_bind_account_activity);

        initViews();

        Intent intent = getIntent();
        // A missing extra yields 0, so no field group is filled, bindAccount makes no request and
        // a back press closes directly.
        loginType = intent.getIntExtra(KEY_TYPE, 0);

        if (loginType == TYPE_PHONE) {
            phoneNum = intent.getStringExtra(KEY_PHONE_NUM);
            smsCode = intent.getStringExtra(KEY_CODE);
        } else if (loginType == TYPE_FIRST_THIRD_PARTY) {
            wechatAppId = intent.getStringExtra(KEY_APP_ID);
            wechatAccessToken = intent.getStringExtra(KEY_ACCESS_TOKEN);
            wechatOpenId = intent.getStringExtra(KEY_OPEN_ID);
        } else if (loginType == TYPE_SECOND_THIRD_PARTY) {
            qqAppId = intent.getStringExtra(KEY_APP_ID);
            qqAccessToken = intent.getStringExtra(KEY_ACCESS_TOKEN);
            qqOpenId = intent.getStringExtra(KEY_OPEN_ID);
        }

        // Registered after initViews has set its own left-click listener; this handler opens the
        // exit dialog.
        setLeftClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Event 9 follows every destroy that comes without a successful bind, including leaving by
        // back or through the exit dialog.
        if (!bindSucceeded) {
            EventPoster.postType(9);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        // Tapping outside the inputs reaches the root case, which hides the keyboard.
        rootView.setOnClickListener(clickListener);

        accountInput = findViewById(R.id.edit_account);
        pwdInput = findViewById(R.id.edit_pwd);
        bindButton = findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(clickListener);
        clearAccountButton = findViewById(R.id.im_account_clear);
        clearAccountButton.setOnClickListener(clickListener);
        pwdShowButton = findViewById(R.id.im_pwd_show);
        pwdShowButton.setOnClickListener(clickListener);
        clearPwdButton = findViewById(R.id.im_pwd_clear);
        clearPwdButton.setOnClickListener(clickListener);

        accountInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text to clear.
                if (TextUtils.isEmpty(s.toString())) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
                updateBindButton();
            }
        });

        pwdInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The password's show and clear buttons appear and disappear together with its
                // content.
                if (TextUtils.isEmpty(s.toString())) {
                    pwdShowButton.setVisibility(View.GONE);
                    clearPwdButton.setVisibility(View.GONE);
                } else {
                    pwdShowButton.setVisibility(View.VISIBLE);
                    clearPwdButton.setVisibility(View.VISIBLE);
                }
                updateBindButton();
            }
        });
        setLeftClickListener(view -> onBackArrowClick(view));
    }

    private void onBackArrowClick(View view) {
        onBackPressed();
    }

    /**
     * Enables binding when both fields hold at least one character; the six-character password
     * rule is checked on click, not here.
     */
    private void updateBindButton() {
        String account = accountInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

    private void onTokenDialogConfirm(View view) {
        switch (view.getId()) {
            case R.id.im_account_clear:
                accountInput.setText("");
                break;
            case R.id.im_pwd_clear:
                pwdInput.setText("");
                break;
            case R.id.im_pwd_show:
                // Changing the transformation method moves the caret, so both branches end by
                // putting the selection at the end of the text.
                if (pwdVisible) {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdInput.setSelection(pwdInput.length());
                    pwdVisible = false;
                    pwdShowButton.setSelected(false);
                } else {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = true;
                    pwdShowButton.setSelected(true);
                }
                pwdInput.setSelection(pwdInput.length());
                break;
            case R.id.root:
                AppUtils.hideKeyboardFromActivity((Context) this);
                break;

            case R.id.tv_bind:
                String account = accountInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                // These empty checks repeat updateBindButton's rule and return silently without
                // any message.
                if (TextUtils.isEmpty(account)) {
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                // A five-character password such as 12345 shows the length tip and stops, while
                // 123456 goes on to bindAccount.
                if (pwd.length() < 6) {
                    AppUtils.showToastByRes(R.string.kk_pwd_leng_limit_tip);
                    return;
                }
                bindAccount(account, pwd);
                // The keyboard is hidden as soon as the request is started; the result arrives
                // later in a callback.
                AppUtils.hideKeyboardFromActivity((Context) this);

                break;
            default:
                break;
        }
    }

    private void bindAccount(String account, String pwd) {
        // Each type sends its own field group: phone number and code, the wechat fields or the qq
        // fields. Any other value sends nothing.
        if (loginType == TYPE_PHONE) {
            bindByPhone(account, pwd);
        } else if (loginType == TYPE_FIRST_THIRD_PARTY) {
            bindByThirdParty(account, pwd);
        } else if (loginType == TYPE_SECOND_THIRD_PARTY) {
            bindByThirdPartyExtra(account, pwd);
        }
    }

    /**
     * Starts the phone flow, storing the number and code as extras that onCreate reads into
     * phoneNum and smsCode.
     */
    public static void startForPhone(Context context, String phoneNum, String code) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_PHONE);
        intent.putExtra(KEY_PHONE_NUM, phoneNum);
        intent.putExtra(KEY_CODE, code);
        context.startActivity(intent);
    }

    /**
     * Entry point for the first third-party flow. The credentials end up in the wechatAppId group.
     */
    public static void startWithThirdParty(Context context, String appId, String accessToken, String openID) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_FIRST_THIRD_PARTY);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
        intent.putExtra(KEY_OPEN_ID, openID);
        context.startActivity(intent);
    }

    /**
     * Same extras as startWithThirdParty, but typed so they end up in the qqAppId group and go to
     * loginWithExtendedCredentials.
     */
    public static void startWithThirdPartyExtra(Context context, String appId, String accessToken, String openID) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_SECOND_THIRD_PARTY);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
        intent.putExtra(KEY_OPEN_ID, openID);
        context.startActivity(intent);
    }

    private void bindByPhone(String account, String pwd) {
        // The loading dialog is dismissed in both callbacks, so it stays up until the server
        // answers.
        showLoadingDialog(getString(R.string.kk_binding));
        LoginHelper.loginWithPhoneCode(account, pwd, phoneNum, smsCode, new ResponseCallback<LoginBack>() {

            @Override
            public void onSuccess(@NonNull LoginBack back) {
                dismissLoadingDialog();
                Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                startActivity(intent);
                EventPoster.postType(8);
                bindSucceeded = true;
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // On failure the activity stays open with the inputs kept, so the user can try
                // again.
                AppUtils.showToast(errorMsg);
                dismissLoadingDialog();
                bindSucceeded = false;
            }
        });
    }

    private void bindByThirdParty(String account, String pwd) {
        showLoadingDialog(getString(R.string.kk_binding));
        // Same success and failure handling as bindByPhone, but the wechat field group goes
        // through loginWithFullCredentials.
        LoginHelper.loginWithFullCredentials(account, pwd, wechatAppId, wechatAccessToken, wechatOpenId, new ResponseCallback<LoginBack>() {

            @Override
            public void onSuccess(@NonNull LoginBack back) {
                dismissLoadingDialog();
                Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                startActivity(intent);
                EventPoster.postType(8);
                bindSucceeded = true;
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                AppUtils.showToast(errorMsg);
                dismissLoadingDialog();
                bindSucceeded = false;
            }
        });
    }

    private void bindByThirdPartyExtra(String account, String pwd) {
        showLoadingDialog(getString(R.string.kk_binding));
        // Sends the qq field group through bindOpenPlatformLogin; the callbacks match the other
        // two bind methods.
        LoginHelper.bindOpenPlatformLogin(account, pwd, qqAppId, qqAccessToken, qqOpenId,
                new ResponseCallback<LoginBack>() {
                    @Override
                    public void onSuccess(@NonNull LoginBack back) {
                        dismissLoadingDialog();
                        Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                        startActivity(intent);
                        EventPoster.postType(8);
                        bindSucceeded = true;
                        finish();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        AppUtils.showToast(errorMsg);
                        dismissLoadingDialog();
                        bindSucceeded = false;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Only the phone flow asks before leaving; the third-party flows and an unknown type close
        // at once.
        if (loginType == TYPE_PHONE) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
            // Confirming finishes the activity through onUpgradeClick; cancel is given no
            // listener.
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
