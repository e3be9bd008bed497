/*
 * Defines the callbacks a chat view uses to reach the room page that hosts it.
 */
package com.kk.ronglib.rongyun;

import io.rong.imlib.model.UserInfo;

/**
 * What a chat view asks of the room: the teacher's name for "@", a question for the teacher,
 * "+1" on a question, and a tap on a sender's portrait.
 */
public interface ChatEventListener {
    String getTeacherName();

    void sendText(String question);

    void onTextSent(String questionSid);

    void onUserInfoClicked(UserInfo userInfo);
}
