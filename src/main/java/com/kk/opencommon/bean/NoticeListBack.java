/*
 * Payload of the notice list call: the notices plus a lastReplyTime value.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class NoticeListBack {
    public long lastReplyTime;
    public List<Notice> list;
}
