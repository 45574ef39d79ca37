/*
 * Receives the result of the GRS lookup for the analytics service that
 * HiAnalyticsUtil.refreshCollectUrl starts on a thread pool. On success it needs both a non-empty
 * service country and a non-empty URL. It then reinitializes HiAnalytics, which turns reporting
 * back on, and drains HiAnalyticsUtil.cachedEvents under that class's own lock, not the lock used
 * by AnalyticsReporter. On error it only logs.
 */
package app.pay.internal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.utils.log.LogC;

/**
 * Callback for GRS analytics service
 */
final class HiAnalyticsGrsCallback implements GrsCallback {
    /** Application context */
    final Context context;
    
    /**
     * Constructor
     * @param context Application context
     */
    HiAnalyticsGrsCallback(final Context context) {
        this.context = context;
    }
    
    @Override
    public void onGrsResult(final GrsResult grsResult) {
        LogC.i("HiAnalyticsUtil", "obtainAnalysisGrsPayUrl url is not null.", false);
        // The country check runs before the URL is read, so nothing is initialized and cached
        // events stay queued while the account has no service country.
        String countryCode = AccountManager.getInstance().getAccountInfo().getServiceCountryCode();
        
        if (TextUtils.isEmpty(countryCode)) {
            LogC.i("countryCode is null,can not report", false);
            return;
        }
        
        String url = grsResult.url;
        if (!TextUtils.isEmpty(url)) {
            // initHiAnalytics runs outside the lock. It sets reportEnabled and lastUserKey, which
            // lets canReportNow pass again for the current user.
            HiAnalyticsUtil.initHiAnalytics(context, url);
            synchronized (HiAnalyticsUtil.SYNC_LOCK) {
                // The instance is looked up again by tag instead of reusing the one
                // initHiAnalytics just stored.
                HiAnalyticsUtil.instance = HiAnalyticsManager.getInstanceByTag("hms_vrpay");
                if (HiAnalyticsUtil.instance != null && HiAnalyticsUtil.cachedEvents.size() != 0) {
                    LogC.i("HiAnalyticsUtil", "reportMaintainCache", false);
                    // Each cached map is sent as an "hms_pay_data" event with type 1, and then one
                    // onReport(1) call covers them all. If the instance is null, the cache is left
                    // untouched for a later result.
                    for (int i = 0; i < HiAnalyticsUtil.cachedEvents.size(); i++) {
                        HiAnalyticsUtil.instance.onEvent(1, "hms_pay_data", 
                            HiAnalyticsUtil.cachedEvents.get(i));
                    }
                    HiAnalyticsUtil.cachedEvents.clear();
                    HiAnalyticsUtil.instance.onReport(1);
                }
            }
        }
    }
    
    @Override
    public void onGrsError(final String errorCode) {
        // No state changes on error, so reportEnabled keeps whatever value clearAnalyticsCache or
        // an earlier init left.
        LogC.i("obtainAnalysisGrsPayUrl url is null. code::" + errorCode, false);
    }
}
