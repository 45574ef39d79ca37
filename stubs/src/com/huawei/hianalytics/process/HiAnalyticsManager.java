/*
 * Stand-in for the analytics SDK's HiAnalyticsManager: the registry of instances by tag and the
 * app id that uploads carry.
 */
package com.huawei.hianalytics.process;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HiAnalyticsManager {
    static final Map<String, HiAnalyticsInstance> INSTANCES = new ConcurrentHashMap<>();

    static volatile String appId;

    private HiAnalyticsManager() {
    }

    public static void setAppid(String id) {
        appId = id;
    }

    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return tag == null ? null : INSTANCES.get(tag);
    }
}
