/*
 * Shows one homework assignment. It fetches the detail for the assignment id in the launching
 * intent. It then fills a four-step progress indicator, the assignment files, the student's own
 * answer section, the highlighted good answers and the assignment info. bindViews must run before
 * loadDetail so the async callback finds every view; showDetail keeps the result in detail, which
 * onClick later reads to open the commit screen. A successful commit comes back through
 * onActivityResult, which reports success to the caller and reloads the detail, so showDetail can
 * run several times over the same views.
 */
package com.bratera.main.my.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import utils.DateUtils;
import utils.ResourceUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.CommonUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.http.ApiService;
import com.kk.common.http.HttpCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class HomeworkDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent key for the int assignment id; a missing extra yields 0, which loadDetail still
     * passes to getHomeworkDetail.
     */
    public static final String ASSIGNMENT_ID_EXTRA = "assignmentId";
    private int assignmentId;

    /**
     * Progress indicator; hidden when the assignment is closed, and statusCancelText with its
     * shadow shows instead.
     */
    private ViewGroup statusLayout;
    private TextView statusCancelText;
    private ImageView status1Icon;
    private TextView status1Text;
    private ImageView status2Icon;
    private TextView status2Text;
    private ImageView status3Icon;
    private TextView status3Text;
    private ImageView status4Icon;
    private TextView status4Text;
    private View statusCancelShadow;

    private TextView myAnswerRecommitButton;
    private TextView myAnswerStatusText;

    private TextView workinfoName;
    private TextView workinfoCategory;
    private TextView workinfoType;
    private TextView workinfoClass;
    private TextView workinfoTime;
    private TextView workinfoTeacher;

    private FullRecyclerView workFileRecycler;
    private CourseFileAdapter workFileAdapter;

    private FullRecyclerView myAnswerRecycler;
    private CourseFileAdapter myAnswerAdapter;

    private FullRecyclerView xuebaRecycler;
    private GoodAnswerAdapter xuebaAdapter;

    /**
     * Last detail shown; null until the first successful load, and read by onClick to build the
     * commit request.
     */
    private HomeworkDetailBean detail;
    private TextView myAnswerCommitTime;
    private TextView myAnswerResText;
    private TextView myAnswerXuebaText;
    private RelativeLayout myAnswerStatusLayout;
    private LinearLayout myAnswerToCommitView;
    private LinearLayout myAnswerUncommitView;
    private LinearLayout xuebaNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(this.getClass().getName());
