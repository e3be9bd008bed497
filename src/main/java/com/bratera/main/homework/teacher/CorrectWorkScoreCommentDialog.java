/*
 * Shows a full-window dialog listing preset quick comments read from a string array resource, and
 * hands the comment the user taps to an OnCommentSelectedListener. onCreate wires a RecyclerView
 * to the inner QuickCommentAdapter and makes both the close button and the content view dismiss
 * the dialog. Tapping a comment records it as selected, redraws the list so the highlight moves,
 * calls the listener and then dismisses. With no listener set, the tap only moves the highlight
 * and the dialog stays open.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.widget.BaseDialog;

import java.util.Arrays;

public class CorrectWorkScoreCommentDialog extends BaseDialog {

    public static final String TAG = "CorrectWorkScoreCommentDialog";

    private RecyclerView recyclerView;

    private QuickCommentAdapter adapter;

    private OnCommentSelectedListener listener;

    public interface OnCommentSelectedListener {
        void onCommentSelected(String comment);
    }

    public CorrectWorkScoreCommentDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogBottomIn);
    }

    /**
     * Can be set before or after show(), because it is read only at tap time. A null value
     * disables both the callback and the dismiss on tap.
     */
    public void setOnCommentSelectedListener(OnCommentSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new QuickCommentAdapter(context);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
        // Taps that reach the content view itself also close the dialog.
        contentView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void setFullWidth() {
        // Both width and height are MATCH_PARENT, so the window covers the whole screen, not only
        // its width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_work_score_comment_dialog;
    }

    private class QuickCommentAdapter extends ItemAdapter {

        /**
         * Holds the text of the last tapped comment. Rows compare against it with equals, so
         * duplicate strings in the array are highlighted together.
         */
        private String selectedComment;

        public QuickCommentAdapter(Context context) {
            super(context);
            String[] comments = context.getResources().getStringArray(R.array.kk_t_homework_correct_score_quick_comment_list);
            setItems(Arrays.asList(comments));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        @Override
        public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            return super.createItemViewHolder(parent, viewType);
        }

        @Override
        protected void bindItem(ItemViewHolder holder, Object item, int position) {
            bindComment(holder, (String) item, position);
        }

        protected void bindComment(ItemViewHolder holder, final String comment, int position) {
            holder.setText(R.id.text, comment);
            // The listener is set on every bind so that a recycled view always reports the comment
            // it currently shows.
            holder.findView(R.id.text).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    selectedComment = comment;
                    // Rebinds every row, so the old highlight clears and the setSelected call
                    // below sets the new one.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onCommentSelected(comment);
                        dismiss();
                    }
                }
            });
            // Runs on every bind, including with false, so a recycled row never keeps another
            // row's selected state.
            holder.findView(R.id.text).setSelected(comment.equals(selectedComment));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_work_score_comment_dialog_item;
        }
    }

}
