/*
 * Shows one homework assignment for the current student. onCreate reads the assignment id from the
 * launching Intent and requests the detail from the server; on success, bindDetail fills the
 * status header, the assignment and answer files, the student's own answer and grade, the top
 * answers and the info block. The fetched bean is kept so that the commit and recommit controls
 * can hand the student's existing answer files to MyHomeworkCommitActivity. That activity is
 * started for a result with REQUEST_CODE, and a RESULT_OK return is passed on to this screen's
 * caller and triggers a reload.
 */
package com.bratera.main.homework.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.date.DateUtils;
import app.date.ResourceUtil;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 说明：作业 详情
 */
@NBSInstrumented
public class HomeworkDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra key for the assignment id. When it is absent, onCreate falls back to 0 and
     * still requests that id.
     */
    public static final String ASSIGNMENT_ID_KEY = "assignmentId";

    /**
     * Request code used when starting the commit screen. onActivityResult reloads only for this
     * code.
     */
    public static final int REQUEST_CODE = 10;

    private ImageView statusIcon;
    private TextView statusText;
    private LinearLayout statusBg;
    private TextView correctRes;
    private FullRecyclerView correctedRecycler;
    private FileResourceAdapter correctedAdapter;
    private TextView correctComment;
    private View correctNoData;
    private TextView myAnswerRecommit;
    private ImageView myAnswerArrow;
    private FullRecyclerView xuebaRecycler;

    private TextView workinfoName;
    private TextView workinfoCategory;
    private TextView workinfoType;
    private TextView workinfoClass;
    private TextView workinfoClassStr;
    private TextView workinfoTime;
    private TextView workinfoTeacher;
    private TextView workinfoStatus;
    private TextView workinfoReadTime;

    private FullRecyclerView workfileRecycler;
    private FullRecyclerView workanswerRecycler;
    private FullRecyclerView myanswerRecycler;
    private HomeworkFileAdapter fileAdapter;
    private AnswerFileAdapter answerResourceAdapter;
    private HomeworkFileAdapter myAnswerAdapter;
    private GoodAnswerAdapter goodAnswerAdapter;

    private LinearLayout myAnswerToCommitView;
    private LinearLayout myAnswerUncommit;
    private LinearLayout xuebaNoData;
    private TextView xuebaAnswerTip;
    private View myAnswerRecyclerParent;

    /**
     * Last bean bound by bindDetail. onClick reads it to pass the current answer files and
     * assignment id to the commit screen.
     */
    private HomeworkDetailBean homeworkDetail;
    private int assignmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_detail);
        setContentView(R.layout.kk_my_homework_detail);
        // initViews must run before the load, because bindDetail writes into the views and
        // adapters that it creates.
        initViews();
        assignmentId = getIntent().getIntExtra(ASSIGNMENT_ID_KEY, 0);
        loadHomeworkDetail();
    }

    /**
     * Looks up every view once and wires the three answer controls to onClick. Each embedded list
     * gets a non-scrolling linear layout manager and its own adapter, and the adapter fields are
     * assigned inline so that bindDetail can later push items into them.
     */
    private void initViews() {
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_txt);
        statusBg = findViewById(R.id.status_bg);
        correctRes = findViewById(R.id.correct_res);
        correctedRecycler = findViewById(R.id.corrected_recycler);
        correctComment = findViewById(R.id.correct_comment);
        correctNoData = findViewById(R.id.correct_no_data);
        myAnswerRecommit = findViewById(R.id.my_answer_recommit);
        myAnswerArrow = findViewById(R.id.my_answer_arrow);
        xuebaRecycler = findViewById(R.id.xueba_recycler);

        workinfoName = findViewById(R.id.workinfo_name);
        workinfoCategory = findViewById(R.id.workinfo_category);
        workinfoType = findViewById(R.id.workinfo_type);
        workinfoClass = findViewById(R.id.workinfo_class);
        workinfoClassStr = findViewById(R.id.workinfo_class_str);
        workinfoTime = findViewById(R.id.workinfo_time);
        workinfoTeacher = findViewById(R.id.workinfo_teacher);
        workinfoStatus = findViewById(R.id.workinfo_status);
        workinfoReadTime = findViewById(R.id.workinfo_read_time);

        workfileRecycler = findViewById(R.id.workfile_recycler);
        workanswerRecycler = findViewById(R.id.workanswer_recycler);
        myanswerRecycler = findViewById(R.id.myanswer_recycler);

        myAnswerToCommitView = findViewById(R.id.my_answer_to_commit_view);
        myAnswerUncommit = findViewById(R.id.my_answer_uncommit);

        myAnswerRecommit.setOnClickListener(this);
        myAnswerToCommitView.setOnClickListener(this);
        myAnswerArrow.setOnClickListener(this);

        // init recycler views
        correctedRecycler.setLayoutManager(correctedRecycler.getDefaultLinearLayoutManager());
        correctedRecycler.setAdapter(correctedAdapter = new FileResourceAdapter(this));

        workfileRecycler.setLayoutManager(workfileRecycler.getDefaultLinearLayoutManager());
        workfileRecycler.setAdapter(fileAdapter = new HomeworkFileAdapter(this));

        workanswerRecycler.setLayoutManager(workanswerRecycler.getDefaultLinearLayoutManager());
        workanswerRecycler.setAdapter(answerResourceAdapter = new AnswerFileAdapter(this));
        myanswerRecycler.setLayoutManager(myanswerRecycler.getDefaultLinearLayoutManager());
        myanswerRecycler.setAdapter(myAnswerAdapter = new HomeworkFileAdapter(this));

        xuebaRecycler.setLayoutManager(xuebaRecycler.getDefaultLinearLayoutManager());
        xuebaRecycler.setAdapter(goodAnswerAdapter = new GoodAnswerAdapter(this));
        xuebaNoData = findViewById(R.id.xueba_no_data);
        xuebaAnswerTip = findViewById(R.id.xueba_answer_tip);
        myAnswerRecyclerParent = findViewById(R.id.myanswer_recycler_parent);

        // Only the assignment-file list is told to hide item times.
        fileAdapter.setShowTime(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without RESULT_OK is ignored, whatever the request code.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CODE) {
            // Reports success to this screen's own caller, then refetches so the new answer state
            // is shown here.
            setResult(RESULT_OK);
            // 答案提交成功，刷新作业详情
            loadHomeworkDetail();
        }
    }

    /**
     * Fetches the detail asynchronously for assignmentId. Success rebinds the whole screen through
     * bindDetail; failure only shows the error text e as a toast and leaves the views as they
     * were.
     */
    private void loadHomeworkDetail() {
        CommonApi.initRetrofit().getHomeworkDetail(assignmentId, new ResponseCallback<HomeworkDetailBean>() {
            @Override
            public void onSuccess(@NonNull HomeworkDetailBean data) {
                bindDetail(data);
            }

            @Override
            public void onFailure(String s, String e) {
                AppUtils.showToast(e);
            }
        });
    }

    /**
     * Rebuilds every section from one bean, so it can run again after a recommit. getMyAnswer()
     * and getGoodAnswers() are dereferenced without checks, so both must be non-null.
     */
    private void bindDetail(HomeworkDetailBean data) {
        this.homeworkDetail = data;

        final int myAssignmentStatus = data.getMyAssignmentStatus(); // 作业提交状态
        // Assignment status 3 means closed. The header then describes the answer state rather than
        // the assignment state.
        final boolean isClosed = myAssignmentStatus == 3; // 作业是否截止
        final int answerStatus = data.getMyAnswer().getStatus(); // 我的答案状态

        // A closed assignment shows the closed label with a suffix chosen by the answer status.
        // For example, answer status 1 gives the closed label plus the to-read label in
        // parentheses, while 2 or an unlisted value gives the bare closed label.
        if (isClosed) {
            // 作业已关闭
            switch (answerStatus) {
                case 0: // 未提交
                    statusText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                case 1: // 已提交，待批改
                    statusText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_read) + ")");
                    break;
                case 2: // 已批改
                    statusText.setText(getString(R.string.kk_my_homework_closed));
                    break;
                case 3: // 已逾期
                    statusText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                case 4: // 已更新，待批改
                    statusText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_unread) + ")");
                    break;
                case 5: // 已撤销
                    statusText.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_cancel) + ")");
                    break;
                default:
                    statusText.setText(getString(R.string.kk_my_homework_closed));
                    break;
            }
        } else {
            // 作业未关闭
            switch (myAssignmentStatus) {
                case 0: // 待完成
                    statusText.setText(getString(R.string.kk_my_homework_to_commit));
                    break;
                case 1: // 待批改
                    statusText.setText(getString(R.string.kk_my_homework_to_read));
                    break;
                case 2: // 已完成
                    statusText.setText(getString(R.string.kk_my_homework_completed));
                    break;
                // Any assignment status other than 0, 1 or 2 (and not closed) falls back to the
                // not-started label.
                default:
                    statusText.setText(getString(R.string.kk_my_homework_to_unstart));
                    break;
            }
        }

        // The icon and background are looked up by name with the status appended; for example,
        // status 2 gives kk_my_homework_detail_status_2 and kk_homework_status_bg2. Values outside
        // 0 to 3 reuse the status 0 names, so only names for 0 to 3 are requested.
        if (myAssignmentStatus >= 0 && myAssignmentStatus <= 3) {
            statusIcon.setImageResource(ResourceUtil.getDrawableId("kk_my_homework_detail_status_" + myAssignmentStatus));
            statusBg.setBackgroundResource(ResourceUtil.getColorId("kk_homework_status_bg" + myAssignmentStatus));
        } else {
            statusIcon.setImageResource(ResourceUtil.getDrawableId("kk_my_homework_detail_status_0"));
            statusBg.setBackgroundResource(ResourceUtil.getColorId("kk_homework_status_bg0"));
        }

        // 作业资料
        fileAdapter.setShowLastDivider(data.getAnswerResourceVOs() != null && data.getAnswerResourceVOs().size() > 0);
        fileAdapter.setItems(data.getCourseResourceVO());
        // The lock flag and unlock time are set on the answer-file adapter before its items.
        answerResourceAdapter.setAnswerUnlocked(data.isAnswerUnlock());
        answerResourceAdapter.setUnlockTime(data.getResourceUnlockTime());
        answerResourceAdapter.setItems(data.getAnswerResourceVOs());

        // 已批改
        correctedAdapter.setItems(data.getMyAnswer().getAnswerResourceVOS());
        // Visibility reads the adapter's count after setItems, so it reflects the list just set.
        correctNoData.setVisibility(correctedAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        correctComment.setText(getString(R.string.kk_my_homework_correct_comment, data.getMyAnswer().getComment()));
        // The comment text is formatted even when the teacher comment is empty, but
        // TextUtils.isEmpty hides the line for a null or empty comment.
        correctComment.setVisibility(TextUtils.isEmpty(data.getMyAnswer().getComment()) ? View.GONE : View.VISIBLE);

        // 我的答案
        switch (answerStatus) {
            case 0: // 未提交
                correctRes.setVisibility(View.GONE);
                myanswerRecycler.setVisibility(View.GONE);
                myAnswerUncommit.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.VISIBLE);
                myAnswerRecommit.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                break;
            case 1: // 待批改
            case 4: // 待批改（更新）
                // Status 4, an updated answer awaiting marking, shares this layout but never gets
                // the recommit button, because that condition also requires status 1.
                correctRes.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                myanswerRecycler.setVisibility(View.VISIBLE);
                myAnswerUncommit.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                myAnswerRecommit.setVisibility(answerStatus == 1 && data.getEndTime() > System.currentTimeMillis() ? View.VISIBLE : View.GONE); // 待批改且未到截止时间时显示重新提交按钮
                break;
            case 2: // 已批改
                correctRes.setVisibility(View.VISIBLE);
                myAnswerArrow.setVisibility(View.VISIBLE);
                myAnswerRecommit.setVisibility(View.GONE);
                myanswerRecycler.setVisibility(View.GONE);
                myAnswerUncommit.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                // The result text is only written when markType is set. A markType of 1 shows the
                // numeric score with the points suffix; any other value shows a named grade
                // string.
                if (data.getMarkType() != null) {
                    if (data.getMarkType() == 1) {
                        correctRes.setText(data.getMyAnswer().getScoreStr() + ResourceUtil.getString(R.string.kk_t_homework_score_fen));
                    } else {
                        // The grade status is clamped to at most 4 and written back into the bean,
                        // so the name looked up tops out at kk_my_homework_answer_res_4. For
                        // example, a status of 6 becomes 4 and stays 4 in homeworkDetail.
                        data.getMyAnswer().setMarkerResultStatus(Math.min(data.getMyAnswer().getMarkerResultStatus(), 4));
                        correctRes.setText(ResourceUtil.getStringByName("kk_my_homework_answer_res_" + data.getMyAnswer().getMarkerResultStatus()));
                    }
                    // A marker tag of 1 appends the extra label after the score or grade text.
                    correctRes.append(data.getMyAnswer() != null && data.getMyAnswer().getMarkerResultTag() == 1 ? ResourceUtil.getString(R.string.kk_my_homework_answer_xueba_dot) : "");
                }
                break;
            case 3: // 已逾期
                correctRes.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                myanswerRecycler.setVisibility(View.GONE);
                myAnswerRecommit.setVisibility(View.GONE);
                myAnswerUncommit.setVisibility(View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                break;
            case 5: // 已撤销
                // A revoked answer shows its file list when files remain and the uncommitted view
                // otherwise. getStudentAnswerResourceVOs() must be non-null here.
                boolean hasAnswers = data.getMyAnswer().getStudentAnswerResourceVOs().size() > 0; // 是否有资料
                myAnswerArrow.setVisibility(View.GONE);
                myanswerRecycler.setVisibility(hasAnswers ? View.VISIBLE : View.GONE);
                myAnswerUncommit.setVisibility(hasAnswers ? View.GONE : View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                myAnswerRecommit.setVisibility(View.GONE);
                // Unlike status 2, the result line here is hidden when markType is null.
                if (data.getMarkType() != null) {
                    correctRes.setVisibility(View.VISIBLE);
                    if (data.getMarkType() == 1) {
                        correctRes.setText(data.getMyAnswer().getScoreStr() + ResourceUtil.getString(R.string.kk_t_homework_score_fen));
                    } else {
                        data.getMyAnswer().setMarkerResultStatus(Math.min(data.getMyAnswer().getMarkerResultStatus(), 4));
                        correctRes.setText(ResourceUtil.getStringByName("kk_my_homework_answer_res_" + data.getMyAnswer().getMarkerResultStatus()));
                    }
                    correctRes.append(data.getMyAnswer() != null && data.getMyAnswer().getMarkerResultTag() == 1 ? ResourceUtil.getString(R.string.kk_my_homework_answer_xueba_dot) : "");
                } else {
                    correctRes.setVisibility(View.GONE);
                }
                break;
            // Other answer statuses leave the answer views as the layout or a previous bind set
            // them.
            default:
                break;
        }

        // 我的答案资料
        myAnswerAdapter.setItems(data.getMyAnswer().getStudentAnswerResourceVOs());

        // 学霸的答案
        goodAnswerAdapter.setItems(data.getGoodAnswers());
        // The no-data view shows only when the top-answer list is empty.
        xuebaNoData.setVisibility(data.getGoodAnswers().size() > 0 ? View.GONE : View.VISIBLE);
        // 没有学霸答案、作业未截止且未完成时显示提示
        boolean hasXuebaTip = (data.getGoodAnswers().size() <= 0) && !isClosed && myAssignmentStatus != 2;
        xuebaAnswerTip.setVisibility(hasXuebaTip ? View.VISIBLE : View.GONE);
        if (hasXuebaTip) {
            SpannableString xuebaTip = new SpannableString(getString(R.string.kk_my_homework_answer_xueba_tip));
            // Colours characters 2 through 8 of the tip (end index 9 is exclusive). The string
            // resource must be at least 9 characters long, or setSpan throws an
            // IndexOutOfBoundsException.
            xuebaTip.setSpan(new ForegroundColorSpan(AppUtils.getColorById(R.color.kk_FF6C0A)), 2, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            xuebaAnswerTip.setText(xuebaTip);
        }

        // 作业信息
        // 作业状态
        final int status = data.getSchoolAssignmentStatus();
        // Maps the school assignment status to the info line: 0 or below is not started, 1 or 2 is
        // in progress, 3 has ended, and anything else is not started. Status 4 copies the header
        // text, so it depends on statusText having been set earlier in this method.
        if (status <= 0) {
            workinfoStatus.setText(R.string.kk_my_homework_to_unstart);
        } else if (status == 1 || status == 2) {
            workinfoStatus.setText(R.string.kk_my_homework_to_doing);
        } else if (status == 3) {
            workinfoStatus.setText(R.string.kk_my_homework_end);
        } else if (status == 4) {
            workinfoStatus.setText(statusText.getText());
        } else {
            workinfoStatus.setText(R.string.kk_my_homework_to_unstart);
        }
        workinfoName.setText(data.getSchoolAssignmentName());
        workinfoCategory.setText(data.getSubjectName());
        // The type label is looked up by name; for example, type 1 reads kk_my_homework_type1.
        workinfoType.setText(ResourceUtil.getStringByName("kk_my_homework_type" + data.getSchoolAssignmentType()));
        workinfoTeacher.setText(MyHomeworkAdapter.joinWithComma(data.getMarkerTeacherNames()));
        workinfoTime.setText(DateUtils.formatHomeworkCommitTime(data.getStartTime(), data.getEndTime()));
        // The marking period starts at the same time and ends ten days after the deadline.
        // 10*24*60*60*1000 = 864,000,000 ms fits in an int before it is added to the long end
        // time.
        workinfoReadTime.setText(DateUtils.formatHomeworkCommitTime(data.getStartTime(), data.getEndTime() + 10 * 24 * 60 * 60 * 1000));
        workinfoClass.setText(MyHomeworkAdapter.joinWithComma(data.getRelationLessonsOrClass()));
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the whole handler, so every branch must
        // fall through to the exit call at the end.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.my_answer_arrow: // 查看我的答案
                // isShown is true only when the list and all its ancestors are visible. The arrow
                // toggles the section by hiding or showing both the list and its parent and
                // swapping the arrow image.
                if (myanswerRecycler.isShown()) {
                    myAnswerRecyclerParent.setVisibility(View.GONE);
                    myanswerRecycler.setVisibility(View.GONE);
                    myAnswerArrow.setImageResource(R.drawable.kk_homework_detail_myanswer_arr1);
                } else {
                    myAnswerArrow.setImageResource(R.drawable.kk_homework_detail_myanswer_arr2);
                    myAnswerRecyclerParent.setVisibility(View.VISIBLE);
                    myanswerRecycler.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.my_answer_to_commit_view: // 待完成：去提交
            case R.id.my_answer_recommit: // 重新提交
                // Copies the current answer files into a new list for the commit screen. The
                // result comes back through onActivityResult with REQUEST_CODE.
                ArrayList uploadData = new ArrayList<>(homeworkDetail.getMyAnswer().getStudentAnswerResourceVOs());
                MyHomeworkCommitActivity.start(this, workinfoName.getText(), workinfoTime.getText(), workinfoTeacher.getText(), homeworkDetail.getMyAnswer().getSchoolAssignmentId(), uploadData, REQUEST_CODE);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
