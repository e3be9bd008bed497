/*
 * Builds the room's message dialog through AppDialogBuilder: the builder collects resource ids and
 * callbacks, then create inflates the layout and binds the three buttons. A button shows only when
 * it has a label, except the cancel button, which always shows. Every button dismisses the dialog
 * before it runs its callback.
 */
package com.kk.opencommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.callback.Callback2;

import com.bratera.eiduo.dfkt.R;

/**
 * The room's message dialog: a title, a message and up to three buttons (cancel, neutral,
 * positive); each button closes the dialog and then calls its callback.
 */
public class AppDialog extends Dialog {

    /**
     * Private, so dialogs come only from AppDialogBuilder.create. The layout is set here so the
     * views create looks up already exist.
     */
    private AppDialog(Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        setContentView(R.layout.op_app_dialog);
    }

    /**
     * textId 0 means no label was given. The view's own text is kept, and the button is hidden
     * unless it is the negative one.
     */
    private void bind(int viewId, int textId, Callback2<AppDialog> callback) {
        TextView button = findViewById(viewId);
        if (textId != 0) {
            button.setText(textId);
        }
        // With positiveText 0, tv_positive is GONE, while tv_negative stays VISIBLE even when
        // create passes 0 for it.
        button.setVisibility(textId != 0 || viewId == R.id.tv_negative ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            // The dialog is dismissed first, so a callback that opens another dialog or finishes
            // the screen does not find this one still showing.
            dismiss();
            if (callback != null) {
                callback.invoke(this);
            }
        });
    }

    /**
     * Holds the choices until create. Each setter returns the builder, so calls chain, and every
     * call to create builds a new dialog from the current values.
     */
    public static class AppDialogBuilder {
        private final Context context;
        /**
         * A string resource id that create passes to the message view.
         */
        private int message;
        private boolean cancelable = true;
        /**
         * Both start as true, so a dialog can be cancelled by back and by a touch outside unless
         * the caller turns that off.
         */
        private boolean canceledOnTouchOutside = true;
        private boolean noTitle;
        private int positiveText;
        private int neutralText;
        private Callback2<AppDialog> positive;
        private Callback2<AppDialog> neutral;
        private Callback2<AppDialog> negative;

        public AppDialogBuilder(Context context) {
            this.context = context;
        }

        public AppDialogBuilder setMessage(int message) {
            this.message = message;
            return this;
        }

        public AppDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AppDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public AppDialogBuilder setNoTitle() {
            this.noTitle = true;
            return this;
        }

        public AppDialogBuilder setPositiveButton(int text, Callback2<AppDialog> callback) {
            this.positiveText = text;
            this.positive = callback;
            return this;
        }

        public AppDialogBuilder setNeutralButton(int text, Callback2<AppDialog> callback) {
            this.neutralText = text;
            this.neutral = callback;
            return this;
        }

        /**
         * The cancel button gets no label here; it keeps the text its layout gives it.
         */
        public AppDialogBuilder setNegativeListener(Callback2<AppDialog> callback) {
            this.negative = callback;
            return this;
        }

        public AppDialog create() {
            AppDialog dialog = new AppDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.findViewById(R.id.tv_title).setVisibility(noTitle ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
            // Text id 0 keeps the layout's label, and because this is tv_negative it stays visible
            // with or without a callback.
            dialog.bind(R.id.tv_negative, 0, negative);
            dialog.bind(R.id.tv_neutral, neutralText, neutral);
            dialog.bind(R.id.tv_positive, positiveText, positive);
            return dialog;
        }
    }
}
