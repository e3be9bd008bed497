/*
 * Binds a teacher's list of student homework submissions to a RecyclerView, one row per student
 * with portrait, name, submit time, a three-column grid of answer files and, in mode 2, the
 * marking result. Unless mode is 2, a header row sits at position 0 and every work position is
 * shifted by one. The header shows a tip once the deadline has passed and otherwise collapses to
 * one pixel. The correct button either asks for a mark type first or goes straight to the scoring
 * or doodle screen. Tapping a file opens an image browser over the row's images, or opens or
 * downloads a document. The static thumbnail size and dot prefix are computed once and shared by
 * all instances.
 */
package com.bratera.main.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;
import app.util.ImageLoader;
import app.util.Md5Utils;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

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
import com.bratera.main.homework.teacher.doodle.DoodleActivity;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the base adapter's items list; mode, status, score and deadline are fixed per
 * instance, except score, which the mark-type dialog can overwrite.
 */
public class CorrectWorkListAdapter extends LoadMoreAdapter<CorrectWorkBean> {
    private Fragment fragment;
    /**
     * Mode 2 removes the header row, shows the result area and relabels the button; mode 0 picks
     * the "uncommit" header tip.
     */
    private int mode;
    /**
     * Status 3 or 4 hides the correct button on every row.
     */
    private int status;
    /**
     * Passed as the score sum each time a row's button opens a screen.
     */
    private double score;
    /**
     * Milliseconds compared with the current time when a header holder is created.
     */
    private long deadline;
    /**
     * Thumbnail edge in pixels, static so every adapter instance and nested grid uses the same
     * value.
     */
    public static int itemSize;

    public CorrectWorkListAdapter(Fragment fragment, Context context, int mode, int status, double score, long deadline) {
        super(context);
        this.fragment = fragment;
        this.mode = mode;
        this.status = status;
        this.score = score;
        this.deadline = deadline;

        // Computed only while still zero, so the first constructor call fixes it for later
        // instances. Example: short side 1080px, density 3 (60dp = 180px) gives (1080 - 180) / 3 =
        // 300px per thumbnail.
        if (itemSize == 0) {
            itemSize = (AppConfig.screenShortSide - AppUtils.dpToPx(60.0F)) / 3;
        }
    }

    private WorkSelectedListener listener;

