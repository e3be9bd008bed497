/*
 * Shows an update prompt, downloads the new APK and hands it to the system package installer.
 * showUpdate must be called first: it shows the dialog, fills the title and notes, and chooses
 * forced or optional mode. The download starts either from the update button or at once when
 * autoDownload is set. FileDownloader callbacks move the progress bar and, on success, go to
 * onDownloaded, then installApk, then launchInstaller. The cancelled flag is the one piece of
 * state shared between the close button and the download callback.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import download.FileDownloader;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.back.UpdateInfo;
import com.kk.opencommon.permission.PermissionCallback;
import com.kk.opencommon.permission.PermissionRequest;
import com.kk.common.widget.BaseDialog;

import java.io.File;
import java.util.List;

/**
 * 更新提示：版本更新信息，下载进度，APP安装
 */

public class AppUpdateDialog extends BaseDialog {
    public static final String TAG = "UpdateDialog";
    private TextView titleView;
    private TextView contentText;
    private TextView updateButton;
    private View closeView;
    private ProgressBar progressBar;
    private View progressLayout;
    private UpdateInfo updateInfo;
    /**
     * Set only by the close handler wired in showUpdate; once true, a finished download is ignored
     * and no installer is opened.
     */
    private boolean cancelled;
    /**
     * When true, showUpdate starts the download itself instead of waiting for the update button.
     */
    private boolean autoDownload;

    public AppUpdateDialog(@NonNull Context context, boolean autoDownload) {
        super(context);
        this.autoDownload = autoDownload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        updateButton = findViewById(R.id.tv_update);
        closeView = findViewById(R.id.im_close);
        progressBar = findViewById(R.id.progress);
        progressLayout = findViewById(R.id.progress_layout);

        // showUpdate replaces this listener with one that also sets cancelled.
        closeView.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        cancel();
    }

    public void showUpdate(UpdateInfo updateInfo) {
        // With no info the dialog is never shown and nothing else changes.
        if (updateInfo == null) {
            return;
        }
        this.updateInfo = updateInfo;
        // show() must come first: onCreate runs on the first show and is where the views are
        // looked up, so setting text earlier would hit null fields.
        show();
        titleView.setText(updateInfo.title);
        contentText.setText(updateInfo.content);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A forced update hides the close icon and blocks the back key and outside touches, so the
        // user cannot leave the dialog. Both branches set every flag, so a reused dialog does not
        // keep the previous mode.
        if (updateInfo.forceUpdate) {
            closeView.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            closeView.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        closeView.setOnClickListener(v -> onCancelClicked(v));
        updateButton.setOnClickListener(v -> onUpdateClicked(v));
        if (autoDownload) {
            startDownload();
        }
    }

    private void onCancelClicked(View v) {
        cancelled = true;
        cancel();
    }

    private void onUpdateClicked(View v) {
        startDownload();
    }

    private void startDownload() {
        // When offline, the method only shows a toast; the update button stays visible, so the
        // user can try again.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToast("当前网络已断开，请重试");
            return;
        }
        // The file goes into AppConfig.updateDir under the name versionName + ".apk", for example
        // "2.3.0" gives "2.3.0.apk".
        FileDownloader.getInstance().download(updateInfo.downloadUrl, AppConfig.updateDir, updateInfo.versionName + ".apk", new FileDownloader.DownloadCallback() {

            @Override
            public void onDownloaded(File file) {
                // The user closed the dialog, so the finished file is left alone.
                if (cancelled) {
                    return;
                }
                AppUpdateDialog.this.onDownloaded(file);
            }

            @Override
            public void onProgress(int percent) {
                Logger.debug(TAG, "onDownloading => " + percent);
                // Posting through contentView runs the change on the thread that owns the view,
                // whatever thread calls back. The percent goes straight into setProgress, so the
                // bar's maximum decides how full it looks.
                contentView.post(() -> updateProgress(percent));
            }

            private void updateProgress(int percent) {
                progressBar.setProgress(percent);
            }

            @Override
            public void onFailure() {
                AppUtils.showToast("下载失败");
                AppUpdateDialog.this.cancel();
            }
        });

        // The button is swapped for the progress area as soon as the request is handed off, before
        // any callback arrives.
        updateButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void onDownloaded(File file) {
        if (file != null && file.exists()) {
            // The dialog's context must be an Activity, or this cast throws. If the activity is
            // finishing or destroyed, the method returns and no installer starts.
            Activity activity = (Activity) context;
            if (activity == null
                    || activity.isFinishing()
                    || activity.isDestroyed()) {
                return;
            }
            // Run on the UI thread because installApk touches the dialog and may open a permission
            // request.
            activity.runOnUiThread(() -> installApk(activity, file));
        } else {
            Logger.verbose(TAG, "apk file not exist");
        }
    }

    @SuppressWarnings("all")
    private void installApk(Activity activity, File apkFile) {
        // An optional update closes before the installer opens. A forced one stays up, so the app
        // behind it stays blocked if the install is abandoned.
        if (isShowing() && !updateInfo.forceUpdate) {
            cancel();
        }
        // From Android 8.0 on, installing an APK needs the unknown-sources permission; older
        // versions launch the installer directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先判断是否有安装未知来源应用的权限
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                launchInstaller(activity, apkFile);
            } else {
                PermissionRequest.from(activity)
                        .setOptions(true, false)
                        .addPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .request(new PermissionCallback() {

                            @Override
                            public void onResult(List<String> ptNameLi, boolean all) {
                                // The installer opens only when every requested permission was
                                // granted; a denial is only logged.
                                if (all) {
                                    launchInstaller(activity, apkFile);
                                }
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                Logger.debug(TAG, "requestAndInstallApk noPermission denied = " + list);
                            }
                        });
            }
        } else {
            launchInstaller(activity, apkFile);
        }
    }

    /**
     * Static and takes a plain Context; FLAG_ACTIVITY_NEW_TASK lets it start the installer from a
     * non-activity context.
     */
    private static void launchInstaller(Context ctx, File apkFile) {
        if (apkFile != null && apkFile.exists()) {
            Logger.debug(TAG, "install apk =======");
            Intent i = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces every flag, so it must come before the addFlags calls, or the
            // grant flags would be wiped.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(AppUtils.getFileUri(ctx, apkFile),
                    "application/vnd.android.package-archive");
            // These grants give the installer access to the file through the URI from
            // AppUtils.getFileUri.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ctx.startActivity(i);
        } else {
            Logger.verbose(TAG, "apk file not exist");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.kk_update_dialog;
    }
}
