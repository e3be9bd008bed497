/*
 * Shows a modal confirmation dialog with title, message, up to three buttons (ok, cancel, warning)
 * and an optional check row, usually configured through the nested Builder. Builder.build copies
 * its settings into the dialog's fields; the views are looked up and filled only in onCreate, so
 * text given through setTitleText or setMessageText must be set before the dialog is first shown.
 * onCreate first forces touch-outside cancel off, then runs the Builder's show callback, which
 * applies the cancelable and touch-outside options last. When the window detaches, every click
 * listener is dropped and the dismiss callback fires once.
 */
package com.kk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;

import functions.Action0;
import functions.Action1;

/**
 * A dialog with ok/cancel/warning buttons and an optional check box.
 * */
public class ConfirmDialog extends Dialog {
	/**
	 * Receives the dialog itself, so a handler can read isChecked() or dismiss it.
	 */
	public static interface ClickListener {
		void onClick(ConfirmDialog dialog);
	}

	private TextView okButton;
	private TextView cancelButton;
	private TextView warningView;
	private TextView titleView;
	private TextView messageView;
	/**
	 * Each button has two slots, a listener and a callback; a click runs the listener first, then
	 * the callback.
	 */
	private ClickListener okListener;
	private ClickListener cancelListener;
	private ClickListener warningListener;
	private ClickListener okCallback;
	private ClickListener cancelCallback;
	private ClickListener warningCallback;
	private String okText;
	private String cancelText;
	private String warningText;
	private CharSequence titleText;
	private CharSequence messageText;
	private boolean hideCancel;
	private String checkText;
	private View checkLayout;
	private ImageView checkIcon;
	/**
	 * Boxed, but the false initial value keeps it non-null unless the Builder passes null, which
	 * build skips.
	 */
	Boolean checked = false;
	/**
	 * Stays false for dialogs made with the constructor; the Builder defaults it to true.
	 */
	private boolean dismissOnClick; // Dismiss on click
	/**
	 * Runs from clearCallback when the window detaches, at most once, since it is cleared after
	 * use.
	 */
	public void setDismissCallback(Action0 callback) {
		dismissCallback = callback;
	}

	Action0 dismissCallback;

	/**
	 * A null text keeps the earlier button text, but the listener is always replaced, so passing
	 * null removes it.
	 */
	public void setOkButton(String text, ClickListener listener) {
		if (text != null) {
			okText = text;
		}
		this.okListener = listener;
	}

	public void setCancelButton(String text, ClickListener listener) {
		if (text != null) {
			cancelText = text;
		}
		cancelListener = listener;
	}

	public void setWarningButton(String text, ClickListener listener) {
		if (text != null) {
			warningText = text;
		}

		warningListener = listener;
	}

	public void setOkCallback(ClickListener callback) {
		okCallback = callback;
	}

	public void setCancelCallback(ClickListener callback) {
		cancelCallback = callback;
	}

	public void setWarningCallback(ClickListener callback) {
		warningCallback = callback;
	}

	public ConfirmDialog(Context context) {

		super(context, R.style.Theme_KKDialog);
	}

