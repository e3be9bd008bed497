/*
 * Shows a list of student answers, each row holding a portrait, a name and a nested list of that
 * student's answer files. Each view holder gets its own nested FullRecyclerView with an
 * AnswerFileAdapter when it is created, and binding only swaps the files into that existing
 * adapter, so a recycled row reuses its nested adapter instead of building a new one. The nested
 * adapter is a HomeworkFileAdapter with dividers and times turned off and its own row layout.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.util.ImageLoader;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.HomeworkDetailBean;

public class GoodAnswerAdapter extends ItemAdapter {

    /**
     * Answer-file list used inside each row; it keeps HomeworkFileAdapter's binding and click
     * handling but hides the divider and the date and inflates a different row layout.
     */
    private class AnswerFileAdapter extends HomeworkFileAdapter {
        public AnswerFileAdapter(Context context) {
            super(context);
            setShowDivider(false);
            setShowTime(false);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_my_homework_detail_xueba_fileitem;
        }
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Object bean, int position) {
        // Items must be GoodAnswersBean; any other type fails here with a ClassCastException.
        bindGoodAnswer(holder, (HomeworkDetailBean.GoodAnswersBean)bean, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Routes through createItemViewHolder so every holder has its nested list set up before it
        // is first bound.
        return createItemViewHolder(parent, viewType);
    }

    public GoodAnswerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder holder = super.createItemViewHolder(parent, viewType);
        // The row layout must contain answer_recycler as a FullRecyclerView, or this lookup fails.
        FullRecyclerView recyclerView = holder.findView(R.id.answer_recycler);
        recyclerView.setLayoutManager(recyclerView.getDefaultLinearLayoutManager());
        recyclerView.setAdapter(new AnswerFileAdapter(context));
        return holder;
    }

    protected void bindGoodAnswer(ItemViewHolder holder, final HomeworkDetailBean.GoodAnswersBean bean, int position) {
        ImageView imgPortrait = holder.findView(R.id.xueba_portrait);
        ImageLoader.loadWithPlaceholder(context, bean.getStudentPicUrl(), 1, AppUtils.dpToPx(20.0F), imgPortrait);
        holder.setText(R.id.xueba_name, bean.getStudentName());

        RecyclerView recyclerView = holder.findView(R.id.answer_recycler);

        // Relies on createItemViewHolder having attached an AnswerFileAdapter to this holder; on
        // every rebind the same adapter comes back, and setItems replaces its files with this
        // student's.
        AnswerFileAdapter adapter = (AnswerFileAdapter) recyclerView.getAdapter();
        adapter.setItems(bean.getStudentAnswerResourceVOs());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_xueba_item;
    }

}
