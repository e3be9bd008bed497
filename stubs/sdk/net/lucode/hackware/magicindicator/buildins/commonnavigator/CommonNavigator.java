/*
 * Small working replacement for MagicIndicator, which no reachable registry serves: a row of
 * title views and a line indicator that follow a ViewPager (written from the app's calls).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/** A row of the adapter's title views (sharing the width in adjust mode) with its indicator over them. */
public class CommonNavigator extends FrameLayout {
    /**
     * This is a plain LinearLayout that never scrolls; outside adjust mode the library's
     * CommonNavigator puts the titles in a HorizontalScrollView.
     */
    private final LinearLayout titleRow;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        titleRow = new LinearLayout(context);
        addView(titleRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        build();
    }

    /** The title view of the tab at index, or null. */
    public IPagerTitleView getPagerTitleView(int index) {
        return index >= 0 && index < titles.size() ? titles.get(index) : null;
    }

    private void build() {
        titleRow.removeAllViews();
        titles.clear();
        if (indicator != null) {
            removeView((View) indicator);
            indicator = null;
        }
        if (adapter == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleRow.addView((View) title, lp);
            titles.add(title);
            views.add((View) title);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Hands over the title views themselves; the library's indicator gets a list of
            // PositionData through onPositionDataProvide.
            indicator.setTitleViews(views);
        }
        onPageSelected(Math.min(selected, Math.max(0, titles.size() - 1)));
    }

    public void onPageScrolled(int position, float offset) {
        if (offset == 0f) {
            onPageSelected(selected);
        } else {
            for (int i = 0; i < titles.size(); i++) {
                if (i == position) {
                    titles.get(i).onScrolledIn(i, selected, offset, false);
                } else if (i == position + 1) {
                    titles.get(i).onScrolledOut(i, selected, offset, false);
                }
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, offset);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                titles.get(i).onSelected(i, position);
            } else {
                titles.get(i).onDeselected(i, position);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, 0f);
        }
    }
}
