/*
 * Shows a student's homework list in a load-more RecyclerView, each row holding type, title,
 * subject icon, time window, an answer or score line and status-dependent actions. The base
 * adapter creates and binds its own holders first, and rows of this adapter are built only when it
 * returns none. Row taps open the detail screen, a merged list of course and answer files, a
 * delete confirmation, or the commit screen. Confirmed deletes only notify OnItemDeleteListener;
 * the list shrinks only through removeItem.
 */
package com.bratera.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.Homework;
import com.kk.common.bean.HomeworkDetailBean;

import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyHomeworkAdapter extends LoadMoreAdapter<Homework.ListBean> {

    private Fragment fragment;
    /**
     * deleteItem only notifies this listener and does not remove anything itself.
     */
    private OnItemDeleteListener deleteListener;

    public MyHomeworkAdapter(Fragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Nullable
    private Homework.ListBean getItemAt(int position) {
        // Returns null for positions outside 0..size-1, such as a row the base adds after the
        // items.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter gets the first chance to create a holder, e.g. its load-more row; a
        // non-null holder is returned unchanged.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) return holder;

        View view = inflater.inflate(R.layout.kk_my_homework_work_item, parent, false);
        return new HomeworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only homework rows receive item data; holders created by the base were already bound by
        // super.
        if (holder instanceof HomeworkViewHolder) {
            ((HomeworkViewHolder) holder).bind(getItemAt(position));
        }
    }

    public void removeItem(Homework.ListBean item) {
        // indexOf matches by equals, so an item not in the list is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
            // Rebinds rows from index onward so they pick up their shifted positions.
            notifyItemRangeChanged(index, getItemCount());
        }
    }

    class HomeworkViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public TextView statusView, titleView, typeView, timeView, answerView, deleteView, fileView, commitView, cancelByView;
        private ImageView iconView;

        public HomeworkViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content);
            statusView = itemView.findViewById(R.id.status);
            titleView = itemView.findViewById(R.id.work_title);
            iconView = itemView.findViewById(R.id.work_icon);
            typeView = itemView.findViewById(R.id.work_type);
            timeView = itemView.findViewById(R.id.start_end_time);
            answerView = itemView.findViewById(R.id.answer_res);
            deleteView = itemView.findViewById(R.id.work_delete);
            fileView = itemView.findViewById(R.id.work_file);
            commitView = itemView.findViewById(R.id.work_commit);
            cancelByView = itemView.findViewById(R.id.cancel_by);

        }

        public void bind(final Homework.ListBean item) {
            Logger.info("apply", item.toString());
            // The label's resource name is built from the type number, e.g. type 2 looks up
            // "kk_my_homework_type2".
            typeView.setText(ResourceUtil.getStringByName("kk_my_homework_type" + item.getSchoolAssignmentType()));
            titleView.setText(item.getSchoolAssignmentName());
            ImageLoader.loadResized(context, item.getSubjectIconUrl(), AppUtils.dpToPx(18), AppUtils.dpToPx(18), iconView);
            timeView.setText(DateUtils.formatHomeworkCommitTime(item.getStartTime(), item.getEndTime()));
            //答案
            if (item.getMarkType() == null || item.getMarkType() == 0) {
                //不批阅，没有分数
                int resultStatus = item.getMyAnswer().getMarkerResultStatus();
                // The result status picks the string named "kk_my_homework_answer_res_" plus the
                // status, put into the answer template.
                String s = context.getString(R.string.kk_my_homework_answer_str, ResourceUtil.getStringByName("kk_my_homework_answer_res_" + resultStatus));
                // Tag 1 appends an extra marker string after the result.
                if (item.getMyAnswer() != null && item.getMyAnswer().getMarkerResultTag() == 1) {
                    s += ResourceUtil.getString(R.string.kk_my_homework_answer_xueba_dot);
                }
                SpannableString ss = new SpannableString(s);
                if (resultStatus != 0) {
                    // Colours from character 6 to the end, so the template text before its
                    // argument is taken to be six characters long; status 0 stays uncoloured.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 6, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                answerView.setText(ss);
            } else if (item.getMarkType() == 1) {
                //批阅，有分数
                String s = null;
                // An empty score or the literal text "null" shows "-" and gets no marker.
                if (TextUtils.isEmpty(item.getMyAnswer().getScoreStr()) || "null".equals(item.getMyAnswer().getScoreStr())) {
                    s = context.getString(R.string.kk_my_homework_answer_str, "-");
                } else {
                    s = context.getString(R.string.kk_my_homework_answer_str, item.getMyAnswer().getScoreStr() + ResourceUtil.getString(R.string.kk_t_homework_score_fen));
                    if (item.getMyAnswer() != null && item.getMyAnswer().getMarkerResultTag() == 1) {
                        s += ResourceUtil.getString(R.string.kk_my_homework_answer_xueba_dot);
                    }
                }
                SpannableString ss = new SpannableString(s);
                if (!TextUtils.isEmpty(item.getMyAnswer().getScoreStr()) && !"null".equals(item.getMyAnswer().getScoreStr())) {
                    // Only a real score is coloured, using the same fixed offset of 6.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 6, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                answerView.setText(ss);


            }

            // Reset on every bind because holders are recycled; only status 3 with an explanation
            // shows it again.
            cancelByView.setVisibility(View.GONE);

            // Statuses 0–3 each set the status text, colour and buttons; any other value leaves
            // them as the recycled holder last had them.
            switch (item.getMyAssignmentStatus()) {
                case 0://待提交
                    statusView.setText(R.string.kk_my_homework_to_commit);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteView.setVisibility(View.GONE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.VISIBLE);
                    commitView.setText(R.string.kk_my_homework_comit);

                    break;
                case 1://待批阅
                    statusView.setText(R.string.kk_my_homework_to_read);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteView.setVisibility(View.GONE);
                    fileView.setVisibility(View.VISIBLE);
                    // Compares the current time in milliseconds with the end time, so getEndTime
                    // is read as epoch milliseconds; after it, commit is hidden.
                    boolean isClosed = System.currentTimeMillis() > item.getEndTime();
                    commitView.setVisibility(isClosed ? View.GONE : View.VISIBLE);
                    break;
                case 2://已批阅
                    statusView.setText(R.string.kk_my_homework_completed);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    deleteView.setVisibility(View.VISIBLE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.GONE);
                    break;
                case 3://停止布置
                    statusView.setText(R.string.kk_my_homework_closed);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    deleteView.setVisibility(View.VISIBLE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(item.getQuestionStatusExplain())) {
                        cancelByView.setVisibility(View.VISIBLE);
                        cancelByView.setText(item.getQuestionStatusExplain());
                    }
                    break;
            }

            // Listeners are set again on each bind so they capture this row's item, not one from
            // an earlier bind.
            contentView.setOnClickListener(v -> openDetail(item, v));
            fileView.setOnClickListener(v -> openCourseFiles(item, v));
            deleteView.setOnClickListener(v -> confirmDelete(item, v));
            commitView.setOnClickListener(v -> openCommit(item, v));
        }

        private void openDetail(Homework.ListBean item, View view) {
            Intent intent = new Intent(context, HomeworkDetailActivity.class);
            // Requires context to be an Activity, since it is cast for startActivityForResult with
            // request code 11.
            intent.putExtra("assignmentId", item.getMyAnswer().getSchoolAssignmentId());
            ((Activity) context).startActivityForResult(intent, 11);
        }

        /**
         * 合并作业资料与答案资料后打开资料列表
         */
        private void openCourseFiles(Homework.ListBean item, View view) {
            // Course resources come first, then answer resources; the course resource objects are
            // changed in place by setting their lesson name.
            ArrayList<CourseResourceBean> files = new ArrayList<>();

            for (CourseResourceBean file : item.getCourseResourceVO()) {
                file.setLessonName(item.getSchoolAssignmentName());
                files.add(file);
            }
            for (HomeworkDetailBean.AnswerResourceVOsBean i : item.getAnswerResourceVOs()) {
                // Each answer resource is wrapped with the homework's unlock flag and unlock time
                // so the file list can apply the same lock.
                CourseResourceBean temp = new CourseResourceBean(i,item.isAnswerUnlock(),item.getResourceUnlockTime());
                temp.setLessonName(item.getSchoolAssignmentName());
                files.add(temp);
            }
            MyCourseFileActivity.start(context, files);
        }

        private void confirmDelete(Homework.ListBean item, View view) {
            // Only the confirm button acts, calling deleteItem; cancel has no handler.
            AppUtils.buildConfirmDialogDefault(
                    context,
                    context.getString(R.string.kk_my_homework_delete_tips),
                    null,
                    AppUtils.getStringById(R.string.kk_my_homework_delete),
                    v -> deleteItem(item, v),
                    AppUtils.getStringById(R.string.kk_cancel),
                    null,
                    true,
                    true);
        }

        private void deleteItem(Homework.ListBean item, View view) {
            if (deleteListener != null) {
                deleteListener.onItemDelete(item);
            }
        }

        private void openCommit(Homework.ListBean item, View view) {
            // Copies the student's answer resources into a new list for the commit screen.
            ArrayList<CourseResourceBean> answerFiles = new ArrayList<>(item.getMyAnswer().getStudentAnswerResourceVOs());

            // Passes the type and time text as already shown in this row, so the commit screen
            // shows the same formatting; request code 10.
            MyHomeworkCommitActivity.start(context,
                    typeView.getText(),//作业类别
                    timeView.getText(),//作业提交时间
                    joinWithComma(item.getMarkerTeacherNames()),//老师
                    item.getMyAnswer().getSchoolAssignmentId(),
                    answerFiles,
                    10);
        }
    }

    /**
     * item删除监听
     */
    public interface OnItemDeleteListener {
        void onItemDelete(Homework.ListBean item);
    }

    /**
     * Joins with commas and no spaces: ["A","B"] gives "A,B", an empty list gives "", and because
     * the check is on the builder's length, ["", "B"] gives "B" with no leading comma.
     */
    public static String joinWithComma(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() == 0) {
                sb.append(item);
            } else {
                sb.append("," + item);
            }
        }
        return sb.toString();
    }

    @Override
    public int getLoadedCount() {
        // Reports zero regardless of how many items are held.
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        // Reports view type 1 to the base class for its load-more row.
        return 1;
    }
}
