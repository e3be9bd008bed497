/*
 * Shows one tab of the homework answer-card list. It loads cards for a fixed status page by page
 * from the server, and supports pull-to-refresh and load-more through DatiWorkAdapter. A card is
 * deleted by unbinding it on the server before it is removed from the adapter. status and pageIdx
 * come from the arguments that newInstance sets, and a full reload reports the server's total to
 * the count listener under pageIdx and switches between the list and the empty view.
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

import app.adapter.LoadMoreAdapter;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class MyHomeworkPageFragment extends BaseFragment {

    /**
     * Page size for first loads, refreshes and reloads. Load-more uses whatever size the adapter
     * passes.
     */
    public static final int PAGE_SIZE = 20;
    public static final int PAGE_LIMIT = 21;

    private final static String KEY_STATUS = "status";
    private final static String KEY_PAGE_IDX = "pageIdx";
    private int status;
    private int pageIdx;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DatiWorkAdapter adapter;
    private LinearLayout noCourseLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private MyHomeworkPagerAdapter.PageCountListener countListener;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle built by newInstance; status is the filter sent to
        // getDatiCards.
        status = getArguments().getInt(KEY_STATUS);
        pageIdx = getArguments().getInt(KEY_PAGE_IDX);
    }

    @Override
    protected void initData() {
        refreshLayout = findView(R.id.swipe_refresh_layout);
        noCourseLayout = findView(R.id.linear_no_course);
        recyclerView = findView(R.id.recycler_view);
        noDataImage = findView(R.id.im_no_data);
        noDataText = findView(R.id.tv_no_data);
        noDataImage.setImageResource(R.drawable.kk_no_file);
        noDataText.setText(R.string.kk_my_dati_no_data);
        adapter = new DatiWorkAdapter(MyHomeworkPageFragment.this, getContext());
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore(int page, int pageSize) {
                loadPage(page, pageSize, true);
            }
        });

        adapter.setOnWorkDeleteListener(new DatiWorkAdapter.OnWorkDeleteListener() {
            @Override
            public void onDelete(DatiCard data) {
                deleteCard(data);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(10.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // Posted so the spinner is turned on once the layout is attached. The first page load
        // starts at once, and its callback turns the spinner off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Page 0 with isLoadMore false replaces the adapter content instead of appending to it.
        loadPage(0, PAGE_SIZE, false);
    }

    private void onRefresh() {
        loadPage(0, PAGE_SIZE, false);
    }

    /**
     * The listener receives the total on every full load; while it is null, the report is skipped.
     */
    public void setCountListener(MyHomeworkPagerAdapter.PageCountListener countListener) {
        this.countListener = countListener;
    }

    public static MyHomeworkPageFragment newInstance(int pageIdx, int statue) {
        MyHomeworkPageFragment f = new MyHomeworkPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STATUS, statue);
        args.putInt(KEY_PAGE_IDX, pageIdx);
        f.setArguments(args);
        return f;
    }

    /**
     * Loads from page 0 as a pull-to-refresh does, without turning the spinner on first.
     */
    public void reload() {
        loadPage(0, PAGE_SIZE, false);
    }

    /**
     * With isLoadMore true the page is appended, and the count and empty view are left as they
     * are. With false the list is replaced, listBack.total is reported, and the empty view is
     * shown when the page has no cards. On failure the spinner stops, the message is shown, and
     * the adapter content is unchanged.
     */
    private void loadPage(int page, int pageSize, final boolean isLoadMore) {
        CommonApi.initRetrofit().getDatiCards(status, page, pageSize, new ResponseCallback<ListBack<DatiCard>>() {
            @Override
            public void onSuccess(@NonNull ListBack<DatiCard> listBack) {
                refreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.addLoadMoreData(listBack.list, listBack.total);
                } else {
                    if (countListener != null) {
                        countListener.onPageCount(pageIdx, listBack.total);
                    }
                    adapter.setLoadMoreData(listBack.list, listBack.total);
                    if (listBack == null || listBack.list.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noCourseLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noCourseLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The card leaves the adapter only after the server confirms the unbind; on failure the list
     * stays as it was.
     */
    private void deleteCard(DatiCard card) {
        CommonApi.initRetrofit().unbindRelation(card.getRelaId(), new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object object) {
                adapter.removeCard(card);
            }

            @Override
            public void onFailure(String code, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    /**
     * Insets every row by space on the left, right and bottom. With the 10dp from initData, each
     * card sits 10dp from the sides and 10dp from the next card.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
