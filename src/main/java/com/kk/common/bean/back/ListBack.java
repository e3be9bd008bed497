/*
 * Holds a list of items of type T alongside a separate total count.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ListBack<T> {
	public int total;
	public List<T> list;
}
