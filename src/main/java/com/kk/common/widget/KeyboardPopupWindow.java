/*
 * Shows a KeyboardPopLayout in a popup window pinned to the bottom of an anchor's window.
 * showAtBottom and dismiss call the layout's show and hide around the PopupWindow calls, and
 * getContentView always returns the stored layout.
 */
package com.kk.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardPopupWindow extends PopupWindow {
	public KeyboardPopupWindow(Context context) {
		this(new KeyboardPopLayout(context), 0, ViewGroup.LayoutParams.MATCH_PARENT, false);
	}

	@Override
	public View getContentView() {
		return getContentLayout();
	}

    /**
     * contentView must be a KeyboardPopLayout, or the cast throws ClassCastException.
     */
    public KeyboardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        contentLayout = (KeyboardPopLayout) contentView;
        contentLayout.getLayoutParams();
        setBackgroundDrawable(new ColorDrawable(0xFF0000FF));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setOutsideTouchable(false);
    }

    KeyboardPopLayout contentLayout;
    public KeyboardPopLayout getContentLayout() {
    	return contentLayout;
    }

    public void showAtBottom(View anchor) {
    	// A second call while showing returns early, so the layout's show is not run twice.
    	if(isShowing()) {
    		return;
    	}

    	contentLayout.show();
        // The y offset is the layout's negated current height, read after contentLayout.show().
        super.showAtLocation(anchor, Gravity.BOTTOM, 0, -contentLayout.getHeight());
    }

    @Override
    public void dismiss() {
    	contentLayout.hide();
        super.dismiss();
    }
}
