/*
 * Shows a one-to-one chat on top of the shared chat UI, hiding the unread and ask views and
 * turning off teacher bubbles. Both constructors register the instance in RongChatImpl's static
 * listener list, and onViewReady removes it again. Incoming, attached and sent messages are kept
 * only when they concern targetUserId, so no messages appear until setTargetUserId is called. Text
 * typed by the user is sent privately to that same user.
 */
package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kk.opencommon.widget.KeyboardPopLayout;

import io.rong.imlib.model.Message;

public class PrivateChatPop extends AbstractChatUI implements RongChatImpl.MessageListener {
    private String targetUserId;
    private KeyboardPopLayout keyboardLayout;

    public PrivateChatPop(Activity context, View root, RongChatImpl rongChat, ChatEventListener chatListener) {
        super(context, root, rongChat, chatListener);
        RongChatImpl.addListener(this);
    }

    public PrivateChatPop(Activity context, View root, RongChatImpl rongChat) {
        super(context, root, rongChat);
        RongChatImpl.addListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        unreadLayout.setVisibility(View.GONE);
        askView.setVisibility(View.GONE);
        adapter.setTeacherBubbleEnabled(false);
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    @Override
    public void onRoomJoined(String roomId) {
        // conversationId is inherited from the base class and takes whichever room id was joined.
        conversationId = roomId;
    }

    @Override
    public boolean onMessageReceived(Message message) {
        // Incoming messages are matched by sender id, whereas onMessageAttached and onMessageSent
        // match by target id.
        if (message != null && !TextUtils.isEmpty(targetUserId) && targetUserId.equals(message.getSenderUserId())) {
            addMessage(message);
        }
        return false;
    }

    @Override
    public void onMessageAttached(Message message) {
        if (message != null && !TextUtils.isEmpty(targetUserId) && targetUserId.equals(message.getTargetId())) {
            addMessage(message);
        }
    }

    @Override
    public void onMessageSent(Message message) {
        if (message != null && !TextUtils.isEmpty(targetUserId) && targetUserId.equals(message.getTargetId())) {
            // Sent messages are not added again; only the status of the existing entry in the
            // adapter is refreshed.
            adapter.refreshMessageStatus(message);
        }
    }

    @Override
    public void onUnreadChanged(String targetId, int value) {
    }

    @Override
    public void onTotalUnreadChanged(int count) {
    }

    @Override
    protected void onTextSent(String text) {
        // Sends to whatever targetUserId holds at this moment, including null if it was never set.
        chatImpl.sendPrivateText(targetUserId, text);
    }

    @Override
    public void onPanelChanged(boolean shown, int panelHeight) {
        super.onPanelChanged(shown, panelHeight);
        // The message list is cleared after every panel change, whether the panel was shown or
        // hidden.
        clearMessages();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Once the base class finishes, this instance stops receiving RongChatImpl callbacks.
        RongChatImpl.removeListener(this);
    }
}
