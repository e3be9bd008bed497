/*
 * Holds a union id for each account kind: wechat, qq and phone.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class AccountInfoBack {
	public Union wechat;
	public Union qq;
	public Union phone;
	@Keep
	public class Union {
		public String unionid;
	}
}
