/*
 * Retrofit declaration of the classroom HTTP API. Every call takes a header map that Retrofit
 * sends as request headers. Every response body is a Result envelope whose data holds the typed
 * payload. The string constants at the end supply field and query names to the annotations.
 */
package com.kk.opencommon.http;

import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.NoticeListBack;
import com.kk.opencommon.bean.OssBack;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.VersionBack;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

	String entrancePath = "meShow/entrance";
    String schoolApiPath = "eschool/api/s";

	/**
	 * 用户验证
	 */
	@FormUrlEncoded
	@POST("api/classroom/exchangetoken")
	Call<Result<KCUser>> exchangeToken(@HeaderMap Map<String, String> baseParams,
									   @Field("userNo") String userCode,
									   @Field("nickname") String sn,
									   @Field("portrait") String userPwd);

    ////////////////////////////////////////////////////////////////////////////////
    /// 系统相关
    ////////////////////////////////////////////////////////////////////////////////

	/**
     * 获取新版本
     */
    @GET("public/common/version")
    Call<Result<VersionBack>> getVersion(@HeaderMap Map<String, String> baseParams,
                                         @Query("webVersion") String version);

	/**
	 * The three arguments become the requestType, fileType and fileName query values, and the
	 * OssBack answer carries the storage credentials and location returned by the server.
	 */
	@GET("api/common/oss/token")
	Call<Result<OssBack>> getOssToken(@HeaderMap Map<String, String> baseParams, @Query("requestType") String requestType,
	                                  @Query("fileType") String fileType,
	                                  @Query("fileName") String fileName);

	/**
	 * 获取公告列表
	 */
	@GET("api/classroom/notice/query")
	Call<Result<NoticeListBack>> getNoticeList(@HeaderMap Map<String, String> baseParams);

	/**
	 * 响应公告
	 */
	@FormUrlEncoded
	@POST("api/classroom/notice/reply")
	Call<Result<Object>> replyNotice(@HeaderMap Map<String, String> baseParams, @Field(noticeIdKey) String noticeId);

	/**
	 * 获取房间信息
	 */
	@GET("api/classroom/roominfo")
	Call<Result<RoomInfo>> getRoomInfo(@HeaderMap Map<String, String> baseParams);

	/**
	 * 获取 IM Token
	 */
	@FormUrlEncoded
	@POST("api/classroom/chatroom")
	Call<Result<IMUser>> enterChatRoom(@HeaderMap Map<String, String> baseParams, @Field("userId") int myId);

	/**
	 * 添加关键点
	 */
	@FormUrlEncoded
	@POST("/api/classroom/keypoint/add")
	Call<Result<Object>> addKeyPoint(@HeaderMap Map<String, String> baseParams, @Field(fileUrlKey) String fileUrl);

	/**
	 * 获取我的积分
	 */
	@GET("api/classroom/points")
	Call<Result<Integer>> getPoints(@HeaderMap Map<String, String> baseParams, @Query(pointTypeKey) int pointType);

	/**
	 * 增加或减少积分
	 */
	@FormUrlEncoded
	@POST("api/classroom/points/add")
	Call<Result<Object>> addPoints(@HeaderMap Map<String, String> baseParams, @Field(pointUserIdKey) int pointUserId,
								   @Query(pointTypeKey) int pointType, @Query(pointsKey) int points);

	/**
	 * 检测用户身份类型
	 */
	@GET("api/classroom/usertype")
	Call<Result<Integer>> getUserType(@HeaderMap Map<String, String> baseParams, @Query("queryUserId") String userId);

	/**
	 * Interface fields are implicitly public static final, which lets these literals serve as
	 * annotation arguments above, such as noticeIdKey for the form field of replyNotice.
	 */
	String roomIdKey = "roomId";
	String noticeIdKey = "noticeId";
	String fileUrlKey = "fileUrl";
	String fileTypeKey = "fileType";
	String fileNameKey = "fileName";
	String requestTypeKey = "requestType";
	String parameterKey = "parameter";
	String pointTypeKey = "pointType";
	String pointsKey = "points";
	String pointUserIdKey = "pointUserId";

	interface LoginKeys{
		String pdaSnKey = "pdaSN";
		String userCodeKey = "userCode";
		String userPwdKey = "userPwd";
	}
}
