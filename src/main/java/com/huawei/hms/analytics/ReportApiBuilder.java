/*
 * Collects the fields of one maintenance API-call event as string pairs, under the default event
 * ID HMS_APK_CORE_AIDL_CALLED. Construction stamps the call time in milliseconds and, when a core
 * context is available, the network type and detail; the chained setters then add the request
 * fields. Keys use mixed case such as apiName and transId, unlike RecordBuilder's lower-case keys.
 * Tracker reads getEventId and build to send the event.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.ping.NetWorkUtil;

import java.util.LinkedHashMap;

/**
 * Build map for api which will be report
 */
public final class ReportApiBuilder {
    private String eventId = "HMS_APK_CORE_AIDL_CALLED";

    private LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

    public ReportApiBuilder() {
        linkedHashMap.put("callTime", String.valueOf(System.currentTimeMillis()));
        addNetworkType();
    }

    /**
     * Add network type and network detail info
     */
    private void addNetworkType() {
        // With no core context, both network keys are left out rather than set empty.
        Context appContext = CoreApplication.getCoreBaseContext();
        if (appContext != null) {
            linkedHashMap.put("netType", String.valueOf(NetWorkUtil.getNetworkState(appContext)));
            linkedHashMap.put("netDetail", NetWorkUtil.getNetworkStateDetail(appContext));
        }
    }

    public final void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public final String getEventId() {
        return eventId;
    }

    public final ReportApiBuilder setPkgName(String packageName) {
        linkedHashMap.put("package", packageName);
        return this;
    }

    public final ReportApiBuilder setAppID(String apiID) {
        linkedHashMap.put("appid", apiID);
        return this;
    }

    public final ReportApiBuilder setVersion(String version) {
        linkedHashMap.put("version", version);
        return this;
    }

    /**
     * Uses the same dot split as RecordBuilder: exactly two parts give a service, any other count
     * gives an empty service, and a null or empty name skips the service key.
     */
    public final ReportApiBuilder setURI(String apiName) {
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

    public final ReportApiBuilder setTransId(String transId) {
        linkedHashMap.put("transId", transId);
        return this;
    }

    public final ReportApiBuilder setDirection(String direction) {
        linkedHashMap.put("direction", direction);
        return this;
    }

    public final ReportApiBuilder setBaseVersion(String baseVersion) {
        linkedHashMap.put("baseVersion", baseVersion);
        return this;
    }

    /**
     * The second argument is stored under result; Tracker passes the error code there and the
     * status code first.
     */
    public final ReportApiBuilder setRspCode(int statusCode, int result) {
        linkedHashMap.put("result", String.valueOf(result));
        linkedHashMap.put("statusCode", String.valueOf(statusCode));
        return this;
    }

    /**
     * Returns the live map, so setters called afterwards still change it.
     */
    public final LinkedHashMap<String, String> build() {
        return linkedHashMap;
    }
}
