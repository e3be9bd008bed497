/*
 * Carries the app id, access token and openid that AccountSafeActivity checks and binds.
 */
package com.bratera.bean;

import android.support.annotation.Keep;

@Keep
public class QQBack{
	public String appId;
	public String accessToken;
	public String openid;
}
