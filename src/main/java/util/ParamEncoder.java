/*
 * Hands the whole map to ApiManager.signParams along with the map's own token entry, so the token
 * must be in the map before encoding.
 */
package util;

import com.kk.opencommon.http.ApiManager;

import java.util.Map;

/**
 * Signs the class room API's parameters with the token they carry.
 */
public class ParamEncoder {
    public static String encode(Map<String, String> params) {
        return ApiManager.signParams(params, params.get(ApiManager.KEY_TOKEN));
    }
}
