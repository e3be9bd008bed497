/*
 * Drives a single PopupWindow for one Activity: show(popup) builds the window from a Popup's view,
 * size, style and focus flags, and a separate call to showDefault, showAtGravity, showAtGravityX
 * or showAsDropDown displays it relative to anchorView. A new show replaces any visible popup, and
 * dismiss releases the current popup and clears both listeners, so listeners must be set after
 * show. Popups that ask for dimming darken the Activity window until they close.
 */
package popup;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.util2.AppUtils;
import app.util2.Logger;

public class PopupManager {

    protected View anchorView;
    protected Activity activity;
    protected PopupWindow popupWindow;
    protected PopupWindow.OnDismissListener dismissListener;
    protected Popup currentPopup;
    protected TouchListener touchListener;

    private final String tag = "RoomPoper";

    public PopupManager(View anchorView, Activity activity) {
        this.anchorView = anchorView;
        this.activity = activity;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Builds the window but does not display it; a height of 0 is treated as WRAP_CONTENT.
     */
    public void show(Popup popup) {
        if (isShowing()) {
            dismiss();
        }
        currentPopup = popup;
        int height = popup.getHeight();
        if (height == 0) {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        popupWindow = new PopupWindow(popup.getView(), popup.getWidth(), height, true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (currentPopup != null && touchListener != null) {
                    // Actions 0 to 4 (down, up, move, cancel and outside) go to the listener,
                    // whose return value decides whether the event is consumed; larger values,
                    // such as pointer actions, fall through.
                    if (action <= MotionEvent.ACTION_OUTSIDE) {
                        Logger.logInfo(tag, "getY = " + event.getY() + ", getRawY = " + event.getRawY());
                        return touchListener.onTouch(action, event.getX(), event.getY());
                    }
                }

                return false;
            }
        });

        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Runs the caller's listener first, while currentPopup is still set, then
                        // undoes the dimming and calls dismiss, so the popup is released however
                        // the window closes.
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }

                        if (currentPopup.isDimBehind()) {
                            setWindowAlpha(1.0f);
                        }
                        dismiss();
                    }
                });
        popupWindow.setAnimationStyle(popup.getAnimationStyle());
        popupWindow.setBackgroundDrawable(popup.getBackground());
        popupWindow.setTouchable(true);
        // isFocusable drives both flags: a focusable popup also closes on an outside touch, while
        // a non-focusable one lets those touches pass to the window behind.
        if (popup.isFocusable()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
        }

        // Dimming starts here at build time, before any show call; the 0.7 alpha goes back to 1.0
        // in onDismiss.
        if (currentPopup.isDimBehind()) {
            setWindowAlpha(0.7f);
        }
    }

    /**
     * 设置Activity窗口的透明度
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // Adds FLAG_DIM_BEHIND to the Activity window and applies the new alpha; restoring alpha
        // to 1.0 leaves the flag set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public Popup getPopup() {
        return currentPopup;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void updateYOffset(int offsety) {
        if (anchorView == null || currentPopup == null) {
            return;
        }
        if (popupWindow != null) {
            // Passing -1 for width and height keeps the current size; only the y offset changes,
            // and x comes from the popup.
            popupWindow.update(currentPopup.getXOffset(), offsety, -1, -1);
        }
    }

    public void showDefault() {
        if (isShowing()) {
            dismiss();
        }
        // If a window was already visible, dismiss above has set currentPopup to null, so this
        // returns and nothing is shown until show(popup) builds a new window.
        if (anchorView == null || currentPopup == null || popupWindow == null) {
            return;
        }
        // On large screens the popup content is switched to immersive full-screen flags before it
        // is shown.
        if (AppUtils.isLargeScreen()) {
            hideSystemUi(popupWindow.getContentView());
        }

        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                currentPopup.getXOffset(), currentPopup.getYOffset());
    }

    public void showAtGravity(int gravity) {
        if (isShowing()) {
            dismiss();
        }
        if (anchorView == null || currentPopup == null || popupWindow == null) {
            return;
        }

        if (AppUtils.isLargeScreen()) {
            hideSystemUi(popupWindow.getContentView());
        }

        popupWindow.showAtLocation(anchorView, gravity,
                currentPopup.getXOffset(), currentPopup.getYOffset());
    }

    public void showAtGravityX(int gravity) {
        // Unlike the other show methods, this one does not dismiss first and always uses a y
        // offset of 0.
        if (anchorView == null || currentPopup == null || popupWindow == null) {
            return;
        }
        popupWindow.showAtLocation(anchorView, gravity,
                currentPopup.getXOffset(), 0);
    }

    public void showAsDropDown() {
        if (isShowing()) {
            dismiss();
        }
        if (anchorView == null || currentPopup == null || popupWindow == null) {
            return;
        }
        popupWindow.showAsDropDown(anchorView,
                currentPopup.getXOffset(), currentPopup.getYOffset());
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clears the content view and calls release on the popup; the two listeners are reset
            // even when no window exists.
            popupWindow.setContentView(null);

            if (currentPopup != null) {
                currentPopup.release();
            }
            currentPopup = null;
        }
        dismissListener = null;
        touchListener = null;
    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public boolean isShowingUnfocusable() {
        // True only for a visible popup whose isFocusable returns false.
        if (isShowing() && currentPopup != null) {
            return !currentPopup.isFocusable();
        }
        return false;
    }

    public void setSoftInputMode(int softInputMode) {
        if (popupWindow != null) {
            popupWindow.setSoftInputMode(softInputMode);
        }
    }

    public void hideSystemUi(View mpop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    //布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    //全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // LAYOUT_HIDE_NAVIGATION lets the content extend under the navigation bar area, and
            // IMMERSIVE_STICKY hides the bars again after a swipe shows them briefly.
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            mpop.setSystemUiVisibility(flag);
        }
    }

    public interface TouchListener {
        boolean onTouch(int action, float x, float y);
    }

}
