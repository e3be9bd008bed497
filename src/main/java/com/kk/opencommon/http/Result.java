/*
 * Response envelope around every ApiService payload: code, errorMsg, the typed data and a total
 * count.
 */
package com.kk.opencommon.http;

import android.support.annotation.Keep;

@Keep
public class Result<T> {
	public String code;
	public String errorMsg;
	public T data;
	public int total;
}
