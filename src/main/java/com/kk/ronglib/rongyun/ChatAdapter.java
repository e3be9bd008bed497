/*
 * Backs a RecyclerView chat list with an in-memory list of messages kept sorted by sent time. Each
 * add path drops unknown content, sorts, notifies a full data change and schedules a debounced
 * scroll to the last item. getItemViewType picks a holder kind from the content class: for text it
 * uses the direction, and for asks it checks whether the ask's user id equals the session user.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the message and its
 * position to that holder's bind. The holders read the adapter's messages, listener and
 * teacherBubbleEnabled directly, and updateAskCount reaches into visible ask holders to change
 * counts in place.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.ronglib.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.UserSession;
import app.webtools.GlideUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not generic over a holder type, so onBindViewHolder casts to BaseViewHolder, which every holder
 * kind here extends.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    public static final String TAG = "ChatAdapter";
    /**
     * TYPE_TIME is also the fallback view type for content matching none of the checks; it gets a
     * plain BaseViewHolder whose bind does nothing.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_SEND_TEXT = 1;
    public static final int TYPE_RECEIVE_TEXT = 2;
    public static final int TYPE_LIMIT = 3;
    public static final int TYPE_SEND_ASK = 4;
    public static final int TYPE_RECEIVE_ASK = 5;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept sorted ascending by sent time after every add; indices here are adapter positions, and
     * MessageViewHolder reads the previous entry from this list to decide whether to show a time
     * label.
     */
    private List<Message> messages;
    /**
     * Used both for scrolling and for walking attached children in updateAskCount; scrollToBottom
     * casts its layout manager to LinearLayoutManager.
     */
    private RecyclerView recyclerView;
    private OnMessageActionListener listener;
    /**
     * Read at bind time, so changing it only affects rows bound afterwards; the setter issues no
     * notify.
     */
    private boolean teacherBubbleEnabled = true;

    /**
     * Orders by getSentTime ascending and returns 0 for equal times; Collections.sort is stable,
     * so messages with the same time keep their insertion order.
     */
    Comparator<Message> messageComparator = new Comparator<Message>() {
        @Override
        public int compare(Message o1, Message o2) {
            return compareByTime(o1, o2);
        }

        public int compareByTime(Message o1, Message o2) {
            long time1 = o1.getSentTime();
            long time2 = o2.getSentTime();
            if (time1 > time2) {
                return 1;
            } else if (time1 < time2) {
                return -1;
            }
            else{ return 0;}
        }
    };

    public ChatAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        messages = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    public void setTeacherBubbleEnabled(boolean teacherBubbleEnabled) {
        this.teacherBubbleEnabled = teacherBubbleEnabled;
    }

    /**
     * A null message is ignored and unknown content is dropped before it can reach
     * getItemViewType. After sorting, the new message may land anywhere, which is why the whole
     * data set is notified rather than an insert at the end.
     */
    public void addMessage(Message message) {
        if (message != null) {
            if (message.getContent() instanceof UnknownMessage) {
                Logger.logWarn(TAG, "add UnknownMessage !!! ");
                return;
            }
            messages.add(message);
            Logger.logInfo(TAG, "addMessage count = " + messages.size());
            sortMessages();
            notifyDataSetChanged();
            postScrollToBottom();
        }
    }

    /**
     * Removes UnknownMessage entries from the list passed in, so the caller's list changes too.
     * The index steps back after each removal so the element shifted into slot i is checked.
     * Example: for [text, unknown, unknown, ask], i=1 removes, i drops to 0 and returns to 1, the
     * second unknown is removed, leaving [text, ask].
     */
    public void addMessages(List<Message> messages) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getContent() instanceof UnknownMessage) {
                    Logger.logWarn(TAG, "add UnknownMessage !!! ");
                    messages.remove(i);
                    i--;
                }
            }
            this.messages.addAll(messages);
            sortMessages();
            notifyDataSetChanged();
            postScrollToBottom();
        }
    }
    /**
     * Drops every AskMessage already held and then adds the new list through addMessages, so asks
     * are replaced while other content stays. A null or empty list returns early and leaves the
     * existing asks in place.
     */
    public void replaceMessages(List<Message>messages){
        if(messages!=null&&messages.size()>0) {

            int i = 0;
            // i advances only when nothing was removed, because remove shifts the next element
            // into slot i.
            while (i < this.messages.size()) {
                if (this.messages.get(i).getContent() instanceof AskMessage) {
                    this.messages.remove(i);
                    continue;
                }
                i++;
            }
            this.addMessages(messages);

        }

    }

    private void sortMessages() {
        Collections.sort(messages, messageComparator);
    }


    /**
     * Only holders currently attached to the RecyclerView are checked, and the loop stops at the
     * first AskViewHolder whose sid matches; TextUtils.equals treats two nulls as equal. The count
     * lives on the AskMessage object shared with the list, so it survives later rebinds. When
     * userId is the session user and the row is a received ask, selfIsClicked is set, so
     * ReceiveAskViewHolder.bind keeps the plus button hidden.
     */
    public void updateAskCount(int userId, String sId) {
        int count = recyclerView.getChildCount();
        for (int index = 0; index < count; index++) {
            View childItem = recyclerView.getChildAt(index);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childItem);
            if (viewHolder instanceof AskViewHolder) {
                AskViewHolder holder = (AskViewHolder) viewHolder;
                final AskMessage askMessage = holder.askMessage;
                if (askMessage != null) {
                    final String appKey = askMessage.sid;
                    if (TextUtils.equals(appKey, sId)) {
                        askMessage.againCount++;
                        holder.refreshAskCount();
                        int currentUserId = UserSession.getInstance().getUserId();
                        if (userId == currentUserId) {
                            if (viewHolder instanceof ReceiveAskViewHolder) {
                                askMessage.selfIsClicked = true;
                                ((ReceiveAskViewHolder) viewHolder).hidePlusButton();
                            }
                        }
                        postScrollToBottom();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Debounces scrolling: cancelling the pending runnable before posting means a burst of calls
     * scrolls once, 100 ms after the last call.
     */
    public void postScrollToBottom() {
        recyclerView.removeCallbacks(scrollRunnable);
        recyclerView.postDelayed(scrollRunnable, 100);
    }

    private Runnable scrollRunnable = () -> scrollToBottom();

    /**
     * Scrolls to the last position with offset 0.
     */
    private void scrollToBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
    }

    /**
     * Changes only the list; no notify call is made here.
     */
    public void removeMessage(int position) {
        messages.remove(position);
    }

    /**
     * Finds the held message with the same message id and puts the new object at that index
     * without re-sorting, so a status change such as SENDING to FAILED redraws in place. If no id
     * matches, the list is unchanged and a warning with the whole list is logged.
     */
    public void refreshMessageStatus(Message message) {
        if (message != null) {
            int position = -1;
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                if (m.getMessageId() == message.getMessageId()) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                messages.remove(position);
                messages.add(position, message);
                notifyDataSetChanged();
                Logger.logInfo(TAG, "refreshMessageStatus success => " + message.toString());
            } else {
                Logger.logWarn(TAG, "refreshMessageStatus failed => " + message.toString() + ", datas = " + messages.toString());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        int type = TYPE_TIME;
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            Message.MessageDirection direction = message.getMessageDirection();
            if (direction != null) {
                if (direction.equals(Message.MessageDirection.SEND)) {
                    type = TYPE_SEND_TEXT;
                } else if (direction.equals(Message.MessageDirection.RECEIVE)) {
                    type = TYPE_RECEIVE_TEXT;
                }
            }
        } else if (content instanceof LimitChatMessage) {
            type = TYPE_LIMIT;
        } else if (content instanceof AskMessage) {
            int currentUserId = UserSession.getInstance().getUserId();
            if (((AskMessage) content).userId == currentUserId) {
                type = TYPE_SEND_ASK;
            } else {
                type = TYPE_RECEIVE_ASK;
            }
        }
        if (type == TYPE_TIME) {
            Logger.logError(TAG, "add error type!!!");
            if (message != null) {
                Logger.logError(TAG, message.toString());
            }
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_SEND_TEXT: {
                View sendView = inflater.inflate(R.layout.op_send_item, parent, false);
                viewHolder = new SendTextViewHolder(sendView);
                break;
            }
            case TYPE_RECEIVE_TEXT: {
                View receiveView = inflater.inflate(R.layout.op_receive_item, parent, false);
                viewHolder = new ReceiveTextViewHolder(receiveView);
                break;
            }
            case TYPE_TIME: {
                View timeView = inflater.inflate(R.layout.op_time_item, parent, false);
                viewHolder = new BaseViewHolder(timeView);
                break;
            }
            case TYPE_LIMIT: {
                View limitView = inflater.inflate(R.layout.kk_limit_hand_msg, parent, false);
                viewHolder = new LimitMessageViewHolder(limitView);
                break;
            }
            case TYPE_SEND_ASK: {
                View askView = inflater.inflate(R.layout.op_send_ask, parent, false);
                viewHolder = new AskViewHolder(askView);
                break;
            }
            case TYPE_RECEIVE_ASK: {
                View askView = inflater.inflate(R.layout.op_receive_ask, parent, false);
                viewHolder = new ReceiveAskViewHolder(askView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Message message = messages.get(position);
        if (viewHolder instanceof BaseViewHolder) {
            ((BaseViewHolder) viewHolder).bind(message, position);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Shared base: findView wraps the itemView lookup with a generic return type, and the empty
     * bind is what TYPE_TIME rows get.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected final <T extends View> T findView(@IdRes int id) {
            return itemView.findViewById(id);
        }

        protected void bind(Message message, int position) {

        }
    }

    @NBSInstrumented
    private class MessageViewHolder extends BaseViewHolder {
        /**
         * Padding is computed per holder from dp and applied by ReceiveTextViewHolder after it
         * swaps the bubble background.
         */
        int verticalPadding = AppUtils.dpToPx(8.0F);
        int leftPadding = AppUtils.dpToPx(17.0F);
        int rightPadding = AppUtils.dpToPx(10.0F);
        ImageView portraitView;
        TextView contentView;
        TextView timeView;


        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            portraitView = findView(R.id.im_portrait);
            contentView = findView(R.id.tv_text);
            timeView = findView(R.id.tv_time);
            // On large screens the text bubble is capped at 170 dp wide.
            if (AppUtils.isLargeScreen())
                contentView.setMaxWidth(AppUtils.dpToPx(170.0F));
        }

        @Override
        public void bind(Message message, int position) {
            // Shows the time label for the first row, or when this message is more than three
            // minutes after the previous one in the sorted list. Otherwise the label is hidden,
            // which also clears it on recycled views.
            if (message != null) {
                bindSender(message.getContent());
                if (position == 0) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(TimeFormatter.formatChatTime(message.getSentTime(), context));
                } else {
                    Message preMessage = messages.get(position - 1);
                    long time = message.getSentTime();
                    long preTime = preMessage.getSentTime();
                    if (isTimeGapExceeded(time, preTime)) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(TimeFormatter.formatChatTime(message.getSentTime(), context));
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Only TextMessage content is rendered, and its text goes through emoji parsing before
         * display. The sender identity comes from the extra field parsed as JSON, where optInt
         * gives 0 when the key is missing. With empty extra or a JSON error, the three-argument
         * bindSender is not called, so the portrait and sender views keep what they showed before.
         */
        protected void bindSender(MessageContent content) {
            UserInfo userInfo = content.getUserInfo();
            if (content instanceof TextMessage) {
                TextMessage message = (TextMessage) content;
                if (contentView != null) {
                    String text = message.getContent();
                    SpannableStringBuilder span = new SpannableStringBuilder(text);
                    span = EmojiUtils.parseEmoji(span);
                    EmojiUtils.applyEmoji(span);
                    contentView.setText(span);
                }
                String extraInfo = message.getExtra();
                if (!TextUtils.isEmpty(extraInfo)) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(extraInfo);
                        int identity = jsonObject.optInt("identity");
                        bindSender(message, userInfo, identity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Loads the portrait from its URI when there is one. Otherwise it picks a local default:
         * the teacher head for identity 2 and the student head for any other value.
         */
        protected void bindSender(TextMessage message, UserInfo userInfo, int identity) {
            if (userInfo != null && portraitView != null) {
                Uri portraitUri = userInfo.getPortraitUri();
                if (portraitUri != null) {
                    GlideUtil.loadHeadImage(context, portraitUri.toString(), identity, AppUtils.dpToPx(50.0F), portraitView);
                } else {
                    int defaultResId = identity == 2 ?
                            R.drawable.kk_default_teacher_head
                            : R.drawable.kk_default_student_head;
                    portraitView.setImageResource(defaultResId);
                }
            }
        }
    }

    private class SendTextViewHolder extends MessageViewHolder {
        View warningView;
        ProgressBar progressView;

        public SendTextViewHolder(@NonNull View itemView) {
            super(itemView);
            warningView = findView(R.id.im_send_warning);
            progressView = findView(R.id.im_send_progress);
            // The warning icon doubles as the resend button; the message and position it acts on
            // are read from tags written in bind.
            warningView.setOnClickListener(this::onResendClicked);
        }

        /**
         * Does nothing until a FAILED bind has stored both tags; the listener gets the position
         * from that bind.
         */
        private void onResendClicked(View view) {
            Object message = warningView.getTag();
            Object position = warningView.getTag(R.id.op_id_data);
            if (message != null && position != null) {
                listener.onResend((Message) message, (Integer) position);
            }
        }

        @Override
        public void bind(Message message, int position) {
            super.bind(message, position);
            // Shows the spinner while SENDING and the warning icon when FAILED, and hides both
            // when SENT. A null or other status leaves the views as they were.
            Message.SentStatus sentStatus = message.getSentStatus();
            if (sentStatus != null) {
                if (Message.SentStatus.SENDING.equals(sentStatus)) {
                    progressView.setVisibility(View.VISIBLE);
                    warningView.setVisibility(View.GONE);
                } else if (Message.SentStatus.FAILED.equals(sentStatus)) {
                    progressView.setVisibility(View.GONE);
                    warningView.setVisibility(View.VISIBLE);
                    warningView.setTag(message);
                    warningView.setTag(R.id.op_id_data, position);
                } else if (Message.SentStatus.SENT.equals(sentStatus)) {
                    progressView.setVisibility(View.GONE);
                    warningView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class ReceiveTextViewHolder extends MessageViewHolder {
        ImageView identityTagView;
        TextView nameView;
        View.OnClickListener clickListener;

        public ReceiveTextViewHolder(@NonNull View itemView) {
            super(itemView);
            // Created once per holder and attached to the portrait only on identity 2 or 4 rows.
            clickListener = this::onUserClicked;
            identityTagView = findView(R.id.im_identity_tag);
            nameView = findView(R.id.tv_receive_name);
        }

        /**
         * The UserInfo comes from the portrait tag written in bindSender; clicks are ignored when
         * no listener is set.
         */
        private void onUserClicked(View view) {
            Object data = view.getTag(R.id.op_id_data);
            if ((data instanceof UserInfo) && listener != null) {
                listener.onUserClicked((UserInfo) data);
            }
        }

        @Override
        protected void bindSender(TextMessage message, UserInfo userInfo, int identity) {
            super.bindSender(message, userInfo, identity);
            if (identity == 2) {
                identityTagView.setImageResource(R.drawable.kk_identity_teacher);
                identityTagView.setVisibility(View.VISIBLE);
                if (teacherBubbleEnabled) {
                    contentView.setBackgroundResource(R.drawable.op_bubble_teacher);
                    contentView.setTextColor(AppUtils.getColor3(R.color.kk_white));
                }
                portraitView.setOnClickListener(clickListener);
                portraitView.setTag(R.id.op_id_data, userInfo);
            } else if (identity == 4) {
                identityTagView.setImageResource(R.drawable.kk_identity_assist);
                identityTagView.setVisibility(View.VISIBLE);
                if (teacherBubbleEnabled) {
                    contentView.setBackgroundResource(R.drawable.op_bubble_teacher);
                    contentView.setTextColor(AppUtils.getColor3(R.color.kk_white));
                }
                portraitView.setOnClickListener(clickListener);
                portraitView.setTag(R.id.op_id_data, userInfo);
            } else {
                identityTagView.setVisibility(View.GONE);
                contentView.setBackgroundResource(R.drawable.op_bubble_left);
                contentView.setTextColor(AppUtils.getColor3(R.color.kk_333333));
                portraitView.setOnClickListener(null);
            }
            // Set after the background change because a background drawable with padding can
            // replace the view's padding.
            contentView.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            // The name is left unchanged when userInfo is null.
            if (userInfo != null) {
                nameView.setText(userInfo.getName());
            }
        }
    }

    /**
     * Shows the text of a LimitChatMessage; other content leaves the previous text in place.
     */
    private class LimitMessageViewHolder extends BaseViewHolder {
        private TextView textView;

        public LimitMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = findView(R.id.text);
        }

        @Override
        protected void bind(Message message, int position) {
            if (message != null) {
                MessageContent content = message.getContent();
                if (content instanceof LimitChatMessage) {
                    LimitChatMessage chatMessage = (LimitChatMessage) content;
                    textView.setText(chatMessage.getMsg());
                }
            }
        }
    }

    private class AskViewHolder extends BaseViewHolder {
        ImageView portraitView;
        TextView textView;
        TextView askCountView;
        /**
         * Kept on the holder so updateAskCount and the plus click can act on the message currently
         * shown.
         */
        AskMessage askMessage;

        public AskViewHolder(@NonNull View itemView) {
            super(itemView);
            portraitView = findView(R.id.im_portrait);
            textView = findView(R.id.tv_text);
            askCountView = findView(R.id.tv_ask_count);
        }

        @Override
        protected void bind(Message message, int position) {
            super.bind(message, position);
            if (message != null) {
                MessageContent content = message.getContent();
                if (content instanceof AskMessage) {
                    // The holder field and the itemView tag point at the same AskMessage object
                    // the adapter list holds, so count changes made through the holder show again
                    // when the row is rebound.
                    askMessage = (AskMessage) content;
                    itemView.setTag(askMessage);
                    String prefix = AppUtils.getStringById(R.string.tv_ask_pre);
                    SpannableStringBuilder span = new SpannableStringBuilder(prefix + askMessage.question);
                    span = EmojiUtils.parseEmoji(span);
                    EmojiUtils.applyEmoji(span);
                    // Only the prefix characters get the colour: a 3-character prefix colours
                    // indices 0 to 2. INCLUSIVE_EXCLUSIVE lets text inserted at the start take the
                    // colour, but not text added after the prefix.
                    span.setSpan(new ForegroundColorSpan(AppUtils.getColor3(R.color.kk_2FABFF)), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(span);
                    loadPortrait(askMessage.portrait, askMessage.identity);
                    refreshAskCount();
                }
            }
        }

        /**
         * Shows the formatted count only when againCount is above zero. Zero hides the view, so
         * recycled rows do not show a stale count.
         */
        public void refreshAskCount() {
            if (askMessage == null) {
                return;
            }
            if (askMessage.againCount > 0) {
                String countString = AppUtils.getFormattedString(R.string.count_ask, askMessage.againCount);
                askCountView.setText(countString);
                askCountView.setVisibility(View.VISIBLE);
            } else {
                askCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the same default rule as the text holder: a null or empty URL gives the teacher
         * head for identity 2 and the student head otherwise.
         */
        protected void loadPortrait(String url, int identity) {
            if (!TextUtils.isEmpty(url)) {
                GlideUtil.loadHeadImage(context, url, identity, AppUtils.dpToPx(50.0F), portraitView);
            } else {
                int defaultResId = identity == 2 ?
                        R.drawable.kk_default_teacher_head
                        : R.drawable.kk_default_student_head;
                portraitView.setImageResource(defaultResId);
            }
        }

    }

    /**
     * 收到别人的？
     */
    private class ReceiveAskViewHolder extends AskViewHolder {
        /**
         * Adds the sender name and a plus button that reports the ask's sid to the listener.
         */
        private TextView nameView;
        private View plusView;

        public ReceiveAskViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = findView(R.id.tv_receive_name);
            plusView = findView(R.id.tv_plus);
            plusView.setOnClickListener(this::onPlusClicked);
        }

        /**
         * Needs both AppUtils.allowClick and a bound askMessage. The button is hidden at once, but
         * selfIsClicked is not set here; updateAskCount sets it when the session user's update
         * arrives, and until then a rebind shows the button again.
         */
        private void onPlusClicked(View view) {
            if (AppUtils.allowClick() && askMessage != null) {
                if (listener != null) {
                    listener.onAskClicked(askMessage.sid);
                }
                plusView.setVisibility(View.GONE);

            }
        }

        @Override
        protected void bind(Message message, int position) {
            // Visibility is set on every bind from selfIsClicked, so a recycled holder does not
            // carry over another row's hidden state.
            super.bind(message, position);
            if (message != null && askMessage != null) {
                if (askMessage.selfIsClicked) {
                    plusView.setVisibility(View.GONE);
                } else {
                    plusView.setVisibility(View.VISIBLE);
                }
                nameView.setText(askMessage.nickname);
            }
        }

        /**
         * Called from updateAskCount when the update comes from the session user.
         */
        public void hidePlusButton() {
            plusView.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for row interactions; onResend gets the position captured when the failed row was
     * bound, which can differ if the list has changed since.
     */
    public interface OnMessageActionListener {
        void onResend(Message message, int position);

        void onAskClicked(String sid);

        void onUserClicked(UserInfo userInfo);
    }

    /**
     * Requires a gap strictly above 180000 ms. Example: preTime 0 and currentTime 180000 gives
     * false and no label, while currentTime 180001 gives true.
     */
    public static boolean isTimeGapExceeded(long currentTime, long preTime) {
        return currentTime - preTime > 3 * 60 * 1000;
    }
}
