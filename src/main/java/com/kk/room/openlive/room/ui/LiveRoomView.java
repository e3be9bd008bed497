/*
 * Base for the pad room's view on BaseRoomUI: keyboard panel changes go straight to
 * sendPrivateMessage, rotation taps do nothing, and subclasses must supply the ready and
 * permission callbacks.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.view.View;

import com.kk.room.openlive.room.RoomController;

/**
 * The pad room's view: the soft keyboard's height goes to the open chat, and the view hears when
 * it is ready and when the permissions change.
 */
public abstract class LiveRoomView extends BaseRoomUI {

    public LiveRoomView(Activity activity, RoomController roomController, View rootView, int roomId) {
        super(activity, roomController, rootView, roomId);
    }

    /**
     * True when a popup's chat took the keyboard change.
     */
    public boolean onPanelChanged(boolean shown, int height) {
        // Passes the shown flag and the height on unchanged, and answers whatever
        // sendPrivateMessage answers.
        return sendPrivateMessage(shown, height);
    }

    /**
     * The pad room stays in landscape.
     */
    @Override
    protected void onTurnClicked() {
    }

    protected abstract void onViewReady();

    public abstract void onPermissionChanged(boolean hasPermission);
}
