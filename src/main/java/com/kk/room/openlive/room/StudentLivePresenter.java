/*
 * A RoomController bound to an OnlineFragment view; messages for the user are passed to the view's
 * onMessage2.
 */
package com.kk.room.openlive.room;

import android.view.View;

import com.kk.room.openlive.room.ui.OnlineFragment;

public class StudentLivePresenter extends RoomController<OnlineFragment> {
    public StudentLivePresenter(LiveRoomHost host, View contentView, int roomId) {
        super(host, contentView, roomId);
    }

    @Override
    public void showMessage(String msg) {
        view.onMessage2(msg);
    }
}
