/*
 * Request header of the JSON path, read from the jsonHeader string. A sub-app writes its app_id as
 * "hostAppId|subAppId"; getAppID() is then the sub-app and getHostAppID() the host.
 */
package com.huawei.hms.core.common.message;

import android.text.TextUtils;

import com.huawei.hms.core.aidl.RequestHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeaderForJson extends RequestHeader {
    private String srvName;

    private String originAppId;

    private String hostAppId;

    private String transactionId;

    /**
     * Returns false for null, empty or unparsable JSON; the parse fails before any field is set,
     * so the header keeps its earlier values. Keys that are absent become "" (optString) or 0
     * (optInt), never null.
     */
    public boolean fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            srvName = obj.optString("srv_name");
            setOriginApiName(obj.optString("api_name"));
            originAppId = obj.optString("app_id");
            // Only the first '|' splits the value. "1|2" gives host "1" and appID "2"; "1|2|3"
            // gives host "1" and appID "2|3"; with no '|', both are the whole value.
            int split = originAppId.indexOf('|');
            hostAppId = split < 0 ? originAppId : originAppId.substring(0, split);
            setAppID(split < 0 ? originAppId : originAppId.substring(split + 1));
            setPackageName(obj.optString("pkg_name"));
            setSdkVersion(obj.optInt("sdk_version"));
            setKitSdkVersion(obj.optInt("kitSdkVersion"));
            setSessionId(obj.optString("session_id"));
            // transaction_id is read the same way, so it is "" when absent; callers can overwrite
            // it through setTransactionId.
            transactionId = obj.optString("transaction_id");
            setApiLevel(obj.optInt("api_level"));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isPackageNameValid() {
        return !TextUtils.isEmpty(getPackageName());
    }

    /**
     * Before fromJson runs, hostAppId is null, so this falls back to the app id, or to "" when
     * that is null too.
     */
    public String getHostAppID() {
        return hostAppId == null ? (getAppID() == null ? "" : getAppID()) : hostAppId;
    }

    public String getOriginAppId() {
        return originAppId;
    }

    public String getSrvName() {
        return srvName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
