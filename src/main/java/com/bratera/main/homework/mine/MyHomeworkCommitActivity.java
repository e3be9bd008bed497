/*
 * Screen where a student gathers up to nine answer files for an assignment and submits them,
 * starting from any answers passed in the launching Intent. Picked media become answers in
 * HomeworkCommitAdapter. The commit button is enabled only while at least one answer exists. On
 * commit, uploadAll clears every finished flag and then calls uploadAnswer for each answer. An
 * answer that needs no upload is marked finished at once; otherwise the flow fetches upload
 * credentials and sends the file through OssUploader. Every outcome, success or failure, marks the
 * answer finished and calls checkUploadsFinished, which submits only when all answers are finished
 * and all have URLs.
 */
package com.bratera.main.homework.mine;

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
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.MyHomeworkCommitBean;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.date.PicturePicker;
import oss.OssUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MyHomeworkCommitActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Keys shared by start, which writes the extras, and initViews, which reads them back.
     */
    private static final String EXTRA_WORK_TITLE = "workTitle";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_WORK_TYPE = "workType";
    private static final String EXTRA_ANSWER_LIST = "answerList";
    private static final String EXTRA_ASSIGNMENT_ID = "assignmentId";
    private TextView homeworkNameView;
    private TextView homeworkTimeView;
    private TextView homeworkTeacherView;
    private RecyclerView fileRecyclerView;
    private HomeworkCommitAdapter adapter;
    private PicturePicker mediaPicker;
    private long assignmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_homework_commit);
        setTitle(R.string.kk_my_homework_comit);
        setRightText(R.string.kk_commit);
        setRightTextSize(16);
        setLeftClickListener(this);
        setRightTextClickListener(this);
        initViews();
    }

    private void initViews() {
        homeworkNameView = findViewById(R.id.homework_name);
        homeworkTimeView = findViewById(R.id.homework_time);
        homeworkTeacherView = findViewById(R.id.homework_teacher);
        fileRecyclerView = findViewById(R.id.file_recyclerview);
        // Three columns match the adapter's tile width, which is one third of the short screen
        // side.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        fileRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new HomeworkCommitAdapter(this);
        // Uses the ids from the adapter's getItemId, which are derived from each answer's
        // hashCode.
        adapter.setHasStableIds(true);
        fileRecyclerView.setAdapter(adapter);
        fileRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaPicker = new PicturePicker(this);
        mediaPicker.setEnableCrop(false);
        // This is only the starting limit; onAddRequested recomputes it before each pick.
        mediaPicker.setMaxSelectNum(HomeworkCommitAdapter.getMaxCount());
        mediaPicker.setSelectionMode(2);
        mediaPicker.setCallback(new PicturePicker.PickerCallback() {
            @Override
            public void onModeChanged(int mode) {

            }

            @Override
            public void onSelected(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    for (LocalMedia m : result) {
                        // Each picked file is wrapped as an answer, and addAnswer drops any that
                        // the adapter already holds.
                        adapter.addAnswer(new MyHomeworkCommitBean.CommitAnswer(m));
                    }
                    updateCommitButton();
                }
            }

            @Override
            public void onEmpty() {

            }
        });
        adapter.setListener(new HomeworkCommitAdapter.CommitItemListener() {
            @Override
            public void onItemRemoved(MyHomeworkCommitBean.CommitAnswer answer) {
                adapter.removeAnswer(answer);
                updateCommitButton();
            }

            @Override
            public void onAddRequested() {
                // Answers without a LocalMedia cannot be reselected in the picker, so they are
                // taken off the limit. Example: 5 answers, 3 of them local, give 9 - (5 - 3) = 7.
                // The 3 local ones are passed as the current selection.
                int totalCount = adapter.copyAnswers().size();
                List<LocalMedia> medias = adapter.getLocalMedias();
                mediaPicker.setMaxSelectNum(HomeworkCommitAdapter.getMaxCount() - (totalCount - medias.size()));
                mediaPicker.pickWithPermission(medias);
            }

            @Override
            public void onItemSelected(MyHomeworkCommitBean.CommitAnswer answer) {

            }
        });
        Intent intent = getIntent();
        homeworkNameView.setText(intent.getCharSequenceExtra(EXTRA_WORK_TITLE));
        homeworkTimeView.setText(intent.getCharSequenceExtra(EXTRA_TIME));
        homeworkTeacherView.setText(intent.getCharSequenceExtra(EXTRA_WORK_TYPE));
        // Defaults to 0 when the caller passed no assignment id.
        assignmentId = intent.getLongExtra(EXTRA_ASSIGNMENT_ID, 0);
        ArrayList<CourseResourceBean> crbs = intent.getParcelableArrayListExtra(EXTRA_ANSWER_LIST);
        if (crbs != null) {
            List<MyHomeworkCommitBean.CommitAnswer> ans = new ArrayList<>();
            for (CourseResourceBean crb : crbs) {
                ans.add(new MyHomeworkCommitBean.CommitAnswer(crb));
            }
            adapter.setAnswers(ans);
        }
        updateCommitButton();
    }

    private void updateCommitButton() {
        // The add tile always counts as one item while fewer than nine answers exist, so more than
        // one item means at least one answer.
        boolean enabled = adapter.getItemCount() > 1;
        setRightTextEnabled(enabled);
        if (enabled) {
            setRightTextColor(getResources().getColor(R.color.kk_2FABFF));
        } else {
            setRightTextColor(getResources().getColor(R.color.kk_76808E));
        }
    }

    public static void start(Context context, CharSequence workTitle, CharSequence time, CharSequence workType,
                             long assignmentId, ArrayList<CourseResourceBean> answers, int requestCode) {
        Intent intent = new Intent(context, MyHomeworkCommitActivity.class);
        intent.putExtra(EXTRA_WORK_TITLE, workTitle);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_WORK_TYPE, workType);
        intent.putExtra(EXTRA_ASSIGNMENT_ID, assignmentId);
        intent.putParcelableArrayListExtra(EXTRA_ANSWER_LIST, answers);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker receives its own results and can call onSelected.
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While any answer exists, leaving needs confirmation. Only the confirm button calls the
        // base handler, and cancel just closes the dialog.
        if (adapter.getItemCount() > 1) {
            AppUtils.buildConfirmDialogSeq(this,
                    getString(R.string.kk_my_homework_commit_cancel_tips), null,
                    AppUtils.getStringById(R.string.kk_my_homework_commit_cancel), view -> {
                        super.onBackPressed();
                    },
                    AppUtils.getStringById(R.string.kk_cancel), null, true, false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The click handling is wrapped between the instrumentation's enter and exit calls.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.right_text) {
            uploadAll();

        } else if (i == R.id.left_btn) {
            onBackPressed();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The loop runs over the whole item count, add tile included. getAnswer returns null for that
     * position, so it is skipped. Every answer's flag is cleared before any upload starts.
     */
    private void uploadAll() {
        showCancelableLoadingDialog("", true, false);
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MyHomeworkCommitBean.CommitAnswer answer = adapter.getAnswer(i);
            if (answer != null) {
                answer.setUploadFinished(false);
            }
        }
        // Immediate completions call checkUploadsFinished synchronously. Clearing every flag first
        // stops a quick early answer from seeing stale finished flags from an earlier run and
        // submitting too soon.
        for (int i = 0; i < itemCount; i++) {
            MyHomeworkCommitBean.CommitAnswer answer = adapter.getAnswer(i);
            if (answer != null) {
                uploadAnswer(answer);
            }
        }
    }

    private void uploadAnswer(MyHomeworkCommitBean.CommitAnswer answer) {
        if (answer == null)
            return;
        // Answers that already have a URL (earlier uploads or resources from the Intent) or have
        // no local path count as finished without uploading.
        if (answer.getLocalMedia() == null || TextUtils.isEmpty(answer.getLocalMedia().getPath()) || !TextUtils.isEmpty(answer.getUrl())) {
            answer.setUploadFinished(true);
            checkUploadsFinished();
            return;
        }
        File file = new File(answer.getLocalMedia().getPath());
        // A missing file is marked finished without a URL, so allHaveUrls later fails and the
        // commit reports failure.
        if (!file.exists()) {
            Logger.debug("qqq", "file not exist");
            answer.setUploadFinished(true);
            checkUploadsFinished();
            return;
        }
        String fileName = file.getName();
        // Uploading takes two steps: this request returns OssBack credentials for the file name,
        // and uploadToOss then sends the bytes.
        CommonApi.initRetrofit().uploadPortrait(fileName, new ResponseCallback<OssBack>() {
            @Override
            public void onSuccess(@NonNull OssBack ossBack) {
                uploadToOss(ossBack, file, answer);
            }

            @Override
            public void onFailure(String code, String reason) {
                // Failures still mark the answer finished, so the wait ends; the missing URL then
                // makes the whole commit fail.
                answer.setUploadFinished(true);
                checkUploadsFinished();
            }
        });
    }

    private void uploadToOss(OssBack ossBack, File file, final MyHomeworkCommitBean.CommitAnswer answer) {
        OssUploader.upload(ossBack, file, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                Logger.debug("upload2", "upload success => " + url);
                answer.setUploadFinished(true);
                answer.setUrl(url);
                // Checked after the URL is stored, so allHaveUrls sees this answer's result.
                checkUploadsFinished();
                if (null != mediaPicker) {
                    mediaPicker.clearCache();
                }
            }

            @Override
            public void onFailure(String reason) {
                answer.setUploadFinished(true);
                checkUploadsFinished();
            }

            @Override
            public void onProgress(long uploaded, long total) {

            }
        });
    }

    /**
     * Runs after each answer completes and does nothing until the last one is finished.
     */
    private void checkUploadsFinished() {
        if (adapter.allUploaded()) {
            if (adapter.allHaveUrls()) {
                submitHomework();
            } else {
                AppUtils.showToastByRes(R.string.kk_my_homework_commit_failed);
                // The dialog is dismissed here because no submit follows.
                dismissLoadingDialog();
            }
        }
    }

    private void submitHomework() {
        MyHomeworkCommitBean mhcb = new MyHomeworkCommitBean();
        mhcb.setSchoolAssignmentId(assignmentId);
        // Sends the adapter's answers, each now carrying its remote URL.
        mhcb.setStudentAnswerResourceVOs(adapter.copyAnswers());
        CommonApi.initRetrofit().submitHomework(mhcb, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object o) {
                AppUtils.showToastByRes(R.string.kk_my_homework_commit_success);
                dismissLoadingDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String code, String reason) {
                // The screen stays open, and answers that already got URLs are skipped by
                // uploadAnswer if the user commits again.
                AppUtils.showToastByRes(R.string.kk_my_homework_commit_failed);
                dismissLoadingDialog();
            }
        });
    }
}
