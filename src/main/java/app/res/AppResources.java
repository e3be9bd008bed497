package app.res;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class ColorRes2 {
        public static final int kk_black_50 = R.color.kk_black_50;
        public static final int kk_white = R.color.kk_white;
    }

    public static class IdRes2 {
        public static final int back = R.id.back;
        public static final int class_info = R.id.class_info;
        public static final int class_teacher = R.id.class_teacher;
        public static final int class_time = R.id.class_time;
        public static final int class_title = R.id.class_title;
        public static final int flower = R.id.flower;
        public static final int im_eye_shadow = R.id.im_eye_shadow;
        public static final int title = R.id.title;
        public static final int title_bar = R.id.title_bar;
        public static final int turn = R.id.turn;
        public static final int web_contain = R.id.web_contain;
        public static final int webview = R.id.webview;
    }

    public static class RawRes {
        public static final int op_answer_bgm = R.raw.op_answer_bgm;
        public static final int op_roll_bgm = R.raw.op_roll_bgm;
    }

    public static class StringIds {
        public static final int kk_can_talk_msg = R.string.kk_can_talk_msg;
        public static final int kk_class_teacher = R.string.kk_class_teacher;
        public static final int kk_enter_outime_tip = R.string.kk_enter_outime_tip;
        public static final int kk_entering = R.string.kk_entering;
        public static final int kk_exit_room = R.string.kk_exit_room;
        public static final int kk_limit_msg = R.string.kk_limit_msg;
        public static final int kk_logining = R.string.kk_logining;
        public static final int kk_ok = R.string.kk_ok;
        public static final int kk_out_class = R.string.kk_out_class;
        public static final int kk_reconnect = R.string.kk_reconnect;
        public static final int kk_retry = R.string.kk_retry;
        public static final int kk_ws_error = R.string.kk_ws_error;
        public static final int op_assist_sign_in_pc = R.string.op_assist_sign_in_pc;
        public static final int op_class_not_start_cant_in = R.string.op_class_not_start_cant_in;
        public static final int op_class_over_cant_in = R.string.op_class_over_cant_in;
        public static final int op_class_time = R.string.op_class_time;
        public static final int op_close_screen_share_tip = R.string.op_close_screen_share_tip;
        public static final int op_current_no_network = R.string.op_current_no_network;
        public static final int op_gift_flower = R.string.op_gift_flower;
        public static final int op_gift_star = R.string.op_gift_star;
        public static final int op_kicked_tip = R.string.op_kicked_tip;
        public static final int op_limited_cant_in = R.string.op_limited_cant_in;
        public static final int op_neihe_limited = R.string.op_neihe_limited;
        public static final int op_network_wrong_cant_in = R.string.op_network_wrong_cant_in;
        public static final int op_open_screen_share_tip = R.string.op_open_screen_share_tip;
        public static final int op_other_able_chat = R.string.op_other_able_chat;
        public static final int op_other_disable_chat = R.string.op_other_disable_chat;
        public static final int op_out = R.string.op_out;
        public static final int op_remind = R.string.op_remind;
        public static final int op_room_invalid_cant_in = R.string.op_room_invalid_cant_in;
        public static final int op_self_can_chat = R.string.op_self_can_chat;
        public static final int op_self_disable_chat = R.string.op_self_disable_chat;
        public static final int op_wrong_token_cant_in = R.string.op_wrong_token_cant_in;
    }
}
