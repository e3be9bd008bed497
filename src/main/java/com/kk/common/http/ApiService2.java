/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit builds a proxy from
 * it, and each method returns a Call that sends nothing until the caller executes or enqueues it.
 * The String constants hold the wire names of form fields and query parameters, and the
 * annotations refer to them instead of repeating literals. k12Prefix is joined to most paths,
 * while a few paths spell the same prefix out literally. Every method takes a header map as its
 * first argument, so the caller supplies per-request headers on each call. Responses come wrapped
 * in Result, often as a ListBack page driven by offset and pageSize.
 */
package com.kk.common.http;

import com.google.gson.JsonObject;
import com.kk.common.ReportDetail;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Fields declared here are implicitly public static final compile-time constants. That is what
 * allows them to appear inside annotation values and to be concatenated there with k12Prefix.
 */
public interface ApiService2 {


    /**
     * Several methods share each key constant. Changing a value changes the wire name for every
     * endpoint that references it, while renaming a constant only requires its annotations to be
     * updated.
     */
    String avatar = "avatar";
    String newPassword = "newPassword";
    String oldPassword = "oldPassword";
    String versionCode = "versionCode";
    String isGray = "isGray";
    /**
     * courseIdKey and courseIdParam both resolve to the same string, so endpoints using either one
     * send an identical courseId parameter.
     */
    String courseIdKey = "courseId";
    String lessonId = "lessonId";
    String query = "query";
    String status = "status";
    String statusList = "statusList";
    String answerStatus = "answerStatus";
    String assignmentId = "assignmentId";
    String markType = "markType";
    String scoreSum = "scoreSum";
    String schoolId = "schoolId";
    String classIdList = "classIdList";
    /**
     * Sent as the plain id key by the teacher assignment detail, class list and delete endpoints.
     * Each of them passes an assignment identifier under this key.
     */
    String idParam = "id";
    String markerResultStatus= "markerResultStatus";
    String markerResultTag = "markerResultTag";
    String score = "score";
    String answerResourceVOS = "answerResourceVOS";
    String schoolAssignmentId = "schoolAssignmentId";
    String studentAnswerResourceVOs = "studentAnswerResourceVOs";
    String phoneNum = "phoneNum";
    String verifyCode = "verifyCode";
    String smsType = "smsType";
    String meShowEntrance = "meShow/entrance";
    String appId = "appId";
    String accessToken = "accessToken";
    String openId = "openId";
    String code = "code";
    String openPlatform = "openPlatform";
    String sort = "sort";
    String messageType = "messageType";
    String notifyStatus = "notifyStatus";
    String feedbackContent = "feedbackContent";
    String feedbackPicUrl = "feedbackPicUrl";
    String contactWay = "contactWay";

    String resourceId = "resourceId";
    /**
     * Its spelling differs from resourceId, and startWatch sends its long argument under this key.
     * Swapping the two constants would change the parameter name the server receives.
     */
    String resourseIdKey = "resourseId";
    String serialNumber = "serialNumber";
    String watchId = "watchId";
    String watchTime = "watchTime";
    String resourceProgress = "resourceProgress";
    String relaId = "relaId";
    String questionId = "questionId";
    String userType = "userType";
    String sign = "sign";
    String type = "type";
    String scoreType = "scoreType";
    String targetPlatform = "targetPlatform";
    String parameter = "parameter";

    /**
     * Relative prefix with a trailing slash and no leading slash, so Retrofit resolves each joined
     * path against the configured base URL. With a leading slash, the path would resolve from the
     * host root and drop any path segments in the base URL.
     */
    String k12Prefix = "k12/";

    String courseIdParam = "courseId";
    /**
     * offset and pageSize form the paging pair for the list endpoints. Whether they travel in the
     * query string or the form body depends on each method's annotations.
     */
    String offset = "offset";
    String pageSize = "pageSize";
    /**
     * questionTypes and msgTypes each carry several types inside one string value, so the caller
     * builds that string before passing it in.
     */
    String questionTypes = "questionTypes";
    String msgTypes = "msgTypes";

    String username = "username";
    String password = "password";
    String userId = "userId";
    String ticket = "ticket";
    String sysCode = "sysCode";

    String courseTypes = "courseTypes";

    String startTime = "startTime";
    String endTime = "endTime";
    String lessonStatusList = "lessonStatusList";
    String joinStatusList = "joinStatusList";

    String orderId = "orderId";
    String orderStatus = "orderStatus";
    String refundStatusList = "refundStatusList";

    /**
     * Used only by getMyOrdersSorted. getMyOrders sends the same other fields without it.
     */
    String orderByType = "orderByType";
    String payOrderId = "payOrderId";

