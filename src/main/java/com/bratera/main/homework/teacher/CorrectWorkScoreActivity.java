/*
 * Runs the screen where a single homework submission is marked, reading a CorrectWorkCommitBean
 * from the launching intent and writing every edit back into that same bean. Depending on the
 * bean's markType, it shows either a numeric score field or four level buttons, plus a comment
 * box, a xuebaCheck flag and a three-column grid of answer files. Image answers can be browsed or
 * sent to DoodleEditActivity, whose result replaces the matching answer in the bean. Committing
 * first uploads every locally corrected image to OSS, tracking progress in each answer's
 * uploadTag. Once every corrected answer reports tag 1, the bean is submitted, and the
 * isSubmitting flag keeps the many upload callbacks from sending it twice.
 */
package com.bratera.main.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.date.ResourceUtil;
import app.date.SimpleTextWatcher;
import app.util.ImageLoader;
import app.util.Md5Utils;

import com.bumptech.glide.request.RequestListener;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.FileCantDisplayActivity;
import com.bratera.main.coursefile.FileDisplayActivity;
import com.bratera.main.coursefile.FileDownloadActivity;
import com.bratera.main.homework.mine.FileResourceAdapter;
import com.bratera.main.homework.teacher.doodle.DoodleEditActivity;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;
import com.kk.opencommon.bean.OssBack;
import oss.OssUploader;

import java.io.File;
import java.util.ArrayList;

