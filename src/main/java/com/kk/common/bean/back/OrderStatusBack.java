/*
 * Holds an order id together with its integer status code.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class OrderStatusBack {
    public long orderId;
    public int status;
}
