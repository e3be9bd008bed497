/*
 * Second privacy-consent dialog, shown after the first is declined, which the back key and outside
 * touches cannot close. It builds the same two linked ranges over the policy text as
 * PrivacyDialog. Agreeing stores the current version code as the accepted privacy version, closes
 * the dialog and calls the listener. Declining again finishes every activity and kills the
 * process, so the app cannot go on without consent.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.UserSession;
import com.kk.common.http.EnvConfig;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 隐私政策
 */

public class PrivacyDialog2 extends BaseDialog {
    public static final String TAG = "Privacy2Dialog";

    private View agreeView;
    private View disagreeView;
    private TextView contentText;
    private View.OnClickListener agreeListener;

    public PrivacyDialog2(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        contentText = findViewById(R.id.read);
        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);

        agreeView.setOnClickListener(v -> onAgreeClicked(v));
        disagreeView.setOnClickListener(v -> onDisagreeClicked(v));

        SpannableString sp2 = new SpannableString(AppUtils.getStringById(R.string.kk_privacy_read));
        // Offsets 14 to 20 and 7 to 13 are character positions in the resource string, with the
        // end excluded; they must follow any change to that text.
        sp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The enter and exit calls bracket the click for the click instrumentation.
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                H5Activity.startWithTitleAndUrl(context, context.getString(R.string.kk_privacy_statement),
                        EnvConfig.localUrl("https://www.campus.example/container/mobile/privacy.jsp"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(AppUtils.getColorById(R.color.kk_2FABFF));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                H5Activity.startWithUrl(context, EnvConfig.ServerUrl.SERVICES.getUrl());
                NBSActionInstrumentation.onClickEventExit();
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(AppUtils.getColorById(R.color.kk_2FABFF));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(sp2);
        // Without LinkMovementMethod the spans would not receive taps; the transparent highlight
        // hides the pressed background.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(AppUtils.getColorById(R.color.transparent));
    }

    private void onAgreeClicked(View v) {
        // Stores consent before the listener runs, like the first dialog.
        UserSession.getInstance().setAgreePrivacyVersion(AppUtils.getVersionCode());
        dismiss();
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }

    private void onDisagreeClicked(View v) {
        dismiss();
        // Finishing every activity before killing the process leaves nothing to restore.
        BaseApp.getInstance().finishAllActivities();
        Process.killProcess(Process.myPid());
    }

    public void setOnAgreeListener(View.OnClickListener listener) {
        this.agreeListener = listener;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.kk_privacy_dialog2;
    }
}
