/*
 * Callback pair for an async request; errorCode is a String, like Result.code.
 */
package com.kk.opencommon.http;

public interface HttpCallback<T> {
    void onFailure(String errorCode, String errorMsg);

    void onSuccess(T t);
}
