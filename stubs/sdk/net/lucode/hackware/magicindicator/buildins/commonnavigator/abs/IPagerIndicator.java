/*
 * Small working replacement for MagicIndicator, which no reachable registry serves: a row of
 * title views and a line indicator that follow a ViewPager (written from the app's calls).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/** The indicator drawn over a CommonNavigator's titles. */
public interface IPagerIndicator {
    /** The title views in tab order, laid out in the indicator's coordinates. */
    void setTitleViews(List<View> titleViews);

    /** Between tab position and position + 1, offset 0..1. */
    void onPageScrolled(int position, float offset);
}
