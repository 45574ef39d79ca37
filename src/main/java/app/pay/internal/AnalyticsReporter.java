/*
 * Queues and forwards analytics events to the HiAnalytics instance tagged "hms_vrpay", with
 * HiAnalyticsUtil deciding whether reporting is allowed and ready. Each public entry point checks
 * isAnalyticsAllowed first, then looks the instance up by tag again, all while holding SYNC_LOCK,
 * so the pending list and the instance field are always changed together. onEvent queues events
 * while the instance is missing or canReportNow is false, and replays them in arrival order ahead
 * of the next event once both are ready. flushReport only requests a send, and reportOperEvent
 * drops its event rather than queueing it. HiAnalyticsUtil clears the queue when the account data
 * is reset.
 */
package app.pay.internal;

import android.content.Context;
import android.util.Pair;

import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.wallet.utils.PackageUtil;
import com.huawei.wallet.utils.StringUtil;
import com.huawei.wallet.utils.log.LogC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reports analytics events to HiAnalytics
 */
public final class AnalyticsReporter {

    /** Synchronization lock */
    private static final byte[] SYNC_LOCK = new byte[0];
    /** List of pending events */
    private static final List<Pair<String, String>> pendingEvents = new ArrayList<>();
    
    /** HiAnalytics instance */
    private static HiAnalyticsInstance instance;

    /**
     * Check if analytics is disabled
     * @return true if disabled, false otherwise
     */
    public static boolean isAnalyticsDisabled() {
        return !HiAnalyticsUtil.isAnalyticsAllowed();
    }

    /**
     * Clear all pending events
     */
    public static void clearPendingEvents() {
        // Takes the same lock as onEvent, so a clear never overlaps a replay of the queue.
        synchronized (SYNC_LOCK) {
            pendingEvents.clear();
        }
    }

    /**
     * Report an event to HiAnalytics
     * @param context Application context
     * @param eventId Event ID
     * @param value Event data
     */
    public static void onEvent(final Context context, final String eventId, final String value) {
        synchronized (SYNC_LOCK) {
            if (!HiAnalyticsUtil.isAnalyticsAllowed()) {
                return;
            }
            instance = HiAnalyticsManager.getInstanceByTag("hms_vrpay");
            // Because of the short-circuit, canReportNow is only called when an instance exists.
            // It can return false after starting a fresh GRS lookup on a user change, and the
            // event is kept so it can go out after reporting resumes.
            if (instance == null || !HiAnalyticsUtil.canReportNow()) {
                pendingEvents.add(new Pair<>(eventId, value));
                LogC.i("In HiAnalyticsManager,hiAnalyticsInstance is null", false);
                return;
            }
            // Queued events are sent before the current one to keep their original order, and the
            // list is cleared only after every entry has been sent.
            if (!pendingEvents.isEmpty()) {
                for (Pair<String, String> event : pendingEvents) {
                    instance.onEvent(context, event.first, event.second);
                }
                pendingEvents.clear();
            }
            instance.onEvent(context, eventId, value);
        }
    }

    /**
     * Flush all pending reports
     */
    public static void flushReport() {
        synchronized (SYNC_LOCK) {
            if (!HiAnalyticsUtil.isAnalyticsAllowed()) {
                return;
            }
            instance = HiAnalyticsManager.getInstanceByTag("hms_vrpay");
            // Unlike onEvent, nothing is queued here, so a flush requested while the instance is
            // not ready is lost.
            if (instance == null || !HiAnalyticsUtil.canReportNow()) {
                LogC.i("In HiAnalyticsManager,hiAnalyticsInstance is null", false);
            } else {
                instance.onReport(0);
            }
        }
    }

    /**
     * Report operation event to HiAnalytics
     * @param eventId Event ID
     * @param map Event data map
     */
    public static void reportOperEvent(final String eventId, 
            final LinkedHashMap<String, String> map) {
        synchronized (SYNC_LOCK) {
            if (!HiAnalyticsUtil.isAnalyticsAllowed()) {
                return;
            }
            // Here the readiness check comes before the instance lookup, and a not-ready result
            // drops the event instead of queueing it as onEvent does.
            if (!HiAnalyticsUtil.canReportNow()) {
                LogC.e("HiAnalyticsManager", "can not report", false);
                return;
            }
            instance = HiAnalyticsManager.getInstanceByTag("hms_vrpay");
            if (instance == null) {
                LogC.e("HiAnalyticsManager", "hiAnalyticsInstance is null", false);
            } else {
                instance.onEvent(eventId, map);
                // The debug log runs after sending and needs a non-null map and a non-empty
                // eventId, so nothing is printed for incomplete events.
                if (PackageUtil.isDebug() && map != null && !StringUtil.isEmpty(eventId)) {
                    LogC.i("OPER-BI-2", eventId + ": " + map, false);
                }
            }
        }
    }
}
