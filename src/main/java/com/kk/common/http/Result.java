/*
 * Wraps a response with a success flag, error code, message, typed payload and total.
 */
package com.kk.common.http;

import android.support.annotation.Keep;

@Keep
public class Result<T> {

    public boolean success;

    public String errorCode;
    public String msg;

    public T object;

    public int total;
}
