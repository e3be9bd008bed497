/*
 * Purchase check reply: flag, message, code and existing order id.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class CanBuyInfo {
    public boolean canBuy;
    public String checkMsg;
    public String checkCode;
    public long existOrderId;
}
