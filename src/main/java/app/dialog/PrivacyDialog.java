/*
 * Privacy-policy consent dialog that the back key and outside touches cannot close. Agreeing
 * stores the app's version code as the accepted privacy version and calls the caller's listener.
 * Disagreeing opens PrivacyDialog2 as a second chance; if the user agrees there, the same listener
 * runs. onCreate also makes two ranges of the policy text into links that open web pages, and it
 * caps the height of the content text after layout.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.http.EnvConfig;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 隐私政策
 */

public class PrivacyDialog extends BaseDialog {
    public static final String TAG = "UpdateDialog";

    private TextView policyView;
    private View agreeView;
    private View disagreeView;
    private View.OnClickListener agreeListener;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        policyView = findViewById(R.id.read);
        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);

        agreeView.setOnClickListener(this::onAgreeClicked);
        disagreeView.setOnClickListener(this::onDisagreeClicked);

        // Span offsets are character positions in this resource string, with the end excluded (14
        // to 20 covers characters 14 to 19). If the string is edited, the offsets must move with
        // it, or the links will cover the wrong words.
        SpannableString sp2 = new SpannableString(AppUtils.getStringById(R.string.kk_privacy_read));
        sp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The enter and exit calls bracket the click so the instrumentation records it as
                // one action.
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                H5Activity.startWithTitleAndUrl(context, context.getString(R.string.kk_privacy_statement),
                        EnvConfig.localUrl("https://www.campus.example/container/mobile/privacy.jsp"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link colour replaces the default, with no underline or shadow.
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
        policyView.setText(sp2);
        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // stops a tapped link from painting a background.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        policyView.setHighlightColor(AppUtils.getColorById(R.color.transparent));

        TextView contentView = findViewById(R.id.content);
        // Posted because the line count is only known after the text has been laid out.
        contentView.post(() -> adjustPolicyHeight(contentView));
    }

    private void onAgreeClicked(View v) {
        // The version is recorded before the listener runs, so the listener can already see
        // consent as given.
        UserSession.getInstance().setAgreePrivacyVersion(AppUtils.getVersionCode());
        dismiss();
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }

    private void onDisagreeClicked(View v) {
        dismiss();

        PrivacyDialog2 dialog2 = new PrivacyDialog2(context);
        // PrivacyDialog2 records the version itself when the user agrees there, so this forward
        // only runs the listener.
        dialog2.setOnAgreeListener(this::onSecondDialogAgreed);
        dialog2.show();
    }

    private void onSecondDialogAgreed(View v) {
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }

    /**
     * Estimates the text height as one line's height (font bottom minus top) times the line count,
     * and caps it at 242dp. Example: a 50px line height with 20 lines gives 1000px; at density 3,
     * 242dp is 726px, so the height is set to 726.
     */
    private static void adjustPolicyHeight(TextView tv) {
        Paint paint = tv.getPaint(); // 获得画笔
        Paint.FontMetrics fontMetrics = paint.getFontMetrics(); //获得系统默认字体的衡量值，是FontMetrics类的成员

        Logger.info(TAG, (fontMetrics.bottom - fontMetrics.top) + "  x  " + tv.getLineCount() + " = " + (fontMetrics.bottom - fontMetrics.top) * tv.getLineCount());
        Logger.info(TAG, " Util.dip2px(242) = " + AppUtils.dpToPx(242f));
        if ((fontMetrics.bottom - fontMetrics.top) * tv.getLineCount() > AppUtils.dpToPx(242f)) {
            ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
            layoutParams.height = AppUtils.dpToPx(242f);
            tv.setLayoutParams(layoutParams);
        }
    }

    public void setOnAgreeListener(View.OnClickListener listener) {
        this.agreeListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_privacy_dialog;
    }
}
