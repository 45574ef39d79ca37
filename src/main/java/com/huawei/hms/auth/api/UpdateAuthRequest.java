/*
 * Replaces an app's stored authorization info with one sent by the caller. parseEntity parses the
 * JSON envelope, and parseJson builds an AppAuthInfo from the body's auth_auth_info string.
 * ScopeManager.updateAuthorization then receives that object. A nonzero result is returned as the
 * response code with a logged message, and 0 as success.
 */
package com.huawei.hms.auth.api;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.core.common.message.InnerServiceEntity;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAuthRequest extends InnerServiceEntity {
    private static final String TAG = "UpdateAuthRequest";

    private String uri;

    private String appID;

    /**
     * Null unless the body has auth_auth_info, and it is passed to updateAuthorization even when
     * null.
     */
    private AppAuthInfo authInfo;

    @Override
    public void parseEntity(String jsonStr) {
        JSONObject jo;
        try {
            jo = new JSONObject(jsonStr);
        } catch (JSONException e) {
            HMSLog.e(TAG, "in parseEntity, json string format invalid.");
            call(ParseJson.buildRespJsonStr("907135000", "param error.", null));
            return;
        }

        parseJson(jo);

        ScopeManager scopeManager = ScopeManager.getInstance();
        int result = scopeManager.updateAuthorization(authInfo);
        if (result != 0) {
            // The app ID in the message comes from the parsed auth info when there is one,
            // otherwise from the body's app_id.
            String errorMsg = "Failed to update the auth-info, appID: " + (authInfo == null ? appID : authInfo.getAppID());
            HMSLog.e(TAG, errorMsg);
            call(ParseJson.buildRespJsonStr(String.valueOf(result), errorMsg, null));
            return;
        }
        call(ParseJson.buildRespJsonStr("0", null, null));
    }

    private void parseJson(JSONObject jo) {
        try {
            if (jo.has("header")) {
                JSONObject jsonObject = new JSONObject(jo.getString("header"));
                if (jsonObject.has("uri_name")) {
                    uri = jsonObject.getString("uri_name");
                }
            }
            if (jo.has("body")) {
                JSONObject jsonObject = new JSONObject(jo.getString("body"));
                if (jsonObject.has("app_id")) {
                    appID = jsonObject.getString("app_id");
                }
                if (jsonObject.has("auth_auth_info")) {
                    String str = jsonObject.getString("auth_auth_info");
                    // The AppAuthInfo is built from the raw string value. A JSONException raised
                    // while reading the body is logged, and authInfo stays null.
                    authInfo = new AppAuthInfo(str);
                }
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "parseEntity exception, " + e.getMessage());
        }
    }
}
