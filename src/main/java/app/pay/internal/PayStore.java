/*
 * Pay limits read from the server's config dictionary.
 */
package app.pay.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayStore {
    public static final PayStore instance = new PayStore();

    /**
     * One limit store per process, reached through instance.
     */
    public final LimitStore limitStore = new LimitStore();

    public static final class LimitStore {
        private final Map<String, PayLimitRecord> records = new ConcurrentHashMap<>();

        public PayLimitRecord getLimitRecord(String key) {
            // A null key returns null because ConcurrentHashMap.get(null) would throw; put with a
            // null key or record throws NullPointerException.
            return key == null ? null : records.get(key);
        }

        public void put(String key, PayLimitRecord record) {
            records.put(key, record);
        }
    }
}
