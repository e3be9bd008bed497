/*
 * Defines permission name constants, gathers them into group arrays, and turns a list of denied
 * permissions into one localized tip for the permission dialog. buildTip tests the denied list
 * against the groups in a fixed order. It fills a shared string template with the app label and
 * the label of the first group that overlaps, so only one group is ever named; with no match, a
 * generic label is used. Both overloads return an empty string for null or empty input, which
 * PermissionFragment reads as no dialog to show.
 */
package com.kk.opencommon.permission;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 权限申请不成功的提示语构建类
 */
public final class PermissionTips {

    /**
     * These two are the permissions PermissionFragment sends to their own settings pages and
     * re-checks after the system result.
     */
    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";// 安装应用权限
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";// 悬浮窗权限

    /**
     * Calendar Group 权限组
     * Manifest.permission_group.CALENDAR
     */
    public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";

    /**
     * Camera Group 权限组
     * Manifest.permission_group.CAMERA
     */
    public static final String CAMERA = "android.permission.CAMERA";

    /**
     * Contacts Group 权限组
     * Manifest.permission_group.CONTACTS
     */
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";

    /**
     * Location Group 权限组
     * Manifest.permission_group.LOCATION
     */
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * Microphone Group 权限组
     * Manifest.permission_group.MICROPHONE
     */
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Phone Group 权限组
     * Manifest.permission_group.PHONE
     */
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static final String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    public static final String USE_SIP = "android.permission.USE_SIP";
    public static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";

    /**
     * Sensors Group 权限组
     * Manifest.permission_group.SENSORS
     */
    public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";

    /**
     * SMS Group 权限组
     * Manifest.permission_group.SMS
     */
    public static final String SEND_SMS = "android.permission.SEND_SMS";
    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String READ_SMS = "android.permission.READ_SMS";
    public static final String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static final String RECEIVE_MMS = "android.permission.RECEIVE_MMS";

    /**
     * Storage Group 权限组
     * Manifest.permission_group.STORAGE
     */
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * 权限组定义
     */
    public static final class PermissionGroups {

        //用于判断安装应用权限
        public static final String[] INSTALL_PACKAGES = {
                REQUEST_INSTALL_PACKAGES,
        };

        //用于判断悬浮窗权限
        public static final String[] OVERLAY = {
                SYSTEM_ALERT_WINDOW,
        };

        /**
         * Group arrays used by buildTip. Only STORAGE, PHONE, CAMERA, MICROPHONE, CONTACTS,
         * LOCATION and CALENDAR are checked there, so SMS and SENSORS denials fall back to the
         * unknown tip.
         */
        public static final String[] CALENDAR = {
                READ_CALENDAR,
                WRITE_CALENDAR
        };

        /**
         * Qualified with PermissionTips because inside this class the bare name CAMERA resolves to
         * the array being declared.
         */
        public static final String[] CAMERA = {
                PermissionTips.CAMERA
        };

        public static final String[] CONTACTS = {
                READ_CONTACTS,
                WRITE_CONTACTS,
                GET_ACCOUNTS,
        };

        public static final String[] LOCATION = {
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION
        };

        public static final String[] MICROPHONE = {
                RECORD_AUDIO
        };

        /**
         * Any one of these seven denied selects the phone tip, unless a storage permission is also
         * denied.
         */
        public static final String[] PHONE = {
                READ_PHONE_STATE,
                CALL_PHONE,
                READ_CALL_LOG,
                WRITE_CALL_LOG,
                ADD_VOICEMAIL,
                USE_SIP,
                PROCESS_OUTGOING_CALLS
        };

        public static final String[] SENSORS = {
                BODY_SENSORS
        };

        public static final String[] SMS = {
                SEND_SMS,
                RECEIVE_SMS,
                READ_SMS,
                RECEIVE_WAP_PUSH,
                RECEIVE_MMS
        };

        /**
         * Checked first in buildTip, so a storage denial outranks every other group.
         */
        public static final String[] STORAGE = {
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * 构建权限提示文案(不展示所有拒绝权限的文案, 只展示 "同权限组"集合中 第一个 权限拒绝文案)
     *
     * @param permissions 拒绝权限列表
     * @return 提示文字
     */
    public static String buildTip(String[] permissions) {
        // A null or empty array returns an empty string, which PermissionFragment treats as no
        // dialog to show.
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        // Wraps the array as a fixed-size list view and defers to the list overload.
        List<String> permissionList = Arrays.asList(permissions);
        return buildTip(permissionList);
    }

    /**
     * 构建权限提示文案(不展示所有拒绝权限的文案, 只展示 "同权限组"集合中 第一个 权限拒绝文案)
     *
     * @param permissionList 拒绝权限列表
     * @return 提示文字
     */
    public static String buildTip(List<String> permissionList) {
        // The app label is read before the empty check and fills both the first and the third
        // format argument of every template.
        String appName = AppUtils.getAppLabel();
        if (permissionList == null || permissionList.size() == 0) {
            return "";
        }
        // Groups are tested in a fixed order (storage, phone, camera, microphone, contacts,
        // location, calendar), and the first with any overlap wins. For example, [CAMERA,
        // RECORD_AUDIO] gives the camera tip and never mentions the microphone.
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.STORAGE))) {
            //包含 Storage Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_storage), appName);
        }
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.PHONE))) {
            //包含 Phone Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_phone), appName);
        }
        // Camera comes after storage and phone, so [READ_PHONE_STATE, CAMERA] yields the phone
        // tip.
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.CAMERA))) {
            //包含 Camera Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_camera), appName);
        }
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.MICROPHONE))) {
            //包含 Microphone Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_mic), appName);
        }
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.CONTACTS))) {
            //包含 Contacts Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_contacts), appName);
        }
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.LOCATION))) {
            //包含 Location Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_location), appName);
        }
        if (!Collections.disjoint(permissionList, Arrays.asList(PermissionGroups.CALENDAR))) {
            //包含 Calendar Group 权限组定义
            return AppUtils.getFormattedString(
                    R.string.kk_permission_common_tip, appName,
                    AppUtils.getStringById(R.string.kk_permission_calendar), appName);
        }
        // No checked group matched, for example when only SEND_SMS or BODY_SENSORS was denied, so
        // the generic unknown label fills the template.
        return AppUtils.getFormattedString(
                R.string.kk_permission_common_tip, appName,
                AppUtils.getStringById(R.string.kk_permission_unknown), appName);
    }
}
