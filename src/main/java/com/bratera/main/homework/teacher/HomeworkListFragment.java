/*
 * Shows one page of homework filtered by a status string, loading it from CommonApi in chunks of
 * 20. onCreate reads the status and page index from the arguments set by newInstance, and initData
 * then builds the views and adapter and starts the first load. First-page loads replace the list,
 * switch between the list and the empty view, and report the total to the page listener. These
 * come from the initial load, pull-to-refresh, reload and the adapter's change callback. Load-more
 * calls from the adapter append rows instead.
 */
package com.bratera.main.homework.teacher;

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

import app.adapter.LoadMoreAdapter;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.Homework;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class HomeworkListFragment extends BaseFragment {

    public static final int TYPE_CONTENT = 10;
    public static final int TYPE_FOOTER = 11;

    private static final String STATUS_ARG = "status";
    private static final String PAGE_INDEX_ARG = "pageIdx";
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private HomeworkListAdapter adapter;
    private String status;
    private int pageIndex;

    private HomeworkPagerAdapter.OnPageLoadedListener pageListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance. status may be null, which the pager uses for the
        // unfiltered page.
        status = getArguments().getString(STATUS_ARG);
        pageIndex = getArguments().getInt(PAGE_INDEX_ARG);
    }

    @Override
    protected void initData() {
        refreshLayout = findView(R.id.swipe_refresh_layout);
        emptyView = findView(R.id.linear_no_course);
        recyclerView = findView(R.id.recycler_view);
        emptyImage = findView(R.id.im_no_data);
        emptyText = findView(R.id.tv_no_data);
        emptyImage.setImageResource(R.drawable.kk_no_file);
        emptyText.setText(R.string.kk_my_homework_no_data);

        adapter = new HomeworkListAdapter(this, getContext());
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore(int offset, int limit) {
                // The adapter supplies the offset and limit of the next chunk, and true makes
                // loadPage append instead of replace.
                loadPage(offset, limit, true);
            }
        });
        adapter.setLoadMoreListener(new HomeworkListAdapter.OnHomeworkChangedListener() {
            @Override
            public void onChanged() {
                // A change reported by the adapter reloads from the first item, replacing all
                // loaded chunks.
                loadPage(0, 20, false);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds 10dp of spacing per item through SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(10)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> refresh());
        // Posted to the view's message queue rather than set directly, so the spinner is turned on
        // after initData returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The spinner stays on until this first request succeeds or fails.
        loadPage(0, 20, false);
    }

    private void refresh() {
        loadPage(0, 20, false);

    }

    public void setPageListener(HomeworkPagerAdapter.OnPageLoadedListener listener) {
        this.pageListener = listener;
    }

    public static HomeworkListFragment newInstance(int pageIdx, String statusFilter) {
        HomeworkListFragment fragment = new HomeworkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(STATUS_ARG, statusFilter);
        bundle.putInt(PAGE_INDEX_ARG, pageIdx);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by the pager on every cached page. Like refresh, it refetches the first 20 items.
     */
    public void reload() {
        loadPage(0, 20, false);

    }

    /**
     * offset and limit go straight into the request, and loadMore chooses append (true) or replace
     * (false). Both callback paths stop the spinner.
     */
    private void loadPage(int offset, int limit, boolean loadMore) {
        CommonApi.initRetrofit().getHomeworkByStatusList(status, offset, limit, new ResponseCallback<Homework>() {
            @Override
            public void onSuccess(@NonNull Homework data) {
                refreshLayout.setRefreshing(false);

                if (loadMore) {
                    adapter.addLoadMoreData(data.getList(), data.getTotal());
                } else {
                    // Only first-page loads report the total, so the listener sees the total of
                    // each full reload but not of appended chunks.
                    if (pageListener != null) {
                        pageListener.onPageLoaded(pageIndex, data.getTotal());
                    }

                    adapter.setLoadMoreData(data.getList(), data.getTotal());
                    // An empty first page hides the list and shows the no-data view; an empty
                    // appended chunk never does.
                    if (data.getList().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
                refreshLayout.setRefreshing(false);
                // A failed load-more keeps the rows already shown. Only a failed first-page load
                // falls back to the empty view.
                if (!loadMore) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_page;
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets side and bottom spacing, so the gap between two items is one spacing,
            // not two.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            // Only the first item gets top spacing
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }
}