    String itemOrderId = "itemOrderId";

    String fileType = "fileType";
    String fileName = "fileName";

    //请求接口
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST(k12Prefix+"front/user/login/logout")
    Call<Result> logout(@HeaderMap Map<String, String> headers);

    /**
     * Form POST returning AccountInfoBack. The single int argument is encoded as its decimal
     * string in the form body.
     */
    @POST(k12Prefix+"front/user/home/third/account")
    @FormUrlEncoded
    Call<Result<AccountInfoBack>> getThirdPartyAccount(@HeaderMap Map<String, String> headers, @Field(username) int userRole);

    /**
     * Because the method is form-encoded, offset and pageSize travel in the request body rather
     * than the URL. The GET list endpoints below put theirs in the query string instead.
     */
    @POST(k12Prefix+"front/lesson/report")
    @FormUrlEncoded
    Call<Result<ListBack<Report>>> getReportList(@HeaderMap Map<String, String> headers,
                                                 @Field(ApiService2.offset) int offset,
                                                 @Field(ApiService2.pageSize) int pageSize);

    /**
     * GET whose three ints Retrofit appends in declaration order. For example, offset 0, pageSize
     * 20 and lessonId 5 become offset=0&pageSize=20&lessonId=5 on the path.
     */
    @GET(k12Prefix+"front/course/materials/detail")
    Call<Result<ListBack<CourseFile>>> getLessonMaterials(@HeaderMap Map<String, String> headers,
                                                          @Query(ApiService2.offset) int offset,
                                                          @Query(ApiService2.pageSize) int pageSize,
                                                          @Query(ApiService2.lessonId) int lessonId);

    ////老师作业批改接口  start


    @GET(k12Prefix+"front/teacher/assignment/student-answers")
    Call<Result<ListBack<CorrectWorkBean>>> getStudentAnswers(@HeaderMap Map<String, String> headers,
                                                              @Query(ApiService2.offset) int offset,
                                                              @Query(ApiService2.pageSize) int pageSize,
                                                              @Query(ApiService2.answerStatus) int answerStatus,
                                                              @Query(ApiService2.assignmentId) long assignmentId,
                                                              @Query(ApiService2.schoolId) long schoolId);

    /**
     * Same endpoint and leading parameters as getStudentAnswers, plus classIdList. Several class
     * ids must already be joined into that one string by the caller. Passing null makes Retrofit
     * omit the parameter, which produces the same request as getStudentAnswers.
     */
    @GET(k12Prefix+"front/teacher/assignment/student-answers")
    Call<Result<ListBack<CorrectWorkBean>>> getStudentAnswersByClass(@HeaderMap Map<String, String> headers,
                                                                     @Query(ApiService2.offset) int offset,
                                                                     @Query(ApiService2.pageSize) int pageSize,
                                                                     @Query(ApiService2.answerStatus) int answerStatus,
                                                                     @Query(ApiService2.assignmentId) long assignmentId,
                                                                     @Query(ApiService2.schoolId) long schoolId,
                                                                     @Query(ApiService2.classIdList) String classIdList);
    ////老师作业批改接口  end

    @GET(k12Prefix+"front/message/notify/list")
    Call<Result<ListBack<MessageInfo>>> getNotifyMessages(@HeaderMap Map<String, String> headers,
                                                          @Query(ApiService2.offset) int offset,
                                                          @Query(ApiService2.pageSize) int pageSize,
                                                          @Query(ApiService2.sort) int sort,
                                                          @Query(ApiService2.msgTypes) String msgTypes);

    /**
     * The first int, named type here, is sent under the status key. A null questionTypes or
     * scoreType is dropped from the query by Retrofit rather than sent empty.
     */
    @GET(k12Prefix+"front/student/answer/card/list")
    Call<Result<ListBack<DatiCard>>> getAnswerCards(@HeaderMap Map<String, String> headers,
                                                    @Query(status) int type,
                                                    @Query(ApiService2.offset) int offset,
                                                    @Query(ApiService2.pageSize) int pageSize,
                                                    @Query(ApiService2.questionTypes) String questionTypes,
                                                    @Query(ApiService2.scoreType) String scoreType);

    /**
     * Form POST that pages through ListBack of Course. It uses the same courseTypes key as
     * getMyCourses, so both filter with the same string format.
     */
    @POST(k12Prefix+"front/student/course/courseMarket")
    @FormUrlEncoded
    Call<Result<ListBack<Course>>> getCourseMarket(@HeaderMap Map<String, String> headers,
                                                   @Field(ApiService2.offset) int offset,
                                                   @Field(ApiService2.pageSize) int pageSize,
                                                   @Field(ApiService2.courseTypes) String courseTypes);


