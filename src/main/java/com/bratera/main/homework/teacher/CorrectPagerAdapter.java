/*
 * Supplies three fragment pages for a ViewPager, one per correction status, and wires every page
 * to one shared filter dialog and one page listener. Pages are cached by position in a map. Both
 * getItem and instantiateItem hand each page the listener and the dialog and register it for
 * filter callbacks, so one confirmed filter reloads all three pages. reloadAll reloads whichever
 * pages are cached.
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

public class CorrectPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private long schoolId;
    private long assignmentId;
    private int workStatus;
    private double scoreSum;
    private long endTime;
    private CorrectFilterDialog filterDialog;

    /**
     * Cache from pager position to page; getFragment fills it and instantiateItem refreshes it.
     */
    private Map<Integer, CorrectWorkFragment> fragments = new HashMap<>();
    private PageListener pageListener;

    public CorrectPagerAdapter(Context context, FragmentManager fm, long assignmentId, long schoolId, long endTime, int workStatus, double scoreSum) {
        super(fm);
        this.context = context;
        this.assignmentId = assignmentId;
        this.schoolId = schoolId;
        this.endTime = endTime;
        this.workStatus = workStatus;
        this.scoreSum = scoreSum;
        filterDialog = new CorrectFilterDialog(context, assignmentId);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager may return a page it restored itself rather than one from getItem,
        // so the wiring is repeated here and the cache entry is replaced with that instance.
        CorrectWorkFragment fragment = (CorrectWorkFragment) super.instantiateItem(container, position);
        fragment.setPageListener(pageListener);
        fragment.setFilterDialog(filterDialog);
        // addFilterListener skips a fragment that is already registered, so repeating this call
        // for the same fragment does not double its callbacks.
        filterDialog.addFilterListener(fragment);
        fragments.put(position, fragment);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.kk_t_homework_status_to_read);
            case 1:
                return context.getString(R.string.kk_t_homework_status_readed);
            case 2:
                return context.getString(R.string.kk_t_homework_status_uncommit);
            default:
                break;
        }
        // Positions outside 0..2 get an empty title.
        return "";
    }

    @Override
    public int getCount() {
        return 3;
    }

    public CorrectWorkFragment getFragment(int position) {
        CorrectWorkFragment fragment = fragments.get(position);
        if (fragment == null) {
            // The pager position and the status sent to the server differ: statusForPosition maps
            // 0 to 1, 1 to 2 and 2 to 0.
            fragment = CorrectWorkFragment.newInstance(position, statusForPosition(position), assignmentId,
                    schoolId, endTime, workStatus, scoreSum);
            fragment.setPageListener(pageListener);
            fragment.setFilterDialog(filterDialog);
            filterDialog.addFilterListener(fragment);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    public void reloadAll(){
        for(CorrectWorkFragment fragment:fragments.values()) {
            fragment.reload();
        }
    }

    private int statusForPosition(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 0;
            default:
                break;
        }
        return 0;
    }

    public interface PageListener {
        void onPageLoaded(int position, int count);
    }
}
