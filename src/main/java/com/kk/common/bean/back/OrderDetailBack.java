/*
 * Pairs an order's detail with a system date held as a long.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.common.bean.OrderDetail;

@Keep
public class OrderDetailBack {
    public long systemDate;
    public OrderDetail orderInfo;
}
