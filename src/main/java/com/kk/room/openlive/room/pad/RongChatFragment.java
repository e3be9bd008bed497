/*
 * Creates a RongChatImpl chat client in initViews for the stored room id and wraps it in an
 * AskTeacherPop built on the fragment's root view. setRoomId must be called before initViews to
 * take effect. A listener can be set before initViews, when it is stored and applied there, or
 * after, when it is applied at once. On destroy the client is released and the helper's
 * onViewReady is called.
 */
package com.kk.room.openlive.room.pad;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseFragment;
import com.kk.ronglib.rongyun.AskTeacherPop;
import com.kk.ronglib.rongyun.RongChatImpl;

/**
 *  融云聊天
 */

public class RongChatFragment extends BaseFragment {

    private RongChatImpl rongClient;
    private AskTeacherPop chatHelper;
    private RongChatImpl.UserProvider listener;
    private int roomId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rong_teat;
    }

    @Override
    protected void initViews() {
        rongClient = new RongChatImpl();
        rongClient.initChat(getActivity(), roomId);
        // Built after initChat, so the helper receives an initialized client.
        chatHelper = new AskTeacherPop(getActivity(), rootView, rongClient);
        rongClient.setListener(listener);
    }

    public RongChatImpl getRongClient() {
        return rongClient;
    }

    public AskTeacherPop getChatHelper() {
        return chatHelper;
    }

    public void setListener(RongChatImpl.UserProvider listener) {
        this.listener = listener;
        if (rongClient != null) {
            rongClient.setListener(this.listener);
        }
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Messages sent before initViews are dropped.
     */
    public void sendMessage(String message) {
        if (null != chatHelper) {
            chatHelper.sendText(message);
        }
    }

    /**
     * Reports true only when the helper exists and says it is ready.
     */
    public boolean isConnected() {
        return chatHelper != null && chatHelper.isReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rongClient != null) {
            rongClient.release();
        }
        if(chatHelper != null) {
            chatHelper.onViewReady();
        }
    }
}
