/*
 * Wraps the app's backend calls behind one lazily created singleton. Each public method puts its
 * request values into a map and passes that map to buildSignedParams, either directly or through
 * buildParams. It then calls a method of the inherited apiService with the returned
 * base-plus-signature map and the same values as separate arguments, and hands that call and the
 * caller's callback to enqueueCall. buildBaseParams reads device id, domain, token and user id
 * from the shared UserSession, so the session must be filled before any call that relies on a
 * logged-in user. Only loginByPassword, checkLogin and loginByTicket build their parameters
 * without the session's user fields.
 */
package com.kk.common.http;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.kk.common.AppUtils;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.bean.AuditionResult;
import com.kk.common.bean.CanBuyInfo;
import com.kk.common.bean.CorrectFilterClassBean;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.DatiDetailDialogInfo;
import com.kk.common.bean.Homework;
import com.kk.common.bean.HomeworkCount;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.MessageAlert;
import com.kk.common.bean.MessageInfo;
import com.kk.common.bean.MessageUnreadCount;
import com.kk.common.bean.MyHomeworkCommitBean;
import com.kk.common.bean.NotifyConfig;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.PayInfo;
import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.bean.Report;
import com.kk.common.bean.TeacherHomeworkDetail;
import com.kk.common.bean.VideoInfo;
import com.kk.common.bean.VideoReport;
import com.kk.common.bean.back.AccountInfoBack;
import com.kk.common.bean.back.CenterDetailBack;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.OrderBack;
import com.kk.common.bean.back.OrderDetailBack;
import com.kk.common.bean.back.OrderStatusBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.bean.back.UpdateBack;
import com.kk.opencommon.bean.OssBack;

import app.util.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Gets apiService and enqueueCall from RetrofitManager. Its own code only builds parameter maps,
 * signs them and chooses which apiService method to call.
 */
public class CommonApi extends RetrofitManager {

    // Prefix hashed together with every password before it is sent
    private static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";

    /**
     * Declared volatile so that a thread that sees a non-null instance in the unlocked first check
     * of initRetrofit also sees a fully constructed object.
     */
    private static volatile CommonApi instance;

    /**
     * Private, so initRetrofit is the only way to obtain an instance.
     */
    private CommonApi() {
    }

    /**
     * Uses double-checked locking. The unsynchronized first test keeps later calls lock-free. The
     * second test inside the lock stops two threads that both saw null from each creating an
     * object.
     */
    public static CommonApi initRetrofit() {
        if (instance == null) {
            synchronized (CommonApi.class) {
                if (instance == null) {
                    instance = new CommonApi();
                }
            }
        }
        return instance;
    }

