/*
 * Stand-in for the QQ open SDK (a sign-in service, not served): a sign-in error.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
