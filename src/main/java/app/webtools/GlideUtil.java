/*
 * Loads avatar and poster images into ImageViews with Glide, after checking that an Activity
 * context is still alive so no load starts for a finishing or destroyed screen. An empty URL sets
 * the default drawable directly; otherwise Glide loads the URL center-cropped at the requested
 * size, with the same drawable as placeholder.
 */
package app.webtools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util2.Logger;
import common.R;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

public class GlideUtil {

    /**
     * A null or finishing activity counts as destroyed; isDestroyed is consulted only on API 17
     * and above, where it exists.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Contexts that are not Activities, such as the application context, are always treated as
     * alive.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context instanceof Activity) {
            return isActivityDestroyed((Activity) context);
        }
        return false;
    }

    public static void loadHeadImage(Context mContext, String url, int clazz, int headSize,
                                     ImageView headIv) {
        if (isContextDestroyed(mContext)) {
            Logger.logInfo("GlideUtil", "activity is destroy");
            return;
        }
        int default_img = R.drawable.kk_default_student_head;
        // clazz 2 picks the teacher default image; any other value keeps the student one.
        if (clazz == 2) {
            default_img = R.drawable.kk_default_teacher_head;
        }

        if (TextUtils.isEmpty(url)) {
            headIv.setImageResource(default_img);
        } else {
            RequestOptions options = new RequestOptions();
            // override with one argument requests a square image of headSize by headSize.
            options.centerCrop().override(headSize).placeholder(default_img);
            Glide.with(mContext).load(url).apply(options).into(headIv);
        }
    }

    public static void loadStudentHeadImage(Context mContext, String url, int headSize,
                                     ImageView headIv) {
        if (isContextDestroyed(mContext)) {
            Logger.logInfo("GlideUtil", "activity is destroy");
            return;
        }
        int default_img = R.drawable.kk_default_student_head;

        if (TextUtils.isEmpty(url)) {
            headIv.setImageResource(default_img);
        } else {
            RequestOptions options = new RequestOptions();
            options.centerCrop().override(headSize).placeholder(default_img);
            Glide.with(mContext).load(url).apply(options).into(headIv);
        }
    }

    public static void loadPoster(Context mContext, String url, int width, int height,
                                  ImageView imageView) {
        // A null imageView returns before any other work, so the poster loader tolerates a missing
        // view.
        if (imageView == null || isContextDestroyed(mContext)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.op_poster_default);
        } else {
            RequestOptions options = new RequestOptions();
            // Width and height are passed separately here, so posters need not be square.
            options.centerCrop().placeholder(R.drawable.op_poster_default).override(width, height);
            Glide.with(mContext).load(url).apply(options).into(imageView);
        }
    }

}
