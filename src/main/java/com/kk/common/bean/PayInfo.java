/*
 * Plain holder of payment-task fields, all public and unvalidated; @Keep stops code shrinking from
 * removing or renaming the class, so reflective mapping still finds it.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class PayInfo {

    public long payTaskId;
    public long itemOrderId;
    public String itemOrderSerial;
    public long amout;
    public String paySubject;
    public long userId;
    public boolean needPay;
    public int itemOrderStatus;
    public String payGatewayUrl;
    public String alipayOpenId;
    public String itemOrderAutoClosed;
}
