/*
 * Trade state of the running pay session (trade type, special offers).
 */
package app.pay.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TradeStateStore {
    private static final Map<String, String> STATE = new ConcurrentHashMap<>();
    private static final Map<String, SpecialOffer> OFFERS = new ConcurrentHashMap<>();

    private TradeStateStore() {
    }

    /**
     * ConcurrentHashMap: a null key or value throws NullPointerException.
     */
    public static void put(String key, String value) {
        STATE.put(key, value);
    }

    public static void remove(String key) {
        STATE.remove(key);
    }

    /**
     * Replaces the whole offer set, so earlier offers missing from the new map are dropped; the
     * entries are copied in, not the map itself.
     */
    public static void saveSpecialOffers(HashMap<String, SpecialOffer> offers) {
        OFFERS.clear();
        OFFERS.putAll(offers);
    }
}
