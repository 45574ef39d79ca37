/*
 * Background refresh of the scope cache: at start and on network changes every entry whose cache
 * time has run out is fetched again; on a package change the entries of that package's app IDs.
 */
package com.huawei.hms.auth.scope.util;

import android.content.Context;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.utils.ExecutorsUtil;

public final class ScopeUtil {
    private static final String PACKAGE_PREFIX = "package:";

    private ScopeUtil() {
    }

    public static void asynloadAppPermission(Context context) {
        ExecutorsUtil.getDefaultThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ScopeManager.getInstance().refreshExpired();
            }
        });
    }

    public static void asynloadAppPermissionForApp(Context context, final String packageName) {
        ExecutorsUtil.getDefaultThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ScopeManager.getInstance().refreshPackage(packageName);
            }
        });
    }

    /** "package:com.x" -> "com.x"; null stays null. */
    public static String getPackageByPackageValue(String value) {
        if (value != null && value.startsWith(PACKAGE_PREFIX)) {
            return value.substring(PACKAGE_PREFIX.length());
        }
        return value;
    }
}
