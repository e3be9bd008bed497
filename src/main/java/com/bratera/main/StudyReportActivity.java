/*
 * Lists the user's class reports in a paged, pull-to-refresh list and opens a chosen report. The
 * adapter type depends on whether the session user is a teacher. Both the adapter's load-more
 * callback and the refresh gesture lead into loadReports, which either replaces or appends a page.
 * Opening a report also branches on the teacher flag: teachers first check lesson progress, then
 * fetch a ticket to build a web URL, while other users fetch a detail object and pass it to
 * another screen.
 */
package com.bratera.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.Report;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class StudyReportActivity extends BaseTitleActivity {


    protected SwipeRefreshLayout refreshLayout;

    protected RecyclerView recyclerView;

    protected LoadMoreAdapter adapter;

    protected View noCourseView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_study_report_activity);
        setTitle(R.string.kk_class_report);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The adapter is chosen once at creation; a later change of the session role does not swap
        // it.
        if (UserSession.getInstance().isTeacher()) {
            adapter = new ReportAdapter2(this);
        } else {
            adapter = new ReportAdapter(this);
        }
        /* 加载更多 */
        adapter.setLoadMoreListener((position, pageSize) -> loadMore(position, pageSize));

        /* refresh */
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        noCourseView = findViewById(R.id.linear_no_course);
        ((TextView) findViewById(R.id.tv_no_data)).setText(getString(R.string.kk_no_report));
        // This loading dialog is dismissed by the first non-load-more response, whether it
        // succeeds or fails.
        showDefaultLoading();
        initViews();
    }

    private void loadMore(int position, int pageSize) {
        loadReports(position, pageSize, true);
    }

    private void onRefresh() {
        initViews();
    }

    /**
     * Always requests the first page, offset 0 with 20 items, as a non-load-more load, so a
     * refresh replaces the whole list.
     */
    private void initViews() {
        loadReports(0, 20, false);
    }

    /**
     * from is an offset and size a page length, both passed to getReportList. isLoadMore chooses
     * between appending with addLoadMoreData and replacing with setLoadMoreData, and the total
     * count goes to the adapter either way.
     */
    protected void loadReports(final int from, final int size, final boolean isLoadMore) {
        CommonApi.initRetrofit().getReportList(from, size, new ResponseCallback<ListBack<Report>>() {
            @Override
            public void onSuccess(@NonNull ListBack<Report> back) {
                if (back != null) {
                    if (isLoadMore) {
                        adapter.addLoadMoreData(back.list, back.total);
                    } else {
                        adapter.setLoadMoreData(back.list, back.total);
                        refreshLayout.setRefreshing(false);
                    }
                }
                // Only first-page loads manage the loading dialog and the empty view. For example,
                // a refresh that returns an empty list shows noCourseView, while an empty
                // load-more page leaves the view as it was.
                if (!isLoadMore) {
                    dismissLoadingDialog();
                    if (back == null || back.list == null || back.list.size() == 0) {
                        noCourseView.setVisibility(View.VISIBLE);
                    } else {
                        noCourseView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String s, String message) {
                AppUtils.showToast(message);
                // A failed load-more only shows the toast; the list and the refresh indicator are
                // left untouched.
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 跳转到报告页面
     */
    public void openReport(final Report report) {
        if (report == null) {
            return;
        }
        showDefaultLoading();
        if (UserSession.getInstance().isTeacher()) {
            CommonApi.initRetrofit().getLessonProgress(report.lessonId, new ResponseCallback<Integer>() {
                @Override
                public void onSuccess(@NonNull Integer progress) {
                    dismissLoadingDialog();
                    // Only a progress value of exactly 2 opens the report; null or any other value
                    // shows the not-yet message.
                    if (progress != null && progress == 2) {
                        openReportUrl(report.classreportUrl);
                    } else {
                        AppUtils.showToastByRes(R.string.kk_report_not_yet);
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    dismissLoadingDialog();
                    AppUtils.showToast(msg);
                }
            });
        } else {
            // For other users the fetched detail opens the report detail screen.
            CommonApi.initRetrofit().getReportDetail(report.lessonId, new ResponseCallback<ReportDetail>() {
                @Override
                public void onSuccess(@NonNull ReportDetail reportDetail) {
                    dismissLoadingDialog();
                    // putExtra requires ReportDetail to be Parcelable or Serializable, and the
                    // receiving screen must read it under the key key_report_detail.
                    startActivity(new Intent(StudyReportActivity.this, ReportDetailActivity.class)
                            .putExtra("key_report_detail", reportDetail));
                }

                @Override
                public void onFailure(String code, String msg) {
                    dismissLoadingDialog();
                    AppUtils.showToast(msg);
                }
            });
        }
    }

    /**
     * 跳转到报告界面
     */
    public void openReportUrl(final String url) {
        // A null or empty URL is ignored without any message.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CommonApi.initRetrofit().getTicket("9", new ResponseCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack ticketBack) {
                if (ticketBack == null || TextUtils.isEmpty(ticketBack.ticket)) {
                    return;
                }
                // String.replace substitutes every literal ${ticket} placeholder, so a URL ending
                // in ?t=${ticket} with ticket abc ends in ?t=abc. A URL without the placeholder is
                // opened unchanged.
                String newUrl = url.replace("${ticket}", ticketBack.ticket);
                H5Activity.startWithUrl(StudyReportActivity.this, newUrl);
            }

            // A failed ticket request is silent: no toast is shown and no page opens.
            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
