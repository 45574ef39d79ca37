/*
 * Maintenance BI records: sent as type 1 "hms_pay_data" when the hms_vrpay instance is ready,
 * else kept in HiAnalyticsUtil.cachedEvents until HiAnalyticsGrsCallback flushes them.
 */
package app.pay.internal;

import java.util.LinkedHashMap;

public final class MaintEvents {
    private MaintEvents() {
    }

    public static void add(LinkedHashMap<String, String> event) {
        if (!HiAnalyticsUtil.isAnalyticsAllowed()) {
            return;
        }
        boolean ready = HiAnalyticsUtil.canReportNow();
        synchronized (HiAnalyticsUtil.SYNC_LOCK) {
            if (ready && HiAnalyticsUtil.instance != null) {
                HiAnalyticsUtil.instance.onEvent(1, "hms_pay_data", event);
            } else {
                HiAnalyticsUtil.cachedEvents.add(event);
            }
        }
    }
}
