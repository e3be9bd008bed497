/*
 * Wraps a single ticket string in a kept object.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class TicketBack {
	public String ticket;
}
