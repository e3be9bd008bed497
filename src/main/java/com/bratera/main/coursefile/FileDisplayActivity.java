/*
 * Previews a local file inside the app with SuperFileView2, which depends on the QbSdk (Tencent
 * X5) core. If the core is not yet initialized, onCreate shows a loading dialog and defers
 * initViews until the X5 view-init callback fires. initViews reads the path and title from the
 * Intent, then shows either the preview or a no-file view and wires the share action. A failed
 * preview offers a dialog whose button closes the screen, and onDestroy releases the viewer.
 */
package com.bratera.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.util.FileOpener;

import com.bratera.eiduo.dfkt.R;
import com.bratera.widget.SuperFileView2;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

/**
 * 文件预览界面，在可以预览的情况下使用
 */

public class FileDisplayActivity extends BaseTitleActivity {
    private static final String KEY_FILE_PATH = "key_file_path";
    private static final String KEY_FILE_NAME = "key_file_name";
    private SuperFileView2 superFileView;
    private View noFileView;
    private String TAG = "FileDisplayActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        if(QbSdk.isTbsCoreInited()){
            initViews();
        }else{
            // initViews runs in onViewInitFinished whatever its boolean result, so the preview is
            // attempted even when view init reports false.
            showLoadingDialog("正在初始化预览插件");
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.i("xlg", "onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    Log.i("xlg", "onViewInitFinished => " + b);
                    dismissLoadingDialog();
                    initViews();
                }
            });        }
    }

    public void initViews() {
        String filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        setRightImageRes(R.drawable.kk_share_icon);
        superFileView = findViewById(R.id.superFileView);
        noFileView = findViewById(R.id.tv_no_file);

        // Empty paths and missing files both end in showNoFile; the share icon is then shown
        // without a click handler and the title stays unset.
        if(TextUtils.isEmpty(filePath)) {
            showNoFile();
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                superFileView.displayFile(file, b -> onPreviewResult(b));
                setRightImageClickListener(v -> onOpenExternal(filePath,v));
                setTitle(getIntent().getStringExtra(KEY_FILE_NAME));
            } else {
                showNoFile();
            }
        }
    }

    /**
     * Called by the viewer with its outcome; on failure a non-cancelable one-button dialog
     * appears, and its button finishes the activity.
     */
    private void onPreviewResult(boolean b) {
        if(!b){
            AppUtils.buildConfirmDialogDefault(this,
                    "文件预览失败，请重新打开",null,
                    AppUtils.getStringById(R.string.kk_i_know),v -> onUpgradeClick(v),
                    null,null,false,false).show();
        }
    }

    private void onUpgradeClick(View v) {
        finish();
    }

    private void onOpenExternal(String filePath, View v) {
        FileOpener.shareFile(this,filePath);
    }

    private void showNoFile() {
        superFileView.setVisibility(View.GONE);
        noFileView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG,"FileDisplayActivity-->onDestroy");
        // superFileView is still null if the activity is destroyed before initViews ran, e.g.
        // while X5 is still initializing.
        if (superFileView != null) {
            superFileView.release();
        }
    }

    public static void start(Context activity, String filePath, String fileName) {
        Intent intent = new Intent(activity, FileDisplayActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_FILE_NAME, fileName);
        activity.startActivity(intent);
    }
}
