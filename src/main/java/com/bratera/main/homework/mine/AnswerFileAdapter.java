/*
 * Lists a homework's answer resources, each row showing an icon, name, size and a lock overlay
 * with the unlock time. A tap opens the file only when answers are unlocked or file viewing is
 * allowed. Image answers are gathered into an image browser opened at the tapped image, and each
 * loaded bitmap is cached as a JPEG in courseDir. Other files open from a local copy in courseDir
 * when one exists, and go to the download screen otherwise. getFileType and getFileIconRes sort
 * extensions into the same groups, so the setters must be called before rows are bound for their
 * flags to take effect.
 */
package com.bratera.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.FileCantDisplayActivity;
import com.bratera.main.coursefile.FileDisplayActivity;
import com.bratera.main.coursefile.FileDownloadActivity;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;
import app.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 作业详情中学生作答资料
 */
public class AnswerFileAdapter extends ItemAdapter<HomeworkDetailBean.AnswerResourceVOsBean> {

    /**
     * When true, the lock overlay is hidden and taps open the file.
     */
    private boolean answerUnlocked;
    /**
     * Lets taps open files while still locked; unlike answerUnlocked it leaves the lock overlay
     * visible.
     */
    private boolean canViewFiles;
    /**
     * Shown in each row's lock text after formatting with formatDateSmart.
     */
    private long unlockTime;

    public AnswerFileAdapter(Context context) {
        super(context);
    }

    public boolean getCanViewFiles() {
        return canViewFiles;
    }

    public void setCanViewFiles(boolean canViewFiles) {
        this.canViewFiles = canViewFiles;
    }

