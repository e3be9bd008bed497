/*
 * Shows one Popup at a time over an activity. It adds a full-screen FrameLayout backdrop to the
 * activity's content view and places the popup's view in it with the requested gravity. The
 * backdrop catches outside taps and dismisses the popup when the popup allows it. dismiss removes
 * the backdrop, tells the popup and then fires the dismiss listener. A new show is ignored while a
 * backdrop exists.
 */
package ui.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.callback.Callback2;
import app.util2.AppUtils;
import com.bratera.eiduo.dfkt.R;

/**
 * 弹框管理
 *
 */
public class PopupManager {

    private Activity activity;
    private ViewGroup contentView;
    private FrameLayout backgroundView;
    private Popup popup;
    private Callback2<PopupManager> dismissListener;

    private PopupManager(Activity activity) {
        this.activity = activity;
        // The backdrop is added to this content root, so it spans the activity's whole layout.
        contentView = activity.findViewById(android.R.id.content);
    }


    /**
     * 关联一个Activity
     *
     * @param activity
     * @return
     */
    public static PopupManager attach(Activity activity) {
        // Each call makes a new manager, so the one-popup limit holds per instance only.
        return new PopupManager(activity);
    }

    /**
     * 解除关联,清空背景
     */
    public void dismiss() {
        if (backgroundView != null) {
            contentView.removeView(backgroundView);
            backgroundView = null;
            // onDismissed runs only if a backdrop was showing, while the listener below is called
            // on every dismiss.
            if (popup != null) {
                popup.onDismissed();
            }
        }
        if (dismissListener != null) {
            dismissListener.invoke(this);
        }
    }

    public PopupManager setOnDismissListener(Callback2<PopupManager> listener) {
        dismissListener = listener;
        return this;
    }


    /**
     * 显示
     *
     * @param popup
     * @return
     */
    public PopupManager show(final Popup popup, int gravity) {
        if (popup == null) {
            return this;
        }

        // While a backdrop exists, the new popup is dropped, not queued.
        if (backgroundView != null) {
            //已有窗口显示, 对于新的窗口,丢弃
            return this;
        }


        this.popup = popup;
        popup.setManager(this);

        backgroundView = new FrameLayout(activity);
        ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(lpParent);
        contentView.addView(backgroundView);

        if (popup.isDimBackground()) {
            backgroundView.setBackgroundColor(AppUtils.getColor3(R.color.kk_black_50));
        }

        backgroundView.setOnClickListener(v -> onOutsideTouch(popup, v));

        // This local holds the popup's view and hides the field of the same name, which is the
        // activity content root.
        View contentView = popup.getView();
        // A do-nothing click listener makes the popup's view consume taps, so they do not fall
        // through to the backdrop and dismiss it.
        if (!contentView.hasOnClickListeners()) {
            contentView.setOnClickListener(PopupManager::onViewClick);
        }
        FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(popup.getWidth(), popup.getHeight());
        contentView.setLayoutParams(lpContent);

        // Setting gravity after setLayoutParams still works because the same params object is
        // changed before addView.
        lpContent.gravity = gravity;
        backgroundView.addView(contentView);

        if (popup.getAnimation() > 0) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.kk_room_pop_login_anim_in);
            contentView.startAnimation(animation);
        }
        popup.show();
        return this;
    }


    private static void onViewClick(View view) {
        //不作任何事情
    }


    /**
     * @param popup 窗口
     * @param v     view点击
     */
    private void onOutsideTouch(Popup popup, View v) {
        if (popup.isDismissOnTouchOutside()) {
            dismiss();
        }
    }


    /**
     * 尝试销毁弹框
     *
     * @return 窗口是否捕获了点击
     */
    public boolean tryDismiss() {
        // Returns true only when the popup refuses to close; otherwise it dismisses, even with no
        // popup, and returns false.
        if (popup != null && !popup.canDismiss()) {
            return true;
        } else {
            dismiss();
            return false;
        }
    }


}
