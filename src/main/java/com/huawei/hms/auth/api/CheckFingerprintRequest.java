/*
 * Verifies a calling app's certificate fingerprint and, when a sub-app ID is present, also checks
 * the MCP permission and the sub-app's scope. parseEntity parses the JSON envelope, and parseJson
 * fills the instance fields from its header and body. The checks then run in a fixed order through
 * the ScopeManager singleton. The first nonzero result goes back through call as the response
 * code, along with a logged message. A success response is sent only when every check returns 0.
 */
package com.huawei.hms.auth.api;

import android.text.TextUtils;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.JsonUtil;
import com.huawei.hms.core.common.message.InnerServiceEntity;
import com.huawei.hms.core.common.message.ParseJson;
import com.huawei.hms.core.common.message.TransactionIdCreater;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFingerprintRequest extends InnerServiceEntity {
    /**
     * Permission name checked for the main app before the sub-app's scope is fetched.
     */
    private static final String PERMISSION_MCP = "com.huawei.android.hms.common.supportMCP";

    private static final String TAG = "CheckFingerprintRequest";

    private String packageName;

    private String uri;

    private String appID;

    private String subAppId;

    @Override
    public void parseEntity(String jsonStr) {
        JSONObject jo;
        try {
            jo = new JSONObject(jsonStr);
        } catch (JSONException e) {
            HMSLog.e(TAG, "in parseEntity, json string format invalid.");
            // Input that cannot be parsed ends the request here with a fixed error code, so none
            // of the checks run.
            call(ParseJson.buildRespJsonStr("907135000", "param error.", null));
            return;
        }

        parseJson(jo);

        // One transaction ID is built per request from the app ID, and every ScopeManager call
        // below shares it.
        String id = TransactionIdCreater.getId(appID, "core.connect");
        int result = ScopeManager.getInstance().checkCertFingerprint(appID, packageName, id, uri);
        if (result != 0) {
            String errorMsg = "Failed to check the Fingerprint, appID: " + appID + ", packageName: " + packageName;
            HMSLog.e(TAG, errorMsg);
            call(ParseJson.buildRespJsonStr(String.valueOf(result), errorMsg, null));
            return;
        }

        // isEmpty covers both a null field (no body, or no key) and an empty string, so the
        // sub-app steps are skipped in either case.
        if (!TextUtils.isEmpty(subAppId)) {
            result = ScopeManager.getInstance().checkPermission(appID, PERMISSION_MCP, id, uri, packageName);
            if (result != 0) {
                String errorMsg = "app no MCP " + appID;
                HMSLog.e(TAG, errorMsg);
                call(ParseJson.buildRespJsonStr(String.valueOf(result), errorMsg, null));
                return;
            }

            // The sub-app's scope is fetched only after the main app has passed both the
            // fingerprint and the MCP permission checks.
            result = ScopeManager.getInstance().getScope(subAppId, true, id, uri, packageName);
            if (result != 0) {
                String errorMsg = "failed to get sub app scope" + subAppId;
                HMSLog.e(TAG, errorMsg);
                call(ParseJson.buildRespJsonStr(String.valueOf(result), errorMsg, null));
                return;
            }
        }

        call(ParseJson.buildRespJsonStr("0", null, null));
    }

    private void parseJson(JSONObject jo) {
        try {
            // If parsing the header or body throws, the exception is only logged. Fields set
            // before it keep their values, the rest stay null, and parseEntity still runs its
            // checks.
            if (jo.has("header")) {
                JSONObject jsonObject = new JSONObject(jo.getString("header"));
                uri = JsonUtil.getStringValue(jsonObject, "uri_name");
            }
            if (jo.has("body")) {
                JSONObject jsonObject = new JSONObject(jo.getString("body"));
                appID = JsonUtil.getStringValue(jsonObject, "app_id");
                subAppId = JsonUtil.getStringValue(jsonObject, "sub_app_id");
                packageName = JsonUtil.getStringValue(jsonObject, "pm_pkg_name");
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "parseEntity exception, " + e.getMessage());
        }
    }
}
