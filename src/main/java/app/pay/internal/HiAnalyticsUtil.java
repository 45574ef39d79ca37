package app.pay.internal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.model.account.AccountInfo;
import com.huawei.wallet.system.context.AppContext;
import com.huawei.wallet.utils.StringUtil;
import com.huawei.wallet.utils.log.LogC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Utility class for HiAnalytics integration
 */
public final class HiAnalyticsUtil {
    
    /** HiAnalytics instance */
    static HiAnalyticsInstance instance;
    /** Cache for maintenance info events */
    static final List<LinkedHashMap<String, String>> cachedEvents = new ArrayList<>();
    /** Synchronization lock */
    static final byte[] SYNC_LOCK = new byte[0];
    
    private static String lastUserKey = "";
    private static boolean reportAllowed;
    /** Analytics report enabled flag */
    private static volatile boolean reportEnabled;
    /** Cached region state: 1=CN region, 0=other region, -1=not checked */
    private static int cachedRegionState = -1;
    /** System-level analytics setting */
    private static int hwAnalyticsState = -1;
    
    /** Account observer for detecting account changes */
    private static final Observer accountObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            refreshCollectUrl();
        }
    };
    
    /**
     * Initialize HiAnalytics with configuration
     * @param context Application context
     * @param url Analytics collection URL
     */
    public static void initHiAnalytics(final Context context, final String url) {
        LogC.i("HiAnalyticsUtil", "init hiAnalyticsInstance", false);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        
        boolean isChinaAccount = AccountManager.isChinaAccount();
        HiAnalyticsConfig operConfig = new HiAnalyticsConfig.Builder()
                .setCollectURL(url)
                .setAutoReportThreshold(6)
                .setEnableUUID(isChinaAccount)
                .build();
        HiAnalyticsConfig maintConfig = new HiAnalyticsConfig.Builder()
                .setCollectURL(url)
                .setAutoReportThreshold(6)
                .setEnableUUID(isChinaAccount)
                .build();
        instance = new HiAnalyticsInstance.Builder(context)
                .setOperConf(operConfig)
                .setMaintConf(maintConfig)
                .refresh("hms_vrpay");
        LogC.i("setCanReport: true", false);
        reportEnabled = true;
        lastUserKey = getUserKey();
    }
    
    /**
     * Refresh collect URL from GRS service
     */
    private static void refreshCollectUrl() {
        String userKey = getUserKey();
        
        // Handle account logout and account change
        if (TextUtils.isEmpty(userKey)) {
            LogC.i("HiAnalyticsUtil", "clearHiAnalyticsCache on account logout", false);
            clearAnalyticsCache();
            return;
        }
        if (!Objects.equals(userKey, lastUserKey)) {
            LogC.i("HiAnalyticsUtil", "reInitHiAnalytics on account change", false);
            clearAnalyticsCache();
        }
        LogC.i("HiAnalyticsUtil", "start initHiAnalyticsUrl", false);
        Context context = AppContext.getInstance().getApplicationContext();
        GrsRequest grsRequest = new GrsRequest();
        grsRequest.serviceName = "com.huawei.cloud.hianalytics";
        GrsClient.manager.init();
        GrsCallback callback = new HiAnalyticsGrsCallback(context);
        
        if (!GrsClient.checkRequest(context, grsRequest)) {
            callback.onGrsError("-1");
            return;
        }
        
        GrsClient.GrsQueryTask grsQueryTask = new GrsClient.GrsQueryTask(context, grsRequest, callback);
        ThreadPools.getInstance().threadPoolExecutor.execute(grsQueryTask);
    }
    
    /**
     * Read system analytics setting
     * @return true if system allows analytics
     */
    private static boolean readHwAnalyticsState() {
        Context context = AppContext.getInstance().getApplicationContext();
        if (hwAnalyticsState == -1) {
            try {
                hwAnalyticsState = Settings.Secure.getInt(
                    context.getContentResolver(), "hw_app_analytics_state");
                LogC.i("HiAnalyticsUtil", "hw_app_analytics_state value is " + hwAnalyticsState, false);
            } catch (Settings.SettingNotFoundException e) {
                LogC.i("HiAnalyticsUtil", "Get hw_app_analytics_state failed", false);
            }
        }
        return hwAnalyticsState == 1;
    }
    
    /**
     * Clear analytics cache
     */
    private static void clearAnalyticsCache() {
        if (!TextUtils.isEmpty(lastUserKey)) {
            AnalyticsReporter.clearPendingEvents();
        }
        synchronized (HiAnalyticsUtil.SYNC_LOCK) {
            instance = HiAnalyticsManager.getInstanceByTag("hms_vrpay");
            if (instance != null) {
                instance.onReport(1);
            }
            if (!TextUtils.isEmpty(lastUserKey)) {
                LogC.e("HiAnalyticsUtil", "clear last User BI data", false);
                cachedEvents.clear();
            }
            reportAllowed = false;
            LogC.i("setCanReport: false", false);
            reportEnabled = false;
        }
    }
    
    /**
     * Get unique user identifier
     * @return User key string combining user ID and country code
     */
    private static String getUserKey() {
        AccountManager manager = AccountManager.getInstance();
        AccountInfo accountInfo = manager.getAccountInfo();
        if (!TextUtils.isEmpty(accountInfo.getUserId())) {
            StringBuilder sb = new StringBuilder();
            sb.append(accountInfo.getUserId());
            sb.append("_");
            sb.append(accountInfo.getServiceCountryCode());
            return sb.toString();
        }
        return "";
    }
    
    /**
     * Check if reporting is allowed at current time
     * @return true if reporting is allowed
     */
    public static boolean canReportNow() {
        if (!reportEnabled) {
            return false;
        }
        // Check if user has changed
        boolean userChanged = StringUtil.isEmpty(lastUserKey) 
            || !lastUserKey.equals(getUserKey());
        if (userChanged) {
            LogC.e("HiAnalyticsUtil", "detect error hiAnalyticsInstance", false);
            refreshCollectUrl();
            return false;
        }
        return true;
    }
    
    /**
     * Get account observer for detecting account changes
     * @return Observer instance
     */
    public static Observer getAccountObserver() {
        return accountObserver;
    }
    
    /**
     * Check if analytics is allowed based on region and system settings
     * @return true if analytics is allowed
     */
    public static boolean isAnalyticsAllowed() {
        // China account always allows analytics
        if (AccountManager.isChinaAccount()) {
            return true;
        }
        // Check cached region state first
        if (cachedRegionState == -1) {
            if ("CN".equalsIgnoreCase(LocaleUtil.getRegionCode())) {
                cachedRegionState = 1;
            } else {
                cachedRegionState = 0;
            }
        }
        if (cachedRegionState == 1) {
            return true;
        }
        // Finally check system setting
        return readHwAnalyticsState();
    }
}
