/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib.model;

public class Message {
    /**
     * There are only three states here; RongCloud's SentStatus also has RECEIVED, READ, DESTROYED
     * and CANCELED.
     */
    public enum SentStatus { SENDING, FAILED, SENT }

    public enum MessageDirection { SEND, RECEIVE }

    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String senderUserId;
    private long sentTime;
    private int messageId;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private SentStatus sentStatus = SentStatus.SENDING;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    /** The copy another client receives (used by the in-process server). */
    public Message received(String targetId) {
        Message message = obtain(targetId, conversationType, content);
        message.senderUserId = senderUserId;
        message.sentTime = sentTime;
        message.messageId = messageId;
        message.messageDirection = MessageDirection.RECEIVE;
        message.sentStatus = SentStatus.SENT;
        return message;
    }

    /**
     * received and sent exist only in this stub, not in RongCloud's Message.
     */
    public void sent(String senderUserId, int messageId, long time) {
        this.senderUserId = senderUserId;
        this.messageId = messageId;
        this.sentTime = time;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }
}
