/*
 * Popup that lets the user switch local video through a BaseRtcEngine, with a cancel option and a
 * full-screen shadow. Each showAtGravity rebuilds the views so the label matches the engine's
 * current previewing state. Choosing the action calls resumeVideo when the engine is previewing
 * and pauseVideo otherwise, then dismisses.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.rtc.BaseRtcEngine;

import com.bratera.eiduo.dfkt.R;
import popup.BasePopup;
import popup.PopupManager;

public class AudioChangeDialog extends BasePopup {

    private TextView changeText;
    private View cancelButton;
    private BaseRtcEngine rtcEngine;
    private View shadowView;

    public AudioChangeDialog(PopupManager mPopupManager, Context context,
                             BaseRtcEngine engine) {
        super(mPopupManager, context);
        rtcEngine = engine;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_audio_change_pop;
    }

    @Override
    protected void initView() {
        changeText = findViewById(R.id.tv_change);
        cancelButton = findViewById(R.id.tv_cancel);

        changeText.setOnClickListener(this::onChangeClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        // The label comes from the same isPreviewing state that onChangeClick reads, so the text
        // and the action stay in step.
        if (rtcEngine.isPreviewing()) {
            changeText.setText(R.string.op_show_video);
        } else {
            changeText.setText(R.string.op_close_video);
        }

        shadowView = findViewById(R.id.im_shadow);
        shadowView.setOnClickListener(this::onShadowClick);

        // The shadow appears 250 ms after setup; a tap on it closes the popup only when
        // isFocusable returns true.
        shadowView.postDelayed(this::showShadow, 250);
    }

    private void onChangeClick(View view) {
        if (rtcEngine.isPreviewing()) {
            rtcEngine.resumeVideo();
        } else {
            rtcEngine.pauseVideo();
        }

        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onShadowClick(View v) {
        if (isFocusable()) {
            dismiss();
        }
    }

    private void showShadow() {
        shadowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isDimBehind() {
        return false;
    }

    @Override
    public void showAtGravity(int gravity) {
        initView();
        super.showAtGravity(gravity);
    }

    /**
     * Width and height are both MATCH_PARENT, so the popup covers the whole window.
     */
    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}
