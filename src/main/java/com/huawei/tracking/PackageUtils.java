/*
 * Reads this app's own version details from PackageManager and returns empty or default values
 * instead of throwing when the package info cannot be read.
 */
package com.huawei.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hwid.core.util.log.LogUtil;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * Returns {versionName, versionCode}. The array starts as {"", "0"}, so a missing
     * PackageManager, missing package info or failed lookup leaves those defaults, and a null
     * versionName is reported as "".
     */
    public static String[] getVersionInfo(Context context) {
        String[] versionInfo = new String[]{"", "0"};
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            LogUtil.error(TAG, "Failed to get instance of PackageManager.", true);
            return versionInfo;
        }

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionInfo[0] = packageInfo.versionName != null ? packageInfo.versionName : "";
                // versionCode is an int, turned into text so both entries fit one String array.
                versionInfo[1] = String.valueOf(packageInfo.versionCode);
            } else {
                LogUtil.error(TAG, "An error occurred while read Package-Info(versionName and versionCode).", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "An error occurred while read Package-Info(versionName and versionCode)." +
                    e.getMessage(), true);
        }
        return versionInfo;
    }

    /**
     * Does the same lookup as getVersionInfo but returns only the name, giving "" on every failure
     * path, including a null versionName.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return "";
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                if (packageInfo.versionName == null) {
                    return "";
                }
                return packageInfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "An error occurred" + e.getMessage(), true);
        }

        return "";
    }
}
