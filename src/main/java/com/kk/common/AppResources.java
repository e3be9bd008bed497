package com.kk.common;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the common layer reads them by.
 */
public class AppResources {

    public static class string {
        public static final int kk_cancel = R.string.kk_cancel;
        public static final int kk_loading = R.string.kk_loading;
        public static final int kk_sure = R.string.kk_sure;
        public static final int kk_token_invalid = R.string.kk_token_invalid;
        public static final int kk_upgrade = R.string.kk_upgrade;
    }

    public static class StringIds {
        public static final int kk_http_error_tip = R.string.kk_http_error_tip;
    }

    public static class layout {
        public static final int kk_progressdialog = R.layout.kk_progressdialog;
        public static final int kk_common_dialog = R.layout.kk_common_dialog;
    }

    public static class id {
        public static final int progress_loading_txt = R.id.progress_loading_txt;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_tile = R.id.tv_tile;
    }

    public static class Styles {
        public static final int theme_customer_progress_dialog = R.style.theme_customer_progress_dialog;
        public static final int Theme_KKFullScreenDialog = R.style.Theme_KKFullScreenDialog;
    }

    public static class PlaceholderDrawables {
        public static final int kk_progress_dialog_meshow = R.drawable.kk_progress_dialog_meshow;
    }
}
