/*
 * Shows a bottom popup for a private chat with one room user. create builds the PRIVATE
 * conversation from the user's prefixed IM id and shows it through a BaseActivity. onShow then
 * builds the PrivateChatPop over the inflated layout and marks the conversation as read, and
 * onDismissed closes the chat view's keyboard and panel.
 */
package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.bean.KCUser;

import io.rong.imlib.model.Conversation;
import ui.popup.BasePopup;

/**
 * The one-to-one chat with a user, shown from the bottom: a PrivateChatPop over the
 * conversation's target; opening it reads the conversation's unread messages.
 */
public class ChatInputPop extends BasePopup {
    private final RongChatImpl chatImpl;
    private final Conversation conversation;
    /**
     * Null until onShow runs, which is why onDismissed checks it.
     */
    private PrivateChatPop chatView;

    public ChatInputPop(Context context, RongChatImpl chatImpl, Conversation conversation) {
        super(context);
        this.chatImpl = chatImpl;
        this.conversation = conversation;
    }

    /**
     * Opens the chat with user over the activity.
     */
    public static ChatInputPop create(popup.PopupManager host, Activity activity, RongChatImpl chatImpl, KCUser user) {
        // The target id goes through prefixId, so it matches the ids RongChatImpl uses for the
        // same user's messages and unread counts.
        Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE,
                chatImpl.prefixId(user.userId), user.nickname);
        ChatInputPop pop = new ChatInputPop(activity, chatImpl, conversation);
        // Only a BaseActivity shows the popup. With another activity the popup is still returned
        // but is not shown.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(pop, Gravity.BOTTOM);
        }
        return pop;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_private_chat;
    }

    @Override
    protected void onShow() {
        ((TextView) findView(R.id.tv_title)).setText(conversation.getConversationTitle());
        // Built in onShow because contentView, the inflated layout it searches for its widgets,
        // exists only by then.
        chatView = new PrivateChatPop((Activity) context, contentView, chatImpl);
        chatView.setTargetUserId(conversation.getTargetId());
        // Opening the chat resets this target's unread count in RongChatImpl, which notifies its
        // listeners with a count of 0.
        chatImpl.clearUnread(conversation.getTargetId());
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Guards against dismissing before onShow created the chat view.
        if (chatView != null) {
            chatView.onViewReady();
        }
    }

    @Override
    public int getHeight() {
        // Fixed at 300 dp whatever the screen size.
        return AppUtils.dpToPx(300);
    }

    /**
     * The chat the popup sends through: it takes the keyboard's changes.
     */
    public RongChatImpl getChatView() {
        return chatImpl;
    }
}