    /**
     * The path is written in full rather than built from k12Prefix. isGray is serialized as the
     * text true or false in the query.
     */
    @GET("k12/app/aiduofen/version/anriod/appVersion")
    Call<Result<UpdateBack>> getAppVersion(@HeaderMap Map<String, String> headers,
                                           @Query(ApiService2.versionCode) int versionCode,
                                           @Query(ApiService2.isGray) boolean isGray);


    /**
     * Sends the course id as a form field and returns OrderBack.
     */
    @POST(k12Prefix+"front/student/course/buyCourse")
    @FormUrlEncoded
    Call<Result<OrderBack>> buyCourse(@HeaderMap Map<String, String> headers,
                                      @Field(courseIdParam) long courseId);

    /**
     * GET under the admin recordCourse path, sending the long watchId and the int watchTime as
     * query parameters.
     */
    @GET("k12/admin/recordCourse/pull/watchTime")
    Call<Result<Object>> pullWatchTime(@HeaderMap Map<String, String> headers,
                                         @Query(ApiService2.watchId) long watchId,
                                         @Query(ApiService2.watchTime) int watchTime);

    /**
     * Teacher variant that takes only the time range. getStudentLessonList adds the two status
     * list strings, and Retrofit omits either one when it is null.
     */
    @POST(k12Prefix+"front/teacher/course/lessonList")
    @FormUrlEncoded
    Call<Result<ListBack<Lesson>>> getLessonList(@HeaderMap Map<String, String> headers,
                                                 @Field(ApiService2.startTime) long startTime,
                                                 @Field(ApiService2.endTime) long endTime);

    @POST(k12Prefix+"front/student/course/searchStudentLessonList")
    @FormUrlEncoded
    Call<Result<ListBack<Lesson>>> getStudentLessonList(@HeaderMap Map<String, String> headers,
                                                        @Field(ApiService2.startTime) long startTime,
                                                        @Field(ApiService2.endTime) long endTime,
                                                        @Field(ApiService2.lessonStatusList) String lessonStatusList,
                                                        @Field(ApiService2.joinStatusList) String joinStatusList);


    /**
     * The second query key is a literal rather than a constant. A null argument leaves that key
     * out of the URL entirely.
     */
    @GET(k12Prefix+"front/student/course/courseDetailMarketPageInit")
    Call<Result<CenterDetailBack>> getCourseDetail(@HeaderMap Map<String, String> headers,
                                                   @Query(courseIdParam) long courseId,
                                                   @Query("itemStopBuyTimeCompatible") String  itemStopBuyTimeCompatible);


    @POST(k12Prefix+"front/teacher/assignment/student-answers/lonely/marker")
    Call<Result<Object>> submitCorrectWork(@HeaderMap Map<String, String> headers,
                                           @Body CorrectWorkCommitBean body);

    /**
     * Submits the student's answers as a serialized request body instead of form fields, so the
     * MyHomeworkCommitBean structure defines the payload.
     */
    @POST(k12Prefix+"front/student/answer/submitAnswer")
    Call<Result<Object>> submitHomeworkAnswer(@HeaderMap Map<String, String> headers,
                                              @Body MyHomeworkCommitBean body);

    /**
     * The argument is sent under the avatar key in the form body.
     */
    @POST(k12Prefix+"front/user/home/updatePortait")
    @FormUrlEncoded
    Call<Result<Object>> updateAvatar(@HeaderMap Map<String, String> headers,
                                      @Field(avatar) String avatarUrl);

    /**
     * Same path as getTeacherAssignmentList, with statusList added. The result is a Homework
     * object rather than a ListBack, so any paging data comes from Homework itself.
     */
    @GET(k12Prefix+"front/teacher/assignment/list")
    Call<Result<Homework>> getTeacherAssignments(@HeaderMap Map<String, String> headers,
                                                 @Query(ApiService2.statusList) String statusList,
                                                 @Query(ApiService2.offset) int offset,
                                                 @Query(ApiService2.pageSize) int pageSize);

