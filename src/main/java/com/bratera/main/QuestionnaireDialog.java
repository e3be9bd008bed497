/*
 * Shows a questionnaire prompt that back presses and outside taps cannot dismiss. The close icon
 * only dismisses it, while the go button opens the questionnaire page in H5Activity and then
 * dismisses it. The title, the nickname greeting and the question title are filled in onCreate
 * from the bean given to the constructor.
 */
package com.bratera.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.http.EnvConfig;
import com.kk.common.widget.BaseDialog;

/**
 * 问卷强制弹窗
 * @see H5Activity#startWithUrl 打开H5页面
 */
public class QuestionnaireDialog extends BaseDialog
{
    public final static String TAG = "QuestionnaireDialog";

    private QuestionnaireBean questionnaire;

    private TextView contentText;

    private ImageView closeButton;
    private TextView titleView;
    private TextView nameView;
    private TextView goButton;

    public QuestionnaireDialog(@NonNull Context context, QuestionnaireBean questionnaire)
    {
        super(context);
        this.questionnaire = questionnaire;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.kk_qestionnaire_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With both calls, the close and go buttons are the only ways to leave the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contentText = findViewById(R.id.content);

        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title); //  问卷调查
        nameView = findViewById(R.id.name);
        goButton = findViewById(R.id.go); //  前往填写

        closeButton.setOnClickListener(view -> onCloseClicked(view));
        goButton.setOnClickListener(view -> onGoClicked(view));

        titleView.setText(R.string.kk_qestionnaire_title);
        // onCreate reads the bean without a null check, so the constructor must receive a non-null
        // questionnaire.
        nameView.setText(context.getResources().getString(R.string.kk_qestionnaire_name, questionnaire.getNickName()));
        contentText.setText(context.getString(R.string.kk_qestionnaire_content, questionnaire.getQuestionTitle()));
    }

    private void onCloseClicked(View view)
    {
        dismiss();
    }

    private void onGoClicked(View view)
    {
        // With no questionnaire, the go button does nothing and the dialog stays open.
        if(questionnaire ==null){
            return;
        }
        // The URL template is filled in this order: question id, user id, user type, sign,
        // nickname. It must contain five format specifiers that match these types.
        H5Activity.startWithUrl(context, String.format(EnvConfig.ServerUrl.QUESTIONNAIRE.getUrl(),questionnaire.getQuestionIdStr(),questionnaire.getUserId(),questionnaire.getUserType(),questionnaire.getSign(),questionnaire.getNickName()));
        dismiss();
    }
}
