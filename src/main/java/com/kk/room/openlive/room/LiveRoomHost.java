/*
 * Contract that a room presenter's host activity provides: the Activity itself, keyboard state and
 * message display.
 */
package com.kk.room.openlive.room;

import android.app.Activity;

public interface LiveRoomHost {
    Activity getActivity();
    boolean isKeyboardShowing();
    void showMessage(String msg);
}
