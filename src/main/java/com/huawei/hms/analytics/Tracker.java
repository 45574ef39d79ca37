/*
 * Sends operation and maintenance events to a single analytics instance and holds them in memory
 * until it is ready. Public entry points turn request headers, JSON text or error details into one
 * of three builder types and pass them to record, report or reportApi. Before setup finishes, each
 * builder is added to its own list and setup is scheduled on the tracker executor; setup finds the
 * collect URL for the device region, creates the instance and then flushes all three lists. After
 * setup, each event is sent from the executor, and the Impl methods skip sending whenever no
 * instance exists.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.common.message.RequestHeaderForJson;
import com.huawei.hms.grs.GRS;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ExecutorsUtil;
import com.huawei.hms.utils.PackageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

import util.DeviceIdUtil;
import app.pay.internal.LocaleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker of data by HiAnalytic
 */
public final class Tracker {
    /**
     * Created eagerly when the class loads; getInstance always returns it.
     */
    private static final Tracker INSTANCE = new Tracker();

    private static final String TAG = "Tracker";

    /**
     * Event IDs used by this class and its callers; KIT_INIT_EXCEPTION marks inner errors.
     */
    public static final String KIT_INIT_EXCEPTION = "KIT_INIT_EXCEPTION";
    public static final String HMS_APK_CORE_CONNECT_CALLED = "HMS_APK_CORE_CONNECT_CALLED";
    public static final String HMS_API_CALLED = "HMS_API_CALLED";
    public static final String HMS_APK_CORE_AIDL_CALLED = "HMS_APK_CORE_AIDL_CALLED";
    public static final String HMS_APK_CORE_START_KIT_ACTIVITY = "HMS_APK_CORE_START_KIT_ACTIVITY";
    public static final String HMS_APK_CORE_ACTIVITY_STARTED = "HMS_APK_CORE_ACTIVITY_STARTED";

    /**
     * API names for the two kinds of error report; each one splits into service core.
     */
    private static final String CORE_INNER_ERROR = "core.innererror";
    private static final String CORE_EXCEPTION = "core.exception";

    /**
     * Service tag under which the analytics instance is created.
     */
    private static final String HA_SERVICE_TAG = "hms_core";

    /**
     * Runs the scheduled setup and each event sent after setup, off the caller's thread.
     */
    private final Executor mExecutor;

    /**
     * Events held until setup; each list is locked on itself while adding or flushing.
     */
    private ArrayList<RecordBuilder> recordEvents;

    private ArrayList<ReportBuilder> reportBuilders;

    private ArrayList<ReportApiBuilder> reportApiBuilders;

    /**
     * Read without a lock on the event paths and written inside the synchronized initHiAnalytic;
     * it becomes true even when no collect URL is found.
     */
    private volatile boolean isInitialized = false;

    /**
     * Stays null when no collect URL is found, and the Impl methods then drop every event.
     */
    private HiAnalyticsInstance analyticsInstance;

    /**
     * Set by initVersionInfo; report builders made before setup receive null here.
     */
    private String versionName;

