/*
 * Binds a paged list of Report items, on top of LoadMoreAdapter, into rows showing the lesson
 * name, the time range with the teacher, a trial tag, a subject icon and an optional day header.
 * onDataChanged marks which reports open a new MM-dd day, and bind reads that mark, so marking
 * must happen before rows are bound. A row tap reads the Report stored as the row tag and passes
 * it to StudyReportActivity.openReport when that activity is the adapter's context.
 */
package com.bratera.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;
import app.util.ImageLoader;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.Report;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 学习报告列表
 */
public class ReportAdapter2 extends LoadMoreAdapter<Report> {
    /**
     * One formatter serves both grouping and display, so the header text always equals the key the
     * row was grouped by.
     */
    private SimpleDateFormat dateFormat;

    public ReportAdapter2(Context context) {
        super(context);
        dateFormat = new SimpleDateFormat("MM-dd", Locale.US);
    }

    @Override
    public void onDataChanged() {
        // Only neighbours are compared, starting from null: start dates 03-05, 03-05, 03-06, 03-05
        // give headers true, false, true, true.
        String lastDate = null;
        for (Report report : items) {
            String curDate = dateFormat.format(report.lessonStartTime);
            if (TextUtils.equals(lastDate, curDate)) {
                report.isShowDate = false;
            } else {
                report.isShowDate = true;
                lastDate = curDate;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter gets the first chance; a non-null holder from it is returned unchanged,
        // and only otherwise is a report row inflated.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        } else {
            View view = inflater.inflate(R.layout.kk_teacher_report_item, parent, false);
            viewHolder = new ReportViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call runs for every holder; only report rows are then bound from items.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ReportViewHolder) {
            Report report = items.get(position);
            ((ReportViewHolder) holder).bind(report);
        }
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView dateView;
        private TextView timeView;
        private ImageView iconView;

        private View auditionView; //试听
        /**
         * Reads the row tag set in bind instead of an adapter position.
         */
        private View.OnClickListener clickListener = v -> onItemClick(v);

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
            timeView = itemView.findViewById(R.id.tv_time_teacher);
            iconView = itemView.findViewById(R.id.im_category);
            auditionView = itemView.findViewById(R.id.tv_audition);
            itemView.setOnClickListener(clickListener);
        }

        private void onItemClick(View view) {
            Object object = view.getTag();
            if (object instanceof Report) {
                EventTracker.trackEvent("report_click");
                Report report = (Report) object;
                // Outside StudyReportActivity the tap is tracked but opens nothing.
                if (context instanceof StudyReportActivity) {
                    ((StudyReportActivity) context).openReport(report);
                }

            }
        }

        public void bind(Report report) {
            if (report == null) {
                return;
            }
            // The click listener finds this row's report through this tag, so it must be set on
            // every bind.
            itemView.setTag(report);
            nameView.setText(report.lessonName);
            timeView.setText(AppUtils.formatDateRangeSmart(report.lessonStartTime, report.lessonEndTime) + " · " + report.teacherName);
            if (report.isAudition) {
                auditionView.setVisibility(View.VISIBLE);
            } else {
                auditionView.setVisibility(View.GONE);
            }
            if (report.isShowDate) {
                dateView.setText(dateFormat.format(report.lessonStartTime));
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }
            // The icon is 18dp square, converted to pixels for the screen density.
            int size = AppUtils.dpToPx(18f);
            ImageLoader.loadGif(context, report.subjectIconUrl, size, size, iconView);
        }
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }
}