    /**
     * getMyOrdersSorted posts to this same path with orderByType appended. If null is passed
     * there, Retrofit omits the field, so both methods send identical requests.
     */
    @POST(k12Prefix+"front/user/order/myOrderList")
    @FormUrlEncoded
    Call<Result<ListBack<OrderDetail>>> getMyOrders(@HeaderMap Map<String, String> headers,
                                                    @Field(ApiService2.orderStatus) String orderStatus,
                                                    @Field(ApiService2.offset) int offset,
                                                    @Field(ApiService2.pageSize) int pageSize,
                                                    @Field(ApiService2.refundStatusList) String refundStatusList);
    @POST(k12Prefix+"front/user/order/myOrderList")
    @FormUrlEncoded
    Call<Result<ListBack<OrderDetail>>> getMyOrdersSorted(@HeaderMap Map<String, String> headers,
                                                          @Field(ApiService2.orderStatus) String orderStatus,
                                                          @Field(ApiService2.offset) int offset,
                                                          @Field(ApiService2.pageSize) int pageSize,
                                                          @Field(ApiService2.refundStatusList) String refundStatusList,
                                                          @Field(value = ApiService2.orderByType) String orderByType);

    /**
     * The path sits outside k12Prefix plus front. The sign string is passed through exactly as
     * given, so the caller must build it before the call.
     */
    @GET("k12/question/open/answerPaper/student/answer/card/confirm")
    Call<Result<DatiDetailDialogInfo>> getAnswerCardConfirm(@HeaderMap Map<String, String> headers,
                                                            @Query(ApiService2.questionId) String questionId,
                                                            @Query(ApiService2.userType) int userType,
                                                            @Query(ApiService2.userId) long userId,
                                                            @Query(ApiService2.sign) String sign);


    /**
     * Credentials travel in the form-encoded body, not in the URL query string.
     */
    @POST(k12Prefix+"front/user/login/loginByUsername")
    @FormUrlEncoded
    Call<Result<LoginBack>> loginByUsername(@HeaderMap Map<String, String> headers,
                                            @Field(ApiService2.username) String username,
                                            @Field(ApiService2.password) String password);

    /**
     * assignmentId is a String here, while the other assignment endpoints take a long. scoreSum is
     * a double encoded with Double.toString, so 100 arrives as 100.0.
     */
    @POST(k12Prefix+"front/teacher/assignment/updateMarkType")
    @FormUrlEncoded
    Call<Result<Object>> updateMarkType(@HeaderMap Map<String, String> headers,
                                        @Field(ApiService2.assignmentId) String assignmentId,
                                        @Field(ApiService2.markType) String markType,
                                        @Field(ApiService2.scoreSum) double scoreSum);

    /**
     * Sends appId, ticket and sysCode as form fields and returns the same LoginBack as the other
     * login methods.
     */
    @POST(k12Prefix+"front/user/login/loginByEduYunTicket")
    @FormUrlEncoded
    Call<Result<LoginBack>> loginByEduYunTicket(@HeaderMap Map<String, String> headers,
                                                @Field(ApiService2.appId) String appId,
                                                @Field(ApiService2.ticket) String ticket,
                                                @Field(ApiService2.sysCode) String sysCode);

    /**
     * The phone argument is sent under the phoneNum key, together with the account credentials and
     * verifyCode.
     */
    @POST(k12Prefix+"front/phoneNum/bind")
    @FormUrlEncoded
    Call<Result<LoginBack>> bindPhone(@HeaderMap Map<String, String> headers,
                                      @Field(ApiService2.username) String username,
                                      @Field(ApiService2.password) String password,
                                      @Field(phoneNum) String phone,
                                      @Field(ApiService2.verifyCode) String verifyCode);

    /**
     * Takes the same five fields in the same order as bindQq. Only the path differs, and both
     * return LoginBack.
     */
    @POST(k12Prefix+"front/wechat/bind")
    @FormUrlEncoded
    Call<Result<LoginBack>> bindWechat(@HeaderMap Map<String, String> headers,
                                       @Field(ApiService2.username) String username,
                                       @Field(ApiService2.password) String password,
                                       @Field(ApiService2.openId) String openId,
                                       @Field(ApiService2.accessToken) String accessToken,
                                       @Field(ApiService2.appId) String appId);

    /**
     * A GET whose query carries the new messageType setting, with notifyStatus encoded as true or
     * false. It returns the same List of NotifyConfig type as getNotifyConfig.
     */
    @GET(k12Prefix+"front/message/notify/config/modify")
    Call<Result<List<NotifyConfig>>> modifyNotifyConfig(@HeaderMap Map<String, String> headers,
                                                        @Query(ApiService2.messageType) String messageType,
                                                        @Query(ApiService2.notifyStatus) boolean notifyStatus);

    /**
     * Declares the JSON content type explicitly and sends the whole list as one serialized body.
     * An empty list is still sent as a request.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST(k12Prefix+"front/course/materials/updateProgress")
    Call<Result<Object>> updateProgress(@HeaderMap Map<String, String> headers,
                                 @Body List<VideoReport> body);

    /**
     * The result is typed as Object, so the caller has to inspect or convert the payload itself.
     */
    @GET(k12Prefix+"front/user/login/eduyun/appId")
    Call<Result<Object>> getEduYunAppId(@HeaderMap Map<String, String> headers);

