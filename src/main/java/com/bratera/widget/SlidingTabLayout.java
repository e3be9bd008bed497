/*
 * setViewPager builds one TextView per title inside a single LinearLayout, wires each tab's click
 * to the pager and subscribes to page changes. updateTabs then restyles every tab and records the
 * current one, whose position onDraw uses for a 2dp underline along the bottom edge. tabWidth and
 * textBold are read only inside setViewPager and updateTabs, so set them before setViewPager for
 * them to apply from the start. Touches reach the outside listener before normal dispatch.
 */
package com.bratera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;

/**
 * A row of tab titles bound to a ViewPager: tapping a title shows its page, the current page's
 * title is highlighted and underlined, and every touch is also handed to the touch listener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Bold titles: 0 none, 1 the selected one, 2 all. */
    public static final int TEXT_BOLD_NONE = 0;
    public static final int TEXT_BOLD_WHEN_SELECT = 1;
    public static final int TEXT_BOLD_BOTH = 2;

    public interface TouchOutSideListener {
        void onTouch(MotionEvent event);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private int tabWidth;
    private int textBold;
    private int currentTab;
    private TouchOutSideListener touchOutSideListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the scroll view's width, so weighted tabs can share
        // it.
        setFillViewport(true);
        // A ViewGroup skips onDraw otherwise, and the underline is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(AppUtils.getColorById(R.color.kk_2FABFF));
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    public void setTextBold(int textBold) {
        this.textBold = textBold;
    }

    public void setTouchOutSideListener(TouchOutSideListener listener) {
        this.touchOutSideListener = listener;
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        // Each call rebuilds the tabs from scratch.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            // A positive tabWidth gives fixed-width tabs that may scroll. Otherwise each tab gets
            // weight 1 and an equal share, e.g. 3 titles in 360px get 120px each.
            tabsContainer.addView(tab, tabWidth > 0 ? new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        // Styles the tabs for the pager's current page at once, because no page change fires for
        // it.
        updateTabs(viewPager.getCurrentItem());
    }

    public TextView getTitleView(int position) {
        // Null for a position outside the tabs, as getChildAt returns.
        return (TextView) tabsContainer.getChildAt(position);
    }

    private void updateTabs(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = getTitleView(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(AppUtils.getColorById(selected ? R.color.kk_2FABFF : R.color.kk_333333));
            // E.g. with TEXT_BOLD_WHEN_SELECT only the current tab is bold; with TEXT_BOLD_NONE or
            // any other value, none is.
            boolean bold = textBold == TEXT_BOLD_BOTH || (textBold == TEXT_BOLD_WHEN_SELECT && selected);
            tab.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // Redraws so onDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchOutSideListener != null) {
            // Sees every event, including those that go on to the tabs, and cannot consume it.
            touchOutSideListener.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        // Draws no underline while currentTab has no tab, e.g. before setViewPager.
        if (tab != null) {
            int height = AppUtils.dpToPx(2);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
