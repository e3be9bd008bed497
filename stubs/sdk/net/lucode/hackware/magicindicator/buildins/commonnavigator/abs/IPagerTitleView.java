/*
 * Small working replacement for MagicIndicator, which no reachable registry serves: a row of
 * title views and a line indicator that follow a ViewPager (written from the app's calls).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title of a CommonNavigator; told when it is selected and while the pager scrolls. */
public interface IPagerTitleView {
    /**
     * Gets the selected position as its second argument; the library passes the tab count.
     */
    void onSelected(int position, int selectedPosition);

    void onDeselected(int position, int selectedPosition);

    /** The tab the pager scrolls away from: offset runs from 0 (still shown) to 1 (left). */
    void onScrolledIn(int position, int selectedPosition, float offset, boolean antiAnim);

    /** The tab the pager scrolls towards: offset runs from 0 (not yet) to 1 (shown). */
    void onScrolledOut(int position, int selectedPosition, float offset, boolean antiAnim);
}
