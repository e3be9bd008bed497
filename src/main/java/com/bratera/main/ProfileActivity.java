/*
 * Shows the signed-in user's profile from UserSession and lets the user replace the avatar.
 * Tapping the header image opens a PicturePicker, and the first picked crop path goes to
 * uploadAvatar, which asks the server through CommonApi.uploadPortrait for OSS upload data.
 * uploadToOss then sends the file with OssUploader, drives a horizontal progress dialog, and on
 * success registers a resized URL via updateAvatar, updates the session and reloads the image.
 * onActivityResult must forward results to the picker or its callback never fires. One progress
 * dialog is created lazily, shared by both upload stages and closed through dismissLoadingDialog,
 * including on destroy.
 */
package com.bratera.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.PicturePicker;
import app.event.EventPoster;
import app.util.ImageLoader;
import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.entity.LocalMedia;
import oss.OssUploader;

import java.io.File;
import java.util.List;

/**
 * ProfileActivity
 *  个人信息
 */
public class ProfileActivity extends BaseTitleActivity {

    public static final String TAG = "ProfileActivity";

    private TextView nameView;
    private TextView accountView;
    private TextView schoolView;
    private TextView gradeView;
    private TextView roleView;

    private ImageView headerImage;
    private View roleLayout, gradeLayout;

    private ProgressDialog uploadProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_profile_activity);
        setTitle(R.string.kk_profile);
        nameView = findViewById(R.id.tv_name);
        accountView = findViewById(R.id.tv_account);
        schoolView = findViewById(R.id.tv_school);
        gradeView = findViewById(R.id.tv_grade);
        nameView.setText(UserSession.getInstance().getPersonName());
        accountView.setText(UserSession.getInstance().getLoginName());
        schoolView.setText(UserSession.getInstance().getSchoolName());
        // Section and class names are joined with no separator into one grade label.
        gradeView.setText(UserSession.getInstance().getSectionName() + UserSession.getInstance().getClassName());
        headerImage = findViewById(R.id.im_header);
        ImageLoader.loadWithPlaceholder(this, UserSession.getInstance().getPortrait(), 1, AppUtils.dpToPx(100.0F), headerImage);
        headerImage.setOnClickListener(this::onUpgradeClick);
        roleView = findViewById(R.id.tv_role);
        roleLayout = findViewById(R.id.linear_role);
        gradeLayout = findViewById(R.id.linear_grade);
        // Teachers never see the grade row, and the role row appears only when their teach info is
        // non-empty; non-teachers never see the role row.
        if (UserSession.getInstance().isTeacher()) {
            // 隐藏年级
            gradeLayout.setVisibility(View.GONE);
            // 显示角色
            String teachInfoText = UserSession.getInstance().getTeachInfo();
            if (TextUtils.isEmpty(teachInfoText)) {
                roleLayout.setVisibility(View.GONE);
            } else {
                roleLayout.setVisibility(View.VISIBLE);
                // replaceAll takes a regex, so the pipe is escaped; "A|B" becomes "A" and "B" on
                // two lines.
                roleView.setText(teachInfoText.replaceAll("\\|", "\n"));
            }
        } else {
            roleLayout.setVisibility(View.GONE);
        }
    }

    // 头像
    private PicturePicker mediaPicker;
    /**
     * A fresh picker replaces the field on every tap, so onActivityResult always forwards to the
     * most recent one.
     */
    private void onUpgradeClick(View view) {
        // 上传头像
        EventTracker.trackEvent("user_updateavtar");
        mediaPicker = new PicturePicker(this);
        mediaPicker.setCallback(new PicturePicker.PickerCallback() {
            @Override
            public void onSelected(List<LocalMedia> selected) {
                // Only the first selected item is used, and its crop path is passed on; an empty
                // path is dropped by uploadAvatar.
                if (selected != null && selected.size() > 0) {

                    // 图片进行了裁剪
                    LocalMedia media = selected.get(0);
                    String path = media.getCutPath();
                    uploadAvatar(path);
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onModeChanged(int mode) {

            }
        });
        mediaPicker.pick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is null until the first avatar tap, so results that arrive before any tap are
        // not forwarded.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadAvatar(String path) {
        // Empty paths and missing files return before the dialog is shown, so nothing needs
        // closing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File resource = new File(path);
        if (!resource.exists()) {
            Logger.debug("qqq", "file not exist");
            return;
        }

        // The dialog is built once and reused; it cannot be cancelled by the user, and a max of
        // 100 matches the percentage that updateProgress computes.
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(this);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setMessage(getString(R.string.kk_uploading));
            uploadProgressDialog.setMax(100);
        }
        uploadProgressDialog.show();

        // Only the file name is sent here; the server's OssBack reply carries what OssUploader
        // needs to send the file itself.
        String file = resource.getName();
        CommonApi apiService = CommonApi.initRetrofit();
        apiService.uploadPortrait(file, new ResponseCallback<OssBack>() {
            @Override
            public void onSuccess(@NonNull OssBack data) {
                uploadToOss(data, resource);
            }

            @Override
            public void onFailure(String code, String message) {
            AppUtils.showToast(message);
            dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void dismissLoadingDialog() {
        // Cancels the shared upload dialog instead of the base class's loading dialog; the null
        // check covers destroy before any upload started.
        if (uploadProgressDialog != null) {
            uploadProgressDialog.cancel();
        }
    }

    private void uploadToOss(OssBack ossBack, File resource) {
        OssUploader.upload(ossBack, resource, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(final long progress, long max) {
                // Progress is posted to the UI thread because the dialog may only be touched
                // there.
                runOnUiThread(() -> updateProgress(progress, max));
            }

            private void updateProgress(long progress, long max) {
                if (uploadProgressDialog != null) {
                    // The float division avoids integer truncation: 512 of 2048 gives 0.25, times
                    // 100, so 25.
                    uploadProgressDialog.setProgress((int) ((float) progress / max * 100));
                }
            }

            @Override
            public void onSuccess(String url) {
                Logger.debug(TAG, "upload success => " + url);
                // An empty URL stops here, before the picker cache is cleared or the avatar is
                // updated.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // 删除缓存的废弃图片
                if (mediaPicker != null) {
                    mediaPicker.clearCache();
                }
                // 更新头像
                final String imageUrl = url + "?x-oss-process=image/resize,m_fixed,h_100,w_100";
                // The stored URL carries an OSS processing query that resizes the image to a fixed
                // 100 by 100, and this exact URL is what the session keeps.
                CommonApi apiService = CommonApi.initRetrofit();
                apiService.updateAvatar(imageUrl, new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object o) {
                        Logger.debug(TAG, "修改头像成功 => " + imageUrl);
                        // 修改UserSession中的头像
                        UserSession.getInstance().setPortrait(imageUrl);
                        // 头像
                        ImageLoader.loadWithPlaceholder(ProfileActivity.this, imageUrl, 1, AppUtils.dpToPx(100.0F), headerImage);
                        // The dialog is closed only after the session and header image hold the
                        // new URL.
                        dismissLoadingDialog();
                        EventPoster.postType(1);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Logger.error(TAG, "修改头像失败");
                        // On failure the session and the header image keep the old avatar, and
                        // only the dialog is closed.
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // OssUploader failures are moved to the UI thread because both the toast and the
                // dialog need it.
                runOnUiThread(() -> {
                    AppUtils.showToastByRes(R.string.kk_upload_fail);
                    dismissLoadingDialog();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity when an upload is still
        // running.
        dismissLoadingDialog();
    }
}