	/**
	 * Order matters: bindViews must run before bindClickListeners, which relies on checkIcon
	 * having been found, and updateViews needs all views bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_dialog);
		setCanceledOnTouchOutside(false);

		bindViews();
		bindClickListeners();
		updateViews();

		// Runs after setCanceledOnTouchOutside(false), so a value applied by the callback
		// overrides that default.
		if(showCallback != null) {
			showCallback.invoke(this);
		}
	}
	public void setShowCallback(Action1<Dialog> callback) {
		showCallback = callback;
	}
	Action1<Dialog> showCallback;

	private void bindClickListeners() {
		final ConfirmDialog self = this;
		okButton.setOnClickListener(v -> self.onOkClicked(v));
		cancelButton.setOnClickListener(v -> self.onCancelClicked(v));
		warningView.setOnClickListener(v -> self.onWarningClicked(v));
		// checkIcon is only found when check text was given, so with no check row there is no
		// toggle handler.
		if(checkIcon != null) {
			updateCheckIcon();
			checkLayout.setOnClickListener((v) -> self.toggleChecked(v));
		}
	}
	private void onOkClicked(View v) {
		if (okListener != null) {
			okListener.onClick(ConfirmDialog.this);
		}

		if (okCallback != null) {
			okCallback.onClick(ConfirmDialog.this);
		}

		// With dismissOnClick false the caller's listener must dismiss the dialog itself.
		if(dismissOnClick) {
			this.dismiss();
		}
	}

	private void onCancelClicked(View v) {
		if (cancelListener != null) {
			cancelListener.onClick(ConfirmDialog.this);
		}
		if (cancelCallback != null) {
			cancelCallback.onClick(ConfirmDialog.this);
		}

		if(dismissOnClick) {
			this.dismiss();
		}
	}

	private void onWarningClicked(View v) {
		if (warningListener != null) {
			warningListener.onClick(ConfirmDialog.this);
		}

		if (warningCallback != null) {
			warningCallback.onClick(ConfirmDialog.this);
		}

		if(dismissOnClick) {
			this.dismiss();
		}
	}

	private void toggleChecked(View v) {
		checked = !checked;
		updateCheckIcon();
	}
	public boolean isChecked() {
		return checked;
	}
	private void updateCheckIcon() {
		// Unchecked shows a transparent colour resource in place of the check drawable, so the
		// icon area stays empty.
		checkIcon.setImageResource(checked ? R.drawable.kk_checkbox_select : R.color.transparent);
	}
	private void bindViews() {
		okButton = findViewById(R.id.ok);
		cancelButton = findViewById(R.id.cancel);
		warningView = findViewById(R.id.warning);
		titleView = findViewById(R.id.title);
		messageView = findViewById(R.id.message);
		// hideCancel is applied here, before updateViews runs.
		if(hideCancel) {
			cancelButton.setVisibility(View.GONE);
		}
		checkLayout = findViewById(R.id.check_layout);

		// An empty or null checkText hides the whole check row and leaves checkIcon null.
		if(TextUtils.isEmpty(checkText)) {
			checkLayout.setVisibility(View.GONE);
		}
		else {
			checkLayout.setVisibility(View.VISIBLE);
			((TextView) checkLayout.findViewById(R.id.check_info)).setText(checkText);
			checkIcon = checkLayout.findViewById(R.id.check_icon);
		}
	}

	/**
	 * Only acts after onCreate has bound messageView; before that, or for empty text, the call
	 * does nothing, so the text is not stored either.
	 */
	public void setMessage(CharSequence text) {
		if(messageView != null && !TextUtils.isEmpty(text)) {
			messageText = text;
			messageView.setText(text);
		}
	}

	/**
	 * Stored only; it is read by updateViews in onCreate, so changing it after the dialog was
	 * created does not refresh the view.
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearCallback();
	}

	/**
	 * Nulls every listener and callback so none of them fires after the window goes away.
	 */
	private void clearCallback() {
		okListener = null;
		cancelListener = null;
		warningListener =  null;
		okCallback = null;
		warningCallback = null;
		cancelCallback = null;
		if(dismissCallback != null) {
			dismissCallback.invoke();
			dismissCallback = null;
		}
	}

