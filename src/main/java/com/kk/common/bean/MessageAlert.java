package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * One entry of GET k12/front/message/notify/unread/alert. No field is read yet.
 */
@Keep
public class MessageAlert {
}
