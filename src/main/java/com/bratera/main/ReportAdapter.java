/*
 * Shows study reports in a list that can load more. The parent adapter gets the first chance to
 * create a holder, and only when it returns null is a report row inflated. Report rows are filled
 * from the items list at the same position. A click reads the report stored in the row's tag and
 * passes it to the hosting StudyReportActivity, if the context is one.
 */
package com.bratera.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.Report;

public class ReportAdapter extends LoadMoreAdapter<Report>
{
    public ReportAdapter(Context context)
    {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A non-null holder from the parent is returned as is; only a null result falls through to
        // a report row.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }

        View root = inflater.inflate(R.layout.kk_report_item, parent, false);
        return new ReportViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        if (holder instanceof ReportViewHolder) {
            // The adapter position is used directly as the index into items, with no offset.
            Report report = items.get(position);
            ((ReportViewHolder) holder).bindReport(report);
        }
    }

    @Override
    public int getLoadedCount()
    {
        // Always reports 0 to the parent, whatever the number of items.
        return 0;
    }

    @Override
    public int getLoadMoreViewType()
    {
        // The parent uses this view type for its load-more row.
        return 1;
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder
    {
        private TextView courseNameView, subjectView, teacherView, timeView;

        public ReportViewHolder(@NonNull View itemView)
        {
            super(itemView);

            courseNameView = itemView.findViewById(R.id.tv_course_name);
            subjectView = itemView.findViewById(R.id.tv_subject);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            timeView = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(itemClickListener);
        }

        /**
         * A field initializer, so it is set before the constructor body attaches it at
         * setOnClickListener.
         */
        private View.OnClickListener itemClickListener = clicked -> onItemClick(clicked);

        private void onItemClick(View view)
        {
            // The tag is set only in bindReport, so a row that has never bound a report carries no
            // Report and the click is ignored.
            Object tag = view.getTag();
            if (tag instanceof Report) {
                EventTracker.trackEvent("report_click");
                Report report = (Report) tag;
                // The click is tracked whenever the tag holds a report, but the report is opened
                // only if the adapter's context is a StudyReportActivity.
                if (context instanceof StudyReportActivity) {
                    ((StudyReportActivity) context).openReport(report);
                }
            }
        }

        public void bindReport(Report report)
        {
            if (report == null) {
                return;
            }

            itemView.setTag(report);
            // Builds the prefix string, then the order number, a dash and the lesson name; for
            // example, number 3 and lesson "Fractions" give the prefix followed by "3-Fractions".
            courseNameView.setText(AppUtils.getStringById(R.string.kk_course_num) + report.lessonOrderNum + "-" + report.lessonName);
            subjectView.setText(AppUtils.getStringFormatted(R.string.kk_subject_name_with, report.subjectName));
            teacherView.setText(AppUtils.getStringFormatted(R.string.kk_teacher_name, report.teacherName));
            // The start and end times go to formatDateRangeSmart as a pair, and the result fills
            // the lesson-time string.
            timeView.setText(AppUtils.getStringFormatted(R.string.kk_lesson_time, AppUtils.formatDateRangeSmart(report.lessonStartTime, report.lessonEndTime)));
        }
    }
}
