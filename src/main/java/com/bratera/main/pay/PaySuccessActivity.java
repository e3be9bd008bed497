/*
 * Confirms a finished payment, with one button that opens the order in OrderDetailActivity and one
 * that closes the screen. The order id comes from the key_order_id extra. When it is 0 or below,
 * the view-order button is hidden and event type 3 is posted.
 */
package com.bratera.main.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.event.EventPoster;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;

public class PaySuccessActivity extends BaseTitleActivity {

	private long orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_pay_success_activity);
		orderId = getIntent().getLongExtra("key_order_id", 0);

		setTitleBgColor(AppUtils.getColorById(R.color.kk_2FABFF));
		setLeftImageRes(R.drawable.kk_arrow_left_white);
		View view = findViewById(R.id.tv_check_order);
		view.setOnClickListener(v -> onTokenDialogConfirm(v));

		if (orderId <= 0) {
			view.setVisibility(View.GONE);
			EventPoster.postType(3);
		}

		findViewById(R.id.tv_finish).setOnClickListener(v -> onUpgradeClick(v));
	}

	private void onTokenDialogConfirm(View v) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		// Uses the same key_order_id extra that OrderDetailActivity reads.
		intent.putExtra("key_order_id", orderId);
		startActivity(intent);
	}

	private void onUpgradeClick(View v) {
		finish();
	}
}
