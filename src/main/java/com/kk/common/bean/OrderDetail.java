/*
 * Carries one order or refund entry as public fields plus status constants, and isOrder reports
 * whether refundSerial holds text. The constants reuse values across groups (-1, 0 and 2 each
 * appear twice), so a raw status number on its own matches more than one constant.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderDetail {

    /**
     * Gson fills this field from either an orderId or an id key in the JSON, and writes it back
     * out under orderId.
     */
    @SerializedName(value = "orderId", alternate = "id")
    public long orderId;
    public String courseName;
    public long systemDate;
    public long gmtAutoClosed;
    public long priceOne;
    public long payAmount;
    public long payTime;
    public String refundStatusCn;
    public int courseType;
    public boolean courseIsCombine;
    public int courseLessonCount;
    public long gmtOrderCreated;
    public long courseId;
    public String payWayDetailCn;
    public String refundSerial;
    public int refundStatus;
    public long payTaskId;
    public int itemOrderStatus;
    public long priceTotal;
    public String itemOrderSerial;
    public String schoolName;
    public String itemCovers;
    public int courseSubjectNumber;
    public long payOrderId;
    public long refundApplyTime;
    public long refundAmount;

    //退款中
    public static final int TYPE_REFUNDING = -1;

    //退款完成
    public static final int TYPE_REFUND_FINISH = 0;
    //退款条目中退款完成状态的描述
    public static final int TYPE_REFUND_CLOSED = 2;


    //支付成功
    public static final int TYPE_PAY_SUCCESS = 1;
    //支付成功退款关闭
    public static final int TYPE_PAY_REFUND_CLOSED = 2;

    //待支付
    public final static int TYPE_WHIT_PAY = 0;

    //未支付关闭
    public static final int TYPE_NOT_PAY_CLOSED = -1;


    /**
     * True when refundSerial is null or has length zero, as TextUtils.isEmpty decides.
     */
    public boolean isOrder() {
        return TextUtils.isEmpty(refundSerial);
    }
}
