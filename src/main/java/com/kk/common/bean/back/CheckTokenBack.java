/*
 * Carries token and user data and decides whether the account counts as bound.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class CheckTokenBack {
	public String accessToken;
	public String refreshToken;
	public String username;
	public long userId;
	public String expiresIn;
	public String openId;
	public boolean bindStatus;
	// 是否绑定
	public boolean isBind()
	{
		// userId 5 with bindStatus false returns true, while userId 0 needs bindStatus true.
		if(userId>0||bindStatus)
		{
			return true;
		}
		return false;
	}
}