public class CorrectWorkScoreActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * initViews must run before the bean is read because both mode branches below touch the view
     * fields. A missing bean finishes the screen before any field is used. A missing comefrom
     * extra defaults to 0, which makes leaving ask for confirmation. Commit starts disabled and is
     * switched on only when the prefilled score or level is already valid.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_teacher_homework_correct_score);
        initViews();
        Intent intent = getIntent();
        commitBean = intent.getParcelableExtra(EXTRA_DATA);
        if (commitBean == null) {
            finish();
            return;
        }
        fromSource = intent.getIntExtra(EXTRA_COMEFROM, 0);
        setTitle(getString(R.string.kk_t_homework_correct_score_title, commitBean.getClassName()+commitBean.getStudentName()));
        setRightText(R.string.kk_commit);
        setRightTextSize(16);
        updateCommitState(false);
        setRightTextClickListener(this);
        // The title's back button goes through onBackPressed, so the exit confirmation also
        // applies to it and not just to the hardware back key.
        setLeftClickListener(v -> onTokenDialogConfirm(v));
        // Tapping empty space in the scroll container dismisses the keyboard opened by the score
        // field.
        findViewById(R.id.rootscroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(CorrectWorkScoreActivity.this, scoreEdit);
            }
        });
        // markType 1 shows the score editor and markType 0 shows the level buttons. Any other
        // value runs neither branch, so both views keep whatever visibility the layout gives them
        // and commit stays disabled.
        if (commitBean.getMarkType() == 1) { // 根据打分类型，是分数
            scoreView.setVisibility(View.VISIBLE);
            levelView.setVisibility(View.GONE);
            xuebaCheck.setEnabled(true); // 默认可以点击
            // The hint shows the maximum score, getScoreSum, passed through AppUtils.trimZeros.
            scoreEdit.setHint(getString(R.string.kk_t_homework_correct_score_edithint, AppUtils.trimZeros(String.valueOf(commitBean.getScoreSum()))));
            // The field is prefilled when the bean has status 2, which is the status
            // submitIfAllUploaded sets, or when it has a positive score. A stored score of 0 on an
            // unsubmitted bean therefore leaves the field empty and commit disabled.
            if (commitBean.getStatus() == 2 || commitBean.getScore() > 0) {
               scoreEdit.setText(AppUtils.trimZeros(String.valueOf(commitBean.getScore())));
                updateCommitState(true);
            }
            // The watcher clamps and trims the input in place. Each setText inside it fires
            // afterTextChanged again, so the rewritten text is re-checked and stored on that
            // second pass. The early returns stop the stale string from being stored. Example with
            // scoreSum 100: typing "150" becomes "100", the next pass parses 100 and enables
            // commit.
            scoreEdit.addTextChangedListener(new SimpleTextWatcher(){
                @Override public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // An empty field disables commit. The bean keeps whatever score was last
                    // parsed.
                    if (TextUtils.isEmpty(s)) {
                        updateCommitState(str.length()>0);
                        return;
                    }
                    try {
                        // Text that cannot be parsed, such as "." alone, falls into the catch
                        // below and leaves both the bean and the commit state unchanged.
                        double value = Double.parseDouble(str);
                        if (value > commitBean.getScoreSum()) {
                            scoreEdit.setText(AppUtils.trimZeros(String.valueOf(commitBean.getScoreSum())));
                            scoreEdit.setSelection(scoreEdit.getText().length());
                            return;
                        } else if (value < 0) {
                            scoreEdit.setText("0");
                            scoreEdit.setSelection(scoreEdit.getText().length());
                            return;
                        }
                        // 限制一位小数位
                        String[] vstr = str.split("\\.");
                        if (vstr!=null && vstr.length>1 && vstr[1].length()>1) {
                            scoreEdit.setText(vstr[0]+ "."+vstr[1].substring(0,1));
                            scoreEdit.setSelection(scoreEdit.getText().length());
                            return;
                        }
                        // This is the only place a typed score reaches the bean, and it happens
                        // only after the value passes every clamp.
                        commitBean.setScore(value);
                        updateCommitState(str.length()>0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }  else if (commitBean.getMarkType() == 0) { // 默认是等级
            scoreView.setVisibility(View.GONE);
            levelView.setVisibility(View.VISIBLE);
            // At most one level button is selected, matching markerResultStatus 1 to 4. xuebaCheck
            // is usable only for status 1, the same rule the level click handlers keep.
            scoreExcellent.setSelected(commitBean.getMarkerResultStatus() == 1);
            scoreGood.setSelected(commitBean.getMarkerResultStatus() == 2);
            scorePass.setSelected(commitBean.getMarkerResultStatus() == 3);
            scoreFail.setSelected(commitBean.getMarkerResultStatus() == 4);
            xuebaCheck.setEnabled(commitBean.getMarkerResultStatus() == 1);
            // In level mode, commit is enabled only when a status from 1 to 4 is already stored.
            // Otherwise it waits for a level button to be clicked.
            boolean can = commitBean.getMarkerResultStatus() >= 1 && commitBean.getMarkerResultStatus() <= 4;
            if (can) {
                updateCommitState(can);
            }
        }
        // 通用
        xuebaCheck.setSelected(commitBean.getMarkerResultTag() == 1 ? true : false);
        xuebaCheck.setImageResource(commitBean.getMarkerResultTag() == 1 ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
        if (!TextUtils.isEmpty(commitBean.getComment())) {
            commentEdit.setText(commitBean.getComment());
        }
        loadAnswerItems();
    }

    private void onTokenDialogConfirm(View v) {
        onBackPressed();
    }


    /**
     * Set from the moment the submit request is sent until its callback returns. This stops later
     * upload callbacks, which also call submitIfAllUploaded, from sending a second submission.
     */
    private boolean isSubmitting;

    /**
     * The bean passed in through EXTRA_DATA. Click handlers, the score watcher, the edit result
     * and the upload callbacks all mutate it, and it is sent as the submission body.
     */
    private CorrectWorkCommitBean commitBean;


    // view
    private void updateCommitState(boolean can) {
        setRightTextColor(ResourceUtil.getColor(!can ? R.color.kk_999999 : R.color.kk_333333));
        setRightTextEnabled(can);
    }

    private TextView scoreExcellent;
    private TextView scoreGood;
    private TextView scorePass;
    private TextView scoreFail;
    private View levelView;
    private EditText scoreEdit;
    private TextView score0Btn;
    private TextView score100Btn;
    private View scoreView;

    private EditText commentEdit;
    private ImageView xuebaCheck;
    private ImageView xuebaTip;
    private TextView quickComment;
    private RecyclerView fileRecyclerView;

    /**
     * Hands the bean's answer list to the adapter after a 1500 ms delay. It is called again after
     * an edit returns, so the tiles rebind with the new corrected paths.
     */
    private void loadAnswerItems() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                answerAdapter.setItems(commitBean.getAnswerResourceVOS());
            }
        }, 1500);
    }

    /**
     * The grid uses 3 columns, which matches GridSpacingDecoration's spanCount and the tile size
     * that AnswerAdapter divides by 3.
     */
    private void initViews() {
        scoreExcellent = findViewById(R.id.score_excellent);
        scoreGood = findViewById(R.id.score_good);
        scorePass = findViewById(R.id.score_pass);
        scoreFail = findViewById(R.id.score_fail);
        levelView = findViewById(R.id.lv_view);

        scoreEdit = findViewById(R.id.score_edit);
        score0Btn = findViewById(R.id.score0_btn);
        score100Btn = findViewById(R.id.score100_btn);
        scoreView = findViewById(R.id.score_view);

        commentEdit = findViewById(R.id.comment_edit);
        xuebaCheck = findViewById(R.id.xueba_check);
        xuebaTip = findViewById(R.id.xueba_tip);
        quickComment = findViewById(R.id.quick_comment);

        fileRecyclerView = findViewById(R.id.file_recyclerview);

        scoreExcellent.setOnClickListener(this);
        scoreGood.setOnClickListener(this);
        scorePass.setOnClickListener(this);
        scoreFail.setOnClickListener(this);
        score0Btn.setOnClickListener(this);
        score100Btn.setOnClickListener(this);
        findViewById(R.id.xueba_check_view).setOnClickListener(this);
        xuebaTip.setOnClickListener(this);
        quickComment.setOnClickListener(this);
        
        answerAdapter = new AnswerAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        fileRecyclerView.setLayoutManager(gridLayoutManager);
        fileRecyclerView.addItemDecoration(new GridSpacingDecoration());
        fileRecyclerView.setAdapter(answerAdapter);
    }

    /**
     * right_text is the title's commit text, registered through setRightTextClickListener(this).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text: {
                // If some image answer is still uncorrected, a confirmation dialog is shown and
                // commit runs only after "sure". Otherwise commit runs straight away.
                if (!answerAdapter.hasAllCorrected()) {
                    AppUtils.buildConfirmDialogSeq(this, AppUtils.getStringById(R.string.kk_t_homework_correct_score_commit_allcorrected), null,
                            AppUtils.getStringById(R.string.kk_sure), new View.OnClickListener(){
                                @Override public void onClick(View v) {
                                    commitCorrection();
                                }
                            }, AppUtils.getStringById(R.string.kk_cancel), null, true, true);
                } else {
                    commitCorrection();
                }
                break;
            }
            // Only the excellent level enables xuebaCheck, and it keeps any tag already set. The
            // other three levels clear the tag in both the view and the bean (tag 0), so a tag
            // never goes out with levels 2 to 4.
            case R.id.score_excellent: {
                scoreExcellent.setSelected(true);
                scoreGood.setSelected(false);
                scorePass.setSelected(false);
                scoreFail.setSelected(false);
                xuebaCheck.setEnabled(true);
                commitBean.setMarkerResultStatus(1);
                updateCommitState(true);
                break;
            }
            case R.id.score_good: {
                scoreExcellent.setSelected(false);
                scoreGood.setSelected(true);
                scorePass.setSelected(false);
                scoreFail.setSelected(false);
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(R.drawable.kk_correct_score_xueba_check);
                commitBean.setMarkerResultStatus(2);
                commitBean.setMarkerResultTag(0);
                updateCommitState(true);
                break;
            }
            case R.id.score_pass: {
                scoreExcellent.setSelected(false);
                scoreGood.setSelected(false);
                scorePass.setSelected(true);
                scoreFail.setSelected(false);
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(R.drawable.kk_correct_score_xueba_check);
                commitBean.setMarkerResultTag(0);
                commitBean.setMarkerResultStatus(3);
                updateCommitState(true);
                break;
            }
            case R.id.score_fail: {
                scoreExcellent.setSelected(false);
                scoreGood.setSelected(false);
                scorePass.setSelected(false);
                scoreFail.setSelected(true);
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(R.drawable.kk_correct_score_xueba_check);
                commitBean.setMarkerResultTag(0);
                commitBean.setMarkerResultStatus(4);
                updateCommitState(true);
                break;
            }
            // Both quick-score buttons only set text. The score watcher then parses, clamps and
            // stores the value and updates the commit state.
            case R.id.score0_btn: {
                scoreEdit.setText("0");
                break;
            }
            case R.id.score100_btn: {
                scoreEdit.setText(AppUtils.trimZeros(String.valueOf(commitBean.getScoreSum())));
                break;
            }
            // Clicks land on the surrounding xueba_check_view container, and are ignored while
            // xuebaCheck is disabled. Otherwise the selection, the drawable and the bean's tag (1
            // or 0) are toggled together.
            case R.id.xueba_check_view: {
                if (!xuebaCheck.isEnabled()) {
                    break;
                }
                boolean is = xuebaCheck.isSelected();
                xuebaCheck.setSelected(!is);
                xuebaCheck.setImageResource(!is ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
                commitBean.setMarkerResultTag(!is ? 1 : 0);
                break;
            }
            case R.id.xueba_tip: {
                AppUtils.buildConfirmDialogSeq(this, AppUtils.getStringById(R.string.kk_t_homework_correct_score_xueba_title), AppUtils.getStringById(R.string.kk_t_homework_correct_score_xueba_msg),
                        AppUtils.getStringById(R.string.kk_i_know), null, null, null, true, true);
                break;
            }
            // The picked comment replaces the whole comment field. The field is read into the bean
            // only at submit time.
            case R.id.quick_comment: {
                CorrectWorkScoreCommentDialog commentDialog = new CorrectWorkScoreCommentDialog(this);
                commentDialog.setOnCommentSelectedListener(new CorrectWorkScoreCommentDialog.OnCommentSelectedListener() {
                    @Override public void onCommentSelected(String comment) {
                        commentEdit.setText(comment);
                    }
                });
                commentDialog.show();
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * With comefrom 0, leaving asks for confirmation. Its "sure" button calls onUpgradeClick,
     * which goes straight to the superclass so this override doesn't prompt again. Any other
     * comefrom value leaves at once.
     */
    @Override
    public void onBackPressed() {
        if (fromSource == 0) {
            AppUtils.buildConfirmDialogSeq(this, AppUtils.getStringById(R.string.kk_t_homework_correct_score_exit_tips),
                    AppUtils.getStringById(R.string.kk_t_homework_correct_score_exit_msg), AppUtils.getStringById(R.string.kk_sure), this::onUpgradeClick,
                    AppUtils.getStringById(R.string.kk_cancel), null, true, true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Calls the superclass directly so that confirming the exit dialog leaves without re-entering
     * the prompt in this class's onBackPressed.
     */
    private void onUpgradeClick(View v) {
        super.onBackPressed();
    }

    private AnswerAdapter answerAdapter;

    /**
     * Intent extra keys: comefrom takes one of the COMEFROM values below, and data holds the
     * Parcelable CorrectWorkCommitBean.
     */
    public static final String EXTRA_COMEFROM = "comefrom";
    public static final String EXTRA_DATA = "data";

    // comefrom values: 0 asks for confirmation before leaving
    public static final int COMEFROM_DIRECT_EXIT = 1;
    public static final int COMEFROM_CONFIRM_EXIT = 0;

    private int fromSource;

    /**
     * Request code for DoodleEditActivity, started from the tile edit button and handled in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT = 10;

    /**
     * The editor returns a bean under "answers" whose first answer is the edited one. That answer
     * is matched by student answer id against this screen's bean, and both the student and course
     * resources of the match are replaced. If no id matches, nothing is replaced but the grid is
     * still reloaded.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(tag, ">>"+"onActivityResult,"+resultCode+","+data + " << ");
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_EDIT: {
                CorrectWorkCommitBean answers = data.getParcelableExtra("answers");
                CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean board = answers.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO();
                CorrectWorkCommitBean.AnswerResourceVOSBean bean = null;
                for (CorrectWorkCommitBean.AnswerResourceVOSBean vosBean : commitBean.getAnswerResourceVOS()) {
                    if (vosBean.getStudentAnswerResourceVO().getId() == board.getId()) {
                        bean = vosBean;
                        break;
                    }
                }
                if (bean != null) {
                    bean.setStudentAnswerResourceVO(board);
                    bean.setCourseResourceVO(answers.getAnswerResourceVOS().get(0).getCourseResourceVO());
                }

                loadAnswerItems();
            }

        }
    }

    /**
     * Tiles are sized from the static CorrectWorkListAdapter.itemSize, computed here only if it is
     * still 0. Example: a short side of 1080 px with 60 dp at density 3 (180 px) gives (1080 -
     * 180) / 3 = 300 px per tile.
     */
    private class AnswerAdapter extends ItemAdapter<CorrectWorkCommitBean.AnswerResourceVOSBean> {
        public AnswerAdapter(Context context) {
            super(context);
            if (CorrectWorkListAdapter.itemSize == 0) {
                CorrectWorkListAdapter.itemSize = (AppConfig.screenShortSide - AppUtils.dpToPx(60f))/3;
            }
        }

        /**
         * Returns false as soon as one answer whose url FileResourceAdapter.getFileType classifies
         * as 5 has neither a course resource nor a local corrected path. An empty list returns
         * true.
         */
        public boolean hasAllCorrected() {
            for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : getItems()) {
                if (FileResourceAdapter.getFileType(bean.getStudentAnswerResourceVO().getUrl())==5 && bean.getCourseResourceVO()==null && TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())) {
                    return false;
                }
            }
            return true;
        }

        @Override protected int getLayoutId() {
            return R.layout.kk_correct_work_score_work_file_item;
        }

        /**
         * Forces the thumbnail into an itemSize square so all three columns line up.
         */
        @NonNull @Override public ItemViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i) {
            ItemViewHolder holder = super.createItemViewHolder(viewGroup, i);
            ViewGroup.LayoutParams params = holder.findView(R.id.thumb).getLayoutParams();
            params.width = CorrectWorkListAdapter.itemSize;
            params.height = CorrectWorkListAdapter.itemSize;
            holder.findView(R.id.thumb).setLayoutParams(params);
            return holder;
        }

        /**
         * Picks the icon from the student resource's type field, not from the url extension that
         * openItem uses. The edit button is hidden first because holders are recycled, and only
         * the image type 5 shows it again.
         */
        protected void bindItem(ItemViewHolder holder, CorrectWorkCommitBean.AnswerResourceVOSBean bean, int position) {
            ImageView iv = holder.findView(R.id.thumb);
            holder.setVisible(R.id.edit, false);
            switch (bean.getStudentAnswerResourceVO().getType()) {
                case 0: {
                    iv.setImageResource(R.drawable.kk_excel2);
                    break;
                }
                case 1: {
                    iv.setImageResource(R.drawable.kk_word2);
                    break;
                }
                case 2: {
                    iv.setImageResource(R.drawable.kk_ppt2);
                    break;
                }
                case 3: {
                    iv.setImageResource(R.drawable.kk_txt2);
                    break;
                }
                case 4: {
                    iv.setImageResource(R.drawable.kk_pdf2);
                    break;
                }
                case 5: {
                    // The image shown follows this precedence: the local corrected path first,
                    // then the course resource url, then the original student upload. openItem
                    // uses the same order.
                    String url = !TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath()) ? bean.getStudentAnswerResourceVO().getCorrectedPath() :
                            ((bean.getCourseResourceVO()!=null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) ? bean.getCourseResourceVO().getUrl() : bean.getStudentAnswerResourceVO().getUrl());
                    ImageLoader.loadGif(context, url, CorrectWorkListAdapter.itemSize, CorrectWorkListAdapter.itemSize, iv);
                    holder.setVisible(R.id.edit, true);
                    break;
                }
                case 6: {
                    iv.setImageResource(R.drawable.kk_video2);
                    break;
                }
                case 7: {
                    iv.setImageResource(R.drawable.kk_voice2);
                    break;
                }
                case 8: {
                    iv.setImageResource(R.drawable.kk_zip2);
                    break;
                }
                case 9: {
                    iv.setImageResource(R.drawable.kk_unknow2);
                    break;
                }

            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openItem(v, bean);
                }
            });

            // Wraps only this answer in a fresh bean (the local name shadows the field) and starts
            // the editor for a result. onActivityResult merges the result back by answer id.
            holder.findView(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CorrectWorkCommitBean commitBean = new CorrectWorkCommitBean();
                    commitBean.getAnswerResourceVOS().add(bean);
                    Intent intent = new Intent(context, DoodleEditActivity.class);
                    intent.putExtra("answers", commitBean);
                    ((Activity)context).startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });
        }

        /**
         * Image answers, by local extension type 5, open a browser over every image answer in list
         * order. Example: items [pdf, image A, image B] with B tapped give the list [A, B] and
         * position 1. indexOf returns the first match, so duplicate urls point at the first copy.
         * Other files open from the local course directory or go to the download screen.
         */
        private void openItem(View v, CorrectWorkCommitBean.AnswerResourceVOSBean itemBean) {
            if (getFileType(itemBean.getStudentAnswerResourceVO().getUrl()) == 5) {
                ArrayList<String> imgList = new ArrayList<>();
                int position = 0;
                for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : items) {
                    String url = !TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath()) ? bean.getStudentAnswerResourceVO().getCorrectedPath() :
                            ((bean.getCourseResourceVO()!=null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) ? bean.getCourseResourceVO().getUrl() : bean.getStudentAnswerResourceVO().getUrl());
                    if (getFileType(url) == 5) {
                        imgList.add(url);
                        if (bean == itemBean || bean.equals(itemBean)) {
                            position = imgList.indexOf(url);
                        }
                    }
                }
                ImageBrowser.with(context)
                        .setImageList(imgList)
                        .setPosition(position)
                        .setProgressLayout(R.layout.kk_circle_progress_layout)
                        .setImageLoader(new ImageBrowserListener() {
                            @Override public void loadImage(Context context, String imageUrl, ImageView imageView, View loadingView, LoadCallback callback) {
                                // Returning false from both callbacks lets Glide put the bitmap
                                // into imageView itself. The callbacks only hide the loading view
                                // and report to the browser.
                                Glide.with(context).asBitmap().load(imageUrl).listener(new RequestListener() {
                                    @Override
                                    public boolean onResourceReady( Object resource,  Object model,  Target target,  DataSource  dataSource,  boolean isFirstResource  ) {
                                        return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                                    }

                                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                        if (callback != null) {
                                            callback.onFail();
                                        }
                                        return false;
                                    }

                                    
                                    public boolean onBitmapReady(  Bitmap bitmap,  Object model,  Target<Bitmap> target,  DataSource  dataSource,  boolean isFirstResource) {
                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                        if (bitmap != null) {
                                            // Each viewed image is cached as a JPEG in
                                            // AppConfig.courseDir, named from Md5Utils.md5Middle16
                                            // of its url. An existing file with that name is not
                                            // rewritten.
                                            String saveUrl = AppConfig.courseDir + Md5Utils.md5Middle16(imageUrl)+".jpg";
                                            File f = new File(saveUrl);
                                            if (f.exists()) {
                                                return false;
                                            }
                                            AppUtils.saveBitmap(bitmap, AppConfig.courseDir + Md5Utils.md5Middle16(imageUrl)+".jpg", Bitmap.CompressFormat.JPEG, 100);
                                        }
                                        return false;
                                    }
                                }).into(imageView);
                            }
                        })
                        .setOnImageLongClickListener(new OnImageLongClickListener() {
                            @Override public void onLongClick(Activity activity, ImageView imageView, int position, String pointUrl) {

                            }
                        })
                        .setOnImageClickListener(new OnImageClickListener() {
                            @Override public void onClick(Activity activity, ImageView imageView, int position, String url) {
                            }
                        })
                        .setOnPageChangeListener(new OnPageChangeListener() {
                            @Override public void onPageSelected(int position) {

                            }
                        })
                        .show(v);
            } else {
                // An empty url opens nothing. Otherwise the file name from
                // FileDownloadActivity.buildFileName decides whether a downloaded copy already
                // exists in the course directory.
                if (TextUtils.isEmpty(itemBean.getStudentAnswerResourceVO().getUrl())) {
                    return;
                }
                String fileName = FileDownloadActivity.buildFileName(itemBean.getStudentAnswerResourceVO().getUrl());
                File downFile = new File(AppConfig.courseDir, fileName);
                if (downFile.exists()) {
                    // Downloaded types 0 to 4 open in FileDisplayActivity. Other downloaded types
                    // go to FileCantDisplayActivity, and files not yet downloaded go to
                    // FileDownloadActivity.
                    if (isPreviewable(itemBean.getStudentAnswerResourceVO())) {
                        FileDisplayActivity.start(context, downFile.getPath(), itemBean.getStudentAnswerResourceVO().getResourceName());
                    } else {
                        FileCantDisplayActivity.start(context, toCourseFile(itemBean.getStudentAnswerResourceVO()), downFile.getPath());
                    }
                } else {
                    FileDownloadActivity.start(context, toCourseFile(itemBean.getStudentAnswerResourceVO()));
                }
            }
        }

        /**
         * True only for types 0 to 4: spreadsheet (including xml), Word, PowerPoint, txt and pdf
         * extensions.
         */
        public boolean isPreviewable(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean bean) {
            int type = getFileType(bean.getUrl());
            return type == 3 || type == 4 || type == 2 || type == 1 || type == 0;
        }

        /**
         * Maps the lowercase extension to a type from 0 to 9 by exact string comparison, so an
         * extension with other casing, such as "PNG", falls through to 9.
         */
        public int getFileType(String url) {
            String ext = AppUtils.getFileExtension(url);
            if (ext.equals("xlsx") || ext.equals("xls") || ext.equals("xml")) {
                return 0;
            } else if (ext.equals("docx") || ext.equals("doc")) {
                return 1;
            } else if (ext.equals("ppt") || ext.equals("pptx")) {
                return 2;
            } else if (ext.equals("txt")) {
                return 3;
            } else if (ext.equals("pdf")) {
                return 4;
            } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                return 5;
            } else if (ext.equals("mp4")) {
                return 6;
            } else if (ext.equals("mp3")) {
                return 7;
            } else if (ext.equals("zip") || ext.equals("rar")) {
                return 8;
            } else {// other 未知不可预览
                return 9;
            }
        }

        /**
         * Copies only size, name and url into the CourseFile the download and display screens
         * take.
         */
        private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean courseResourceVOBean) {
            CourseFile courseFile = new CourseFile();
            courseFile.fileSize = courseResourceVOBean.getFileSize();
            courseFile.fileName = courseResourceVOBean.getResourceName();
            courseFile.fileUrl = courseResourceVOBean.getUrl();
            return courseFile;
        }
    }

    /**
     * Spreads 15 dp of spacing so the outer edges and the gaps between columns match. Example at
     * 45 px: column 0 gets left 45 and right 15, column 1 gets 30 and 30, and column 2 gets 15 and
     * 45, so each inner gap is 15 + 30 = 45. Integer division can drop a pixel.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount = 3;
        private int spacing = AppUtils.dpToPx(15f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount;

            outRect.left = spacing * (spanCount - column) / spanCount;
            outRect.right = spacing * (column + 1) / spanCount;

            outRect.bottom = AppUtils.dpToPx(15f); // item bottom
            outRect.top = 0;
        }

    }

    /**
     * Starts an upload for every answer, then checks once more so that a submission with nothing
     * to upload is sent straight away.
     */
    private void commitCorrection() {
        showCancelableLoadingDialog(getString(R.string.kk_advice_committing), true, false);
        for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : commitBean.getAnswerResourceVOS()) {
            uploadCorrectedAnswer(bean);
        }
        submitIfAllUploaded();
    }

    /**
     * Answers not marked as corrected are left out, and submitIfAllUploaded skips them too. A
     * corrected answer with no local path is marked done (tag 1) and keeps whatever course url it
     * has. A local path whose file is missing is marked failed (tag 2). Otherwise upload
     * credentials are requested for the file name before uploadToOss runs.
     */
    private void uploadCorrectedAnswer(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        if (bean == null) {
            return;
        }
        if (!bean.getStudentAnswerResourceVO().isCorrected()) { // 未批改的不用上传
            return;
        }
        // 还未改，需要将云端保存的url路径提交
        if (TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())) {
            if (bean.getCourseResourceVO()==null || TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
                bean.getStudentAnswerResourceVO().setUploadTag(1);
                submitIfAllUploaded();
            } else {
                bean.getStudentAnswerResourceVO().setUploadTag(1);
                submitIfAllUploaded();
            }
            return;
        }
        final File file = new File(bean.getStudentAnswerResourceVO().getCorrectedPath());
        if (!file.exists()) {
            Logger.debug("qqq", "file not exist");
            bean.getStudentAnswerResourceVO().setUploadTag(2);
            submitIfAllUploaded();
            // 文件不存在上传失败
            return;
        }
        String fileName = file.getName();
        CommonApi.initRetrofit().uploadPortrait(fileName, new ResponseCallback<OssBack>() {
            @Override public void onSuccess(@NonNull OssBack bean1) {
                uploadToOss(bean1, file, bean);
            }

            @Override public void onFailure(String errCode, String errMsg) {
                bean.getStudentAnswerResourceVO().setUploadTag(2);
                submitIfAllUploaded();
            }
        });

    }

    /**
     * On success the answer gets tag 1 and a course resource (created if absent) holding the
     * uploaded url and the local file size. On failure it gets tag 2. Both outcomes re-check
     * whether submission can go ahead.
     */
    private void uploadToOss(OssBack bean1, final File file, final CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        OssUploader.upload(bean1, file, new OssUploader.UploadCallback() {

            @Override public void onProgress(long current, long total) {
            }

            @Override public void onSuccess(String url) {
                Logger.debug("upload2", "upload success => "+url);
                bean.getStudentAnswerResourceVO().setUploadTag(1);
                if (bean.getCourseResourceVO() == null) {
                    bean.setCourseResourceVO(new CorrectWorkCommitBean.AnswerResourceVOSBean.CourseResourceVOBean());
                }
                bean.getCourseResourceVO().setUrl(url);
                bean.getCourseResourceVO().setFileSize(file.length());
                submitIfAllUploaded();
            }

            @Override public void onFailure(String message) {
                bean.getStudentAnswerResourceVO().setUploadTag(2);
                submitIfAllUploaded();
            }

        });
    }

    /**
     * Stops at the first corrected answer without tag 1. A tag-2 failure closes the loading dialog
     * so commit can be tried again, while a pending upload leaves the dialog showing. Submission
     * happens only when every corrected answer has tag 1 and no request is in flight. It sets
     * status 2 and the comment text, and success returns RESULT_OK and finishes.
     */
    private void submitIfAllUploaded() {
        boolean suc = true;
        for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : commitBean.getAnswerResourceVOS()) {
            CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean board = bean.getStudentAnswerResourceVO();
            if (board.isCorrected() && board.getUploadTag() != 1) {
                suc = false;
                if (board.getUploadTag() == 2) {
                    dismissLoadingDialog();
                }
                break;
            }
        }
        Logger.info(tag, "checkUploadState" +
                " suc:"+suc+
                ",reqing:"+isSubmitting
        );
        if (!suc || isSubmitting) {
            return;
        }
        isSubmitting = true;
        commitBean.setStatus(2);
        commitBean.setComment(commentEdit.getText().toString());
        CommonApi.initRetrofit().submitCorrection(commitBean, new ResponseCallback<Object>() {
            @Override public void onSuccess(@NonNull Object bean) {
                isSubmitting = false;
                dismissLoadingDialog();
                AppUtils.showToastByRes(R.string.kk_t_homework_correct_score_commit_suc);
                AppUtils.hideKeyboard(CorrectWorkScoreActivity.this, commentEdit);
                AppUtils.hideKeyboard(CorrectWorkScoreActivity.this, scoreEdit);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

            // Clearing isSubmitting and the dialog lets the teacher commit again, which re-runs
            // every upload.
            @Override public void onFailure(String errCode, String errMsg) {
                isSubmitting = false;
                dismissLoadingDialog();
                AppUtils.showToast(errMsg);
            }
        });
    }
}
