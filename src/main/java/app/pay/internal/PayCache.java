package app.pay.internal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Payment cache for storing transaction state
 */
public final class PayCache {
    /** Shared string map */
    public Map<String, String> signatureMap = new ConcurrentHashMap<>();

    /** Map storing integer lists by application ID */
    final Map<String, List<Integer>> tradeListMap = new ConcurrentHashMap<>();
    
    /** Map storing integer lists by key */
    private final Map<String, List<Integer>> pendingTradeMap = new ConcurrentHashMap<>();
    
    /** Fixed set of integer codes */
    private static final HashSet<Integer> retryCodes = new HashSet<Integer>() {
        {
            add(5);
            add(17);
            add(24);
        }
    };
    
    private PayCache() {}
    
    /**
     * Singleton holder class
     */
    static final class Holder {
        public static final PayCache instance = new PayCache();
    }
    
    /**
     * Get singleton instance
     * @return PayCache instance
     */
    public static PayCache getInstance() {
        return Holder.instance;
    }

    /**
     * Pass a trade callback for the given key to the dispatcher
     * @param requestInfoID Request information ID
     * @param tradeCallback Trade callback object
     */
    public static void submitSign(final String requestInfoID, final TradeCallback tradeCallback) {
        CallbackDispatcher.dispatch(requestInfoID, tradeCallback);
    }
}
