/*
 * A RoomController bound to a RoomUiManager view; showMessage passes the text to the sendMessage
 * of the view's chat room.
 */
package com.kk.room.openlive.room;

import android.view.View;

import com.kk.room.openlive.room.ui.RoomUiManager;

public class TeacherLivePresenter extends RoomController<RoomUiManager> {
    public TeacherLivePresenter(LiveRoomHost host, View contentView, int roomId) {
        super(host, contentView, roomId);
    }

    @Override
    public void showMessage(String msg) {
        view.getChatRoom().sendMessage(msg);
    }
}
