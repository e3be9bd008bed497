/*
 * Shows a two-tab pager: tab 0 lists courses from getCourseList and tab 1 lists purchased courses
 * from getPurchasedCourses. Each tab is a refreshable RecyclerView page that loads more items as
 * the user pages. CenterPagerAdapter inflates both pages and stores them in courseListPage and
 * myCourseListPage. The shared pageChangeListener then loads a page's first batch on its first
 * selection and restyles the tab titles. createView must run first to wire the adapter, tabs and
 * listener; initView then posts the initial tab choice. CourseListPage reuses all result handling
 * of MyCourseListPage and swaps only the request and the adapter.
 */
package app.course;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.BaseListView;
import com.bratera.widget.SlidingTabLayout;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.Logger;
import com.kk.common.bean.Course;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.adapter.LoadMoreAdapter;

import java.util.List;

public class ChooseCenterFragment extends BasePage {
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    /**
     * Both page fields are set by CenterPagerAdapter.instantiateItem and stay null until the pager
     * has created that position; onPageSelected checks for null before loading.
     */
    private CourseListPage courseListPage;
    private MyCourseListPage myCourseListPage;

    public ChooseCenterFragment(Context context) {
        super(context);
    }

    /**
     * Must run before initView, because it creates the pager adapter and tab layout and registers
     * pageChangeListener, which selectTab later calls directly. The tab titles come from the same
     * adapter, so tab order matches page positions.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        super.createView(inflater, container);
        tabLayout = findView(R.id.my_tab_layout);
        pager = findView(R.id.center_view_page);
        CenterPagerAdapter adapter = new CenterPagerAdapter();
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager, adapter.getTitles());
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void initView() {
        super.initView();
        // Posted so the choice runs after initView returns and the pager has had a pass to create
        // its pages; onPageSelected skips loading for a page whose field is still null.
        pager.post(() -> selectInitialTab());
    }

    private void selectInitialTab() {
        // A user with at least one joined course opens on the purchased tab (index 1); a count of
        // 0 or less opens the course list (index 0).
        int tabIndex = UserSession.getInstance().getJoinedCount() > 0 ? 1 : 0;
        selectTab(tabIndex);
    }

    private void selectTab(int tabIndex) {
        pager.setCurrentItem(tabIndex);
        // Called by hand because ViewPager reports no selection when the index is already current,
        // as with index 0 on first show. Without it, the first list would neither load nor get its
        // title styled.
        pageChangeListener.onPageSelected(tabIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_choose_center;
    }

    /**
     * Page for purchased courses; also the base of CourseListPage, which inherits the result
     * handling, the empty view and the loaded flag.
     */
    private class MyCourseListPage extends BaseListView {
        private LoadMoreAdapter loadMoreAdapter;
        private View emptyView;
        /**
         * Becomes true only after a first-batch request succeeds; load-more results and failures
         * leave it unchanged, so a failed first load is tried again on the next tab selection.
         */
        private boolean loaded;

        public MyCourseListPage(Context context, View pageView) {
            super(context, pageView);

            emptyView = pageView.findViewById(R.id.linear_no_course);
            // Paging works only when the adapter held by BaseListView is a LoadMoreAdapter.
            // Otherwise loadMoreAdapter stays null and onCoursesLoaded ignores results apart from
            // stopping the refresh.
            if (adapter instanceof LoadMoreAdapter) {
                loadMoreAdapter = (LoadMoreAdapter) adapter;
                // The adapter supplies the offset and count of the next batch; they pass straight
                // to loadCourses with loadMore true, so results append instead of replace.
                loadMoreAdapter.setLoadMoreListener((offset, count) -> onLoadMore(offset, count));
            }
        }

        private void onLoadMore(int offset, int count) {
            Logger.debug(ChooseCenterFragment.this.className, "load more offset = " + offset + ", count = " + count);
            loadCourses(offset, count, true);
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            return new ChosenCourseAdapter(context, false);
        }

        @Override
        protected void loadData() {
            EventTracker.trackEvent("mycourse_refresh");
            // Always the first batch: offset 0 and 20 items, replacing whatever the adapter holds.
            int offset = 0;
            int count = 20;
            loadCourses(offset, count, false);
        }

        /**
         * CourseListPage overrides this to call another endpoint; both versions route success to
         * onCoursesLoaded with the same loadMore flag.
         */
        protected void loadCourses(int offset, int count, final boolean loadMore) {
            CommonApi.initRetrofit().getPurchasedCourses(offset, count, new ResponseCallback<ListBack<Course>>() {
                @Override
                public void onSuccess(@NonNull ListBack<Course> back) {
                    onCoursesLoaded(back, loadMore);
                }

                @Override
                public void onFailure(String code, String message) {
                    // A failed load-more is dropped here, leaving the refresh state and list as
                    // they were; only a failed first batch stops refreshing and shows the message.
                    if (!loadMore) {
                        onLoadFailed(message);
                    }
                }
            });
        }

