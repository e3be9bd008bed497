/*
 * Shows a dimmed 300×352dp dialog with a picture and a role-dependent tip, offering save,
 * don't-save and close. Save and don't-save call the matching MarkListener method before
 * dismissing, while close dismisses without calling it. The picture comes either from a URL
 * through GlideUtil or from a local file decoded here. The views exist only after onShow, so
 * loadPic and loadImage have to follow it. A bitmap decoded by loadImage is recycled when the
 * popup is dismissed.
 */
package dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;
import app.util2.Logger;
import app.webtools.GlideUtil;

import com.bratera.eiduo.dfkt.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

import ui.popup.BasePopup;

@NBSInstrumented
public class MarkPop extends BasePopup {

    private ImageView closeView;

    private ImageView picView;

    private View dontSaveView;
    private View saveView;

    private MarkListener listener;

    private MarkRole role;

    /**
     * Owned by this popup: only loadImage sets it and onDismissed recycles it.
     */
    private Bitmap bitmap;

    private TextView markTipView;

    public MarkPop(Context context, MarkRole role) {
        super(context);
        this.role = role;
    }

    @Override
    public int getWidth() {
        return AppUtils.dpToPx(300.0F);
    }

    @Override
    public int getHeight() {
        return AppUtils.dpToPx(352.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_imp_pop;
    }

    public void setDismissCallback(MarkListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShow() {
        closeView = findView(R.id.im_close);
        picView = findView(R.id.im_pic);
        dontSaveView = findView(R.id.tv_dont_save);
        saveView = findView(R.id.tv_save);
        markTipView = findView(R.id.tv_mark_tip);

        // Any role other than TEACHER, including null, gets the student tip.
        if (role == MarkRole.TEACHER) {
            markTipView.setText(R.string.op_teacher_mark);
        } else {
            markTipView.setText(R.string.op_student_mark);
        }

        closeView.setOnClickListener((view) -> onCloseClick(view));
        dontSaveView.setOnClickListener((view) -> onDontSaveClick(view));
        saveView.setOnClickListener((view) -> onSaveClick(view));
    }

    /**
     * Close skips the listener, unlike the other two buttons.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDontSaveClick(View view) {
        if (listener != null) {
            listener.onDontSave();
        }
        dismiss();
    }

    private void onSaveClick(View view) {
        if (listener != null) {
            listener.onSave();
        }
        dismiss();
    }

    public void loadPic(String pic) {
        // An empty or null URL is ignored, and so is a call made before onShow has found picView.
        if (TextUtils.isEmpty(pic) || picView == null) {
            return;
        }
        GlideUtil.loadPoster(context, pic, AppUtils.dpToPx(230.0F), AppUtils.dpToPx(130.0F), picView);
    }

    public void loadImage(File file) {
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size above 1 decodes a smaller bitmap to save memory. The chosen value is
            // logged.
            options.inSampleSize = 3;
            Logger.logInfo("MarkPop", "inSampleSize = " + options.inSampleSize);
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getPath(), options);
            // decodeFile returns null for unreadable data, and then the view is left unchanged.
            if (bitmap != null) {
                picView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // The isRecycled check stops a second dismissal from recycling the same bitmap twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean isDismissOnTouchOutside() {
        return false;
    }

    @Override
    public boolean isDimBackground() {
        return true;
    }

    public interface MarkListener {
        void onSave();
        void onDontSave();
    }

    public enum MarkRole {
        STUDENT, TEACHER
    }
}
