package com.kk.ronglib.rongyun;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;
import com.kk.opencommon.bean.KCUser;

import app.util2.AppUtils;
import app.util2.Logger;
import app.webtools.GlideUtil;
import ui.adapter.BaseAdapter2;
import ui.adapter.BaseViewHolder;
import ui.popup.BasePopup;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing one private conversation for the current user and one per member. Message
 * callbacks keep each row's latest text and unread badge up to date while the popup is shown.
 */
public class ChatMemberPop extends BasePopup implements RongChatImpl.MessageListener {
    private static final String TAG = "ChatMemberPop";
    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private KCUser currentUser;
    private List<KCUser> members;
    private View emptyView;
    private ChatInputPop popup;
    private RongChatImpl listener;
    private List<Conversation> conversations;

    public ChatMemberPop(Context context, RongChatImpl rongChat) {
        super(context);
        this.listener = rongChat;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_chat_member_layout;
    }

    public ChatInputPop getPopup() {
        return popup;
    }

    @Override
    public void show() {
        super.show();
        // Registered here and removed in onDismissed(). Keep the two paired, or a dismissed popup
        // keeps receiving message callbacks.
        RongChatImpl.addListener(this);
    }

    @Override
    protected void onShow() {
        recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new ConversationAdapter(context);
        recyclerView.setAdapter(adapter);

        emptyView = findView(R.id.linear_chat_empty);
        // currentUser and members must be read before loadConversations(), which builds the rows
        // from them.
        currentUser = listener.getCurrentUser();
        members = listener.getUserList();
        // Local rows are built first so the list shows at once. The server result below only fills
        // in rows already present.
        loadConversations();
        // Only PRIVATE conversations are requested, the same type toConversation creates.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                handleConversationList(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Logger.logInfo(TAG, "getConversationList onSuccess => " + e);
            }

