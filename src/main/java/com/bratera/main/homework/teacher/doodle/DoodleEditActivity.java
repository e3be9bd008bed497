/*
 * Reuses the doodle screen to edit one marked answer and return it to the caller instead of
 * opening scoring. The right-hand text becomes a clear button. After confirmation, it restores the
 * student's unmarked answer and rebuilds the pages. The next button returns the bean with
 * RESULT_OK under EXTRA_ANSWERS.
 */
package com.bratera.main.homework.teacher.doodle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 涂鸦编辑界面。包含清空已有修改再次涂鸦的功能。
 */
public class DoodleEditActivity extends DoodleActivity {

    @Override
    protected void updateTitle() {
        // Leaves the title empty instead of showing the page counter.
        titleText.setText("");
    }

    @Override
    protected void initViews() {
        super.initViews();

        rightTextView.setText(R.string.kk_t_homework_correct_doodle_clear);
        // Replaces the parent's go-to-scoring handler that super.initViews set.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtils.buildConfirmDialogSeq(DoodleEditActivity.this,
                        getString(R.string.kk_t_homework_correct_doodle_clear_tips), null,
                        AppUtils.getStringById(R.string.kk_sure), view -> resetCorrection(view),
                        AppUtils.getStringById(R.string.kk_cancel), null, true, true);
                NBSActionInstrumentation.onClickEventExit();
            }

            private void resetCorrection(View v) {
                // Only the first answer resource is reset, so the bean must hold at least one.
                CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean studentAnswerResourceVO = answerBean.
                        getAnswerResourceVOS().get(0).getStudentAnswerResourceVO();
                // Clearing the corrected path and pointing the course resource URL back at the
                // student's own URL lets refresh show the unmarked answer.
                studentAnswerResourceVO.setCorrectedPath(null);
                if (answerBean.getAnswerResourceVOS().get(0).getCourseResourceVO() != null) {
                    answerBean.getAnswerResourceVOS().get(0).getCourseResourceVO().setUrl(studentAnswerResourceVO.getUrl());
                }
                pagerAdapter.refresh(answerBean);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pagerAdapter.releaseAll();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ANSWERS, answerBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        // Returning false lets back leave the screen at once, with no confirmation and no paging
        // back.
        return false;
    }
}
