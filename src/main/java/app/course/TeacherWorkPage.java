/*
 * Shows teacher homework as swipeable HomeworkPagerAdapter pages under a MagicIndicator tab strip.
 * createView builds the adapter, the tab navigator and the binding between them. It must run
 * before initView, which reloads every page through the adapter. When a page reports its item
 * count, tabs 1 and 2 show that count in their titles. The inner TitleAdapter supplies the tab
 * titles, their colours and the underline indicator.
 */
package app.course;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.mine.ScaleTab;
import com.bratera.main.homework.teacher.HomeworkPagerAdapter;
import com.kk.common.AppUtils;
import com.kk.common.Logger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 老师作业的页面
 */
public class TeacherWorkPage extends BasePage {
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    /**
     * Created in createView. initView uses it, so calling initView first throws
     * NullPointerException.
     */
    private HomeworkPagerAdapter pagerAdapter;

    public TeacherWorkPage(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
        pagerAdapter.reloadAll();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        super.createView(inflater, container);
        Logger.debug("dev", "status bar = " + AppUtils.getStatusBarHeightCtx(context));
        magicIndicator = findView(R.id.magic_indicator);
        viewPager = findView(R.id.view_page);
        pagerAdapter = new HomeworkPagerAdapter(context, getFragmentManager());
        TitleAdapter titleAdapter = new TitleAdapter();
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(titleAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        pagerAdapter.setPageListener(new HomeworkPagerAdapter.OnPageLoadedListener() {
            @Override
            public void onPageLoaded(int position, int count) {
                // Only tabs 1 and 2 show counts. A count of 5 gives Title(5), 120 gives
                // Title(99+), and 0 or a negative count restores the bare title.
                if (position == 1 || position == 2) {
                    TextView tabTitle = (TextView) navigator.getPagerTitleView(position);
                    if (count > 0 && count <= 99) {
                        tabTitle.setText(pagerAdapter.getPageTitle(position) + "(" + count + ")");
                    } else if (count > 99) {
                        tabTitle.setText(pagerAdapter.getPageTitle(position) + "(99+)");
                    } else {
                        tabTitle.setText(pagerAdapter.getPageTitle(position));
                    }
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The off-screen limit equals the page count, so every page stays created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // Keeps the tab strip's scroll position and selection in step with the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_teacher_work;
    }

    private class TitleAdapter extends CommonNavigatorAdapter {

        @Override
        public int getCount() {
            // One tab per pager page, so tab indices match page positions.
            return pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ScaleTab titleTab = new ScaleTab(context);
            titleTab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            titleTab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            titleTab.setText(pagerAdapter.getPageTitle(index));
            // Each click listener captures its own index, so tapping a tab selects the matching
            // page.
            titleTab.setOnClickListener(view -> onTabClick(index, view));

            return titleTab;
        }

        private void onTabClick(int position, View view) {
            viewPager.setCurrentItem(position);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY draws the line at the fixed 20 dp width set below rather than at the
            // tab width. The line is 3 dp tall with 2 dp rounded corners.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(AppUtils.dpToPx(3));
            indicator.setLineWidth(AppUtils.dpToPx(20));
            indicator.setRoundRadius(AppUtils.dpToPx(2));
            // While moving between tabs, the line's leading edge accelerates and its trailing edge
            // decelerates with factor 2.
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));

            return indicator;
        }

    }
}
