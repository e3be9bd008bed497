/*
 * Carries a local notice string as message content, so the chat list can show it in a row like any
 * other message.
 */
package com.kk.ronglib.rongyun;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The notice the chat shows in place of a message, e.g. that chatting is limited.
 */
@MessageTag("KK:LimitChatMsg")
public class LimitChatMessage extends MessageContent {

    /**
     * The notice text that getMsg returns.
     */
    private String msg;

    public LimitChatMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