    /**
     * Applies URL form encoding with UTF-8, so "a b" becomes "a+b" and non-ASCII characters become
     * percent-escaped UTF-8 bytes.
     */
    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after the exception has been printed. It returns the input exactly as it
        // came in.
        return str;
    }

    // Common request parameters; the logged-in user's data is added unless skipUserInfo is set
    private Map<String, String> buildBaseParams(boolean skipUserInfo) {
        // A new map is built on every call, so adding "s" later never changes a shared object. The
        // keys p, c and a are fixed values, deviceId comes from the session and v comes from
        // AppUtils.
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("p", "2");
        baseParams.put("deviceId", UserSession.getInstance().getClientId());
        // The current time in milliseconds as decimal text. Two otherwise identical requests made
        // at different moments therefore give different input to sign.
        baseParams.put("t", "" + System.currentTimeMillis());
        baseParams.put("c", "1");
        baseParams.put("a", String.valueOf(5));
        baseParams.put("v", AppUtils.getVersionName());
        // Skipped for the pre-login calls. Otherwise each user field is added only when present,
        // so an empty domain or token leaves its key out rather than sending a blank value.
        if (!skipUserInfo) {
            String domain = UserSession.getInstance().getDomain();
            if (!TextUtils.isEmpty(domain)) {
                baseParams.put("d", domain);
            }
            String token = UserSession.getInstance().getLoginToken();
            if (!TextUtils.isEmpty(token)) {
                baseParams.put("loginToken", token);
            }
            long userId = UserSession.getInstance().getUserId();
            // Only positive ids are sent. An id of 0 leaves loginUserId out of both the signature
            // and the returned map.
            if (userId > 0) {
                baseParams.put("loginUserId", "" + userId);
            }
        }
        return baseParams;
    }

    /**
     * Every method in this class except loginByPassword, checkLogin and loginByTicket signs
     * through this shortcut. The session's domain, token and user id are therefore included
     * whenever present.
     */
    private Map<String, String> buildParams(Map<String, String> params) {
        return buildSignedParams(params, false);
    }

    // The signature covers base and request parameters, but only the base parameters plus "s" are returned
    private Map<String, String> buildSignedParams(Map<String, String> params, boolean skipUserInfo) {
        // The base map is built first. The "s" entry is added to this same map only after signing,
        // so the signature is never part of its own input.
        Map<String, String> baseParams = buildBaseParams(skipUserInfo);
        String sign;
        // A null map and an empty map give the same input to sign, the base parameters alone.
        // fetchAppConfig and getAppSettings pass null; several other methods pass an empty map.
        if (params != null) {
            Map<String, String> merged = new HashMap<>();
            merged.putAll(baseParams);
            // Request values are put after the base values, so on a key clash the request value is
            // what gets signed. The returned map still carries the base value. For example, a
            // request entry "t"="0" would be signed as "0", while the returned map holds the
            // current time under "t".
            merged.putAll(params);
            sign = sign(merged, PASSWORD_SALT);
        } else {
            sign = sign(baseParams, PASSWORD_SALT);
        }
        // The request values are not in the returned map. Each caller must therefore pass them to
        // apiService separately, with the same text it put into params.
        baseParams.put("s", sign);
        return baseParams;
    }

    // ===== Auth =====

    public void loginByPassword(final String userName, String password, ResponseCallback<LoginBack> onResponse) {
        // Replaces the parameter with Md5Utils.md5Hex of the salt constant followed by the plain
        // password, before any map is built. Both the signed map and the apiService argument then
        // carry the same transformed value, and the plain text is never put into a request map.
        password = Md5Utils.md5Hex(PASSWORD_SALT + password);

        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        // Passing true leaves domain, token and user id out of both the signature input and the
        // returned map.
        Map<String, String> signParams = buildSignedParams(params, true);

        // The password argument here is the transformed value, because the parameter variable was
        // reassigned before this call.
        enqueueCall(apiService.loginByUsername(signParams, userName, password), onResponse);
    }

    public void checkLogin(ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Uses an empty request map with no user fields, so only device, time, version and the
        // fixed base keys are signed.
        Map<String, String> signParams = buildSignedParams(params, true);

        enqueueCall(apiService.getEduYunAppId(signParams), onResponse);
    }

    public void loginByTicket(String ticket, String appId, String sysCode, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("sysCode", sysCode);
        params.put("ticket", ticket);
        params.put("appId", appId);
        // The three values are signed here and passed in the order appId, ticket, sysCode, which
        // differs from the order of the puts. Only the values have to match, not their order.
        Map<String, String> signParams = buildSignedParams(params, true);

        enqueueCall(apiService.loginByEduYunTicket(signParams, appId, ticket, sysCode), onResponse);
    }

    // ===== Config & Profile =====

    public void fetchAppConfig(ResponseCallback<Object> onResponse) {
        // Passes null, so only the base parameters plus the session's user fields are signed, and
        // nothing else is sent beside the signed map.
        Map<String, String> signParams = buildParams(null);
        enqueueCall(apiService.logout(signParams), onResponse);
    }

    // ===== Schedule =====

    public void getTimetable(long startMillis, long endMillis, ResponseCallback<JsonObject> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("startTime", "" + startMillis);
        params.put("endTime", "" + endMillis);
        // The map is signed once before the branch, so the teacher and student calls receive the
        // same signed map and the same start and end values.
        Map<String, String> signParams = buildParams(params);

        Call<Result<JsonObject>> call;
        // The role is read from the session when this runs, so the endpoint follows whichever user
        // is logged in at that moment.
        if (UserSession.getInstance().isTeacher()) {
            call = apiService.getTeacherDailyLessonCount(signParams, startMillis, endMillis);
        } else {
            call = apiService.getDailyLessonCount(signParams, startMillis, endMillis);
        }
        enqueueCall(call, onResponse);
    }

    public void getLessonList(long startMillis, long endMillis, ResponseCallback<ListBack<Lesson>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("startTime", "" + startMillis);
        params.put("endTime", "" + endMillis);
        // Unlike in getTimetable, the map is signed inside each branch. The student branch must
        // add its two extra filters to the map before signing.
        Call<Result<ListBack<Lesson>>> call;
        if (UserSession.getInstance().isTeacher()) {
            Map<String, String> signParams = buildParams(params);
            call = apiService.getLessonList(signParams, startMillis, endMillis);
        } else {
            // Students also filter by lesson status "1,2,3" and join status "0". The same literals
            // are repeated as arguments below, and the two copies have to stay identical.
            params.put("lessonStatusList", "1,2,3");
            params.put("joinStatusList", "0");
            Map<String, String> signParams = buildParams(params);
            call = apiService.getStudentLessonList(signParams, startMillis, endMillis, "1,2,3", "0");
        }
        enqueueCall(call, onResponse);
    }

    // ===== Courses =====

    public void getCourseList(int offset, int pageSize, ResponseCallback<ListBack<Course>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        // courseTypes "0,1" is both signed here and passed literally to getCourseMarket.
        // getPurchasedCourses repeats the same pair.
        params.put("courseTypes", "0,1");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getCourseMarket(signParams, offset, pageSize, "0,1"), onResponse);
    }

    public void getPurchasedCourses(int offset, int pageSize, ResponseCallback<ListBack<Course>> onResponse) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf gives the same text as the "" + offset form used elsewhere, so 20 becomes
        // "20" either way.
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("courseTypes", "0,1");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyCourses(signParams, offset, pageSize, "0,1"), onResponse);
    }

    public void getCourseDetail(long courseId, ResponseCallback<CenterDetailBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", "" + courseId);
        // The flag is signed as the string "1" and passed again as the literal "1" to
        // getCourseDetail.
        params.put("itemStopBuyTimeCompatible", "1");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getCourseDetail(signParams, courseId, "1"), onResponse);
    }

    // ===== Orders =====

    public void getCourseOrder(long courseId, ResponseCallback<OrderBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", "" + courseId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.buyCourse(signParams, courseId), onResponse);
    }

    public void getOrderDetail(long orderId, ResponseCallback<OrderDetailBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "" + orderId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyOrderDetail(signParams, orderId), onResponse);
    }

    public void getOrderList(int offset, int pageSize, ResponseCallback<ListBack<OrderDetail>> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Lists orders whose status is -1, 0 or 1. The same literal "-1,0,1" goes into the signed
        // map and into the call.
        params.put("orderStatus", "-1,0,1");
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyOrders(signParams, "-1,0,1", offset, pageSize, ""), onResponse);
    }

    public void getRefundOrderList(int offset, int pageSize, ResponseCallback<ListBack<OrderDetail>> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The refund list narrows to order status "2", refund statuses "5,6,7" and sort type "2".
        // Each is signed here and passed in the same order as the arguments of getMyOrdersSorted.
        params.put("orderStatus", "2");
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        params.put("refundStatusList", "5,6,7");
        params.put("orderByType", "2");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyOrdersSorted(signParams, "2", offset, pageSize, "5,6,7", "2"), onResponse);
    }

    public void getPayInfo(long payOrderId, ResponseCallback<PayInfo> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("payOrderId", "" + payOrderId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getOnlinePayInfo(signParams, payOrderId), onResponse);
    }

    public void getItemOrderStatus(long itemOrderId, ResponseCallback<OrderStatusBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("itemOrderId", "" + itemOrderId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.queryItemOrderStatus(signParams, itemOrderId), onResponse);
    }

    public void closeOrder(long orderId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "" + orderId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.closeOrder(signParams, orderId), onResponse);
    }

    // ===== User Settings =====

    public void uploadPortrait(String fileName, ResponseCallback<OssBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The literal "USER_PORTRAIT" appears twice, in the signed map and as an argument to
        // getOssToken, and both copies must change together.
        params.put("fileType", "USER_PORTRAIT");
        params.put("fileName", fileName);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getOssToken(signParams, "USER_PORTRAIT", fileName), onResponse);
    }

    public void updateAvatar(String avatarUrl, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("avatar", avatarUrl);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.updateAvatar(signParams, avatarUrl), onResponse);
    }

    public void changePassword(String newPassword, ResponseCallback<Object> onResponse) {
        // Uses the same salted transformation as loginByPassword, so the new password is stored in
        // the form later logins will send.
        newPassword = Md5Utils.md5Hex(PASSWORD_SALT + newPassword);

        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        Map<String, String> signParams = buildParams(params);

        // Only the transformed new password is signed and passed.
        enqueueCall(apiService.updatePasswordFirstLogin(signParams, newPassword), onResponse);
    }

    public void updatePassword(String newPassword, String oldPassword, ResponseCallback<Object> onResponse) {
        // Each password is transformed separately with the same salt before either enters the map.
        // Changing from "a" to "b" sends the results for salt+"b" as newPassword and salt+"a" as
        // oldPassword.
        newPassword = Md5Utils.md5Hex(PASSWORD_SALT + newPassword);
        oldPassword = Md5Utils.md5Hex(PASSWORD_SALT + oldPassword);

        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        params.put("oldPassword", oldPassword);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.updatePassword(signParams, newPassword, oldPassword), onResponse);
    }

    // ===== Settings & Update =====

    public void getAppSettings(ResponseCallback<HashMap<String, String>> onResponse) {
        Map<String, String> signParams = buildParams(null);
        // Passes null, like fetchAppConfig, so only base and user fields are signed.
        enqueueCall(apiService.getErrorCodes(signParams), onResponse);
    }

    public void checkUpdate(int versionCode, boolean isPreRelease, ResponseCallback<UpdateBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("versionCode", "" + versionCode);
        // "" + isPreRelease gives "true" or "false". That text is signed under "isGray", while the
        // boolean itself goes to getAppVersion.
        params.put("isGray", "" + isPreRelease);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getAppVersion(signParams, versionCode, isPreRelease), onResponse);
    }

    // ===== Purchase =====

    public void getCanBuyInfo(long actItemId, ResponseCallback<CanBuyInfo> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The id is signed under the key "courseId" but passed to canBuyCourse as actItemId.
        params.put("courseId", "" + actItemId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.canBuyCourse(signParams, actItemId), onResponse);
    }

    // ===== Report =====

    public void getReportList(int offset, int pageSize, ResponseCallback<ListBack<Report>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getReportList(signParams, offset, pageSize), onResponse);
    }

    public void getReportDetail(long lessonId, ResponseCallback<ReportDetail> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", "" + lessonId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getReportDetail(signParams, lessonId), onResponse);
    }

    public void getLessonProgress(long itemId, ResponseCallback<Integer> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The item id is signed under the key "lessonId".
        params.put("lessonId", "" + itemId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getReportStatus(signParams, itemId), onResponse);
    }

    // ===== Course Files =====

    public void getCourseFileList(int offset, int pageSize, ResponseCallback<ListBack<CourseFile>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        Map<String, String> signParams = buildParams(params);

        // An empty string is passed as the query argument here, while the signed map has no
        // "query" key. searchCourseFiles uses the same endpoint with the key present.
        enqueueCall(apiService.getCourseMaterials(signParams, offset, pageSize, ""), onResponse);
    }

    public void getCourseFilesByLesson(int lessonId, int offset, int pageSize, ResponseCallback<ListBack<CourseFile>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        // lessonId is an int in this method, so its signed text is the int's decimal form.
        params.put("lessonId", String.valueOf(lessonId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getLessonMaterials(signParams, offset, pageSize, lessonId), onResponse);
    }

    public void searchCourseFiles(String condition, int offset, int pageSize, ResponseCallback<ListBack<CourseFile>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("pageSize", "" + pageSize);
        // The search text is signed under "query" and passed unchanged as the query argument. A
        // null condition is put into the map as null.
        params.put("query", condition);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getCourseMaterials(signParams, offset, pageSize, condition), onResponse);
    }

    public void submitResourceRecord(long courseFileId, String title, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The file id is signed under the key "resourseId", spelled exactly this way, and the
        // title under "serialNumber". Renaming either key changes what is signed.
        params.put("resourseId", String.valueOf(courseFileId));
        params.put("serialNumber", title);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.startWatch(signParams, courseFileId, title), onResponse);
    }

    // ===== Video =====

    public void reportWatchProgress(long lessonId, int position, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The lesson id and playback position are signed under "watchId" and "watchTime". A
        // position of 125 is signed as "125" and passed as the int 125.
        params.put("watchId", String.valueOf(lessonId));
        params.put("watchTime", String.valueOf(position));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.pullWatchTime(signParams, lessonId, position), onResponse);
    }

    public void reportVideoRecords(Map<Long, VideoReport> videos, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The signature covers only the base and user parameters. The video records travel as a
        // separate argument and are not part of the signed input.
        Map<String, String> signParams = buildParams(params);

        // Copies the map's values into a new list and drops the Long keys. An empty map gives an
        // empty list. A null map throws NullPointerException here, before any call is queued.
        enqueueCall(apiService.updateProgress(signParams, new ArrayList<>(videos.values())), onResponse);
    }

    public void getVideoList(long lessonId, ResponseCallback<List<VideoInfo>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", "" + lessonId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getPlaybacks(signParams, lessonId), onResponse);
    }

    public void getAuditionResult(long videoId, ResponseCallback<AuditionResult> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The video id is signed under "courseId" and passed to joinAuditionCourse.
        params.put("courseId", "" + videoId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.joinAuditionCourse(signParams, videoId), onResponse);
    }

    // ===== Homework =====

    public void getHomeworkByStatus(int status, int offset, int pageSize, ResponseCallback<Homework> onResponse) {
        Map<String, String> params = new HashMap<>();
        // A negative status means no filter: the key is left out and getMyAssignments is used.
        // Status -1 signs only offset and pageSize. Status 0 adds "status"="0" and uses
        // getMyAssignmentsByStatus.
        if (status >= 0) {
            params.put("status", String.valueOf(status));
        }
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        Map<String, String> signParams = buildParams(params);

        Call<Result<Homework>> call;
        // This test must match the one above, so the signed map and the chosen call agree on
        // whether a status is sent.
        if (status >= 0) {
            call = apiService.getMyAssignmentsByStatus(signParams, offset, pageSize, status);
        } else {
            call = apiService.getMyAssignments(signParams, offset, pageSize);
        }
        enqueueCall(call, onResponse);
    }

    public void getCorrectWorkList(long assignmentId, long schoolId, int status, String classIds, int offset, int pageSize, ResponseCallback<ListBack<CorrectWorkBean>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("assignmentId", String.valueOf(assignmentId));
        params.put("schoolId", String.valueOf(schoolId));
        params.put("answerStatus", String.valueOf(status));
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        // TextUtils.isEmpty treats null and "" alike, so either one omits classIdList and selects
        // getStudentAnswers. Any other string, such as "3,5", is signed and passed to
        // getStudentAnswersByClass.
        if (!TextUtils.isEmpty(classIds)) {
            params.put("classIdList", String.valueOf(classIds));
        }
        Map<String, String> signParams = buildParams(params);

        Call<Result<ListBack<CorrectWorkBean>>> call;
        if (!TextUtils.isEmpty(classIds)) {
            call = apiService.getStudentAnswersByClass(signParams, offset, pageSize, status, assignmentId, schoolId, classIds);
        } else {
            call = apiService.getStudentAnswers(signParams, offset, pageSize, status, assignmentId, schoolId);
        }
        enqueueCall(call, onResponse);
    }

    public void getHomeworkByStatusList(String statusList, int offset, int pageSize, ResponseCallback<Homework> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Only null counts as absent here. An empty string is still signed as "statusList"="" and
        // routed to getTeacherAssignments.
        if (statusList != null) {
            params.put("statusList", statusList);
        }
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        Map<String, String> signParams = buildParams(params);

        Call<Result<Homework>> call;
        if (statusList != null) {
            call = apiService.getTeacherAssignments(signParams, statusList, offset, pageSize);
        } else {
            call = apiService.getTeacherAssignmentList(signParams, offset, pageSize);
        }
        enqueueCall(call, onResponse);
    }

    public void submitCorrection(CorrectWorkCommitBean bean, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The correction bean is sent beside the signed map and is not part of the signature
        // input. submitHomework works the same way.
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.submitCorrectWork(signParams, bean), onResponse);
    }

    public void submitScore(long assignmentId, String markType, double scoreSum, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("assignmentId", String.valueOf(assignmentId));
        params.put("markType", markType);
        // String.valueOf(double) keeps a decimal part, so 90 is signed as "90.0". The call
        // receives the double itself, and the assignment id as a string.
        params.put("scoreSum", String.valueOf(scoreSum));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.updateMarkType(signParams, String.valueOf(assignmentId), markType, scoreSum), onResponse);
    }

    public void getTeacherHomeworkDetail(long assignmentId, ResponseCallback<TeacherHomeworkDetail> onResponse) {
        Map<String, String> params = new HashMap<>();
        // This request and getCorrectFilterClasses sign the assignment id under the key "id", not
        // "assignmentId".
        params.put("id", String.valueOf(assignmentId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getTeacherHomeworkDetail(signParams, assignmentId), onResponse);
    }

    public void getCorrectFilterClasses(long assignmentId, ResponseCallback<List<CorrectFilterClassBean>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(assignmentId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getClassListByAssignment(signParams, assignmentId), onResponse);
    }

    public void getHomeworkDetail(long myHomeWorkId, ResponseCallback<HomeworkDetailBean> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The id is signed under "assignmentId" and passed to getMyAnswerDetail.
        params.put("assignmentId", String.valueOf(myHomeWorkId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyAnswerDetail(signParams, myHomeWorkId), onResponse);
    }

    public void getHomeworkCount(ResponseCallback<HomeworkCount> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Uses an empty map, so the count request carries only the base and user fields.
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getMyAssignmentCount(signParams), onResponse);
    }

    // ===== Question Card =====

    public void getDatiCards(int status, int offset, int pageSize, ResponseCallback<ListBack<DatiCard>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        // Question types "6,7,8" and score type "float" are fixed. Both are signed here and passed
        // in the same form.
        params.put("questionTypes", "6,7,8");
        params.put("scoreType", "float");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getAnswerCards(signParams, status, offset, pageSize, "6,7,8", "float"), onResponse);
    }

    public void getDatiDetail(String questionId, long userId, int userType, String sign, ResponseCallback<DatiDetailDialogInfo> onResponse) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a null String returns the text "null". A null questionId or sign is
        // therefore signed as "null", while the raw value is passed to the call.
        params.put("questionId", String.valueOf(questionId));
        params.put("userId", String.valueOf(userId));
        params.put("userType", String.valueOf(userType));
        params.put("sign", String.valueOf(sign));
        Map<String, String> signParams = buildParams(params);

        // The arguments run questionId, userType, userId, sign, which differs from the order of
        // the puts. Only the values have to match.
        enqueueCall(apiService.getAnswerCardConfirm(signParams, questionId, userType, userId, sign), onResponse);
    }

    public void submitHomework(MyHomeworkCommitBean bean, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.submitHomeworkAnswer(signParams, bean), onResponse);
    }

    public void deleteHomework(long myHomeWorkId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Signs the homework id under the key "id".
        params.put("id", String.valueOf(myHomeWorkId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.deleteAssignment(signParams, myHomeWorkId), onResponse);
    }

    public void cancelHomework(long assignmentId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // cancelHomework, urgeHomework and revokeCorrection share one shape: the assignment id is
        // signed under "assignmentId" and passed again as a long.
        params.put("assignmentId", String.valueOf(assignmentId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.cancelAssignment(signParams, assignmentId), onResponse);
    }

    public void urgeHomework(long assignmentId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("assignmentId", String.valueOf(assignmentId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.remindStudentsSubmit(signParams, assignmentId), onResponse);
    }

    public void revokeCorrection(long assignmentId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("assignmentId", String.valueOf(assignmentId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.deleteAnswer(signParams, assignmentId), onResponse);
    }

    // ===== Relationship =====

    public void unbindRelation(long relationId, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The relation id is signed under the key "relaId".
        params.put("relaId", String.valueOf(relationId));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.deleteStudentAnswer(signParams, relationId), onResponse);
    }

    // ===== Phone & Registration =====

    public void sendSmsCode(String mobile, ResponseCallback<SendCodeBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", mobile);
        // smsType is fixed at "3" here and in verifySmsCode, so both requests send the same type.
        params.put("smsType", "3");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.sendSmsCode(signParams, mobile, "3"), onResponse);
    }

    public void verifySmsCode(String mobile, String code, ResponseCallback<SendCodeBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", mobile);
        params.put("verifyCode", code);
        params.put("smsType", "3");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.checkVerifyCode(signParams, mobile, code, "3"), onResponse);
    }

    public void registerByPhone(String userName, String password, String mobile, String code, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        // The password is transformed after username is put and before password is put, so the map
        // receives the transformed value. Moving the put above this line would sign the plain text
        // while the call sends the transformed value.
        password = Md5Utils.md5Hex(PASSWORD_SALT + password);
        params.put("password", password);
        params.put("phoneNum", mobile);
        params.put("verifyCode", code);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.bindPhone(signParams, userName, password, mobile, code), onResponse);
    }

    public void loginBySms(String mobile, String code, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", mobile);
        params.put("verifyCode", code);
        Map<String, String> signParams = buildParams(params);

        // Goes through buildParams, so any session user fields present at that moment are included
        // in the signature, unlike loginByPassword.
        enqueueCall(apiService.loginByPhone(signParams, mobile, code), onResponse);
    }

    public void checkPhoneRegistered(String mobile, ResponseCallback<SendCodeBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", mobile);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.checkPhoneNum(signParams, mobile), onResponse);
    }

    public void getAccountInfo(ResponseCallback<AccountInfoBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        // The key "username" carries the string "2", while the call receives the int 2; both
        // render as "2".
        params.put("username", "2");
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getThirdPartyAccount(signParams, 2), onResponse);
    }

    public void checkToken(String code, String appId, ResponseCallback<CheckTokenBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        // code is put before appId, but appId is passed first to getWechatAccessToken. Only the
        // values have to match.
        params.put("code", code);
        params.put("appId", appId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getWechatAccessToken(signParams, appId, code), onResponse);
    }

    // ===== Open Platform =====

    public void loginByOpenPlatform(String openId, String appId, String accessToken, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("appId", appId);
        Map<String, String> signParams = buildParams(params);

        // The arguments follow the order of the puts: openId, accessToken, appId. loginByOpenId
        // uses the same three keys in the same order.
        enqueueCall(apiService.loginByWechat(signParams, openId, accessToken, appId), onResponse);
    }

    public void registerByOpenPlatform(String userName, String password, String openId, String appId, String accessToken, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        // Transformed with the salt before the put, so the signed map and the apiService argument
        // carry the same value.
        password = Md5Utils.md5Hex(PASSWORD_SALT + password);
        params.put("password", password);
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("appId", appId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.bindWechat(signParams, userName, password, openId, accessToken, appId), onResponse);
    }

    public void getOpenPlatformAccount(String openPlatform, ResponseCallback<AccountInfoBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("openPlatform", openPlatform);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.unbindThirdAccount(signParams, openPlatform), onResponse);
    }

    public void checkAccessToken(String appId, String accessToken, ResponseCallback<CheckTokenBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("accessToken", accessToken);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.checkQqBind(signParams, appId, accessToken), onResponse);
    }

    public void loginByOpenId(String openId, String appId, String accessToken, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("appId", appId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.loginByQq(signParams, openId, accessToken, appId), onResponse);
    }

    public void bindOpenPlatform(String account, String password, String openId, String appId, String accessToken, ResponseCallback<LoginBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        // Transformed with the salt before the put, so the signed value and the argument agree.
        password = Md5Utils.md5Hex(PASSWORD_SALT + password);
        params.put("password", password);
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("appId", appId);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.bindQq(signParams, account, password, openId, accessToken, appId), onResponse);
    }

    // ===== Messages =====

    public void getMessages(int offset, int pageSize, ResponseCallback<ListBack<MessageInfo>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("pageSize", String.valueOf(pageSize));
        // sort is fixed at 0, signed as "0" and passed as the int 0. getMessageAlerts uses the
        // same value.
        params.put("sort", String.valueOf(0));
        // The type list is read from MessageInfo.MessageType.VALUE and used unchanged in both the
        // map and the call. getUnreadMessageCount does the same.
        params.put("msgTypes", MessageInfo.MessageType.VALUE);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getNotifyMessages(signParams, offset, pageSize, 0, MessageInfo.MessageType.VALUE), onResponse);
    }

    public void getUnreadMessageCount(ResponseCallback<MessageUnreadCount> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("msgTypes", MessageInfo.MessageType.VALUE);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getUnreadCount(signParams, MessageInfo.MessageType.VALUE), onResponse);
    }

    public void getMessageAlerts(ResponseCallback<List<MessageAlert>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("sort", String.valueOf(0));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getUnreadAlerts(signParams, 0), onResponse);
    }

    public void markAllMessagesRead(ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // markAllMessagesRead and deleteAllMessages send nothing beyond the signed base and user
        // map.
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.markAllNotifyRead(signParams), onResponse);
    }

    public void deleteAllMessages(ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.deleteAllNotify(signParams), onResponse);
    }

    // ===== Notify Config =====

    public void getNotifyConfigs(ResponseCallback<List<NotifyConfig>> onResponse) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getNotifyConfig(signParams), onResponse);
    }

    public void setNotifyConfig(String messageType, boolean notifyOn, ResponseCallback<List<NotifyConfig>> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("messageType", messageType);
        // notifyOn is signed as "true" or "false" and passed to modifyNotifyConfig as a boolean.
        params.put("notifyStatus", String.valueOf(notifyOn));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.modifyNotifyConfig(signParams, messageType, notifyOn), onResponse);
    }

    // ===== Feedback =====

    public void submitFeedback(String feedbackContent, String feedbackPicUrl, String contactWay, ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // Each feedback field is signed only when non-empty, yet all three are passed to the call
        // as given. An empty or null field therefore reaches submitFeedback without being in the
        // signed map.
        if (!TextUtils.isEmpty(feedbackContent)) {
            params.put("feedbackContent", feedbackContent);
        }
        if (!TextUtils.isEmpty(feedbackPicUrl)) {
            params.put("feedbackPicUrl", feedbackPicUrl);
        }
        if (!TextUtils.isEmpty(contactWay)) {
            params.put("contactWay", contactWay);
        }
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.submitFeedback(signParams, feedbackContent, feedbackPicUrl, contactWay), onResponse);
    }

    // ===== Password Reset =====

    public void resetPassword(String password, ResponseCallback<Object> onResponse) {
        // Transformed with the same salt as the other password methods before it is signed and
        // passed.
        password = Md5Utils.md5Hex(PASSWORD_SALT + password);
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.disableAccount(signParams, password), onResponse);
    }

    // ===== Survey =====

    public void getQuestionnaires(ResponseCallback<ListBack<QuestionnaireBean>> onResponse) {
        Map<String, String> params = new HashMap<>();
        // If the session's user id is zero or less, buildBaseParams leaves out loginUserId, but
        // this userId entry is still signed with that value.
        params.put("userId", String.valueOf(UserSession.getInstance().getUserId()));
        Map<String, String> signParams = buildParams(params);

        // Reads the session again rather than reusing the value above. The two reads match unless
        // the session changes in between.
        enqueueCall(apiService.getQuestionnaireList(signParams, UserSession.getInstance().getUserId()), onResponse);
    }

    // ===== Popup Config =====

    public void getPopupConfig(ResponseCallback<Object> onResponse) {
        Map<String, String> params = new HashMap<>();
        // type is fixed at 1, signed as "1" and passed to getCommonError as the int 1.
        params.put("type", String.valueOf(1));
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.getCommonError(signParams, 1), onResponse);
    }

    // ===== Ticket =====

    public void getTicket(String targetPlatform, ResponseCallback<TicketBack> onResponse) {
        Map<String, String> params = new HashMap<>();
        // targetPlatform is signed and passed unchanged. A null value is put into the map as null.
        params.put("targetPlatform", targetPlatform);
        Map<String, String> signParams = buildParams(params);

        enqueueCall(apiService.createTicket(signParams, targetPlatform), onResponse);
    }
}
