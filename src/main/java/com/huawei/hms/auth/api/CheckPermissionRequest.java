/*
 * Checks whether an app holds a named permission, passing along an integer flag whose name refers
 * to expiry time. parseEntity parses the JSON envelope, and parseJson copies uri_name, app_id,
 * permission and check_expiredTime_Flag into fields. A single ScopeManager.checkPermission call
 * then decides the outcome. A nonzero result becomes the response code with a logged message, and
 * 0 produces a success response.
 */
package com.huawei.hms.auth.api;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.core.common.message.InnerServiceEntity;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.core.common.message.TransactionIdCreater;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPermissionRequest extends InnerServiceEntity {
    private static final String TAG = "CheckPermissionRequest";

    private String uri;

    private String appID;

    private String permission;

    /**
     * Stays 1 when the body lacks check_expiredTime_Flag, or when its value is not numeric and
     * getInt throws.
     */
    private int checkExpiredTimeFlag = 1;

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
        String id = TransactionIdCreater.getId(appID, "core.connect");
        // The package name argument is an empty string here, whereas the fingerprint check
        // forwards the caller's package.
        int result = scopeManager.checkPermission(appID,
                permission,
                checkExpiredTimeFlag,
                id,
                uri,
                "");
        if (result != 0) {
            String errorMsg = "Failed to check the permission, appID: " + appID + ", "
                    + "permission: " + permission + ", checkExpiredTimeFlag: " + checkExpiredTimeFlag;
            HMSLog.e(TAG, errorMsg);
            call(ParseJson.buildRespJsonStr(String.valueOf(result), errorMsg, null));
            return;
        }

        call(ParseJson.buildRespJsonStr("0", null, null));
    }

    private void parseJson(JSONObject jo) {
        try {
            // Each key is read only when present, so a missing key leaves its field null (or the
            // flag at 1) instead of throwing. A malformed header or body string still throws; it
            // is only logged, and the permission check runs anyway.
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
                if (jsonObject.has("permission")) {
                    permission = jsonObject.getString("permission");
                }
                if (jsonObject.has("check_expiredTime_Flag")) {
                    checkExpiredTimeFlag = jsonObject.getInt("check_expiredTime_Flag");
                }
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "parseEntity exception, " + e.getMessage());
        }
    }
}
