/*
 * Gates and forwards a single analytics report. reportBi reads the caller's bundle flag, a secure
 * setting and the device region, then passes the event to reportToHianalytics. That method hands
 * the event to ReportManager only when the analytics classes can be loaded. ContextHolder is set
 * up first so the ReportManager singleton, created lazily on its first report, can pick up a
 * context.
 */
package com.huawei.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.hwid.ContextHolder;
import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.tracking.hianalytics.ReflectUtils;
import com.huawei.tracking.hianalytics.ReportManager;

public class BiReporter {

    public static void reportBi(
            Context context, Bundle bundle, int eventId,
            int errorCode, String errorDesc, String packageName,
            String apiVersion, String apiName
    ) {
        ContextHolder.getInstance().init(context);
        ContentResolver resolver = context.getContentResolver();
        // A missing setting reads as 0, which counts as not enabled below; only the value 1
        // enables full reporting.
        int state = Settings.Secure.getInt(resolver, "hw_app_analytics_state", 0);
        boolean isChina = LocaleUtils.isChinaRegion();
        boolean biReport = false;
        if (bundle != null) {
            biReport = bundle.getBoolean("biReport", false);
        } else {
            LogUtil.info("BiReportUtils", "bundle is null", true);
        }
        LogUtil.info("BiReportUtils", "biReport:" + biReport, true);
        // Nothing is reported unless the bundle exists and carries biReport=true, which also
        // guarantees that appendNeedAuth never sees a null bundle.
        if (!biReport) {
            return;
        }

        errorDesc = appendNeedAuth(bundle, eventId, errorDesc);

        // 中国区未开启BI功能时不上报apiVersion；非中国区仅在开启时上报
        if (isChina) {
            if (state == 1) {
                reportToHianalytics(eventId, errorCode, errorDesc, packageName, apiVersion, apiName);
            } else {
                reportToHianalytics(eventId, errorCode, errorDesc, packageName, "", apiName);
            }
        } else {
            if (state == 1) {
                reportToHianalytics(eventId, errorCode, errorDesc, packageName, apiVersion, apiName);
            }
        }
    }

    public static void reportToHianalytics(
            int eventId, int errorCode, String errorDesc,
            String packageName, String apiVersion, String apiName) {
        try {
            // Class.forName throws if any of these four classes is absent, so the report is
            // skipped and only logged.
            ReflectUtils.forName("com.huawei.hianalytics.process.HiAnalyticsConfig");
            ReflectUtils.forName("com.huawei.hianalytics.process.HiAnalyticsInstance");
            ReflectUtils.forName("com.huawei.hms.framework.network.grs.GrsApi");
            ReflectUtils.forName("com.huawei.hms.framework.network.grs.GrsApp");
            // apiVersion is passed on as ReportManager's transactionId argument; ReportManager
            // itself drops event ids other than its two known ones.
            ReportManager.getInstance().report(
                    eventId, errorCode, errorDesc,
                    packageName, apiVersion, apiName);
        } catch (ClassNotFoundException ex) {
            LogUtil.info("BiReportUtils", "ClassNotFoundException:" + ex.getMessage(), true);
        }
    }

    private static String appendNeedAuth(Bundle bundle, int eventId, String desc) {
        // Only this event id gets the flag, e.g. desc "ok" with needAuth absent becomes
        // "ok,needAuth:false".
        if (eventId == 907114505) {
            boolean needAuth = bundle.getBoolean("needAuth", false);
            desc = desc + "," + "needAuth:" + needAuth;
        }
        return desc;
    }

}
