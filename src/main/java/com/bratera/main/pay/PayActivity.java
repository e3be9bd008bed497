/*
 * Runs an Alipay payment for the pay order id in the key_pay_order_id extra. When the permission
 * request reports a result, getPayInfo loads the amount. requestPayGateway then sends the pay
 * parameters, as URL-encoded JSON, to payGatewayUrl and keeps the returned signData. Pressing pay
 * hands signData to the Alipay PayTask on a worker thread, and its result map comes back to the
 * main thread through handler. On status 9000 the activity queries getItemOrderStatus after 1 s,
 * opens PaySuccessActivity when the status is 1, and otherwise offers one retry before a final
 * dialog. Back and the title's left button ask before leaving, which posts event type 3.
 */
package com.bratera.main.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.event.EventPoster;

import com.alipay.sdk.app.PayTask;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.PayInfo;
import com.kk.common.bean.back.OrderStatusBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.OkHttpManager;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.permission.PermissionCallback;
import com.kk.opencommon.permission.PermissionRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@NBSInstrumented
public class PayActivity extends BaseTitleActivity {

	public static final String TAG = "PayActivity";
	private long orderId;
	private PayInfo payInfo;
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_CHECK_STATUS = 2;
	private TextView amountView;
	/**
	 * Written from the gateway response on OkHttp's callback thread and read on pay click. Until
	 * it is set, pay only shows the missing-info toast.
	 */
	private String signData;
	/**
	 * Counts successful status responses across retries. A value of 1 offers a retry dialog and 2
	 * shows the final failure dialog.
	 */
	private int retryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_pay_activity);
		amountView = findViewById(R.id.tv_money);
		orderId = getIntent().getLongExtra("key_pay_order_id", 0);
		// Without a valid id the method returns before loading data or attaching the pay and back
		// listeners.
		if (orderId <= 0) {
			return;
		}
		// Pay info is loaded only from onResult; the onDenied callback is empty.
		PermissionRequest.from(this)
				.setOptions(true, true)
				.addPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})
				.request(new PermissionCallback() {
					@Override
					public void onResult(List<String> permissions, boolean never) {
						initViews();
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {

					}
				});

		findViewById(R.id.tv_confirm_pay).setOnClickListener(v -> onPayClick(v));
		setLeftClickListener(v -> onBackClick(v));
	}

	private void onPayClick(View view) {
		if (!AppUtils.isNetworkConnected()) {
			AppUtils.showToast("当前网络已断开，请重试");
			return;
		}
		if (!TextUtils.isEmpty(signData)) {
			startAliPay(signData);
		} else {
			AppUtils.showToastByRes(R.string.kk_missing_info);
		}
	}

	private void onBackClick(View v) {
		showLeaveDialog();
	}

	private void initViews() {
		CommonApi.initRetrofit().getPayInfo(orderId, new ResponseCallback<PayInfo>() {
			@Override
			public void onSuccess(@NonNull PayInfo data) {
				payInfo = data;
				amountView.setText(AppUtils.formatPrice(data.amout));
				requestPayGateway();
			}

			@Override
			public void onFailure(String code, String msg) {
				showRequestFailDialog();
			}
		});
	}

	private void showRequestFailDialog() {
		AppUtils.buildConfirmDialogRes(this, R.string.kk_request_pay_fail_tip, R.string.kk_i_know, v -> onTokenDialogConfirm(v), R.string.kk_cancel, null, false, false);
	}

	private void onTokenDialogConfirm(View v) {
		finish();
	}

	private void requestPayGateway() {
		if (payInfo == null) {
			return;
		}
		// Without a gateway URL nothing is requested and signData stays empty.
		if (!TextUtils.isEmpty(payInfo.payGatewayUrl)) {
			String params = buildPayParams();
			// buildPayParams has already URL-encoded params, so it can be appended to the query
			// string as is.
			String url = payInfo.payGatewayUrl + "?params=" + params;
			Logger.debug(TAG, "url => " + url);
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			Request request = builder.build();
			OkHttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(() -> showRequestFailDialog());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Unsuccessful responses and empty bodies return without a dialog and leave
					// signData unset.
					if (response.isSuccessful()) {
						String s = response.body().string();
						Logger.debug(TAG, "s => " + s);
						if (!TextUtils.isEmpty(s)) {
							try {
								JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
								String tagCode = jsonObject.optString("TagCode");
								// optString returns an empty string for a missing TagCode, so a
								// missing or non-numeric code throws here; the exception is only
								// printed and signData stays unset.
								long code = Long.parseLong(tagCode);
								// Code 0 stores signData. Any other code shows the failure dialog
								// through runOnUiThread, because this callback runs off the main
								// thread.
								if (code == 0) {
									jsonObject.optString("orderId");
									signData = jsonObject.optString("signData");
								} else {
									runOnUiThread(() -> showRequestFailDialog());
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * payV2 blocks, so it runs on a new thread and its result returns through handler.
	 */
	private void startAliPay(String orderInfo) {
		Runnable payRunnable = () -> payWithAlipay(orderInfo);
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAY_RESULT: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 9000 starts the order status check, 6001 shows the cancel toast, and any
					// other status does nothing.
					if (TextUtils.equals(resultStatus, "9000")) {
						Logger.debug(TAG, "支付成功");
						checkPaySuccess();
					} else {
						if (TextUtils.equals(resultStatus, "6001")) {
							AppUtils.showToastByRes(R.string.kk_cancel_deal);
						}
					}
				}

				break;
			}
		}
	};

	private void payWithAlipay(String sign) {
		PayTask alipay = new PayTask(this);
		Map<String, String> result = alipay.payV2(sign, true);
		Logger.debug(TAG, result.toString());
		Message msg = new Message();
		msg.what = MSG_PAY_RESULT;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * Builds the gateway JSON with paySubject URL-encoded inside it, then URL-encodes the whole
	 * string. Without payInfo it returns an empty string. If a put throws, the remaining fields
	 * are skipped and the partial object is still sent. If encoding fails, the raw JSON is
	 * returned.
	 */
	private String buildPayParams() {
		if (payInfo == null) {
			return "";
		}
		JSONObject object = new JSONObject();
		try {
			object.put("FuncTag", "10005901");
			object.put("payMoney", payInfo.amout);
			object.put("platform", 2);
			object.put("a", 20003);
			object.put("openAppId", payInfo.alipayOpenId);
			// payTaskId is sent as a string.
			object.put("cpOrderId", payInfo.payTaskId + "");
			object.put("c", 1);
			object.put("subject", URLEncoder.encode(payInfo.paySubject, "UTF-8"));
			object.put("userId", payInfo.userId);
			object.put("paymentMode", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = NBSJSONObjectInstrumentation.toString(object);
		try {
			return URLEncoder.encode(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void onBackPressed() {
		showLeaveDialog();
	}

	private void showLeaveDialog() {
		AppUtils.buildConfirmDialogResSimple(this, R.string.kk_leave_charge_tip, R.string.kk_leave, v -> onUpgradeClick(v), 0, null);
	}

	private void onUpgradeClick(View v) {
		// Posts event type 3 and then closes the screen.
		EventPoster.postType(3);
		finish();
	}

	private void checkPaySuccess() {
		Logger.debug(TAG, "checkPaySuccess");
		if (payInfo == null) {
			return;
		}
		showLoadingDialog(getString(R.string.kk_pay_success_and_refresh));
		// Waits 1000 ms before querying. Each retry comes back through here, so it shows the
		// loading dialog and waits again.
		handler.postDelayed(() -> queryOrderStatus(), 1000);
	}

	private void queryOrderStatus() {
		// payInfo is non-null here because checkPaySuccess returns early otherwise.
		CommonApi.initRetrofit().getItemOrderStatus(payInfo.itemOrderId, new ResponseCallback<OrderStatusBack>() {
			@Override
			public void onSuccess(@NonNull OrderStatusBack data) {
				dismissLoadingDialog();
				retryCount++;
				Logger.debug(TAG, "checkPaySuccess orderStatus=>" + data.status + ", retryCount=>" + retryCount);
				// Status 1 opens PaySuccessActivity with the server's orderId and closes this
				// screen.
				if (data != null && data.status == 1) {
					Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
					intent.putExtra("key_order_id", data.orderId);
					startActivity(intent);
					finish();
				} else {
					// On the first unpaid response, a retry button calls checkPaySuccess again. On
					// the second, an HTML-formatted dialog whose only button closes the screen is
					// shown.
					if (retryCount == 1) {
						AppUtils.buildConfirmDialogDefault(PayActivity.this, getString(R.string.kk_pay_refresh), null,
								getString(R.string.kk_re_refresh), v -> retryCheck(v),
								getString(R.string.kk_close), null, false, false);
					} else if (retryCount == 2) {
						Spanned message = Html.fromHtml(AppUtils.getStringById(R.string.kk_refresh_fail_message));
						AppUtils.buildConfirmDialogDefault(PayActivity.this, AppUtils.getStringById(R.string.kk_refresh_fail),
								message, AppUtils.getStringById(R.string.kk_i_know),
								v -> exitPage(v), null, null,
								false, false);
					}
				}
			}

			private void retryCheck(View view) {
				checkPaySuccess();
			}

			private void exitPage(View view) {
				finish();
			}

			@Override
			public void onFailure(String code, String msg) {
				AppUtils.showToast(msg);
				dismissLoadingDialog();
			}
		});
	}

}
