package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;

import app.util2.AppUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat view with an ask-the-teacher mode. It takes the single room-listener slot in the
 * constructor and clears it in onViewReady().
 */
public class AskTeacherPop extends AbstractChatUI implements RongChatImpl.MessageListener {
    protected View privateButton;
    private ChatMemberPop memberPop;
    private TextView atLabel;
    private View extraView;
    private int pendingCount;
    private TextView hintView;
    private String atName;
    private boolean askMode;
    private boolean askEnabled;

    public AskTeacherPop(Activity context, View root, RongChatImpl rongChat, ChatEventListener listener) {
        super(context, root, rongChat, listener);
        RongChatImpl.setRoomListener(this);
    }

    public AskTeacherPop(Activity context, View root, RongChatImpl rongChat) {
        super(context, root, rongChat);
        RongChatImpl.setRoomListener(this);
    }

    /**
     * Returns the member popup from the last private-chat click, or null before the first click.
     */
    public ChatMemberPop showInputLayout() {
        return memberPop;
    }

    @Override
    protected void initViews() {
        super.initViews();
        privateButton = findView(R.id.op_private);
        privateButton.setOnClickListener(v -> onLockChatClick(v));
        adapter.setTeacherBubbleEnabled(true);

        atLabel = findView(R.id.tv_fuck_aite);
        askView.setOnClickListener(v -> onSendTextClicked(v));
        // Stays disabled until setAskEnabled(true).
        askView.setEnabled(false);
    }

    /**
     * 点击"私聊"按钮图标
     *
     * @param v image-button
     */
    private void onLockChatClick(View v) {
        // A new member popup is created on every click. The keyboard is hidden before it is shown.
        memberPop = new ChatMemberPop(activity, chatImpl);
        if (isKeyboardShown()) {
            AppUtils.hideKeyboard((Context) activity);
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(memberPop, Gravity.BOTTOM);
        }
    }

    /**
     * 点击"向老师提问"按钮图标
     */
    private void onSendTextClicked(View v) {
        // The ask button's selected state is the mode toggle.
        if (v.isSelected()) {
            exitAskMode();
        } else {
            enterAskMode();
        }
    }

    private void enterAskMode() {
        // The guard makes repeated calls harmless. exitAskMode has the matching guard.
        if (askMode) {
            return;
        }
        // The name is fetched from the listener once and then cached. Without a name, no label is
        // shown and the padding is unchanged.
        if (TextUtils.isEmpty(atName) && listener != null) {
            atName = listener.getTeacherName();
        }
        if (!TextUtils.isEmpty(atName)) {
            String name = "@" + atName + ":";
            atLabel.setText(name);
            atLabel.setVisibility(View.VISIBLE);
            int width = AppUtils.getTextWidth(name, 13);
            // The left padding is the label's width plus 10 dp, so typed text starts after the
            // label. A 60 px label gets 60 px plus 10 dp.
            inputEditText.setPadding(width + AppUtils.dpToPx(10), 0, AppUtils.dpToPx(8), 0);
        }

        askView.setSelected(true);
        askMode = true;
        inputEditText.setHint(R.string.op_ask_teacher);

        // Ask mode hides the unread badge, ask button and emoticon toggle, and shows the send
        // button. exitAskMode restores all four, so keep the two lists in step.
        unreadLayout.setVisibility(View.GONE);
        askView.setVisibility(View.GONE);
        inputPanel.setToggleVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);

        // The keyboard is toggled only when hidden, since toggling would close an open one.
        if (!isKeyboardShown()) {
            AppUtils.toggleSoftInputCompat((Context) activity);
            inputEditText.requestFocus();
        }
    }

    private void exitAskMode() {
        if (!askMode) {
            return;
        }
        askView.setSelected(false);
        askMode = false;
        inputEditText.setHint(R.string.op_say_words);

        atLabel.setVisibility(View.GONE);
        int padding = AppUtils.dpToPx(8);
        inputEditText.setPadding(padding, 0, padding, 0);

        unreadLayout.setVisibility(View.VISIBLE);
        askView.setVisibility(View.VISIBLE);
        inputPanel.setToggleVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    public void setAskEnabled(boolean isEnabled) {
        askView.setEnabled(isEnabled);
        askEnabled = isEnabled;
        if (extraView != null) {
            extraView.setEnabled(isEnabled);
        }
    }

    private void updateUnreadBadge(int count) {
        if (count <= 0) {
            unreadText.setVisibility(View.GONE);
            unreadText.setPadding(0, 0, 0, 0);
        } else {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setPadding(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
            String text = count > 99 ? "99+" : String.valueOf(count);
            unreadText.setText(text);
        }
    }

    public void sendAsk(AskMessage data) {
        if (data != null) {
            // Ask items are wrapped with an empty target id and no conversation type. Their sent
            // time comes from the item.
            Message message = Message.obtain("", null, data);
            message.setSentTime(data.sendTime);
            adapter.addMessage(message);
        }
    }

    public void sendAsks(List<AskMessage> dataList) {
        if (dataList != null) {
            List<Message> messages = new ArrayList<>();
            for (AskMessage data : dataList) {
                Message message = Message.obtain("", null, data);
                message.setSentTime(data.sendTime);
                messages.add(message);
            }
            // Replaces the whole displayed list rather than appending to it.
            adapter.replaceMessages(messages);
        }
    }

    public void sendToTarget(int targetId, String ruid) {
        adapter.updateAskCount(targetId, ruid);
    }

    @Override
    public void onPanelChanged(boolean shown, int panelHeight) {
        super.onPanelChanged(shown, panelHeight);
        // Closing the panel always leaves ask mode.
        if (!shown) {
            exitAskMode();
        }
    }

    @Override
    protected void onUserInfoClicked(UserInfo userInfo) {
        if (listener != null) {
            listener.onUserInfoClicked(userInfo);
        }
    }

    @Override
    public void onRoomJoined(String roomId) {
        conversationId = roomId;
    }

    @Override
    public boolean onMessageReceived(Message message) {
        addMessage(message);
        return false;
    }

    @Override
    public void onMessageAttached(Message message) {
        addMessage(message);
    }

    @Override
    public void onMessageSent(Message message) {
        adapter.refreshMessageStatus(message);
    }

    @Override
    public void onUnreadChanged(String targetId, int value) {
    }

    @Override
    public void onTotalUnreadChanged(int count) {
        updateUnreadBadge(count);
    }

    @Override
    protected void onTextSent(String text) {
        // In ask mode the text goes to the listener instead of the group. If asking is disabled,
        // the text is dropped, a toast is shown and the mode is exited.
        if (askMode) {
            if (!askEnabled) {
                AppUtils.showShortToast(R.string.op_ask_failed);
                exitAskMode();
                return;
            }
            if (listener != null) {
                listener.sendText(text);
            }
        } else {
            chatImpl.sendGroupText(text);
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        RongChatImpl.setRoomListener((RongChatImpl.MessageListener) null);
    }
}
