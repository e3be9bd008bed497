package resources;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class ColorRes2 {
        public static final int transparent = R.color.transparent;
    }

    public static class DrawableRes2 {
        public static final int op_option_a = R.drawable.op_option_a;
        public static final int op_option_b = R.drawable.op_option_b;
        public static final int op_option_c = R.drawable.op_option_c;
        public static final int op_option_d = R.drawable.op_option_d;
        public static final int op_option_e = R.drawable.op_option_e;
        public static final int op_option_f = R.drawable.op_option_f;
        public static final int op_option_g = R.drawable.op_option_g;
        public static final int op_option_h = R.drawable.op_option_h;
        public static final int op_right_icon = R.drawable.op_right_icon;
        public static final int op_wrong_icon = R.drawable.op_wrong_icon;
    }

    public static class IdRes2 {
        public static final int answer_area = R.id.answer_area;
        public static final int answer_recy = R.id.answer_recy;
        public static final int commit = R.id.commit;
        public static final int im_option = R.id.im_option;
        public static final int im_shadow = R.id.im_shadow;
        public static final int im_status_icon = R.id.im_status_icon;
        public static final int judge_layout = R.id.judge_layout;
        public static final int no_data = R.id.no_data;
        public static final int option_right = R.id.option_right;
        public static final int option_wrong = R.id.option_wrong;
        public static final int recycler_view = R.id.recycler_view;
        public static final int title = R.id.title;
        public static final int tv_beat_info = R.id.tv_beat_info;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_change = R.id.tv_change;
        public static final int tv_correct_answer = R.id.tv_correct_answer;
        public static final int tv_i_know = R.id.tv_i_know;
        public static final int tv_my_answer = R.id.tv_my_answer;
        public static final int tv_status = R.id.tv_status;
    }

    public static class LayoutRes {
        public static final int activity_rong_teat = R.layout.activity_rong_teat;
        public static final int kk_fragment_hand = R.layout.kk_fragment_hand;
        public static final int kk_fragment_online = R.layout.kk_fragment_online;
        public static final int op_answer_item = R.layout.op_answer_item;
        public static final int op_answer_pop_layout = R.layout.op_answer_pop_layout;
        public static final int op_answer_result_layout = R.layout.op_answer_result_layout;
        public static final int op_audio_change_pop = R.layout.op_audio_change_pop;
    }

    public static class StringIds {
        public static final int kk_multiple_option = R.string.kk_multiple_option;
        public static final int kk_single_option = R.string.kk_single_option;
        public static final int op_answer_wrong = R.string.op_answer_wrong;
        public static final int op_beart_info = R.string.op_beart_info;
        public static final int op_close_video = R.string.op_close_video;
        public static final int op_judge_question = R.string.op_judge_question;
        public static final int op_my_duration = R.string.op_my_duration;
        public static final int op_not_answer = R.string.op_not_answer;
        public static final int op_show_video = R.string.op_show_video;
    }
}
