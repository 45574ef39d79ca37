/*
 * Package checks: whether a package name belongs to the binder caller, and this app's version.
 */
package com.huawei.hms.utils;

import android.content.Context;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.hms.context.AppContext;

public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * True when the calling uid owns the package. Calls made on this app's own threads (the JSON
     * path runs the connect on ConnectThread after the binder thread has checked) are accepted.
     */
    public static boolean verifyCallingPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        int uid = Binder.getCallingUid();
        if (uid == Process.myUid()) {
            return true;
        }
        Context context = AppContext.getCoreBaseContext();
        String[] packages = context == null ? null : context.getPackageManager().getPackagesForUid(uid);
        if (packages == null) {
            return false;
        }
        for (String name : packages) {
            if (packageName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getPackageVersion(Context context) {
        return com.huawei.tracking.PackageUtils.getVersionInfo(context);
    }
}
