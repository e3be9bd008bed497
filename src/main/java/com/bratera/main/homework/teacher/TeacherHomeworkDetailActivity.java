/*
 * Displays a teacher's view of one homework. onCreate binds all views first, then reads the
 * homework id from the Intent and calls loadDetail. loadDetail fetches a TeacherHomeworkDetail
 * through CommonApi. On success, showDetail stores the response in detail and fills the status
 * steps, file and answer lists, marking and submission counts, grade pie chart and info fields.
 * onReadWork turns the stored detail into extras for CorrectWorkActivity. A RESULT_OK returned for
 * REQUEST_CODE_REFRESH triggers a reload and passes RESULT_OK on to this screen's own caller.
 */
package com.bratera.main.homework.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.mine.AnswerFileAdapter;
import com.bratera.main.homework.mine.FullRecyclerView;
import com.bratera.main.homework.mine.HomeworkFileAdapter;
import com.bratera.main.homework.mine.MyHomeworkAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.TeacherHomeworkDetail;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Map;

import app.date.DateUtils;
import app.date.ResourceUtil;

@NBSInstrumented
public class TeacherHomeworkDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    public static final String EXTRA_ID = "id";
    /**
     * onActivityResult reloads the detail only when this request code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_REFRESH = 10;

    private int homeworkId;

    //work status
    private View statusCancelView;
    private View statusProgressView;
    private ImageView status1Icon;
    private ImageView status2Icon;
    private ImageView status3Icon;
    private TextView status1Text;
    private TextView status2Text;
    private TextView status3Text;
    //work file
    private FullRecyclerView workFileRecycler;
    private HomeworkFileAdapter workFileAdapter;
    //work answer
    private FullRecyclerView workAnswerRecycler;
    private AnswerFileAdapter workAnswerAdapter;
    //data
    private TextView toReadText;
    private TextView readedText;
    private ProgressBar commitProgress;
    private TextView needCommitText;
    private TextView commitedText;
    private TextView uncommitText;
    private View noScoreView;
    private PieChart pieChart;
    //work info
    private TextView workNameText;
    private TextView categoryText;
    private TextView typeText;
    private TextView classText;
    private TextView classStrText;
    private TextView timeText;
    private TextView teacherText;
    private TextView statusText;
    private TextView readTimeText;

    /**
     * The last successful response; it stays null until the first load succeeds, and while it is
     * null onReadWork does nothing.
     */
    private TeacherHomeworkDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_detail);
        setContentView(R.layout.kk_teacher_homework_detail);

        // Views are bound before the request starts so that showDetail always finds them in place.
        initViews();

        Intent intent = getIntent();
        homeworkId = intent.getIntExtra(EXTRA_ID, 0);
        loadDetail();
    }

    private void initViews() {
        //work status
        statusCancelView = findViewById(R.id.status_cancel_view);
        statusProgressView = findViewById(R.id.status_progress_view);
        status1Icon = findViewById(R.id.status_1_icon);
        status2Icon = findViewById(R.id.status_2_icon);
        status3Icon = findViewById(R.id.status_3_icon);
        status1Text = findViewById(R.id.status_1_text);
        status2Text = findViewById(R.id.status_2_text);
        status3Text = findViewById(R.id.status_3_text);
        //work file
        workFileRecycler = findViewById(R.id.workfile_recycler);
        workAnswerRecycler = findViewById(R.id.workanswer_recycler);

        workFileRecycler.setLayoutManager(workFileRecycler.getDefaultLinearLayoutManager());
        workFileRecycler.setAdapter(workFileAdapter = new HomeworkFileAdapter(this));

        workAnswerRecycler.setLayoutManager(workAnswerRecycler.getDefaultLinearLayoutManager());
        workAnswerRecycler.setAdapter(workAnswerAdapter = new AnswerFileAdapter(this));
        //data
        toReadText = findViewById(R.id.data_toread);
        readedText = findViewById(R.id.data_readed);
        commitProgress = findViewById(R.id.commit_progress);
        needCommitText = findViewById(R.id.data_need_commit);
        commitedText = findViewById(R.id.data_commited);
        uncommitText = findViewById(R.id.data_uncommit);
        noScoreView = findViewById(R.id.score_no_data);
        pieChart = findViewById(R.id.pie_chart);

        //work info
        workNameText = findViewById(R.id.workinfo_name);
        categoryText = findViewById(R.id.workinfo_category);
        typeText = findViewById(R.id.workinfo_type);
        classText = findViewById(R.id.workinfo_class);
        classStrText = findViewById(R.id.workinfo_class_str);
        timeText = findViewById(R.id.workinfo_time);
        teacherText = findViewById(R.id.workinfo_teacher);
        statusText = findViewById(R.id.workinfo_status);
        readTimeText = findViewById(R.id.workinfo_read_time);

        //init
        workFileAdapter.setShowTime(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if (resultCode != RESULT_OK) {
           return;
       }
       if (requestCode == REQUEST_CODE_REFRESH) {
           // Passes RESULT_OK back to whatever started this screen, then fetches fresh data.
           setResult(RESULT_OK);
           loadDetail();
       }
    }

    /**
     * 请求数据
     */
    private void loadDetail() {
        // On failure the server message is only shown as a toast, and whatever the screen already
        // displays stays unchanged.
        CommonApi.initRetrofit().getTeacherHomeworkDetail(homeworkId, new ResponseCallback<TeacherHomeworkDetail>() {
            @Override
            public void onSuccess(@NonNull TeacherHomeworkDetail body) {
                showDetail(body);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                AppUtils.showToast(message);
            }
        });
    }

    private void showDetail(TeacherHomeworkDetail body) {
        // Kept so that onReadWork can build its extras from the latest data.
        detail = body;

        int status = body.getStatus();
        //作业状态
        // 0:未开始   1、2:进行中
        // 3:已结束  4：关闭
        statusCancelView.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        statusProgressView.setVisibility(status != 4 ? View.VISIBLE : View.GONE);
        // Status 4 shows only the cancelled view; any other status lights the three steps by
        // comparison. For example, status 2 gives step 1 done (2 > 0), step 2 doing and step 3
        // undo, and highlights the step 2 text. Status 0 makes step 1 doing and steps 2 and 3
        // undo. Status 3 gives done, done, doing. A negative status leaves every step undo with no
        // text highlighted.
        if (status != 4) {
            status1Icon.setImageResource(status > 0 ? R.drawable.kk_homework_detail_status_done :
                    status < 0 ? R.drawable.kk_homework_detail_status_undo : R.drawable.kk_homework_detail_status_doing);
            status1Text.setTextColor(ResourceUtil.getColor(status == 0 ? R.color.kk_2FABFF : R.color.kk_202D3F));
            status2Icon.setImageResource(status > 2 ? R.drawable.kk_homework_detail_status_done :
                    status < 1 ? R.drawable.kk_homework_detail_status_undo : R.drawable.kk_homework_detail_status_doing);
            status2Text.setTextColor(ResourceUtil.getColor(status == 1
                    || status == 2 ? R.color.kk_2FABFF : R.color.kk_202D3F));
            status3Icon.setImageResource(status > 3 ? R.drawable.kk_homework_detail_status_done :
                    status < 3 ? R.drawable.kk_homework_detail_status_undo : R.drawable.kk_homework_detail_status_doing);
            status3Text.setTextColor(ResourceUtil.getColor(status == 3 ? R.color.kk_2FABFF : R.color.kk_202D3F));
        }
        //work file/answer
        workFileAdapter.setShowLastDivider(body.getAnswerResourceVOs() != null &&
                !body.getAnswerResourceVOs().isEmpty());
        workFileAdapter.setItems(body.getCourseResourceVOs());
        workAnswerAdapter.setAnswerUnlocked(body.isAnswerUnlock());
        workAnswerAdapter.setCanViewFiles(true);
        workAnswerAdapter.setUnlockTime(body.getResourceUnlockTime());
        workAnswerAdapter.setItems(body.getAnswerResourceVOs());
        //data: 作业未开始 或 被关闭
        boolean isZeroOrClosed = status == 0 || status == 4;
        toReadText.setText(body.getWaitMarkerNum() <= 0 && isZeroOrClosed
                ? "-" : String.valueOf(body.getWaitMarkerNum()));
        readedText.setText(body.getAlreadyMarkerNum() <= 0 && isZeroOrClosed
                ? "-" : String.valueOf(body.getAlreadyMarkerNum()));
        needCommitText.setText(body.getNeedSubmitNum() <= 0 && isZeroOrClosed
                ? "-" : String.valueOf(body.getNeedSubmitNum()));
        commitedText.setText(body.getAlreadySubmitNum() <= 0 && isZeroOrClosed
                ? "-" : String.valueOf(body.getAlreadySubmitNum()));
        // The unsubmitted count is derived: 30 needed and 24 submitted gives 6.
        int toCommit = body.getNeedSubmitNum() - body.getAlreadySubmitNum();
        uncommitText.setText(toCommit <= 0 && isZeroOrClosed ? "-" : String.valueOf(toCommit));
        // Shows the percentage of submissions already marked, using integer division. For example,
        // 7 marked and 3 waiting gives 700 / 10 = 70, and when both counts are 0 the progress is
        // 0, which avoids division by zero.
        commitProgress.setProgress(body.getAlreadyMarkerNum() + body.getWaitMarkerNum() == 0 ?
                0 : body.getAlreadyMarkerNum() * 100 /
                (body.getAlreadyMarkerNum() + body.getWaitMarkerNum()));
        // When all four grade counts are zero, the no-score placeholder replaces the chart.
        if (body.getOutstandingNum() == 0 && body.getGoodNum() == 0
                && body.getPassNum() == 0 && body.getFailedNum() == 0) {
            noScoreView.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
        } else {
            noScoreView.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);

            pieChart.setRotationEnabled(false);
            pieChart.setUsePercentValues(true);
            pieChart.setHighlightPerTapEnabled(false);
            pieChart.getDescription().setEnabled(false);
            pieChart.setDrawEntryLabels(true);
            pieChart.getRenderer().getPaintEntryLabels()
                    .setColor(ResourceUtil.getColor(R.color.kk_76808E));
            pieChart.getRenderer().getPaintEntryLabels()
                    .setTextSize(AppUtils.spToPx(12));
            pieChart.setTransparentCircleRadius(0);

            ArrayList<PieEntry> entries = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            // Grade levels are looked up by the label text itself, and the value found is put
            // between the brackets of the slice title.
            Map levelMap = body.getGradeLevelMap();
            // A slice is added only for a count above 0. Slices go in the order fail, pass, good,
            // excellent, and each color is appended in the same step, so the colors list lines up
            // index by index with the entries.
            if (body.getFailedNum() > 0) {
                String text = ResourceUtil.getString(R.string.kk_t_homework_score_failpass);
                String title = text + "[" + levelMap.get(text) + ")";
                entries.add(new PieEntry(body.getFailedNum(), title));
                colors.add(ResourceUtil.getColor(R.color.kk_d6f5ff));
            }
            if (body.getPassNum() > 0) {
                String text = ResourceUtil.getString(R.string.kk_t_homework_score_pass);
                String title = text + "[" + levelMap.get(text) + ")";
                entries.add(new PieEntry(body.getPassNum(), title));
                colors.add(ResourceUtil.getColor(R.color.kk_8cdcff));
            }
            if (body.getGoodNum() > 0) {
                String text = ResourceUtil.getString(R.string.kk_t_homework_score_good);
                String title = text + "[" + levelMap.get(text) + ")";
                entries.add(new PieEntry(body.getGoodNum(), title));
                colors.add(ResourceUtil.getColor(R.color.kk_2FABFF));
            }
            if (body.getOutstandingNum() > 0) {
                String text = ResourceUtil.getString(R.string.kk_t_homework_score_excellent);
                String title = text + "[" + levelMap.get(text) + "]";
                entries.add(new PieEntry(body.getOutstandingNum(), title));
                colors.add(ResourceUtil.getColor(R.color.kk_007bce));
            }

            // The data set label is never displayed because the legend is disabled further down.
            PieDataSet dataSet = new PieDataSet(entries, "Score Results");
            dataSet.setSliceSpace(3f);
            dataSet.setColors(colors);
            dataSet.setValueLinePart1OffsetPercentage(80f);
            dataSet.setValueLinePart1Length(0.35f);
            dataSet.setValueLinePart2Length(0.7f);
            dataSet.setSelectionShift(5f);
            dataSet.setUsingSliceColorAsValueLineColor(false);

            pieChart.animateY(700, Easing.EaseInOutQuad);
            pieChart.setDrawCenterText(false);
            pieChart.setExtraOffsets(5f, 20f, 5f, 20f);

            dataSet.setValueLineColor(ResourceUtil.getColor(R.color.kk_007bce));
            // Both the values and the entry labels are drawn outside their slices and joined to
            // them by value lines, which the line lengths and offset above shape.
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieChart.getLegend().setEnabled(false);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PieValueFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);
            data.setDrawValues(true);
            pieChart.setData(data);
            pieChart.postInvalidate();
        }

        // Status 0 or less reads as not started, 1 and 2 as in progress, 3 as ended and 4 as
        // closed; any status above 4 leaves the status text as it was.
        if (status <= 0) {
            statusText.setText(R.string.kk_my_homework_to_unstart);
            statusText.setTextColor(ResourceUtil.getColor(R.color.kk_FF6C0A));
        } else if (status == 1 || status == 2){
            statusText.setText(R.string.kk_my_homework_to_doing);
            statusText.setTextColor(ResourceUtil.getColor(R.color.kk_2FABFF));
        } else if (status == 3) {
            statusText.setText(R.string.kk_my_homework_end);
            statusText.setTextColor(ResourceUtil.getColor(R.color.kk_FF1919));
        } else if (status == 4) {
            statusText.setText(ResourceUtil.getString(R.string.kk_t_homework_status_close));
            statusText.setTextColor(ResourceUtil.getColor(R.color.kk_FF1919));
        }

        workNameText.setText(body.getSchoolAssignmentName());
        categoryText.setText(body.getSubjectName());
        //作业类型最大为3
        body.setSchoolAssignmentType(Math.min(body.getSchoolAssignmentType(), 3));
        typeText.setText(ResourceUtil.getStringByName("kk_my_homework_type" +
                body.getSchoolAssignmentType()));
        teacherText.setText(MyHomeworkAdapter.joinWithComma(body.getMarkerUserNames()));
        timeText.setText(DateUtils.formatHomeworkCommitTime(body.getStartTime(), body.getEndTime()));
        // The marking window ends ten days after the homework ends: 1000L × 60 × 60 × 24 × 10 =
        // 864,000,000 ms, and the L suffix keeps the product in long arithmetic.
        readTimeText.setText(DateUtils.formatHomeworkCommitTime(body.getStartTime(),
                body.getEndTime() + 1000L * 60 * 60 * 24 * 10));

        // Type 1 shows the target classes under the class label; every other type shows the
        // classes value under the other label.
        boolean isClassType = body.getSchoolAssignmentType() == 1;
        classStrText.setText(isClassType ? R.string.kk_my_homework_class : R.string.kk_my_homework_banji);
        classText.setText(isClassType ? body.getTargetClasses() : body.getClasses());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            default:break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void onReadWork(View view) {
       if (detail == null) {
           return;
       }
        Intent intent = new Intent(this, CorrectWorkActivity.class);
        // The ids are cast to long because CorrectWorkActivity reads them with getLongExtra, and
        // an int extra would come back as the default 0. No index extra is sent, so that screen
        // opens on its first tab.
        intent.putExtra(CorrectWorkActivity.EXTRA_ASSIGNMENT_ID, (long) detail.getId());
        intent.putExtra(CorrectWorkActivity.EXTRA_SCHOOL_ID, (long) detail.getSchoolId());
        intent.putExtra(CorrectWorkActivity.EXTRA_ENDTIME, detail.getEndTime());
        intent.putExtra(CorrectWorkActivity.EXTRA_WORK_STATUS, detail.getStatus());
        intent.putExtra(CorrectWorkActivity.EXTRA_SCORE_SUM, detail.getScoreSum());
        startActivity(intent);
    }
}
