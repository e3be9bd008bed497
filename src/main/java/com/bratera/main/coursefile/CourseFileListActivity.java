/*
 * Shows a pull-to-refresh, paged list of course files: either the general list or the files of one
 * course id passed in the launching Intent. onCreate wires the adapter's load-more callback and
 * the refresh gesture into loadFiles, which picks the API call by courseId and routes each outcome
 * to onLoadSuccess or onLoadFailed. The isLoadMore flag travels with each request. A first load or
 * a refresh replaces the adapter data, stops the spinner and loading dialog and toggles the empty
 * view, while a later page only appends. The optional search bar opens FileSearchActivity.
 */
package com.bratera.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

/**
 * 文件列表
 */

public class CourseFileListActivity extends BaseTitleActivity {

    /**
     * Intent extra keys shared by start and onCreate; a missing course id reads as 0 and a missing
     * search flag reads as true.
     */
    private static final String KEY_COURSE_ID = "key_course_id";
    private static final String KEY_SHOW_SEARCH = "key_show_search";

    protected CourseFileAdapter adapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View emptyView;
    private int courseId;
    private boolean showSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_course_file_activity);
        setTitle(R.string.kk_course_file);
        courseId = getIntent().getIntExtra(KEY_COURSE_ID, 0);
        showSearch = getIntent().getBooleanExtra(KEY_SHOW_SEARCH, true);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new CourseFileAdapter(this, showSearch);
        adapter.setLoadMoreListener((offset, pagesize) -> loadMore(offset, pagesize));
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.linear_no_course);
        TextView tvNodata = findViewById(R.id.tv_no_data);
        tvNodata.setText(getString(R.string.kk_no_file));
        // This dialog is closed by the first load's success or failure handler.
        showDefaultLoading();
        // Loads the first page, offset 0 and 20 items.
        initViews();
        View view = findViewById(R.id.search_layout);
        view.setOnClickListener(v -> onUpgradeClick(v));
        // The bar keeps its click listener but is hidden when the caller passed showSearch false.
        if(!showSearch){
            view.setVisibility(View.GONE);
        }
    }

    private void loadMore(int offset, int pagesize) {
        loadFiles(offset, pagesize, true);
    }

    private void onRefresh() {
        // A pull reloads from offset 0, so it replaces the current items rather than appending.
        initViews();
    }


    private void onUpgradeClick(View view) {
        EventTracker.trackEvent("file_search");
        Intent intent = new Intent(CourseFileListActivity.this, FileSearchActivity.class);
        startActivity(intent);
    }

    public static void start(Context context, int courseId) {
        start(context, courseId, true);
    }

    public static void start(Context context, int courseId, boolean showSearch) {
        Intent intent = new Intent(context, CourseFileListActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_SHOW_SEARCH, showSearch);
        context.startActivity(intent);
    }

    private void initViews() {
        loadFiles(0, 20, false);
    }

    protected void loadFiles(int offset, int pagesize, boolean isLoadMore) {
        // A courseId of 0, which is also the value when the extra is missing, fetches the general
        // list; any other value fetches files for that id.
        if (courseId == 0) {
            CommonApi.initRetrofit().getCourseFileList(offset, pagesize, new ResponseCallback<ListBack<CourseFile>>() {
                @Override
                public void onSuccess(@NonNull ListBack<CourseFile> data) {
                    onLoadSuccess(data, isLoadMore);
                }

                @Override
                public void onFailure(String code, String error) {
                    onLoadFailed(error, isLoadMore);
                }
            });
        } else {
            CommonApi.initRetrofit().getCourseFilesByLesson(courseId, offset, pagesize, new ResponseCallback<ListBack<CourseFile>>() {
                @Override
                public void onSuccess(@NonNull ListBack<CourseFile> data) {
                    onLoadSuccess(data, isLoadMore);
                }

                @Override
                public void onFailure(String code, String error) {
                    onLoadFailed(error, isLoadMore);
                }
            });
        }
    }

    private void onLoadFailed(String error, boolean isLoadMore) {
        // Errors are always toasted; only a first load or refresh also stops the spinner and
        // dialog, and the shown list is left unchanged.
        AppUtils.showToast(error);
        if (!isLoadMore) {
            refreshLayout.setRefreshing(false);
            dismissLoadingDialog();
        }
    }

    private void onLoadSuccess(@NonNull ListBack<CourseFile> data, boolean isLoadMore) {
        if (data != null) {
            if (isLoadMore) {
                // Appends a page here, while setLoadMoreData below replaces the list; both also
                // receive data.total.
                adapter.addLoadMoreData(data.list, data.total);
            } else {
                adapter.setLoadMoreData(data.list, data.total);
                refreshLayout.setRefreshing(false);
            }
        }
        if (!isLoadMore) {
            dismissLoadingDialog();
            // The empty view follows only first loads: null data, a null list or zero items show
            // it, e.g. a refresh returning 0 files shows it even after earlier results.
            if (data == null || data.list == null || data.list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
