/*
 * Builds and shows a message dialog with confirm and cancel buttons. The nested builder only
 * collects texts, listeners and flags. create() constructs the dialog, shows it so onCreate can
 * look up the four text views, and then binds the builder's values to those views. Either button
 * runs its optional listener and then cancels the dialog, and the builder's flags decide whether
 * the back key and outside touches can dismiss it.
 */
package com.kk.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.bratera.eiduo.dfkt.R;


public class CommonDialog extends BaseDialog {

    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView titleView;

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_common_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups go through BaseDialog.findViewById, so they resolve against the inflated
        // layout; bindParams needs them to be non-null.
        messageView = findViewById(R.id.tv_message);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        titleView = findViewById(R.id.tv_tile);
    }

    /**
     * Must run after onCreate, because every view field is assigned there; create() keeps that
     * order by calling show() first.
     */
    private void bindParams(CommonDialogBuilder builder) {
        if (!TextUtils.isEmpty(builder.messageText)) {
            messageView.setText(builder.messageText);
        }
        // Applied after the plain text, so a spanned message replaces messageText when both are
        // set.
        if (builder.spannedMessage != null) {
            messageView.setText(builder.spannedMessage);
        }
        if (builder.centerGravity) {
            messageView.setGravity(Gravity.CENTER);
        }
        // An empty or null title hides the title row entirely instead of showing blank text.
        if (TextUtils.isEmpty(builder.titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.titleText);
        }

        // Set unconditionally, so a null confirmText shows an empty confirm button; this method
        // never hides the confirm button.
        confirmView.setText(builder.confirmText);
        // Without cancel text only one button remains, because the cancel view is removed from the
        // layout.
        if (TextUtils.isEmpty(builder.cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(builder.cancelText);
            cancelView.setVisibility(View.VISIBLE);
        }

        confirmView.setOnClickListener(view -> onPositiveClick(builder, view));
        cancelView.setOnClickListener(view -> onNegativeClick(builder, view));

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key and stops the dialog from cancelling, so
                // backCancelable false yields true and blocks it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return !builder.backCancelable;
                }
                return false;
            }
        });

        // Overrides the true that BaseDialog.onCreate set, because this runs after show().
        setCanceledOnTouchOutside(builder.outsideCancelable);
    }

    /**
     * The listener runs first, and the dialog is cancelled afterwards whatever the listener did.
     */
    private void onPositiveClick(CommonDialogBuilder builder, View view) {
        if (builder.confirmListener != null) {
            builder.confirmListener.onClick(view);
        }
        cancel();
    }

    private void onNegativeClick(CommonDialogBuilder builder, View view) {
        if (builder.cancelListener != null) {
            builder.cancelListener.onClick(view);
        }
        cancel();
    }

    public static class CommonDialogBuilder {
        private String titleText;
        private String messageText;
        private CharSequence spannedMessage;

        private String confirmText;
        private View.OnClickListener confirmListener;

        private String cancelText;
        private View.OnClickListener cancelListener;

        // 默认支持返回键取消
        private boolean backCancelable = true;
        // 默认支持弹窗外取消
        private boolean outsideCancelable = true;

        /**
         * Only switches the message to centred; false leaves the layout's own gravity.
         */
        private boolean centerGravity;

        private Context context;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }


        public CommonDialogBuilder setMessage(String message) {
            messageText = message;
            return this;
        }

        public CommonDialogBuilder setSpannedMessage(CharSequence message) {
            spannedMessage = message;
            return this;
        }


        public CommonDialogBuilder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }


        public CommonDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public CommonDialogBuilder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public CommonDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public CommonDialogBuilder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public CommonDialogBuilder setBackCancelable(boolean backCancelable) {
            this.backCancelable = backCancelable;
            return this;
        }

        public CommonDialogBuilder setOutsideCancelable(boolean outsideCancelable) {
            this.outsideCancelable = outsideCancelable;
            return this;
        }


        public CommonDialogBuilder setCenterGravity(boolean center) {
            this.centerGravity = center;
            return this;
        }

        /**
         * Each call makes and shows a new dialog, so the same builder can produce several.
         */
        public CommonDialog create() {
            CommonDialog commonDialog = new CommonDialog(context);
            commonDialog.show();
            commonDialog.bindParams(this);
            return commonDialog;
        }
    }
}
