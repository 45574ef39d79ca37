/*
 * Keeps the merchant's trade callback per request.
 */
package app.pay.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CallbackDispatcher {
    private static final Map<String, TradeCallback> CALLBACKS = new ConcurrentHashMap<>();

    private CallbackDispatcher() {
    }

    /**
     * Stores the callback under the key and replaces any earlier one; as a ConcurrentHashMap, a
     * null key or callback throws NullPointerException.
     */
    public static void dispatch(String key, TradeCallback callback) {
        CALLBACKS.put(key, callback);
    }
}
