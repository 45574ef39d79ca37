/*
 * Reply header of the JSON path as JSON: status_code, error_code, error_reason.
 */
package com.huawei.hms.core.common.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeaderForJson {
    private int statusCode;

    private int errorCode;

    private String errorReason;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    /**
     * The codes default to 0. A null errorReason drops its key, so status 0 and error 1 with no
     * reason give {"status_code":0,"error_code":1}. "{}" is returned only if put throws.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status_code", statusCode).put("error_code", errorCode).put("error_reason", errorReason);
        } catch (JSONException e) {
            return "{}";
        }
        return obj.toString();
    }
}
