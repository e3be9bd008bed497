/*
 * Binds a list of answer resource entries to file rows, each showing an icon, name, size and
 * optional creation time, and opens the entry that is tapped. setItems drops entries that have no
 * resource before the base adapter stores them, so bindItem and openFile can read
 * getCourseResourceVO without a null check. Tapping an image (type 5) opens an image browser over
 * every image entry in the list, starting at the tapped one. Other files open a preview or a
 * can't-display screen when a local copy exists under AppConfig.courseDir, and a download screen
 * otherwise. getFileType and getFileIconRes test the same extension groups, so a type code and its
 * icon always correspond.
 */
package com.bratera.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;
import app.util.Md5Utils;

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
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileResourceAdapter extends ItemAdapter<CorrectWorkCommitBean.AnswerResourceVOSBean> {

    /**
     * Read in bindItem: when false, the last row hides its divider; when true, every row, the last
     * included, shows it.
     */
    private boolean hideLastLine;
    /**
     * Controls only whether the time view is visible; the time text is filled in either way.
     */
    private boolean showFileTime = true;

    public FileResourceAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<CorrectWorkCommitBean.AnswerResourceVOSBean> items) {
        // 不显示服务端返回的CourseResourceVO == null的项
        List<CorrectWorkCommitBean.AnswerResourceVOSBean> list = new ArrayList<>();
        // Entries without a resource are collected first and removed afterwards, so the index loop
        // never skips an element after a removal. The removal runs on the list passed in, so the
        // caller's list loses those entries too.
        for (int i = 0; i < items.size(); i++) {
            CorrectWorkCommitBean.AnswerResourceVOSBean bean = items.get(i);
            if (bean.getCourseResourceVO() == null) {
                list.add(bean);
            }
        }
        if (list.size() > 0) {
            items.removeAll(list);
        }
        super.setItems(items);
    }

    public boolean getHideLastLine() {
        return hideLastLine;
    }

    public void setHideLastLine(boolean b) {
        this.hideLastLine = b;
    }

    public void setShowFileTime(boolean showFileTime) {
        this.showFileTime = showFileTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_fileitem;
    }

    @Override
    protected void bindItem(final ItemViewHolder holder, final CorrectWorkCommitBean.AnswerResourceVOSBean bean, int pos) {
        // The icon comes from the URL's extension, through the same groups that getFileType uses.
        holder.setImageResource(R.id.file_icon, getFileIconRes(bean.getCourseResourceVO().getUrl()));
        holder.setText(R.id.file_time, AppUtils.formatDateSmart(bean.getCourseResourceVO().getGmtCreated()));
        holder.setText(R.id.file_size, AppUtils.formatFileSize(bean.getCourseResourceVO().getFileSize()));
        holder.setVisible(R.id.file_time, showFileTime);

        View divider = holder.findView(R.id.line);
        holder.setText(R.id.file_name, bean.getCourseResourceVO().getResourceName());
        // Example: with 5 items and hideLastLine false, position 4 gets GONE and positions 0 to 3
        // get VISIBLE.
        divider.setVisibility(pos == getItemCount() - 1 && !hideLastLine ? View.GONE : View.VISIBLE);

        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Logger.info("onClick ", bean.toString());
                // A visible lock view blocks opening. onClickEventExit is called on this early
                // return as well, so each onClickEventEnter is paired with an exit.
                if (holder.findView(R.id.lock_view).isShown()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                openFile(v, bean);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void openFile(View v, CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        // Type 5 covers jpg, jpeg and png.
        if (getFileType(bean.getCourseResourceVO().getUrl()) == 5) {
            // 查看是全部答案
            final ArrayList<String> images = new ArrayList<>();
            int p = 0;
            // Builds the browser list from the image entries alone, in adapter order, so the start
            // index counts only images. Example: for items [pdf, a.png, b.jpg] with b.jpg tapped,
            // images is [a.png, b.jpg] and p = 1. indexOf returns the first match, so when two
            // entries share a URL the browser opens at the first of them.
            for (int index = 0, n = items.size(); index < n; index++) {
                CorrectWorkCommitBean.AnswerResourceVOSBean b = items.get(index);
                if (getFileType(b.getCourseResourceVO().getUrl()) == 5) {
                    images.add(b.getCourseResourceVO().getUrl());
                    if (b == bean || b.equals(bean)) {
                        p = images.indexOf(b.getCourseResourceVO().getUrl());
                    }
                }
            }
            ImageBrowser.with(context)
                    .setImageList(images)
                    .setPosition(p)
                    .setShowIndicator(true)
                    .setProgressLayout(R.layout.kk_circle_progress_layout)
                    .setImageLoader(new ImageBrowserListener() {
                        @Override
                        public void loadImage(Context context, final String imgUrl, final ImageView imageView, final View progressView, final LoadCallback callback) {
                            // 作为参考，传入progressBar自行在代码中控制progressbar显示与隐藏
                            Glide.with(context)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (progressView != null) {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                            if (resource != null) {
                                                // Each loaded image is saved once into courseDir
                                                // under a name built from a hash of its URL, and a
                                                // file that already exists is left as it is.
                                                String sivFileName = AppConfig.courseDir + Md5Utils.md5Middle16(imgUrl) + ".jpg";
                                                if (!(new File(sivFileName).exists())) {
                                                    AppUtils.saveBitmap(resource, AppConfig.courseDir + Md5Utils.md5Middle16(imgUrl) + ".jpg",
                                                            Bitmap.CompressFormat.JPEG, 100);
                                                }
                                            }
                                            // Returning false lets Glide go on to put the bitmap
                                            // into imageView.
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            if (progressView != null) {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onFail();
                                            }
                                            // Returning false lets Glide run its normal failure
                                            // handling on the target once the progress view and
                                            // callback are updated.
                                            return false;
                                        }
                                    })
                                    .into(imageView);
                        }
                    })
                    .setOnImageLongClickListener(new OnImageLongClickListener() {
                        @Override
                        public void onLongClick(Activity activity, ImageView imageView, int position, String url) {
                        }
                    })
                    .setOnImageClickListener(new OnImageClickListener() {
                        @Override
                        public void onClick(Activity activity, ImageView imageView, int position, String url) {
                        }
                    })
                    .setOnPageChangeListener(new OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            NBSActionInstrumentation.onPageSelectedEnter(position, this);
                            NBSActionInstrumentation.onPageSelectedExit();
                        }
                    })
                    .setTransitionEnabled(false)
                    .show(v);
        } else {
            // 其它类型文件
            if (TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
                return;
            }
            // The local name comes from FileDownloadActivity.buildFileName inside courseDir. When
            // that file exists it is opened directly, not downloaded again.
            String fileName = FileDownloadActivity.buildFileName(bean.getCourseResourceVO().getUrl());
            File existFile = new File(AppConfig.courseDir, fileName);
            if (existFile.exists()) {
                // Preview covers spreadsheet, document, slide, text and pdf types. A local video,
                // audio, archive or unknown file goes to the can't-display screen with its path.
                if (canPreview(bean)) {
                    FileDisplayActivity.start(context, existFile.getPath(), bean.getCourseResourceVO().getResourceName());
                } else {
                    FileCantDisplayActivity.start(context, toCourseFile(bean), existFile.getPath());
                }
            } else {
                FileDownloadActivity.start(context, toCourseFile(bean));
            }
        }
    }

    /**
     * Copies only the size, name and URL into the CourseFile handed to the download or
     * can't-display screen.
     */
    private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        CourseFile data = new CourseFile();
        data.fileSize = bean.getCourseResourceVO().getFileSize();
        data.fileName = bean.getCourseResourceVO().getResourceName();
        data.fileUrl = bean.getCourseResourceVO().getUrl();
        return data;
    }

    /**
     * True only for type codes 0 to 4 from getFileType.
     */
    public static boolean canPreview(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        int fileType = getFileType(bean.getCourseResourceVO().getUrl());
        return fileType == 3 || fileType == 4 || fileType == 2 || fileType == 1 || fileType == 0;
    }

    /**
     * Maps the URL's extension to a code: 0 spreadsheet or xml, 1 Word, 2 slides, 3 txt, 4 pdf, 5
     * image, 6 mp4, 7 mp3, 8 zip or rar, 9 anything else. Comparisons use equals, so the result
     * depends on the exact case that getFileExtension returns.
     */
    public static int getFileType(String url) {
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
        }
        return 9;
    }

    /**
     * Tests the same extension groups as getFileType, in the same order, and falls back to
     * kk_unknow. Keep both methods in step when a type is added.
     */
    public static int getFileIconRes(String url) {
        String ext = AppUtils.getFileExtension(url);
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
        }
        return R.drawable.kk_unknow;
    }
}
