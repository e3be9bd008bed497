/*
 * Holds parameter key names and fixed client identifiers, plus two JSON helpers. buildBaseParams
 * puts the four client identifiers into an org.json object, and toGsonObject copies an org.json
 * object into a Gson JsonObject.
 */
package com.kk.opencommon.http;

import com.google.gson.JsonObject;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用参数
 *
 */
public class CommonParams {

	//tag前缀
	public static final String msgTagKey = "MsgTag";
	private static final String funcTagKey = "FuncTag";
	private static final String containerKey = "container";
	private static final String shortCodeKey = "c";

	public static final String fromKey = "from";
	public static final String enterFromKey = "enterFrom";

	private static final String versionKey = "v";  // 版本号
	private static final String platformKey = "platform"; // 终端类型
	private static final String appKey = "a";     //应用类型
	/**
	 * Has the same string c as shortCodeKey, so both constants name the same key.
	 */
	private static final String clientCodeKey = "c";    //版本渠道号
	public static final int PLATFORM_ID = 2;
	public static final int APP_ID = 1;
	public static final int CLIENT_CODE = 830;
	public static final int CLIENT_VERSION = 5900;

	private static final String phoneNumKey = "phoneNum";
	private static final String verifyCodeKey = "verifyCode";

	private static final String upKey = "up";
	private static final String svKey = "sv";
	private static final String deviceModelKey = "deviceModel";
	private static final String deviceNameKey = "deviceName";
	private static final String imeiKey = "imei";
	private static final String roomSourceKey = "roomSource";
	private static final String roomIdParamKey = "roomId";
	private static final String userIdKey = "userId";
	private static final String dpKey = "dp";
	private static final String sendIdKey = "sendId";
    protected static final String softVersionKey = "softVersion";
    protected static final String tokenKey = "token";

	private static final String roomIdKey = "roomId";

	private static com.google.gson.Gson gson = new com.google.gson.Gson();

	/**
	 * The result holds platform 2, a 1, c 830 and v 5900. On a JSONException the stack trace is
	 * printed and the keys put so far are returned.
	 */
	private static JSONObject buildBaseParams() {
		final JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put(platformKey, PLATFORM_ID);
			paramsJson.put(appKey, APP_ID);
			paramsJson.put(clientCodeKey, CLIENT_CODE);
			paramsJson.put(versionKey, CLIENT_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramsJson;
	}

	/**
	 * Null input gives null. Only String, Long, Integer, Boolean and Float values are copied.
	 * Anything else is skipped without error, such as a Double from put(key, 1.5), a nested
	 * object, an array or JSONObject.NULL, so the result can hold fewer keys than the input.
	 */
	public static JsonObject toGsonObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			Iterator<String> keys = jsonObject.keys();
			JsonObject jsonObj = new JsonObject();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jsonObject.opt(key);
				if (value instanceof String) {
					jsonObj.addProperty(key, value.toString());
				} else if (value instanceof Long) {
					jsonObj.addProperty(key, (Long) value);
				} else if (value instanceof Integer) {
					jsonObj.addProperty(key, (Integer) value);
				} else if (value instanceof Boolean) {
					jsonObj.addProperty(key, (Boolean) value);
				} else if (value instanceof Float) {
					jsonObj.addProperty(key, (Float) value);
				}
			}
			return jsonObj;
		}
		return null;
	}
}
