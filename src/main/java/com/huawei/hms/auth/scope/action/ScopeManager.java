/*
 * Checks a calling app against its registration: its signing certificate, its permissions and its
 * authorisation, all on the app's AppScope from ScopeCache. Also remembers which app IDs a package
 * has connected with, so a package change can refresh them.
 */
package com.huawei.hms.auth.scope.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.HEX;
import com.huawei.hms.utils.SHA256;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ScopeManager {
    public static final int PARAM_ERROR = 907135000;

    /** The app's scope could not be had (no network, server refusal or unknown app). */
    public static final int GET_SCOPE_ERROR = 907135700;

    public static final int CERT_FINGERPRINT_ERROR = 907135702;

    public static final int AUTH_INFO_NOT_FOUND = 6002;

    private static final String TAG = "ScopeManager";

    private static final ScopeManager INSTANCE = new ScopeManager();

    private final ScopeCache scopeCache = new ScopeCache();

    private final Map<String, Set<String>> packageAppIDs = new ConcurrentHashMap<String, Set<String>>();

    private ScopeManager() {
    }

    public static ScopeManager getInstance() {
        return INSTANCE;
    }

    public ScopeCache getScopeCache() {
        return scopeCache;
    }

    public int checkCertFingerprint(String appID, String packageName, String transactionId, String uri) {
        if (TextUtils.isEmpty(appID)) {
            return PARAM_ERROR;
        }
        AppScope appScope = scopeCache.onConnected(appID, true, transactionId, uri, packageName);
        if (appScope == null) {
            return GET_SCOPE_ERROR;
        }
        String fingerprint = getCertFingerprint(packageName);
        if (fingerprint == null || !fingerprint.equalsIgnoreCase(appScope.getCertFingerprint())) {
            HMSLog.e(TAG, "cert fingerprint mismatch, appID: " + appID + ", packageName: " + packageName);
            appScope.changeCacheExpiryTimestamp();
            scopeCache.save();
            return CERT_FINGERPRINT_ERROR;
        }
        Set<String> ids = packageAppIDs.get(packageName);
        if (ids == null) {
            ids = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            packageAppIDs.put(packageName, ids);
        }
        ids.add(appID);
        return 0;
    }

    public int checkPermission(String appID, String permission, String transactionId, String uri,
            String packageName) {
        return checkPermission(appID, permission, 1, transactionId, uri, packageName);
    }

    public int checkPermission(String appID, String permission, int checkExpiredTimeFlag, String transactionId,
            String uri, String packageName) {
        if (TextUtils.isEmpty(appID) || permission == null) {
            return PARAM_ERROR;
        }
        AppScope appScope = scopeCache.onConnected(appID, true, transactionId, uri, packageName);
        return appScope == null ? GET_SCOPE_ERROR : appScope.checkPermission(permission, checkExpiredTimeFlag);
    }

    public int getScope(String appID, boolean queryServer, String transactionId, String uri, String packageName) {
        if (TextUtils.isEmpty(appID)) {
            return PARAM_ERROR;
        }
        return scopeCache.onConnected(appID, queryServer, transactionId, uri, packageName) == null
                ? GET_SCOPE_ERROR : 0;
    }

    /** The cached AppScope of the request's app, null when there is none. */
    public AppScope getAppAuthInfo(AuthRequ requ) {
        return requ == null ? null : scopeCache.onConnected(requ.getAppID(), false, "", "", "");
    }

    public int updateAuthorization(AppAuthInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAppID())) {
            return PARAM_ERROR;
        }
        AppScope appScope = scopeCache.onConnected(info.getAppID(), false, "", "", "");
        if (appScope == null) {
            return AUTH_INFO_NOT_FOUND;
        }
        appScope.updateAuthInfo(info);
        scopeCache.save();
        return 0;
    }

    /** Type 0 clears the app's tokens and scopes; any other type drops its entry. */
    public int clearAuthorization(ClearAuthRequ requ) {
        if (requ == null || TextUtils.isEmpty(requ.getAppID())) {
            return PARAM_ERROR;
        }
        AppScope appScope = requ.getType() == 0
                ? scopeCache.onConnected(requ.getAppID(), false, "", "", "")
                : scopeCache.remove(requ.getAppID());
        if (appScope == null) {
            return AUTH_INFO_NOT_FOUND;
        }
        if (requ.getType() == 0) {
            appScope.clearAuthInfo();
        }
        scopeCache.save();
        return 0;
    }

    /** Fetches again every cached entry whose cache time has run out (loading the saved cache first). */
    public void refreshExpired() {
        for (String appID : scopeCache.expiredAppIDs()) {
            scopeCache.onConnected(appID, true, "", "scope.refresh", "");
        }
    }

    /** Fetches again the entries of the app IDs that the package has passed the fingerprint check with. */
    public void refreshPackage(String packageName) {
        Set<String> ids = packageName == null ? null : packageAppIDs.get(packageName);
        if (ids == null) {
            return;
        }
        for (String appID : ids) {
            scopeCache.expire(appID);
            scopeCache.onConnected(appID, true, "", "scope.refresh", packageName);
        }
    }

    /** Upper-case hex SHA-256 of the package's first signing certificate, null if unknown. */
    private static String getCertFingerprint(String packageName) {
        Context context = AppContext.getCoreBaseContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0 || info.signatures[0] == null) {
                return null;
            }
            return HEX.encodeHexString(SHA256.digest(info.signatures[0].toByteArray()), false);
        } catch (PackageManager.NameNotFoundException e) {
            HMSLog.e(TAG, "package not found: " + packageName);
            return null;
        }
    }
}
