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
        public static final int kk_load_more = R.string.kk_load_more;
        public static final int kk_load_fail = R.string.kk_load_fail;
    }

    public static class layout {
        public static final int kk_progressdialog = R.layout.kk_progressdialog;
        public static final int kk_common_dialog = R.layout.kk_common_dialog;
        public static final int kk_base_title_activity = R.layout.kk_base_title_activity;
        public static final int hl_list_loadmore = R.layout.hl_list_loadmore;
    }

    public static class id {
        public static final int progress_loading_txt = R.id.progress_loading_txt;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_tile = R.id.tv_tile;
        public static final int hl_title_bar = R.id.hl_title_bar;
        public static final int title_bg = R.id.title_bg;
        public static final int left_btn = R.id.left_btn;
        public static final int title = R.id.title;
        public static final int second_title = R.id.second_title;
        public static final int right_image = R.id.right_image;
        public static final int content_layout = R.id.content_layout;
        public static final int im_bottom_line = R.id.im_bottom_line;
        public static final int right_text = R.id.right_text;
        public static final int activity_root = R.id.activity_root;
        public static final int loading_more_progress = R.id.loading_more_progress;
        public static final int loading_more_info = R.id.loading_more_info;
    }

    public static class Styles {
        public static final int theme_customer_progress_dialog = R.style.theme_customer_progress_dialog;
        public static final int Theme_KKFullScreenDialog = R.style.Theme_KKFullScreenDialog;
    }

    public static class PlaceholderDrawables {
        public static final int kk_progress_dialog_meshow = R.drawable.kk_progress_dialog_meshow;
        public static final int kk_head_default = R.drawable.kk_head_default;
        public static final int kk_poster_default = R.drawable.kk_poster_default;
    }
}
