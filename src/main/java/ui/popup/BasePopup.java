/*
 * Base for popups shown by PopupManager: it inflates the content view lazily from getLayoutId and
 * records whether the popup is showing. It supplies defaults of wrap-content size, no offset,
 * transparent background, dismissal on outside taps and no dimming. PopupManager calls setManager,
 * getView and then show. dismiss goes back through the manager, which calls onDismissed to clear
 * the showing flag.
 */
package ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.Action;
import app.util2.AppUtils;
import com.bratera.eiduo.dfkt.R;

/**
 * 各种弹框的基类
 *
 */
public abstract class BasePopup implements Popup {

    /**
     * 内容View
     */
    protected View contentView;

    protected Context context;

    protected LayoutInflater inflater;
    /**
     * 窗口关联
     */
    protected PopupManager manager;

    /**
     * Set after onShow in show, and cleared only by onDismissed.
     */
    private boolean shown;

    private Action dismissCallback;
    public void setDismissCallback(Action dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public BasePopup(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView() {
        if (contentView == null) {
            // Inflated without a parent, so the root's XML layout params are dropped; PopupManager
            // sets width and height itself.
            contentView = inflater.inflate(getLayoutId(), null);
        }
        return contentView;
    }

    @Override
    public void onDismissed() {
        shown = false;
    }

    @Override
    public void setManager(PopupManager manager) {
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Works only after getView has inflated contentView; before that it throws
        // NullPointerException.
        return (T) contentView.findViewById(id);
    }


    @Override
    public void dismiss() {
        if (manager != null) {
            // The manager removes the backdrop and calls onDismissed, so shown is already false
            // when dismissCallback runs.
            manager.dismiss();
        }
        if (dismissCallback!= null) {
            // Runs only through this method; a dismiss started by PopupManager itself, such as an
            // outside tap, does not call it.
            dismissCallback.invoke();
        }
    }


    /**
     * @return 返回样式
     */
    @Override
    public int getAnimation() {
        // PopupManager only checks that this value is above zero and then plays its own fixed
        // animation.
        return R.style.KKRoomPopupLoginAnimation;
    }


    /**
     * @return 默认透明背景
     */
    @Override
    public Drawable getBackground() {
        return new ColorDrawable(AppUtils.getColor3(R.color.transparent));
    }

    @Override
    public void show() {
        onShow();
        shown = true;
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    protected abstract void onShow();


    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isDismissOnTouchOutside() {
        return true;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }


    @Override
    public boolean isDimBackground() {
        return false;
    }


    /**
     * @return 内容view的布局id
     */

    protected abstract int getLayoutId();


}
