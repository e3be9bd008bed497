package app.course;

import android.content.Context;
import android.support.annotation.NonNull;

import com.kk.common.bean.MessageUnreadCount;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

/**
 * Keeps the message tab's unread count: fetches it for the badge while the message page is away,
 * and marks every message read once the page is on screen.
 */
public class UnreadMessageChecker {
    private final Context context;
    private MessageFragment.MessageCallback callback;
    private int clears;

    public UnreadMessageChecker(Context context) {
        this.context = context;
    }

    public void setCallback(MessageFragment.MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * With the page shown its messages count as read; otherwise the callback gets the unread count
     * as onPageRequested's first argument, unless all were marked read since it was asked.
     */
    public void fetchUnreadCount(boolean pageShown) {
        if (pageShown) {
            clearUnread();
            return;
        }
        final int askedAfter = clears;
        CommonApi.initRetrofit().getUnreadMessageCount(new ResponseCallback<MessageUnreadCount>() {
            @Override
            public void onSuccess(@NonNull MessageUnreadCount back) {
                if (callback != null && back != null && askedAfter == clears) {
                    callback.onPageRequested(back.unreadCount, 0);
                }
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /** Marks all messages read on the server. */
    public void clearUnread() {
        clears++;
        CommonApi.initRetrofit().markAllMessagesRead(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }
}
