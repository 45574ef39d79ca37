/*
 * A singleton that maps a known event id to a function name, logs the event and passes it to
 * HiAnalyticsTracker. Roughly once a day it also calls sendMaintenanceReport.
 */
package com.huawei.tracking.hianalytics;

import android.content.Context;

import com.huawei.hwid.ContextHolder;
import com.huawei.hwid.core.util.log.LogUtil;

public class ReportManager {
    private static final String TAG = ReportManager.class.getSimpleName();

    private static ReportManager instance;

    /**
     * 上下文，获取全局context对象
     */
    private Context context;

    private long lastReportTime = 0;

    public ReportManager() {
        // The context is read only once, here; if ContextHolder had none at that moment, every
        // report on this instance returns early.
        context = ContextHolder.getInstance().getContext();
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Only events 907114505 and 907114517 are reported, and any other id is dropped silently.
     * apiName shifts to the last slot and becomes the tracker's key process value.
     */
    public void report(int eventId, int errorCode, String errorDesc, String packageName, String transactionId, String apiName) {
        if (eventId == 907114505) {
            report(eventId, errorCode, errorDesc, packageName, transactionId, "getAccountsByType", apiName);
        } else if (eventId == 907114517) {
            report(eventId, errorCode, errorDesc, packageName, transactionId, "checkPasswordByUserId", apiName);
        }
    }

    public void report(int eventId, int errorCode, String errorDesc, String packageName, String transactionId, String functionName, String apiName) {
        if (context == null) {
            LogUtil.info(TAG, "context is null", false);
            return;
        }

        LogUtil.info(TAG, "report:" + eventId + "|" + errorCode + "|" + errorDesc + "|"
                + packageName + "|" + transactionId + "|"
                + functionName, false);

        HiAnalyticsTracker.getInstance().reportEvent(context, eventId, errorCode, errorDesc,
                packageName, transactionId, functionName, apiName);
        if (isDailyReportDue()) {
            HiAnalyticsTracker.getInstance().sendMaintenanceReport();
        }
    }

    /**
     * The first call only records the time and returns false. Later calls return true and reset
     * the mark once 86400000 ms (24 hours) have passed or the clock has gone backwards. For
     * example, with a first report at T and the next at T+25h, the report is due.
     */
    private boolean isDailyReportDue() {
        boolean ret = false;
        if (lastReportTime == 0) {
            lastReportTime = System.currentTimeMillis();
            return ret;
        }
        long interval = System.currentTimeMillis() - lastReportTime;
        if (interval >= 86400000L || interval < 0) {
            lastReportTime = System.currentTimeMillis();
            ret = true;
        }
        return ret;
    }
}
