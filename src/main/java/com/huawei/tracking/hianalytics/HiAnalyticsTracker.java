/*
 * Queues, initialises and sends analytics events through one HiAnalyticsInstance. reportEvent
 * builds an EventBuilder and hands it to report, which queues the event and starts background
 * initialisation until the SDK is ready. After that, report sends events on a single executor
 * thread. initSdk looks up the collection URL through GRS, builds the instance, sets the
 * initialized flag and replays the queue. The context, instance and queue are shared by the
 * caller, init and executor threads.
 */
package com.huawei.tracking.hianalytics;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hwid.ContextHolder;
import com.huawei.hwid.app.AppInfo;
import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.hwid.grs.util.GrsUtils;
import com.huawei.tracking.PackageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HiAnalyticsTracker {
    private static final HiAnalyticsTracker INSTANCE = new HiAnalyticsTracker();

    /**
     * Events are reported on a single background thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    // Events are queued until initialization is complete.
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private String versionName;

    private HiAnalyticsInstance analyticsInstance = null;

    private ArrayList<EventBuilder> pendingEvents = new ArrayList<EventBuilder>();

    private Context context;

    public HiAnalyticsTracker() {
        // The context may be null here, in which case report drops every event until init is
        // called with a non-null context.
        context = ContextHolder.getInstance().getContext();
    }

    public static HiAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Each call made before initialisation starts a new thread. initSdk is synchronized and
     * rechecks the flag, so only the first thread to complete the setup builds the instance.
     */
    public final void init(final Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        if (initialized.get()) {
            flushPendingEvents();
            return;
        }

        LogUtil.info("Tracker", "start Initialize HiAnalytics SDK.", true);

        // 非阻塞的初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSdk(context);
            }
        }).start();
    }

    private void loadVersionInfo(Context context) {
        StringBuilder s = new StringBuilder();
        s.append("\n");
        s.append("============================================================\n");
        String[] versionInfo = PackageUtils.getVersionInfo(context);

        this.versionName = versionInfo[0];
        String msg = "====== HwID-" + versionName + " (" + versionInfo[1] + ") ============================";

        s.append(msg).append("\n");
        s.append("============================================================");

        LogUtil.info("Tracker", s.toString(), true);

    }

    private synchronized void initSdk(final Context context) {
        if (initialized.get()) {
            return;
        }
        loadVersionInfo(context);
        String productCountry = GrsApp.getInstance().getIssueCountryCode(context);
        LogUtil.info("Tracker", "productCountry is " + productCountry, false);
        String serverUrl = GrsUtils.getGrsUrl(context, productCountry, "com.huawei.cloud.hianalytics", "ROOT");
        // 如果返回为空，则不需要采集数据
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.info("Tracker", "Initialize HiAnalytics SDK.", true);
            initialized.set(true);
            return;
        }
        buildInstance(context, serverUrl);

        // The flag is set before the flush, so events reported from here on go to the executor and
        // can be sent before the queued ones finish replaying.
        initialized.set(true);
        flushPendingEvents();
    }

    /**
     * Runs on the init thread, or in init once the flag is set, not the executor. Each queued
     * event is sent with its transaction id, which reportEvent set to the event number, the same
     * id report uses.
     */
    private void flushPendingEvents() {
        synchronized (pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                for (EventBuilder eventBuilder : pendingEvents) {
                    if (eventBuilder != null) {
                        LinkedHashMap<String, String> params = eventBuilder.getParams();
                        onEvent(eventBuilder.getTransactionId(), params);
                    }
                }
                pendingEvents.clear();
            }
        }
    }

    private void buildInstance(Context context, String serverUrl) {
        // Both configurations share the GRS URL and turn off UDID, SN and IMEI collection.
        HiAnalyticsConfig operConfig = new HiAnalyticsConfig.Builder().setCollectURL(serverUrl)
                .setEnableUDID(false).setEnableSN(false).setEnableImei(false).build();
        HiAnalyticsConfig maintConfig = new HiAnalyticsConfig.Builder().setCollectURL(serverUrl)
                .setEnableUDID(false).setEnableSN(false).setEnableImei(false).build();
        analyticsInstance = new HiAnalyticsInstance.Builder(context).setOperConf(operConfig)
                .setMaintConf(maintConfig).create("hms_hwid");
    }

    public final void reportEvent(final Context context, final int event, final int errorcode, final String errMsg,
                                  String appId, String transactionId, String functionName, String keyProcess) {
        // The package name comes from AppInfo for this process, while the caller's package name
        // goes into app_id; the version name is a fixed string.
        String packageName = AppInfo.getInstance(context).getAppId();
        HiAnalyticsManager.setAppid(packageName);
        report(context, event, (new EventBuilder(context, packageName, "SDK 5.0.1.301")
                .setTransactionId(String.valueOf(event)))
                .setAppId(appId)
                .setErrorCode(errorcode)
                .setErrorReason(errMsg)
                .setTransId(transactionId)
                .setApiName(functionName)
                .setKeyProcess(keyProcess));
    }

    private void queueEvent(EventBuilder builder) {
        synchronized (pendingEvents) {
            pendingEvents.add(builder);
        }
    }

    // 手动触发主动上报。
    public final void sendMaintenanceReport() {
        // Does nothing until initSdk has built the instance.
        if (analyticsInstance != null) {
            LogUtil.info("Tracker", "sendMaintenanceReport():", true);
            analyticsInstance.onReport(1);
        }
    }

    /**
     * code serves as the event id only on the executor path; queued events rely on the builder's
     * transaction id instead.
     */
    private void report(final Context context, final int code, final EventBuilder builder) {
        if (this.context == null) {
            LogUtil.info("Tracker", "report 1 failed context is null.", true);
            return;
        }
        if (!initialized.get()) {
            queueEvent(builder);
            init(context);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                onEvent(String.valueOf(code), builder.getParams());
            }
        });
    }

    private void onEvent(String id, LinkedHashMap<String, String> params) {
        // The field is read once so the null check and the call use the same reference; before
        // initialisation nothing is sent.
        HiAnalyticsInstance instance = analyticsInstance;
        if (instance != null) {
            instance.onEvent(1, id, params);
        }
    }
}
