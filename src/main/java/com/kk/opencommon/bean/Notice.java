/*
 * Gson-mapped notice entry; type is compared with the three TYPE_ constants, and addTime is filled
 * from either the addTime or the noticeTime key.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Notice {

    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_EXAM = 2;
    public static final int TYPE_LIVE_PACT = 3;

    public int histId;
    public String subject;
    @SerializedName(value = "addTime", alternate = "noticeTime")
    public long addTime;
    public String desc;
    public String urlH5;
    public String urlWeb;
    public int type;
}
