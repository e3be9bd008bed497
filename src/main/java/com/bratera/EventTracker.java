/*
 * Sends custom key-value statistics events through StatService, and holds event-id constants for
 * tabs, orders, files, account settings, courses and login results. Each tracking method builds a
 * Properties set with the user id, device model, OS release and app version name. It then passes
 * the set to sendEvent, the only place that calls the statistics SDK. The two builder methods
 * differ only in where the user id comes from: the current UserSession or a string supplied by the
 * caller. Failures in those two methods are printed and swallowed, so they do not throw to their
 * callers.
 */
package com.bratera;

import android.os.Build;

import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.UserSession;
import com.tencent.stat.StatService;

import java.util.Properties;

public class EventTracker {

    /**
     * Each constant is sent exactly as written, so changing a string value changes the id that
     * statistics receive, even where the spelling differs from the constant's name.
     */
    public static final String TAB_MY_EVENT = "tab_my";
    public static final String ME_USERINFO_EVENT = "me_userinfo";
    public static final String ME_FILE_EVENT = "me_file";
    public static final String ME_REPORT_EVENT = "me_report";
    public static final String ME_SETTING_EVENT = "me_setting";
    public static final String ME_ORDER_EVENT = "me_order";
    public static final String USER_UPDATE_AVATAR_EVENT = "user_updateavtar";
    public static final String ORDER_REFUND_EVENT = "order_refund";
    public static final String ORDER_CHECK_EVENT = "order_check";
    public static final String ORDER_CHECK_COPY_EVENT = "order_check_copy";
    public static final String ORDER_CHECK_CANCEL_EVENT = "order_check_cancel";
    public static final String ORDER_CHECK_CONFIRMPAY_EVENT = "order_check_confirmpay";
    public static final String REPORT_CLICK_EVENT = "report_click";
    public static final String FILE_SEARCH_EVENT = "file_search";
    public static final String FILE_CLICK_EVENT = "file_click";
    public static final String SETTING_ACCOUNT_SECURITY_EVENT = "setting_accontsecurity";
    public static final String SETTING_ABOUT_EVENT = "setting_about";
    public static final String SETTING_LOGOUT_EVENT = "setting_logout";
    public static final String ACCOUNT_CHANGE_PASSWORD_EVENT = "account_changepassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_OLD_EVENT = "account_changepassword_oldpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_NEW_EVENT = "account_changepassword_newpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_CONFIRM_NEW_EVENT = "account_changepassword_confirmnewpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_CONFIRM_EVENT = "account_changepassword_confirm";
    public static final String ACCOUNT_CHANGE_PASSWORD_FORGOT_EVENT = "account_changepassword_fotgot";
    public static final String SETTING_ABOUT_SERVICE_EVENT = "setting_about_sevice";

    /**
     * Result and diagnostic events. CHECK_BUG_APP_NULL_EVENT is sent from App's crash-flag
     * callback together with MESSAGE_KEY.
     */
    public static final String ENTERCLASS_FAIL_EVENT = "enterclass_fail";
    public static final String CHECK_BUG_APP_NULL_EVENT = "check_bug_app_null";
    public static final String ENTERCLASS_SUCCESS_EVENT = "enterclass_success";
    public static final String LOGIN_FAIL_EVENT = "login_fail";
    public static final String LOGIN_SUCCESS_EVENT = "login_success";

    // 统计事件属性中用到的键
    public static final String USER_ID_KEY = "userId";
    /**
     * App's crash-flag report reuses these keys and adds MESSAGE_KEY; the tracking methods here
     * set the other four.
     */
    public static final String MODEL_KEY = "model";
    public static final String SYSTEM_KEY = "system";
    public static final String VERSION_NAME_KEY = "versionName";
    public static final String MESSAGE_KEY = "message";