    /**
     * Unread alerts use the same sort key as getNotifyMessages.
     */
    @GET(k12Prefix+"front/message/notify/unread/alert")
    Call<Result<List<MessageAlert>>> getUnreadAlerts(@HeaderMap Map<String, String> headers,
                                                     @Query(ApiService2.sort) int sort);

    /**
     * getMyAssignmentsByStatus posts to this same path with status added. Because status is a
     * primitive int, it is always sent.
     */
    @POST(k12Prefix+"front/student/answer/myAssignmentList")
    @FormUrlEncoded
    Call<Result<Homework>> getMyAssignments(@HeaderMap Map<String, String> headers,
                                            @Field(ApiService2.offset) int offset,
                                            @Field(ApiService2.pageSize) int pageSize);

    @POST(k12Prefix+"front/student/answer/myAssignmentList")
    @FormUrlEncoded
    Call<Result<Homework>> getMyAssignmentsByStatus(@HeaderMap Map<String, String> headers,
                                                    @Field(ApiService2.offset) int offset,
                                                    @Field(ApiService2.pageSize) int pageSize,
                                                    @Field(ApiService2.status) int status);

    /**
     * Student course list, filtered by the courseTypes string.
     */
    @POST(k12Prefix+"front/student/course/myCourseList")
    @FormUrlEncoded
    Call<Result<ListBack<Course>>> getMyCourses(@HeaderMap Map<String, String> headers,
                                                @Field(ApiService2.offset) int offset,
                                                @Field(ApiService2.pageSize) int pageSize,
                                                @Field(ApiService2.courseTypes) String courseTypes);

    /**
     * Fetches one order's detail by its long id, passed as a query parameter.
     */
    @GET(k12Prefix+"front/user/order/myOrderDetailPageInit")
    Call<Result<OrderDetailBack>> getMyOrderDetail(@HeaderMap Map<String, String> headers,
                                                   @Query(ApiService2.orderId) long orderId);

