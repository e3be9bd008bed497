/*
 * Shows details of a downloaded course file that cannot be previewed in the app: a type icon, the
 * course file's name and the size of the local file, with actions to share it or open it in
 * another app. start passes the CourseFile and the local path through the Intent. onCreate leaves
 * the screen unpopulated when the CourseFile is absent, or when the path is empty or missing on
 * disk, so initViews and both click handlers can rely on file being set.
 */
package com.bratera.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.date.ExternalFileOpener;

import app.util.FileOpener;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;

import java.io.File;

/**
 * 文件预览界面，在无法预览的情况下
 */

public class FileCantDisplayActivity extends BaseTitleActivity {

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String KEY_COURSE_FILE = "key_course_file";
    private static final String KEY_FILE_PATH = "key_file_path";
    private static final String TAG = "FileCantDisplayActivity";

    private File file;
    private CourseFile courseFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_file_cant_preview_activity);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra(KEY_FILE_PATH);
        courseFile = (CourseFile) intent.getSerializableExtra(KEY_COURSE_FILE);
        // Both early returns leave the layout showing but without a title, icon, text or click
        // handlers.
        if(courseFile==null){
            return;
        }
        if(!TextUtils.isEmpty(filePath)){
            file = new File(filePath);
        }
        if(file==null || !file.exists()){
            Logger.verbose(TAG,"file not exist");
            return;
        }
        initViews();
    }

    private void initViews() {
        // The title uses the name of the file on disk, while the body text uses the course file's
        // own name.
        setTitle(file.getName());
        setRightImageRes(R.drawable.kk_share_icon);
        setRightImageClickListener(v -> onTokenDialogConfirm(v));
        ImageView imFileType = findViewById(R.id.im_file_type);
        // Codes 0–8 each pick an icon; any other value keeps kk_unknow.
        // FileDownloadActivity.initViews uses the same mapping, so keep the two in step.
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
        // The size is measured from the file on disk, not taken from the course data.
        long fileSize = file.length();
        TextView tvFileSize = findViewById(R.id.tv_size);
        tvFileSize.setText(AppUtils.formatFileSize(fileSize));
        findViewById(R.id.tv_other_open).setOnClickListener(v -> onUpgradeClick(v));
    }

    // 分享文件
    private void onTokenDialogConfirm(View view) {
        // Reachable only after initViews has run, so file is non-null here and in the handler
        // below.
        FileOpener.shareFile(this, file.getPath());
    }

    // 用其他软件打开
    private void onUpgradeClick(View view) {
        ExternalFileOpener.openFile(this, file.getPath());
    }
    /**
     * Launches nothing when the path is empty or the course file is null, the same inputs onCreate
     * checks again.
     */
    public static void start(Context activity, CourseFile courseFile, String filePath) {
        if(TextUtils.isEmpty(filePath)  || courseFile == null){
            return;
        }
        Intent intent = new Intent(activity, FileCantDisplayActivity.class);
        intent.putExtra(KEY_COURSE_FILE, courseFile);
        intent.putExtra(KEY_FILE_PATH, filePath);
        activity.startActivity(intent);
    }
}
