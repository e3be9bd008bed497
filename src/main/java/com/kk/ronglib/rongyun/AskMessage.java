/*
 * Holds the fields of one question shown in the class room chat, read and written directly.
 */
package com.kk.ronglib.rongyun;

import io.rong.imlib.model.MessageContent;

/**
 * A question to the teacher, as the class room page sends it; "+1" raises againCount.
 */
public class AskMessage extends MessageContent {
    public String sid;
    /**
     * How many others have "+1"ed the question.
     */
    public int againCount;
    public boolean selfIsClicked;
    public String question;
    public String portrait;
    public int identity;
    public int userId;
    public String nickname;
    public long sendTime;
}