    /**
     * Returns a raw Gson JsonObject rather than a typed bean, so callers read its members by name.
     * getTeacherDailyLessonCount takes the same time range on a teacher path.
     */
    @POST(k12Prefix+"front/student/course/searchStudentDailyLessonCount")
    @FormUrlEncoded
    Call<Result<JsonObject>> getDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                 @Field(ApiService2.startTime) long startTime,
                                                 @Field(ApiService2.endTime) long endTime);

    /**
     * The resourceId argument goes out under the resourseIdKey value, and serialNumber is passed
     * as given.
     */
    @GET("k12/admin/recordCourse/start/watch")
    Call<Result<Object>> startWatch(@HeaderMap Map<String, String> headers,
                                          @Query(resourseIdKey) long resourceId,
                                          @Query(ApiService2.serialNumber) String serialNumber);

    /**
     * Takes only the new password. updatePassword, by contrast, sends both the new and the old
     * one.
     */
    @POST(k12Prefix+"front/user/home/updatePasswordForFirstLogin")
    @FormUrlEncoded
    Call<Result<Object>> updatePasswordFirstLogin(@HeaderMap Map<String, String> headers,
                                                  @Field(ApiService2.newPassword) String newPassword);

    /**
     * Returns OssBack. fileType and fileName travel as query parameters, and Retrofit omits either
     * one when it is null.
     */
    @GET(k12Prefix+"common/aliyun/ossToken")
    Call<Result<OssBack>> getOssToken(@HeaderMap Map<String, String> headers,
                                      @Query(ApiService2.fileType) String fileType,
                                      @Query(ApiService2.fileName) String fileName);

    /**
     * The parameter named code is sent under the verifyCode key, alongside phoneNum and smsType.
     */
    @POST(k12Prefix+"common/sms/check/verifyCode")
    @FormUrlEncoded
    Call<Result<SendCodeBack>> checkVerifyCode(@HeaderMap Map<String, String> headers,
                                               @Field(ApiService2.phoneNum) String phoneNum,
                                               @Field(verifyCode) String code,
                                               @Field(ApiService2.smsType) String smsType);

    /**
     * Mirrors bindWechat field for field and returns LoginBack.
     */
    @POST(k12Prefix+"common/qq/bind")
    @FormUrlEncoded
    Call<Result<LoginBack>> bindQq(@HeaderMap Map<String, String> headers,
                                   @Field(ApiService2.username) String username,
                                   @Field(ApiService2.password) String password,
                                   @Field(ApiService2.openId) String openId,
                                   @Field(ApiService2.accessToken) String accessToken,
                                   @Field(ApiService2.appId) String appId);

    /**
     * The payload is declared as a concrete HashMap of strings to strings, so the converter must
     * build that exact type.
     */
    @GET(k12Prefix+"errorcode/list/get")
    Call<Result<HashMap<String, String>>> getErrorCodes(@HeaderMap Map<String, String> headers);

    /**
     * Sends an int type as a query parameter and returns an untyped result.
     */
    @GET(k12Prefix+"test/commonerror")
    Call<Result<Object>> getCommonError(@HeaderMap Map<String, String> headers,
                                 @Query(ApiService2.type) int type);

    /**
     * Same path as getTeacherAssignments, but without statusList.
     */
    @GET(k12Prefix+"front/teacher/assignment/list")
    Call<Result<Homework>> getTeacherAssignmentList(@HeaderMap Map<String, String> headers,
                                                    @Query(ApiService2.offset) int offset,
                                                    @Query(ApiService2.pageSize) int pageSize);

    //获取课件资料列表
    @POST(k12Prefix+"front/course/materials/list")
    @FormUrlEncoded
    Call<Result<ListBack<CourseFile>>> getCourseMaterials(@HeaderMap Map<String, String> headers,
                                                          @Field(ApiService2.offset) int offset,
                                                          @Field(ApiService2.pageSize) int pageSize,
                                                          @Field(ApiService2.query) String query);


    //获取线上支付信息
    @POST(k12Prefix+"front/student/course/onlinePayPageInit")
    @FormUrlEncoded
    Call<Result<PayInfo>> getOnlinePayInfo(@HeaderMap Map<String, String> headers,
                                            @Field(ApiService2.payOrderId) long payOrderId);
    //查询日内课节数量（老师）
    @POST(k12Prefix+"front/teacher/course/dailyLessonCount")
    @FormUrlEncoded
    Call<Result<JsonObject>> getTeacherDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                        @Field(ApiService2.startTime) long startTime,
                                                        @Field(ApiService2.endTime) long endTime);


    /**
     * Sends one phone number and returns SendCodeBack, the same type as sendSmsCode and
     * checkVerifyCode.
     */
    @POST(k12Prefix+"front/phoneNum/check")
    @FormUrlEncoded
    Call<Result<SendCodeBack>> checkPhoneNum(@HeaderMap Map<String, String> headers,
                                             @Field(ApiService2.phoneNum) String phoneNum);

    /**
     * The form body lists newPassword before oldPassword, following parameter order.
     */
    @POST(k12Prefix+"front/user/home/updatePassword")
    @FormUrlEncoded
    Call<Result<Object>> updatePassword(@HeaderMap Map<String, String> headers,
                                        @Field(ApiService2.newPassword) String newPassword,
                                        @Field(ApiService2.oldPassword) String oldPassword);


    /**
     * Sends openId, accessToken and appId, the same trio that loginByQq sends to its own path.
     */
    @POST(k12Prefix+"front/wechat/login")
    @FormUrlEncoded
    Call<Result<LoginBack>> loginByWechat(@HeaderMap Map<String, String> headers,
                                          @Field(ApiService2.openId) String openId,
                                          @Field(ApiService2.accessToken) String accessToken,
                                          @Field(ApiService2.appId) String appId);

    /**
     * Carries no parameters beyond the header map.
     */
    @GET(k12Prefix+"front/student/answer/myAssignmentCount")
    Call<Result<HomeworkCount>> getMyAssignmentCount(@HeaderMap Map<String, String> headers);


    /**
     * Polls the status of an item order by its long id.
     */
    @GET(k12Prefix+"front/student/course/queryItemOrderStatus")
    Call<Result<OrderStatusBack>> queryItemOrderStatus(@HeaderMap Map<String, String> headers,
                                                       @Query(ApiService2.itemOrderId) long itemOrderId);

    /**
     * Returns AccountInfoBack, the same type getThirdPartyAccount returns.
     */
    @POST(k12Prefix+"front/user/home/third/account/unbind")
    @FormUrlEncoded
    Call<Result<AccountInfoBack>> unbindThirdAccount(@HeaderMap Map<String, String> headers,
                                                     @Field(ApiService2.openPlatform) String openPlatform);

    /**
     * The phone argument is sent as phoneNum and the type argument as smsType.
     */
    @POST(k12Prefix+"common/sms/send")
    @FormUrlEncoded
    Call<Result<SendCodeBack>> sendSmsCode(@HeaderMap Map<String, String> headers,
                                           @Field(phoneNum) String phone,
                                           @Field(smsType) String type);

    /**
     * Same fields as loginByWechat, posted to the QQ path.
     */
    @POST(k12Prefix+"common/qq/login")
    @FormUrlEncoded
    Call<Result<LoginBack>> loginByQq(@HeaderMap Map<String, String> headers,
                                      @Field(ApiService2.openId) String openId,
                                      @Field(ApiService2.accessToken) String accessToken,
                                      @Field(ApiService2.appId) String appId);

     /**
      * POST with no parameters and no form encoding, so the request carries only the supplied
      * headers.
      */
     @POST(k12Prefix+"front/message/notify/mark/all")
    Call<Result<Object>> markAllNotifyRead(@HeaderMap Map<String, String> headers);


    /**
     * Sends the order id as a form field.
     */
    @POST(k12Prefix+"front/user/order/closeOrder")
    @FormUrlEncoded
    Call<Result<Object>> closeOrder(@HeaderMap Map<String, String> headers,
                             @Field(ApiService2.orderId) long orderId);


    /**
     * Takes the same msgTypes string format as getNotifyMessages.
     */
    @GET(k12Prefix+"front/message/notify/unread/count")
    Call<Result<MessageUnreadCount>> getUnreadCount(@HeaderMap Map<String, String> headers,
                                                    @Query(ApiService2.msgTypes) String msgTypes);


    /**
     * The phone argument is sent under the phoneNum key.
     */
    @POST(k12Prefix+"front/phoneNum/login")
    @FormUrlEncoded
    Call<Result<LoginBack>> loginByPhone(@HeaderMap Map<String, String> headers,
                                         @Field(phoneNum) String phone,
                                         @Field(ApiService2.verifyCode) String verifyCode);

    /**
     * The parameter named phone is sent under the contactWay key. feedbackPicUrl is a single
     * string, so any multiple picture URLs must be combined by the caller.
     */
    @POST(k12Prefix+"front/feedback/submitFeedbackMore")
    @FormUrlEncoded
    Call<Result<Object>> submitFeedback(@HeaderMap Map<String, String> headers,
                                        @Field(ApiService2.feedbackContent) String feedbackContent,
                                        @Field(ApiService2.feedbackPicUrl) String feedbackPicUrl,
                                        @Field(contactWay) String phone);

    /**
     * Uses POST rather than DELETE, and carries only headers.
     */
    @POST(k12Prefix+"front/message/notify/del/all")
    Call<Result<Object>> deleteAllNotify(@HeaderMap Map<String, String> headers);


    /**
     * Sends the course id under the same key as buyCourse and returns CanBuyInfo.
     */
    @POST(k12Prefix+"front/student/course/canBuyFrontCourse")
    @FormUrlEncoded
    Call<Result<CanBuyInfo>> canBuyCourse(@HeaderMap Map<String, String> headers,
                                          @Field(courseIdParam) long courseId);


    /**
     * Sends the account password in the form body.
     */
    @POST(k12Prefix+"front/user/home/disableAccount")
    @FormUrlEncoded
    Call<Result<Object>> disableAccount(@HeaderMap Map<String, String> headers,
                                    @Field(ApiService2.password) String password);

    /**
     * The public modifier is implicit for interface methods, so writing it changes nothing.
     * Returns CheckTokenBack, the same type as checkQqBind.
     */
    @POST(k12Prefix+"front/wechat/accessToken")
    @FormUrlEncoded
    public Call<Result<CheckTokenBack>> getWechatAccessToken(@HeaderMap Map<String, String> headers,
                                                             @Field(ApiService2.appId) String appId,
                                                             @Field(ApiService2.code) String code);


    /**
     * Reads the list that modifyNotifyConfig also returns.
     */
    @GET(k12Prefix+"front/message/notify/config")
    Call<Result<List<NotifyConfig>>> getNotifyConfig(@HeaderMap Map<String, String> headers);

    /**
     * ReportDetail comes from the com.kk.common package rather than the bean package.
     */
    @GET(k12Prefix+"front/student/lesson/report/detail")
    Call<Result<ReportDetail>> getReportDetail(@HeaderMap Map<String, String> headers,
                                               @Query(ApiService2.lessonId) long lessonId);

    /**
     * Sends targetPlatform and returns a TicketBack.
     */
    @POST(k12Prefix+"front/user/login/createTicket")
    @FormUrlEncoded
    Call<Result<TicketBack>> createTicket(@HeaderMap Map<String, String> headers,
                           @Field(ApiService2.targetPlatform) String targetPlatform);


    /**
     * Sends appId and accessToken in the form body.
     */
    @POST(k12Prefix+"common/qq/bindCheck")
    @FormUrlEncoded
    Call<Result<CheckTokenBack>> checkQqBind(@HeaderMap Map<String, String> headers,
                                             @Field(ApiService2.appId) String appId,
                                             @Field(ApiService2.accessToken) String accessToken);


    /**
     * The payload is a boxed Integer, so it can be null, and unboxing it into an int needs a check
     * first.
     */
    @GET("k12/lesson/report/status")
    Call<Result<Integer>> getReportStatus(@HeaderMap Map<String, String> headers,
                                          @Query(ApiService2.lessonId) long lessonId);

    /**
     * Lists playback VideoInfo entries for a lesson; the path sits under admin rather than front.
     */
    @GET("k12/admin/courseResource/getPlaybacks")
    Call<Result<List<VideoInfo>>> getPlaybacks(@HeaderMap Map<String, String> headers,
                                    @Query(ApiService2.lessonId) long lessonId);


    /**
     * The path spells out k12/ instead of using k12Prefix, which gives the same result.
     */
    @POST("k12/front/student/course/auditionCourseJoin")
    @FormUrlEncoded
    Call<Result<AuditionResult>> joinAuditionCourse(@HeaderMap Map<String, String> headers,
                                                    @Field(courseIdKey) long courseId);


    /**
     * Fetches a teacher assignment by its id, sent under the plain id key.
     */
    @GET("k12/front/teacher/assignment")
    Call<Result<TeacherHomeworkDetail>> getTeacherHomeworkDetail(@HeaderMap Map<String, String> headers,
                                                                 @Query(idParam) long id);

    /**
     * Uses the same id key as getTeacherHomeworkDetail and returns the class list for that
     * assignment.
     */
    @GET("k12/front/teacher/assignment/getClassListByAssignmentId")
    Call<Result<List<CorrectFilterClassBean>>> getClassListByAssignment(@HeaderMap Map<String, String> headers,
                                                                        @Query(idParam) long id);

    /**
     * Unlike the teacher endpoints, this one sends the assignment id under the assignmentId key.
     */
    @GET("k12/front/student/answer/myAnswerDetail")
    Call<Result<HomeworkDetailBean>> getMyAnswerDetail(@HeaderMap Map<String, String> headers,
                                                                 @Query(assignmentId) long id);

    /**
     * Form POST carrying assignmentId. deleteAssignment removes an assignment through a DELETE
     * request instead.
     */
    @POST("k12/front/teacher/assignment/cancel")
    @FormUrlEncoded
    Call<Result<Object>> cancelAssignment(@HeaderMap Map<String, String> headers,
                                          @Field(assignmentId) long id);

    //提醒学生提交
    @POST("k12/front/teacher/assignment/remindStudentsSubmit")
    @FormUrlEncoded
    Call<Result<Object>> remindStudentsSubmit(@HeaderMap Map<String, String> headers,
                                          @Field(assignmentId) long id);

    /**
     * Retrofit's DELETE carries no body, so the id travels as the id query parameter.
     */
    @DELETE("k12/front/teacher/assignment")
    Call<Result<Object>> deleteAssignment(@HeaderMap Map<String, String> headers,
                                          @Query(idParam) long assignmentId);

    /**
     * Form POST keyed by assignmentId. deleteStudentAnswer uses a GET keyed by relaId.
     */
    @POST("k12/front/student/answer/deleteAnswer")
    @FormUrlEncoded
    Call<Result<Object>> deleteAnswer(@HeaderMap Map<String, String> headers,
                                          @Field(ApiService2.assignmentId) long assignmentId);


    //答题卡删除学生答题接口
    @GET("k12/front/student/answer/card/studentDeleteAnswer")
    Call<Result<Object>> deleteStudentAnswer(@HeaderMap Map<String, String> headers,
                                             @Query(relaId) long id);


    /**
     * Returns a ListBack page, yet this method sends no offset or pageSize, only userId.
     */
    @GET("k12/common/question/qestionnaireListByUserId")
    Call<Result<ListBack<QuestionnaireBean>>> getQuestionnaireList(@HeaderMap Map<String, String> headers,
                                                                   @Query(ApiService2.userId) long userId);



    /**
     * A nested interface is implicitly static, so these keys are reached as ApiService2.PdaKeys.
     * The pdaSn constant sends the wire name pdaSN, with a different capitalization from the
     * constant.
     */
    interface PdaKeys {
        String userCode = "userCode";
        String userPwd = "userPwd";
        String pdaSn = "pdaSN";
    }
}
