/*
 * A fluent builder that collects one analytics event's fields as ordered string pairs and keeps a
 * transaction id apart from the map.
 */
package com.huawei.tracking.hianalytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public class EventBuilder {

    private String transactionId;

    /**
     * Insertion order is kept, so packagename and versionname always come first; setting a key
     * again replaces its value but keeps its position.
     */
    private LinkedHashMap<String, String> params;

    public EventBuilder(Context context, String packageName, String versionName) {
        params = new LinkedHashMap<String, String>();
        params.put("packagename", packageName);
        params.put("versionname", versionName);
    }

    public String getTransactionId() {
        return transactionId;
    }

    //设置事务ID
    public EventBuilder setTransactionId(String txid) {
        // This value is not placed in params; HiAnalyticsTracker uses it as the event id when
        // replaying queued events.
        transactionId = txid;
        return this;
    }

    //设置错误码
    public EventBuilder setErrorCode(int code){
        params.put("error_code", String.valueOf(code));
        return this;
    }

    //设置错误描述
    public EventBuilder setErrorReason(String reason){
        params.put("error_reason", reason);
        return this;
    }

    public EventBuilder setAppId(String appId){
        // Empty app ids are skipped, whereas the null-only checks below still store an empty
        // string.
        if (!TextUtils.isEmpty(appId))
            params.put("app_id", appId);
        return this;
    }

    public EventBuilder setTransId(String value){
        if (value != null)
            params.put("transId", value);
        return this;
    }

    public EventBuilder setApiName(String apiName){
        if (apiName != null)
            params.put("apiName", apiName);
        return this;
    }

    public EventBuilder setKeyProcess(String keyProcess){
        if (keyProcess != null)
            params.put("key_process", keyProcess);
        return this;
    }

    /**
     * Returns the live map, so later setter calls change what any holder sees.
     */
    public LinkedHashMap<String, String> getParams() {
        return params;
    }

}
