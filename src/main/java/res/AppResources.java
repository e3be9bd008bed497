package res;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class ColorRes2 {
        public static final int kk_999999 = R.color.kk_999999;
        public static final int kk_white = R.color.kk_white;
        public static final int transparent = R.color.transparent;
    }

    public static class DrawableRes {
        public static final int kk_identity_assist = R.drawable.kk_identity_assist;
        public static final int kk_identity_teacher = R.drawable.kk_identity_teacher;
    }

    public static class IdRes {
        public static final int avatar = R.id.avatar;
        public static final int iv_identity = R.id.iv_identity;
        public static final int name = R.id.name;
        public static final int root = R.id.root;
        public static final int star_area = R.id.star_area;
        public static final int star_num = R.id.star_num;
    }

    public static class IdRes2 {
        public static final int bottom_gap = R.id.bottom_gap;
        public static final int content = R.id.content;
        public static final int frame = R.id.frame;
        public static final int hand_view = R.id.hand_view;
        public static final int hori_teacher_hold = R.id.hori_teacher_hold;
        public static final int icon_area = R.id.icon_area;
        public static final int im_audio_muted = R.id.im_audio_muted;
        public static final int im_audio_pic = R.id.im_audio_pic;
        public static final int im_back = R.id.im_back;
        public static final int im_close = R.id.im_close;
        public static final int im_frame = R.id.im_frame;
        public static final int im_mark_imp = R.id.im_mark_imp;
        public static final int im_pic = R.id.im_pic;
        public static final int im_surface_progress = R.id.im_surface_progress;
        public static final int image = R.id.image;
        public static final int indicator = R.id.indicator;
        public static final int linear_area = R.id.linear_area;
        public static final int list_area = R.id.list_area;
        public static final int name = R.id.name;
        public static final int notice_list = R.id.notice_list;
        public static final int paint_icon = R.id.paint_icon;
        public static final int paint_size_layout = R.id.paint_size_layout;
        public static final int real_know = R.id.real_know;
        public static final int real_unknow = R.id.real_unknow;
        public static final int recy_view = R.id.recy_view;
        public static final int roll_view = R.id.roll_view;
        public static final int root = R.id.root;
        public static final int select_color = R.id.select_color;
        public static final int stub_notice = R.id.stub_notice;
        public static final int student_surface_root = R.id.student_surface_root;
        public static final int teacher_surface_root = R.id.teacher_surface_root;
        public static final int top_gap = R.id.top_gap;
        public static final int tv_cant_answer = R.id.tv_cant_answer;
        public static final int tv_choose_pic = R.id.tv_choose_pic;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_countdown = R.id.tv_countdown;
        public static final int tv_dont_save = R.id.tv_dont_save;
        public static final int tv_identity = R.id.tv_identity;
        public static final int tv_mark_tip = R.id.tv_mark_tip;
        public static final int tv_notice_type = R.id.tv_notice_type;
        public static final int tv_save = R.id.tv_save;
        public static final int tv_start = R.id.tv_start;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_unread = R.id.tv_unread;
        public static final int viewpager = R.id.viewpager;
        public static final int voice_view = R.id.voice_view;
        public static final int web_area = R.id.web_area;
        public static final int webview = R.id.webview;
    }

    public static class LayoutRes {
        public static final int activity_test = R.layout.activity_test;
        public static final int kk_live_room_pad_activity = R.layout.kk_live_room_pad_activity;
        public static final int kk_online_item_layout = R.layout.kk_online_item_layout;
        public static final int op_color_select_item = R.layout.op_color_select_item;
        public static final int op_color_select_layout = R.layout.op_color_select_layout;
        public static final int op_imp_pop = R.layout.op_imp_pop;
        public static final int op_know_pop = R.layout.op_know_pop;
        public static final int op_live_room_fragment = R.layout.op_live_room_fragment;
        public static final int op_notice_item = R.layout.op_notice_item;
        public static final int op_notice_pop_layout = R.layout.op_notice_pop_layout;
        public static final int op_roll_pop = R.layout.op_roll_pop;
        public static final int op_student_window = R.layout.op_student_window;
        public static final int op_subjective_pop_hori_layout = R.layout.op_subjective_pop_hori_layout;
        public static final int op_subjective_pop_layout = R.layout.op_subjective_pop_layout;
    }

    public static class StringIds {
        public static final int kk_discuss = R.string.kk_discuss;
        public static final int kk_hand_up = R.string.kk_hand_up;
        public static final int kk_online = R.string.kk_online;
        public static final int op_check = R.string.op_check;
        public static final int op_feedback_success = R.string.op_feedback_success;
        public static final int op_handup_tip = R.string.op_handup_tip;
        public static final int op_mark_warn_tip = R.string.op_mark_warn_tip;
        public static final int op_save_pic_success = R.string.op_save_pic_success;
        public static final int op_student_mark = R.string.op_student_mark;
        public static final int op_teacher_confirm_know = R.string.op_teacher_confirm_know;
        public static final int op_teacher_mark = R.string.op_teacher_mark;
    }
}