    private Tracker() {
        mExecutor = ExecutorsUtil.getTrackerThreadExecutor();
        recordEvents = new ArrayList<>();
        reportBuilders = new ArrayList<>();
        reportApiBuilders = new ArrayList<>();
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Runs setup on the caller's thread if it has not happened yet, so the first call may block,
     * and the result can still be null.
     */
    public final HiAnalyticsInstance getAnalyticsInstance() {
        if (!isInitialized) {
            initHiAnalytic();
        }
        return analyticsInstance;
    }

    /**
     * Every field comes from the JSON header, including the transaction ID and the original API
     * name; status fields are added only when statusInfo is given.
     */
    public final void trackerJson(RequestHeaderForJson requestHeader, StatusInfo statusInfo, String eventID) {
        RecordBuilder recordBuilder =
            new RecordBuilder().setTransId(requestHeader.getTransactionId())
                .setSdkVersion(String.valueOf(requestHeader.getSdkVersion()))
                .setAppID(requestHeader.getAppID())
                .setAppName(requestHeader.getPackageName())
                .setURI(requestHeader.getOriginApiName());
        if (statusInfo != null) {
            recordBuilder.setStatusInfo(statusInfo);
        }
        recordBuilder.setEventId(eventID);
        record(recordBuilder);
    }

    /**
     * Unlike trackerJson, the transaction ID and API name come from the arguments rather than from
     * the header.
     */
    public final void tracker(
        RequestHeader requestHeader, String backendName, String transactionId, StatusInfo statusInfo, String eventID) {
        RecordBuilder recordBuilder = new RecordBuilder().setTransId(transactionId)
                                          .setSdkVersion(String.valueOf(requestHeader.getSdkVersion()))
                                          .setAppID(requestHeader.getAppID())
                                          .setAppName(requestHeader.getPackageName())
                                          .setURI(backendName);
        if (statusInfo != null) {
            recordBuilder.setStatusInfo(statusInfo);
        }
        recordBuilder.setEventId(eventID);
        record(recordBuilder);
    }

    /**
     * The header's kit SDK version becomes version and its SDK version becomes baseVersion; with
     * no statusInfo, the result and statusCode keys are absent.
     */
    public final void reportApi(RequestHeader header, String backendName, String transId, String direction,
        StatusInfo statusInfo, String eventId) {
        ReportApiBuilder builder = new ReportApiBuilder().setPkgName(header.getPackageName())
                                       .setAppID(header.getAppID())
                                       .setVersion(String.valueOf(header.getKitSdkVersion()))
                                       .setURI(backendName)
                                       .setTransId(transId)
                                       .setDirection(direction)
                                       .setBaseVersion(String.valueOf(header.getSdkVersion()));
        if (statusInfo != null) {
            builder.setRspCode(statusInfo.getStatus_code(), statusInfo.getError_code());
        }
        builder.setEventId(eventId);
        reportApi(builder);
    }

    public final void reportApiJson(
        RequestHeaderForJson json, String eventId, StatusInfo statusInfo, String direction) {
        ReportApiBuilder builder = new ReportApiBuilder().setPkgName(json.getPackageName())
                                       .setAppID(json.getAppID())
                                       .setVersion(String.valueOf(json.getKitSdkVersion()))
                                       .setURI(json.getOriginApiName())
                                       .setTransId(json.getTransactionId())
                                       .setDirection(direction)
                                       .setBaseVersion(String.valueOf(json.getSdkVersion()));
        if (statusInfo != null) {
            builder.setRspCode(statusInfo.getStatus_code(), statusInfo.getError_code());
        }
        builder.setEventId(eventId);
        reportApi(builder);
    }

    /**
     * Null or empty text sends nothing. A StatusInfo exists only if status_code or error_code is
     * present, so an object such as {"api_name":"push.getToken"} is sent with no result keys.
     */
    public final void reportForeBus(String jsonResult, String eventId, String direction) {
        if (!TextUtils.isEmpty(jsonResult)) {
            RequestHeaderForJson header = new RequestHeaderForJson();
            StatusInfo statusInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.has("transaction_id")) {
                    header.setTransactionId(jsonObject.getString("transaction_id"));
                }
                if (jsonObject.has("app_id")) {
                    header.setAppID(jsonObject.getString("app_id"));
                }
                if (jsonObject.has("pkg_name")) {
                    header.setPackageName(jsonObject.getString("pkg_name"));
                }
                if (jsonObject.has("api_name")) {
                    header.setOriginApiName(jsonObject.getString("api_name"));
                }
                if (jsonObject.has("sdk_version")) {
                    header.setSdkVersion(jsonObject.getInt("sdk_version"));
                }
                if (jsonObject.has("kitSdkVersion")) {
                    header.setKitSdkVersion(jsonObject.getInt("kitSdkVersion"));
                }
                if (jsonObject.has("status_code")) {
                    statusInfo = new StatusInfo();
                    statusInfo.setStatus_code(jsonObject.getInt("status_code"));
                }
                if (jsonObject.has("error_code")) {
                    if (statusInfo == null) {
                        statusInfo = new StatusInfo();
                    }
                    statusInfo.setError_code(jsonObject.getInt("error_code"));
                }
            } catch (JSONException e) {
                HMSLog.e(TAG, "parseHeadJson catch JSONException " + e.getMessage());
            }
            // Runs even after a parse error and sends whatever fields were read before it.
            reportApiJson(header, eventId, statusInfo, direction);
        }
    }

    /**
     * The caller's errorReason text goes into log_tag, the stack trace of throwable becomes
     * error_reason, and the error code is a constant.
     */
    public final void reportInnerError(String errorReason, Throwable throwable) {
        report(new HMSReportBuilder(versionName)
                   .setEventId(KIT_INIT_EXCEPTION)
                   .setAppID("APP_ID_PLACEHOLDER")
                   .setErrorCode(907135001)
                   .setErrorReason(Log.getStackTraceString(throwable))
                   .setTag(errorReason)
                   .setURI(CORE_INNER_ERROR));
    }

    /**
     * Builds the same event as buildReportBuilder and queues it or sends it at once.
     */
    public final void report(int descriptionCode, String appId, String transactionId, int errorCode, String tag,
        String errorReason) {
        report(buildReportBuilder(descriptionCode, appId, transactionId, errorCode, tag, errorReason));
    }

    public final ReportBuilder buildReportBuilder(int descriptionCode, String appId, String transactionId, int errorCode,
        String tag, String errorReason) {
        // The numeric description code is turned into text and used as the event ID; the API name
        // is always core.exception, which yields service core.
        return new HMSReportBuilder(versionName).setEventId(String.valueOf(descriptionCode))
            .setAppID(appId)
            .setTransId(transactionId)
            .setErrorCode(errorCode)
            .setErrorReason(errorReason)
            .setTag(tag)
            .setURI(CORE_EXCEPTION);
    }

    /**
     * Only builds the event, so the caller must pass it to report. tag goes through setURI, so a
     * tag with two dot-separated parts also sets service, and isConnectRsp is stored as
     * isFirstReq.
     */
    public final ReportBuilder buildConnectCalledBuilder(
        String tag, String appId, String callTime, String transactionId, boolean isConnectRsp) {
        return new HMSReportBuilder(versionName).setURI(tag)
            .setAppID(appId)
            .setCallTime(callTime)
            .setTransId(transactionId)
            .setEventId(HMS_APK_CORE_CONNECT_CALLED)
            .setIsFirstReq(isConnectRsp);
    }

    public final void record(RecordBuilder recordBuilder) {
        // A null builder is logged and ignored.
        if (recordBuilder == null) {
            HMSLog.i(TAG, "record failed, recordBuilder is null.");
            return;
        }

        // Not ready yet: keep the builder and make sure setup is scheduled; the builder is sent
        // when the lists are flushed.
        if (!isInitialized) {
            putRecordBuilder(recordBuilder);
            initHAInRunnable();
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                recordImpl(recordBuilder);
            }
        });
    }

    /**
     * Expects at least two entries from getPackageVersion: the version name, which is kept for
     * report builders, and a second value that is printed in parentheses in a logged banner.
     */
    private void initVersionInfo(Context context) {
        StringBuilder logSb = new StringBuilder().append(System.getProperty("line.separator"))
                                  .append("============================================================")
                                  .append(System.getProperty("line.separator"));
        String[] versions = PackageUtils.getPackageVersion(context);
        versionName = versions[0];
        String versionInfo = logSb.append("====== HMS-")
                                 .append(versions[0])
                                 .append(" (")
                                 .append(versions[1])
                                 .append(") ============================")
                                 .toString();
        logSb = new StringBuilder().append(versionInfo)
                    .append(System.getProperty("line.separator"))
                    .append("============================================================");
        HMSLog.i(TAG, logSb.toString());
    }

    /**
     * Covers the case where setup finished after the caller's check: the lists are then flushed
     * right here on the caller's thread instead of scheduling setup.
     */
    private void initHAInRunnable() {
        if (isInitialized) {
            handleUnReportList();
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initHiAnalytic();
            }
        });
    }

    /**
     * The synchronized modifier together with the early return lets only one caller run setup;
     * others that were waiting then return at once.
     */
    private synchronized void initHiAnalytic() {
        if (isInitialized) {
            return;
        }

        HMSLog.i(TAG, "initHiAnalytic..");
        Context context = AppContext.getCoreBaseContext();

        initVersionInfo(context);

        String siteIDRegion = LocaleUtil.getRegionCode();

        // Asks GRS for the analytics collect URL for the device's region code.
        String collectUrl = GRS.GRSApi.syncQueryGRS(siteIDRegion, "com.huawei.cloud.hianalytics", "ROOT");
        // Without a URL, the tracker is marked ready with no instance, so the lists are not
        // flushed and later events are dropped by the null checks.
        if (TextUtils.isEmpty(collectUrl)) {
            HMSLog.i(TAG, "GRS get AnalyticsUrl is null.");
            isInitialized = true;
            return;
        }
        // get url and set hiAnalytics params
        initHAInstance(context, collectUrl);

        // The flag is set before the flush, so events arriving now go straight to the executor
        // instead of into the lists being emptied.
        isInitialized = true;
        handleUnReportList();
    }

    private void initHAInstance(Context context, String collectUrl) {
        // Operation events use an auto-report threshold of 20, and the maintenance config sets
        // none. Both configs enable UDID and serial number, and enable IMEI only when an IMEI can
        // be read.
        HiAnalyticsConfig operConf = new HiAnalyticsConfig.Builder().setCollectURL(collectUrl)
                                         .setEnableUDID(true)
                                         .setEnableSN(true)
                                         .setEnableImei(DeviceIdUtil.getImei() != null)
                                         .setAutoReportThreshold(20)
                                         .build();
        HiAnalyticsConfig maintConf = new HiAnalyticsConfig.Builder().setCollectURL(collectUrl)
                                          .setEnableUDID(true)
                                          .setEnableSN(true)
                                          .setEnableImei(DeviceIdUtil.getImei() != null)
                                          .build();
        analyticsInstance = new HiAnalyticsInstance.Builder(context).setOperConf(operConf)
                                .setMaintConf(maintConf)
                                .create(HA_SERVICE_TAG);
    }

    /**
     * Sends in a set order, records first, then reports, then API reports, and holds each list's
     * lock while its entries are sent and then cleared.
     */
    private void handleUnReportList() {
        synchronized (recordEvents) {
            if (!recordEvents.isEmpty()) {
                for (RecordBuilder builder : recordEvents) {
                    recordImpl(builder);
                }
                recordEvents.clear();
            }
        }
        synchronized (reportBuilders) {
            if (!reportBuilders.isEmpty()) {
                for (ReportBuilder builder : reportBuilders) {
                    reportImpl(builder);
                }
                reportBuilders.clear();
            }
        }
        synchronized (reportApiBuilders) {
            if (!reportApiBuilders.isEmpty()) {
                for (ReportApiBuilder builder : reportApiBuilders) {
                    reportApiImpl(builder);
                }
                reportApiBuilders.clear();
            }
        }
    }

    private void putRecordBuilder(RecordBuilder builder) {
        synchronized (recordEvents) {
            recordEvents.add(builder);
        }
    }

    private void putReportBuilder(ReportBuilder builder) {
        synchronized (reportBuilders) {
            reportBuilders.add(builder);
        }
    }

    private void putReportApiBuilder(ReportApiBuilder builder) {
        synchronized (reportApiBuilders) {
            reportApiBuilders.add(builder);
        }
    }

    /**
     * Same queue-or-submit path as record, here for error and connection reports; reportApi below
     * does the same for API reports.
     */
    public final void report(final ReportBuilder reportBuilder) {
        if (!isInitialized) {
            putReportBuilder(reportBuilder);
            initHAInRunnable();
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportImpl(reportBuilder);
            }
        });
    }

    private void reportApi(final ReportApiBuilder reportApiBuilder) {
        if (!isInitialized) {
            putReportApiBuilder(reportApiBuilder);
            initHAInRunnable();
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportApiImpl(reportApiBuilder);
            }
        });
    }

    /**
     * Error and connection reports go out as maintenance events (type 1) under the builder's event
     * ID.
     */
    private void reportImpl(ReportBuilder builder) {
        if (analyticsInstance != null) {
            LinkedHashMap<String, String> map = builder.build();
            String eventId = builder.getEventId();
            analyticsInstance.onEvent(HIANALYTICS_MAINTENANCE, eventId, map);
        }
    }

    /**
     * API-call reports also use the maintenance type.
     */
    private void reportApiImpl(ReportApiBuilder builder) {
        if (analyticsInstance != null) {
            LinkedHashMap<String, String> map = builder.build();
            String eventId = builder.getEventId();
            analyticsInstance.onEvent(HIANALYTICS_MAINTENANCE, eventId, map);
        }
    }

    /**
     * Records are the only events sent with the operation type (0).
     */
    private void recordImpl(RecordBuilder recordBuilder) {
        if (analyticsInstance != null) {
            LinkedHashMap<String, String> hiAnalyticsMap = recordBuilder.build();
            String eventId = recordBuilder.getEventId();
            analyticsInstance.onEvent(HIANALYTICS_OPERATION, eventId, hiAnalyticsMap);
        }
    }

    /**
     * Supplies the same package name for every report Tracker builds and leaves only the version
     * to the caller.
     */
    static class HMSReportBuilder extends ReportBuilder {
        public HMSReportBuilder(String versionName) {
            super("com.huawei.hmscore", versionName);
        }
    }

    /**
     * Event type codes passed to onEvent: operation for records, maintenance for reports.
     */
    public static final int HIANALYTICS_OPERATION = 0;

    public static final int HIANALYTICS_MAINTENANCE = 1;
}
