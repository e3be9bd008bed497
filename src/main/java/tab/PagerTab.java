/*
 * Extends the magicindicator pager title contract with four getters for the edges of the title's
 * drawn content.
 */
package tab;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A pager tab title that also tells where its text is drawn. */
public interface PagerTab extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
