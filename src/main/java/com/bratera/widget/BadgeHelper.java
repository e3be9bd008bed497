/*
 * Sizes and labels a MsgView badge from a count, choosing between a small dot, an 18dp circle and
 * a wrap-width pill. The view must sit in a RelativeLayout, because its layout params are cast to
 * RelativeLayout.LayoutParams. Both methods return without doing anything when the view is null.
 */
package com.bratera.widget;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class BadgeHelper {
    public static void setBadgeNumber(MsgView msgView, int num) {

        if (msgView == null) return;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics metrics = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        // Zero or negative counts give a 5dp square dot with no text; at density 3.0 that is 15px
        // each way. Only this branch clears the stroke width.
        if (num <= 0) {//圆点,设置默认宽高
            msgView.setStrokeWidth(0);
            msgView.setText("");
            lp.width = (int) (5 * metrics.density);
            lp.height = (int) (5 * metrics.density);
            msgView.setLayoutParams(lp);
        } else {
            // All positive counts share an 18dp height. Counts from 1 to 9 also get an 18dp width,
            // so the badge is a circle. Larger counts wrap their text with 6dp side padding, and
            // anything from 100 up shows 99+.
            lp.height = (int) (18 * metrics.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * metrics.density);
                msgView.setText(num + "");
            } else if (num > 9 && num < 100) {//圆角矩形,圆角是高度的一半,设置默认padding
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                msgView.setText(num + "");
            } else {//数字超过两位,显示99+
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }

    /**
     * Forces a square badge of size raw pixels, not dp, and leaves text and padding as they are.
     */
    public static void setBadgeSize(MsgView msgView, int size) {

        if (msgView == null) return;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();

        lp.width = size;

        lp.height = size;

        msgView.setLayoutParams(lp);
    }
}
