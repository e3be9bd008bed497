/*
 * Serializable record of one question: its number and a status from the three constants.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class Answer implements java.io.Serializable {
    public static final int STATUS_NOT_ANSWER = 0;
    public static final int STATUS_RIGHT = 1;
    public static final int STATUS_WRONG = 2;
    public int number;//题号
    public int status;//1对0未答2错
}
