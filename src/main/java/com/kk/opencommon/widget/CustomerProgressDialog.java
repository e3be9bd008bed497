/*
 * Shows a progress dialog with a custom default theme. On API 11 and up, creation swaps in a
 * custom indeterminate drawable and stops outside touches from cancelling the dialog.
 */
package com.kk.opencommon.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import com.bratera.eiduo.dfkt.R;

public class CustomerProgressDialog extends ProgressDialog {

	private Context context = null;
	
	public CustomerProgressDialog(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.context = context;
	}

	public CustomerProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below Honeycomb the default spinner and the platform's outside-touch behaviour are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.kk_progress_dialog_meshow));
			setCanceledOnTouchOutside(false);
		}
	}
	
	
}
