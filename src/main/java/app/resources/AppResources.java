package app.resources;

import com.bratera.eiduo.dfkt.R;

/**
 * The app's resource ids under the names the class room code reads them by.
 */
public class AppResources {

    public static class DrawableRes {
        public static final int kk_identity_assist = R.drawable.kk_identity_assist;
        public static final int kk_identity_teacher = R.drawable.kk_identity_teacher;
    }

    public static class IdRes2 {
        public static final int im_close = R.id.im_close;
        public static final int im_identity = R.id.im_identity;
        public static final int portrait = R.id.portrait;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_private_chat = R.id.tv_private_chat;
    }

    public static class LayoutRes {
        public static final int op_user_dialog = R.layout.op_user_dialog;
    }
}
