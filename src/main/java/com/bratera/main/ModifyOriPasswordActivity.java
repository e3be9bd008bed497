/*
 * Lets the user set a new password by typing it twice, with show and clear icons on each field.
 * Every edit updates that field's icons and enables confirm only when both fields hold at least
 * six characters. Confirm validates the pair and sends the change to the server. On success the
 * new password and a modified flag are saved to UserSession and the screen closes; the next button
 * closes it without any change.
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
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ModifyOriPasswordActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText pwd1Edit, pwd2Edit;
    private ImageView pwd1ShowIcon, pwd1ClearIcon, pwd2ShowIcon, pwd2ClearIcon;
    private TextView confirmButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_modify_ori_pwd);
        hideBottomLine();
        initViews();
    }

    private void initViews(){
        pwd1Edit = findViewById(R.id.pwd1);
        pwd1ShowIcon = findViewById(R.id.pwd1_show);
        pwd1ClearIcon = findViewById(R.id.pwd1_clear);
        pwd2Edit = findViewById(R.id.pwd2);
        pwd2ShowIcon = findViewById(R.id.pwd2_show);
        pwd2ClearIcon = findViewById(R.id.pwd2_clear);
        confirmButton = findViewById(R.id.confirm);
        nextButton = findViewById(R.id.next);

        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pwd2ShowIcon.setOnClickListener(this);
        pwd1ShowIcon.setOnClickListener(this);
        pwd1ClearIcon.setOnClickListener(this);
        pwd2ClearIcon.setOnClickListener(this);

        // Show and clear are hidden while the field is empty, so they appear only when there is
        // text to act on; each edit also rechecks confirm.
        pwd1Edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable.toString())){
                    pwd1ShowIcon.setVisibility(View.GONE);
                    pwd1ClearIcon.setVisibility(View.GONE);
                }else{
                    pwd1ClearIcon.setVisibility(View.VISIBLE);
                    pwd1ShowIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmState();
            }
        });
        pwd2Edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable.toString())){
                    pwd2ClearIcon.setVisibility(View.GONE);
                    pwd2ShowIcon.setVisibility(View.GONE);
                }else{
                    pwd2ClearIcon.setVisibility(View.VISIBLE);
                    pwd2ShowIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmState();
            }
        });
    }

    /**
     * Both fields need six or more characters: "abc123" with "abc12" keeps confirm disabled
     * because the second has five.
     */
    private void updateConfirmState(){
        String pwd1 = pwd1Edit.getText().toString();
        String pwd2 = pwd2Edit.getText().toString();
        confirmButton.setEnabled(!TextUtils.isEmpty(pwd1) && pwd1.length() >= 6
                && !TextUtils.isEmpty(pwd2) && pwd2.length() >= 6);
    }

    /**
     * Checks run in order: empty fields return silently, an all-digit second entry is refused
     * before equality is checked, then a mismatch is refused. So "123456" twice gets the
     * pure-number message, and "abc123" with "abc124" gets the mismatch message.
     */
    private void validateAndSubmit(){
        String pwd1 = pwd1Edit.getText().toString();
        String pwd2 = pwd2Edit.getText().toString();
        if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)){
            return;
        }
        if(AppUtils.isNumeric(pwd2)){
            //密码不能是纯数字
            AppUtils.showToastByRes(R.string.kk_pwd_cant_pure_num);
            return;
        }
        if(!TextUtils.equals(pwd2, pwd1)){
            AppUtils.showToastByRes(R.string.kk_pwd_not_equals);
            return;
        }
        // Both entries are equal at this point, so sending the second sends the password the user
        // typed twice.
        submitPassword(pwd2);
    }

    /**
     * Both start false, matching fields that begin masked. Each tap on a show icon flips its flag,
     * the field's transformation and the icon's selected state.
     */
    private boolean pwd1Visible, pwd2Visible;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pwd1_clear:
                pwd1Edit.setText("");
                break;
            case R.id.pwd1_show:
                if(pwd1Visible){
                    pwd1Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd1Visible = false;
                    pwd1ShowIcon.setSelected(false);
                }else{
                    pwd1Edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd1Visible = true;
                    pwd1ShowIcon.setSelected(true);
                }
                // Changing the transformation moves the cursor, so it is put back at the end of
                // the text.
                pwd1Edit.setSelection(pwd1Edit.length());
                break;
            case R.id.pwd2_clear:
                pwd2Edit.setText("");
                break;
            case R.id.pwd2_show:
                if(pwd2Visible){
                    pwd2Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd2Visible = false;
                    pwd2ShowIcon.setSelected(false);
                }else{
                    pwd2Edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd2Visible = true;
                    pwd2ShowIcon.setSelected(true);
                }
                pwd2Edit.setSelection(pwd2Edit.length());
                break;
            case R.id.confirm:
                validateAndSubmit();
                break;
            case R.id.next:
                // Leaves without a request, so UserSession's password and modified flag stay as
                // they were.
                finish();
                break;
        }
    }

    private void submitPassword(final String password){
        // The request is asynchronous. On failure the server's message is shown and the screen
        // stays open for another try.
        CommonApi.initRetrofit().changePassword(password, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                AppUtils.showToastByRes(R.string.kk_fixed_success);
                //记录数据
                UserSession.getInstance().setLoginPwd(password);
                UserSession.getInstance().setPassModified(true);
                finish();
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
            }
        });
    }
}