        protected void onLoadFailed(String message) {
            stopRefreshing();
            AppUtils.showToast(message);
        }

        /**
         * For a first batch, the adapter's data and total are replaced, and the empty view takes
         * the list's place when the batch is null or has size 0. A load-more batch is appended
         * with the new total and never toggles the empty view.
         */
        protected void onCoursesLoaded(@NonNull ListBack<Course> back, boolean loadMore) {
            stopRefreshing();
            if (back != null && loadMoreAdapter != null) {
                List<Course> data = back.list;
                if (loadMore) {
                    loadMoreAdapter.addLoadMoreData(data, back.total);
                } else {
                    loaded = true;
                    loadMoreAdapter.setLoadMoreData(data, back.total);
                    if (data == null || data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        hideRecyclerView();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        showRecyclerView();
                    }
                }
            }
        }

        /**
         * Returns whether a first batch has already loaded; onPageSelected calls loadData only
         * while this is false, so coming back to a tab does not reload it.
         */
        public boolean onRefreshRequested() {
            return loaded;
        }
    }

    /**
     * Course list page for tab 0; it differs from its parent only in endpoint, adapter and event
     * tracking.
     */
    private class CourseListPage extends MyCourseListPage {
        public CourseListPage(Context context, View pageView) {
            super(context, pageView);
        }

        @Override
        protected void loadCourses(int offset, int count, final boolean loadMore) {
            // Only a first-batch load records the refresh event; load-more requests do not.
            if (!loadMore) {
                EventTracker.trackEvent("course_refresh");
            }
            CommonApi.initRetrofit().getCourseList(offset, count, new ResponseCallback<ListBack<Course>>() {
                @Override
                public void onSuccess(@NonNull ListBack<Course> back) {
                    onCoursesLoaded(back, loadMore);
                }

                @Override
                public void onFailure(String code, String message) {
                    // Unlike the parent, every failure here, including a load-more one, stops
                    // refreshing and shows a toast.
                    onLoadFailed(message);
                }
            });
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            return new CourseCenterAdapter(context, true);
        }
    }

    /**
     * Shared by the pager and selectTab. For the selected index it loads that page's first batch
     * if not yet loaded, sets that title to 24 sp bold and the other to 14 sp normal, and tracks
     * an event. Indices other than 0 and 1 change nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // The enter and exit calls bracket the whole handler; new code belongs between them so
            // the exit call still runs.
            NBSActionInstrumentation.onPageSelectedEnter(i, this);
            if (i == 0) {
                if (courseListPage != null && !courseListPage.onRefreshRequested())
                    courseListPage.loadData();
                TextView firstTab = tabLayout.getTitleView(0);
                firstTab.setTextSize(24);
                firstTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                TextView secondTab = tabLayout.getTitleView(1);
                secondTab.setTextSize(14);
                secondTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                EventTracker.trackEvent("course");
            } else if (i == 1) {
                if (myCourseListPage != null && !myCourseListPage.onRefreshRequested())
                    myCourseListPage.loadData();
                TextView secondTab = tabLayout.getTitleView(1);
                secondTab.setTextSize(24);
                secondTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                TextView firstTab = tabLayout.getTitleView(0);
                firstTab.setTextSize(14);
                firstTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                EventTracker.trackEvent("mycourse");
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Positions follow the order of titles: 0 is the course list and 1 the purchased list, the
     * same indices onPageSelected tests.
     */
    private class CenterPagerAdapter extends PagerAdapter {
        String[] titles = {AppUtils.getStringById(R.string.kk_choose_center),
                AppUtils.getStringById(R.string.kk_choosed_course)};

        public CenterPagerAdapter() {
        }

        public String[] getTitles() {
            return titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Both pages inflate the same layout; only the page class wrapped around the view
            // differs. A position other than 0 or 1 would get a view with no page object.
            View contentView = inflater.inflate(R.layout.kk_refresh_recyclerview, container, false);
            if (position == 0) {
                courseListPage = new CourseListPage(context, contentView);
            } else if (position == 1) {
                myCourseListPage = new MyCourseListPage(context, contentView);
            }
            // The inflated view itself is the page key, which isViewFromObject compares by
            // identity and destroyItem removes.
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view is removed; the page field keeps its last instance until
            // instantiateItem replaces it when that position is created again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
