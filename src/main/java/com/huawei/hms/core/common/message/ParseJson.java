/*
 * Builds the JSON messages of the inner auth calls: requests {"header":{"uri_name"},"body":{..}}
 * and replies {"header":{"auth_rtnCode","auth_errReason"},"body":{"auth_auth_info"}}.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.support.log.HMSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class ParseJson {
    private static final String TAG = "ParseJson";

    private ParseJson() {
    }

    /**
     * Example: ("0", "ok", "x") gives
     * {"header":{"auth_rtnCode":"0","auth_errReason":"ok"},"body":{"auth_auth_info":"x"}}.
     * JSONObject.put with a null value removes the key, so a null argument leaves that key out
     * instead of writing null.
     */
    public static String buildRespJsonStr(String rtnCode, String errReason, String authInfo) {
        try {
            JSONObject header = new JSONObject().put("auth_rtnCode", rtnCode).put("auth_errReason", errReason);
            JSONObject body = new JSONObject().put("auth_auth_info", authInfo);
            return new JSONObject().put("header", header).put("body", body).toString();
        } catch (JSONException e) {
            HMSLog.e(TAG, "buildRespJsonStr failed");
            return "{}";
        }
    }

    private static String request(String uri, JSONObject body) {
        try {
            // Wraps any body in the common request shape. A null uri leaves uri_name out, which
            // InnerMessageCenter then looks up as "".
            return new JSONObject().put("header", new JSONObject().put("uri_name", uri)).put("body", body).toString();
        } catch (JSONException e) {
            HMSLog.e(TAG, "build request failed: " + uri);
            return "{}";
        }
    }

    /**
     * clearType is optional and is sent as a number. For example, "2" becomes "auth_clear_type":2,
     * while null leaves the key out.
     */
    public static String buildReqJsonStr(String uri, String appId, String permission, String clearType,
        String authInfo) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", appId).put("permission", permission).put("auth_auth_info", authInfo);
            if (clearType != null) {
                // A non-numeric clearType throws NumberFormatException after app_id, permission
                // and auth_auth_info are already in the body. The request is still built without
                // auth_clear_type, and only a log line records it.
                body.put("auth_clear_type", Integer.parseInt(clearType));
            }
        } catch (JSONException | NumberFormatException e) {
            HMSLog.e(TAG, "buildReqJsonStr failed");
        }
        // The request is built even after a failure above, using whatever the body holds at that
        // point.
        return request(uri, body);
    }

    public static String buildAuthReqJsonStr(String uri, String appId, boolean filterApplied) {
        JSONObject body = new JSONObject();
        try {
            // filter_applied_permission is written as a JSON boolean, not as a string.
            body.put("app_id", appId).put("filter_applied_permission", filterApplied);
        } catch (JSONException e) {
            HMSLog.e(TAG, "buildAuthReqJsonStr failed");
        }
        return request(uri, body);
    }

    public static String buildCheckPermissionReqJsonStr(String uri, String appId, String permission, int flag) {
        JSONObject body = new JSONObject();
        try {
            // The flag goes out as a JSON integer under the mixed-case key check_expiredTime_Flag.
            body.put("app_id", appId).put("permission", permission).put("check_expiredTime_Flag", flag);
        } catch (JSONException e) {
            HMSLog.e(TAG, "buildCheckPermissionReqJsonStr failed");
        }
        return request(uri, body);
    }

    public static String buildReqJsonStrForFingerprint(String uri, String appId, String subAppId, String pkg) {
        JSONObject body = new JSONObject();
        try {
            // Any null among appId, subAppId and pkg drops that key from the body.
            body.put("app_id", appId).put("sub_app_id", subAppId).put("pm_pkg_name", pkg);
        } catch (JSONException e) {
            HMSLog.e(TAG, "buildReqJsonStrForFingerprint failed");
        }
        return request(uri, body);
    }

    /**
     * Produces a flat object with no header/body wrapper. The times are written as numbers, and a
     * null string argument drops its key.
     */
    public static String buildAppAuthInfo(String appID, String clientID, String clientSecret, long expiredTime,
        String accessToken, String refreshToken, String openID, List<String> scopeList, String unionID,
        String venderCode, String idToken, long idTokenExpiredTime) {
        try {
            return new JSONObject().put("app_id", appID).put("client_id", clientID)
                .put("client_secret", clientSecret).put("expired_time", expiredTime)
                .put("access_token", accessToken).put("refresh_token", refreshToken).put("open_id", openID)
                .put("scope_list", scopeList == null ? null : new JSONArray(scopeList)).put("union_id", unionID)
                .put("vender_code", venderCode).put("id_token", idToken)
                .put("id_token_expired_time", idTokenExpiredTime).toString();
        } catch (JSONException e) {
            HMSLog.e(TAG, "buildAppAuthInfo failed");
            return "{}";
        }
    }
}
