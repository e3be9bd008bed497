package popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Contract read by PopupManager. The view, size, focus, dim, animation and background are read
 * once in show(), and offsets are read each time a show method places the window. release() is
 * called from PopupManager.dismiss() after the window closes.
 */
public interface Popup {

    /**
     * 创建显示的view
     *
     * @return rootView
     */
    View getView();

    /**
     * 获取width
     *
     * @return width
     */
    int getWidth();

    /**
     * 获取height
     *
     * @return height
     */
    int getHeight();

    /**
     * 显示时是否调暗背景
     *
     * @return true or false
     */
    boolean isDimBehind();

    /**
     * 窗口是否可点击
     *
     * @return true or false
     */
    boolean isTouchable();

    /**
     * 弹出窗口是否获得焦点，同时决定点击外部是否可触摸
     *
     * @return true or false
     */
    boolean isFocusable();

    /**
     * 点击外部是否消失
     *
     * @return true or false
     */
    boolean isOutsideTouchable();

    /**
     * 获取x坐标的偏移
     *
     * @return x偏移
     */
    int getXOffset();

    /**
     * 获取y坐标的偏移
     *
     * @return y偏移
     */
    int getYOffset();

    /**
     * 动画加载
     *
     * @return 动画样式
     */
    int getAnimationStyle();

    /**
     * 获取背景
     *
     * @return 背景
     */
    Drawable getBackground();

    /**
     * 隐藏窗口
     */
    void dismiss();

    /**
     * 在重力位置开启窗口
     * @param gravity 重力位置
     */
    void showAtGravity(int gravity);


    /**
     * 释放窗口资源
     */
    void release();

    /**
     * 窗口是否显示
     *
     * @return true or false
     */
    boolean isShowing();


}
