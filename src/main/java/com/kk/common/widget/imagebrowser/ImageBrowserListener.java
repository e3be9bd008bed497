/*
 * Defines how the image browser delegates loading: an implementation fetches the url into
 * imageView and reports the outcome through LoadCallback.
 */
package com.kk.common.widget.imagebrowser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Loads one image of the image browser into its view; progressView shows until it is done. */
public interface ImageBrowserListener {
    void loadImage(Context context, String url, ImageView imageView, View progressView, LoadCallback callback);

    /**
     * Tells the caller how one loadImage call ended.
     */
    interface LoadCallback {
        void onSuccess();

        void onFail();
    }
}
