package ui.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * PopupManager drives this contract. It calls setManager, reads size, dim and outside-touch flags,
 * then calls show. onDismissed is called after the view has been removed.
 */
public interface Popup {


    /**
     * @return 返回这个弹框的内容View
     */
    View getView();


    /**
     * 关联一个PopupManager
     *
     * @param manager
     */
    void setManager(PopupManager manager);

    /**
     * @return 返回x轴偏移
     */
    int getOffsetX();

    /**
     * @return 返回y轴偏移
     */
    int getOffsetY();

    /**
     * @return 返回窗宽度
     */
    int getWidth();

    /**
     * @return 返回窗高度
     */
    int getHeight();


    /**
     * Popup弹框效果
     *
     * @return style
     */
    int getAnimation();

    /**
     * @return 返回背景
     */

    Drawable getBackground();


    /**
     * @return 点击外部区域是否销毁弹框
     */
    boolean isDismissOnTouchOutside();

    /**
     * @return 是否允许销毁弹框
     */
    boolean canDismiss();

    /**
     * 销毁弹框
     */
    void dismiss();

    /**
     * 当窗口隐藏后调用此方法
     */
    void onDismissed();

    /**
     * @return 返回此弹框是否需要背景变暗
     */

    boolean isDimBackground();


    /**
     * 显示窗口
     */
    void show();


    /**
     * @return 返回窗口是否显示
     */
    boolean isShowing();


}
