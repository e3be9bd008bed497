/*
 * Binds homework resource files into rows with a type icon, name, size, creation time, an optional
 * answer label and a lock overlay, and opens a file when its row is tapped. A tap on a row whose
 * lock overlay is showing does nothing; otherwise images open in a swipeable browser over every
 * image in the list, and other files open from the local course directory if already downloaded or
 * go to the download screen if not. getFileType and getFileIcon map the url's extension with the
 * same groups, and canDisplayInApp uses that type to choose between the in-app viewer and the
 * cannot-display screen. Three flags control the divider, the last divider and the time; they are
 * read at bind time, so a change affects rows bound afterwards.
 */
package com.bratera.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.util.Md5Utils;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;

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
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;

import java.io.File;
import java.util.ArrayList;

public class HomeworkFileAdapter extends ItemAdapter<CourseResourceBean> {

    /**
     * When false, which is the default, the divider under the final row is hidden even if
     * showDivider is true.
     */
    private boolean showLastDivider;
    private boolean showDivider = true;
    private boolean showTime = true;

    public HomeworkFileAdapter(Context context) {
        super(context);
    }

    public boolean getShowLastDivider() {
        return showLastDivider;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean getShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    protected void bindItem(final ItemViewHolder holder, final CourseResourceBean bean, int position) {
        holder.setImageResource(R.id.file_icon, getFileIcon(bean.getUrl()));
        holder.setText(R.id.file_time, AppUtils.formatDateSmart(bean.getGmtCreated()));
        holder.setText(R.id.file_size, AppUtils.formatFileSize(bean.getFileSize()));
        holder.setVisible(R.id.file_name_head, bean.isAnswerResource());
        holder.setVisible(R.id.file_time, showTime);
        // The lock overlay shows only for an answer not yet unlocked that has a positive unlock
        // time; an unlock time of 0 gives no overlay even when the answer is locked.
        holder.setVisible(R.id.lock_view, !bean.isAnswerUnlock() && bean.getResourceUnlockTime() > 0L);
        holder.setText(R.id.lock_time, AppUtils.getStringFormatted(R.string.kk_my_homework_detail_work_answer_lock, AppUtils.formatDateSmart(bean.getResourceUnlockTime())));

        View line = holder.findView(R.id.line);
        if (bean.isAnswerResource()) {
            TextView textView = holder.findView(R.id.file_name);

            String yours = context.getString(R.string.kk_my_homework_detail_work_answer);
            // For answer files the label string is prefixed to the name and the whole text is
            // converted with toHalfWidthAlt; the first seven characters are then colored
            // transparent, so they keep their space without being seen, and the span length is
            // fixed at seven whatever the label's length.
            SpannableString signSpanan = new SpannableString(AppUtils.toHalfWidthAlt(yours + bean.getResourceName()));
            signSpanan.setSpan(new ForegroundColorSpan(AppUtils.getColorById(R.color.transparent)), 0, 7, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(signSpanan);
        } else {
            holder.setText(R.id.file_name, bean.getResourceName());
        }

        // Example: with 3 items, position 2 equals getItemCount() - 1, so its divider is hidden
        // unless showLastDivider is true; positions 0 and 1 show it whenever showDivider is true.
        line.setVisibility(!showDivider || (position == getItemCount() - 1 && !showLastDivider) ? View.GONE : View.VISIBLE);

        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("onClick ", bean.toString());
                // The overlay's on-screen state gates opening: isShown is false when the overlay
                // or any ancestor is hidden, so only a visible lock blocks the tap.
                View lock = holder.findView(R.id.lock_view);
                if (lock.isShown()) {
                    return;
                }
                openResource(view, bean);
            }
        });
    }

    private void openResource(View view, CourseResourceBean bean) {
        int type = getFileType(bean.getUrl());
        // Type 5 covers jpg, jpeg and png.
        if (type == 5) {
            ArrayList<String> images = new ArrayList<>();
            int index = 0;
            // Collects the urls of all image items in list order so the browser can page through
            // them; index becomes the tapped item's place among the images only. Example: items
            // [pdf, a.jpg, b.png] with b.png tapped give images [a.jpg, b.png] and index 1.
            // Because indexOf returns the first match, a tapped image whose url also appears
            // earlier opens at that earlier position.
            for (CourseResourceBean resource : items) {
                int t = getFileType(resource.getUrl());
                if (t == 5) {
                    images.add(resource.getUrl());
                    if(resource == bean || resource.equals(bean)) {
                        index = images.indexOf(resource.getUrl());
                    }
                }
            }
          // Opens the browser from the tapped view with the page indicator hidden; the click,
          // long-click and page listeners passed below do nothing.
          ImageBrowser.with(context).setImageList(images).setPosition(index).setShowIndicator(false).setProgressLayout(R.layout.kk_circle_progress_layout).setImageLoader(new ImageBrowserListener() {
                @Override
                public void loadImage(final Context context, final String url, final ImageView imageView, final View loadingView, final ImageBrowserListener.LoadCallback callback) {

                                  // Each page loads its url as a bitmap through Glide into the
                                  // browser's image view; both listener callbacks hide the loading
                                  // view and report to the browser's callback, each checking for
                                  // null first.
                                  Glide.with(context).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                                      @Override
                                      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                          return handleResourceReady(resource, model, target, dataSource, isFirstResource);
                                      }
                                      @Override
                                      public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                          if (loadingView != null) {
                                              loadingView.setVisibility(View.GONE);
                                          }
                                          if (callback != null) {
                                              callback.onFail();
                                          }
                                          // Returning false lets Glide go on with its own failure
                                          // handling for the target.
                                          return false;
                                      }

                                      public boolean handleResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                          if (loadingView != null) {
                                              loadingView.setVisibility(View.GONE);
                                          }
                                          if (callback != null) {
                                              callback.onSuccess();
                                          }
                                          if (resource != null) {
                                              // cache the loaded image locally, named by the hash of its url
                                              String path = AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg";
                                              // The bitmap is written as a quality-100 JPEG only
                                              // when no file exists at that path yet, so a url
                                              // that is already cached is not saved again.
                                              if (!new File(path).exists()) {
                                                  AppUtils.saveBitmap(resource, AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg",
                                                          Bitmap.CompressFormat.JPEG, 100);
                                              }
                                          }
                                          // Returning false lets Glide still place the bitmap into
                                          // the image view after this extra work.
                                          return false;
                                      }
                                  }).into(imageView);
                }
            }).setOnImageClickListener(new OnImageClickListener() {
                  @Override
                  public void onClick(Activity activity, ImageView view, int position, String url) {
                  }
              }).setOnImageLongClickListener(new OnImageLongClickListener() {
                  @Override
                  public void onLongClick(Activity activity, ImageView view, int position, String url) {
                  }
              }).setOnPageChangeListener(new OnPageChangeListener() {
                  @Override
                  public void onPageSelected(int position) {
                  }
              }).show(view);
        } else {
            // A non-image item with an empty url does nothing when tapped.
            if (TextUtils.isEmpty(bean.getUrl())) {
                return;
            }
            // The local copy is looked up in the course directory under the name
            // FileDownloadActivity builds from the url; if it exists, types 0 to 4 open in
            // FileDisplayActivity and every other type goes to FileCantDisplayActivity with the
            // local path.
            String fileName = FileDownloadActivity.buildFileName(bean.getUrl());
            File file = new File(AppConfig.courseDir, fileName);
            if (file.exists()) {
                if (HomeworkFileAdapter.canDisplayInApp(bean)) {
                    FileDisplayActivity.start(context, file.getPath(), bean.getResourceName());
                } else {
                    FileCantDisplayActivity.start(context, toCourseFile(bean), file.getPath());
                }
            } else {
                // Files not yet on disk are handed to the download screen as a CourseFile built
                // from the bean.
                FileDownloadActivity.start(context, toCourseFile(bean));
            }
        }
    }

    private CourseFile toCourseFile(CourseResourceBean bean) {
        CourseFile file = new CourseFile();
        file.fileSize = bean.getFileSize();
        file.fileName = bean.getResourceName();
        file.fileUrl = bean.getUrl();
        return file;
    }

    /**
     * True for the excel, word, ppt, txt and pdf types; images, video, audio, archives and other
     * extensions return false.
     */
    public static boolean canDisplayInApp(CourseResourceBean bean) {
        int type = getFileType(bean.getUrl());
        return type == 3 || type == 4
                || type == 2 || type == 1
                || type == 0;
    }

    // 0 excel, 1 word, 2 ppt, 3 txt, 4 pdf, 5 image, 6 video, 7 audio, 8 archive, 9 other
    public static int getFileType(String url) {

        // Matching is exact string comparison checked in order, so an extension matching none of
        // these, for example gif, falls through to 9; xml is grouped with excel.
        String ext = AppUtils.getFileExtension(url);
        if (ext.equals("xlsx") || ext.equals("xls") || ext.equals("xml")) {
            return 0;
        }
        if (ext.equals("docx") || ext.equals("doc")) {
            return 1;
        }
        if (ext.equals("ppt") || ext.equals("pptx")) {
            return 2;
        }
        if (ext.equals("txt")) {
            return 3;
        }
        if (ext.equals("pdf")) {
            return 4;
        }
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
            return 5;
        }
        if (ext.equals("mp4")) {
            return 6;
        }
        if (ext.equals("mp3")) {
            return 7;
        }
        if (ext.equals("zip") || ext.equals("rar")) {
            return 8;
        }
        return 9;
    }

    /**
     * Uses the same extension groups as getFileType, so a row's icon agrees with the type that
     * decides how it opens; anything unmatched falls back to R.drawable.kk_unknow.
     */
    public static int getFileIcon(String url) {
        String ext = AppUtils.getFileExtension(url);
        if (ext.equals("xlsx") || ext.equals("xls") || ext.equals("xml")) {
            return R.drawable.kk_excel;
        }
        if (ext.equals("docx") || ext.equals("doc")) {
            return R.drawable.kk_word;
        }
        if (ext.equals("ppt") || ext.equals("pptx")) {
            return R.drawable.kk_ppt;
        }
        if (ext.equals("txt")) {
            return R.drawable.kk_txt;
        }
        if (ext.equals("pdf")) {
            return R.drawable.kk_pdf;
        }
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
            return R.drawable.kk_jpg;
        }
        if (ext.equals("mp4")) {
            return R.drawable.kk_video;
        }
        if (ext.equals("mp3")) {
            return R.drawable.kk_voice;
        }
        if (ext.equals("zip") || ext.equals("rar")) {
            return R.drawable.kk_zip;
        }
        return R.drawable.kk_unknow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_fileitem;
    }
}
