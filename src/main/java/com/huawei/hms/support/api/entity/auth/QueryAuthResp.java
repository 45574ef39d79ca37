/*
 * Response to an auth-info query, parsed from a JSON string whose header gives a return code and
 * error reason and whose body may hold auth info, which is turned into an AppAuthInfo; getters and
 * setters expose all three fields.
 */
package com.huawei.hms.support.api.entity.auth;

import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAuthResp implements BaseAuthResp {

    private static final String TAG = "QueryAuthResp";
    /**
     * 请求结果返回码
     */
    private int rtnCode = 0;

    /**
     * 出错原因
     */
    private String errorReason;

    /**
     * 要查询用户的AuthInfo
     */
    private AppAuthInfo authInfo;

    /**
     * Header and body are read independently, so a reply with only a header leaves authInfo null,
     * and one with only a body keeps code 0; a JSONException at any step is logged and stops
     * parsing, keeping the fields already set.
     */
    public QueryAuthResp(String jsonResult) {
        try {
            String authInfoString;
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (jsonObject.has("header")) {
                JSONObject header = jsonObject.getJSONObject("header");
                if (header.has("auth_rtnCode")) {
                    this.rtnCode = header.getInt("auth_rtnCode");
                }
                if (header.has("auth_errReason")) {
                    this.errorReason = header.getString("auth_errReason");
                }
            }
            if (jsonObject.has("body")) {
                JSONObject body = jsonObject.getJSONObject("body");
                if (body.has("auth_auth_info")) {
                    // The value is read as a string and passed whole to the AppAuthInfo
                    // constructor.
                    authInfoString = body.getString("auth_auth_info");
                    this.authInfo = new AppAuthInfo(authInfoString);
                }
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "in parase AuthResp, jsonResult invalid. ");
        }
    }

    public int getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public AppAuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AppAuthInfo authInfo) {
        this.authInfo = authInfo;
    }
}
