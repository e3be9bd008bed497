package com.kk.ronglib;

import com.bratera.eiduo.dfkt.R;

/**
 * The chat library's resource ids, as constants of the app's R.
 */
public final class R2 {

    public static final class DrawableRes {
        public static final int kk_identity_assist = R.drawable.kk_identity_assist;
        public static final int kk_identity_teacher = R.drawable.kk_identity_teacher;
    }

    public static final class drawable {
        public static final int kk_identity_assist = R.drawable.kk_identity_assist;
        public static final int kk_identity_teacher = R.drawable.kk_identity_teacher;
        public static final int op_emoji_delete = R.drawable.op_emoji_delete;
        public static final int rc_ext_indicator = R.drawable.rc_ext_indicator;
        public static final int rc_ext_indicator_hover = R.drawable.rc_ext_indicator_hover;
    }

    public static final class id {
        public static final int emoji_layout = R.id.emoji_layout;
        public static final int im_emoji = R.id.im_emoji;
        public static final int im_identity = R.id.im_identity;
        public static final int linear_chat_empty = R.id.linear_chat_empty;
        public static final int op_ask = R.id.op_ask;
        public static final int op_emoticon = R.id.op_emoticon;
        public static final int op_indicator = R.id.op_indicator;
        public static final int op_private = R.id.op_private;
        public static final int op_send = R.id.op_send;
        public static final int op_unread = R.id.op_unread;
        public static final int op_unread_layout = R.id.op_unread_layout;
        public static final int portrait = R.id.portrait;
        public static final int rc_edit_text = R.id.rc_edit_text;
        public static final int recycler_view = R.id.recycler_view;
        public static final int tv_fuck_aite = R.id.tv_fuck_aite;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_unread = R.id.tv_unread;
        public static final int view_pager = R.id.view_pager;
    }

    public static final class layout {
        public static final int op_chat_member_item = R.layout.op_chat_member_item;
        public static final int op_chat_member_layout = R.layout.op_chat_member_layout;
        public static final int op_emoji_grid_view = R.layout.op_emoji_grid_view;
        public static final int op_emoji_item = R.layout.op_emoji_item;
        public static final int op_ext_indicator = R.layout.op_ext_indicator;
        public static final int op_private_chat = R.layout.op_private_chat;
    }

    public static final class string {
        public static final int kk_limit_msg = R.string.kk_limit_msg;
        public static final int op_ask_failed = R.string.op_ask_failed;
        public static final int op_ask_teacher = R.string.op_ask_teacher;
        public static final int op_say_words = R.string.op_say_words;
    }
}
