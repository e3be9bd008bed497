/*
 * Lists students for a homework-correction page in a paged RecyclerView, with an optional tip
 * header placed in front of the rows held by the base LoadMoreAdapter. Whether the header exists
 * is decided once, in the constructor, by comparing the current time with startTime. getItemCount,
 * getItemViewType and getItemAt all shift positions by one when the header exists.
 * onCreateViewHolder prefers the base adapter's holder, then builds a header or student holder,
 * and onBindViewHolder fills only student rows from getItemAt.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;
import app.date.ResourceUtil;
import app.util.ImageLoader;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.CorrectWorkBean;

public class CorrectWorkAdapter extends LoadMoreAdapter<CorrectWorkBean> {

    private final String TAG = getClass().getSimpleName();

    /**
     * View type of the header row. Student rows use -1 and the load-more row uses
     * getLoadMoreViewType(), so the three never collide.
     */
    private final int headerViewType = 2;

    private Fragment fragment;

    private long startTime;

    private boolean hasHeader;

    public CorrectWorkAdapter(Fragment fragment, Context context, long startTime) {
        super(context);
        this.fragment = fragment;
        this.startTime = startTime;
        // Fixed at construction: an adapter built before startTime never shows the header, even
        // after that time passes.
        hasHeader = System.currentTimeMillis() > startTime;
        Logger.info(TAG, "hasHead:" + hasHeader);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when it is present. Otherwise the last position is the
        // load-more row while hasMore is set, and every other position is a student row.
        if (hasHeader && position == 0) {
            return headerViewType;
        } else if (hasMore && position == getItemCount() - 1) {
            return getLoadMoreViewType();
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        if (hasHeader) {
            // Adds one slot for the header on top of the base count.
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Nullable
    private CorrectWorkBean getItemAt(int position) {
        if (hasHeader && position == 0) {
            return null;
        }

        if (hasHeader) {
            position--;
        }

        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.info(TAG, "onCreateViewHolder :" + viewType);
        // A non-null holder from the base adapter is returned as is, so the base adapter's own
        // view types are handled before the header and student layouts.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        } else if (headerViewType == viewType) {
            android.view.View view = inflater.inflate(R.layout.kk_correct_page_header, parent, false);
            return new EndTipsViewHolder(view);
        } else {
            android.view.View view = inflater.inflate(R.layout.kk_correctwork_page_uncommit_item, parent, false);
            return new StudentViewHolder(view);
        }
    }

    class StudentViewHolder extends RecyclerView.ViewHolder {

        private ImageView portraitView;

        private TextView nameView;

        private TextView schoolView;

        public StudentViewHolder(@NonNull android.view.View view) {
            super(view);
            portraitView = view.findViewById(R.id.portrait);
            nameView = view.findViewById(R.id.name);
            schoolView = view.findViewById(R.id.school);
        }

        public void bind(CorrectWorkBean data, int position) {
            // getItemAt returns null for the header and for out-of-range positions, and the row
            // then keeps whatever it showed before.
            if (data == null) {
                return;
            }

            // Section, class and student names are joined with no separator.
            nameView.setText(data.getSectionName() + data.getClassName() + data.getStudentName());
            schoolView.setText(data.getSchoolName());
            ImageLoader.loadWithPlaceholder(context, data.getStudentPicUrl(), 0, AppUtils.dpToPx(35), portraitView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Logger.info(TAG, "onBindViewHolder :" + position);

        // Only student rows are bound here; the header fills itself in its constructor.
        if (holder instanceof StudentViewHolder) {
            ((StudentViewHolder) holder).bind(getItemAt(position), position);
        }
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }

    class EndTipsViewHolder extends RecyclerView.ViewHolder {

        private android.view.View endTipsView;

        private TextView endTipsText;

        public EndTipsViewHolder(@NonNull android.view.View view) {
            super(view);
            endTipsView = view.findViewById(R.id.end_tips);
            endTipsText = view.findViewById(R.id.end_tips_txt);

            // Re-checks the time when the holder is created, so the tip shows only once startTime
            // has passed.
            boolean status = System.currentTimeMillis() > startTime;
            endTipsView.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
            if (status) {
                // The dot prefix is built once and cached in the static
                // CorrectWorkListAdapter.dotBuilder, so later headers reuse it without measuring
                // again.
                if (CorrectWorkListAdapter.dotBuilder == null) {
                    int padding = AppUtils.dpToPx(25);
                    float dotWidth = 0;
                    CorrectWorkListAdapter.dotBuilder = new StringBuilder();
                    // Appends dots until their measured width reaches 25dp. For example, if one
                    // dot measures 4px and 25dp is 75px, 19 dots (76px) are appended.
                    while (dotWidth < padding) {
                        CorrectWorkListAdapter.dotBuilder.append(".");
                        dotWidth = endTipsText.getPaint().measureText(CorrectWorkListAdapter.dotBuilder.toString());
                    }
                }
                SpannableString tips = new SpannableString(CorrectWorkListAdapter.dotBuilder + ResourceUtil.getString(R.string.kk_t_homework_correct_end_tips_uncommit));
                // The dots are painted transparent, so they act as an invisible indent about 25dp
                // wide before the tip text.
                tips.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.transparent)), 0, CorrectWorkListAdapter.dotBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                endTipsText.setText(tips);
            } else {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Otherwise the header row's height is set to 1 pixel, leaving the row in the list
                // but nearly invisible.
                lp.height = 1;
                view.setLayoutParams(lp);
            }
        }
    }
}
