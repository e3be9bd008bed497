/*
 * Lets the user attach media answers to one assignment and submit them. The launching intent
 * supplies title, time, type, assignment id and previously saved answers, which fill the header
 * views and MediaAnswerAdapter; MediaPicker adds local files and the adapter's delete callback
 * removes them. Submitting uploads each local answer that has no URL by first fetching an OSS
 * token and then uploading the file, marks every answer finished whether that worked or not, and
 * once all are finished sends the full list with the assignment id. Success returns RESULT_OK and
 * closes the screen.
 */
package com.bratera.main.my.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.LogUtils;
import com.kk.common.UiUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.MyHomeworkCommitBean;
import com.kk.common.bean.back.OssBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.HttpCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import picker.MediaPicker;
import oss.OssUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业提交
 */
@NBSInstrumented
public class MyHomeworkCommitActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by start and initViews; both sides must use the same constants.
     */
    private static final String EXTRA_WORK_TITLE = "workTitle";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_WORK_TYPE = "workType";
    private static final String EXTRA_ANSWER_LIST = "answerList";
    private static final String EXTRA_ASSIGNMENT_ID = "assignmentId";

    private TextView workNameView;
    private TextView workTimeView;
    private TextView workTypeView;

    private RecyclerView fileRecyclerView;
    private MediaAnswerAdapter fileAdapter;
    /**
     * Read from EXTRA_ASSIGNMENT_ID with 0 when the extra is absent, and sent unchanged by
     * submitHomework.
     */
    private long assignmentId;//作业id，提交时需要

    /**
     * Created in initViews; onAdd resets its max count before every pick, and onActivityResult
     * forwards results to it.
     */
    private MediaPicker mediaPicker;

    /**
     * The context must be an Activity, since it is cast to one to start this screen for a result;
     * requestCode comes back to that Activity's onActivityResult. A null answerList is allowed and
     * starts the screen with no saved answers.
     */
    public static void start(Context context,
                             CharSequence workTitle,
                             CharSequence time,
                             CharSequence workType,
                             long assignmentId,
                             ArrayList<CourseResourceBean> answerList,
                             int requestCode) {
        Intent intent = new Intent(context, MyHomeworkCommitActivity.class);
        intent.putExtra(EXTRA_WORK_TITLE, workTitle);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_WORK_TYPE, workType);
        intent.putExtra(EXTRA_ASSIGNMENT_ID, assignmentId);
        intent.putParcelableArrayListExtra(EXTRA_ANSWER_LIST, answerList);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_homework_commit);
        // The right title text acts as the submit button and the left button as back; both go to
        // onClick.
        setTitle(R.string.kk_my_homework_comit);
        setRightText(R.string.kk_commit);
        setRightTextSize(16);
        setRightClickListener(this);
        setLeftClickListener(this);

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        workNameView = findViewById(R.id.homework_name);
        workTimeView = findViewById(R.id.homework_time);
        workTypeView = findViewById(R.id.homework_teacher);

        fileRecyclerView = findViewById(R.id.file_recyclerview);
        // Answers are laid out in a grid three columns wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        fileRecyclerView.setLayoutManager(gridLayoutManager);
        fileAdapter = new MediaAnswerAdapter(this);
        fileAdapter.setHasStableIds(true);
        fileRecyclerView.setAdapter(fileAdapter);
        fileRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //文件选择器
        mediaPicker = new MediaPicker(this);
        mediaPicker.setEnableCrop(false);
        // The starting limit is the adapter's full maximum; onAdd narrows it before each pick.
        mediaPicker.setMaxCount(MediaAnswerAdapter.getMaxCount());
        mediaPicker.setMediaType(2);
        mediaPicker.setListener(new MediaPicker.MediaPickerListener() {
            @Override
            public void onPicked(List<LocalMedia> selectImages) {
                // A null or empty selection changes nothing; otherwise each picked file becomes a
                // new answer and the submit button is rechecked.
                if (selectImages != null && selectImages.size() > 0) {
                    for (LocalMedia localMedia : selectImages) {
                        fileAdapter.addAnswer(new MyHomeworkCommitBean.CommitAnswer(localMedia));
                    }
                    updateCommitButton();
                }
            }

            @Override
            public void onCancel() {
                /*不用处理*/
            }

            @Override
            public void onError(int errorCode) {

            }
        });
        fileAdapter.setCommitAnswerListener(new MediaAnswerAdapter.CommitAnswerListener() {
            @Override
            public void onDelete(MyHomeworkCommitBean.CommitAnswer answer) {
                // Removing an answer can drop the count back to one item, which disables submit.
                fileAdapter.removeAnswer(answer);
                updateCommitButton();
            }

            @Override
            public void onAdd() {
                // Network answers take slots the picker cannot see, so the limit is the maximum
                // minus the answers that are not local files. For example, with a maximum of 9 and
                // 5 answers of which 2 are local: 9 - (5 - 2) = 6, and the picker opens with those
                // 2 already selected.
                int currentCount = fileAdapter.getAnswers().size();//包括网络下载返回的
                List<LocalMedia> alreadyMedias = fileAdapter.getLocalMedias();//已添加的文件
                mediaPicker.setMaxCount(MediaAnswerAdapter.getMaxCount() - (currentCount - alreadyMedias.size()));
                mediaPicker.pick(alreadyMedias);
            }

            @Override
            public void onItemClick(MyHomeworkCommitBean.CommitAnswer answer) {
            }
        });

        CharSequence workName = getIntent().getCharSequenceExtra(EXTRA_WORK_TITLE);
        workNameView.setText(workName);
        CharSequence time = getIntent().getCharSequenceExtra(EXTRA_TIME);
        workTimeView.setText(time);
        CharSequence workType = getIntent().getCharSequenceExtra(EXTRA_WORK_TYPE);
        workTypeView.setText(workType);
        assignmentId = getIntent().getLongExtra(EXTRA_ASSIGNMENT_ID, 0);
        ArrayList<CourseResourceBean> answerList = getIntent().getParcelableArrayListExtra(EXTRA_ANSWER_LIST);
        // Saved answers arrive as CourseResourceBean and are wrapped as CommitAnswer so they sit
        // in the same list as newly picked files.
        if(answerList != null){
            ArrayList<MyHomeworkCommitBean.CommitAnswer> answers = new ArrayList<>();
            for(CourseResourceBean bean : answerList){
                answers.add(new MyHomeworkCommitBean.CommitAnswer(bean));
            }
            fileAdapter.setAnswers(answers);
        }
        // Runs once after saved answers are loaded so the button starts in the right state.
        updateCommitButton();
    }

    private void updateCommitButton() {
        // Submit needs more than one adapter item; a count of 0 or 1 disables it and sets the
        // kk_76808E text color.
        boolean enabled = fileAdapter.getItemCount() > 1;
        setRightEnabled(enabled);
        if (enabled) {
            setRightTextColor(getResources().getColor(R.color.kk_2FABFF));
        } else {
            setRightTextColor(getResources().getColor(R.color.kk_76808E));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so MediaPicker can read what its own picker screen returned.
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // With more than one item the user must confirm before leaving; otherwise back works at
        // once.
        if(fileAdapter.getItemCount() > 1){
            UiUtils.showDialog(this, getString(R.string.kk_my_homework_commit_cancel_tips)
                    , null
                    , UiUtils.getString(R.string.kk_my_homework_commit_cancel)
                    , v -> onCancelConfirmed(v)
                    , UiUtils.getString(R.string.kk_cancel)
                    , null
                    , true
                    , false);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Calls super.onBackPressed directly; calling onBackPressed here would show the same dialog
     * again.
     */
    private void onCancelConfirmed(View v){
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.right_text:
                submitAnswers();
                break;
            // The left button goes through onBackPressed so it gets the same confirmation as the
            // system back key.
            case R.id.left_btn:
                onBackPressed();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The loading state stays up until checkUploadDone sees every answer finished; then either
     * submitHomework or the failure toast ends it.
     */
    private void submitAnswers() {
        showLoading("", true, false);
        int count = fileAdapter.getItemCount();
        // Every answer is flagged unfinished before any upload starts. A retry after a failed
        // commit starts over here, but answers that already hold a URL are not uploaded again.
        for (int i = 0; i < count; i++) {
            MyHomeworkCommitBean.CommitAnswer answer = fileAdapter.getAnswer(i);
            if (answer != null) {
                answer.setUploadFinished(false);
            }
        }
        // Skipped answers call checkUploadDone at once, but because the first loop cleared every
        // flag, the commit cannot start until the last answer is handled.
        for (int i = 0; i < count; i++) {/*逐个上传*/
            MyHomeworkCommitBean.CommitAnswer answer = fileAdapter.getAnswer(i);
            if (answer != null) {
                uploadAnswer(answer);
            }
        }
    }

    /**
     * 上传作业
     */
    private void uploadAnswer(MyHomeworkCommitBean.CommitAnswer answer) {
        // Every branch here and every token and upload callback ends with the answer marked
        // finished and checkUploadDone called, so the batch completes even after errors.
        if (answer == null) {
            return;
        }
        // Answers with no local file path, or with a URL from earlier, need no upload and count as
        // done straight away.
        if (answer.getLocalMedia() == null || TextUtils.isEmpty(answer.getLocalMedia().getPath())
                || !TextUtils.isEmpty(answer.getUrl())) {
            answer.setUploadFinished(true);
            checkUploadDone();
            return;
        }
        final File file = new File(answer.getLocalMedia().getPath());
        // A missing file is marked finished without a URL, leaving the outcome to
        // checkUploadDone's success check.
        if (!file.exists()) {
            LogUtils.d("qqq", "file not exist");
            answer.setUploadFinished(true);
            checkUploadDone();
            return;
        }
        // The token is requested for the local file's own name.
        String dstFileName = file.getName();//目标文件名从原文件名获取
        ApiClient.getInstance().getOssToken(dstFileName, new HttpCallback<OssBack>() {
            @Override
            public void onSuccess(@NonNull OssBack ossBack) {
                uploadFile(ossBack, file, answer);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // A token failure also marks the answer finished so the batch can still complete.
                answer.setUploadFinished(true);
                checkUploadDone();
            }
        });
    }

    private void uploadFile(OssBack ossBack, File file, MyHomeworkCommitBean.CommitAnswer answer){
        OssUploader.upload(ossBack, file, new OssUploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                LogUtils.d("upload2", "upload success => " + url);
                // Finished flag and URL are both set before checkUploadDone, so the success check
                // sees this answer's URL.
                answer.setUploadFinished(true);
                answer.setUrl(url);
                checkUploadDone();
                // The picker cache is cleared after each successful upload.
                if (mediaPicker != null) {
                    mediaPicker.clearCache();
                }
            }

            @Override
            public void onFailure(String msg) {
                answer.setUploadFinished(true);
                checkUploadDone();
            }

            @Override
            public void onProgress(long progress, long max) {

            }
        });
    }

    private void checkUploadDone() {
        // Called once per answer; only the call that finds all answers finished acts, either
        // committing once or showing the failure toast and dismissing the loading state.
        if (fileAdapter.isAllUploadFinished()) {
            if (fileAdapter.isAllUploadSucceeded()) {
                submitHomework();
            } else {
                UiUtils.showToast(R.string.kk_my_homework_commit_failed);
                dismissLoading();
            }
        }
    }

    /**
     * 提交作业
     */
    private void submitHomework() {
        // Sends every adapter answer, uploaded and saved ones alike, with the assignment id.
        MyHomeworkCommitBean commitBean = new MyHomeworkCommitBean();
        commitBean.setSchoolAssignmentId(assignmentId);
        commitBean.setStudentAnswerResourceVOs(fileAdapter.getAnswers());

        ApiClient.getInstance().commitHomework(commitBean, new HttpCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object o) {
                UiUtils.showToast(R.string.kk_my_homework_commit_success);
                dismissLoading();
                // RESULT_OK is -1, the value MyHomeworkActivity checks before refreshing its
                // homework pages for request codes 10 and 11.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // On failure the screen stays open with its answers so the user can submit again.
                UiUtils.showToast(R.string.kk_my_homework_commit_failed);
                dismissLoading();
            }
        });
    }

    public NBSTraceUnit _nbs_trace;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the NBS agent and leaves handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Lifecycle overrides bracket their super calls with NBS hooks; onStop only notifies the
        // state monitor.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
