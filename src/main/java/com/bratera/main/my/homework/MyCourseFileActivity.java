/*
 * Lists the course files passed in through the intent, showing a no-data view when the list is
 * null or empty, and offers a search bar that hands the same list to FileSearchActivity. start
 * builds the launching intent, and onCreate reads the list back, sets up a selectable adapter and
 * picks which view to show. The remaining overrides wrap the lifecycle and key super calls with
 * trace hooks.
 */
package com.bratera.main.my.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.FileSearchActivity;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class MyCourseFileActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;
    protected CourseFileAdapter courseFileAdapter;
    /**
     * Starts empty but is replaced in onCreate by the intent extra, which is null when the extra
     * is missing.
     */
    private ArrayList<CourseResourceBean> courseFiles = new ArrayList<>();
    protected View noCourseView;

    /**
     * Intent key shared by start and onCreate.
     */
    public static final String FILES_EXTRA = "files";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(this.getClass().getName());
super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_file);
        setContentView(R.layout.kk_my_course_file_activity);
        recyclerView = findViewById(R.id.recycler_view);
        noCourseView = findViewById(R.id.linear_no_course);
        courseFileAdapter = new CourseFileAdapter(this);
        // Item selection is switched on for this screen's adapter.
        courseFileAdapter.setSelectable(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(courseFileAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((TextView) findViewById(R.id.tv_no_data)).setText(getString(R.string.kk_no_file));
        // Search is handed the list received in the intent.
        findViewById(R.id.search_layout).setOnClickListener(v -> onSearchClick(v));

        courseFiles = (ArrayList<CourseResourceBean>) getIntent().getSerializableExtra(FILES_EXTRA);
        // A null or empty list shows the placeholder instead of the RecyclerView, and the adapter
        // then receives no data.
        if (courseFiles == null || courseFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noCourseView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noCourseView.setVisibility(View.GONE);
            courseFileAdapter.setData(courseFiles);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onSearchClick(View v) {
        // Passes courseFiles as read in onCreate, so it is null when no extra came in.
        FileSearchActivity.start(this, courseFiles);
    }

    public static void start(Context context, ArrayList<CourseResourceBean> files) {
        Intent starter = new Intent(context, MyCourseFileActivity.class);
        // Stores the files under FILES_EXTRA, where onCreate reads them back.
        starter.putParcelableArrayListExtra(FILES_EXTRA, files);
        context.startActivity(starter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace hooks bracket this call and the lifecycle calls below; the screen's behaviour
        // comes from the super calls.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
