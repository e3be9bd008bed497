/*
 * Shows a screen with two switchable sections, each a ViewPager of pages under its own
 * MagicIndicator tab strip, plus two header title views that choose which section is visible.
 * initViews connects each pager adapter to a CommonNavigator through an inner tab adapter that
 * reads page count and titles from that pager adapter, so each pager adapter must exist before its
 * navigator is set. Each pager adapter reports per-page counts through a listener, which rewrites
 * the matching tab title. refreshCounts fetches totals from the server into the two header titles,
 * and results from launched screens refresh the matching pager adapter and those totals.
 */
package com.bratera.main.my.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.HomeworkCount;
import com.kk.common.UiUtils;
import com.kk.common.http.ApiClient;
import com.kk.common.http.HttpCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import dati.DatiPagerAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

@NBSInstrumented
public class MyHomeworkActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Supplies the pages of the homework section; WorkTabAdapter reads its count and titles, and
     * onActivityResult refreshes it.
     */
    private WorkPagerAdapter workPagerAdapter;

    /**
     * Tab strip and pager of the homework section, bound to each other in initViews.
     */
    private MagicIndicator titleIndicator;
    private ViewPager titleViewPager;

    /**
     * Supplies the pages of the dati section; DatiTabAdapter and the dati count listener read its
     * titles, and onActivityResult refreshes it.
     */
    private DatiPagerAdapter datiPagerAdapter;

    private MagicIndicator datiIndicator;
    private ViewPager datiViewPager;

    /**
     * Containers of the two sections; onClick shows one and sets the other to GONE, so only one
     * takes layout space at a time.
     */
    private LinearLayout datiLayout;
    private LinearLayout homeworkLayout;


    /**
     * Header views that switch sections when tapped and show the server totals written by
     * refreshCounts.
     */
    private TextView datiTitleView;
    private TextView workTitleView;

    /**
     * Builds the tab views and underline for the dati strip from datiPagerAdapter, so the strip
     * has one tab per dati page.
     */
    class DatiTabAdapter extends CommonNavigatorAdapter {
        DatiTabAdapter() {
        }

        @Override
        public int getCount() {
            // Read on each call, not cached; datiPagerAdapter must be set before the navigator
            // first asks, which initViews ensures by creating it before setAdapter.
            return datiPagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int position) {
            // The count listeners cast this tab back to TextView to rewrite its text, so that cast
            // depends on ScaleTab being one.
            ScaleTab tab = new ScaleTab(context);
            tab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            tab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            tab.setText(datiPagerAdapter.getPageTitle(position));
            // The lambda captures this tab's position, so a tap moves datiViewPager to the
            // matching page and the bound indicator follows.
            tab.setOnClickListener(v -> selectPage(position, v));
            return tab;
        }

        /**
         * The clicked view is unused; only the position decides the page.
         */
        private void selectPage(int position, View v) {
            datiViewPager.setCurrentItem(position);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Draws a 20dp wide, 3dp high underline with 2dp rounded corners in the selected-tab
            // color; the two interpolators shape how its two ends move during a page change.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            indicator.setLineHeight(UiUtils.dp2px(3.0f));
            indicator.setLineWidth(UiUtils.dp2px(20.0f));
            indicator.setRoundRadius(UiUtils.dp2px(2.0f));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
            return indicator;
        }
    }

    /**
     * Same as DatiTabAdapter but for the homework strip: titles and count come from
     * workPagerAdapter and taps move titleViewPager.
     */
    class WorkTabAdapter extends CommonNavigatorAdapter {
        WorkTabAdapter() {
        }

        @Override
        public int getCount() {
            return workPagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int position) {
            ScaleTab tab = new ScaleTab(context);
            tab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            tab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            tab.setText(workPagerAdapter.getPageTitle(position));
            tab.setOnClickListener(v -> selectPage(position, v));
            return tab;
        }

        private void selectPage(int position, View v) {
            // Moving the page through the pager keeps the indicator in step, since the two are
            // bound in initViews.
            titleViewPager.setCurrentItem(position);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            indicator.setLineHeight(UiUtils.dp2px(3.0f));
            indicator.setLineWidth(UiUtils.dp2px(20.0f));
            indicator.setRoundRadius(UiUtils.dp2px(2.0f));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
            return indicator;
        }
    }

    public NBSTraceUnit _nbs_trace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initViews, so the measured span
        // covers layout inflation and view setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The base title bar is hidden; this layout supplies its own back button (title_back) and
        // section titles.
        hideTitleBar();
        setContentView(R.layout.kk_my_homework);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: each pager adapter is created before its tab adapter and navigator, because
     * the tab adapter reads count and titles from it; refreshCounts runs last, once the header
     * views it writes have been found.
     */
    private void initViews() {
        titleIndicator = findViewById(R.id.magic_indicator);
        titleViewPager = findViewById(R.id.view_page);
        workPagerAdapter = new WorkPagerAdapter(this, getSupportFragmentManager());
        CommonNavigatorAdapter workTabAdapter = new WorkTabAdapter();
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(workTabAdapter);
        commonNavigator.setAdjustMode(true);
        titleIndicator.setNavigator(commonNavigator);
        workPagerAdapter.setPageTitleListener(new WorkPagerAdapter.PageTitleListener() {
            @Override
            public void onCountChanged(int position, int waitCount) {
                // Only tabs 1 and 2 of the homework strip show counts; reports for other positions
                // are dropped. A count of 0 or less shows the bare title, 1 to 99 appends it in
                // brackets and more than 99 appends (99+), so 7 gives Title(7) and 120 gives
                // Title(99+).
                if (position == 1 || position == 2) {
                    TextView view = (TextView) commonNavigator.getPagerTitleView(position);
                    if (waitCount <= 0 || waitCount > 99) {
                        if (waitCount > 99) {
                            // The base title is read from the adapter each time, so repeated
                            // reports replace the suffix instead of stacking it.
                            view.setText(workPagerAdapter.getPageTitle(position) + "(99+)");
                            return;
                        } else {
                            view.setText(workPagerAdapter.getPageTitle(position));
                            return;
                        }
                    }
                    view.setText(workPagerAdapter.getPageTitle(position) + "(" + waitCount + ")");
                }
            }
        });
        titleViewPager.setAdapter(workPagerAdapter);
        // The limit equals the page count, so every page stays attached while the user swipes and
        // none is rebuilt on return.
        titleViewPager.setOffscreenPageLimit(workPagerAdapter.getCount());
        // Forwards the pager's scroll and page-select events to the indicator so the underline
        // tracks swipes.
        ViewPagerHelper.bind(titleIndicator, titleViewPager);
        // title_back, dati_title and work_title all route to onClick.
        findViewById(R.id.title_back).setOnClickListener(this);
        datiTitleView = findViewById(R.id.dati_title);
        datiTitleView.setOnClickListener(this);
        workTitleView = findViewById(R.id.work_title);
        workTitleView.setOnClickListener(this);
        datiIndicator = findViewById(R.id.dati_magic_indicator);
        datiViewPager = findViewById(R.id.dati_view_page);
        datiLayout = findViewById(R.id.dati_view);
        homeworkLayout = findViewById(R.id.homework_view);
        datiPagerAdapter = new DatiPagerAdapter(this, getSupportFragmentManager());
        CommonNavigatorAdapter tabAdapter = new DatiTabAdapter();
        final CommonNavigator datiNavigator = new CommonNavigator(this);
        datiNavigator.setAdapter(tabAdapter);
        datiNavigator.setAdjustMode(true);
        datiIndicator.setNavigator(datiNavigator);
        datiPagerAdapter.setPageTitleListener(new DatiPagerAdapter.DatiPageTitleListener() {
            @Override
            public void onCountChanged(int position, int waitCount) {
                // Only tab 1 of the dati strip shows a count, using the same bare, (n) and (99+)
                // rule as the homework strip.
                if (position == 1) {
                    TextView view = (TextView) datiNavigator.getPagerTitleView(position);
                    if (waitCount <= 0 || waitCount > 99) {
                        if (waitCount > 99) {
                            view.setText(datiPagerAdapter.getPageTitle(position) + "(99+)");
                            return;
                        } else {
                            view.setText(datiPagerAdapter.getPageTitle(position));
                            return;
                        }
                    }
                    view.setText(datiPagerAdapter.getPageTitle(position) + "(" + waitCount + ")");
                }
            }
        });
        // The listener is already attached before the pager gets its adapter, the same order as
        // the homework section.
        datiViewPager.setAdapter(datiPagerAdapter);
        datiViewPager.setOffscreenPageLimit(datiPagerAdapter.getCount());
        ViewPagerHelper.bind(datiIndicator, datiViewPager);
        // Fills the header totals once at start; later calls come from onActivityResult.
        refreshCounts();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // dati_title and work_title mirror each other: one layout becomes VISIBLE and the other
        // GONE, the chosen title gets the _p background and kk_2FABFF text, the other the _n
        // background and kk_333333 text.
        switch (v.getId()) {
            case R.id.dati_title:
                datiLayout.setVisibility(View.VISIBLE);
                homeworkLayout.setVisibility(View.GONE);
                datiTitleView.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_p);
                workTitleView.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_n);
                datiTitleView.setTextColor(getResources().getColor(R.color.kk_2FABFF));
                workTitleView.setTextColor(getResources().getColor(R.color.kk_333333));
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.work_title:
                datiLayout.setVisibility(View.GONE);
                homeworkLayout.setVisibility(View.VISIBLE);
                datiTitleView.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_n);
                workTitleView.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_p);
                datiTitleView.setTextColor(getResources().getColor(R.color.kk_333333));
                workTitleView.setTextColor(getResources().getColor(R.color.kk_2FABFF));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10 and 11 refresh the homework pages and totals only when the result is
        // -1, which is Activity.RESULT_OK; 20 and 21 refresh the dati pages and totals whatever
        // the result. Other codes are ignored.
        switch (requestCode) {
            case 10:
            case 11:
                if (resultCode == -1) {
                    workPagerAdapter.refresh();
                    refreshCounts();
                }
                break;
            case 20:
            case 21:
                datiPagerAdapter.refresh();
                refreshCounts();
                break;
            default:
        }
    }

    private void refreshCounts() {
        // All totals come from one server call; on failure nothing changes and the headers keep
        // their previous text.
        ApiClient.getInstance().getHomeworkCount(new HttpCallback<HomeworkCount>() {
            @Override
            public void onSuccess(@NonNull HomeworkCount homeworkCount) {
                // Header rule differs from the tab rule: the count follows a space with no
                // brackets. 0 or less leaves the bare title, 1 to 99 appends the number and more
                // than 99 appends 99+.
                if (homeworkCount.getAnswerCardForCommit() <= 0 || homeworkCount.getAnswerCardForCommit() > 99) {
                    if (homeworkCount.getAnswerCardForCommit() > 99) {
                        datiTitleView.setText(getString(R.string.kk_my_dati_title) + " 99+");
                    } else {
                        datiTitleView.setText(getString(R.string.kk_my_dati_title));
                    }
                } else {
                    datiTitleView.setText(getString(R.string.kk_my_dati_title) + " " + homeworkCount.getAnswerCardForCommit());
                }
                // The homework total is waiting-to-commit plus waiting-to-mark; for example 60 +
                // 45 = 105 shows 99+, while 3 + 2 = 5 shows 5.
                int normWorkCount = homeworkCount.getWaitForCommit() + homeworkCount.getWaitForMark();
                if (normWorkCount <= 0 || normWorkCount > 99) {
                    if (normWorkCount > 99) {
                        workTitleView.setText(getString(R.string.kk_my_work_title) + " 99+");
                    } else {
                        workTitleView.setText(getString(R.string.kk_my_work_title));
                    }
                } else {
                    workTitleView.setText(getString(R.string.kk_my_work_title) + " " + (homeworkCount.getWaitForMark() + homeworkCount.getWaitForCommit()));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only reports the key to the NBS agent; handling stays with the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override brackets its super call with NBS begin and end hooks so the
        // agent times that step.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told about start and stop before the super call; onStop has no end
        // hook.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
