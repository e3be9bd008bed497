/*
 * Supplies the four homework tabs, each a MyHomeworkPageFragment whose status is its position
 * minus one. Every page it creates or instantiates is kept in a map, so reloadAll can refresh all
 * of them, and each page reports its count to the shared listener.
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

public class MyHomeworkPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Caches created pages by position so reloadAll can reach them. Pages restored by the
     * FragmentManager without getItem are added when they are instantiated.
     */
    private Map<Integer, MyHomeworkPageFragment> fragments = new HashMap<>();
    private PageCountListener listener;

    public MyHomeworkPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Only pages created or instantiated after this call receive the listener.
     */
    public void setPageCountListener(PageCountListener l) {
        listener = l;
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
                return context.getString(R.string.kk_my_homework_completed);
            case 3:
                return context.getString(R.string.kk_my_homework_closed);
            default:
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        MyHomeworkPageFragment f = fragments.get(position);
        if (f == null) {
            // Status is position - 1: tab 0 gets -1, and tabs 1 to 3 get 0 to 2.
            f = MyHomeworkPageFragment.newInstance(position, position - 1);
            f.setCountListener(listener);
            fragments.put(position, f);
        }
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyHomeworkPageFragment f = (MyHomeworkPageFragment) super.instantiateItem(container, position);
        // The identity check also covers a cached entry that the FragmentManager has replaced. The
        // returned page gets the listener and takes that position in the map.
        if (fragments.get(position) != f) {
            f.setCountListener(listener);
            fragments.put(position, f);
        }
        return f;
    }

    /**
     * Reaches only pages already in the map; other tabs load their first page when they are
     * created.
     */
    public void reloadAll() {
        Collection<MyHomeworkPageFragment> c = fragments.values();
        for (MyHomeworkPageFragment f : c) {
            f.reload();
        }
    }

    @Override
    public int getCount() {
        // Matches the four cases in getPageTitle; any other position would get an empty title.
        return 4;
    }

    public interface PageCountListener {
        void onPageCount(int pageIdx, int total);
    }
}
