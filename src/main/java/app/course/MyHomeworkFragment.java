/*
 * Builds a page with two switchable sections, homework and answer cards. Each section is a
 * ViewPager with its own MagicIndicator tab bar, driven by a CommonNavigator. The section titles
 * choose which section is visible; they also show pending counts from getHomeworkCount, whose sum
 * goes to countListener. Each pager adapter reports per-tab counts that are appended to its tab
 * titles. createView wires both sections and registers for events, and release unregisters.
 * initView and returning activity results reload the pagers and the counts.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.mine.HomeworkPagerAdapter;
import com.bratera.main.homework.mine.MyHomeworkPagerAdapter;
import com.bratera.main.homework.mine.ScaleTab;
import com.kk.common.AppUtils;
import com.kk.common.bean.HomeworkCount;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.event.CustomEvent;
import app.event.EventPoster;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MyHomeworkFragment extends BasePage implements View.OnClickListener {

    private MagicIndicator tabIndicator;//作业切换指示器
    private ViewPager tabPager;//作业viewpage
    /**
     * Created in createView; initView and onActivityResult use it, so createView must have run
     * before them.
     */
    private HomeworkPagerAdapter workPagerAdapter;

    private TextView answerCardTitle;//答题卡标题
    private TextView workTitle;//作业标题

    /**
     * Only one of the two section containers is VISIBLE at a time; onClick switches them.
     */
    private LinearLayout answerView;
    private LinearLayout workView;

    private MagicIndicator answerIndicator;
    private ViewPager answerPager;
    private MyHomeworkPagerAdapter answerPagerAdapter;
    /**
     * Optional; refreshCounts notifies it only when it has been set.
     */
    private HomePage.AnswerCountListener countListener;

    public MyHomeworkFragment(Context context) {
        super(context);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup contentView) {
        super.createView(inflater, contentView);
        // Registered here and unregistered in release, so the two calls must stay paired for every
        // created view.
        EventPoster.register(this);
        tabIndicator = findView(R.id.magic_indicator);
        tabPager = findView(R.id.view_page);
        workPagerAdapter = new HomeworkPagerAdapter(context, getFragmentManager());
        WorkTabAdapter tabAdapter = new WorkTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(tabAdapter);
        // Adjust mode spreads the tabs evenly across the bar width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        tabIndicator.setNavigator(commonNavigator);
        workPagerAdapter.setPageListener(new HomeworkPagerAdapter.OnPageLoadListener() {
            @Override
            public void onPageLoaded(int index, int count) {
                // Only tabs 1 and 2 of the homework pager show a count. A count of 1 to 99 gives
                // Title(12), above 99 gives Title(99+), and 0 or less leaves the bare title.
                if (index == 1 || index == 2) {
                    TextView tabTitle = (TextView) commonNavigator.getPagerTitleView(index);
                    if (count > 0 && count <= 99) {
                        tabTitle.setText(workPagerAdapter.getPageTitle(index) + "(" + count + ")");
                    } else if (count > 99) {
                        tabTitle.setText(workPagerAdapter.getPageTitle(index) + "(99+)");
                    } else {
                        tabTitle.setText(workPagerAdapter.getPageTitle(index));
                    }
                }
            }
        });
        tabPager.setAdapter(workPagerAdapter);
        // The limit equals the page count, so every page stays alive off screen and can report its
        // count without being visited.
        tabPager.setOffscreenPageLimit(workPagerAdapter.getCount());
        // Links the tab bar to the pager, so swipes move the indicator; taps act the other way,
        // through the tab adapter's click listeners.
        ViewPagerHelper.bind(tabIndicator, tabPager);

        // The section titles double as switches: both route taps to onClick by view id.
        answerCardTitle = findView(R.id.dati_title);
        answerCardTitle.setOnClickListener(this);
        workTitle = findView(R.id.work_title);
        workTitle.setOnClickListener(this);
        answerIndicator = findView(R.id.dati_magic_indicator);
        answerPager = findView(R.id.dati_view_page);
        answerView = findView(R.id.dati_view);
        workView = findView(R.id.homework_view);
        answerPagerAdapter = new MyHomeworkPagerAdapter(context, getFragmentManager());
        AnswerCardTabAdapter answerCardTabAdapter = new AnswerCardTabAdapter();
        CommonNavigator answerCommonNavigator = new CommonNavigator(context);
        answerCommonNavigator.setAdapter(answerCardTabAdapter);
        answerCommonNavigator.setAdjustMode(true);
        answerIndicator.setNavigator(answerCommonNavigator);
        answerPagerAdapter.setPageCountListener(new MyHomeworkPagerAdapter.PageCountListener() {
            @Override
            public void onPageCount(int index, int count) {
                // Only tab 1 of the answer-card pager shows a count, using the same badge rules as
                // the homework tabs.
                if (index == 1) {
                    TextView tabTitle = (TextView) answerCommonNavigator.getPagerTitleView(index);
                    if (count > 0 && count <= 99) {
                        tabTitle.setText(answerPagerAdapter.getPageTitle(index) + "(" + count + ")");
                    } else if (count > 99) {
                        tabTitle.setText(answerPagerAdapter.getPageTitle(index) + "(99+)");
                    } else {
                        tabTitle.setText(answerPagerAdapter.getPageTitle(index));
                    }
                }
            }
        });
        answerPager.setAdapter(answerPagerAdapter);
        answerPager.setOffscreenPageLimit(answerPagerAdapter.getCount());
        ViewPagerHelper.bind(answerIndicator, answerPager);

        // Fetches the section title counts once the views exist; initView fetches them again.
        refreshCounts();
    }

    /**
     * Can be set before or after createView, since the listener is read only when a count response
     * arrives.
     */
    public void setCountListener(HomePage.AnswerCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10 and 11 refresh homework only when the result is RESULT_OK; codes 20 and 21
        // reload answer cards whatever the result. Every handled code refetches the title counts,
        // and other codes do nothing.
        switch (requestCode) {
            case 10:
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    workPagerAdapter.refreshAll();
                    refreshCounts();
                }
                break;
            case 20:
            case 21:
                answerPagerAdapter.reloadAll();
                refreshCounts();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Runs on each initView, so every display reloads both pagers and the counts, not just the
        // first.
        workPagerAdapter.refreshAll();
        answerPagerAdapter.reloadAll();
        refreshCounts();
    }

    @Override
    public void release() {
        super.release();
        EventPoster.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole switch; a new case must not return early, or
        // the exit call is skipped.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The tapped title's section becomes VISIBLE and the other INVISIBLE, which keeps its
        // layout space. Backgrounds and text colors swap so the selected title uses the highlight
        // color; other view ids change nothing.
        switch (v.getId()) {
            case R.id.dati_title:
                answerView.setVisibility(View.VISIBLE);
                workView.setVisibility(View.INVISIBLE);
                answerCardTitle.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_p);
                workTitle.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_n);
                answerCardTitle.setTextColor(getResources().getColor(R.color.kk_2FABFF));
                workTitle.setTextColor(getResources().getColor(R.color.kk_333333));
                break;
            case R.id.work_title:
                answerView.setVisibility(View.INVISIBLE);
                workView.setVisibility(View.VISIBLE);
                answerCardTitle.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_n);
                workTitle.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_p);
                answerCardTitle.setTextColor(getResources().getColor(R.color.kk_333333));
                workTitle.setTextColor(getResources().getColor(R.color.kk_2FABFF));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void refreshCounts() {
        CommonApi.initRetrofit().getHomeworkCount(new ResponseCallback<HomeworkCount>() {
            @Override
            public void onSuccess(@NonNull HomeworkCount count) {
                // Answer-card title: a count of 1 to 99 is appended after a space, above 99 it
                // reads 99+, and 0 or less leaves the bare title.
                if (count.getAnswerCardForCommit() > 0 && count.getAnswerCardForCommit() <= 99) {
                    answerCardTitle.setText(getString(R.string.kk_my_dati_title) + " " + count.getAnswerCardForCommit());
                } else if (count.getAnswerCardForCommit() > 99) {
                    answerCardTitle.setText(getString(R.string.kk_my_dati_title) + " 99+");
                } else {
                    answerCardTitle.setText(getString(R.string.kk_my_dati_title));
                }
                // The homework title counts work waiting to be submitted plus work waiting to be
                // marked; for example, 60 + 50 = 110 shows 99+.
                int num = count.getWaitForCommit() + count.getWaitForMark();
                if (num > 0 && num <= 99) {
                    workTitle.setText(getString(R.string.kk_my_work_title) + " " + (count.getWaitForMark() + count.getWaitForCommit()));
                } else if (num > 99) {
                    workTitle.setText(getString(R.string.kk_my_work_title) + " 99+");
                } else {
                    workTitle.setText(getString(R.string.kk_my_work_title));
                }
                // The total passed on is not capped: 5 answer cards plus 60 plus 50 gives 115.
                int total = count.getAnswerCardForCommit() + count.getWaitForCommit() + count.getWaitForMark();
                if (countListener != null) {
                    countListener.onCount(total);
                }
            }

            // Failures are ignored, so the titles keep their previous text.
            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * Tab bar for the answer-card pager; tab count and titles both come from answerPagerAdapter,
     * so the bar and the pager stay in step.
     */
    class AnswerCardTabAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return answerPagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(final Context context, final int index) {
            ScaleTab scaleTab = new ScaleTab(context);
            scaleTab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            scaleTab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            scaleTab.setText(answerPagerAdapter.getPageTitle(index));
            // A tap selects the same index in answerPager, and the indicator follows through the
            // ViewPagerHelper binding.
            scaleTab.setOnClickListener(view -> selectAnswerPage(index, view));
            return scaleTab;
        }

        private void selectAnswerPage(int position, View view) {
            answerPager.setCurrentItem(position);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            indicator.setLineHeight(AppUtils.dpToPx(3.0F));
            indicator.setLineWidth(AppUtils.dpToPx(20.0F));
            indicator.setRoundRadius(AppUtils.dpToPx(2.0F));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
            return indicator;
        }
    }

    /**
     * Same as AnswerCardTabAdapter, but bound to workPagerAdapter and tabPager.
     */
    class WorkTabAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return workPagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(final Context context, final int index) {
            ScaleTab scaleTab = new ScaleTab(context);
            scaleTab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            scaleTab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            scaleTab.setText(workPagerAdapter.getPageTitle(index));
            scaleTab.setOnClickListener(view -> selectWorkPage(index, view));
            return scaleTab;
        }

        private void selectWorkPage(int position, View view) {
            tabPager.setCurrentItem(position);
        }

        @Override
        public IPagerIndicator getIndicator(final Context context) {
            // Built exactly like the answer-card indicator, so both bars look alike.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            indicator.setLineHeight(AppUtils.dpToPx(3.0F));
            indicator.setLineWidth(AppUtils.dpToPx(20.0F));
            indicator.setRoundRadius(AppUtils.dpToPx(2.0F));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
            return indicator;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework;
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
    }
}