    public void setAnswerUnlocked(boolean answerUnlocked) {
        this.answerUnlocked = answerUnlocked;
    }

    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_workanswer_item;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, HomeworkDetailBean.AnswerResourceVOsBean item, int position) {
        holder.setImageResource(R.id.file_icon, getFileIconRes(item.getUrl()));
        holder.setText(R.id.file_name, item.getResourceName());
        holder.setText(R.id.file_size, AppUtils.formatFileSize(item.getFileSize()));
        // The lock text is filled on every row, unlocked or not; only the overlay's visibility
        // below depends on the flag.
        holder.setText(R.id.lock_time, AppUtils.getStringFormatted(R.string.kk_my_homework_detail_work_answer_lock, AppUtils.formatDateSmart(unlockTime)));
        holder.setVisible(R.id.lock_view, !answerUnlocked);
        // Hides the divider under the last row, e.g. with 3 items only position 2 hides it.
        holder.findView(R.id.line).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("onClick ",item.toString());
                // With both flags false a tap only logs the item.
                if (answerUnlocked || canViewFiles) {
                    openAnswerFile(v, item);
                }
            }
        });
    }

    private void openAnswerFile(View view, HomeworkDetailBean.AnswerResourceVOsBean item) {
        // Type 5 covers jpg, jpeg and png, which open in the image browser rather than as files.
        if (getFileType(item.getUrl()) == 5) {
            ArrayList<String> imageList = new ArrayList<>();
            int position = 0;
            // Walks all items in adapter order but keeps only image URLs, so position is an index
            // into imageList, not the adapter position: for [a.pdf, b.jpg, c.png] a tap on c.png
            // gives imageList [b.jpg, c.png] and position 1.
            for (HomeworkDetailBean.AnswerResourceVOsBean bean : items) {
                if (getFileType(bean.getUrl()) == 5) {
                    imageList.add(bean.getUrl());
                    if (bean == item || bean.equals(item)) {
                        // indexOf returns the first match, so when two items share a URL the
                        // browser opens at the earlier one.
                        position = imageList.indexOf(bean.getUrl());
                    }
                }
            }
            ImageBrowser.with(context).setImageList(imageList).setPosition(position).setShowIndicator(true).setProgressLayout(R.layout.kk_circle_progress_layout).setImageLoader(new ImageBrowserListener() {
                @Override
                public void loadImage(Context context, String path, ImageView imageView, View loadingView, LoadCallback callback) {
                    Glide.with(context).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide go on with its own failure handling on
                            // the target.
                            if (callback != null) callback.onFail();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if (callback != null) callback.onSuccess();

                            // Caches the image as courseDir + md5Middle16(url) + ".jpg" at quality
                            // 100, writing it only when that file is absent so repeat views don't
                            // rewrite it.
                            if (resource != null) {
                                String fileMD5 = AppConfig.courseDir + Md5Utils.md5Middle16(path) + ".jpg";
                                File file = new File(fileMD5);
                                if (!file.exists()) {
                                    AppUtils.saveBitmap(resource, AppConfig.courseDir + Md5Utils.md5Middle16(path) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                }
                            }
                            // Returning false lets Glide still put the bitmap into imageView.
                            return false;
                        }
                    }).into(imageView);
                }
            }).setOnImageLongClickListener(new OnImageLongClickListener() {
                @Override
                public void onLongClick(Activity activity, ImageView imageView, int position, String url) {
                }
            }).setOnImageClickListener(new OnImageClickListener() {
                @Override
                public void onClick(Activity activity, ImageView imageView, int position, String url) {
                }
            }).setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                }
            }).show(view);
        } else {
            // A non-image item with an empty URL does nothing.
            if (TextUtils.isEmpty(item.getUrl())) return;

            // The local copy is looked up in courseDir under the name buildFileName derives from
            // the URL.
            final String fileName = FileDownloadActivity.buildFileName(item.getUrl());
            final File file = new File(AppConfig.courseDir, fileName);
            if (file.exists()) {
                // Only types 0–4 open in the in-app viewer; any other downloaded file goes to the
                // screen that cannot display it, with its path.
                if (isPreviewable(item)) {
                    FileDisplayActivity.start(context, file.getPath(), item.getResourceName());
                } else {
                    FileCantDisplayActivity.start(context, toCourseFile(item), file.getPath());
                }
            } else {
                // With no local copy, the download screen receives the item as a CourseFile.
                FileDownloadActivity.start(context, toCourseFile(item));
            }
        }
    }

    /**
     * Copies only size, name and URL into the CourseFile used by the file screens.
     */
    private CourseFile toCourseFile(HomeworkDetailBean.AnswerResourceVOsBean item) {
        CourseFile file = new CourseFile();
        file.fileSize = item.getFileSize();
        file.fileName = item.getResourceName();
        file.fileUrl = item.getUrl();
        return file;
    }

    /**
     * 是否可预览
     */
    public static boolean isPreviewable(HomeworkDetailBean.AnswerResourceVOsBean item) {
        // Spreadsheets/xml (0), Word (1), PowerPoint (2), txt (3) and pdf (4) are previewable;
        // images, mp4, mp3, archives and unknown types are not.
        int fileType = getFileType(item.getUrl());
        return fileType == 3 || fileType == 4 || fileType == 2 || fileType == 1 || fileType == 0;
    }

    /**
     * Maps the extension to codes 0–9, where 9 is anything unmatched; the literals are lowercase,
     * so an extension returned as "PDF" yields 9.
     */
    public static int getFileType(String fileName) {
        String ext = AppUtils.getFileExtension(fileName);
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
        } else {
            return 9;
        }
    }

    /**
     * 附件类型 excel word ppt pdf 音频 视频 txt img unknow
     */
    public static int getFileIconRes(String fileName) {
        // Uses the same extension groups as getFileType, so a new type must be added to both to
        // keep icon and behaviour consistent.
        String ext = AppUtils.getFileExtension(fileName);
        if (ext.equals("xlsx") || ext.equals("xls") || ext.equals("xml")) {
            return R.drawable.kk_excel;
        } else if (ext.equals("docx") || ext.equals("doc")) {
            return R.drawable.kk_word;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return R.drawable.kk_ppt;
        } else if (ext.equals("txt")) {
            return R.drawable.kk_txt;
        } else if (ext.equals("pdf")) {
            return R.drawable.kk_pdf;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
            return R.drawable.kk_jpg;
        } else if (ext.equals("mp4")) {
            return R.drawable.kk_video;
        } else if (ext.equals("mp3")) {
            return R.drawable.kk_voice;
        } else if (ext.equals("zip") || ext.equals("rar")) {
            return R.drawable.kk_zip;
        } else {
            return R.drawable.kk_unknow;
        }
    }

}
