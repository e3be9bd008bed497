/*
 * Shows one page of student works for an assignment, filtered by a status fixed at creation and
 * optionally by a comma-separated list of class ids. Arguments come from newInstance. initData
 * sets up the header controls for the status, builds the list adapter and loads the first 20
 * items; later pages arrive through the adapter's load-more callback. Pull-to-refresh, reload()
 * and onFilter all restart from offset 0 with the current filterIds, and each first-page result is
 * reported to the page listener with the total count. The pager supplies the page listener and the
 * shared filter dialog after construction.
 */
package com.bratera.main.homework.teacher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;

public class CorrectWorkFragment extends BaseFragment implements CorrectFilterDialog.OnFilterListener {
    /**
     * Status sent to the server; the pager maps positions 0, 1 and 2 to statuses 1, 2 and 0.
     */
    private int status;
    /**
     * Pager position, which is reported back through the page listener.
     */
    private int pageIdx;
    private long assignmentId;
    private long schoolId;
    private double scoreSum;
    private int workStatus;
    private long endTime;
    private long deadline;
    /**
     * Null until the first filter callback and an empty string after confirming no classes; both
     * count as unfiltered.
     */
    private String filterIds;

    private static final String STATUS = "status";
    private static final String ASSIGNMENT_ID = "assignmentId";
    private static final String SCHOOL_ID = "schoolId";
    private static final String PAGE_IDX = "pageIdx";
    private static final String END_TIME = "endtime";
    private static final String WORK_STATUS = "workStatus";
    private static final String SCORE_SUM = "scoreSum";

    private CorrectPagerAdapter.PageListener pageListener;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noCourseLayout;
    private RecyclerView recyclerView;
    private ImageView noDataImage;
    private TextView noDataText;
    private View filterButton;
    private ImageView filterIcon;
    private TextView filterNumText;
    private TextView filterTimeText;
    private View copyButton;

