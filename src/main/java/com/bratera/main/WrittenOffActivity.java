/*
 * Lets the signed-in user enter their password and, after a confirmation dialog, submit the
 * account request that the code calls writeOff. A text watcher keeps the commit button and the
 * show and clear icons in step with whether the field has text, and a flag tracks whether the
 * password is shown unmasked. Confirming trims the password and sends it through CommonApi. On
 * success, or on one specific failure code, the screen is finished and the activity is handed to
 * AppUtils.handleTokenInvalid; other failures only show a message.
 */
package com.bratera.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.SimpleTextWatcher;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class WrittenOffActivity extends BaseTitleActivity {

    private EditText passwordInput;
    private ImageView passwordShowToggle;
    private ImageView passwordClearButton;
    private TextView accountText;
    /**
     * True while the password is shown unmasked; it starts false and flips on each tap of the show
     * toggle.
     */
    private boolean passwordVisible;
    private TextView commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_written_off);
        setContentView(R.layout.kk_activity_writtenoff);
        initViews();
    }

    private void initViews() {

        passwordInput = findViewById(R.id.pwd);
        passwordShowToggle = findViewById(R.id.pwd_show);
        passwordClearButton = findViewById(R.id.pwd_clear);
        commitButton = findViewById(R.id.commit);
        // Runs on every edit, including the clear button's setText(""), so clearing hides both
        // icons and disables commit.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                boolean isEmpty = TextUtils.isEmpty(password);
                if (isEmpty) {
                    passwordShowToggle.setVisibility(View.GONE);
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordShowToggle.setVisibility(View.VISIBLE);
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
                commitButton.setEnabled(!isEmpty);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showConfirmDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        accountText = findViewById(R.id.acc_str);
        accountText.setText(getString(R.string.kk_written_off_account,
                UserSession.getInstance().getLoginName()));

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                passwordInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        passwordShowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (passwordVisible) {
                    // Switches between masking and plain display; the toggle's selected state
                    // mirrors passwordVisible.
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    passwordShowToggle.setSelected(false);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    passwordShowToggle.setSelected(true);
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.length());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void showConfirmDialog() {
        // Only the confirm button gets a listener, onUpgradeClick; the cancel button's listener is
        // passed as null.
        AppUtils.buildConfirmDialogDefault(this,
                AppUtils.getStringById(R.string.kk_written_off_dialog_msg), "",
                AppUtils.getStringById(R.string.kk_written_off_dialog_sure),
                view -> onUpgradeClick(view),
                AppUtils.getStringById(R.string.kk_cancel),
                null,
                true,
                true);
    }

    private void onUpgradeClick(View view) {
        // Leading and trailing spaces are dropped before sending, so a password typed as " abc "
        // is sent as "abc".
        String password = passwordInput.getText().toString().trim();
        writeOff(password);
    }

    /**
     * 注销账号
     */
    private void writeOff(String password) {
        // The loading dialog is dismissed in both callbacks below.
        showLoadingDialog("");
        CommonApi.initRetrofit().resetPassword(password, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object o) {
                AppUtils.showToastByRes(R.string.kk_written_off_success);
                dismissLoadingDialog();
                // The screen is finished first, and then this activity is passed to
                // handleTokenInvalid.
                finish();
                AppUtils.handleTokenInvalid(WrittenOffActivity.this);
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoadingDialog();
                // This code leads to the same ending as success, but only after the user taps the
                // dialog's single button; the second button has empty text and no listener.
                if ("50005-auth-0102".equals(code)) {
                    AppUtils.buildConfirmDialogSimple(WrittenOffActivity.this,
                            getString(R.string.kk_written_off_has),
                            getString(R.string.kk_i_know),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    finish();
                                    AppUtils.handleTokenInvalid(WrittenOffActivity.this);
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            },
                            "",
                            null
                    );
                } else if ("50005-super-0105".equals(code)
                        || "50005-super-0104".equals(code)) {
                    AppUtils.showToast(msg);
                } else {
                    AppUtils.showToastByRes(R.string.kk_written_off_failed);
                }
            }
        });
    }
}
