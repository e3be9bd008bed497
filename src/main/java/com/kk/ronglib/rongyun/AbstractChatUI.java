/*
 * Wires the chat widgets under rootView when it is built. The message list goes to a ChatAdapter,
 * and the edit text, emoji panel and send button go through sendInput to the subclass's
 * onTextSent. It receives adapter actions, such as resend, ask and user taps, and emoji panel
 * events, turning them into edits of the input or calls on the ChatEventListener. The keyboard
 * state arrives through onPanelChanged and decides what dismiss has to close. conversationId stays
 * null until a subclass sets it, and isActive reads that.
 */
package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;

/**
 * A chat view over a root view: the message list, the input with its emoji panel, the ask and
 * send buttons and the unread badge. The text typed is sent (keyboard "send" or the send
 * button) through onTextSent.
 */
public abstract class AbstractChatUI implements ChatAdapter.OnMessageActionListener, EmoticonPanel.EmoticonListener {
    protected final Activity activity;
    protected final View rootView;
    protected final RongChatImpl chatImpl;
    /**
     * May be null; calls that use it check for null first.
     */
    protected ChatEventListener listener;
    protected ChatAdapter adapter;
    protected EditText inputEditText;
    protected EmoticonPanel inputPanel;
    protected View askView;
    protected View sendButton;
    protected View unreadLayout;
    protected TextView unreadText;
    /**
     * Null until a subclass sets it. Notices added through sendMessage go into this conversation.
     */
    protected String conversationId;
    /**
     * Tracks the last state given to onPanelChanged, so dismiss only asks to hide the keyboard
     * when it is showing.
     */
    private boolean keyboardShown;

    public AbstractChatUI(Activity activity, View root, RongChatImpl chatImpl, ChatEventListener listener) {
        this.activity = activity;
        this.rootView = root;
        this.chatImpl = chatImpl;
        this.listener = listener;
        // Runs inside the constructor, so a subclass override runs before that subclass's own
        // fields are initialised.
        initViews();
    }

    public AbstractChatUI(Activity activity, View root, RongChatImpl chatImpl) {
        this(activity, root, chatImpl, null);
    }

    protected void initViews() {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ChatAdapter(activity, recyclerView);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        inputEditText = findView(R.id.rc_edit_text);
        inputEditText.setOnEditorActionListener(this::onEditorAction);
        inputPanel = new EmoticonPanel(activity, rootView);
        inputPanel.setListener(this);
        askView = findView(R.id.op_ask);
        sendButton = findView(R.id.op_send);
        sendButton.setOnClickListener(v -> sendInput());
        unreadLayout = findView(R.id.op_unread_layout);
        unreadText = findView(R.id.op_unread);
    }

    /**
     * Generic so callers assign straight to the view type they expect. A wrong type only fails at
     * that assignment.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Only the IME send action is taken; returning false for other actions leaves them to the
     * default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendInput();
            return true;
        }
        return false;
    }

    /**
     * Trims first, so input of only spaces is not sent and stays in the box. The box is cleared
     * before onTextSent so a slow subclass cannot send the same text twice.
     */
    private void sendInput() {
        String text = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText("");
            onTextSent(text);
        }
    }

    /**
     * Shows a notice of the room (e.g. that chatting was limited) as a line of the chat.
     */
    public void sendMessage(String notice) {
        if (!TextUtils.isEmpty(notice)) {
            // The notice is wrapped in a LimitChatMessage in the chat room conversation. It only
            // goes to the local adapter and is never handed to onTextSent.
            Message message = Message.obtain(conversationId, Conversation.ConversationType.CHATROOM, new LimitChatMessage(notice));
            // Stamps the message with the local clock.
            message.setSentTime(System.currentTimeMillis());
            addMessage(message);
        }
    }

    protected abstract void onTextSent(String text);

    /**
     * True once the chat room is joined.
     */
    public boolean isActive() {
        return conversationId != null;
    }

    protected boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Every added message scrolls the list to the bottom through postScrollToBottom.
     */
    protected void addMessage(Message message) {
        adapter.addMessage(message);
        adapter.postScrollToBottom();
    }

    protected void clearMessages() {
        adapter.replaceMessages(new ArrayList<>());
    }

    /**
     * Stores the flag before telling the emoji panel, so a dismiss that the panel triggers sees
     * the new state.
     */
    public void onPanelChanged(boolean shown, int panelHeight) {
        keyboardShown = shown;
        inputPanel.onKeyboardChanged(shown, panelHeight);
    }

    protected void onUserInfoClicked(UserInfo userInfo) {
    }

    /**
     * Closes the keyboard and the emoji panel.
     */
    public void dismiss() {
        // Each part is closed only when it is open, so calling dismiss twice does nothing more.
        if (keyboardShown) {
            AppUtils.hideKeyboard(activity, inputEditText);
        }
        if (inputPanel.isPanelShowing()) {
            inputPanel.hidePanel();
        }
    }

    /**
     * Back closes an open emoji panel first.
     */
    public boolean onBackPressed() {
        if (inputPanel.isPanelShowing()) {
            inputPanel.hidePanel();
            return true;
        }
        return false;
    }

    public void enableChat() {
        inputEditText.setEnabled(true);
        inputEditText.setHint(R.string.op_say_words);
        inputPanel.setToggleEnabled(true);
    }

    public void disableChat() {
        // Closes any open keyboard or panel first so the user is not left typing into a disabled
        // box.
        dismiss();
        inputEditText.setEnabled(false);
        inputEditText.setHint(R.string.kk_limit_msg);
        inputPanel.setToggleEnabled(false);
    }

    public void setListener(ChatEventListener listener) {
        this.listener = listener;
    }

    /**
     * The view is going away.
     */
    public void onViewReady() {
        // Only closes the keyboard and panel; the adapter and listener are left as they are.
        dismiss();
    }

    @Override
    public void onResend(Message message, int position) {
        // Only text messages can be resent. The failed row is removed and its text goes out again
        // as a new send, so the list does not hold the message twice.
        if (message.getContent() instanceof TextMessage) {
            adapter.removeMessage(position);
            onTextSent(((TextMessage) message.getContent()).getContent());
        }
    }

    @Override
    public void onAskClicked(String sid) {
        if (listener != null) {
            listener.onTextSent(sid);
        }
    }

    @Override
    public void onUserClicked(UserInfo userInfo) {
        onUserInfoClicked(userInfo);
    }

    @Override
    public void onDelete() {
        // Sends a key-down DEL, so the edit text deletes one character before the cursor, as the
        // keyboard's delete would.
        inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onEmojiSelected(String text) {
        // Inserts at the start of the selection, so with text selected the emoji goes before it
        // and nothing is replaced.
        inputEditText.getText().insert(inputEditText.getSelectionStart(), text);
    }

    @Override
    public void onPanelToggled(boolean shown) {
    }
}
