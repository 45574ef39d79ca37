/*
 * Keeps a static pool of live SecurityIntent wrappers keyed by their token. Every synchronized
 * entry point first sweeps out expired entries, so lookups skip any entry already expired at the
 * time of the call. Entries leave the pool only through these calls.
 */
package com.huawei.hms.security;

import com.huawei.hms.support.log.HMSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class SecurityIntentManager {
    private static final String TAG = "SecurityIntentManager";

    private static final Map<String, SecurityIntent> INTENT_POOL = new HashMap<>();

    private SecurityIntentManager() {
    }

    static synchronized void add(SecurityIntent securityIntent) {
        cleanExpired();
        INTENT_POOL.put(securityIntent.getToken(), securityIntent);
    }

    static synchronized SecurityIntent getAndRemove(String token) {
        cleanExpired();
        return INTENT_POOL.remove(token);
    }

    static synchronized SecurityIntent get(String token) {
        cleanExpired();
        return INTENT_POOL.get(token);
    }

    /**
     * This method is not synchronized itself; its callers hold the class lock. Each sweep checks
     * every entry, so its cost grows with the pool size.
     */
    private static void cleanExpired() {
        Iterator<Map.Entry<String, SecurityIntent>> iterator = INTENT_POOL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SecurityIntent> entry = iterator.next();
            if (entry.getValue().isExpired()) {
                iterator.remove();
                HMSLog.d(TAG, "Clean expired intent: " + entry.getKey());
            }
        }
    }
}
