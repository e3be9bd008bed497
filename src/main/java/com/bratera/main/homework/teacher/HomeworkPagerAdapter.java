/*
 * Supplies four HomeworkListFragment pages to a ViewPager, one per homework status, with titles
 * from string resources. Each page's fragment is created with a status filter chosen by position
 * and cached by position. Through that cache, reloadAll reaches every page created so far, and the
 * OnPageLoadedListener is attached to each page.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratera.eiduo.dfkt.R;

import java.util.HashMap;
import java.util.Map;

public class HomeworkPagerAdapter extends FragmentPagerAdapter {

    /**
     * Caches page fragments by position. getPageFragment and instantiateItem both fill it.
     */
    private Map<Integer, HomeworkListFragment> fragments = new HashMap<>();
    private OnPageLoadedListener pageListener;
    private Context context;


    public HomeworkPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Pages that are already cached keep the old listener until instantiateItem runs for them
     * again.
     */
    public void setPageListener(OnPageLoadedListener listener) {
        this.pageListener = listener;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.kk_t_homework_status_all);
            case 1:
                return context.getString(R.string.kk_t_homework_status_unstart);
            case 2:
                return context.getString(R.string.kk_t_homework_status_doing);
            case 3:
                return context.getString(R.string.kk_t_homework_status_end);
            default:
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment the FragmentManager already holds instead of
        // calling getItem. The listener is therefore re-attached and the map updated here, so
        // reloadAll and the callbacks reach the live instance.
        HomeworkListFragment fragment = (HomeworkListFragment) super.instantiateItem(container, position);
        fragment.setPageListener(pageListener);
        fragments.put(position, fragment);
        return fragment;
    }

    public HomeworkListFragment getPageFragment(int position) {
        HomeworkListFragment fragment = fragments.get(position);

        if (fragment == null) {
            fragment = HomeworkListFragment.newInstance(position, getStatusFilter(position));
            fragment.setPageListener(pageListener);
            fragments.put(position, fragment);
        }

        return fragment;
    }

    public void reloadAll() {
        for (HomeworkListFragment fragment : fragments.values()) {
            fragment.reload();
        }
    }

    public interface OnPageLoadedListener {
        void onPageLoaded(int pageIndex, int total);
    }

    /**
     * Returns the status filter sent with each request: null for position 0 and any unknown
     * position, "0" for 1, "1,2" for 2 and "3" for 3.
     */
    private String getStatusFilter(int position) {
        switch (position) {
            case 0:
                return null;
            case 1:
                return "0";
            case 2:
                return "1,2";
            case 3:
                return "3";
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
