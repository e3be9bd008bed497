/*
 * Stand-in for the WeChat sign-in (the WeChat SDK and its WXEntryActivity, a sign-in service that
 * is not rebuilt here): there is no WeChat app or account, so every sign-in answers cancelled and
 * no result (event 6) is posted.
 */
package com.bratera.wxapi;

import android.app.Activity;

import com.kk.common.AppUtils;

public class WechatLogin {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static void sendAuthRequest(Activity activity) {
        AppUtils.showToast("授权取消");
    }
}
