/*
 * Reports a request result: non-null data, or a failure code and message.
 */
package com.kk.common.http;

import android.support.annotation.NonNull;

public interface ResponseCallback<T> {

    void onSuccess(@NonNull T data);
    void onFailure(String code, String msg);
}
