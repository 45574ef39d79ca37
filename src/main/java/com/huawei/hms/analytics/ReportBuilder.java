/*
 * Base for maintenance events that describe errors and connection calls, stored as string pairs
 * with a caller-set event ID that starts out null. The constructor records the package and version
 * names, then the network type and detail when a core context exists; subclasses choose those two
 * names, as Tracker's HMSReportBuilder does. Setters can be chained, and each replaces any earlier
 * value for the same key while that key keeps its first position in the map.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.ping.NetWorkUtil;

import java.util.LinkedHashMap;

/**
 * Build map for data which will be report
 */
public abstract class ReportBuilder {
    private String eventId;

    private LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

    /**
     * versionName may be null; Tracker passes its own version name, which stays null until
     * analytics setup has run.
     */
    public ReportBuilder(String pkgName, String versionName) {
        linkedHashMap.put("packagename", pkgName);
        linkedHashMap.put("versionname", versionName);
        addNetworkType();
    }

    /**
     * Add network type and network detail info
     */
    private void addNetworkType() {
        Context appContext = CoreApplication.getCoreBaseContext();
        if (appContext != null) {
            linkedHashMap.put("netType", String.valueOf(NetWorkUtil.getNetworkState(appContext)));
            linkedHashMap.put("netDetail", NetWorkUtil.getNetworkStateDetail(appContext));
        }
    }

    public String getEventId() {
        return eventId;
    }

    public ReportBuilder setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public ReportBuilder setErrorCode(int errorCode) {
        linkedHashMap.put("error_code", String.valueOf(errorCode));
        return this;
    }

    public ReportBuilder setErrorReason(String errorReason) {
        linkedHashMap.put("error_reason", errorReason);
        return this;
    }

    public ReportBuilder setAppID(String appID) {
        linkedHashMap.put("app_id", appID);
        return this;
    }

    public ReportBuilder setTag(String tag) {
        linkedHashMap.put("log_tag", tag);
        return this;
    }

    public ReportBuilder setTransId(String transId) {
        linkedHashMap.put("transId", transId);
        return this;
    }

    public ReportBuilder setCallTime(String callTime) {
        linkedHashMap.put("callTime", callTime);
        return this;
    }

    /**
     * Stored as the text "true" or "false".
     */
    public ReportBuilder setIsFirstReq(boolean isFirstReq) {
        linkedHashMap.put("isFirstReq", String.valueOf(isFirstReq));
        return this;
    }

    /**
     * Exactly two dot-separated parts, as in "push.getToken", give service "push"; any other count
     * gives an empty service, and a null or empty name adds only apiName.
     */
    public ReportBuilder setURI(String apiName) {
        if (!TextUtils.isEmpty(apiName)) {
            String[] serviceName = apiName.split("\\.");
            if (serviceName.length == 2) {
                linkedHashMap.put("service", serviceName[0]);
            } else {
                linkedHashMap.put("service", "");
            }
        }
        linkedHashMap.put("apiName", apiName);
        return this;
    }

    public ReportBuilder setDirection(String direction) {
        linkedHashMap.put("direction", direction);
        return this;
    }

    /**
     * Uses the key package, which is separate from the packagename key set at construction.
     */
    public ReportBuilder setPkgName(String packageName) {
        linkedHashMap.put("package", packageName);
        return this;
    }

    public LinkedHashMap<String, String> build() {
        return linkedHashMap;
    }
}