super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_detail);
        // The layout must be set before bindViews looks views up, and views must be bound before
        // loadDetail so the response has somewhere to go.
        setContentView(R.layout.kk_my_homework_detail);
        bindViews();
        assignmentId = getIntent().getIntExtra(ASSIGNMENT_ID_EXTRA, 0);
        loadDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up every view once; showDetail relies on all of these fields being set.
     */
    private void bindViews() {
        statusLayout = findViewById(R.id.status_layout);
        statusCancelText = findViewById(R.id.status_cancel);
        statusCancelShadow = findViewById(R.id.cancel_shadow);
        status1Icon = findViewById(R.id.status_1_icon);
        status1Text = findViewById(R.id.status_1_text);
        status2Icon = findViewById(R.id.status_2_icon);
        status2Text = findViewById(R.id.status_2_text);
        status3Icon = findViewById(R.id.status_3_icon);
        status3Text = findViewById(R.id.status_3_text);
        status4Icon = findViewById(R.id.status_4_icon);
        status4Text = findViewById(R.id.status_4_text);

        myAnswerRecommitButton = findViewById(R.id.my_answer_recommit);
        myAnswerStatusText = findViewById(R.id.my_answer_status);
        xuebaRecycler = findViewById(R.id.xueba_recycler);

        workinfoName = findViewById(R.id.workinfo_name);
        workinfoCategory = findViewById(R.id.workinfo_category);
        workinfoType = findViewById(R.id.workinfo_type);
        workinfoClass = findViewById(R.id.workinfo_class);
        workinfoTime = findViewById(R.id.workinfo_time);
        workinfoTeacher = findViewById(R.id.workinfo_teacher);

        workFileRecycler = findViewById(R.id.workfile_recycler);
        myAnswerRecycler = findViewById(R.id.myanswer_recycler);
        myAnswerCommitTime = findViewById(R.id.my_answer_commit_time);
        myAnswerResText = findViewById(R.id.my_answer_res);
        myAnswerXuebaText = findViewById(R.id.my_answer_xueba);
        myAnswerStatusLayout = findViewById(R.id.my_answer_status_layout);
        myAnswerToCommitView = findViewById(R.id.my_answer_to_commit_view);
        myAnswerUncommitView = findViewById(R.id.my_answer_uncommit);
        // The recommit button and the to-commit view both lead to the same commit screen in
        // onClick.
        myAnswerRecommitButton.setOnClickListener(this);
        myAnswerToCommitView.setOnClickListener(this);

        // The default layout manager disables each list's own vertical scrolling so all three
        // lists scroll with the page; the adapters are kept in fields for showDetail to fill.
        workFileRecycler.setLayoutManager(workFileRecycler.getDefaultLinearLayoutManager());
        workFileRecycler.setAdapter(workFileAdapter = new CourseFileAdapter(this));

        myAnswerRecycler.setLayoutManager(myAnswerRecycler.getDefaultLinearLayoutManager());
        myAnswerRecycler.setAdapter(myAnswerAdapter = new CourseFileAdapter(this));

        xuebaRecycler.setLayoutManager(xuebaRecycler.getDefaultLinearLayoutManager());
        xuebaRecycler.setAdapter(xuebaAdapter = new GoodAnswerAdapter(this));
        xuebaNoDataView = findViewById(R.id.xueba_no_data);
    }

    /**
     * Request code for the commit screen, matched in onActivityResult.
     */
    public static final int REQUEST_COMMIT = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the screen as it is; a successful commit marks this screen's
        // own result OK, so whatever opened it can refresh, and then reloads the detail.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_COMMIT:
                setResult(RESULT_OK);
                loadDetail();
                break;
        }
    }

    private void loadDetail() {
        // Asynchronous; on failure only the server message is toasted, and any earlier display
        // stays.
        ApiService.getInstance().getHomeworkDetail(assignmentId, new HttpCallback<HomeworkDetailBean>() {
            @Override
            public void onSuccess(@NonNull HomeworkDetailBean data) {
                showDetail(data);
            }

            @Override
            public void onFailure(String code, String message) {
                CommonUtils.showToast(message);
            }
        });
    }

    private void showDetail(HomeworkDetailBean data) {
        detail = data;

        int myStatus = data.getMyAssignmentStatus();
        // My status 3 means closed: the progress steps give way to a single closed line whose
        // suffix comes from the answer status.
        boolean closed = myStatus == 3;
        statusLayout.setVisibility(closed ? View.GONE : View.VISIBLE);
        statusCancelText.setVisibility(closed ? View.VISIBLE : View.GONE);
        statusCancelShadow.setVisibility(closed ? View.VISIBLE : View.GONE);

        // getMyAnswer must return an object here, since its status is read before any branch.
        int myAnswerStatus = data.getMyAnswer().getStatus();
        if (closed) {
            // Answer statuses 0 and 3 both add the uncommitted label, 1 adds to-read, 4 adds
            // unread and 5 adds cancelled; 2 and any other value show the bare closed text.
            switch (myAnswerStatus) {
                case 0:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                case 1:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_read) + ")");
                    break;
                case 2:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed));
                    break;
                case 3:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                case 4:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_unread) + ")");
                    break;
                case 5:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_cancel) + ")");
                    break;
                default:
                    statusCancelText.setText(getString(R.string.kk_my_homework_closed));
            }
        } else {
            // Each later step is gray while myStatus is below its threshold (0, 1, 2), highlighted
            // when equal and done above it; the first step is highlighted for any negative status
            // and done otherwise, so it is never gray. Example: myStatus 1 gives steps one and two
            // done, step three highlighted and step four gray.
            status1Icon.setImageResource(myStatus < 0 ? R.drawable.kk_homework_detail_status_doing : R.drawable.kk_homework_detail_status_done);
            status1Text.setTextColor(getResources().getColor(myStatus < 0 ? R.color.kk_2FABFF : R.color.kk_202d3f));
            status2Icon.setImageResource(
                    myStatus < 0 ? R.drawable.kk_homework_detail_status_gray :
                            myStatus == 0 ? R.drawable.kk_homework_detail_status_doing : R.drawable.kk_homework_detail_status_done);
            status2Text.setTextColor(getResources().getColor(myStatus < 0 ? R.color.kk_94A8B1 : (myStatus == 0 ? R.color.kk_2FABFF : R.color.kk_202d3f)));
            status3Icon.setImageResource(myStatus < 1 ? R.drawable.kk_homework_detail_status_gray :
                    myStatus == 1 ? R.drawable.kk_homework_detail_status_doing : R.drawable.kk_homework_detail_status_done);
            status3Text.setTextColor(getResources().getColor(myStatus < 1 ? R.color.kk_94A8B1 : (myStatus == 1 ? R.color.kk_2FABFF : R.color.kk_202d3f)));
            status4Icon.setImageResource(myStatus < 2 ? R.drawable.kk_homework_detail_status_gray :
                    myStatus == 2 ? R.drawable.kk_homework_detail_status_doing : R.drawable.kk_homework_detail_status_done);
            status4Text.setTextColor(getResources().getColor(myStatus < 2 ? R.color.kk_94A8B1 : (myStatus == 2 ? R.color.kk_2FABFF : R.color.kk_202d3f)));
        }
        // The assignment files are set for every status.
        workFileAdapter.setData(data.getCourseResourceVO());

        // Show the answer section according to the answer status
        switch (myAnswerStatus) {
            // Status 0 shows only the view that opens the commit screen.
            case 0:
                myAnswerStatusLayout.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.GONE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.VISIBLE);
                break;

            // Statuses 1 and 4 list the submitted files with a status badge. Recommitting is
            // offered only for status 1, and only while endTime, compared as epoch milliseconds,
            // is still ahead of the device clock.
            case 1:
            case 4:
                myAnswerStatusLayout.setVisibility(View.VISIBLE);
                myAnswerResText.setVisibility(View.GONE);
                myAnswerXuebaText.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.VISIBLE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                myAnswerRecommitButton.setVisibility((myAnswerStatus == 1
                        && data.getEndTime() > System.currentTimeMillis() ) ? View.VISIBLE : View.GONE);
                myAnswerCommitTime.setText(getString(R.string.kk_my_homework_detail_commit_time,
                        CommonUtils.formatTime(data.getMyAnswer().getSubmitTime())));
                // Status 1 gets the to-do background and to-read text; status 4 gets the cancel
                // background and unread text.
                myAnswerStatusText.setBackgroundResource(myAnswerStatus == 1 ? R.drawable.kk_homework_status_todo_bg : R.drawable.kk_homework_status_cancel_bg);
                myAnswerStatusText.setText(myAnswerStatus == 1 ? R.string.kk_my_homework_to_read : myAnswerStatus == 5 ? R.string.kk_my_homework_cancel : R.string.kk_my_homework_unread);
                break;

            // Status 2 replaces the badge with a marking result line and never offers recommit.
            case 2:
                myAnswerStatusLayout.setVisibility(View.VISIBLE);
                myAnswerStatusText.setVisibility(View.GONE);
                myAnswerResText.setVisibility(View.VISIBLE);
                myAnswerRecommitButton.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.VISIBLE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                // The submit time fills the commit-time string for statuses 1, 2, 4 and 5.
                myAnswerCommitTime.setText(getString(R.string.kk_my_homework_detail_commit_time,
                        CommonUtils.formatTime(data.getMyAnswer().getSubmitTime())));
                // The result text is looked up by resource name, e.g. markerResultStatus 1 reads
                // kk_my_homework_answer_res_1.
                myAnswerResText.setText(ResourceUtils.getStringByName("kk_my_homework_answer_res_" + data.getMyAnswer().getMarkerResultStatus()));
                // The good-answer tag shows only when markerResultTag is 1.
                myAnswerXuebaText.setVisibility(data.getMyAnswer() != null && data.getMyAnswer().getMarkerResultTag() == 1 ? View.VISIBLE : View.GONE);
                break;

            // Status 3 shows only the uncommitted view.
            case 3:
                myAnswerStatusLayout.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.GONE);
                myAnswerUncommitView.setVisibility(View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                break;

            case 5:
                // For status 5, attached files decide between listing them and showing the
                // uncommitted view; the answer's resource list must be non-null here.
                boolean hasAnswer = data.getMyAnswer().getStudentAnswerResourceVOs().size() > 0;
                myAnswerStatusLayout.setVisibility(hasAnswer ? View.VISIBLE : View.GONE);
                myAnswerResText.setVisibility(View.GONE);
                myAnswerXuebaText.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(hasAnswer ? View.VISIBLE : View.GONE);
                myAnswerUncommitView.setVisibility(hasAnswer ? View.GONE : View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                myAnswerRecommitButton.setVisibility(View.GONE);
                myAnswerCommitTime.setText(getString(R.string.kk_my_homework_detail_commit_time,
                        CommonUtils.formatTime(data.getMyAnswer().getSubmitTime())));
                myAnswerStatusText.setBackgroundResource(R.drawable.kk_homework_status_cancel_bg);
                myAnswerStatusText.setText(R.string.kk_my_homework_cancel);
                break;
        }
        // Answer files reach the adapter for every status, even when the list is hidden; a status
        // with no case above leaves the section's visibility as the last call set it.
        myAnswerAdapter.setData(data.getMyAnswer().getStudentAnswerResourceVOs());
        xuebaAdapter.setData(data.getGoodAnswers());
        // The placeholder replaces the good-answer list when getGoodAnswers is empty.
        xuebaNoDataView.setVisibility(data.getGoodAnswers().size() > 0 ? View.GONE : View.VISIBLE);

        workinfoName.setText(data.getSchoolAssignmentName());
        workinfoCategory.setText(data.getSubjectName());
        // The type text is looked up by resource name, e.g. type 2 reads kk_my_homework_type2.
        workinfoType.setText(ResourceUtils.getStringByName("kk_my_homework_type" + data.getSchoolAssignmentType()));
        workinfoTeacher.setText(StringListJoiner.join(data.getMarkerTeacherNames()));
        // Start and end times are formatted separately and placed into the commit-period string.
        workinfoTime.setText(getString(R.string.kk_my_homework_commit_time,
                DateUtils.formatStartTime(data.getStartTime()), DateUtils.formatEndTime(data.getEndTime())));

        // Label, three spaces, then the joined lessons or classes.
        SpannableString spanString = new SpannableString(getString(R.string.kk_my_homework_class) + "   " + StringListJoiner.join(data.getRelationLessonsOrClass()));
        // Grays characters 0 through 8. The end index is fixed, so it covers the label and its
        // spaces only when the label has six characters, and setSpan needs the whole text to be at
        // least nine characters long.
        spanString.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.kk_999999)), 0, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        workinfoClass.setText(spanString);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {

            case R.id.my_answer_recommit:
            case R.id.my_answer_to_commit_view:
                // Copies the current answer files into a new ArrayList for the commit screen,
                // which also gets the texts as shown and the assignment id taken from the answer,
                // not from the intent.
                ArrayList<CourseResourceBean> resources = new ArrayList<>(detail.getMyAnswer().getStudentAnswerResourceVOs());

                // REQUEST_COMMIT routes the commit result back to onActivityResult.
                MyHomeworkCommitActivity.start(this,
                        workinfoName.getText(),
                        workinfoTime.getText(),
                        workinfoTeacher.getText(),
                        detail.getMyAnswer().getSchoolAssignmentId(),
                        resources,
                        REQUEST_COMMIT);
                break;
        }
    NBSActionInstrumentation.onClickEventExit();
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
