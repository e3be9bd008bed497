/*
 * Lets the signed-in user change the password through three masked fields: old, new and
 * confirmation. Each field's text watcher shows or hides that field's clear and show buttons and
 * calls updateSureState, which enables the confirm button only once all three fields hold at least
 * six characters. One shared click listener routes every tappable view by its id. The confirm case
 * checks the old password against the one held in UserSession when there is one, rejects an
 * all-digit new password and a mismatched confirmation, and then calls changePassword. A
 * successful server reply stores the new password in UserSession and closes the screen.
 */
package com.bratera.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.date.SimpleTextWatcher;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class ChangePwdActivity extends BaseTitleActivity {

    private View rootView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView forgetPwdVi;

    private View sureButton;
    private View oldClearButton;
    private View newClearButton;
    private View confirmClearButton;

    private View oldShowButton;
    private View newShowButton;
    private View confirmShowButton;

    /**
     * Each flag starts false, meaning masked, and only its show button flips it in onUpgradeClick,
     * which keeps the button's selected state equal to the flag.
     */
    private boolean oldPwdVisible;
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_change_pwd_activity);
        // initViews must run after setContentView, because every lookup it does resolves against
        // that layout.
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        // A tap anywhere on the root view lands in the R.id.root case, which hides the soft
        // keyboard.
        rootView.setOnClickListener(clickListener);

        oldPwdEdit = findViewById(R.id.edit_old_pwd);
        newPwdEdit = findViewById(R.id.edit_new_pwd);
        confirmPwdEdit = findViewById(R.id.edit_confirm_pwd);
        forgetPwdVi = findViewById(R.id.tv_forget_pwd);
        forgetPwdVi.setOnClickListener(clickListener);
        sureButton = findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(clickListener);
        // The button starts disabled, and only updateSureState turns it on again, once all three
        // fields are long enough.
        sureButton.setEnabled(false);

        oldClearButton = findViewById(R.id.im_old_clear);
        oldClearButton.setOnClickListener(clickListener);

        newClearButton = findViewById(R.id.im_new_clear);
        newClearButton.setOnClickListener(clickListener);

        confirmClearButton = findViewById(R.id.im_confirm_clear);
        confirmClearButton.setOnClickListener(clickListener);

        oldShowButton = findViewById(R.id.im_old_show);
        oldShowButton.setOnClickListener(clickListener);
        newShowButton = findViewById(R.id.im_new_show);
        newShowButton.setOnClickListener(clickListener);
        confirmShowButton = findViewById(R.id.im_confirm_pwd_show);
        confirmShowButton.setOnClickListener(clickListener);

        // All three watchers follow one pattern: the clear and show buttons are visible only while
        // the field has text, and every edit re-evaluates the confirm button.
        oldPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                if (TextUtils.isEmpty(password)) {
                    oldClearButton.setVisibility(View.GONE);
                    oldShowButton.setVisibility(View.GONE);
                } else {
                    oldClearButton.setVisibility(View.VISIBLE);
                    oldShowButton.setVisibility(View.VISIBLE);
                }
                updateSureState();
            }
        });
        // This listener only logs an analytics event on finger-down. Returning false leaves the
        // touch unconsumed, so the EditText still takes focus and places the cursor.
        oldPwdEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventTracker.trackEvent("account_changepassword_oldpassword");
            }
            return false;
        });

        newPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                if (TextUtils.isEmpty(password)) {
                    newClearButton.setVisibility(View.GONE);
                    newShowButton.setVisibility(View.GONE);
                } else {
                    newClearButton.setVisibility(View.VISIBLE);
                    newShowButton.setVisibility(View.VISIBLE);
                }
                updateSureState();
            }
        });
        newPwdEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventTracker.trackEvent("account_changepassword_newpassword");
            }
            return false;
        });

        confirmPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                if (TextUtils.isEmpty(password)) {
                    confirmClearButton.setVisibility(View.GONE);
                    confirmShowButton.setVisibility(View.GONE);
                } else {
                    confirmClearButton.setVisibility(View.VISIBLE);
                    confirmShowButton.setVisibility(View.VISIBLE);
                }
                updateSureState();
            }
        });
        confirmPwdEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventTracker.trackEvent("account_changepassword_confirmnewpassword");
            }
            return false;
        });
    }

    /**
     * Enabled only when every field is non-empty and at least 6 characters long; for example,
     * lengths 6, 8 and 5 leave the button disabled, while 6, 6 and 6 enable it.
     */
    private void updateSureState() {
        String oldPassword = oldPwdEdit.getText().toString();
        String newPassword = newPwdEdit.getText().toString();
        String confirmPassword = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            sureButton.setEnabled(false);
        } else if (oldPassword.length() >= 6 && newPassword.length() >= 6 && confirmPassword.length() >= 6) {
            sureButton.setEnabled(true);
        } else {
            sureButton.setEnabled(false);
        }
    }

    /**
     * The field initializer runs when the activity is constructed, before onCreate, so initViews
     * always finds this single listener ready to share across every view.
     */
    private View.OnClickListener clickListener = this::onUpgradeClick;

    private void onUpgradeClick(View view) {
        switch (view.getId()) {
            case R.id.im_old_clear:
                // Setting empty text fires the field's watcher, which hides its clear and show
                // buttons and disables confirm again.
                oldPwdEdit.setText("");
                break;
            case R.id.im_new_clear:
                newPwdEdit.setText("");
                break;
            case R.id.im_confirm_clear:
                confirmPwdEdit.setText("");
                break;
            case R.id.im_old_show:
                // Toggling swaps between the masking transformation and
                // HideReturnsTransformationMethod, which shows the text in plain form.
                if (oldPwdVisible) {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwdVisible = false;
                    oldShowButton.setSelected(false);
                } else {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPwdVisible = true;
                    oldShowButton.setSelected(true);
                }
                // Puts the cursor after the last character so that typing continues at the end
                // after the display mode changes.
                oldPwdEdit.setSelection(oldPwdEdit.length());
                break;
            case R.id.im_new_show:
                if (newPwdVisible) {
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdVisible = false;
                    newShowButton.setSelected(false);
                } else {
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdVisible = true;
                    newShowButton.setSelected(true);
                }
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            case R.id.im_confirm_pwd_show:
                if (confirmPwdVisible) {
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdVisible = false;
                    confirmShowButton.setSelected(false);
                } else {
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdVisible = true;
                    confirmShowButton.setSelected(true);
                }
                confirmPwdEdit.setSelection(confirmPwdEdit.length());
                break;
            case R.id.root:
                AppUtils.hideKeyboardFromActivity(this);
                break;
            // The forgot-password entry only shows an informational dialog with a single button,
            // whose handler onTokenDialogConfirm is empty, and logs an event.
            case R.id.tv_forget_pwd:
                //重置密码事件
                AppUtils.buildConfirmDialogResSimple(this, R.string.kk_reset_pwd_msg, R.string.kk_i_know, ChangePwdActivity::onTokenDialogConfirm, 0, null);
                EventTracker.trackEvent("account_changepassword_fotgot");
                break;
            case R.id.tv_sure: {
                // The values are read again at tap time instead of relying on the button's enabled
                // state.
                String oldPassword = oldPwdEdit.getText().toString();
                String newPassword = newPwdEdit.getText().toString();
                String confirmPassword = confirmPwdEdit.getText().toString();

                EventTracker.trackEvent("account_changepassword_confirm");
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    return;
                }
                // A login through the page stores no password: then the server alone checks the old one.
                String loginPwd = UserSession.getInstance().getLoginPwd();
                // The checks run in order and stop at the first failure, each with its own toast:
                // wrong old password, then an all-digit new password, then a confirmation that
                // does not match.
                if (!TextUtils.isEmpty(loginPwd) && !TextUtils.equals(oldPassword, loginPwd)) {
                    AppUtils.showToastByRes(R.string.kk_old_pwd_fail);
                    return;
                }
                if (AppUtils.isNumeric(newPassword)) {
                    AppUtils.showToastByRes(R.string.kk_pwd_cant_pure_num);
                    return;
                }
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    AppUtils.showToastByRes(R.string.kk_pwd_not_equals);
                    return;
                }
                // The arguments go new password first, then old, the order updatePassword takes
                // them.
                changePassword(newPassword, oldPassword);
                break;
            }
        }
    }

    /**
     * On success the stored login password is replaced, so the local old-password check on a later
     * change compares against the new value. On failure the server's message is shown and the
     * screen stays open for another try.
     */
    private void changePassword(final String newPassword, final String oldPassword) {
        CommonApi.initRetrofit().updatePassword(newPassword, oldPassword, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
                AppUtils.showToastByRes(R.string.kk_fixed_success);
                UserSession.getInstance().setLoginPwd(newPassword);
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    /**
     * This is the handler for the forgot-password dialog's button; it has an empty body, so a tap
     * adds nothing beyond what the dialog itself does.
     */
    private static void onTokenDialogConfirm(View view) {
    }
}
