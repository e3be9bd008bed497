/*
 * Hosts a `KeyboardPopLayout` in a full-height popup shown at the bottom of the anchor's window.
 * It tells that layout to show or hide in step with the popup. The soft input mode asks the window
 * to resize for the keyboard.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardPopWindow extends PopupWindow {
    /**
     * The same object as the content view; `getContentView()` returns it.
     */
    KeyboardPopLayout contentLayout;

    @Override
    public View getContentView() {
        return getContentLayout();
    }

    public KeyboardPopWindow(Context context) {
        // Width 0 and height MATCH_PARENT, not focusable.
        this(new KeyboardPopLayout(context), 0, WindowManager.LayoutParams.MATCH_PARENT, false);
    }

    public KeyboardPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Any content view other than a `KeyboardPopLayout` throws `ClassCastException` here.
        contentLayout = (KeyboardPopLayout) contentView;
        contentLayout.getLayoutParams();

        setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setOutsideTouchable(false);
    }

    public KeyboardPopLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Does nothing if already showing. `getHeight()` is the layout's last laid-out height, so it
     * is 0 before the first layout pass.
     */
    public void showAbove(View anchorView) {
        if (isShowing()) {
            return;
        }

        contentLayout.show();
        super.showAtLocation(anchorView, Gravity.BOTTOM, 0, -contentLayout.getHeight());
    }

    @Override
    public void dismiss() {
        // The layout is hidden before the popup window is removed.
        contentLayout.hide();
        super.dismiss();
    }
}
