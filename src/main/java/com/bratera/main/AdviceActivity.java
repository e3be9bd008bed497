/*
 * Collects feedback: a text with a 200 counter, an optional contact and at most one picked image.
 * Submit is enabled only while there is text or an image, and initViews re-checks this after each
 * change. Without an image the feedback is posted at once; with one, upload details are first
 * requested by file name, the file goes through OssUploader, and the returned URL is posted with
 * the text. imagePath is the shared image state, where an empty string means no image, and a
 * loading dialog covers the submission until its callbacks dismiss it.
 */
package com.bratera.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.PicturePicker;
import app.date.SimpleTextWatcher;
import app.util.ImageLoader;
import oss.OssUploader;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

public class AdviceActivity extends BaseTitleActivity {
    private EditText editText, contactEdit;
    private ImageView addImageView, deleteImageView;
    private TextView countText;
    /**
     * Local path of the picked image; set by onImageSelected and reset to empty by the delete tap.
     */
    private String imagePath = "";
    /**
     * Picker with cropping off; it reports through the callback set in onCreate and needs
     * onActivityResult passed to it.
     */
    private PicturePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_advice_activity);

        hideBottomLine();
        setRightTextSize(16);
        setRightText(R.string.kk_commit);
        setRightTextColor(getResources().getColor(R.color.kk_999999));
        // Submit starts disabled and grey because the form starts empty.
        setRightTextEnabled(false);
        setRightTextClickListener(v -> onSubmitClick(v));

        countText = findViewById(R.id.text_num);
        contactEdit = findViewById(R.id.contact_edit);
        editText = findViewById(R.id.edit);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks the submit state and redraws the counter; at 200 or more
                // characters, for example "200/200", the counter switches to the FD5633 color.
                initViews();
                countText.setText(s.length() + "/200");
                if (s.length() >= 200) {
                    countText.setTextColor(getResources().getColor(R.color.kk_FD5633));
                } else {
                    countText.setTextColor(getResources().getColor(R.color.kk_999999));
                }
            }
        });
        addImageView = findViewById(R.id.img_add);
        deleteImageView = findViewById(R.id.img_del);
        addImageView.setOnClickListener(v -> onTokenDialogConfirm(v));
        deleteImageView.setOnClickListener(v -> onUpgradeClick(v));

        imagePicker = new PicturePicker(this);
        imagePicker.setEnableCrop(false);
        imagePicker.setCallback(new PicturePicker.PickerCallback() {
            @Override
            public void onSelected(List<LocalMedia> list) {
                // Only the first picked item is used; a null or empty list changes nothing.
                if(list != null && list.size() > 0){
                    LocalMedia picture = list.get(0);
                    onImageSelected(picture);
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onModeChanged(int mode) {

            }
        });
    }

    private void onSubmitClick(View v) {
        submitAdvice();
    }

    private void onTokenDialogConfirm(View v) {
        // Tapping the add-image view opens the picker.
        openImagePicker();
    }

    private void onUpgradeClick(View v) {
        // Restores the placeholder, hides the delete button and clears imagePath, so submit can
        // turn off again if the text is also empty.
        addImageView.setImageResource(R.drawable.kk_advice_img_add);
        deleteImageView.setVisibility(View.GONE);
        imagePath = "";
        initViews();
    }

    // Submitting is enabled once there is text or a picked image
    private void initViews() {
        // Example: empty text with a picked image gives enabled true and the kk_333333 color;
        // empty text and no image gives disabled and grey.
        boolean enabled = (editText.getText().length() > 0 || !TextUtils.isEmpty(imagePath));
        setRightTextEnabled(enabled);
        setRightTextColor(getResources().getColor(enabled ? R.color.kk_333333 : R.color.kk_999999));
    }

    @Override
    protected void onKeyboardShown() {
        // The counter is visible only while the keyboard is up, and is redrawn here because the
        // text may have changed while it was hidden.
        countText.setVisibility(View.VISIBLE);
        countText.setText(editText.getText().length() + "/200");
        if (editText.getText().length() >= 200) {
            countText.setTextColor(getResources().getColor(R.color.kk_FD5633));
        } else {
            countText.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }

    @Override
    protected void onKeyboardHidden() {
        editText.clearFocus();
        // INVISIBLE hides the counter but keeps its space in the layout.
        countText.setVisibility(View.INVISIBLE);
    }

    private void openImagePicker() {
        imagePicker.pick();
    }

    private void onImageSelected(LocalMedia picture){
        // The picker's path is what uploadImage later opens as a File.
        imagePath = picture.getPath();
        ImageLoader.loadPoster(this, imagePath, addImageView);
        deleteImageView.setVisibility(View.VISIBLE);
        initViews();
    }

    private void submitAdvice() {
        AppUtils.hideKeyboardFromActivity(this);
        // The dialog is shown before the branch; the network callbacks dismiss it.
        showCancelableLoadingDialog(getString(R.string.kk_advice_committing), true, false);
        if(TextUtils.isEmpty(imagePath)){
            // imagePath is empty on this branch, and commitAdvice turns it into null.
            commitAdvice(editText.getText().toString(), imagePath, contactEdit.getText().toString());
        }else{
            uploadImage(imagePath);
        }
    }

    private void uploadImage(String localPath) {
        // Nothing is uploaded when the path is empty or the file no longer exists.
        if(TextUtils.isEmpty(localPath))
            return;
        final File file = new File(localPath);
        if(!file.exists()) {
            Logger.debug("qqq", "file not exist");
            return;
        }

        String fileName = file.getName();
        // Requests upload details for this file name; the OssBack is then used to send the file
        // itself, and a failure shows a toast and dismisses the dialog.
        CommonApi.initRetrofit().uploadPortrait(fileName, new ResponseCallback<OssBack>() {
            @Override
            public void onSuccess(@NonNull OssBack back) {
                onOssUploaded(back, file);
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToastByRes(R.string.kk_upload_fail);
                dismissLoadingDialog();
            }
        });
    }

    private void onOssUploaded(OssBack back, File file) {
        // Feedback is posted only after the file upload gives a non-empty URL; an empty URL
        // returns without posting.
        OssUploader.upload(back, file, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                Logger.debug(tag, "upload success => " + url);
                if(TextUtils.isEmpty(url))
                    return;
                commitAdvice(editText.getText().toString(), url, contactEdit.getText().toString());
                // The picker cache is cleared once the feedback request has been sent.
                if(imagePicker != null) imagePicker.clearCache();
            }

            @Override
            public void onProgress(long current, long target) {
            }

            @Override
            public void onFailure(String msg) {
                // runOnUiThread moves the toast and dialog dismissal onto the main thread.
                runOnUiThread(this::showUploadFailure);
            }

            private void showUploadFailure() {
                AppUtils.showToastByRes(R.string.kk_upload_fail);
                dismissLoadingDialog();
            }
        });
    }

    private void commitAdvice(String content, String imgUrl, String linkInfo) {
        // Empty content and image URL are sent as null rather than as empty strings; the contact
        // text is sent as entered, even when empty.
        if(TextUtils.isEmpty(content)) content = null;
        if(TextUtils.isEmpty(imgUrl)) imgUrl = null;

        CommonApi.initRetrofit().submitFeedback(content, imgUrl, linkInfo, new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object back) {
                AppUtils.showToastByRes(R.string.kk_advice_commit_success);
                dismissLoadingDialog();
                // After a successful post the screen closes.
                finish();
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker only sees results that are passed on here, and it needs them to call
        // onSelected.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
