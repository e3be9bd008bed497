/*
 * Feeds a ViewPager one doodle fragment per image answer of a corrected-work bean. filterAnswers
 * keeps answers whose course or student resource has file type 5, and that list drives the page
 * count, titles and item ids. getFragment builds fragments lazily and caches them by position, and
 * the per-page methods forward pen, text and edit actions to that fragment. refresh swaps in a new
 * bean, keeps only fragments whose image still matches an answer, and re-binds all pages.
 */
package com.bratera.main.homework.teacher.doodle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.bratera.main.homework.mine.HomeworkFileAdapter;
import com.bratera.main.homework.teacher.doodle.src.DoodleElement;
import com.kk.common.Logger;
import com.kk.common.bean.CorrectWorkCommitBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoodlePagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, HomeworkDoodleFragment> fragmentCache = new HashMap<>();
    private CorrectWorkCommitBean correctWork;
    private DoodleActivity.DoodleListener listener;
    private List<CorrectWorkCommitBean.AnswerResourceVOSBean> answers = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public DoodlePagerAdapter(FragmentManager fm, CorrectWorkCommitBean correctWork, DoodleActivity.DoodleListener listener) {
        super(fm);
        this.listener = listener;
        this.correctWork = correctWork;
        filterAnswers();
    }

    public void refresh(CorrectWorkCommitBean correctWork) {
        // Loops over the old page count, since filterAnswers runs only afterwards; a cached
        // fragment whose image path equals the resource path of any new answer is kept under its
        // old index with its doodle cleared, and the rest are dropped.
        Map<Integer, HomeworkDoodleFragment> cache = new HashMap<>();
        for (int i = 0; i < getCount(); i++) {
            for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : correctWork.getAnswerResourceVOS()) {
                HomeworkDoodleFragment fragment = fragmentCache.get(i);
                if (fragment.getImagePath() != null && fragment.getImagePath().equals(getResourcePath(bean))) {
                    cache.put(i, fragment);
                    fragment.clearDoodle();
                }
            }
        }
        fragmentCache.clear();
        fragmentCache = cache;
        this.correctWork = correctWork;
        filterAnswers();
        notifyDataSetChanged();
    }

    /**
     * Picks the first non-empty of the corrected path, the course resource URL and the student
     * answer URL; an answer with no corrected path but a course URL yields the course URL even
     * when a student URL exists.
     */
    public static String getResourcePath(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        if(!TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())) {
            return bean.getStudentAnswerResourceVO().getCorrectedPath();
        }
        if(bean.getCourseResourceVO() != null &&
                !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
            return bean.getCourseResourceVO().getUrl();
        }
        return bean.getStudentAnswerResourceVO().getUrl();
    }

    private void filterAnswers() {
        if(correctWork == null) {
            return;
        }
        answers.clear();
        for (CorrectWorkCommitBean.AnswerResourceVOSBean bean : correctWork.getAnswerResourceVOS()) {
            // An answer is kept if either its course resource or its student answer resolves to
            // file type 5; a null resource only fails its own side of the test.
            boolean imgValid = bean.getCourseResourceVO() != null &&
                    HomeworkFileAdapter.getFileType(bean.getCourseResourceVO().getUrl())
                    == 5;
            boolean handAnswer = bean.getStudentAnswerResourceVO() != null &&
                    HomeworkFileAdapter.getFileType(bean.getStudentAnswerResourceVO().getUrl())
                    == 5;
            if(imgValid || handAnswer) {
                answers.add(bean);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        CorrectWorkCommitBean.AnswerResourceVOSBean bean = answers.get(position);
        long id = bean.hashCode();
        Logger.info("getItemId", position + ":" + id);
        Logger.info("getItemId", bean.toString());
        return id;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // For position 1 of 5 pages this gives 2/5.
        return (position + 1) + "/" + getCount();
    }

    public HomeworkDoodleFragment getFragment(int position) {
        HomeworkDoodleFragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            fragment = HomeworkDoodleFragment.newInstance();
            fragment.setAnswerResource(answers.get(position));
            fragment.setCallback(listener);
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    public void undoFragment(int position) {
        getFragment(position).enterBrushMode();
    }

    public void redoFragment(int position) {
        getFragment(position).exitEditMode();
    }

    public void setFragmentSize(int position, int textSize) {
        getFragment(position).setPenColor(textSize);
    }

    public boolean canUndoFragment(int position) {
        return getFragment(position).undoLastBrush();
    }

    public void setFragmentItem(int position, DoodleElement item, int size) {
        getFragment(position).editText(item, size);
    }

    public boolean canRedoFragment(int position) {
        return getFragment(position).hasBrushItem();
    }

    public void setFragmentText(int position, String text, int size) {
        getFragment(position).addText(text, size);
    }

    /**
     * Only fragments that were created and cached get saved; pages never visited are skipped.
     */
    public void releaseAll() {
        for (HomeworkDoodleFragment fragment : fragmentCache.values()) {
            fragment.saveDoodle();
        }
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