	private void updateViews() {
		// A message is placed in messageView and made visible only when a title exists; with title
		// null and message "Delete?", "Delete?" goes into titleView instead and messageView stays
		// as the layout defines it.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
			if (!TextUtils.isEmpty(messageText)) {
				messageView.setText(messageText);
				messageView.setVisibility(View.VISIBLE);
			}
		} else if (!TextUtils.isEmpty(messageText)) {
			titleView.setText(messageText);
		}
		// Buttons are only set visible when they have text; without text their visibility is left
		// as the layout defines it.
		if (!TextUtils.isEmpty(okText)) {
			okButton.setText(okText);
			okButton.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(warningText)) {
			warningView.setText(warningText);
			warningView.setVisibility(View.VISIBLE);
		}
	}

	public static class Builder {
		private final Context context;

		private CharSequence title;
		private CharSequence message;
		/**
		 * Applied in applyOptions through the show callback, so the dialog is not cancelable
		 * unless this is set to true.
		 */
		private boolean cancelable = false;
		private String warningText;

		private String okText;
		private ClickListener okListener;
		private String cancelText;
		private ClickListener cancelListener;
		private ClickListener warningListener;
		private ClickListener okCallback;
		private ClickListener cancelCallback;
		private ClickListener warningCallback;
		private boolean hideCancel = false;
		/**
		 * Null means no choice was made, leaving the false set in onCreate.
		 */
		private Boolean canceledOnTouchOutside;
		private String checkText;

		private Boolean checked;
		private boolean dismissOnClick = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitleRes(int titleRes) {
			this.title = AppUtils.getStringById(titleRes);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessageRes(int messageRes) {
			this.message = AppUtils.getStringById(messageRes);
			return this;
		}

		public Builder setCheckTextRes(int textRes) { this.checkText = AppUtils.getStringById(textRes); return this; }
		public Builder setCheckTextResWithState(int textRes, Boolean checked) { this.checkText = AppUtils.getStringById(textRes); this.checked = checked; return this; }
		public Builder setCheckText(String text) {
			this.checkText = text;
			return this;
		}

		public Builder setCheckTextWithState(String text, Boolean checked) {
			this.checkText = text;
			this.checked = checked;
			return this;
		}

		public Builder setOkButton(String okButton, ClickListener okListener) {
			this.okText = okButton;
			this.okListener = okListener;
			return this;
		}

		/*
			Not dismiss on click ok/cancel/warning.
		 */
		public Builder setNotDismissOnClick() {
			this.dismissOnClick = false;
			return this;
		}

		public Builder setOkText(String okText) {
			return setOkButton(okText, null);
		}

		public Builder setOkTextRes(int okTextRes) {
			return setOkButton(AppUtils.getStringById(okTextRes), null);
		}

		public Builder setOkButtonRes(int okButtonRes, ClickListener okListener) {
			return setOkButton(AppUtils.getStringById(okButtonRes), okListener);
		}

		/**
		 * Also sets the ok text to the kk_ok string, replacing any earlier ok text.
		 */
		public Builder setOkListener(ClickListener okListener) {
			return setOkButtonRes(R.string.kk_ok, okListener);
		}

		public Builder setOkCallback(ClickListener callback) {
			this.okCallback = callback;
			return this;
		}

		public Builder setCancelButton(String cancelText,
				ClickListener cancelListener) {
			this.cancelText = cancelText;
			this.cancelListener = cancelListener;
			return this;
		}

		public Builder setCancelTextRes(int cancelTextRes) {
			return setCancelButton(AppUtils.getStringById(cancelTextRes), null);
		}

		public Builder setCancelCallback(ClickListener callback) {
			this.cancelCallback = callback;
			return this;
		}

		public Builder setWarningButton(String warningText,
				ClickListener warningListener) {
			this.warningText = warningText;
			this.warningListener = warningListener;
			return this;
		}

		public Builder setWarningButtonRes(int warningTextRes, ClickListener warningListener) {
			return setWarningButton(AppUtils.getStringById(warningTextRes), warningListener);
		}

		public Builder setWarningCallback(ClickListener callback) {
			this.warningCallback = callback;
			return this;
		}

		/**
		 * Unlike setWarningButton, this keeps the warning text already set.
		 */
		public Builder setWarningListener(ClickListener warningListener) {
			this.warningListener = warningListener;
			return this;
		}

		public Builder setCancelButtonRes(int cancelTextRes,
				ClickListener cancelListener) {
			return setCancelButton(AppUtils.getStringById(cancelTextRes),
					cancelListener);
		}

		public Builder setCancelText(String cancelText) {
			return setCancelButton(cancelText, null);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setHideCancel() {
			hideCancel = true;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current settings; the Builder can be reused.
		 */
		public ConfirmDialog build() {
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.titleText = title;
			dialog.messageText = message;
			dialog.checkText = checkText;
			// Keep the dialog's default unchecked state when no state was given
			if (checked != null) {
				dialog.checked = checked;
			}

			dialog.setOkButton(okText, okListener);
			dialog.setCancelButton(cancelText, cancelListener);
			dialog.setWarningButton(warningText, warningListener);

			dialog.setOkCallback(okCallback);
			dialog.setCancelCallback(cancelCallback);
			dialog.setWarningCallback(warningCallback);

			dialog.hideCancel = hideCancel;
			dialog.dismissOnClick = dismissOnClick;

			// Captures this Builder, so its cancelable and touch-outside values are read when the
			// dialog is created, not when build is called.
			dialog.setShowCallback((self) -> applyOptions(self));

			return dialog;
		}

		private void applyOptions(Dialog dialog) {
			dialog.setCancelable(cancelable);
			if(canceledOnTouchOutside != null) {
				dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			}
		}

		/**
		 * Takes a Boolean so that null can restore the default of leaving the onCreate value.
		 */
		public Builder setCanceledOnTouchOutside2(Boolean value) {
			this.canceledOnTouchOutside = value;
			return this;
		}
	}
}
