/*
 * Base for popups shown through a PopupManager: construction hands the popup to the manager at
 * once, and the manager builds the window from getView and the default size, style and flags
 * declared here. The root view is inflated lazily from getLayoutId and cached, and findViewById
 * searches it. Subclasses supply the layout, initView and release.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.util2.AppUtils;
import common.R;

public abstract class BasePopup implements Popup {

    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;

    protected PopupManager manager;

    public BasePopup(PopupManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // manager.show calls getView, getHeight and the other overrides while this constructor is
        // still running, so subclass overrides execute before subclass fields are initialised.
        this.manager.show(this);
    }

    @Override
    public View getView() {
        if (rootView == null) {
            // Inflating with a null parent ignores the root element's layout_width and
            // layout_height; the window size comes from getWidth and getHeight instead.
            rootView = inflater.inflate(getLayoutId(), null);
        }

        return rootView;
    }

    protected <T extends View> T findViewById(int resId) {
        // This is valid only after getView has inflated rootView, which the constructor's show
        // call does.
        return rootView.findViewById(resId);
    }

    @Override
    public void showAtGravity(int gravity) {
        manager.showAtGravity(gravity);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(AppUtils.getColor3(R.color.transparent));
    }

    @Override
    public void dismiss() {
        if (manager != null) {
            manager.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        Popup popup = manager.getPopup();
        if (popup != null) {
            // True only when the manager still holds this popup and its window is showing; once
            // another popup replaces it, this returns false.
            if (popup.equals(this)) {
                return manager.isShowing();
            }
        }
        return false;
    }

    /**
     * @return 弹出window布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化设置View
     */
    protected abstract void initView();


    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isDimBehind() {
        return false;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

}
