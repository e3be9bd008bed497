/*
 * Drives an emoji picker built from views found in a root layout. A toggle button shows or hides
 * the panel. A ViewPager holds grids of up to 20 emoji plus one delete cell each, and a row of
 * indicator dots tracks the selected page. init runs once from the constructor, and every later
 * method uses the views it finds. Taps on grid cells become either a delete event or the emoji's
 * text, which goes to the EmoticonListener; the listener also hears each show or hide. Keyboard
 * state arrives only through onKeyboardChanged, and it decides whether showing the panel waits for
 * the keyboard to close.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util2.AppUtils;
import com.bratera.eiduo.dfkt.R;

public class EmoticonPanel {
    private LayoutInflater inflater;
    private LinearLayout indicatorLayout;

    private int pageSize;
    private int currentPage = 0;
    private Context context;
    private View rootView, view;
    private EditText editText;
    /**
     * Set only by onKeyboardChanged. If the host never forwards keyboard changes, this stays false
     * and showPanel shows the panel at once.
     */
    private boolean keyboardShown;
    private View toggleButton;
    private String text;
    private EmoticonListener listener;

    public EmoticonPanel(Context context, View root) {
        this.context = context;
        this.rootView = root;
        init();
    }

    public void hidePanel() {
        view.setVisibility(View.GONE);
        toggleButton.setSelected(false);
        if (listener != null) {
            listener.onPanelToggled(false);
        }
    }

    /**
     * When the keyboard is up, it is hidden first and the panel becomes visible 100 ms later
     * through a post on the panel view. The toggle state and the listener are updated right away
     * in both cases, so isPanelShowing can still return false during that delay.
     */
    public void showPanel() {
        if (keyboardShown) {
            AppUtils.hideKeyboard(context, editText);
            view.postDelayed(() -> showPanelView(), 100);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        toggleButton.setSelected(true);
        if (listener != null) {
            listener.onPanelToggled(true);
        }
    }

    private void showPanelView() {
        view.setVisibility(View.VISIBLE);
    }

    public void setToggleEnabled(boolean isEnabled) {
        if (isEnabled) {
            toggleButton.setEnabled(true);
        } else {
            toggleButton.setEnabled(false);
        }
    }

    public void setToggleVisibility(int visibility) {
        toggleButton.setVisibility(visibility);
    }

    public void onKeyboardChanged(boolean shown, int heightDiff) {
        keyboardShown = shown;
    }

    public boolean isPanelShowing() {
        return view.getVisibility() == View.VISIBLE;
    }
    
    public void setListener(EmoticonListener listener) {
        this.listener = listener;
    }

    private void init() {
        toggleButton = rootView.findViewById(R.id.op_emoticon);
        toggleButton.setOnClickListener(v -> onToggleClick(v));
        view = rootView.findViewById(R.id.emoji_layout);
        editText = rootView.findViewById(R.id.rc_edit_text);

        int mCounts = EmojiUtils.getEmojiCount();
        pageSize = 20;

        // Rounds the page count up: 45 emoji give 45 / 20 = 2, plus 1 for the remainder of 5, so 3
        // pages; an exact multiple such as 40 gives 2.
        int pageCount = mCounts / pageSize + ((mCounts % pageSize) != 0 ? 1 : 0);
        ViewPager pager = rootView.findViewById(R.id.view_pager);
        indicatorLayout = rootView.findViewById(R.id.op_indicator);
        inflater = LayoutInflater.from(context);
        pager.setAdapter(new EmoticonPagerAdapter(pageCount));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The previous page's dot is reset using currentPage before currentPage is
                // overwritten, so these two lines must stay in this order.
                EmoticonPanel.this.updateIndicator(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setOffscreenPageLimit(1);
        this.addIndicators(pageCount, indicatorLayout);
        pager.setCurrentItem(0);
        // Passing -1 as the previous page skips the reset branch, so at start only the first dot
        // is highlighted.
        updateIndicator(-1, 0);
    }

    private void onToggleClick(View v) {
        if (isPanelShowing()) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    private void addIndicators(int count, LinearLayout layout) {
        for (int i = 0; i < count; ++i) {
            // Inflated with a null parent, so the returned root is the ImageView itself; addView
            // then attaches it to the dot row.
            ImageView imageView = (ImageView) this.inflater.inflate(R.layout.op_ext_indicator, (ViewGroup) null);
            imageView.setImageResource(R.drawable.rc_ext_indicator);
            layout.addView(imageView);
        }

    }

    private void updateIndicator(int p, int c) {
        int count = this.indicatorLayout.getChildCount();
        // If either index is past the last dot, no dot changes. A negative index skips only its
        // own half of the update.
        if (count > 0 && p < count && c < count) {
            if (p >= 0) {
                ((ImageView) this.indicatorLayout.getChildAt(p)).setImageResource(R.drawable.rc_ext_indicator);
            }

            if (c >= 0) {
                ((ImageView) this.indicatorLayout.getChildAt(c)).setImageResource(R.drawable.rc_ext_indicator_hover);
            }
        }

    }

    private class EmoticonPagerAdapter extends PagerAdapter {
        int pageCount;

        public EmoticonPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            GridView view = (GridView) EmoticonPanel.this.inflater.inflate(R.layout.op_emoji_grid_view, container, false);
            // Each page's grid starts at position * pageSize. The total count is passed so the
            // grid adapter can shorten the last page.
            view.setAdapter(EmoticonPanel.this.new EmoticonGridAdapter(position * pageSize, EmojiUtils.getEmojiCount()));
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (listener != null) {
                        // The emoji index combines currentPage, the page last reported by
                        // onPageSelected, with the tapped cell.
                        int index = EmoticonPanel.this.currentPage * EmoticonPanel.this.pageSize + position1;
                        // Cell pageSize is the extra delete cell of a full page. On a short last
                        // page, the delete cell is the first index past the emoji count, which the
                        // next branch catches.
                        if (position1 == EmoticonPanel.this.pageSize) {
                            listener.onDelete();
                        } else if (index >= EmojiUtils.getEmojiCount()) {
                            listener.onDelete();
                        } else {
                            // A code point above the Basic Multilingual Plane becomes two chars (a
                            // surrogate pair). The loop appends every char, so the listener gets
                            // the whole emoji as one string.
                            char[] chars = Character.toChars(EmojiUtils.getEmojiCodePoint(index));
                            String result = Character.toString(chars[0]);

                            for (int i = 1; i < chars.length; ++i) {
                                result = result + chars[i];
                            }

                            listener.onEmojiSelected(result);
                        }
                    }
                }
            });
            container.addView(view);
            return view;
        }

        public int getCount() {
            return this.pageCount;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so any notifyDataSetChanged makes the pager
            // destroy and re-create its pages.
            return -2;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class EmoticonGridAdapter extends BaseAdapter {
        int count;
        int offset;

        public EmoticonGridAdapter(int offset, int count) {
            // Caps the last page: offset 40 with 45 emoji gives min(20, 5) = 5 emoji cells.
            this.count = Math.min(pageSize, count - offset);
            this.offset = offset;
        }

        // one extra cell for the delete key
        public int getCount() {
            return this.count + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonPanel.EmoticonGridAdapter.EmoticonHolder holder;
            if (convertView == null) {
                holder = new EmoticonPanel.EmoticonGridAdapter.EmoticonHolder();
                // A new cell is inflated only when nothing is recycled. The holder stored in the
                // tag lets reused cells skip findViewById.
                convertView = EmoticonPanel.this.inflater.inflate(R.layout.op_emoji_item, parent, false);
                holder.icon = convertView.findViewById(R.id.im_emoji);
                convertView.setTag(holder);
            } else {
                holder = (EmoticonPanel.EmoticonGridAdapter.EmoticonHolder) convertView.getTag();
            }

            // Picks the delete cell: position 20 on a full page, or position 5 on the last page
            // above, where 40 + 5 = 45 equals the emoji count.
            if (position == pageSize || offset + position == EmojiUtils.getEmojiCount()) {
                holder.icon.setImageResource(R.drawable.op_emoji_delete);
            } else {
                holder.icon.setImageDrawable(EmojiUtils.getEmojiDrawable(parent.getContext(), offset + position));
            }
            return convertView;
        }

        private class EmoticonHolder {
            ImageView icon;
        }
    }
    
    /**
     * Implemented by the host. onDelete fires for the delete cell, onEmojiSelected receives the
     * emoji text, and onPanelToggled receives the new visibility.
     */
    public interface EmoticonListener {
        void onDelete();

        void onEmojiSelected(String text);

        void onPanelToggled(boolean shown);
    }
}
