/*
 * Reads an app's stored authorization info and returns it as JSON. parseEntity parses the
 * envelope, and parseJson takes app_id and the filter_applied_permission flag.
 * ScopeManager.getAppAuthInfo looks up the AppScope, and getAuthInfo(applied) yields the
 * AppAuthInfo that ParseJson.buildAppAuthInfo serializes into the success response. A null
 * AppScope yields a logged error with a fixed code instead.
 */
package com.huawei.hms.auth.api;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.core.common.message.InnerServiceEntity;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAuthRequest extends InnerServiceEntity {
    private static final String TAG = "QueryAuthRequest";

    private String uri;

    private String appID;

    /**
     * False unless the body sets filter_applied_permission. It is the only argument
     * AppScope.getAuthInfo receives.
     */
    private boolean applied;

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
        AppScope appScope = scopeManager.getAppAuthInfo(new AuthRequ(appID));
        if (appScope != null) {
            AppAuthInfo appAuthInfo = appScope.getAuthInfo(applied);
            // Every field of the auth info, tokens included, is copied into the response payload.
            // The arguments follow this order, which must match buildAppAuthInfo's parameters.
            String auth = ParseJson.buildAppAuthInfo(appAuthInfo.getAppID(), appAuthInfo.getClientID(),
                    appAuthInfo.getClientSecret(), appAuthInfo.getExpiredTime(), appAuthInfo.getAccessToken(),
                    appAuthInfo.getRefreshToken(), appAuthInfo.getOpenID(), appAuthInfo.getScopeList(),
                    appAuthInfo.getUnionID(), appAuthInfo.getVenderCode(), appAuthInfo.getIdToken(),
                    appAuthInfo.getIdTokenExpiredTime());
            call(ParseJson.buildRespJsonStr("0", null, auth));
        } else {
            String errorMsg = "Failed to get the auth-info, appID: " + appID;
            HMSLog.e(TAG, errorMsg);
            // A missing auth record is reported with this code, separate from the one used for
            // unparseable input.
            call(ParseJson.buildRespJsonStr("6002", errorMsg, null));
        }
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
                // getBoolean accepts a JSON boolean or a "true"/"false" string. Any other value
                // throws, and applied stays false.
                if (jsonObject.has("filter_applied_permission")) {
                    applied = jsonObject.getBoolean("filter_applied_permission");
                }
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "parseEntity exception, " + e.getMessage());
        }
    }
}
