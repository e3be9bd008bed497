/*
 * Runs an image-pick flow on top of PictureSelector. pick or pickWithPermission asks for the
 * storage and camera permission groups, and only when all are granted opens a PhotoSelectDialog
 * whose choice launches either the camera or the gallery. Both launches read the crop,
 * selection-mode and max-count fields at launch time, so setters must be called before picking,
 * and both use request code 188. The host Activity has to forward its onActivityResult here, where
 * the selected LocalMedia list is handed to the PickerCallback; the Context is cast to Activity
 * throughout, so it must be one.
 */
package app.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.dialog.PhotoSelectDialog;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.permission.PermissionCallback;
import com.kk.opencommon.permission.PermissionRequest;
import com.kk.opencommon.permission.PermissionTips.PermissionGroups;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.List;

public class PicturePicker {

    /**
     * Passed unchanged to the library's selectionMode, so these values must match what
     * PictureSelector expects for single and multiple choice.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    // 默认选择模式
    private static final int DEFAULT_SELECTION_MODE = MODE_MULTI;
    private static final int DEFAULT_MAX_SELECT_NUM = 1;

    private PickerCallback callback;
    /**
     * Crop is on by default; when on, both launch paths crop to a fixed 1:1 ratio with free-style
     * cropping disabled.
     */
    private boolean enableCrop = true;
    private int maxSelectNum = 1;
    private int selectionMode = DEFAULT_SELECTION_MODE;
    private Context context;

    public PicturePicker(Context context) {
        this.context = context;
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    public void setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void pick() {
        // Starts with no preselected images.
        pickWithPermission(null);
    }

    /**
     * medias is only forwarded to the gallery as the already-selected list; the camera path always
     * passes null. A null context makes this a no-op.
     */
    public void pickWithPermission(final List<LocalMedia> medias) {
        if (context == null) {
            return;
        }

        PermissionRequest.from((Activity) context)
                .setOptions(true, false)
                .addPermissionGroups(PermissionGroups.STORAGE)
                .addPermissionGroups(PermissionGroups.CAMERA)
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List<String> granted, boolean allGranted) {
                        // If any requested permission is refused, neither the dialog nor a picker
                        // opens, and nothing is reported to the callback.
                        if (allGranted) {
                            openChooser(medias);
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied) {

                    }
                });
    }

    private void openChooser(final List<LocalMedia> medias) {
        new PhotoSelectDialog(context).setSelectListener(new PhotoSelectDialog.SelectListener() {
            @Override
            public void onCameraSelected() {
                openCamera();
            }

            @Override
            public void onAlbumSelected() {
                openGallery(medias);
            }
        });
    }

    private void openGallery(List<LocalMedia> list) {
        // Images only with GIFs excluded, a three-column grid, a camera tile inside the gallery,
        // and compression off; the 188 here must stay equal to the code checked in
        // onActivityResult.
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(selectionMode)
                .imageSpanCount(3)
                .previewImage(false)
                .maxSelectNum(maxSelectNum)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(enableCrop)
                .compress(false)
                .sizeMultiplier(0.5f)
                .withAspectRatio(1, 1)//裁剪比列
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(list)// 传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult
    }


    /**
     * 启动相机
     */
    private void openCamera() {
        // Same look and crop settings as the gallery, but capturing a new photo with no
        // preselected media.
        PictureSelector.create((Activity) context)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(selectionMode)
                .previewImage(false)
                .maxSelectNum(maxSelectNum)
                .imageSpanCount(3)
                .previewVideo(false)
                .enablePreviewAudio(true)
                .isCamera(true)
                .enableCrop(enableCrop)
                .compress(false)
                .sizeMultiplier(0.5f)
                .withAspectRatio(1, 1)//裁剪比列
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(null)
                .previewEggs(false)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult
    }

    /**
     * Results are handled only when they are RESULT_OK, carry request code 188 and a callback is
     * set; anything else is dropped silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188 && callback != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // A null or empty list from obtainMultipleResult is reported as onEmpty rather
                // than passing an empty list to onSelected.
                if (selectList == null || selectList.isEmpty()) {
                    callback.onEmpty();
                } else {
                    callback.onSelected(selectList);
                }
            }
        }
    }

    /**
     * Removes the picker library's cache directory for this context; does nothing without a
     * context.
     */
    public void clearCache() {
        if (context != null) {
            PictureFileUtils.deleteCacheDirFile(context);
        }
    }

    public interface PickerCallback {
        void onEmpty();
        void onSelected(List<LocalMedia> list);
        void onModeChanged(int selectionMode);
    }
}
