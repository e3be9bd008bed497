/*
 * Shows one order or refund record, fetched by the id passed in the key_order_id extra. onCreate
 * finds the views, hides the countdown, payment-info and pay-bar sections, then requests the
 * detail. On success the record is stored in order, handed to CourseCardBinder, and initViews
 * fills the fields by record type and status. For an unpaid order with time left, a CountDownTimer
 * runs until gmtAutoClosed, and the pay bar offers cancel (closeOrder) or pay (opens PayActivity).
 * Cancelling, or the countdown ending, posts event type 2 so order lists reload; onDestroy cancels
 * the timer.
 */
package com.bratera.main.pay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import app.event.EventPoster;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.CourseCardBinder;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.back.OrderDetailBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class OrderDetailActivity extends BaseTitleActivity {

	public static final String TAG = "OrderDetailActivity";
	/**
	 * The loaded record, null until getOrderDetail succeeds. The copy and pay handlers do nothing
	 * while it is null.
	 */
	private OrderDetail order;
	/**
	 * Read from the intent and 0 when the extra is missing. cancelOrder sends this id, not a field
	 * of order.
	 */
	private long mOrderId;
	private View timeLayout;
	private TextView timeView;
	private TextView payTextView;
	private TextView platformPayView;
	private TextView truePayView;
	private TextView payStatusView;
	private TextView orderNumView;
	private View copyButton;
	private View payInfoLayout;
	private View payBar;
	private TextView paymentView;
	private TextView payTimeView;
	private TextView refundTipView;
	private View cancelButton;
	private View confirmButton;
	private TextView orderNumTextView;
	private TextView orderTimeTextView;
	private TextView orderTimeView;
	private CourseCardBinder detailHelper;
	/**
	 * Created only for an unpaid order whose deadline has not passed.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kk_order_detail);
		setContentView(R.layout.kk_order_detail_activity);

		findViews();

		detailHelper = new CourseCardBinder(this, findViewById(R.id.root));

		mOrderId = getIntent().getLongExtra("key_order_id", 0);
		showDefaultLoading();
		loadOrderDetail();
	}

	private void loadOrderDetail() {
		// Ids of 0 or below are only logged, and no request is sent.
		if (mOrderId > 0) {
			CommonApi.initRetrofit().getOrderDetail(mOrderId, new ResponseCallback<OrderDetailBack>() {
				@Override
				public void onSuccess(@NonNull OrderDetailBack data) {
					if (data.orderInfo != null) {
						order = data.orderInfo;
						// The server time is copied onto the order so initViews can compute the
						// countdown against it instead of the device clock.
						order.systemDate = data.systemDate;

						if (order != null) {
							detailHelper.bindOrderDetail(order);
							detailHelper.showSchool();
						}
						initViews();
					}
					// The loading dialog is dismissed whether or not orderInfo was present.
					dismissLoadingDialog();
				}

				@Override
				public void onFailure(String code, String msg) {
					dismissLoadingDialog();
				}
			});
		} else {
			Logger.verbose(TAG, "mOrderId 小于0 => " + mOrderId);
		}
	}

	private void findViews() {
		payStatusView = findViewById(R.id.tv_pay_status);
		timeLayout = findViewById(R.id.linear_time);
		timeView = findViewById(R.id.tv_time);
		platformPayView = findViewById(R.id.tv_platform_pay);
		payTextView = findViewById(R.id.tv_pay_text);
		truePayView = findViewById(R.id.tv_true_pay);

		copyButton = findViewById(R.id.tv_copy);
		copyButton.setOnClickListener(v -> copySerial(v));

		orderNumView = findViewById(R.id.tv_order_num);
		payInfoLayout = findViewById(R.id.rel_pay_info);
		paymentView = findViewById(R.id.tv_payment);
		payTimeView = findViewById(R.id.tv_pay_time);

		refundTipView = findViewById(R.id.refund_tip);

		payBar = findViewById(R.id.rel_pay_bar);

		cancelButton = findViewById(R.id.tv_cancel_order);
		confirmButton = findViewById(R.id.tv_confirm_pay);

		orderNumTextView = findViewById(R.id.tv_order_num_text);
		orderTimeTextView = findViewById(R.id.tv_order_time_text);
		orderTimeView = findViewById(R.id.tv_order_time);

		cancelButton.setOnClickListener(v -> onTokenDialogConfirm(v));

		confirmButton.setOnClickListener(v -> onUpgradeClick(v));

		// These sections start hidden; initViews shows them only for the statuses that need them.
		timeLayout.setVisibility(View.GONE);
		payInfoLayout.setVisibility(View.GONE);

		payBar.setVisibility(View.GONE);

	}

	/**
	 * Copies the order serial for orders, or the refund serial for refund records, which is the
	 * same value initViews puts in orderNumView.
	 */
	private void copySerial(View view) {
		if (order != null) {
			String text;
			if (order.isOrder()) {
				text = order.itemOrderSerial;
			} else {
				text = order.refundSerial;
			}
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", text);
			cmb.setPrimaryClip(clip);
			AppUtils.showToast("复制成功");
			EventTracker.trackEvent("order_check_copy");
		}

	}

	private void onTokenDialogConfirm(View view) {
		EventTracker.trackEvent("order_check_cancel");
		// Only the confirm button gets a listener, and it closes the order; no listener is passed
		// for the cancel choice.
		AppUtils.buildConfirmDialogSimple(this, getString(R.string.kk_cancel_order_tip), getString(R.string.kk_sure), v -> cancelOrder(v), getString(R.string.kk_cancel), null);
	}

	private void cancelOrder(View v) {
		CommonApi.initRetrofit().closeOrder(mOrderId, new ResponseCallback<Object>() {
			@Override
			public void onSuccess(@NonNull Object o) {
				// Type 2 makes MyOrderActivity reload its first page, then this screen closes.
				EventPoster.postType(2);
				finish();
			}

			@Override
			public void onFailure(String code, String msg) {
				AppUtils.showToast(msg);
			}
		});
	}

	private void onUpgradeClick(View v) {
		if (order != null) {
			EventTracker.trackEvent("order_check_confirmpay");
			Intent intent = new Intent(this, PayActivity.class);
			// PayActivity reads key_pay_order_id, and this passes payOrderId rather than mOrderId.
			// This screen then finishes.
			intent.putExtra("key_pay_order_id", order.payOrderId);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Both price fields start at priceTotal; for refund records the actual-paid field is then
	 * overwritten with refundAmount.
	 */
	public void initViews() {
		if (order == null) {
			return;
		}
		platformPayView.setText(AppUtils.formatPrice(order.priceTotal));
		truePayView.setText(AppUtils.formatPrice(order.priceTotal));

		// Resets the optional sections so that a status which doesn't use them leaves them hidden.
		payInfoLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		refundTipView.setVisibility(View.GONE);

		if (order.isOrder()) {
			orderNumView.setText(order.itemOrderSerial);
			orderTimeView.setText(AppUtils.formatDateTime(order.gmtOrderCreated));
			long cutDown;
			long now;
			// An itemOrderStatus other than 0, 1 or -1 sets no status or label text.
			switch (order.itemOrderStatus) {
				case 0: // 待支付
					payStatusView.setText(AppUtils.getStringById(R.string.kk_wait_pay));
					payTextView.setText(AppUtils.getStringById(R.string.kk_need_pay));
					// Uses server time when it is given. For example, gmtAutoClosed 1,000,900,000
					// with systemDate 1,000,000,000 gives 900,000 ms, a 15-minute countdown.
					if (order.systemDate > 0) {
						now = order.systemDate;
					} else {
						now = System.currentTimeMillis();
					}
					cutDown = order.gmtAutoClosed - now;
					// If the deadline has already passed, no timer starts, the pay bar stays
					// hidden and the wait-to-pay text set above remains.
					if (cutDown > 0) {
						timeLayout.setVisibility(View.VISIBLE);
						payBar.setVisibility(View.VISIBLE);

						// Ticks every 1000 ms and writes the remaining time through
						// formatTimeOfDay.
						countDownTimer = new CountDownTimer(cutDown, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								timeView.setText(AppUtils.formatTimeOfDay(millisUntilFinished));
							}

							@Override
							public void onFinish() {
								// At zero the screen switches to the closed look locally and posts
								// type 2; the order itself is not reloaded here.
								timeLayout.setVisibility(View.GONE);

								payBar.setVisibility(View.GONE);

								payStatusView.setText(R.string.kk_deal_closed);
								payTextView.setText(R.string.kk_ying_pay);
								EventPoster.postType(2);
							}
						};
						countDownTimer.start();
					}
					break;
				case 1: // 订单成功
					// Paid orders also show the payment method, the pay time and the refund tip.
					payStatusView.setText(AppUtils.getStringById(R.string.kk_deal_finish));
					payTextView.setText(AppUtils.getStringById(R.string.kk_true_pay));
					payInfoLayout.setVisibility(View.VISIBLE);
					paymentView.setText(order.payWayDetailCn);
					payTimeView.setText(AppUtils.formatDateTime(order.payTime));
					refundTipView.setVisibility(View.VISIBLE);
					break;
				case -1: // 订单取消
					payStatusView.setText(R.string.kk_deal_closed);
					payTextView.setText(R.string.kk_ying_pay);
					break;
			}
		} else {
			truePayView.setText(AppUtils.formatPrice(order.refundAmount));
			payStatusView.setText(order.refundStatusCn);
			orderNumTextView.setText(getString(R.string.kk_refund_text_colon));
			orderTimeTextView.setText(getString(R.string.kk_apply_time_colon));

			orderTimeView.setText(AppUtils.formatDateTime(order.refundApplyTime));
			orderNumView.setText(order.refundSerial);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from writing to this screen's views after it is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