    public void setListener(WorkSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Differs from the load-more type 1 and from -1, which marks a work row.
     */
    private final int headerType = 2;

    // When a header row is shown, adapter positions are shifted by one
    @Nullable
    private CorrectWorkBean getItem(int position) {
        // Example with a header: position 0 gives null, position 3 gives items[2]. Positions past
        // the list, such as a load-more footer, also give null.
        boolean hasHeader = mode == 2 ? false : true;
        if (hasHeader && position == 0) {
            return null;
        }
        if (hasHeader) {
            position--;
        }
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, then the footer check on the last position; everything else
        // is a work row of type -1.
        if (mode != 2 && position == 0) {
            return headerType;
        }

        if (hasMore && position == getItemCount() - 1) {
            return getLoadMoreViewType();
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // The header adds one row, e.g. a base count of 5 becomes 6 outside mode 2.
        return mode == 2 ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter gets first chance, e.g. for the load-more type; only a null result
        // falls through to this adapter's own layouts.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        if (holder != null) {
            return holder;
        }

        if (headerType == viewType) {
            View view = inflater.inflate(R.layout.kk_correct_page_header, parent, false);
            return new EndTipsHolder(view);
        }

        View view = inflater.inflate(R.layout.kk_correctwork_page_item, parent, false);
        return new WorkItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only work rows are bound here; the header fills itself in its constructor, so its
        // deadline check is not repeated when it is rebound.
        super.onBindViewHolder(holder, position);

        if (holder instanceof WorkItemHolder) {
            WorkItemHolder workHolder = (WorkItemHolder) holder;
            CorrectWorkBean work = getItem(position);
            workHolder.bindData(work, position);
        }
    }

    /**
     * Builds the header once, when the holder is created.
     */
    class EndTipsHolder extends RecyclerView.ViewHolder {
        private View endTipsView;
        private TextView endTipsText;

        public EndTipsHolder(@NonNull View itemView) {
            super(itemView);
            endTipsView = itemView.findViewById(R.id.end_tips);
            endTipsText = itemView.findViewById(R.id.end_tips_txt);

            // A past deadline shows the tip; otherwise the header stays at position 0 but is
            // shrunk to one pixel, so the shifted work positions are unchanged.
            boolean showTips = System.currentTimeMillis() > deadline;
            Logger.info("HeadHolder", "showTips:" + showTips);
            if (showTips) {
                // Transparent dots indent the tip text by a fixed width
                if (dotBuilder == null) {
                    // Dots are added until their measured width reaches 25dp, so the prefix is at
                    // least that wide. Example: if a dot measures 8px and 25dp is 75px, the loop
                    // stops at 10 dots (80px). Because dotBuilder is static, later headers reuse
                    // this prefix.
                    int maxWidth = AppUtils.dpToPx(25.0F);
                    dotBuilder = new StringBuilder();
                    float textWidth = 0;
                    while (textWidth < maxWidth) {
                        dotBuilder.append(".");
                        textWidth = endTipsText.getPaint().measureText(dotBuilder.toString());
                    }
                }
                String mes;
                if (mode == 0) {
                    mes = ResourceUtil.getString(R.string.kk_t_homework_correct_end_tips_uncommit);
                } else {
                    mes = ResourceUtil.getString(R.string.kk_t_homework_correct_end_tips);
                }
                // The transparent span covers only the dot prefix, so the dots take up space but
                // the message after them stays visible.
                SpannableString sp = new SpannableString(dotBuilder + mes);
                ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtil.getColor(R.color.transparent));
                sp.setSpan(span, 0, dotBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                endTipsText.setText(sp);
            } else {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Shared across holders and adapter instances; null until the first header with a passed
     * deadline is built.
     */
    public static StringBuilder dotBuilder;

    /**
     * Each holder owns a nested grid adapter that is created once and only given new items on each
     * bind.
     */
    class WorkItemHolder extends RecyclerView.ViewHolder {
        private TextView correctButton;
        private ImageView portrait;
        private TextView nameText;
        private TextView timeText;
        private RecyclerView workRecycler;
        private WorkFileAdapter workAdapter;
        private View line;
        private TextView resultText;
        private View resultView;

        public WorkItemHolder(@NonNull View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.portrait);
            nameText = itemView.findViewById(R.id.name);
            timeText = itemView.findViewById(com.yalantis.ucrop.R.id.time);
            correctButton = itemView.findViewById(R.id.correct_btn);
            workRecycler = itemView.findViewById(R.id.work_recycler);
            line = itemView.findViewById(R.id.line);
            resultText = itemView.findViewById(R.id.correct_res_txt);
            resultView = itemView.findViewById(R.id.correct_res_view);

            // The nested grid has three columns, matching the three-way split used for itemSize
            // and the decoration's spanCount.
            workAdapter = new WorkFileAdapter(context);
            workRecycler.setLayoutManager(new GridLayoutManager(context, 3));
            workRecycler.addItemDecoration(new GridSpacingDecoration());
            workRecycler.setAdapter(workAdapter);
        }

        public void bindData(CorrectWorkBean work, int position) {
            // With a null item the method returns before touching any view, so a recycled holder
            // keeps its previous content.
            if (work == null) {
                return;
            }
            // Section, class and student names are joined with no separator.
            nameText.setText(work.getSectionName() + work.getClassName() + work.getStudentName());
            ImageLoader.loadWithPlaceholder(context, work.getStudentPicUrl(), 0,
                    AppUtils.dpToPx(35.0F), portrait);

            List<CorrectWorkCommitBean.AnswerResourceVOSBean> workList = work.getAnswerResourceVOS();
            // With no answers, the time, files and result are cleared and the button does nothing,
            // then the method stops before the divider is set.
            if (workList == null || workList.size() == 0) {
                timeText.setText("");
                workAdapter.setItems(new ArrayList<>());
                resultText.setText("");
                correctButton.setOnClickListener(null);
                return;
            }

            // The time shown is the first answer's modification time; a date in the current year
            // uses the shorter month-day-time format.
            long time = work.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().getGmtModified();
            String createTime = DateUtils.isSameYear(System.currentTimeMillis(), time) ? DateUtils.formatMonthDayTime(time)
                    : DateUtils.formatDate(time);

            // When the item is flagged, the school name is combined with the time through a format
            // string.
            if (work.isShowSchool()) {
                timeText.setText(ResourceUtil.getFormattedString(R.string.kk_t_homework_time_school,
                        createTime, work.getSchoolName()));
            } else {
                timeText.setText(createTime);
            }

            workAdapter.setItems(workList);
            // The divider is hidden only on the adapter's last position.
            line.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            resultView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

            if (mode == 2) {
                // Cleared first so a recycled holder does not keep old text when the mark type is
                // null or the grade status is not 1 to 4.
                resultText.setText("");
                if (work.getMarkType() != null) {
                    // Mark type 0 maps grade status 1 to 4 to four grade strings; any other status
                    // leaves the text empty.
                    if (work.getMarkType() == 0) {
                        int type = work.getMarkerResultStatus();
                        switch (type) {
                            case 1:
                                resultText.setText(ResourceUtil.getString(R.string.kk_t_homework_score_excellent));
                                break;
                            case 2:
                                resultText.setText(ResourceUtil.getString(R.string.kk_t_homework_score_good));
                                break;
                            case 3:
                                resultText.setText(ResourceUtil.getString(R.string.kk_t_homework_score_pass));
                                break;
                            case 4:
                                resultText.setText(ResourceUtil.getString(R.string.kk_t_homework_score_failpass));
                                break;
                        }
                    } else if (work.getMarkType() == 1) {
                        // Mark type 1 prefers the item's score string; e.g. an empty score string
                        // with score 85.0 shows "85.0" followed by the unit string.
                        String scoreStr = TextUtils.isEmpty(work.getScoreStr()) ? String.valueOf(work.getScore()) : work.getScoreStr();
                        resultText.setText(scoreStr + context.getString(R.string.kk_t_homework_score_fen));
                    }

                    // Tag 1 appends an extra label after the grade or score text.
                    if (work.getMarkerResultTag() == 1) {
                        resultText.append(ResourceUtil.getString(R.string.kk_t_homework_correct_xueba));
                    }
                }

                // Only mode 2 restyles the button; since mode is fixed per adapter, all rows of
                // one adapter share the same style.
                correctButton.setBackgroundResource(R.drawable.kk_999999_15_frame);
                correctButton.setTextColor(ResourceUtil.getColor(R.color.kk_333333));
                correctButton.setText(R.string.kk_t_homework_correct_modify);
            }

            correctButton.setVisibility(status == 3 ||
                    status == 4 ? View.GONE : View.VISIBLE);
            // The listener is replaced on every bind so it captures this row's work item.
            correctButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a mark type the dialog runs first and the return stops the direct
                    // path; the chosen type and score are written to the item and the adapter,
                    // then the same screen as below is opened from the callback.
                    if (work.getMarkType() == null) {
                        CorrectSetMarkTypeDialog dialog = new CorrectSetMarkTypeDialog(context, work.getSchoolAssignmentId());
                        dialog.setListener(new CorrectSetMarkTypeDialog.MarkTypeListener() {
                            @Override
                            public void onMarkTypeSet(int type, double score) {
                                work.setMarkType(type);
                                // Stored on the adapter, so later clicks on any row pass this
                                // score as their score sum.
                                CorrectWorkListAdapter.this.score = score;
                                work.setScoreSum(score);

                                if (mode == 2) {
                                    // The score screen receives the item under "data" with
                                    // "comefrom" set to 1; the doodle screen receives it under
                                    // "answers".
                                    Intent intent = new Intent(context, CorrectWorkScoreActivity.class);
                                    work.setScoreSum(score);
                                    intent.putExtra("data", work);
                                    intent.putExtra("comefrom", 1);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, DoodleActivity.class);
                                    work.setScoreSum(score);
                                    intent.putExtra("answers", work);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // With a mark type already set, mode 2 opens the score screen and any other
                    // mode opens the doodle screen, each after copying the adapter's score into
                    // the item.
                    if (mode == 2) {
                        Intent intent = new Intent(context, CorrectWorkScoreActivity.class);
                        work.setScoreSum(score);
                        intent.putExtra("data", work);
                        intent.putExtra("comefrom", 1);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, DoodleActivity.class);
                        work.setScoreSum(score);
                        intent.putExtra("answers", work);
                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Splits spacing across columns so that inner gaps and outer edges all equal one full
         * spacing.
         */
        public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

            //图片列数
            private int spanCount = 3;
            private int spacing = AppUtils.dpToPx(15.0F);


            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                //获取view 在adapter中的位置
                int position = parent.getChildAdapterPosition(view);

                // Example with spacing 45px: column 0 gets left 45 and right 15, column 1 gets 30
                // and 30, column 2 gets 15 and 45, so every gap between neighbours adds up to 45.
                outRect.left = (spanCount - position % spanCount) * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (position % spanCount + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Items of an incomplete last row get a larger bottom offset
                int totalCount = parent.getAdapter().getItemCount();
                // Example: 7 items give lastCount 1, so only position 6 gets 15dp below; with 6
                // items lastCount is 0, no position qualifies, and the full last row gets 10dp.
                int lastCount = totalCount % spanCount;
                if (position >= totalCount - lastCount) {
                    outRect.bottom = AppUtils.dpToPx(15.0F);
                } else {
                    outRect.bottom = AppUtils.dpToPx(10.0F);
                }
                outRect.top = 0;
            }
        }

        /**
         * Shows one row's answer files as square thumbnails and opens them on tap.
         */
        private class WorkFileAdapter extends ItemAdapter<CorrectWorkCommitBean.AnswerResourceVOSBean> {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Routes creation through createItemViewHolder so the thumbnail sizing below is
                // always applied.
                return createItemViewHolder(viewGroup, i);
            }

            public WorkFileAdapter(@NonNull Context context) {
                super(context);
            }

            @NonNull
            @Override
            public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Forces each thumbnail to an itemSize by itemSize square.
                ItemViewHolder holder = super.createItemViewHolder(parent, viewType);
                ViewGroup.LayoutParams params = holder.findView(R.id.thumb).getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                holder.findView(R.id.thumb).setLayoutParams(params);
                return holder;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.kk_correctwork_page_work_file_item;
            }

            @Override
            protected void bindItem(ItemViewHolder holder, CorrectWorkCommitBean.AnswerResourceVOSBean answer, int position) {
                ImageView thumb = holder.findView(R.id.thumb);
                // The stored type code picks a fixed icon; only code 5 loads the actual image. A
                // code outside 0 to 9 leaves whatever the recycled view showed.
                switch (answer.getStudentAnswerResourceVO().getType()) {
                    case 0: //"xlsx xls xml"
                        thumb.setImageResource(R.drawable.kk_excel2);
                        break;
                    case 1://"docx doc"
                        thumb.setImageResource(R.drawable.kk_word2);
                        break;
                    case 2://"ppt pptx":
                        thumb.setImageResource(R.drawable.kk_ppt2);
                        break;
                    case 3://"txt":
                        thumb.setImageResource(R.drawable.kk_txt2);
                        break;
                    case 4://"pdf":
                        thumb.setImageResource(R.drawable.kk_pdf2);
                        break;
                    case 5://"jpg png jpeg":
                        // A non-empty course resource URL replaces the student's URL, matching the
                        // URL choice used when the browser list is built.
                        String fileUrl = answer.getStudentAnswerResourceVO().getUrl();
                        if (answer.getCourseResourceVO() != null && !TextUtils.isEmpty(answer.getCourseResourceVO().getUrl())) {
                            fileUrl = answer.getCourseResourceVO().getUrl();
                        }
                        ImageLoader.loadGif(context, fileUrl, itemSize, itemSize, thumb);
                        break;
                    case 6: //"mp4":
                        thumb.setImageResource(R.drawable.kk_video2);
                        break;
                    case 7: //"mp3":
                        thumb.setImageResource(R.drawable.kk_voice2);
                        break;
                    case 8: //"zip rar":
                        thumb.setImageResource(R.drawable.kk_zip2);
                        break;
                    case 9://"*/*":
                        thumb.setImageResource(R.drawable.kk_unknow2);
                        break;
                }
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler captures this row's answer, so a tap always opens the file
                        // it was bound with.
                        openResource(v, answer);
                    }
                });
            }

            private void openResource(View view, CorrectWorkCommitBean.AnswerResourceVOSBean answer) {
                // The choice uses the extension of the student URL, not the stored type code, so
                // the tap action and the icon can disagree.
                if (getFileTypeCode(answer.getStudentAnswerResourceVO().getUrl()) == 5) {
                    ArrayList<String> urlLists = new ArrayList<>();
                    int pos = 0;
                    // Collects every image in this row in display order, each with the same URL
                    // override as the thumbnail.
                    for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : items) {
                        String fileUrl = bean.getStudentAnswerResourceVO().getUrl();
                        if (bean.getCourseResourceVO() != null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
                            fileUrl = bean.getCourseResourceVO().getUrl();
                        }
                        if (getFileTypeCode(fileUrl) == 5) {
                            urlLists.add(fileUrl);
                            // indexOf finds the first match, so with URLs [a, b, a] tapping the
                            // third opens the browser at index 0.
                            if (bean == answer || bean.equals(answer)) {
                                pos = urlLists.indexOf(fileUrl);
                            }
                        }
                    }
                    // The browser shows an indicator and progress layout, loads pages through the
                    // loader below, has no-op click, long-click and page handlers, and opens from
                    // the tapped view with transitions off.
                    ImageBrowser.with(context)
                            .setImageList(urlLists)
                            .setPosition(pos)
                            .setShowIndicator(true)
                            .setProgressLayout(R.layout.kk_circle_progress_layout)
                            .setImageLoader(new ImageBrowserListener() {
                                @Override
                                public void loadImage(Context context, String url, ImageView imageView, View placeholder, LoadCallback callback) {
                                    // Both outcomes hide the placeholder and report to the browser
                                    // callback; returning false lets Glide still deliver the
                                    // result to the target as usual.
                                    Glide.with(context).asBitmap().
                                            load(url).listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            if (placeholder != null) {
                                                placeholder.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onFail();
                                            }
                                            return false;
                                        }

                                        public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (placeholder != null) {
                                                placeholder.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }

                                            if (resource != null) {
                                                //缓存图片
                                                String fileName = AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg";
                                                File file = new File(fileName);
                                                if (!file.exists()) {
                                                    AppUtils.saveBitmap(resource, AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                                }
                                            }
                                            return false;
                                        }
                                    }).into(imageView);
                                }
                            })
                            .setOnImageClickListener(new OnImageClickListener() {
                                @Override
                                public void onClick(Activity activity, ImageView view, int position, String url) {
                                }
                            })
                            .setOnImageLongClickListener(new OnImageLongClickListener() {
                                @Override
                                public void onLongClick(Activity activity, ImageView view, int position, String url) {
                                }
                            })
                            .setOnPageChangeListener(new OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                }
                            })
                            .setTransitionEnabled(false)
                            .show(view);

                } else {
                    // Non-image files need a URL; an empty one makes the tap do nothing.
                    if (TextUtils.isEmpty(answer.getStudentAnswerResourceVO().getUrl())) {
                        return;
                    }
                    // A local copy is looked for in the course directory under the name built from
                    // the URL.
                    String fileName = FileDownloadActivity.buildFileName(answer.getStudentAnswerResourceVO().getUrl());
                    File file = new File(AppConfig.courseDir, fileName);
                    if (file.exists()) {
                        // Present files open in the display screen when isDisplayable allows it
                        // and otherwise in the cannot-display screen with the local path; missing
                        // files go to the download screen.
                        if (isDisplayable(answer.getStudentAnswerResourceVO())) {
                            FileDisplayActivity.start(context, file.getPath(), answer.getStudentAnswerResourceVO().getResourceName());
                        } else {
                            FileCantDisplayActivity.start(context, toCourseFile(answer.getStudentAnswerResourceVO()), file.getPath());
                        }
                    } else {
                        FileDownloadActivity.start(context, toCourseFile(answer.getStudentAnswerResourceVO()));
                    }
                }
            }

            /**
             * True only for codes 0 to 4, the spreadsheet, document, slide, text and PDF
             * extensions.
             */
            public boolean isDisplayable(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean bean) {
                String url = bean.getUrl();
                int code = getFileTypeCode(url);
                return code == 3 || code == 4
                        || code == 2 || code == 1
                        || code == 0;
            }

            /**
             * Matches the returned extension with exact string equality against fixed lists;
             * anything unmatched, including an empty extension, falls through to 9. The codes
             * follow the same numbering as the icon switch in bindItem.
             */
            public int getFileTypeCode(String url) {
                String fileName = AppUtils.getFileExtension(url);
                if (fileName.equals("xlsx") || fileName.equals("xls") || fileName.equals("xml")) {
                    return 0;
                } else if (fileName.equals("docx") || fileName.equals("doc")) {
                    return 1;
                } else if (fileName.equals("ppt") || fileName.equals("pptx")) {
                    return 2;
                } else if (fileName.equals("txt")) {
                    return 3;
                } else if (fileName.equals("pdf")) {
                    return 4;
                } else if (fileName.equals("jpg") || fileName.equals("jpeg") || fileName.equals("png")) {
                    return 5;
                } else if (fileName.equals("mp4")) {
                    return 6;
                } else if (fileName.equals("mp3")) {
                    return 7;
                } else if (fileName.equals("zip") || fileName.equals("rar")) {
                    return 8;
                } else {
                    return 9;
                }
            }

            /**
             * Copies only size, name and URL into the object the file screens take.
             */
            private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean resourceVO) {
                CourseFile courseFile = new CourseFile();
                courseFile.fileSize = resourceVO.getFileSize();
                courseFile.fileName = resourceVO.getResourceName();
                courseFile.fileUrl = resourceVO.getUrl();
                return courseFile;
            }
        }
    }

    /**
     * A callback for selecting a row's work item.
     */
    public interface WorkSelectedListener {
        void onWorkSelected(CorrectWorkBean item);
    }
}
