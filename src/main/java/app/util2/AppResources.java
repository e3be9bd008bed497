package app.util2;

import com.bratera.eiduo.dfkt.R;

/**
 * Resource ids the class room SDK reads, under the names it uses.
 */
public final class AppResources {

    public static final class StringRes2 {
        public static final int kk_permission_common_tip = R.string.kk_permission_common_tip;
        public static final int kk_permission_storage = R.string.kk_permission_storage;
        public static final int kk_permission_phone = R.string.kk_permission_phone;
        public static final int kk_permission_camera = R.string.kk_permission_camera;
        public static final int kk_permission_mic = R.string.kk_permission_mic;
        public static final int kk_permission_contacts = R.string.kk_permission_contacts;
        public static final int kk_permission_location = R.string.kk_permission_location;
        public static final int kk_permission_calendar = R.string.kk_permission_calendar;
        public static final int kk_permission_unknown = R.string.kk_permission_unknown;
        public static final int kk_permission_go_setting = R.string.kk_permission_go_setting;
    }
}
