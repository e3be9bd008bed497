/*
 * Shows a list of image URLs in a full-screen dialog, one image per page. A caller starts with
 * with(context), chains setters for the images, the start page, the indicator, the progress
 * layout, the loader and the listeners, and then calls show. Every setter only stores a value.
 * show reads those values once to build the view tree, while the adapter reads the images,
 * listeners and progressLayout again each time it creates a page. Tapping an image reports the
 * click and then closes the dialog; a long press is only reported.
 */
package com.kk.common.widget.imagebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;

/**
 * Full-screen gallery of image URLs: one page an image, swiped left and right, with an "n/m"
 * indicator. The images are loaded by the given loader.
 */
public class ImageBrowser {
    private final Context context;
    /**
     * Starts as an empty list, so show and the adapter still have a list to use when setImageList
     * is never called.
     */
    private ArrayList<String> images = new ArrayList<>();
    private int position;
    private boolean showIndicator;
    /**
     * A layout resource id; 0 means no progress view, and the loader then receives null for it.
     */
    private int progressLayout;
    private ImageBrowserListener imageLoader;
    private OnImageClickListener clickListener;
    private OnImageLongClickListener longClickListener;
    private OnPageChangeListener pageChangeListener;
    /**
     * Assigned in show; the image click handlers close the dialog through it.
     */
    private Dialog dialog;

    private ImageBrowser(Context context) {
        this.context = context;
    }

    public static ImageBrowser with(Context context) {
        return new ImageBrowser(context);
    }

    public ImageBrowser setImageList(ArrayList<String> images) {
        this.images = images;
        return this;
    }

    public ImageBrowser setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImageBrowser setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    public ImageBrowser setProgressLayout(int layoutId) {
        this.progressLayout = layoutId;
        return this;
    }

    public ImageBrowser setImageLoader(ImageBrowserListener imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageBrowser setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ImageBrowser setOnImageLongClickListener(OnImageLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }

    public ImageBrowser setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /** There is no shared-element transition here: the gallery always opens directly. */
    public ImageBrowser setTransitionEnabled(boolean enabled) {
        return this;
    }

    /** Opens the gallery over the screen of the given view. */
    public Dialog show(View view) {
        // The views are built in code: the pager fills the black root, and the indicator sits over
        // it at top centre, added second so it draws on top.
        FrameLayout root = new FrameLayout(context);
        ViewPager pager = new ViewPager(context);
        TextView indicator = new TextView(context);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        root.setBackgroundColor(0xFF000000);
        root.addView(pager);
        root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Pages are counted from zero, the text from one: page 2 of 5 images shows "3/5".
                indicator.setText((page + 1) + "/" + images.size());
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(page);
                }
            }
        });
        pager.setCurrentItem(position);
        // Sets the text for the starting page directly, so it is right even if no selection event
        // fires for that page.
        indicator.setText((position + 1) + "/" + images.size());
        // This theme makes the dialog cover the whole screen with a black, title-less window.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            FrameLayout item = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            item.addView(imageView);
            // Inflated with attachToRoot false and then added after the image, so it sits above
            // the image in the FrameLayout.
            View progress = progressLayout == 0 ? null : LayoutInflater.from(context).inflate(progressLayout, item, false);
            if (progress != null) {
                item.addView(progress);
            }
            String url = images.get(page);
            // Listeners receive null for the activity when the browser was created with a context
            // that is not an Activity.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            imageView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(activity, imageView, page, url);
                }
                dialog.dismiss();
            });
            imageView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onLongClick(activity, imageView, page, url);
                }
                // Returning true consumes the long press, so it is not also treated as a click
                // that would close the dialog.
                return true;
            });
            if (imageLoader != null) {
                // With no loader the page stays blank; the last argument passed here is always
                // null.
                imageLoader.loadImage(context, url, imageView, progress, null);
            }
            container.addView(item);
            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares with ==.
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }
}
