/*
 * Holds the unread notification count; it is 0 when the key is absent.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * Response of GET k12/front/message/notify/unread/count.
 */
@Keep
public class MessageUnreadCount {
    public int unreadCount;
}
