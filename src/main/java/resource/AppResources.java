package resource;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class ColorRes2 {
        public static final int kk_444444 = R.color.kk_444444;
        public static final int kk_white = R.color.kk_white;
    }

    public static class DrawableRes2 {
        public static final int kk_identity_assist = R.drawable.kk_identity_assist;
        public static final int kk_identity_teacher = R.drawable.kk_identity_teacher;
    }

    public static class IdRes2 {
        public static final int hori_surface_contain = R.id.hori_surface_contain;
        public static final int hori_teacher_hold = R.id.hori_teacher_hold;
        public static final int im_audio_muted = R.id.im_audio_muted;
        public static final int im_audio_pic = R.id.im_audio_pic;
        public static final int im_hide_video = R.id.im_hide_video;
        public static final int im_surface_progress = R.id.im_surface_progress;
        public static final int join = R.id.join;
        public static final int mic = R.id.mic;
        public static final int muted = R.id.muted;
        public static final int name = R.id.name;
        public static final int offmic = R.id.offmic;
        public static final int op_id_data = R.id.op_id_data;
        public static final int recycler_view = R.id.recycler_view;
        public static final int root = R.id.root;
        public static final int surface_bar = R.id.surface_bar;
        public static final int tv_identity = R.id.tv_identity;
        public static final int vert_surface_contain = R.id.vert_surface_contain;
        public static final int vert_teacher_hold = R.id.vert_teacher_hold;
        public static final int voice_view = R.id.voice_view;
    }

    public static class LayoutRes {
        public static final int op_student_window = R.layout.op_student_window;
    }
}
