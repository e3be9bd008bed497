/*
 * Holds the parameter key names and fixed client codes used in request bodies, plus two helpers.
 * commonParams puts the platform, app type, client and version codes into a new org.json
 * JSONObject. toJsonObject copies such an object into a Gson JsonObject, keeping only simple value
 * types.
 */
package com.kk.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    protected static final String tokenKey = "token";
    protected static final String softVersionKey = "softVersion";
    public static final String enterFromKey = "enterFrom";

    public static final String msgTag = "MsgTag";
    public static final String fromKey = "from";


    private static Gson gson = new Gson();

    /**
     * Fixed values written by commonParams under platformKey, appKey, clientKey and versionKey,
     * giving platform 2, a 1, c 830 and v 5900.
     */
    public static final int platformCode = 2;
    public static final int appTypeCode = 1;
    public static final int clientCode = 830;
    public static final int versionCode = 5900;

    private final static String platformKey = "platform";
    private final static String appKey = "a";
    private final static String clientKey = "c";
    private final static String versionKey = "v";


    private final static String imeiKey = "imei";
    private final static String deviceModelKey = "deviceModel";
    private final static String deviceNameKey = "deviceName";
    private final static String funcTagKey = "FuncTag";

    private final static String userIdKey = "userId";
    private final static String sendIdKey = "sendId";
    private final static String roomIdKey = "roomId";
    private final static String phoneNumKey = "phoneNum";
    private final static String verifyCodeKey = "verifyCode";


    private final static String upKey = "up";
    private final static String svKey = "sv";
    private final static String dpKey = "dp";

    private final static String roomSourceKey = "roomSource";
    private final static String roomIdAltKey = "roomId";

    private final static String cKey = "c";

    private final static String containerKey = "container";

    /**
     * Builds a new object on each call, so callers can add their own fields without touching
     * shared state; the catch only satisfies the JSONException that put declares.
     */
    private static JSONObject commonParams() {
        JSONObject values = new JSONObject();
        try {
            values.put(platformKey, platformCode);
            values.put(appKey, appTypeCode);
            values.put(clientKey, clientCode);
            values.put(versionKey, versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }
    /**
     * Returns null for null input. Only String, Long, Integer, Boolean and Float values are
     * copied; any other value, such as a Double, a nested JSONObject, a JSONArray or
     * JSONObject.NULL, is skipped without error, so a field put as the double 1.5 is absent from
     * the result.
     */
    public static JsonObject toJsonObject(JSONObject object){
        if(object != null){
            JsonObject jsonObject = new JsonObject();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object o = object.opt(key);
                if(o instanceof String){
                    jsonObject.addProperty(key,o.toString());
                    continue;
                }
                if(o instanceof Long){
                    jsonObject.addProperty(key,(Long)o);
                    continue;
                }
                if(o instanceof Integer){
                    jsonObject.addProperty(key,(Integer)o);
                    continue;
                }

                if(o instanceof Boolean){
                    jsonObject.addProperty(key,(Boolean)o);
                    continue;
                }
                if(o instanceof Float){
                    jsonObject.addProperty(key,(Float)o);
                    continue;
                }
            }
            return jsonObject;
        }
        return null;
    }
}