    /**
     * Schedule tab events, sent by id like the groups above.
     */
    public static final String TAB_SCHEDULE_EVENT = "tab_schedule";
    public static final String SCHEDULE_SLIDECALENDER_EVENT = "schedule_slidecalender";
    public static final String SCHEDULE_TODAY_EVENT = "schedule_taday";
    public static final String SCHEDULE_WEEK_EVENT = "schedule_week";
    public static final String SCHEDULE_MONTH_EVENT = "schedule_month";
    public static final String SCHEDULE_REFRESH_EVENT = "schedule_refresh";
    public static final String SCHEDULE_ENTERCLASS_EVENT = "schedule_enterclass";
    public static final String SCHEDULE_REPORT_EVENT = "schedule_report";
    public static final String SCHEDULE_FILE_EVENT = "schedule_file";
    public static final String SCHEDULE_RECORD_EVENT = "schedule_record";

    /**
     * Course and my-course tab events, including the course arrangement actions.
     */
    public static final String TAB_COURSE_EVENT = "tab_course";
    public static final String MYCOURSE_EVENT = "mycourse";
    public static final String COURSE_EVENT = "course";
    public static final String COURSE_REFRESH_EVENT = "course_refresh";
    public static final String COURSE_CLICK_EVENT = "course_click";
    public static final String MYCOURSE_REFRESH_EVENT = "mycourse_refresh";
    public static final String MYCOURSE_CLICK_EVENT = "mycourse_click";
    public static final String COURSE_DETAILS_EVENT = "course_details";
    public static final String COURSE_ARRANGEMENT_EVENT = "course_arrangement";
    public static final String COURSE_SIGNUP_EVENT = "course_signup";
    public static final String COURSE_SUBMITORDER_EVENT = "course_submitorder";
    public static final String COURSE_ARRANGEMENT_REPORT_EVENT = "course_arrangement_report";
    public static final String COURSE_ARRANGEMENT_ENTERCLASS_EVENT = "course_arrangement_enterclass";
    public static final String COURSE_ARRANGEMENT_FILE_EVENT = "course_arrangement_file";
    public static final String COURSE_ARRANGEMENT_RECORD_EVENT = "course_arrangment_record";

    /**
     * 用当前用户信息，发送统计事件。
     * @param eventId 事件id
     */
    public static void trackEvent(String eventId) {
        // Delegates to trackEventWithCurrentUser, so the user id is read from the session at the
        // moment of the call.
        EventTracker.trackEventWithCurrentUser(eventId);
    }

    /**
     * There is no try block here, so an exception thrown during the send reaches the caller unless
     * the call came through one of the wrapping methods below. BaseApp's instance is the context
     * handed to the SDK.
     */
    public static void sendEvent(String eventId, Properties properties) {
        StatService.trackCustomKVEvent(BaseApp.getInstance(), eventId, properties);
    }

    /**
     * 用指定用户信息发送统计事件。
     * @param eventId 事件id
     * @param userId 用户id
     */
    public static void trackEventWithUserId(String eventId, String userId) {
        try {
            Properties prop = new Properties();
            // userId is stored as given. Properties rejects null values, so a null id raises an
            // exception that ends in the catch below, and no event is sent.
            prop.put(USER_ID_KEY, userId);
            prop.put(MODEL_KEY, Build.MODEL);
            prop.put(SYSTEM_KEY, Build.VERSION.RELEASE);
            prop.put(VERSION_NAME_KEY, AppUtils.getVersionName());
            sendEvent(eventId, prop);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用当前用户信息发送统计事件。
     * @param eventId 事件id
     */
    public static void trackEventWithCurrentUser(String eventId) {
        try {
            Properties prop = new Properties();
            // Joining with an empty string turns whatever getUserId returns into text, for example
            // 42 gives "42" and null gives "null", so this put does not fail on a null id.
            prop.put(USER_ID_KEY, "" + UserSession.getInstance().getUserId());
            prop.put(MODEL_KEY, Build.MODEL);
            prop.put(SYSTEM_KEY, Build.VERSION.RELEASE);
            prop.put(VERSION_NAME_KEY, AppUtils.getVersionName());
            sendEvent(eventId, prop);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
