/*
 * Progress dialog with a custom layout and an optional text line below the spinner. The message
 * can be set before or after the dialog is created: setMessage stores it, initView applies the
 * stored value when onCreate inflates the layout, and once the text view exists setMessage applies
 * it directly.
 */
package com.kk.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.bratera.eiduo.dfkt.R;

public class LoadingDialog extends ProgressDialog {
    private CharSequence message;

    private TextView messageView;

    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Replaces the spinner drawable on Honeycomb and later only; older releases keep the
        // theme's indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.kk_progress_dialog_meshow));
        }
    }

    private void initView() {
        View content = LayoutInflater.from(context).inflate(R.layout.kk_progressdialog, null);
        messageView = content.findViewById(R.id.progress_loading_txt);
        // An empty or null message hides the text view so the spinner stands alone.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        setContentView(content);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
