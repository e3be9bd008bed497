/*
 * Downloads a course file with OkDownload and then passes the result to FileDisplayActivity when
 * the file supports preview, or to FileCantDisplayActivity otherwise. onCreate builds one
 * DownloadTask that writes into AppConfig.courseDir under an MD5-derived .tmp name. The download
 * button enqueues that task with downloadListener, and tapping the progress view cancels it. On
 * completion the listener renames the .tmp file to the same MD5 name with the URL's extension,
 * opens the matching screen and finishes. The downloading flag, set by the listener, lets an
 * EventBus CustomEvent cancel the task when the network drops; onDestroy cancels the task and
 * unregisters.
 */
package com.bratera.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.CustomEvent;
import app.event.EventPoster;

import app.util.Md5Utils;

import com.bratera.eiduo.dfkt.R;
import com.bratera.widget.FileProgressView;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 预览前先下载，下载完成后打开预览界面
 */

public class FileDownloadActivity extends BaseTitleActivity {
    public static final String TAG = "FilePreviewActivity";
    /**
     * Extra key for the serialized CourseFile, written by start.
     */
    public static final String KEY_COURSE_FILE = "key_course_file";

    private FileProgressView progressView;
    private View downloadButton;

    private CourseFile courseFile;
    /**
     * Stays null when the course file has no URL, and then the download button only swaps the
     * views.
     */
    private DownloadTask downloadTask;
    /**
     * True from the listener's taskStart until its taskEnd; only onEvent reads it.
     */
    private boolean downloading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_file_preview_activity);
        courseFile = (CourseFile) getIntent().getSerializableExtra(KEY_COURSE_FILE);
        // Without a CourseFile nothing is registered or built, and the layout stays without data
        // or handlers.
        if (courseFile == null) {
            return;
        }
        EventPoster.register(this);
        initViews();
        if (!TextUtils.isEmpty(courseFile.fileUrl)) {
            // The temp name is md5Middle16 of the URL plus .tmp, so one URL always maps to one
            // file. setPassIfAlreadyCompleted lets an already completed task finish without
            // fetching again, and progress callbacks come at most every 10 ms.
            downloadTask = new DownloadTask.Builder(courseFile.fileUrl, AppConfig.courseDir, Md5Utils.md5Middle16(courseFile.fileUrl) + ".tmp")
                    .setMinIntervalMillisCallbackProcess(10)
                    .setPassIfAlreadyCompleted(true)
                    .build();
        }
    }

    private void initViews() {
        ImageView imFileType = findViewById(R.id.im_file_type);
        int type = courseFile.getType();
        int resId = R.drawable.kk_unknow;
        switch (type) {
            case 0:
                resId = R.drawable.kk_excel;
                break;
            case 1:
                resId = R.drawable.kk_word;
                break;
            case 2:
                resId = R.drawable.kk_ppt;
                break;
            case 3:
                resId = R.drawable.kk_txt;
                break;
            case 4:
                resId = R.drawable.kk_pdf;
                break;
            case 5:
                resId = R.drawable.kk_jpg;
                break;
            case 6:
                resId = R.drawable.kk_video;
                break;
            case 7:
                resId = R.drawable.kk_voice;
                break;
            case 8:
                resId = R.drawable.kk_zip;
                break;
        }
        imFileType.setImageResource(resId);
        TextView tvFileName = findViewById(R.id.tv_file_name);
        tvFileName.setText(courseFile.fileName);

        TextView tvFileSize = findViewById(R.id.tv_size);
        tvFileSize.setText(AppUtils.formatFileSize(courseFile.fileSize));

        TextView tvTip = findViewById(R.id.tv_file_preview_tip);
        // The tip view is visible only when supportPreview() is false.
        if (courseFile.supportPreview()) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }

        downloadButton = findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(v -> onTokenDialogConfirm(v));
        progressView = findViewById(R.id.progress);
        progressView.setOnClickListener((v) -> onUpgradeClick(v));
    }

    // 开始下载
    private void onTokenDialogConfirm(View view) {
        // The views switch to progress even when downloadTask is null, e.g. for a course file
        // without a URL.
        downloadButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if (downloadTask != null) {
            downloadTask.enqueue(downloadListener);
        }
    }

    // 取消下载
    private void onUpgradeClick(View view) {
        cancelDownload();
    }


    /**
     * Serves both the user's tap and the network-loss event, and it restores the download button
     * so the user can start again.
     */
    private void cancelDownload() {
        Logger.debug(TAG, "cancelDownloadTask");
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        progressView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    private DownloadListener downloadListener = new DownloadListener4WithSpeed() {
        // Total size from infoReady; it is 0 until then, so progress skips updates until the size
        // is known.
        private double totalLenth;

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            downloading = true;
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            totalLenth = info.getTotalLength();
            Logger.debug(TAG, "infoReady totalLenth=" + totalLenth + ", totalOffset=" + info.getTotalOffset());
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            if (totalLenth != 0) {
                // A fraction in 0..1, e.g. 512000 of 2048000 bytes gives 0.25.
                float percent = (float) (currentOffset / totalLenth);
                progressView.setProgress(percent);
                Logger.debug(TAG, "progress currentOffset=" + currentOffset + ", totalLenth=" + totalLenth + ", percent=" + percent);
            }
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            Logger.debug("xlg", "taskEnd");
            // Any other cause, such as a cancel or an error, only logs, and downloading is cleared
            // either way.
            if (cause.equals(EndCause.COMPLETED)) {
                Logger.debug(TAG, "下载完成 了");
                File file = task.getFile();
                if(file.exists()){
                    // The final name is the same MD5 key with the URL's extension, e.g. a .pdf URL
                    // yields the hash plus .pdf beside the .tmp file. An existing file of that
                    // name is deleted first so the rename can take its place.
                    String renamePath = buildFileName(task.getUrl());
                    File renameFile = new File(file.getParentFile(),renamePath);
                    if(renameFile.exists()){
                        renameFile.delete();
                    }
                  file.renameTo(renameFile);
                    // Both targets receive the renamed path, and this screen then finishes so
                    // going back skips it.
                    if (courseFile.supportPreview()) {
                        FileDisplayActivity.start(FileDownloadActivity.this, renameFile.getPath(), courseFile.fileName);
                    } else {
                        FileCantDisplayActivity.start(FileDownloadActivity.this, courseFile, renameFile.getPath());
                    }
                    progressView.setEnabled(false);
                    finish();
                }
            } else {
                Logger.debug(TAG, "cancel 了");
            }
            downloading = false;
        }
    };

    private void checkStatus(DownloadTask task) {
        StatusUtil.Status status = StatusUtil.getStatus(task);
        if (status == StatusUtil.Status.COMPLETED) {
            Logger.debug(TAG, "已下载完成");
            courseFile.supportPreview();
        } else {
            Logger.debug(TAG, "还未下载完成");
        }
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event != null) {
            // Acts only on type 4 events, and only while a download runs and AppUtils reports no
            // network; the user is then warned and the task cancelled.
            if (event.type == 4) {
                if(downloading && !AppUtils.isNetworkConnected()){//网络断开
                    AppUtils.showToastByRes(R.string.kk_network_weak);
                    cancelDownload();
                }
            }
        }
    }

    public void shareTestImage() {
        String imgFilePath = Environment.getExternalStorageDirectory() + File.separator + "test.jpg";
        //由文件得到uri
        Uri imageUri = Uri.fromFile(new File(imgFilePath));
        Logger.info("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 分享多个文件ACTION_SEND_MULTIPLE方式
     */
    public void shareImages() {
        //要分享的文件
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String strFolderPath = Environment.getExternalStorageDirectory() + File.separator;
        File imageFile1 = new File(strFolderPath + "australia_1.jpg");
        File imageFile2 = new File(strFolderPath + "australia_2.jpg");
        File imageFile3 = new File(strFolderPath + "australia_3.jpg");
        imageUris.add(Uri.fromFile(imageFile1));
        imageUris.add(Uri.fromFile(imageFile2));
        imageUris.add(Uri.fromFile(imageFile3));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Must stay in step with the .tmp name built in onCreate: both start with md5Middle16 of the
     * URL, and taskEnd renames one to the other.
     */
    public static String buildFileName(String fileUrl){
        return Md5Utils.md5Middle16(fileUrl)+"."+AppUtils.getFileExtension(fileUrl);
    }
    public static void start(Context activity, CourseFile courseFile) {
        // A null CourseFile launches nothing.
        if (courseFile != null) {
            Intent intent = new Intent(activity, FileDownloadActivity.class);
            intent.putExtra(KEY_COURSE_FILE, courseFile);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running download when the screen closes, so it does not continue after this
        // activity is gone.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        EventPoster.unregister(this);
    }

}