            // Merges server state into existing rows by target id, and the first matching row
            // wins. Server conversations with no local row are ignored. Title and portrait are
            // overwritten only when non-empty, so the local nickname and portrait survive. Every
            // other field is copied as is, including nulls and zeros.
            public void handleConversationList(List<Conversation> conversationList) {
                if (conversationList != null) {
                    Logger.logInfo(TAG, "getConversationList onSuccess => " + conversationList.toString());
                    if (currentUser == null && (members == null || conversations == null)) {
                        return;
                    }
                    for (Conversation conversation : conversationList) {
                        String targetId = conversation.getTargetId();
                        if (!TextUtils.isEmpty(targetId)) {
                            for (Conversation aConversation : conversations) {
                                String tId = aConversation.getTargetId();
                                if (targetId.equals(tId)) {
                                    aConversation.setLatestMessage(conversation.getLatestMessage());
                                    if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
                                        aConversation.setConversationTitle(conversation.getConversationTitle());
                                    }
                                    aConversation.setConversationType(conversation.getConversationType());
                                    aConversation.setUnreadMessageCount(conversation.getUnreadMessageCount());
                                    aConversation.setLatestMessageId(conversation.getLatestMessageId());
                                    aConversation.setDraft(conversation.getDraft());
                                    aConversation.setMentionedCount(conversation.getMentionedCount());
                                    aConversation.setNotificationStatus(conversation.getNotificationStatus());
                                    aConversation.setObjectName(conversation.getObjectName());
                                    if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
                                        aConversation.setPortraitUrl(conversation.getPortraitUrl());
                                    }
                                    aConversation.setReceivedTime(conversation.getReceivedTime());
                                    aConversation.setReceivedStatus(conversation.getReceivedStatus());
                                    aConversation.setSenderUserId(conversation.getSenderUserId());
                                    aConversation.setSenderUserName(conversation.getSenderUserName());
                                    aConversation.setSentStatus(conversation.getSentStatus());
                                    aConversation.setSentTime(conversation.getSentTime());
                                    aConversation.setTop(conversation.isTop());
                                    break;
                                }
                            }
                        }
                    }
                    // One refresh after all merges, not one per row.
                    adapter.notifyDataSetChanged();
                }
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Row order is the current user first, then members in list order. Null users are skipped.
     */
    private void loadConversations() {
        conversations = new ArrayList<>();
        Conversation conversation = toConversation(currentUser);
        if (conversation != null) {
            conversations.add(conversation);
        }
        if (members != null) {
            for (KCUser member : members) {
                Conversation c = toConversation(member);
                if (c != null) {
                    conversations.add(c);
                }
            }
        }

        // With no rows the empty view replaces the list, and the adapter is left without items.
        if (conversations.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(conversations);
        }
    }

    /**
     * The target id is prefixId(userId), the same form bindItem and the server merge compare
     * against. A null user gives no conversation.
     */
    private Conversation toConversation(KCUser kcUser) {
        if (kcUser != null) {
            Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE,
                    listener.prefixId(kcUser.userId), kcUser.nickname);
            conversation.setPortraitUrl(kcUser.portrait);
            return conversation;
        }
        return null;
    }

    @Override
    public int getHeight() {
        // Fixed height of 249 dp, converted to pixels for the current density.
        return AppUtils.dpToPx(249);
    }

    public void onDismiss() {
    }

    public void onHide() {

    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        RongChatImpl.removeListener(this);
    }

    @Override
    public boolean isDimBackground() {
        return false;
    }

    @Override
    public int getWidth() {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    @Override
    public boolean onMessageReceived(Message message) {
        // Received, attached and sent messages all update the matching row's latest message in the
        // same way.
        adapter.updateLatestMessage(message);
        return false;
    }

    @Override
    public void onMessageAttached(Message message) {
        adapter.updateLatestMessage(message);
    }

    @Override
    public void onMessageSent(Message message) {
        adapter.updateLatestMessage(message);
    }

    @Override
    public void onTotalUnreadChanged(int count) {
    }

    @Override
    public void onUnreadChanged(String targetId, int count) {
        // The count replaces the stored value rather than adding to it.
        adapter.updateUnreadCount(targetId, count);
    }

    @Override
    public void onRoomJoined(String roomId) {
    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public void onPanelChanged(boolean shown, int panelHeight) {
    }

    private class ConversationAdapter extends BaseAdapter2<Conversation> {

        public ConversationAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.op_chat_member_item;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Conversation item, int position) {
            if (item != null) {
                holder.getItemView().setTag(item);
                MessageContent content = item.getLatestMessage();
                View messageView = holder.getView(R.id.tv_message);
                // Only text messages are previewed, with emoji codes parsed and spans applied.
                // Other content uses INVISIBLE rather than GONE, so the row keeps its height.
                if (content != null && content instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) content;
                    SpannableStringBuilder emojiText = new SpannableStringBuilder(textMessage.getContent());
                    SpannableStringBuilder builder = EmojiUtils.parseEmoji(emojiText);
                    EmojiUtils.applyEmoji(builder);
                    ((TextView) holder.getView(R.id.tv_message)).setText(builder);
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.INVISIBLE);
                }

                String name = item.getConversationTitle();
                holder.setText(R.id.tv_name, name);
                // 1: other user, 2: the current user (teacher), 4: one of the listed members (assistant)
                int role = 1;
                String targetId = item.getTargetId();
                // The current user is checked before members, so a user who is also in the member
                // list still gets role 2.
                if (currentUser != null && !TextUtils.isEmpty(targetId) && targetId.equals(listener.prefixId(currentUser.userId))) {
                    role = 2;
                } else if (members != null) {
                    for (KCUser kcUser : members) {
                        if (!TextUtils.isEmpty(targetId) && targetId.equals(listener.prefixId(kcUser.userId))) {
                            role = 4;
                            break;
                        }
                    }
                }
                String portrait = item.getPortraitUrl();
                ImageView portraitView = holder.getView(R.id.portrait);
                // The role is passed to the image loader along with a 44 dp size.
                GlideUtil.loadHeadImage(context, portrait, role, AppUtils.dpToPx(44), portraitView);

                ImageView imView = holder.getView(R.id.im_identity);
                if (role == 2) {
                    imView.setVisibility(View.VISIBLE);
                    imView.setImageResource(R.drawable.kk_identity_teacher);
                } else if (role == 4) {
                    imView.setVisibility(View.VISIBLE);
                    imView.setImageResource(R.drawable.kk_identity_assist);
                } else {
                    imView.setVisibility(View.GONE);
                }
                holder.getItemView().setOnClickListener(clickListener);

                TextView unreadView = holder.getView(R.id.tv_unread);
                int unReadCount = item.getUnreadMessageCount();
                if (unReadCount > 0) {
                    unreadView.setVisibility(View.VISIBLE);
                    // Counts above 99 are capped in the text, so 150 shows "99+". Padding is added
                    // only while the badge is visible.
                    unreadView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
                    unreadView.setPadding(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
                } else {
                    unreadView.setVisibility(View.GONE);
                    unreadView.setPadding(0, 0, 0, 0);
                }
            }
        }

        /**
         * Matches by target id, first row only. The whole list is refreshed even when no row
         * matched.
         */
        private void updateLatestMessage(Message message) {
            if (message != null) {
                for (Conversation conversation : items) {
                    String tId = conversation.getTargetId();
                    if (!TextUtils.isEmpty(tId) && tId.equals(message.getTargetId())) {
                        conversation.setLatestMessage(message.getContent());
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * An empty target id changes nothing and triggers no refresh.
         */
        private void updateUnreadCount(String targetId, int value) {
            if (!TextUtils.isEmpty(targetId)) {
                for (Conversation conversation : items) {
                    String tId = conversation.getTargetId();
                    if (targetId.equals(tId)) {
                        conversation.setUnreadMessageCount(value);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member popup is dismissed before the input popup opens. The new popup is
                // kept so getPopup() returns the latest one.
                dismiss();
                Object object = v.getTag();
                if (object instanceof Conversation) {
                    Conversation c = (Conversation) object;
                    popup = new ChatInputPop(context, listener, c);
                    // The input popup is shown only when the context is a BaseActivity.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showDialog(popup, Gravity.BOTTOM);
                    }
                }
            }
        };
    }
}
