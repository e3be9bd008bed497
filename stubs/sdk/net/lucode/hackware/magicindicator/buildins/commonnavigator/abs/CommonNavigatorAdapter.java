/*
 * Small working replacement for MagicIndicator, which no reachable registry serves: a row of
 * title views and a line indicator that follow a ViewPager (written from the app's calls).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Gives a CommonNavigator its tab count, one title view a tab and its indicator. */
public abstract class CommonNavigatorAdapter {
    /**
     * There is no notifyDataSetChanged here, unlike the library's CommonNavigatorAdapter.
     */
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
