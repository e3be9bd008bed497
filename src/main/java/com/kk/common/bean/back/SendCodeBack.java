/*
 * Holds a user id, a username and a bind status flag.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class SendCodeBack {
	public long userId;
	public String username;
	public boolean bindStatus;
}
