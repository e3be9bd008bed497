/*
 * Variant of the answer dialog with horizontal layouts. It swaps in its own dialog and item
 * layouts and shows the options in a single horizontal row instead of the 4-column grid, with no
 * spacing decoration. The window is full width and docked at the bottom, with gravity set through
 * Window.setGravity.
 */
package app.dialog2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.R;

/**
 * Desc 横版回答题目对话框
 */
@Deprecated
public class AnswerHorizontalDialog extends AnswerDialog{

    public AnswerHorizontalDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_pop_layout_hori;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.op_answer_item_hori;
    }

    @Override
    protected void setupRecycler() {
        // A horizontal linear list replaces the superclass grid, and no item decoration is added.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        optionList.setLayoutManager(manager);
    }

    @Override
    protected void applyWindowLayout() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final Window window = getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }
}
