/*
 * A five-tab pager of HomeworkPageFragment pages, cached by position in a map, where each tab
 * filters by status position - 1, so tab 0 uses -1 and tab 4 uses 3. instantiateItem records the
 * fragment the FragmentManager actually returns and gives it the load listener. refreshAll can
 * then reload the live fragments.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratera.eiduo.dfkt.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HomeworkPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private OnPageLoadListener pageListener;

    public interface OnPageLoadListener {
        void onPageLoaded(int pageIndex, int total);
    }

    public HomeworkPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Fragments created before this call keep a null listener until instantiateItem runs for them
     * again.
     */
    public void setPageListener(OnPageLoadListener listener) {
        pageListener = listener;
    }

    /**
     * Filled by getFragment and instantiateItem, and read by refreshAll.
     */
    private Map<Integer, HomeworkPageFragment> fragments = new HashMap<>();

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment the FragmentManager already holds without calling
        // getItem; storing it replaces any cached instance, so refreshAll reaches the attached
        // fragment.
        Object item = super.instantiateItem(container, position);
        if (item instanceof HomeworkPageFragment) {
            HomeworkPageFragment fragment = (HomeworkPageFragment) item;
            fragment.setPageListener(pageListener);
            fragments.put(position, fragment);
        }
        return item;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.kk_my_homework_all);
            case 1:
                return context.getString(R.string.kk_my_homework_to_commit);
            case 2:
                return context.getString(R.string.kk_my_homework_to_read);
            case 3:
                return context.getString(R.string.kk_my_homework_completed);
            case 4:
                return context.getString(R.string.kk_my_homework_closed);
        }
        // Positions outside 0 to 4 get an empty title.
        return "";
    }

    @Override
    public int getCount() {
        return 5;
    }

    public HomeworkPageFragment getFragment(int position) {
        HomeworkPageFragment fragment = fragments.get(position);
        if (fragment == null) {
            // Tab position becomes the status filter minus one, e.g. position 2 requests status 1.
            fragment = HomeworkPageFragment.newInstance(position, position - 1);
            fragment.setPageListener(pageListener);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * Reloads only the tabs cached so far; tabs never created are left to load when they first
     * appear.
     */
    public void refreshAll() {
        Collection<HomeworkPageFragment> list = fragments.values();
        for (HomeworkPageFragment fragment : list) {
            fragment.reload();
        }
    }
}
