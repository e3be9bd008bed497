/*
 * Shows the user's messages as a paged list fetched from the server, lets the user delete all of
 * them after a confirmation, and opens a different screen for each message type when a row is
 * tapped. createView finds the views, builds MessageListController and then calls refresh.
 * Building the controller's adapter stores it in the adapter field and routes load-more requests
 * back into loadMessages. A response for offset 0 replaces the list or shows the empty view, and a
 * response for a later offset is appended. The host gets updates through the MessageCallback and
 * UnreadMessageChecker it supplies.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;
import app.date.RoomUtil;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.BaseListView;
import com.bratera.main.CourseDetailActivity;
import com.bratera.main.StudyReportActivity;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.homework.mine.DatiWorkAdapter;
import com.bratera.main.homework.mine.HomeworkDetailActivity;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.MessageInfo;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MessageFragment extends BasePage implements View.OnClickListener {
    /**
     * Owns the RecyclerView and its refresh indicator, and its createAdapter is the place where
     * the adapter field below gets its value.
     */
    private MessageListController listController;
    private MessageCallback callback;
    private ViewGroup emptyView;
    private TextView clearButton;
    /**
     * Assigned only inside MessageListController.createAdapter, and the network callbacks in
     * loadMessages and clearMessages use it without a null check.
     */
    private MessageAdapter adapter;
    /**
     * Given by the host and used to fetch the unread count on each refresh and to clear it when
     * the page is shown.
     */
    private UnreadMessageChecker presenter;

    public MessageFragment(Context context, UnreadMessageChecker presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        super.createView(inflater, parent);

        findView(R.id.message_clear).setOnClickListener(this);
        emptyView = findView(R.id.linear_no_course);
        clearButton = findView(R.id.message_clear);
        ((ImageView) findView(R.id.im_no_data)).setImageResource(R.drawable.kk_no_file);
        ((TextView) findView(R.id.tv_no_data)).setText(R.string.kk_message_none);

        // Built after super.createView has inflated contentView, because the controller works on
        // that view; refresh runs after it so the callbacks can reach listController.
        listController = new MessageListController(context, contentView);
        refresh();
    }

    /**
     * Always reloads from offset 0 with a page of 20 and isLoadMore false, so a successful reply
     * replaces the whole list. It also asks the presenter for the unread count, passing
     * isLoaded().
     */
    public void refresh() {
        loadMessages(0, 20, false);
        presenter.fetchUnreadCount(isLoaded());
    }

    @Override
    public void initView() {
        super.initView();
        // Unread state is cleared only when a host callback is set and it reports canRefresh as
        // true; otherwise nothing happens beyond the base class.
        if (callback != null && callback.canRefresh()) {
            presenter.clearUnread();
            callback.onPageShown();
        }
    }

    @Override
    public void release() {
        super.release();
        // Dropping the callback means later network replies and row taps skip their host
        // notifications, since every use checks it for null first.
        callback = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_message;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.message_clear) {
            // The dialog runs onClearClicked only from the confirm button; the cancel button gets
            // a null action.
            AppUtils.buildConfirmDialogSimple(context, context.getString(R.string.kk_message_clear_msg),
                    context.getString(R.string.kk_sure), this::onClearClicked,
                    context.getString(R.string.kk_cancel), null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onClearClicked(View view) {
        clearMessages();
    }

    private void clearMessages() {
        // On success the UI is switched to the empty state: items cleared, list hidden, clear
        // button disabled, empty view shown, host told. On failure only a toast appears and the
        // current list stays.
        CommonApi.initRetrofit().deleteAllMessages(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
                adapter.clearItems();
                listController.hideRecyclerView();
                clearButton.setEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onPageShown();
                }
            }

            @Override
            public void onFailure(String code, String errMsg) {
                AppUtils.showToast(errMsg);
            }
        });
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * position is the offset sent to the server. Any value at or below 0 means a first page that
     * replaces the list, and a larger value means an append. For example, refresh sends (0, 20,
     * false), while a load-more request such as (20, 20, true) appends a reply that has items. An
     * empty append leaves the list unchanged. isLoadMore is read only in onFailure.
     */
    private void loadMessages(final int position, final int count, final boolean isLoadMore) {
        CommonApi.initRetrofit().getMessages(position, count, new ResponseCallback<ListBack<MessageInfo>>() {
            @Override
            public void onSuccess(@NonNull ListBack<MessageInfo> data) {
                // The refresh indicator is stopped first on both success and failure, so it never
                // stays spinning after a reply.
                listController.stopRefreshing();
                // A null reply, a null list and an empty list all count as no data.
                boolean hasNewData = data != null && data.list != null && data.list.size()>0;
                if (position<=0) {//清空所有数据
                    if (hasNewData) {//有数据更新
                        clearButton.setEnabled(true);
                        emptyView.setVisibility(View.GONE);
                        listController.showRecyclerView();
                        // The server's total is passed along with the first page's items.
                        adapter.setLoadMoreData(data.list, data.total);
                    } else {//无数据更新
                        clearButton.setEnabled(false);
                        listController.hideRecyclerView();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {//追加数据
                    if (hasNewData) {//追加数据有更新
                        adapter.addLoadMoreData(data.list, data.total);
                    }
                }
            }

            @Override
            public void onFailure(String code, String errMsg) {
                listController.stopRefreshing();
                AppUtils.showToast(errMsg);
                // A failed first load shows the empty view. A failed load-more keeps the rows
                // already on screen.
                if (!isLoadMore) {//如果是第一次加载数据，就需要保证数据为空
                    listController.hideRecyclerView();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hooks the host supplies. This class calls onPageShown after showing the page or clearing,
     * openMessageAt for type 2 rows, and canRefresh in initView.
     */
    public interface MessageCallback {
        void onPageShown();

        void onPageRequested(int offset, int count);

        void openMessageAt(long sendTime);//根据发送时间打开某条消息

        boolean canRefresh();
    }


    /**
     * Adds message rows on top of LoadMoreAdapter, which gets the first chance to create and bind
     * each holder.
     */
    private class MessageAdapter extends LoadMoreAdapter<MessageInfo> {
        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            // A non-null holder from the base class is returned as is. Only when it returns null
            // is a message row inflated.
            if (holder != null) {
                return holder;
            }
            View view = inflater.inflate(R.layout.kk_message_item, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Rows of other holder types are left to the base class's binding.
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                messageHolder.bind(items.get(position), position);
            }
        }

        @Override
        public int getLoadedCount() {
            return 0;
        }

        @Override
        public int getLoadMoreViewType() {
            return 0;
        }

        /**
         * Each holder keeps one click listener and reads the current message from the row's tag,
         * so rebinding changes the target without a new listener.
         */
        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private ImageView icon;
            private TextView titleText;
            private TextView contentText;
            private TextView timeText;
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The tag is set in bind. If it is missing, the tap is ignored, and the
                    // instrumentation exit is still called before returning.
                    MessageInfo msg = (MessageInfo)v.getTag();
                    if (msg ==null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Tap routing by message type. Types not listed here, such as 8, 10, 11 and
                    // 23, do nothing when tapped even though bind gives them an icon.
                    switch(msg.getMsgType()) {
                        case 1:
                            AppUtils.startActivityOfClass(context, StudyReportActivity.class);
                            break;
                        case 2:
                            if(callback!=null){
                                callback.openMessageAt(msg.getSendTime());
                            }
                            break;
                        case 3:
                            // getFrontParamClass holds the wrapper that bind stored on this
                            // message, so it is set by the time a bound row can be tapped.
                            CourseFileListActivity.start(context, msg.getFrontParamClass().getClassId());
                            break;
                        case 18:
                        case 19:
                        case 21:
                            // Types 18, 19 and 21 pass the answer text, card index and title from
                            // the wrapper, plus the current user's id, to the answer flow.
                            DatiWorkAdapter.commitDati(context, msg.isFirst(), msg.getFrontParamClass().getAnswerText(),
                                    (int)UserSession.getInstance().getUserId(), msg.getFrontParamClass().getCardIndex(),
                                    msg.getFrontParamClass().getTitle());
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 20:
                        case 22:
                            // Each homework type opens the same detail screen and is told apart
                            // only by the assignment id extra.
                            Intent intentCommonHomeworkDetail=new Intent(context,HomeworkDetailActivity.class);
                            intentCommonHomeworkDetail.putExtra("assignmentId",msg.getFrontParamClass().getAssignmentId());
                            context.startActivity(intentCommonHomeworkDetail);
                            break;
                        case 16:
                            // Types 16 and 17 take the same action: join the room named by the
                            // wrapper's id and name.
                            RoomUtil.joinRoom(context, String.valueOf(msg.getFrontParamClass().getRoomId()), msg.getFrontParamClass().getRoomName());
                            break;
                        case 17:
                            RoomUtil.joinRoom(context, String.valueOf(msg.getFrontParamClass().getRoomId()), msg.getFrontParamClass().getRoomName());
                            break;

                        case 9:
                            //已经结课，跳转到结课界面
                            Intent intent = new Intent(context, CourseDetailActivity.class);
                            // The course id is widened to long for the extra, and the
                            // course-center flag is set to true.
                            intent.putExtra("course_id", (long) msg.getFrontParamClass().getCourseId());
                            intent.putExtra("key_is_from_course_center", true);
                            context.startActivity(intent);
                            break;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            };

            public MessageViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.msg_icon);
                titleText = itemView.findViewById(R.id.msg_title);
                contentText = itemView.findViewById(R.id.msg_msg);
                timeText = itemView.findViewById(R.id.msg_time);
                this.itemView = itemView;
            }

            /**
             * Picks the icon by type, stores the message in the tag for the click listener, and
             * fills the text fields. The title comes from a string resource whose name ends in the
             * type, so type 3 looks up "kk_message_title3" and falls back to the message's own
             * text.
             */
            protected void bind(MessageInfo msg, final int position) {
                switch (msg.getMsgType()) {
                    case 1:
                        icon.setImageResource(R.drawable.kk_message_icon_report);
                        break;
                    case 2:
                    case 16:
                    case 17:
                        icon.setImageResource(R.drawable.kk_message_icon_notify);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.kk_message_icon_file);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        icon.setImageResource(R.drawable.kk_message_icon_work);
                        break;
                    // Types 8 to 11 share the service icon with every unknown type through
                    // default.
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    default:
                        icon.setImageResource(R.drawable.kk_message_icon_service);
                }
                itemView.setTag(msg);
                itemView.setOnClickListener(clickListener);
                String title = ResourceUtil.getStringOrDefault("kk_message_title" + msg.getMsgType(),
                        msg.getMsgText());
                titleText.setText(title);
                // The wrapper is rebuilt from the raw front parameter on every bind and stored on
                // the message, where the click handler later reads it.
                MessageInfo.FrontParamWrapper wrapper = new MessageInfo.FrontParamWrapper(msg.getFrontParam());
                msg.setFrontParamClass(wrapper);
                // How the content is shown depends on the type, through the wrapper's
                // formatContent.
                contentText.setText(wrapper.formatContent(msg.getMsgType(), msg.getContent()));
                timeText.setText(DateUtils.formatDateTime(msg.getSendTime()));
            }
        }
    }

    private class MessageListController extends BaseListView {
        public MessageListController(Context context, View view) {
            super(context, view);
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            // The adapter is created here and stored on the fragment. Its load-more requests call
            // loadMessages with isLoadMore true, so they append.
            MessageFragment.this.adapter = new MessageAdapter(context);
            MessageFragment.this.adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
                @Override
                public void loadMore(int position, int count) {
                    loadMessages(position, count, true);
                }
            });
            return MessageFragment.this.adapter;
        }
        @Override
        protected void loadData() {
            // A reload requested by the list goes through refresh, so it also fetches the unread
            // count again.
            refresh();
        }
    }
}
