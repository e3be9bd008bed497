/*
 * Unlike Alipay's PayTask, this payV2 ignores both of its arguments and returns at once, instead
 * of opening the payment and blocking until its outcome.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing): no payment is ever made here. payV2 answers
 * resultStatus "6001" (the payer left without paying), so an order stays unpaid. Only a test's own
 * call to {@link #setTestResultStatus} makes it answer another status, such as "9000" (paid).
 */
public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus == null ? "6001" : testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }

    /** For tests only: the status payV2 answers from now on; null restores "6001". */
    public static void setTestResultStatus(String status) {
        testResultStatus = status;
    }
}
