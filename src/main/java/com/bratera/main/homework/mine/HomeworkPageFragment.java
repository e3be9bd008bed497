/*
 * One tab of the homework list: it fetches homework for one fixed status from the server in pages
 * and shows it through MyHomeworkAdapter. newInstance stores the status and tab index as
 * arguments, and onCreate reads them back. initData wires the views, the adapter callbacks and
 * pull-to-refresh, then starts the first load. loadHomework is the single request path for the
 * first load, refresh, reload and load-more: full loads replace the list, report the total to
 * pageListener and switch the empty view, while load-more only appends. An item's delete callback
 * sends revokeCorrection and removes the item once the server accepts.
 */
package com.bratera.main.homework.mine;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.Homework;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import app.adapter.LoadMoreAdapter;

public class HomeworkPageFragment extends BaseFragment {

    private static final String KEY_STATUS = "status";

    private static final String KEY_PAGE_INDEX = "pageIdx";

    private int status;

    private int pageIndex;

    private HomeworkPagerAdapter.OnPageLoadListener pageListener;

    private MyHomeworkAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout noCourseLayout;

    private RecyclerView recyclerView;

    private ImageView noDataImage;

    private TextView noDataText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment created another way has no
        // arguments and fails here.
        status = getArguments().getInt(KEY_STATUS);
        pageIndex = getArguments().getInt(KEY_PAGE_INDEX);
    }

    @Override
    protected void initData() {
        refreshLayout = findView(R.id.swipe_refresh_layout);
        noCourseLayout = findView(R.id.linear_no_course);
        recyclerView = findView(R.id.recycler_view);
        noDataImage = findView(R.id.im_no_data);
        noDataText = findView(R.id.tv_no_data);

        noDataImage.setImageResource(R.drawable.kk_no_file);
        noDataText.setText(R.string.kk_my_homework_no_data);

        adapter = new MyHomeworkAdapter(this, getContext());
        // The adapter's offset is passed on as the request's page argument without conversion.
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore(int offset, int numPerPage) {
                loadHomework(offset, numPerPage, true);
            }
        });
        // The adapter's delete request goes to the server first; removal from the list happens in
        // submitHomework's success callback.
        adapter.setOnItemDeleteListener(new MyHomeworkAdapter.OnItemDeleteListener() {


            @Override
            public void onItemDelete(Homework.ListBean bean) {
                submitHomework(bean);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(10.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            onRefresh();
        });
        // Posted so the spinner is switched on after the layout is attached, showing it for the
        // initial load started just below.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // First page: offset 0 and 20 per page, the same values that onRefresh and reload use.
        loadHomework(0, 20, false);
    }

    private void onRefresh() {
        loadHomework(0, 20, false);
    }

    /**
     * Set by HomeworkPagerAdapter so the pager learns each tab's total after a full load.
     */
    public void setPageListener(HomeworkPagerAdapter.OnPageLoadListener listener) {
        this.pageListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_page;
    }

    /**
     * idx is the tab position reported back to pageListener; status is the server filter, which
     * the pager sets to idx - 1.
     */
    public static HomeworkPageFragment newInstance(int idx, int status) {
        HomeworkPageFragment fragment = new HomeworkPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status);
        bundle.putInt(KEY_PAGE_INDEX, idx);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void reload() {
        loadHomework(0, 20, false);
    }

    /**
     * loadMore picks between appending a page and replacing the whole list.
     */
    private void loadHomework(int page, int perPage, boolean loadMore) {
        CommonApi.initRetrofit().getHomeworkByStatus(status, page, perPage, new ResponseCallback<Homework>() {
            @Override
            public void onSuccess(@NonNull Homework data) {
                // The spinner is stopped on both paths, since a pull refresh may still be showing
                // it.
                refreshLayout.setRefreshing(false);
                if (loadMore) {
                    adapter.addLoadMoreData(data.getList(), data.getTotal());
                } else {
                    if (pageListener != null) {
                        pageListener.onPageLoaded(pageIndex, data.getTotal());
                    }
                    adapter.setLoadMoreData(data.getList(), data.getTotal());
                    // An empty first page hides the list and shows the no-data layout; load-more
                    // never changes this visibility.
                    if (data.getList().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noCourseLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noCourseLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the server's message is shown and the current list is kept.
                AppUtils.showToast(message);

                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The item stays in the list when the server call fails; only the toast is shown.
     */
    private void submitHomework(final Homework.ListBean listBean) {
        CommonApi.initRetrofit().revokeCorrection(listBean.getMyAnswer().getSchoolAssignmentId(), new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object o) {
                adapter.removeItem(listBean);
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
            }
        });
    }

    /**
     * Every item gets spacing on left, right and bottom; only adapter position 0 also gets it on
     * top, so items are spacing apart, e.g. 10dp from initData.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View
                view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }

    public static final int SPACING_DP = 10;

    public static final int ALT_SPACING_DP = 11;
}
