/*
 * Tablet subclass of dialog.AnswerDialog that overrides its layout, item layout, recycler setup,
 * submit-view lookup and width. Options appear in one horizontal row, the commit_judge view acts
 * as submit, and getWidth reports MATCH_PARENT so the dialog spans the screen.
 */
package app.dialog2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;

import app.R;
import popup.PopupManager;

/**
 * Desc 平板提交答案对话框
 */
public class AnswerPadDialog extends dialog.AnswerDialog {
    public AnswerPadDialog(PopupManager popupManager, Context context) {
        super(popupManager, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_pop_layout_pad;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.op_answer_item_pad;
    }

    /**
     * Horizontal single-row list in place of the superclass recycler layout.
     */
    @Override
    protected void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        answerRecycler.setLayoutManager(manager);

    }

    @Override
    protected View findSubmit() {
        // Returns commit_judge rather than the commit id used by the phone layouts.
        return findViewById(R.id.commit_judge);
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}
