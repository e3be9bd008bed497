/*
 * Serves a WebView's file-input requests: it shows a two-item dialog (camera or gallery) and hands
 * the chosen Uri back through the WebView's callback. openFileChooser stores a single-Uri callback
 * and onShowFileChooser stores a Uri-array callback. The dialog item starts either a camera
 * capture, after a permission request, or a GET_CONTENT picker through startActivityForResult. The
 * host activity must forward its onActivityResult here, where the stored callback is answered and
 * then cleared. cameraFile and cameraUri carry the photo from openCamera to the camera result.
 */
package app.webtools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util2.AppEnvironment;
import app.util2.Logger;

import com.kk.opencommon.permission.PermissionCallback;
import com.kk.opencommon.permission.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class WebFileChooser {

    private Activity activity;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Request codes the host activity passes back to onActivityResult, so a picker result can be
     * told apart from a camera result.
     */
    public static final int REQUEST_FILE_CHOOSER = 8083;
    public static final int REQUEST_CAMERA = 8084;

    private AlertDialog chooserDialog;
    /**
     * Kept between openCamera and onActivityResult so the same Uri can be returned and
     * saveImageToGallery and deleteCameraFile can find the file.
     */
    private File cameraFile;
    private Uri cameraUri;

    /**
     * The context is cast, so it must be an Activity or a ClassCastException is thrown.
     */
    public WebFileChooser(Context context) {
        this.activity = (Activity) context;
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        filePathCallback = callback;
        showChooserDialog();
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        filePathsCallback = callback;
        showChooserDialog();
        // Returning true tells the WebView that this object will deliver the result through the
        // stored callback.
        return true;
    }

    /**
     * show file chooser dialog
     */
    private void showChooserDialog() {
        String[] items = {"拍照", "图库"};
        // The dialog cannot be dismissed with back or an outside touch, so onChooserCancel runs
        // only when dismissChooser calls cancel() or a camera-permission denial calls it directly.
        chooserDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setOnCancelListener(this::onChooserCancel)
                .setItems(items, this::onChooserItemSelected)
                .create();
        chooserDialog.show();
    }

    /**
     * Answers every pending callback with null and clears it, so a later onActivityResult cannot
     * answer it again.
     */
    private void onChooserCancel(DialogInterface dialog) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
    }

    private void onChooserItemSelected(DialogInterface dialog, int which) {
        // The index into items: 0 opens the camera, 1 opens the file browser, and any other value
        // does nothing.
        switch (which) {
            case 0:
                openCamera();
                break;
            case 1:
                openFileBrowser();
                break;
        }
    }

    public void dismissChooser() {
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.cancel();
        }
    }

    /**
     * open file browser, result arrives in {@link WebFileChooser#onActivityResult(int, int, Intent)}
     */
    private void openFileBrowser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; acceptType and the FileChooserParams are not consulted.
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER);
    }

    /**
     * open camera, will call {@link WebFileChooser#onActivityResult(int, int, Intent)}
     */
    private void openCamera() {
        // Asks for camera and storage permission before building the capture intent.
        PermissionRequest.from(activity)
                .setOptions(true, true)
                .addPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List<String> list, boolean allAuthorized) {
                        Logger.logInfo("WebPicChooser", "hasPermission");
                        AppEnvironment.ensureFilesDir();
                        // filesDir is concatenated directly, so it must end with a separator.
                        // currentThreadTimeMillis counts this thread's CPU time rather than
                        // wall-clock time.
                        cameraFile = new File(AppEnvironment.filesDir + "IMG_" + SystemClock.currentThreadTimeMillis() + ".jpg");
                        cameraUri = Uri.fromFile(cameraFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
                        }
                        Intent takePictureIntent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        Logger.logInfo("WebPicChooser", "noPermission");
                        // Only a denied CAMERA permission answers the pending callback with null;
                        // chooserDialog is passed only to fit the listener signature.
                        if (list.contains(Manifest.permission.CAMERA)) {
                            onChooserCancel(chooserDialog);
                        }
                    }
                });
    }

    /**
     * handle file chooser or camera result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For the picker, a cancel or missing data gives Uri.EMPTY to the single callback and an
        // empty array to the array callback. A success on the array path goes through
        // handleChooserResult, which delivers and clears the callback itself.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (filePathCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    filePathCallback.onReceiveValue(result);
                } else {
                    filePathCallback.onReceiveValue(Uri.EMPTY);
                }
                filePathCallback = null;
            } else if (filePathsCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    handleChooserResult(intent);
                } else {
                    filePathsCallback.onReceiveValue(new Uri[]{});
                }
                filePathsCallback = null;
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Camera results always return cameraUri, the Uri given as EXTRA_OUTPUT, rather than
            // intent data. On success the photo is also copied to the gallery.
            if (filePathsCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    filePathsCallback.onReceiveValue(new Uri[]{cameraUri});
                    saveImageToGallery();
                } else {
                    filePathsCallback.onReceiveValue(new Uri[]{});
                }
                filePathsCallback = null;
            } else if (filePathCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    filePathCallback.onReceiveValue(cameraUri);
                    saveImageToGallery();
                } else {
                    filePathCallback.onReceiveValue(Uri.EMPTY);
                }
                filePathCallback = null;
            }
        }
    }

    /**
     * Fills the array from ClipData items and then, if a data string is present, replaces it with
     * that single Uri. Because onActivityResult calls this only when getData() is non-null, the
     * data string always wins; for example, 3 clip items plus a data Uri yield one element.
     */
    private void handleChooserResult(Intent result) {
        Uri[] results = null;
        if (result != null) {
            String dataString = result.getDataString();
            ClipData clipData = result.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        filePathsCallback.onReceiveValue(results);
        filePathsCallback = null;
    }

    /**
     * save image from camera to gallery
     */
    private void saveImageToGallery() {
        if (cameraFile != null && cameraFile.exists()) {
            try {
                // insertImage copies the file into the media store, and a missing file is only
                // printed. The broadcast then asks the media scanner to index cameraUri.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), cameraFile.getAbsolutePath(), cameraFile.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
        }
    }

    public void deleteCameraFile() {
        // Removes the last captured photo; cameraFile keeps its value afterwards.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
    }
}
