/*
 * A two-choice picker for camera or album that forwards the choice to a SelectListener and then
 * closes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.widget.BaseDialog;

/**
 * 拍照、选择相册
 */

public class PhotoSelectDialog extends BaseDialog {
    private View cameraView;
    private View albumView;

    public interface SelectListener {
        void onCameraSelected();

        void onAlbumSelected();
    }

    public PhotoSelectDialog(@NonNull Context context) {
        super(context);
    }

    public void setSelectListener(SelectListener listener) {
        // show() runs first because onCreate, which looks up both views, runs on the first show.
        // With a null listener the dialog still appears, but its buttons do nothing.
        show();
        if (listener != null) {
            cameraView.setOnClickListener(v -> onCameraClicked(listener, v));
            albumView.setOnClickListener(v -> onAlbumClicked(listener, v));
        }
    }

    private void onCameraClicked(SelectListener listener, View v) {
        // The listener runs before cancel(), so it still sees the dialog as showing.
        listener.onCameraSelected();
        cancel();
    }

    private void onAlbumClicked(SelectListener listener, View v) {
        listener.onAlbumSelected();
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraView = findViewById(R.id.tv_camera);
        albumView = findViewById(R.id.tv_album);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_photo_select_dialog;
    }
}
