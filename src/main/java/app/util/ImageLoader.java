/*
 * Wraps Glide image loading for ImageViews, using fixed default drawables. Each method first asks
 * isContextDead, which is true only for an Activity that is finishing or destroyed, and if so
 * returns without touching the view. Otherwise an empty URL is handled locally with a default
 * drawable. A non-empty URL goes to Glide with animation off and, depending on the method, a
 * target size and a placeholder shown while loading.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bratera.eiduo.dfkt.R;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载，封装+管理
 */

public class ImageLoader {
    /**
     * Size strings that may appear in image URLs; loadPosterWithSuffix replaces SIZE_LARGE in a
     * URL with a string the caller gives.
     */
    public static final String SIZE_SMALL  = "260-150";
    public static final String SIZE_MEDIUM = "427-244";
    public static final String SIZE_LARGE  = "750-380";

    public static void loadDrawable(Context context, @DrawableRes int resId, ImageView view) {
        if (isContextDead(context)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        options.dontAnimate(); //关闭动画

        Glide.with(context)
                .load(resId)
                .apply(options)
                .into(view);
    }

    public static void loadWithPlaceholder(Context context, String url, int width, int height, ImageView target) {
        if (isContextDead(context)) {
            return;
        }
        int placeHolder = R.drawable.kk_head_default;
        // An empty or null URL shows the placeholder at once and skips Glide.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(placeHolder);
            return;
        }

        RequestOptions options = new RequestOptions();
        options.dontAnimate().override(height).placeholder(placeHolder); //关闭动画

        Glide.with(context).load(url).apply(options).into(target);
    }

    public static void loadResized(Context context, String imgUrl, int width, int height, ImageView view) {
        if (view == null || isContextDead(context)) {
            return;
        }
        //[1]占位图
        if (TextUtils.isEmpty(imgUrl)) {
            // Empty URL shows the poster default; unlike loadPoster, no placeholder is applied
            // while a remote load is in progress.
            view.setImageResource(R.drawable.kk_poster_default);
        } else {
            //[2]远程图
            RequestOptions options = new RequestOptions();
            options.dontAnimate().override(width, height); //关闭动画
            Glide.with(context).load(imgUrl).apply(options).into(view);
        }
    }

    public static void loadPoster(Context context, String imgUrl, ImageView view) {
        if (view == null || isContextDead(context)) {
            return;
        }
        //[1]占位图
        if (TextUtils.isEmpty(imgUrl)) {
            view.setImageResource(R.drawable.kk_poster_default);
        } else {
            //[2]远程图
            RequestOptions options = new RequestOptions();
            // The same default drawable serves as the placeholder while loading, so the view shows
            // it before the remote image arrives.
            options.dontAnimate().placeholder(R.drawable.kk_poster_default); //关闭动画
            Glide.with(context).load(imgUrl).apply(options).into(view);
        }
    }

    public static void loadPosterResized(Context context, String imgUrl, int width, int height, ImageView view) {
        if (view == null || isContextDead(context)) {
            return;
        }
        //[1]占位图
        if (TextUtils.isEmpty(imgUrl)) {
            view.setImageResource(R.drawable.kk_poster_default);
        } else {
            //[2]远程图
            RequestOptions options = new RequestOptions();
            options.dontAnimate().override(width, height).placeholder(R.drawable.kk_poster_default); //关闭动画
            Glide.with(context).load(imgUrl).apply(options).into(view);
        }
    }

    /**
     * @param suffix 用于替换地址中 750-380 尺寸串的内容
     */
    public static void loadPosterWithSuffix(Context context, String imgUrl, int width, int height, ImageView view, String suffix) {
        if (view == null || isContextDead(context)) {
            return;
        }
        //[1]占位图
        if (TextUtils.isEmpty(imgUrl)) {
            view.setImageResource(R.drawable.kk_poster_default);
        } else {
            //[2]远程图
            String urlFinal = imgUrl;
            // Example: a URL ending a_750-380.jpg with suffix SIZE_SMALL becomes a_260-150.jpg,
            // and replace swaps every occurrence. An empty suffix, or a URL without the size
            // string, loads the URL unchanged.
            if (!TextUtils.isEmpty(suffix)) {
                urlFinal = urlFinal.replace(SIZE_LARGE, suffix);
            }
            RequestOptions options = new RequestOptions();
            options.dontAnimate().override(width, height).placeholder(R.drawable.kk_poster_default); //关闭动画
            Glide.with(context).load(urlFinal).apply(options).into(view);
        }
    }

    public static void loadGif(Context context, String imgUrl, int width, int height, ImageView view) {
        if (view == null || isContextDead(context)) {
            return;
        }
        //[2]远程图
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().override(width, height); //关闭动画
            Glide.with(context).asGif().load(imgUrl).apply(options).into(view);
        }
    }

    /**
     * Determines if an {@link Activity} is destroyed or not.
     * <br>
     * {@link Activity#isDestroyed()} is only available for API levels >= 17, so it isn't always available.
     */
    public static boolean isActivityDead(Activity activity) {
        // On older API levels only isFinishing is checked; isDestroyed is called only from API 17
        // up.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isContextDead(@Nullable Context context) {
        // Only Activity contexts can be judged; null and non-Activity contexts, such as the
        // application context, are reported as alive.
        if (context instanceof Activity) {
            return isActivityDead((Activity) context);
        }
        return false;
    }
}
