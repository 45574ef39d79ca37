/*
 * Reacts to package broadcasts: it wraps the intent in SafeIntent, turns the intent's data string
 * into a package name through ScopeUtil, and, only for added or replaced packages, starts a
 * permission load for that package.
 */
package com.huawei.hms.core.receiver;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.auth.scope.util.ScopeUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * Loads the app permissions of a package when it is added or replaced.
 */
public class PackageChangeReceiver extends SafeBroadcastReceiver {
    private static final String TAG = "PackageChangeReceiver";

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        HMSLog.d(TAG, "enter PackageChangeReceiver.onReceive.");
        SafeIntent safeIntent = new SafeIntent(intent);
        HMSLog.i(TAG, "oripackageName = " + safeIntent.getDataString());
        // The name is derived before the action check, so it is computed and logged for every
        // action, even those that trigger no load.
        String packageName = ScopeUtil.getPackageByPackageValue(safeIntent.getDataString());
        HMSLog.i(TAG, "packageName = " + packageName);
        // Any other action, such as a removed package, ends with no load.
        if (Intent.ACTION_PACKAGE_ADDED.equals(safeIntent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(safeIntent.getAction())) {
            ScopeUtil.asynloadAppPermissionForApp(context, packageName);
        }
        HMSLog.d(TAG, "exit PackageChangeReceiver.onReceive.");
    }
}
