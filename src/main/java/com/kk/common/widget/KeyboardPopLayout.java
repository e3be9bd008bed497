/*
 * Layout that infers the soft keyboard state each time it is measured and reports it to a
 * listener. When its context is an Activity, it compares the window's visible frame height with
 * the height offered to it and takes the difference as the keyboard height. hide() and show()
 * toggle visibility between INVISIBLE and VISIBLE.
 */
package com.kk.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.kk.common.AppConfig;

//软键盘容器
public class KeyboardPopLayout extends LinearLayout {
    private boolean hidden;
    static int sDefaultHeight;
    private Activity activity;

    public KeyboardPopLayout(Context context) {
        this(context, null);
    }

    public KeyboardPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private KeyboardListener listener;

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        Rect rect = new Rect();
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            int screenBottom = rect.bottom;
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenHeight = display.getHeight();
            // Visible height minus offered height; for example, a visible frame with top 60 and
            // bottom 1900 and 1200 offered gives diff 640. Negative differences are ignored, and
            // with screenLongSide 2000 the open threshold is 400, so 640 reports open.
            int diff = (screenBottom - statusBarHeight) - newHeight;
            if (diff >= 0) {
                if (listener != null) {
                    listener.onKeyboardChanged(diff > AppConfig.screenLongSide / 5, diff);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void hide() {
        hidden = true;
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        hidden = false;
        setVisibility(View.VISIBLE);
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isOpen, int keyboardHeight);
    }
}
