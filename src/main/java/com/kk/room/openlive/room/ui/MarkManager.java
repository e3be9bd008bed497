/*
 * Captures views as JPEG files, shows them in a MarkPop and sends them to the gallery or to remote
 * storage. A student's saved mark goes through a chain: the API issues upload credentials for the
 * class, OssUploader uploads the file, and the resulting URL is reported back; whatever the upload
 * outcome, the file is then copied into the public Pictures folder. Teacher marks arrive as URLs
 * and are downloaded before the same gallery copy, while captureScreenshot runs the upload chain
 * on screenView and hands the URL to a callback.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.callback.Callback2;
import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.OssBack;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import dialog.MarkPop;
import download.FileDownloader;
import oss.OssUploader;
import ui.popup.PopupManager;
import app.util2.AppEnvironment;
import app.util2.AppUtils;
import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MarkManager {
    private static final String TAG = "MarkManager";
    private View markLayer;
    private Activity activity;
    private View markButton;
    private int classId;
    private View screenView;
    /**
     * Optional; when it reports a teacher desk, a click on the mark button only shows a warning.
     */
    private TeacherDeskCheck listener;

    public void setListener(TeacherDeskCheck teacherDeskCheck){
        listener = teacherDeskCheck;
    }

    public MarkManager(Activity ac,int cId,View screenView,RelativeLayout markLayer){
        classId = cId;

        activity =ac;
        this.screenView = screenView;
        this.markLayer = markLayer;
        markButton = screenView.findViewById(R.id.im_mark_imp);
        markButton.setOnClickListener(v-> onMarkClick(v));
    }

    private void onMarkClick(View v) {
        if(listener!=null&&listener.isTeacherDesk()){
            AppUtils.showShortToast(R.string.op_mark_warn_tip);
            return;
        }
        saveMarkImage();
    }

    /**
     * 保存标记图片
     */
    public void saveMarkImage() {
        // 防止用户乱点
        markButton.setEnabled(false);

        // The cache must be enabled and built before it is read, and the bitmap is written before
        // the cache is disabled, because disabling it releases the cached bitmap.
        markLayer.setDrawingCacheEnabled(true);
        markLayer.buildDrawingCache();
        // Named by the current millisecond time, saved at JPEG quality 90; that file name is also
        // what requestOssUpload receives.
        File file = AppUtils.saveBitmap(markLayer.getDrawingCache(), AppEnvironment.markDir + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG, 90);
        markLayer.setDrawingCacheEnabled(false);

        if (file != null && file.exists()) {
            // Student role; the listener decides whether the file is kept and uploaded or deleted.
            MarkPop markPop = new MarkPop(activity, MarkPop.MarkRole.STUDENT);
            markPop.setDismissCallback(new MarkPop.MarkListener() {
                @Override
                public void onSave() {
                    AppUtils.showShortToast(R.string.op_save_pic_success);
                    // 上传标记图片
                    ApiManager.getInstance().requestOssUpload(classId, file.getName(), new HttpCallback<OssBack>() {
                        @Override
                        public void onSuccess(OssBack result) {
                            OssUploader.upload(result, file, new OssUploader.UploadCallback() {
                                @Override
                                public void onSuccess(String url) {
                                    Logger.logInfo(TAG, "上传图片成功=>" + url);

                                    //保存文件
                                    if (!TextUtils.isEmpty(url)) {
                                        // An empty URL skips the server record, but the gallery
                                        // copy below still runs.
                                        ApiManager.getInstance().saveFileUrl(classId, url, new HttpCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                Logger.logInfo(TAG, "添加标记成功");
                                            }

                                            @Override
                                            public void onFailure(String error, String errMsg) {

                                            }
                                        });
                                    }

                                    // Its scan callback deletes the file from markDir, so only the
                                    // gallery copy remains.
                                    saveToGallery(file);

                                }

                                @Override
                                public void onProgress(long current, long target) {

                                }

                                @Override
                                public void onFailure(String message) {
                                    Logger.logWarn(TAG, "上传图片失败=>" + message);
                                    saveToGallery(file);
                                }
                            });

                        }

                        @Override
                        public void onFailure(String error, String errMsg) {
                            Logger.logWarn(TAG, "请求上传失败=>" + error + " " + errMsg);
                            saveToGallery(file);
                        }
                    });
                }

                @Override
                public void onDontSave() {
                    // 删除文件
                    file.delete();
                }
            });
            // This lambda overload re-enables the mark button that saveMarkImage disabled, once
            // the popup is dismissed.
            markPop.setDismissCallback(()->{
                enableMarkButton();
            });
            PopupManager.attach(activity).show(markPop, Gravity.CENTER);
            markPop.loadImage(file);
        }
    }

    private void enableMarkButton(){
        markButton.setEnabled(true);
    }

    /**
     * 下载老师的标记作业
     */
    public void downloadMarkImage(final String url) {
        // Teacher role; nothing is downloaded unless the user chooses to save, and declining does
        // nothing.
        MarkPop markPop = new MarkPop(activity, MarkPop.MarkRole.TEACHER);
        markPop.setDismissCallback(new MarkPop.MarkListener() {
            @Override
            public void onSave() {
                // 下载图片
                FileDownloader.getInstance().download(url, AppEnvironment.markDir, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onDownloaded(File file) {
                        // 保存到相册
                        if (file != null && file.exists()) {
                            // Only a file that exists after the download into markDir is copied to
                            // the gallery and confirmed with a toast.
                            Logger.logInfo(TAG, "download success "+file.getPath());

                            saveToGallery(file);

                            AppUtils.showShortToast(R.string.op_save_pic_success);
                        }
                    }
                });
            }

            @Override
            public void onDontSave() {

            }
        });
        PopupManager.attach(activity).show(markPop, Gravity.CENTER);
        markPop.loadPic(url);
    }

    /**
     * 保存到相册
     */
    private void saveToGallery(File file) {
        if (file==null || !file.exists() ) {
            return;
        }

        //保存到相册
        String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + AppUtils.getAppLabel()).toString();

        // The target is Pictures/<app label> in public external storage, created if it does not
        // exist.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File newPic = new File(storePath, file.getName());
        try {
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(newPic);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int readCount = 0;
            while ((readCount = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
            }
            fos.close();
            fis.close();
            if (newPic.exists()) {
                // Scanning makes the copy visible to gallery apps; the source is deleted only in
                // the scan callback, so a failed copy or scan leaves it in place.
                MediaScannerConnection.scanFile(activity, new String[]{newPic.getAbsolutePath()}, null, (path, uri) -> onImageScanned(file,path,uri));
            } else {
                Logger.logWarn(TAG, "save file failed");
            }
        } catch (Exception ex) {
            // Any I/O error is only printed, and the source file is not deleted in that case.
            ex.printStackTrace();
        }
    }

    private static void onImageScanned(File file,String path,Uri uri) {
        Logger.logInfo(TAG, "Add image success => " + path);

        // 刪除文件
        file.delete();
    }

    /**
     * 隐藏标记按钮
     */
    public void hideMarkButton() {
        markButton.setVisibility(View.GONE);
    }
    /**
     * 显示标记按钮
     */
    public void showMarkButton() {
        markButton.setVisibility(View.VISIBLE);
    }
    /**
     * 是否可点击
     */
    public void setMarkEnabled(boolean clickable){
        markButton.setEnabled(clickable);
    }

    public void captureScreenshot(@Nullable Callback2<String> callback) {
        // A null callback returns before anything is captured or uploaded.
        if(callback==null){
            return;
        }
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();
        File file = AppUtils.saveBitmap(screenView.getDrawingCache(), AppEnvironment.markDir + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG, 90);
        screenView.setDrawingCacheEnabled(false);

        if (file != null && file.exists()) {
            ApiManager.getInstance().requestOssUpload(classId, file.getName(), new HttpCallback<OssBack>() {
                @Override
                public void onSuccess(OssBack result) {
                    OssUploader.upload(result, file, new OssUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // On success the URL is delivered first and the local file deleted
                            // afterwards; every failure path delivers null instead and keeps the
                            // file.
                            callback.invoke(url);

                            file.delete();
                        }

                        @Override
                        public void onFailure(String message) {
                            callback.invoke(null);
                        }

                        @Override
                        public void onProgress(long current, long target) {

                        }

                    });

                }

                @Override
                public void onFailure(String error, String errMsg) {
                    callback.invoke(null);
                }
            });
        }else {
            callback.invoke(null);
        }
    }

    /**
     * 判定是否教室端操作
     */
    public interface TeacherDeskCheck{
        boolean isTeacherDesk();
    }
}
