/*
 * Collects the fields of one operation event as string pairs in a LinkedHashMap, through chained
 * setters that each return this, and pairs them with an event ID that starts as HMS_API_CALLED.
 * Tracker fills one builder per call, then reads getEventId and build when it sends the event.
 */
package com.huawei.hms.analytics;

import android.text.TextUtils;

import com.huawei.hms.bridge.StatusInfo;

import java.util.LinkedHashMap;

/**
 * Build map for data which will be record
 */
public final class RecordBuilder {
    private String eventId = "HMS_API_CALLED";

    private LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

    public final void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public final String getEventId() {
        return eventId;
    }

    public final RecordBuilder setAppID(String srvAppID) {
        linkedHashMap.put("appid", srvAppID);
        return this;
    }

    public final RecordBuilder setAppName(String appName) {
        linkedHashMap.put("appname", appName);
        return this;
    }

    public final RecordBuilder setSdkVersion(String sdkVersion) {
        linkedHashMap.put("sdkversion", sdkVersion);
        return this;
    }

    /**
     * Splits on dots: "push.getToken" gives service "push", while "a.b.c" or "push" gives an empty
     * service. A null or empty name adds no service key, but apiname is still stored.
     */
    public final RecordBuilder setURI(String apiName) {
        if (!TextUtils.isEmpty(apiName)) {
            String[] serviceName = apiName.split("\\.");
            if (serviceName.length == 2) {
                linkedHashMap.put("service", serviceName[0]);
            } else {
                linkedHashMap.put("service", "");
            }
        }
        linkedHashMap.put("apiname", apiName);
        return this;
    }

    public final RecordBuilder setTransId(String transId) {
        linkedHashMap.put("transid", transId);
        return this;
    }

    /**
     * statusInfo must not be null; Tracker checks before calling.
     */
    public final RecordBuilder setStatusInfo(StatusInfo statusInfo) {
        linkedHashMap.put("statuscode", String.valueOf(statusInfo.getStatus_code()));
        linkedHashMap.put("errorcode", String.valueOf(statusInfo.getError_code()));
        linkedHashMap.put("errorreason", statusInfo.getError_reason());
        return this;
    }

    /**
     * Returns the builder's own map, not a copy.
     */
    public final LinkedHashMap<String, String> build() {
        return linkedHashMap;
    }
}
