/*
 * Shows a teacher's homework list in a RecyclerView, building on LoadMoreAdapter's shared items
 * list, inflater and context. HomeworkViewHolder binds each row, and its status switch decides
 * which of the cancel, urge, read and delete actions are shown. Cancel, urge and delete first ask
 * in a confirm dialog, then call the adapter's private methods, which send the request through
 * CommonApi. Each result is handled differently: delete removes the row locally, cancel asks the
 * registered listener to reload, and urge disables that row's urge button. Tapping the row or a
 * count opens TeacherHomeworkDetailActivity or CorrectWorkActivity, with the assignment's data in
 * Intent extras.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;
import app.util.ImageLoader;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.Homework;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class HomeworkListAdapter extends LoadMoreAdapter<Homework.ListBean> {

    private Fragment fragment;
    /**
     * Nullable because it is set only through setLoadMoreListener; only a successful cancel calls
     * it, and that call is skipped while it is null.
     */
    private @Nullable
    OnHomeworkChangedListener listener;

    public HomeworkListAdapter(Fragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public void setLoadMoreListener(OnHomeworkChangedListener listener) {
        this.listener = listener;
    }

    public interface OnHomeworkChangedListener {
        void onChanged();
    }

    /**
     * Bounds-checked lookup into the inherited items list: it gives null for a negative position
     * or one at or past the size, so it never throws.
     */
    @Nullable
    private Homework.ListBean getItemAt(int pos) {
        return pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    /**
     * A non-null holder from the base adapter is returned as it is; only when the base gives null
     * is a homework row inflated and wrapped.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) return holder;
        View itemView = inflater.inflate(R.layout.kk_teacher_homework_work_item, parent, false);
        return new HomeworkViewHolder(itemView);
    }

    /**
     * The base class binds first; only homework holders get item data here, so other holder types
     * from the base are left to it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof HomeworkViewHolder) {
            ((HomeworkViewHolder) holder).bind(getItemAt(position));
        }
    }

    /**
     * Finds the item with indexOf (equals), so an item no longer in the list is ignored. After the
     * removal notice, rows from i onward are rebound so their positions match again; e.g. with 5
     * items, removing index 2 moves the old items 3 and 4 to positions 2 and 3.
     */
    public void removeItem(final Homework.ListBean item) {
        int i = items.indexOf(item);
        if (i >= 0) {
            items.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, getItemCount());
        }
    }

    /**
     * Called only after the user confirms. The row is removed from the local list only when the
     * server reports success; on failure the server message is shown and the list stays unchanged.
     */
    private void deleteWork(final Homework.ListBean item) {
        CommonApi.initRetrofit().deleteHomework(item.getId(), new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object o) {
                removeItem(item);
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    /**
     * On success the list is not edited here; the listener is told to refresh, so the row's new
     * status comes from reloaded data.
     */
    private void cancelWork(final Homework.ListBean item) {
        item.getSchoolAssignmentStatus();
        CommonApi.initRetrofit().cancelHomework(item.getId(), new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object o) {
                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    /**
     * urgeBt is the row's urge button, whose tag bind sets to the bean shown. The tag is compared
     * on each result because the holder may have been recycled for another homework while the
     * request was running.
     */
    private void urgeWork(final Homework.ListBean item, final View urgeBt) {
        item.getSchoolAssignmentStatus();
        CommonApi.initRetrofit().urgeHomework(item.getId(), new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object o) {
                AppUtils.showToastByRes(R.string.kk_t_homework_work_cuijiao_suc);
                // Disables the urge button that was passed in, if it still shows this homework,
                // so the same row cannot be urged twice in a row.
                if (urgeBt.getTag() == item) {
                    urgeBt.setEnabled(false);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
                // Among failures, only this server code also disables the button, and only under
                // the same tag check used on success; other failures just show the message.
                if ("50005-assignment-0008".equals(code) && urgeBt.getTag() == item) {
                    urgeBt.setEnabled(false);
                }
            }
        });
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }

    /**
     * Inner (non-static) class, so it uses the adapter's context and its cancelWork, urgeWork and
     * deleteWork. Every listener and tag is set again in bind, because recycled views still hold
     * the last row's state.
     */
    class HomeworkViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public TextView statusView;
        public TextView titleView;
        private ImageView iconView;
        public TextView typeView;
        public TextView answerTimeView;
        public TextView progressView;
        public TextView answerStatus1CountView, answerStatus2CountView, answerStatus3CountView;
        public TextView cancelView, urgeView;
        public TextView readView, deleteView;
        public View answerStatus1View, answerStatus2View, answerStatus3View;


        public HomeworkViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            statusView = itemView.findViewById(R.id.status);
            titleView = itemView.findViewById(R.id.work_title);
            iconView = itemView.findViewById(R.id.work_icon);
            typeView = itemView.findViewById(R.id.work_type);
            progressView = itemView.findViewById(R.id.progress);
            answerTimeView = itemView.findViewById(R.id.answer_time);
            answerStatus1CountView = itemView.findViewById(R.id.answer_status1_count);
            answerStatus2CountView = itemView.findViewById(R.id.answer_status2_count);
            answerStatus3CountView = itemView.findViewById(R.id.answer_status3_count);
            cancelView = itemView.findViewById(R.id.work_cancel);
            urgeView = itemView.findViewById(R.id.work_cuijiao);
            readView = itemView.findViewById(R.id.work_read);
            deleteView = itemView.findViewById(R.id.work_del);
            answerStatus1View = itemView.findViewById(R.id.answer_status1_view);
            answerStatus2View = itemView.findViewById(R.id.answer_status2_view);
            answerStatus3View = itemView.findViewById(R.id.answer_status3_view);
        }

        public void bind(final Homework.ListBean bean) {

            Logger.info("apply", bean.toString());
            // Caps the type at 2 and writes it back into the bean, so the resource name stays
            // within the known strings; e.g. type 5 becomes 2 and looks up "kk_my_homework_type2".
            // A value below 0 is not changed.
            bean.setSchoolAssignmentType(Math.min(bean.getSchoolAssignmentType(), 2));
            typeView.setText(ResourceUtil.getStringByName("kk_my_homework_type" + bean.getSchoolAssignmentType()));

            titleView.setText(bean.getSchoolAssignmentName());
            ImageLoader.loadResized(context, bean.getSubjectIconUrl(), AppUtils.dpToPx(18.f), AppUtils.dpToPx(18.f), iconView);
            // When no submissions are needed the progress shows "-"; otherwise it shows submitted
            // over needed, e.g. 12 of 30 gives "12/30".
            progressView.setText(context.getString(R.string.kk_t_homework_progress, bean.getNeedSubmitNum() == 0 ? "-"
                    : bean.getAlreadySubmitNum() + "/" + bean.getNeedSubmitNum()));
            answerTimeView.setText(DateUtils.formatTimeRange(ResourceUtil.getString(R.string.kk_t_homework_answer_time), bean.getStartTime(), bean.getEndTime()));

            // 0.未发布;1.已发布;2.批阅中;3.批阅完成，4.关闭
            switch (bean.getStatus()) {
                case 0:
                    statusView.setText(R.string.kk_t_homework_status_unstart);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    // An unpublished homework can be cancelled only before its end time; urge,
                    // read and delete stay hidden.
                    cancelView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    statusView.setText(R.string.kk_t_homework_status_doing);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_2FABFF));
                    // For published or in-marking homework, cancel and urge show only while the
                    // current time is before the end time, and read always shows.
                    cancelView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    urgeView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    readView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    break;
                case 3:
                    statusView.setText(R.string.kk_t_homework_status_end);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    cancelView.setVisibility(View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusView.setText(R.string.kk_t_homework_status_close);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    cancelView.setVisibility(View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    break;
            }


            // The counts show "-" only for an unpublished homework whose value is empty. Otherwise
            // they show the number as is, e.g. 30 needed and 12 submitted gives 18 still missing.
            boolean isUnstart = bean.getStatus() == 0;
            answerStatus1CountView.setText(String.valueOf((bean.getWaitMarkerNum() <= 0 && isUnstart) ? "-" : bean.getWaitMarkerNum()));
            answerStatus2CountView.setText(String.valueOf((bean.getAlreadyMarkerNum() <= 0 && isUnstart) ? "-" : bean.getAlreadyMarkerNum()));
            answerStatus3CountView.setText(String.valueOf((bean.getNeedSubmitNum() <= bean.getAlreadySubmitNum() && isUnstart) ? "-" : bean.getNeedSubmitNum() - bean.getAlreadySubmitNum()));

            contentView.setOnClickListener(v -> openDetail(bean, v));
            cancelView.setOnClickListener(v -> confirmCancel(bean, v));
            // Enabled is reset on every bind because a recycled button may have been disabled by
            // an earlier urge. The tag is what urgeWork compares to check that the button still
            // belongs to this bean.
            urgeView.setEnabled(true);
            urgeView.setTag(bean);
            urgeView.setOnClickListener(v -> confirmUrge(bean, v));
            readView.setOnClickListener(v -> openCorrectWork(bean, v));
            deleteView.setOnClickListener(v -> confirmDelete(bean, v));
            // Each of the three count views opens CorrectWorkActivity with the same extras, except
            // "idx" is 0, 1 or 2 for the view tapped. The id is cast to long for "assignmentId".
            answerStatus1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enter and exit calls to NBSActionInstrumentation wrap the click
                    // handling; the lambda listeners elsewhere in bind do not make these calls.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(context, CorrectWorkActivity.class);
                    intent.putExtra("assignmentId", (long) (bean.getId()));
                    intent.putExtra("schoolId", bean.getSchoolId());
                    intent.putExtra("endtime", bean.getEndTime());
                    intent.putExtra("idx", 0);
                    intent.putExtra("work_status", bean.getStatus());
                    intent.putExtra("scoreSum", bean.getScoreSum());
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            answerStatus2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(context, CorrectWorkActivity.class);
                    intent.putExtra("assignmentId", (long) (bean.getId()));
                    intent.putExtra("endtime", bean.getEndTime());
                    intent.putExtra("schoolId", bean.getSchoolId());
                    intent.putExtra("idx", 1);
                    intent.putExtra("work_status", bean.getStatus());
                    intent.putExtra("scoreSum", bean.getScoreSum());
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            answerStatus3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(context, CorrectWorkActivity.class);
                    intent.putExtra("assignmentId", (long) (bean.getId()));
                    intent.putExtra("schoolId", bean.getSchoolId());
                    intent.putExtra("endtime", bean.getEndTime());
                    intent.putExtra("idx", 2);
                    intent.putExtra("work_status", bean.getStatus());
                    intent.putExtra("scoreSum", bean.getScoreSum());
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * Opens the detail screen and passes the id under the key "id", not "assignmentId", and
         * without the cast to long that the marking screens use.
         */
        private void openDetail(Homework.ListBean bean, View v) {
            Intent intent = new Intent(context, TeacherHomeworkDetailActivity.class);
            intent.putExtra("id", bean.getId());
            context.startActivity(intent);
        }

        // cancel
        private void confirmCancel(final Homework.ListBean bean, View bt) {
            // Only the confirm button has an action, which runs doCancel; the negative button is
            // given a null listener.
            AppUtils.buildConfirmDialogDefault(context, context.getString(R.string.kk_t_homework_cancel_tips),
                    context.getString(R.string.kk_t_homework_cancel_tips_msg),
                    AppUtils.getStringById(R.string.kk_sure),
                    v -> doCancel(bean, v),
                    AppUtils.getStringById(R.string.kk_cancel),
                    null, true, true);
        }

        /**
         * The view v is the dialog's button and is not used; the request goes out through the
         * adapter.
         */
        private void doCancel(Homework.ListBean bean, View v) {
            cancelWork(bean);
        }

        // urge
        private void confirmUrge(final Homework.ListBean bean, View bt) {
            AppUtils.buildConfirmDialogDefault(context, context.getString(R.string.kk_t_homework_cuijiao_tips),
                    context.getString(R.string.kk_t_homework_cuijiao_tips_msg),
                    AppUtils.getStringById(R.string.kk_sure),
                    v -> doUrge(bean, v),
                    AppUtils.getStringById(R.string.kk_cancel),
                    null, true, true);
        }

        /**
         * Passes the holder's urgeView, not v, because v is the dialog's button, and only urgeView
         * carries the tag that urgeWork checks.
         */
        private void doUrge(Homework.ListBean bean, View v) {
            urgeWork(bean, urgeView);
        }


        /**
         * When the bean has no marking type yet, the dialog must set one first. Its callback
         * stores the type and score sum on the bean, so a later tap on this bean goes straight to
         * the marking screen. Neither path sends the "idx" extra.
         */
        private void openCorrectWork(final Homework.ListBean bean, View v) {
            if (bean.getMarkType() == null) {
                CorrectSetMarkTypeDialog dialog = new CorrectSetMarkTypeDialog(context, bean.getId());
                dialog.setListener(new CorrectSetMarkTypeDialog.MarkTypeListener() {
                    @Override
                    public void onMarkTypeSet(int type, double scoreSum) {
                        bean.setMarkType(type);
                        bean.setScoreSum(scoreSum);
                        Intent intent = new Intent(context, CorrectWorkActivity.class);
                        intent.putExtra("assignmentId", (long) (bean.getId()));
                        intent.putExtra("schoolId", bean.getSchoolId());
                        intent.putExtra("endtime", bean.getEndTime());
                        intent.putExtra("work_status", bean.getStatus());
                        intent.putExtra("scoreSum", bean.getScoreSum());
                        context.startActivity(intent);
                    }
                });
                dialog.show();
            } else {
                Intent intent = new Intent(context, CorrectWorkActivity.class);
                intent.putExtra("assignmentId", (long) (bean.getId()));
                intent.putExtra("schoolId", bean.getSchoolId());
                intent.putExtra("endtime", bean.getEndTime());
                intent.putExtra("work_status", bean.getStatus());
                intent.putExtra("scoreSum", bean.getScoreSum());
                context.startActivity(intent);
            }
        }

        // delete
        private void confirmDelete(final Homework.ListBean bean, View bt) {

            // The dialog has a title but a null message; confirming runs doDelete.
            AppUtils.buildConfirmDialogDefault(context, context.getString(R.string.kk_t_homework_delete_tips),
                    null,
                    AppUtils.getStringById(R.string.kk_sure),
                    v -> doDelete(bean, v),
                    AppUtils.getStringById(R.string.kk_cancel),
                    null, true, true);
        }

        /**
         * The confirmed delete goes to the adapter, which removes the row only after the server
         * reports success.
         */
        private void doDelete(Homework.ListBean bean, View v) {
            deleteWork(bean);
        }
    }
}
