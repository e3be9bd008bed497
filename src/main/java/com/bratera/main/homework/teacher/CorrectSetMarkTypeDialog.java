/*
 * Lets the user choose how a work is marked, either by level or by a score. The score is typed
 * with at most one decimal and kept between 1 and 9999. The two options act as a toggle pair, and
 * the confirm button is enabled only when level is selected, or when score is selected and its
 * parsed value is above zero. Confirming posts the choice with the work id; on success the
 * listener gets the mark type and score and the dialog closes, while a failure only shows the
 * message and keeps the dialog open. onCreate ends by clicking the level option, so level is
 * selected when the dialog first appears.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.date.SimpleTextWatcher;

@NBSInstrumented
public class CorrectSetMarkTypeDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CorrectSetMarkTypeDialog";
    private ImageView lvCheck, scoreCheck;
    private View lvView, scoreView, scoreEditView;
    private EditText scoreEdit;
    private View sureView;

    public CorrectSetMarkTypeDialog(@NonNull Context context, int doWorkId) {
        super(context);
        this.workId = doWorkId;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.lv_view) {
            // Selecting level clears score first, so at most one option is selected at a time;
            // tapping level again deselects it, leaving neither selected and confirm disabled.
            if (scoreView.isSelected()) {
                scoreView.setSelected(false);
                scoreCheck.setImageResource(R.drawable.kk_correct_marktype_check_icon_d);
            }
            lvView.setSelected(!lvView.isSelected());
            lvCheck.setImageResource(lvView.isSelected() ?
                    R.drawable.kk_correct_marktype_check_icon : R.drawable.kk_correct_marktype_check_icon_d);
            sureView.setEnabled(lvView.isSelected() || (scoreView.isSelected() && getScore() > 0) ? true : false);
            // Level needs no input, so the score field is hidden and the keyboard is closed.
            scoreEditView.setVisibility(View.GONE);
            AppUtils.hideKeyboard(context, scoreEdit);
        } else if (id == R.id.score_view) {
            if (lvView.isSelected()) {
                lvView.setSelected(false);
                lvCheck.setImageResource(R.drawable.kk_correct_marktype_check_icon_d);
            }
            scoreView.setSelected(!scoreView.isSelected());
            scoreCheck.setImageResource(scoreView.isSelected() ?
                    R.drawable.kk_correct_marktype_check_icon : R.drawable.kk_correct_marktype_check_icon_d);
            sureView.setEnabled(lvView.isSelected() || (scoreView.isSelected() && getScore() > 0) ? true : false);
            scoreEditView.setVisibility(scoreView.isSelected() ? View.VISIBLE : View.GONE);
        } else if (id == R.id.sure) {
            try {
                if (lvView.isSelected()) {
                    // Level submits mark type 0 with score 0, and score submits type 1 with the
                    // typed value.
                    submitMark(0, 0); //等级
                } else if (scoreView.isSelected()) { //分数
                    // Confirm is enabled only after getScore() has parsed a positive value, but
                    // the text is parsed again here, and a parse failure just skips the submit.
                    double score = Double.parseDouble(scoreEdit.getText().toString());
                    submitMark(1, score);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setListener(MarkTypeListener listener) {
        this.listener = listener;
    }

    private MarkTypeListener listener;
    private int workId;

    /**
     * Returns 0 for empty or unparseable text such as "." or "-", which keeps confirm disabled.
     */
    private double getScore() {
        String text = scoreEdit.getText().toString();
        double score = 0;
        if (TextUtils.isEmpty(text)) {
        } else {
            try {
                score = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvCheck = findViewById(R.id.lv_check);
        scoreCheck = findViewById(R.id.score_check);
        lvView = findViewById(R.id.lv_view);
        scoreView = findViewById(R.id.score_view);
        scoreEditView = findViewById(R.id.score_edit_view);
        scoreEdit = findViewById(R.id.score_edit);
        sureView = findViewById(R.id.sure);
        lvView.setOnClickListener(this);
        scoreView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        scoreEditView.setVisibility(View.GONE);
        sureView.setEnabled(false);
        scoreEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // This is re-evaluated on every edit before any clamping, so emptying the field
                // disables confirm at once.
                sureView.setEnabled(lvView.isSelected() || (scoreView.isSelected() && getScore() > 0) ? true : false);
                String content = s.toString();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    double val = Double.parseDouble(content);
                    // setText inside afterTextChanged re-enters this watcher with the new text;
                    // "9999" and "1" pass the checks, so the nesting stops there. For example,
                    // "0.5" parses below 1 and becomes "1".
                    if (val > 9999) {
                        scoreEdit.setText("9999");
                        scoreEdit.setSelection(scoreEdit.getText().length());
                    } else if (val < 1) {
                        scoreEdit.setText("1");
                        scoreEdit.setSelection(scoreEdit.getText().length());
                    }
                    // Keeps only one decimal digit, e.g. "12.345" becomes "12.3".
                    String[] arr = content.split("\\.");
                    if (arr != null && arr.length > 1) {
                        String dec = arr[1];
                        if (dec.length() > 1) {
                            scoreEdit.setText(arr[0] + "." + dec.substring(0, 1));
                            scoreEdit.setSelection(scoreEdit.getText().length());
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        lvView.performClick();
    }

    @Override
    public void show() {
        super.show();
    }

    private void submitMark(final int markType, final double score) {
        // The mark type is sent to the server as the string "0" or "1".
        CommonApi.initRetrofit().submitScore(workId, String.valueOf(markType), score, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object obj) {
                AppUtils.showToastByRes(R.string.kk_t_homework_correct_marktype_suc);
                if (listener != null) {
                    listener.onMarkTypeSet(markType, score);
                }
                dismiss();
            }

            @Override
            public void onFailure(String error, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_set_marktype_dialog;
    }

    public interface MarkTypeListener {
        void onMarkTypeSet(int markType, double score);
    }
}
