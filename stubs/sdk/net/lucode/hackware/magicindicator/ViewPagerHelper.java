/*
 * Small working replacement for MagicIndicator, which no reachable registry serves: a row of
 * title views and a line indicator that follow a ViewPager (written from the app's calls).
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Binds an indicator to a pager: the titles and the line follow the pager's scrolling and selection. */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (indicator.getNavigator() != null) {
                    indicator.getNavigator().onPageScrolled(position, offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator.getNavigator() != null) {
                    indicator.getNavigator().onPageSelected(position);
                }
            }
        });
        // Selects the current page at once, unlike the library's bind, and drops the scroll-state
        // changes the library forwards.
        if (indicator.getNavigator() != null) {
            indicator.getNavigator().onPageSelected(pager.getCurrentItem());
        }
    }
}
