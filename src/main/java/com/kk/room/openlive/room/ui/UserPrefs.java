/*
 * Builds one centered, initially hidden text label inside the given root at construction, then
 * reuses it for every gift. showGift fills in the text, sizes it for the orientation and restarts
 * a single hide timer posted on the label itself. release cancels that timer when the owner goes
 * away.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.room.openlive.bean.Star;

/**
 * The gift panel: shows for three seconds who got a star from the teacher, or who sent the teacher
 * a flower, over the room (bigger in landscape).
 */
public class UserPrefs {
    private static final long SHOW_MILLIS = 3000;
    private final TextView giftView;
    /**
     * Kept as one instance so removeCallbacks can find and cancel the exact runnable posted
     * earlier.
     */
    private final Runnable hide;

    public UserPrefs(Activity activity, ViewGroup root) {
        giftView = new TextView(activity);
        giftView.setGravity(Gravity.CENTER);
        giftView.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(8), AppUtils.dpToPx(16), AppUtils.dpToPx(8));
        giftView.setBackgroundColor(AppUtils.getColor3(R.color.kk_black_50));
        giftView.setTextColor(AppUtils.getColor3(R.color.kk_white));
        giftView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(giftView, params);
        hide = () -> giftView.setVisibility(View.GONE);
    }

    public void showGift(Star star, boolean landscape) {
        int text = star.isFlower ? R.string.op_gift_flower : R.string.op_gift_star;
        // A count of zero or less is shown as 1, so the text never reads "0 stars".
        giftView.setText(AppUtils.getFormattedString(text, star.nickname, Math.max(star.count, 1)));
        giftView.setTextSize(landscape ? 22 : 16);
        giftView.setVisibility(View.VISIBLE);
        // Cancelling before reposting restarts the timer: a second gift one second after the first
        // stays up a full three seconds instead of vanishing after two.
        giftView.removeCallbacks(hide);
        giftView.postDelayed(hide, SHOW_MILLIS);
    }

    /**
     * Only the pending hide is cancelled; the label stays attached to the root and keeps its last
     * visibility.
     */
    public void release() {
        giftView.removeCallbacks(hide);
    }
}
