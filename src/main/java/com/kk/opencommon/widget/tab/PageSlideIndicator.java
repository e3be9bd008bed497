/*
 * Turns a ViewPager's pages into a horizontally scrolling row of text tabs, with a rounded
 * indicator bar that slides and stretches between tabs as the pager scrolls. setViewPager installs
 * the inner PageChangeListener and calls populateTabs, which builds one TextView per titled page
 * in tabsContainer and styles it. Scroll callbacks update currentPosition and positionOffset,
 * scroll the strip, and trigger onDraw to redraw the bar. onPageSelected swaps the bold, selected
 * and size state from selectedPosition to the new page. Optional TabCustomizer entries, keyed by
 * page index, paint tab backgrounds and hear selection changes, and an outside listener receives
 * every pager event forwarded.
 */
package com.kk.opencommon.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.R;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Locale;

public class PageSlideIndicator
        extends HorizontalScrollView {
    /**
     * Told the page index of a tapped tab before the pager is moved to it.
     */
    private OnTabClickListener tabClickListener;
    /**
     * Outside listener; each pager event the inner listener receives is passed on to it when it is
     * not null.
     */
    public ViewPager.OnPageChangeListener onPageChangeListener;
    // listeners
      private final PageChangeListener pageListener = new PageChangeListener();
    /**
     * Gap in pixels between the indicator's bottom edge and the view's bottom edge, converted from
     * 6 dp in the constructor.
     */
    int bottomOffset = 6;
    /**
     * Shared by every tab: WRAP_CONTENT width when tabs keep their natural size.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    /**
     * Zero width with weight 1, so tabs split the strip's width equally when shouldExpand is set.
     */
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Copied from the adapter's count in populateTabs; onDraw and scrollToChild do nothing while
     * it is 0.
     */
    private int pageCount;
    // current State maintainer
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way the pager has moved from currentPosition toward the next
     * page; onDraw uses it to place and size the bar.
     */
    private float positionOffset = 0f;
    /**
     * Page whose tab was last marked selected; onPageSelected clears this tab's styling when a new
     * page is chosen.
     */
    private int selectedPosition = 0;
    // view constructor paints
    private Paint paint;
    // styles and colours
    private int indicatorColor;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * Distance in pixels left between the strip's left edge and the tab being scrolled to, so the
     * previous tab stays partly visible.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 3;
    /**
     * Width of the bar when it sits fully under one tab; it widens toward the tab's full width
     * mid-swipe.
     */
    private int indicatorWidth = 18;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 14;
    private int indicatorPaddingLeftRight = 15;
    // tab text styles
    private int tabTextSize = 16;
    /**
     * Text size in sp given to a newly selected tab; tabTextSize is restored on the tab being
     * deselected.
     */
    private int selectedTextSize = 16;
    private int tabTextColor = 0xff666666;
    private Typeface typeface = null;
    private int tabTextStyle = Typeface.BOLD;
    private Locale locale;
    /**
     * Last x passed to scrollTo, kept so repeated callbacks with the same target skip the scroll
     * call.
     */
    private int lastScrollX = 0;
    /**
     * -1 means no tab background; updateTabStyles applies it only when it is positive.
     */
    private int tabBackgroundResId = -1;
    /**
     * Optional per-tab hooks, looked up by page index in onDraw, updateTabStyles and
     * onPageSelected.
     */
    SparseArray<com.kk.opencommon.widget.tab.PageSlideIndicator.TabCustomizer> tabCustomizers;


    public PageSlideIndicator(Context paramContext) {
        this(paramContext, null);
    }

    public PageSlideIndicator(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    /**
     * Built in order: the horizontal tab row, then the dp defaults converted to pixels, then the
     * XML attribute values, which override those pixel defaults. tabTextSize is not converted,
     * because it is later applied in sp. setWillNotDraw(false) is needed so that onDraw runs for
     * the indicator.
     */
    public PageSlideIndicator(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.tabCustomizers = new SparseArray();
        // Lets the tab row stretch to the full width, which the weighted layout of expanded tabs
        // depends on.
        setFillViewport(true);
        setWillNotDraw(false);
        this.tabsContainer = new LinearLayout(paramContext);
        this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(this.tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.scrollOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, dm));
        this.indicatorHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorHeight, dm));
        this.indicatorWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorWidth, dm));
        this.underlineHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.underlineHeight, dm));
        this.dividerPadding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.dividerPadding, dm));
        this.tabPaddingLeftRight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPaddingLeftRight, dm));
        this.indicatorPaddingLeftRight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorPaddingLeftRight, dm));
        bottomOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomOffset, dm));
        indicatorColor = Color.parseColor("#ff666666");

        // Attribute values are read in pixels; the converted fields above serve as defaults when
        // an attribute is absent.
        TypedArray ta = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.PagerSlidingTabStrip);
        indicatorColor = ta.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = ta.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = ta.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        indicatorWidth = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorWidth, indicatorWidth);
        underlineHeight = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);

        tabPaddingLeftRight = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
        tabBackgroundResId = ta.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
        shouldExpand = ta.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        textAllCaps = ta.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
        indicatorPaddingLeftRight = ta.getDimensionPixelOffset(R.styleable.PagerSlidingTabStrip_pstIndicatorPaddingLeftRight, indicatorPaddingLeftRight);

        tabTextSize = ta.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabTextSize, tabTextSize);
        tabTextColor = ta.getColor(R.styleable.PagerSlidingTabStrip_pstsTabTextColor, tabTextColor);
        // Releases the styled attributes once every value has been read.
        ta.recycle();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(indicatorColor);

        this.defaultTabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // Used only by the uppercase fallback on platforms without setAllCaps.
        if (this.locale == null) {
            this.locale = getResources().getConfiguration().locale;
        }

    }

    /**
     * The pager must already have an adapter, because populateTabs reads the page count and titles
     * from it. The pager field is set before the check, so it remains assigned even when the
     * exception is thrown.
     */
    public void setViewPager(ViewPager viewpager) {
        this.viewPager = viewpager;
        if (viewpager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewpager.setOnPageChangeListener(this.pageListener);
        populateTabs();

    }

    /**
     * Out-of-range positions are ignored; for a valid one the pager moves, and its callbacks
     * update the tabs.
     */
    public void setPosition(int currentPosition) {
        if (currentPosition < this.pageCount) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPosition);
            }
        }

    }

    /**
     * Replaces a tab's text, keeping the spans of the spannable. Indices past the last tab, and
     * children that are not TextViews, are ignored.
     */
    public void setTabText(int payload, SpannableString spannableString) {
        if (payload < this.tabsContainer.getChildCount()) {
            View tile = tabsContainer.getChildAt(payload);
            if (tile != null && tile instanceof TextView) {
                ((TextView) tile).setText(spannableString);

            }
        }

    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        this.onPageChangeListener = pageListener;
    }

    /**
     * Rebuilds every tab from the adapter. Pages whose title is null get no tab. The initial
     * scroll is deferred to the first global layout, because tab left edges are only known after
     * layout.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        pageCount = this.viewPager.getAdapter().getCount();
        for (int i = 0; i < this.pageCount; i++) {
            if(viewPager.getAdapter().getPageTitle(i)!=null){
                addTextTab(i, this.viewPager.getAdapter().getPageTitle(i).toString());
            }
        }


        updateTabStyles();

        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so it runs once; the older method name is
                        // used below Jelly Bean, where the newer one does not exist.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        currentPosition = viewPager.getCurrentItem();
                        scrollToChild(currentPosition, 0);
                    }
                });


    }

    /**
     * For a position above 0, selectedPosition becomes -1. getChildAt(-1) returns null, so the
     * next onPageSelected has no previous tab to clear. The rebuild then bolds and selects the tab
     * at pos.
     */
    public void setCurrentTab(int pos) {
        this.currentPosition = pos;
        if (pos > 0) {
            this.selectedPosition = -1;
        }
        populateTabs();
    }

    /**
     * Single-line and centred, so long titles don't wrap and change the row's height.
     */
    private void addTextTab(final int page, String tabTitle) {
        TextView tab = new TextView(getContext());
        tab.setText(tabTitle);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(page, tab);
    }

    /**
     * A tap notifies the tab listener first and then moves the pager, which fires onPageSelected.
     * The page index is also used as the child index in the container.
     */
    private void addTab(final int page, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                NBSActionInstrumentation.onClickEventEnter(paramView,this);
                if (tabClickListener != null)
                    tabClickListener.onTabClick(page);
                viewPager.setCurrentItem(page);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tabView.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
        this.tabsContainer.addView(tabView, page, this.shouldExpand ? this.expandedTabLayoutParams : this.defaultTabLayoutParams);
    }

    /**
     * Applies size, background, bold and selected state to each tab from currentPosition. The text
     * colour comes from a colour state list, so the setSelected calls decide which colour each tab
     * shows.
     */
    private void updateTabStyles() {
        for (int i = 0; i < this.pageCount; i++) {
            View localView = this.tabsContainer.getChildAt(i);
            if (this.tabBackgroundResId > 0)
                localView.setBackgroundResource(this.tabBackgroundResId);

            if (localView instanceof TextView) {
                TextView tab = (TextView) localView;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.tabTextSize);
                try {
                    // The customizer is told the current position for every tab, selected or not,
                    // and can restyle the view.
                    TabCustomizer customizer = tabCustomizers.get(i);
                    if (customizer != null) {
                        customizer.onTabSelectionChanged(localView, currentPosition);
                    }

                    if (i == currentPosition) {
                        //加粗
                        tab.getPaint().setFakeBoldText(true);
                        localView.setSelected(true);
                    } else {
                        //取消加粗
                        tab.getPaint().setFakeBoldText(false);
                        localView.setSelected(false);
                    }
                    tab.setTextColor(getResources().getColorStateList(R.color.kk_indicator_color));

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                if (this.textAllCaps) {
                    // Below Ice Cream Sandwich, setAllCaps is unavailable, so the text itself is
                    // uppercased with the view's locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(locale));
                    }
                }

            }
        }

    }

    /**
     * Scrolls so the target point sits scrollOffset pixels from the left edge. For example, a tab
     * left of 300 px with no extra offset and a scrollOffset of 156 px gives a scroll of 144. The
     * first tab at rest is not shifted, so the strip starts at 0.
     */
    private void scrollToChild(int currentPosition, int paramInt) {
        if (this.pageCount == 0)
            return;
        int newScrollX = tabsContainer.getChildAt(currentPosition).getLeft() + paramInt;

        if (currentPosition > 0 || paramInt > 0)
            newScrollX -= scrollOffset;
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }


    /**
     * Customizer backgrounds are drawn first, then the indicator bar. The bar's centre moves from
     * the current tab's centre toward the next tab's centre by the sum of both half-widths times
     * positionOffset. With tabs of 100 px and 80 px, the centre moves 45 px at an offset of 0.5,
     * and 90 px at 1, which lands on the next tab's centre when the tabs touch.
     */
    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        if (isInEditMode() || this.pageCount == 0) {
            return;
        }
        //  paint tab backgrounds
        for (int i = 0; i < this.pageCount; i++) {
            View localView = tabsContainer.getChildAt(i);
            if (tabCustomizers.get(i) != null) {
                this.tabCustomizers.get(i).drawTabBackground(paramCanvas, paint, localView.getLeft(), localView.getRight(), localView.getTop(), localView.getBottom());
            }
        }
        int tmpHeight = this.getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        // Despite its name, this holds the current tab's width, not its right edge.
        float lineRight = currentTab.getRight() - lineLeft;
        float lineHalfWidth = lineRight / 2f;
        float lineCenter = lineLeft + lineHalfWidth;
        //  draw line
        if (this.positionOffset >= 0f && currentPosition < this.pageCount - 1) {
            View nextTab = this.tabsContainer.getChildAt(currentPosition + 1);
            float lineWidth = this.indicatorWidth;
            if (null != nextTab) {
                float nextTabLeft = nextTab.getLeft();
                float nextTabRight = nextTab.getRight() ;
                float nextTabHalfWidth = (nextTabRight - nextTabLeft) / 2f;//唯一用到这个
                lineCenter += (nextTabHalfWidth + lineHalfWidth) * this.positionOffset;
                // A downward parabola in the offset: it equals indicatorWidth at 0 and 1 and the
                // full tab width at 0.5. With a width of 100 and an indicatorWidth of 18, an
                // offset of 0.25 gives 100 - 4·82·0.0625 = 79.5 px.
                lineWidth = (float) (-4f * (lineRight - this.indicatorWidth) * Math.pow(this.positionOffset - 0.5, 2) + lineRight);
            }
            float lineWidthHalf = lineWidth / 2;
            drawIndicator(paramCanvas, lineCenter - lineWidthHalf, tmpHeight - this.indicatorHeight - bottomOffset, lineCenter + lineWidthHalf, tmpHeight - bottomOffset, paint);
        } else {
            // On the last tab, or with a negative offset, the bar keeps its resting width centred
            // under the current tab.
            drawIndicator(paramCanvas, lineCenter - this.indicatorWidth / 2, tmpHeight - this.indicatorHeight - bottomOffset, lineCenter + this.indicatorWidth / 2, tmpHeight - bottomOffset, paint);
        }
    }

    /**
     * Fills a rounded rectangle with 12 px corner radii. Both gradient stops are the same colour,
     * so the fill is uniform across the rectangle.
     */
    public void drawIndicator(Canvas canvas, float left, float top, float right, float bottom, Paint paint_1) {
        LinearGradient mShader = new LinearGradient(left, top, right, bottom, new int[]{Color.parseColor("#2FABFF"), Color.parseColor("#2FABFF")}, null, Shader.TileMode.CLAMP);
        this.paint.setShader(mShader);
        RectF rectF = new RectF();
        rectF.top = top;
        rectF.bottom = bottom;
        rectF.left = left;
        rectF.right = right;
        canvas.drawRoundRect(rectF, 12f, 12f, paint_1);

    }

    /**
     * After clearing, onDraw and the selection updates find no customizer for any tab.
     */
    public void clearTabCustomizers() {
        tabCustomizers.clear();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setTabClickListener(OnTabClickListener paramTabClickListener) {
        tabClickListener = paramTabClickListener;
    }

    /**
     * Stored by page index; it takes effect on the next draw, style pass or selection.
     */
    public void setTabCustomizer(int paramInt, TabCustomizer paramTabCustomizer) {
        tabCustomizers.append(paramInt, paramTabCustomizer);
    }

    public interface OnTabClickListener {
        void onTabClick(int paramInt);
    }

    public interface TabCustomizer {
        void drawTabBackground(Canvas paramCanvas, Paint paramPaint, float left, float right, float top, float bottom);

        void onTabSelectionChanged(View view, int paramInt);
    }

    /**
     * Parcelable state that carries savedPosition after the superclass state. The read order in
     * the parcel constructor must match the write order in writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Recreates SavedState from a parcel and allocates typed arrays, going through the two
         * helper methods below.
         */
        public static final Parcelable.Creator<com.kk.opencommon.widget.tab.PageSlideIndicator.SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel paramAnonymousParcel) {
                return createSavedState(paramAnonymousParcel);
            }

            @Override
            public Object[] newArray(int paramAnonymousInt) {
                return newSavedStateArray(paramAnonymousInt);
            }

            public SavedState createSavedState(Parcel paramAnonymousParcel) {
                return new SavedState(paramAnonymousParcel);
            }

            public SavedState[] newSavedStateArray(int paramAnonymousInt) {
                return new SavedState[paramAnonymousInt];
            }

        };
        int savedPosition;

        public SavedState(Parcelable paramParcelable) {
            super(paramParcelable);
        }

        private SavedState(Parcel localParcel) {
            super(localParcel);
            this.savedPosition = localParcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel paramParcel, int paramInt) {
            super.writeToParcel(paramParcel, paramInt);
            paramParcel.writeInt(this.savedPosition);
        }
    }
    @NBSInstrumented
    private class PageChangeListener
            implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
            currentPosition = paramInt1;
            positionOffset = paramFloat;
            scrollToChild(paramInt1, (int) (paramFloat * tabsContainer.getChildAt(paramInt1).getWidth()));
            invalidate();
            if (onPageChangeListener != null)
                PageSlideIndicator.this.onPageChangeListener.onPageScrolled(paramInt1, paramFloat, paramInt2);

        }

        @Override
        public void onPageScrollStateChanged(int paramInt) {
            // State 0 is the pager's idle state; the strip snaps to the settled page's tab, with
            // no partial offset.
            if (paramInt == 0)
                scrollToChild(viewPager.getCurrentItem(), 0);

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(paramInt);
            }
        }

        @Override
        public void onPageSelected(int payload) {
            NBSActionInstrumentation.onPageSelectedEnter(payload,this);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(payload);
            }
            if (payload < tabsContainer.getChildCount()) {
                View tab = tabsContainer.getChildAt(payload);
                tab.setSelected(true);
                TextView textView = (TextView) tab;
                textView.getPaint().setFakeBoldText(true);//加粗
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,selectedTextSize);
                if(tabCustomizers.get(payload)!=null){
                    tabCustomizers.get(payload).onTabSelectionChanged(tab,payload);
                }

                View preTile = tabsContainer.getChildAt(selectedPosition);
                if (preTile != null) {
                    preTile.setSelected(false);
                    TextView preTextView = (TextView) preTile;
                    preTextView.getPaint().setFakeBoldText(false);//取消加粗
                    preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,tabTextSize);
                    if(tabCustomizers.get(selectedPosition)!=null){
                        tabCustomizers.get(selectedPosition).onTabSelectionChanged(tabsContainer.getChildAt(selectedPosition),payload);
                    }
                }
            }


            // Recorded for every page, including ones with no tab, so the next selection knows
            // which tab to clear.
            selectedPosition = payload;
            NBSActionInstrumentation.onPageSelectedExit();
        }
    }
}
