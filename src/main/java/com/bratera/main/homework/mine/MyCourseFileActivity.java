/*
 * Lists course files handed in by the caller, with an empty-state view when there are none.
 * Tapping the search bar opens a file search over the same list. start() packs the list into the
 * Intent under FILES_KEY and onCreate reads it back, so nothing is fetched here.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.FileSearchActivity;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;

import java.util.ArrayList;

/**
 * 我的课程资料
 */

public class MyCourseFileActivity extends BaseTitleActivity {

    public static final String FILES_KEY = "files";

    private RecyclerView recyclerView;
    protected HomeworkFileAdapter adapter;
    protected View noCourseView;

    private ArrayList<CourseResourceBean> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_file);
        setContentView(R.layout.kk_my_course_file_activity);
        recyclerView = findViewById(R.id.recycler_view);
        noCourseView = findViewById(R.id.linear_no_course);
        adapter = new HomeworkFileAdapter(this);
        // This full list always draws the divider under its last item.
        adapter.setShowLastDivider(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        ((TextView) findViewById(R.id.tv_no_data)).setText(getString(R.string.kk_no_file));
        findViewById(R.id.search_layout).setOnClickListener(this::onUpgradeClick);
        // Reads back the list that start() stored. A launch without the extra gives null, which
        // shows the empty-state view and leaves files null for the search click.
        files = (ArrayList<CourseResourceBean>) getIntent().getSerializableExtra(FILES_KEY);
        if (files == null || files.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noCourseView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noCourseView.setVisibility(View.GONE);
            adapter.setItems(files);
        }
    }

    /**
     * Passes the same list, which may be null or empty, on to the search screen.
     */
    private void onUpgradeClick(View view) {
        FileSearchActivity.start(MyCourseFileActivity.this, files);
    }

    public static void start(Context context, ArrayList<CourseResourceBean> files) {
        Intent intent = new Intent(context, MyCourseFileActivity.class);
        intent.putParcelableArrayListExtra(FILES_KEY, files);
        context.startActivity(intent);
    }
}
