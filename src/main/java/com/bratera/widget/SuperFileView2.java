/*
 * Each displayFile call adds a fresh TbsReaderView that fills this layout, asks it whether the
 * file's extension is supported, and opens the file only if so, with AppConfig.courseDir as its
 * temporary directory. The callback gets that answer synchronously, and release stops the latest
 * reader.
 */
package com.bratera.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.callback.Callback2;

import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/** Shows a local document in TBS's file reader. */
public class SuperFileView2 extends FrameLayout {
    private TbsReaderView readerView;

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tells the callback whether the reader can show the file's type. */
    public void displayFile(File file, Callback2<Boolean> callback) {
        readerView = new TbsReaderView(getContext(), (action, args, result) -> {
        });
        addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Support is judged from the extension of the file's name, not from its contents.
        boolean canShow = readerView.preOpen(AppUtils.getFileExtension(file.getName()), false);
        if (canShow) {
            Bundle bundle = new Bundle();
            bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
            bundle.putString(TbsReaderView.KEY_TEMP_PATH, AppConfig.courseDir);
            readerView.openFile(bundle);
        }
        callback.invoke(canShow);
    }

    public void release() {
        if (readerView != null) {
            readerView.onStop();
        }
    }
}
