package app.util2;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class AnimRes {
        public static final int kk_room_pop_login_anim_in = R.anim.kk_room_pop_login_anim_in;
    }

    public static class ColorRes2 {
        public static final int kk_2FABFF = R.color.kk_2FABFF;
        public static final int kk_black_50 = R.color.kk_black_50;
        public static final int kk_d8d8d8 = R.color.kk_d8d8d8;
        public static final int transparent = R.color.transparent;
    }

    public static class DrawableIds {
        public static final int kk_progress_dialog_meshow = R.drawable.kk_progress_dialog_meshow;
        public static final int kk_roll_bg = R.drawable.kk_roll_bg;
        public static final int kk_voice_no_volume = R.drawable.kk_voice_no_volume;
        public static final int op_hand = R.drawable.op_hand;
        public static final int op_hand_bg_light = R.drawable.op_hand_bg_light;
        public static final int op_hand_dark_bg = R.drawable.op_hand_dark_bg;
        public static final int op_roll_bg = R.drawable.op_roll_bg;
    }

    public static class IdRes2 {
        public static final int slide_view = R.id.slide_view;
        public static final int tv_paint_size = R.id.tv_paint_size;
    }

    public static class LayoutIds {
        public static final int op_config_dialog = R.layout.op_config_dialog;
        public static final int op_paint_size_layout = R.layout.op_paint_size_layout;
    }

    public static class StringRes2 {
        public static final int kk_permission_calendar = R.string.kk_permission_calendar;
        public static final int kk_permission_camera = R.string.kk_permission_camera;
        public static final int kk_permission_common_tip = R.string.kk_permission_common_tip;
        public static final int kk_permission_contacts = R.string.kk_permission_contacts;
        public static final int kk_permission_location = R.string.kk_permission_location;
        public static final int kk_permission_mic = R.string.kk_permission_mic;
        public static final int kk_permission_phone = R.string.kk_permission_phone;
        public static final int kk_permission_storage = R.string.kk_permission_storage;
        public static final int kk_permission_unknown = R.string.kk_permission_unknown;
        public static final int kk_permission_go_setting = R.string.kk_permission_go_setting;
        public static final int kk_roll = R.string.kk_roll;
    }

    public static class StyleIds {
        public static final int KKRoomPopupLoginAnimation = R.style.KKRoomPopupLoginAnimation;
        public static final int Theme_KKFullScreenDialog_OP = R.style.Theme_KKFullScreenDialog_OP;
        public static final int theme_customer_progress_dialog = R.style.theme_customer_progress_dialog;
    }
}