    private CorrectFilterDialog filterDialog;
    private LoadMoreAdapter<CorrectWorkBean> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold the Bundle built by newInstance, and these keys match the ones
        // written there.
        status = getArguments().getInt(STATUS);
        pageIdx = getArguments().getInt(PAGE_IDX);
        assignmentId = getArguments().getLong(ASSIGNMENT_ID);
        schoolId = getArguments().getLong(SCHOOL_ID);
        scoreSum = getArguments().getDouble(SCORE_SUM);
        workStatus = getArguments().getInt(WORK_STATUS);
        endTime = getArguments().getLong(END_TIME);
        // 结束时间后10天
        deadline = endTime + 864000000L;
    }

    @Override
    protected void initData() {
        refreshLayout = findView(R.id.swipe_refresh_layout);
        noCourseLayout = findView(R.id.linear_no_course);
        recyclerView = findView(R.id.recycler_view);
        noDataImage = findView(R.id.im_no_data);
        noDataText = findView(R.id.tv_no_data);
        filterButton = findView(R.id.filter_btn);
        filterIcon = findView(R.id.filter_icon);
        filterNumText = findView(R.id.filter_num);
        filterTimeText = findView(R.id.filter_time);
        copyButton = findView(R.id.filter_copy);
        // Status 0 offers copying of student names. Status 1 shows the deadline, using the
        // month-day-time format when it falls in the current year and the full date-time format
        // otherwise.
        switch (status) {
            case 0:
                copyButton.setVisibility(View.VISIBLE);
                filterTimeText.setVisibility(View.GONE);
                break;
            case 1:
                copyButton.setVisibility(View.GONE);
                filterTimeText.setVisibility(View.VISIBLE);
                filterTimeText.setText(
                        ResourceUtil.getFormattedString(R.string.kk_t_homework_filter_endtime,
                                DateUtils.isSameYear(deadline, System.currentTimeMillis()) ? DateUtils.formatMonthDayTimeDash(deadline) :
                                        DateUtils.formatDateTime(deadline)));
                break;
            case 2:
                copyButton.setVisibility(View.GONE);
                filterTimeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Filtering is disabled while workStatus is 0.
        filterButton.setEnabled(workStatus == 0 ? false : true);


        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(filterDialog != null) {
                    filterDialog.show();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Copying is refused with an explanatory dialog at 150 or more loaded items; this
                // counts the items loaded so far, not the server total.
                if (adapter.getItems() != null && adapter.getItems().size() >= 150) {
                    AppUtils.buildConfirmDialogSeq(getContext(), ResourceUtil.getString(R.string.kk_t_homework_correct_copy_max),
                            null, ResourceUtil.getString(R.string.kk_i_know), null, null, null, true, true);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The clipboard text is a header string followed by one line per loaded item:
                // section and class name run together, then a space, then the student name.
                StringBuilder copyText = new StringBuilder(ResourceUtil.getString(R.string.kk_t_homework_correct_copy_content));
                for (CorrectWorkBean workBean : adapter.getItems()) {
                    copyText.append(workBean.getSectionName() + workBean.getClassName() + " " +
                            workBean.getStudentName() + "\n");
                }
                AppUtils.copyToClipboard(copyText.toString());
                AppUtils.showToastByRes(R.string.kk_t_homework_correct_copy_suc);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noDataImage.setImageResource(R.drawable.kk_no_file);
        // The empty-state text is looked up by name, e.g. status 2 reads the string
        // kk_t_homework_no_data2.
        noDataText.setText(ResourceUtil.getStringByName("kk_t_homework_no_data" + status));

        // Status 0 lists works with CorrectWorkAdapter; other statuses use CorrectWorkListAdapter,
        // which also receives the status, work status and score sum.
        adapter = status == 0 ? new CorrectWorkAdapter(this, getContext(), endTime) : new CorrectWorkListAdapter(this, getContext(),
                status, workStatus, scoreSum, endTime);
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore(int offset, int count) {
                loadPage(offset, count, true);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> refresh());
        // Posted to the view's queue so the spinner starts once the layout is ready; either load
        // callback stops it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadPage(0, 20, false);
    }

    private void refresh() {
        loadPage(0, 20, false);
    }

    public void setPageListener(CorrectPagerAdapter.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setFilterDialog(CorrectFilterDialog filterDialog) {
        this.filterDialog = filterDialog;
    }

    /**
     * Packs every value into the arguments Bundle so that onCreate can read them back, including
     * when the system recreates the fragment.
     */
    public static CorrectWorkFragment newInstance(int pageIdx, int status, long assignmentId,
                                                  long schoolId, long endTime, int workStatus, double scoreSum) {
        CorrectWorkFragment correctWorkFragment = new CorrectWorkFragment();
        Bundle args = new Bundle();
        args.putInt(STATUS, status);
        args.putInt(PAGE_IDX, pageIdx);
        args.putLong(ASSIGNMENT_ID, assignmentId);
        args.putLong(SCHOOL_ID, schoolId);
        args.putLong(END_TIME, endTime);
        args.putInt(WORK_STATUS, workStatus);
        args.putDouble(SCORE_SUM, scoreSum);
        correctWorkFragment.setArguments(args);
        return correctWorkFragment;
    }

    public void reload() {
        loadPage(0, 20, false);
    }

    /**
     * offset and limit page through the server list, and fromLoadMore decides whether the result
     * is appended to the list or replaces it.
     */
    private void loadPage(int offset, int limit, final boolean fromLoadMore) {
        CommonApi.initRetrofit().getCorrectWorkList(assignmentId, schoolId, status, filterIds, offset, limit,
                new ResponseCallback<ListBack<CorrectWorkBean>>() {
                    @Override
                    public void onSuccess(@NonNull ListBack<CorrectWorkBean> obj) {
                        refreshLayout.setRefreshing(false);
                        //判断是否筛选过
                        boolean filtered = !TextUtils.isEmpty(filterIds);
                        filterButton.setSelected(filtered);
                        // The badge counts ids by splitting on commas, e.g. "12,7" shows 2; while
                        // a count is shown, the plain filter icon is hidden.
                        filterNumText.setText(!filtered ? "" : String.valueOf(filterIds.split(",").length));
                        filterNumText.setVisibility(filtered ? View.VISIBLE : View.GONE);
                        filterIcon.setVisibility(filtered ? View.GONE : View.VISIBLE);
                        if (fromLoadMore) {
                            adapter.addLoadMoreData(obj.list, obj.total);
                        } else {
                            if(pageListener!=null) {
                                // Only first-page loads report the total, and they pass the pager
                                // position rather than the status.
                                pageListener.onPageLoaded(pageIdx, obj.total);
                            }
                            adapter.setLoadMoreData(obj.list, obj.total);
                            // An empty first page swaps the list for the empty-state layout and
                            // disables copying.
                            if (obj.list == null || obj.list.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                noCourseLayout.setVisibility(View.VISIBLE);
                                copyButton.setEnabled(false);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noCourseLayout.setVisibility(View.GONE);
                                copyButton.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        AppUtils.showToast(msg);
                        refreshLayout.setRefreshing(false);
                        // A failed load-more keeps the items already shown, while a failed first
                        // page shows the empty state.
                        if (!fromLoadMore) {
                            recyclerView.setVisibility(View.GONE);
                            noCourseLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onFilter(String filterIds) {
        Logger.info(simpleName, "onFilter:"+filterIds);
        // Every page registered with the shared dialog gets this call, so all pages reload from
        // offset 0 with the same class filter.
        this.filterIds = filterIds;
        loadPage(0, 20, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_page;
    }
}
