package app.widget.sticky;

import android.view.View;

/**
 * Decides which list items pin to the top and which view type the floating header holder is built
 * with.
 */
public interface StickyChecker {

    /**
     * 检测目标 view 是否需要 sticky
     * @param view
     * @return true => sticky, false => 不sticky
     */
    boolean isStickyView(View view);

    /**
     * 创建悬浮 holder 时使用的 viewType
     * @return
     */
    int getStickyOffset();
}
