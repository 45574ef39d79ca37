/*
 * Per-request caches of the pay session, keyed by the caller's appPid.
 */
package app.pay.internal;

import com.huawei.pay.model.RequestInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The three maps share the appPid key, and remove clears all three together.
 */
public final class InitCache {
    private static final Map<String, RequestInfo> REQUESTS = new ConcurrentHashMap<>();
    private static final Map<String, CvCache> CV_CACHES = new ConcurrentHashMap<>();
    private static final Map<String, PayTypeInfo> PAY_TYPES = new ConcurrentHashMap<>();

    private InitCache() {
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null appPid or info throws
     * NullPointerException here, while the find methods answer null for a null appPid.
     */
    public static void put(String appPid, RequestInfo info) {
        REQUESTS.put(appPid, info);
    }

    public static RequestInfo findRequestInfo(String appPid) {
        return appPid == null ? null : REQUESTS.get(appPid);
    }

    public static CvCache findCvCache(String appPid) {
        return appPid == null ? null : CV_CACHES.get(appPid);
    }

    /**
     * The same null rule holds here and in putPayTypeInfo.
     */
    public static void putCvCache(String appPid, CvCache cache) {
        CV_CACHES.put(appPid, cache);
    }

    public static PayTypeInfo findPayTypeInfo(String appPid) {
        return appPid == null ? null : PAY_TYPES.get(appPid);
    }

    public static void putPayTypeInfo(String appPid, PayTypeInfo info) {
        PAY_TYPES.put(appPid, info);
    }

    /** Drops everything held for the request. */
    public static void remove(String appPid) {
        // A null appPid is ignored, since ConcurrentHashMap.remove(null) would throw.
        if (appPid != null) {
            REQUESTS.remove(appPid);
            CV_CACHES.remove(appPid);
            PAY_TYPES.remove(appPid);
        }
    }
}
