/*
 * Tells whether an order needs payment and gives its pay order id.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class OrderBack {
	public boolean needPay; // 是否需要支付
	public long payOrderId;
}
