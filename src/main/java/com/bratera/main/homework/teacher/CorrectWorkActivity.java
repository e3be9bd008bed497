/*
 * Shows one assignment's correction screen as swipeable pages under a tab strip. onCreate reads
 * the assignment id, school id, end time, status, score sum and starting tab from the launching
 * Intent, with each missing extra left at 0. initViews then builds a CorrectPagerAdapter from
 * those values and a MagicIndicator navigator whose tab count and titles come from that same
 * adapter. Pages report their loaded item counts through PageListener, and each report rewrites
 * that page's tab title. Every onResume asks the adapter to reload all pages.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.mine.ScaleTab;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class CorrectWorkActivity extends BaseTitleActivity {
    public static final String EXTRA_ASSIGNMENT_ID = "assignmentId";
    public static final String EXTRA_SCHOOL_ID = "schoolId";
    public static final String EXTRA_INDEX = "idx";
    public static final String EXTRA_ENDTIME = "endtime";
    public static final String EXTRA_WORK_STATUS = "work_status";	//作业状态
    public static final String EXTRA_SCORE_SUM = "scoreSum";	//分数总和

    /**
     * Copied from the Intent in onCreate and handed unchanged to the pager adapter; a missing
     * extra leaves the value at 0.
     */
    private long assignmentId;
    private long schoolId;
    private long endTime;
    private int workStatus;
    private double scoreSum;

    private ViewPager viewPager;
    private MagicIndicator indicator;

    /**
     * Page to open first; 0, which is also the default, leaves the pager on its first page.
     */
    private int currentIndex;
    private CorrectPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_t_homework_correct_title);
        showBottomLine();
        setContentView(R.layout.kk_teacher_homework_correct);

        Intent intent = getIntent();
        assignmentId = intent.getLongExtra(EXTRA_ASSIGNMENT_ID, 0);
        schoolId = intent.getLongExtra(EXTRA_SCHOOL_ID, 0);
        currentIndex = intent.getIntExtra(EXTRA_INDEX, 0);
        endTime = intent.getLongExtra(EXTRA_ENDTIME, 0);
        workStatus = intent.getIntExtra(EXTRA_WORK_STATUS, 0);
        scoreSum = intent.getDoubleExtra(EXTRA_SCORE_SUM, 0);

        initViews();
		// Must run after initViews so the pager already has its adapter; index 0 needs no jump
		// because the first page is shown anyway.
		if (currentIndex > 0) {
			viewPager.setCurrentItem(currentIndex);
		}
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_page);
        indicator = findViewById(R.id.magic_indicator);

        // The adapter is also kept in pagerAdapter so that onResume, the tab adapter and the page
        // listener can all reach it.
        final CorrectPagerAdapter adapter = pagerAdapter = new CorrectPagerAdapter(this, getSupportFragmentManager(),
                assignmentId, schoolId, endTime, workStatus, scoreSum);
		CorrectWorkTabAdapter tabAdapter = new CorrectWorkTabAdapter();

		CommonNavigator navigator = new CommonNavigator(this);
		navigator.setAdapter(tabAdapter);
		navigator.setAdjustMode(true);
		indicator.setNavigator(navigator);
		adapter.setPageListener(new CorrectPagerAdapter.PageListener() {
			@Override
			public void onPageLoaded(int pos, int count) {
				TextView itemView = (TextView) navigator.getPagerTitleView(pos);
				// A page count appears in the tab title: at pos 1 with 5 items the tab shows
				// title(5), with 150 items it shows title(99+), and with 0 or a negative count it
				// shows the bare title.
				if (count > 0 && count <= 99) {
					itemView.setText(pagerAdapter.getPageTitle(pos) + "(" + count + ")");
				} else if (count > 99) {
					itemView.setText(pagerAdapter.getPageTitle(pos) + "(99+)");
				} else {
					itemView.setText(pagerAdapter.getPageTitle(pos));
				}
			}
		});
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count keeps every page's fragment attached at
        // once, so swiping never destroys a page.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // Keeps the tab strip's selection and scroll position in step with the pager in both
        // directions.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first showing after onCreate, so
        // the pages and their counts are refreshed.
        if (pagerAdapter != null) {
            pagerAdapter.reloadAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
    }

	/**
	 * Builds tabs from the pager adapter so that the tab count and titles match the pages; tapping
	 * a tab selects the page at the same index.
	 */
	class CorrectWorkTabAdapter extends CommonNavigatorAdapter {
		@Override
		public int getCount() {
			return pagerAdapter.getCount();
		}

		@Override
		public IPagerTitleView getTitleView(final Context context, final int index) {
			ScaleTab tab = new ScaleTab(context);
			tab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
			tab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
			tab.setText(pagerAdapter.getPageTitle(index));
			tab.setOnClickListener((view) -> onTabClicked(index, view));
			return tab;
		}

		private void onTabClicked(int index, View v) {
			viewPager.setCurrentItem(index);
		}

		@Override
        public IPagerIndicator getIndicator(Context context) {
			// Draws a fixed 20dp wide, 3dp high rounded line under the selected tab; the two
			// interpolators shape how its start and end edges move during a page change.
			LinePagerIndicator indicator = new LinePagerIndicator(context);
			indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
			indicator.setLineHeight(AppUtils.dpToPx(3));
			indicator.setLineWidth(AppUtils.dpToPx(20));
			indicator.setRoundRadius(AppUtils.dpToPx(2));
			indicator.setStartInterpolator(new AccelerateInterpolator());
			indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
			indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
			return indicator;
        }
    }
}
